/*
 * Sends debugger requests for one console port, such as breakpoints, trap watches, watchpoints,
 * single step and continue, through an SRAM mailbox reached by native code. Each request writes
 * its arguments into numbered parameter slots, writes a command code, spins until the command word
 * changes, then polls the result word until it equals the command code. It then treats a negative
 * parameter 0 as failure. Every SRAM access sets up a window, runs one native call and checks
 * console errors while holding the consoleLock of the ScSbbcAsic instance, so it cannot interleave
 * with other code holding that lock. The native side is set up once when the class loads.
 */
package sun.serengeti;

import sun.serengeti.vxworks.Clock;

//
// DebugController -- class to control CPU to user code debugging
//
public class DebugController
{
    private ConsoleComm sram;
    private int port;
    /**
     * IDLEWAIT is 100 ms in clock ticks and bounds how long waitForResult waits while the result
     * word stays zero; INTERVAL is the sleep in milliseconds between polls.
     */
    private static long IDLEWAIT = Clock.ms2ticks(100L);
    private static int INTERVAL = 20;

    // constants used for communicating with the SRAM
    private static final int
        CMD_NULL = 0x0,
        CMD_SET_SRBP = 0x1,
        CMD_DEL_SRBP = 0x2,
        CMD_SET_USIII_IBP = 0x3,
        CMD_DEL_USIII_IBP = 0x4,
        CMD_SET_TRAP_WATCH = 0x5,
        CMD_DEL_TRAP_WATCH = 0x6,
        CMD_SET_US_WP  = 0x7,
        CMD_DEL_US_WP  = 0x8,
        CMD_CONTINUE = 0x9,
        CMD_IGNORE_BP = 0xa,
        CMD_ENABLE_BP = 0xb,
        CMD_STEP = 0xc;

    /**
     * The window is set up and the native side initialised for this port under the console lock; a
     * CommException from window setup becomes an SramException.
     */
    public DebugController(ConsoleComm sram, int port) throws SramException
    {
        this.sram = sram;
        this.port = port;
        int window;
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                window = sram.setupWindow();
                dcInit(window, port);
                sram.checkConsoleErrors(window);
            } catch (CommException e) {
                throw new SramException("DebugController.DebugController: setupWindow failed");
            }
        }
    }

    /**
     * Each of these wrappers makes one native SRAM access the same way: take the console lock, set
     * up a window, call the native method with it and this port, then check console errors before
     * releasing the lock.
     */
    private void dcSetParameter(long value, int whichParam) throws SramException
    {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int window = sram.setupWindow();
                dcSetParameter(window, port, value, whichParam);
                sram.checkConsoleErrors(window);
            } catch (CommException e) {
                throw new SramException("DebugController.dcSetParameter: setupWindow failed");
            }
        }
    }

    private long dcGetParameter(int whichParam) throws SramException
    {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            long result;
            try {
                int window = sram.setupWindow();
                result = dcGetParameter(window, port, whichParam);
                sram.checkConsoleErrors(window);
                return result;
            } catch (CommException e) {
                throw new SramException("DebugController.dcSetParameter: setupWindow failed");
            }
        }
    }

    private void dcSetCommand(int command) throws SramException
    {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int window = sram.setupWindow();
                dcSetCommand(window, port, command);
                sram.checkConsoleErrors(window);
            } catch (CommException e) {
                throw new SramException("DebugController.dcSetCommand: setupWindow failed");
            }
        }
    }

    private int dcGetCommand() throws SramException
    {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            int result;
            try {
                int window = sram.setupWindow();
                result = dcGetCommand(window, port);
                sram.checkConsoleErrors(window);
                return result;
            } catch (CommException e) {
                throw new SramException("DebugController.dcGetCommand: setupWindow failed");
            }
        }
    }


    private int dcGetResult() throws SramException
    {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            int result;
            try {
                int window = sram.setupWindow();
                result = dcGetResult(window, port);
                sram.checkConsoleErrors(window);
                return result;
            } catch (CommException e) {
                throw new SramException("DebugController.dcGetResult: setupWindow failed");
            }
        }
    }

    // sets a command for the SRAM, and waits for the SRAM to read it
    private void dcSendCommand(int command) throws SramException
    {
        // The command goes out in one locked access; the loop below then spins without sleeping,
        // taking the lock afresh for each read, until the command word differs from the one
        // written.
        dcSetCommand(command);

        // wait for command to be read
        while (dcGetCommand() == command) ;
    }

    /**
     * Polls every INTERVAL ms until the result word equals the expected command code. Any other
     * non-zero value fails at once; zero means not done yet, and after IDLEWAIT ticks the wait
     * fails as timed out. An interrupt during the sleep returns normally, as if the result had
     * arrived.
     */
    private void waitForResult(int expectedResult) throws SramException
    {
        int result;
        long startTime, endTime;
        startTime = Clock.getTick();
        endTime = startTime + IDLEWAIT;
        for (result = dcGetResult(); result != expectedResult; result = dcGetResult()) {
            if (result != 0) {
                throw new SramException("DebugController.waitForResult: result " + result +
                                        ", expected " + expectedResult);
            }
            else if (startTime > endTime) {
                throw new SramException("DebugController.waitForResult: command #" + expectedResult +
                                        " timed out");
            }
            try {
                Thread.sleep(INTERVAL);
            }
            catch (java.lang.InterruptedException e) {
                return;
            }
            // startTime is refreshed after each sleep and compared on the next pass; if IDLEWAIT
            // were 10 ticks from a start of 1000, a pass seeing tick 1010 keeps waiting and one
            // seeing 1011 throws.
            startTime = Clock.getTick();
        }
    }

    /**
     * Parameter slot 0 carries the address in and the status back; once the result arrives, a
     * negative value there means the request failed.
     */
    public void setSRBp(long address) throws SramException
    {
        // verify the command was successful
        dcSetParameter(address, 0);
        dcSendCommand(CMD_SET_SRBP);
        waitForResult(CMD_SET_SRBP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.setSRBp: failed");
        }
    }

    public void delSRBp(long address) throws SramException
    {
        // verify the command was successful
        dcSetParameter(address, 0);
        dcSendCommand(CMD_DEL_SRBP);
        waitForResult(CMD_DEL_SRBP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.delSRBp: failed");
        }
    }

    public void setUltra3IBp(long address) throws SramException
    {
        // verify the command was successful
        dcSetParameter(address, 0);
        dcSendCommand(CMD_SET_USIII_IBP);
        waitForResult(CMD_SET_USIII_IBP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.setUltra3IBp: failed");
        }
    }

    public void delUltra3IBp(long address) throws SramException
    {
        // verify the command was successful
        dcSetParameter(address, 0);
        dcSendCommand(CMD_DEL_USIII_IBP);
        waitForResult(CMD_DEL_USIII_IBP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.delUltra3IBp: failed");
        }
    }

    /**
     * Both ints widen to long for slots 0 and 1; only slot 0 is checked for failure afterwards.
     */
    public void setTrapWatch(int trapAddress, int config) throws SramException
    {
        // verify the command was successful
        dcSetParameter(trapAddress, 0);
        dcSetParameter(config, 1);
        dcSendCommand(CMD_SET_TRAP_WATCH);
        waitForResult(CMD_SET_TRAP_WATCH);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.setTrapWatch: failed");
        }
    }

    public void delTrapWatch(int trapAddress, int config) throws SramException
    {
        // verify the command was successful
        dcSetParameter(trapAddress, 0);
        dcSetParameter(config, 1);
        dcSendCommand(CMD_DEL_TRAP_WATCH);
        waitForResult(CMD_DEL_TRAP_WATCH);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.delTrapWatch: failed");
        }
    }

    /**
     * Slots 0 to 3 get the fetch flag as 1 or 0, the address, the size and the control bits; the
     * byte is sign-extended, so 0x80 arrives as -128.
     */
    public void setUltraWp(boolean forFetch, long address, int size, byte controlBits) throws SramException
    {
        // verify the command was successful
        dcSetParameter((forFetch ? 1 : 0), 0);
        dcSetParameter(address, 1);
        dcSetParameter(size, 2);
        dcSetParameter((long) controlBits, 3);
        dcSendCommand(CMD_SET_US_WP);
        waitForResult(CMD_SET_US_WP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.setUltraWp: failed");
        }
    }

    /**
     * Only slot 0, the fetch flag, is set before the delete command.
     */
    public void delUltraWp(boolean forFetch) throws SramException
    {
        dcSetParameter((forFetch ? 1 : 0), 0);
        dcSendCommand(CMD_DEL_US_WP);
        waitForResult(CMD_DEL_US_WP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.delUltraWp: failed");
        }
    }

    public void ignoreBp(long address) throws SramException
    {
        dcSetParameter(address, 0);
        dcSendCommand(CMD_IGNORE_BP);
        waitForResult(CMD_IGNORE_BP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.ignoreBp: failed");
        }
    }

    public void enableBp(long address) throws SramException
    {
        dcSetParameter(address, 0);
        dcSendCommand(CMD_ENABLE_BP);
        waitForResult(CMD_ENABLE_BP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.enableBp: failed");
        }
    }

    /**
     * Sends no parameters; the step's status still comes back in slot 0.
     */
    public void singleStep() throws SramException
    {
        dcSendCommand(CMD_STEP);
        waitForResult(CMD_STEP);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.singleStep:  failed");
        }
    }

    /**
     * Returns as soon as the command word has been taken; checkContinue must be called afterwards
     * to wait for the CMD_CONTINUE result and check slot 0.
     */
    public void continueExecution() throws SramException
    {
        dcSendCommand(CMD_CONTINUE);
    }

    public void checkContinue() throws SramException
    {
        waitForResult(CMD_CONTINUE);
        if (dcGetParameter(0) < 0L) {
            throw new SramException("DebugController.checkContinue: run failed");
        }
    }

    /**
     * Native entry points into the SRAM mailbox; each takes a window from setupWindow, obtained
     * under the console lock, and the console port.
     */
    private native void dcInit(int window, int port) throws SramException;

    private native void dcSetParameter(int window, int port, long value, int which) throws SramException;

    private native long dcGetParameter(int window, int port, int which) throws SramException;

    private native void dcSetCommand(int window, int port, int command) throws SramException;

    private native int dcGetCommand(int window, int port) throws SramException;

    private native int dcGetResult(int window, int port) throws SramException;

    private static native void Init();

    static {
        // Runs the native class setup once, at class initialisation, before any instance calls the
        // other native methods.
        DebugController.Init();
    }
}

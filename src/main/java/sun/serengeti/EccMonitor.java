/*
 * Runs as a timer task that watches ECC error bits in the EPLD and polls the parity of registered
 * boards. On each run, with polling enabled, eccPoll hands every unmasked error board to its
 * L1Hpu, logs which board reported first, and keeps a separate timer running
 * EccDiagnostics.diagnoseEcc for as long as errors remain. Each run then has pollBoards check one
 * board from the shared boardList in turn. boardList, currentBoard and the diagnostic timer are
 * static, so every EccMonitor instance shares them.
 */
package sun.serengeti;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import sun.serengeti.diag.EccDiagnostics;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.ScTimer;
import sun.serengeti.util.ScTimerTask;

public class EccMonitor extends ScTimerTask {

	private static boolean pollingEnabled = true;
	private static final int POLLING_INTERVAL = 500;
	/**
	 * Boards registered through enableParityPolling. The list is guarded by its own monitor and
	 * never holds duplicates.
	 */
	private static Vector boardList = new Vector();
	/**
	 * Round-robin position in boardList, advanced once per run.
	 */
	private static int currentBoard = 0;
	private ScEpld epld;
    /**
     * Created by startEccErrorTimer only when it is null, so the diagnostic task is scheduled only
     * once however many polls see errors.
     */
    private static ScTimer eccErrorTimer = null;

    private final int ECC_LOGGING_INTERVAL = 1000 * 60; // 60 seconds

    public EccMonitor() {
        epld = ScEpld.getInstance();
    }

    public synchronized static void enablePolling(boolean enable) {
        pollingEnabled = enable;
    }

    public static void enableParityPolling(RepeaterHpu hpu, boolean enable) {
        synchronized(boardList) {
            if (enable) {
                if (!boardList.contains(hpu))
                    boardList.add(hpu);
            } else {
                boardList.remove(hpu);
            }
			}
    }

    // checks for Ecc errors and polls board parity
    public void run() {
        try {
            // enablePolling is static synchronized and so locks the EccMonitor class object. This
            // block takes the same monitor when the runtime class is EccMonitor, so the
            // pollingEnabled flag cannot change part way through a poll.
            synchronized (getClass()) {
                if (pollingEnabled) {
                    eccPoll(epld);
                    pollBoards();
                }
            }
        } catch (RuntimeException rex) {
            logException(rex,
                       "caught " + rex.toString());
            // Don't spin 
            Chassis.logErrorSC("EccMonitor: terminating");

            // A RuntimeException stops the diagnostic timer and cancels this task, so a repeating
            // failure is logged once and does not recur on every run.
            stopEccErrorTimer();
            cancel();
        }
    }


    private void eccPoll(ScEpld epld) {
    	short errBoards; 

    	// Only error bits that are not masked count. For example, error 0x0005 with mask 0x0004
    	// leaves 0x0001, so only board 0 is handled. The result is cut to 16 bits, and only bits
    	// 0–9 are examined.
    	errBoards = (short)(epld.getError() & ~epld.getMask());
    	short fdoePatternE = epld.getFirstError();

        if (errBoards != 0) {
            for (int i = 0; i < 10; i++) {
                if (((errBoards >>> i) & 0x1) != 0) {
                    // Slot i maps to the L1Hpu instance numbered i. A board missing from the tree
                    // is logged to the chassis, not to a domain.
                    L1Hpu hpu = (L1Hpu)TreeHelper.getInstance("L1Hpu", i);
                    if (hpu == null) {
                        Chassis.logErrorSC("Board " + i + 
                                " reporting ECC" +
                                " error not present in hardware database");
                    } else {
                        hpu.getDomain().logErrorSC(hpu.place +
                            " reported ECC error");
                        hpu.handleECC();
                    }
                }
            }

            // Display which board reported the first error.
            // Find position of the least significant non-zero bit

            for (int i = 0; i < 10; i++) {
                // Shifts right until bit 0 is set to find the lowest set bit. For example, 0x0008
                // is shifted three times and the match is at i = 3. If none of the low 10 bits is
                // set, nothing is logged.
                if ((fdoePatternE & 0x1) != 0) {
                    L1Hpu hpu = (L1Hpu)TreeHelper.getInstance("L1Hpu", i);
                    if (hpu != null) {
                        Chassis.logErrorSC(hpu.place +
                            " reported first ECC error ");
                    }
                    break;
                } else {
                    fdoePatternE = (short)(fdoePatternE >>> 1);
                }
            }

            // The first-error latch is cleared before the next poll so a later first error can be
            // captured.
            epld.clearFirstError();
            startEccErrorTimer(); // Log errors.
        } else {
            // A poll with no unmasked errors stops the diagnostic timer. The next poll that sees
            // errors starts a fresh one.
            stopEccErrorTimer();
        }
    }

    private void pollBoards() {
        synchronized(boardList) {
            if (!boardList.isEmpty()) {
                // Resets the index to 0 when it has run past the end, which happens when the list
                // has shrunk since the last run.
                if (currentBoard >= boardList.size()) {
                    currentBoard = 0;
                }
                Object obj;
                if ((obj = boardList.elementAt(currentBoard)) != null) {
                    // Get the board
                    RepeaterHpu hpu = (RepeaterHpu)obj;
                    try {
                    	hpu.pollParity();
                    } catch (CommException ce) {
    		    	    /* CommException is thrown if the board is powered off
                         * If we get a CommException and `hpu' is supposed to
                         * be powered on, log the error and remove `hpu' from
                         * boardList. Otherwise, just remove `hpu' from
                         * boardList */
                        if ((hpu.hasPower()) && (hpu.getPower() == true)) {
				            // The failure is logged only when the board reports that it has power
				            // and that the power is on. Either way the board leaves the polling
				            // list.
				            Chassis.logErrorSC(Msg.getMessage("EccMonitor.pollError",
								new Object[]{ce.getMessage()}));
                        }
                        
                        boardList.remove(hpu);
                    }
                }
                currentBoard++;
            }
        }
    }

    // Handy routine to log exceptions and print stack traces
    private void logException(Exception e, String message) {
        Chassis.logErrorSC("EccMonitor: " + message);

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    PrintStream          ps  = new PrintStream(baos);
	    e.printStackTrace(ps);
	    ps.flush();
	    Chassis.logErrorSC(baos.toString());
    }

    private void startEccErrorTimer() {
        if (eccErrorTimer == null) {
            // The first diagnosis runs at once (delay 0) and then repeats every
            // ECC_LOGGING_INTERVAL, which is 60 000 ms.
            eccErrorTimer = new ScTimer();

            // Log ECC errors immediately
            eccErrorTimer.scheduleAtFixedRate(
                new ScTimerTask() {
                    public void run() {
                        EccDiagnostics.diagnoseEcc();
                    }
                },
                0,
                ECC_LOGGING_INTERVAL);
        }
    }

    private void stopEccErrorTimer() {
        if (eccErrorTimer != null) {
            eccErrorTimer.cancel();
            eccErrorTimer = null;
        }
    }
}

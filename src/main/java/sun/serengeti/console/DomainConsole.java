package sun.serengeti.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.DomainInterrupt;
import sun.serengeti.ScThread;
import sun.serengeti.Util;
import sun.serengeti.text.Msg;

public class DomainConsole
{
    /**
     * Reader sleep between polls when no console input arrived.
     */
    static final int POLL_SLEEP_MSEC = 80;  /* thread wake up poll interval */

    Domain domain;
    private DomainInterrupt interrupt;
    DomainConsoleBuffer consoleBuffer;

    InputOutputProxy iop;  /* proxy of the domain cli InputOutput streams */

    /**
     * While true, domain output is dropped and client input belongs to the break shell rather than
     * the domain.
     */
    boolean           isBreakShell;
    private ScThread  consoleReader;  // domain --> sc
    ScThread          consoleWriter;  // sc     --> domain

    public DomainConsole (Domain domain, DomainInterrupt interrupt)
    {
        this.domain = domain;
        this.interrupt = interrupt;
        isBreakShell = true;

        // multiplexer for input output streams
        iop = new InputOutputProxy();
    }


    //
    // Setup the console buffer and console reader thread.
    //
    public void resume() throws CommException, InterruptedException
    {
        // get a connection to the console device
        consoleBuffer = new DomainConsoleBuffer(domain, interrupt);

        synchronized(interrupt) {
            // set input interrupt masks so that we'll be notified when domain has data to send us
            int digCons = 10;
            digCons |= interrupt.getInboundInterruptMask(DomainInterrupt.CLIENT_SOLARIS);
            interrupt.setInboundInterruptMask(DomainInterrupt.CLIENT_SOLARIS, digCons);
            digCons = 10;
            digCons |= interrupt.getInboundInterruptMask(DomainInterrupt.CLIENT_OBP);
            interrupt.setInboundInterruptMask(DomainInterrupt.CLIENT_OBP, digCons);
        }

        //
        // Set up the thread that reads the input buffer from the domain
        // and sends it to the connected client.
        //
        consoleReader = new ScThread("DomainBufferReader." + domain.getTag()) {
            public void run() {
                byte[] inputbuf = new byte[512];

                try {
                    // Each pass drains both console inputs, then yields if any data arrived or
                    // sleeps one poll interval if none did.
                    while (!Thread.interrupted()) {
                        int totalBytesRead = 0;

                        try {
                            for (int pi = 0; pi < 2; pi++) {  /* check both console inputs */
                                int bytesRead;
                                InputStream inStream = consoleBuffer.getInputStream(pi);

                                if (inStream.available() > 0) {
                                    bytesRead = inStream.read(inputbuf);
                                    if (bytesRead == -1) {
                                        /* eof */
                                        return;
                                    }
                                    // Domain output read while the break shell owns the client is
                                    // consumed and discarded, so it never fills the ring.
                                    if (bytesRead > 0 && !isBreakShell) {
                                        iop.write(inputbuf, 0, bytesRead);
                                        iop.flush();
                                    }
                                    totalBytesRead += bytesRead;
                                }
                            }
                        } catch (InterruptedIOException ioe) {
                            return;
                        } catch (IOException ioe) {
                            // A broken stream detaches the client but the loop keeps polling.
                            disconnect();
                        }

                        /*
                         * Check for interruption before backing off
                         * and polling again.
                         */
                        if (Thread.interrupted()) {
                            return;
                        }

                        if (totalBytesRead > 0) {
                            Thread.yield();
                        } else {
                            try {
                                Thread.sleep(POLL_SLEEP_MSEC);
                            } catch (InterruptedException ie) {
                                return;
                            }
                        }
                    }
                } catch (Exception e){
                    domain.logErrorSC(Msg.getMessage("DomainConsole.consoleReaderError"));
                    Chassis.logErrorSC(Msg.getMessage("DomainConsole.consoleReaderError"));
                    Util.logStackTrace (e);
                }
            }
        };

        // Console mode is entered before the writer starts, so the writer's first read is not
        // taken by the break shell.
        isBreakShell = false;
        iop.pause();

        // start the writer
        cliResume(false);

        // Started last so it never sees a half-set-up console.
        consoleReader.start();    // do this as the last thing
    }


    //
    // Stop the console threads and invalidate the console buffer
    //
    public void suspend (boolean isConsoleActive)
                throws InterruptedException
    {
        synchronized(interrupt) {
            // clear input interrupt masks so that we will not be notified when domain has data to send us
            try {
                // Clears only bits 1 and 3 from both masks, leaving other bits as they were.
                int digCons = 10;
                digCons = interrupt.getInboundInterruptMask(DomainInterrupt.CLIENT_SOLARIS) & (~digCons);
                interrupt.setInboundInterruptMask(DomainInterrupt.CLIENT_SOLARIS,  digCons);
                digCons = 10;
                digCons = interrupt.getInboundInterruptMask(DomainInterrupt.CLIENT_OBP) & (~digCons);
                interrupt.setInboundInterruptMask(DomainInterrupt.CLIENT_OBP,  digCons);
            } catch (CommException e) {
                // ignored
                }
        }

        /* kill the reader */

        ScThread reader = consoleReader;
        if (reader != null) {
            reader.interrupt();
            try {
                // A thread that outlives the wait is logged but still dropped, so the buffer is
                // invalidated even if it keeps running.
                reader.join(60000);  // wait 60 seconds for the thread to die
            } catch (InterruptedException ie) {
                throw ie;
            } finally {
                if (reader.isAlive()) {
                    domain.logErrorSC(Msg.getMessage("DomainConsole.consoleReaderAlive"));
                    Chassis.logErrorSC(Msg.getMessage("DomainConsole.consoleReaderAlive"));
                }
                consoleReader = null;
            }
        }

        /* kill the writer */

        ScThread writer = consoleWriter;
        if (writer != null) {
            writer.interrupt();
            try {
                writer.join(60000);  // wait 60 seconds for the thread to die
            } catch (InterruptedException ie) {
                throw ie;
            } finally {
                if (writer.isAlive()) {
                    domain.logErrorSC(Msg.getMessage("DomainConsole.consoleWriterAlive"));
                    Chassis.logErrorSC(Msg.getMessage("DomainConsole.consoleWriterAlive"));
                }

                consoleWriter = null;
            }
        }

        // invalidate the console buffer
        invalidate();
        
        consoleBuffer = null;
 
        // hand the input back to the break shell

        if (isConsoleActive) {
            // Only an active console hands input back to the break shell; otherwise the proxy
            // stays paused.
            isBreakShell = true;
            iop.resume();
        }
    }

    private void invalidate()
    {
        if (consoleBuffer != null) {
            try {
                consoleBuffer.invalidate();
            } catch (CommException e) {
                // ignored
            }
        }
    }

    // Connect to the serengeti client input and output streams
    // and start the writer.
    public boolean connect (InputOutput inputOutput)  throws IOException
    {
        if (!iop.connect(inputOutput)) {
            return false;
        }

        // activate the writer
        cliResume(false);
        return true;
    }

    // De-associate domain from current serengeti client.
    public void disconnect()
    {
        // The writer is interrupted but not joined; a blocked read ends when iop.disconnect()
        // closes the client streams.
        if (consoleWriter != null) {
            consoleWriter.interrupt();
            consoleWriter = null;
        }

        iop.disconnect();
    }

    public void cliSendBreak()
                throws InterruptedException
    {
        if (consoleBuffer != null) {
            try {
                consoleBuffer.sendBreak();
            } catch (IOException e) {
                domain.logErrorSC(e.getMessage());
            }
        }
    }

    // start the writer thread and wait until the break shell input is resumed
    public boolean cliResume() {
        return cliResume(true);
    }

    // start the writer thread if needed and pause the break shell input;
    // optionally wait until the break shell input is resumed again.
    private boolean cliResume (boolean waitForStartup)
    {
        // No buffer exists before resume() or after suspend(), so no writer can start then.
        if (consoleBuffer == null) {
            return false;
        }

        if (consoleWriter == null)
        {
            /*
             * The Serengeti Client is trying to talk to the domain.
             * If the input stream ends or is broken, we stop
             * sending for that domain.
             */
            consoleWriter = new ScThread("DomainBufferWriter." + domain.getTag()) {
                public void run() {
                    OutputStream outStream = consoleBuffer.getOutputStream();

                    try {
                        /* forward client input until end of input or break */
                        for (;;) {
                            int c;

                            // With no client attached, the writer waits until connect() notifies
                            // inputWaiter.
                            InputOutput in = iop.io;
                            if (in != null) {
                                c = in.read();
                            } else {
                                synchronized(iop.inputWaiter) {
                                    iop.inputWaiter.wait();
                                }
                                continue;
                            }

                            // Checked after the blocking read, so a byte read during shutdown is
                            // dropped instead of forwarded.
                            if (Thread.interrupted()) {
                                break;
                            }

                            // 256 and -1 end the console session
                            if (c != 256 && c != -1) {
                                outStream.write(c);
                                outStream.flush();
                            } else {
                                isBreakShell = true;
                                iop.resume();
                                break;
                            }
                        }
                    } catch (InterruptedException ie) {
                        // interrupted while waiting for a client
                    } catch (InterruptedIOException ioe) {
                        /* no don't even try to reconnect */
                    } catch (IOException e) {
                         /*
                          * The client connection went away unexpectedly;
                          * hand the input back to the break shell.
                          */
                          e.printStackTrace(System.out);
                          isBreakShell = true;
                          iop.resume();

                    } catch (Exception e){
                          domain.logErrorSC(Msg.getMessage("DomainConsole.consoleWriterError"));
                          Chassis.logErrorSC(Msg.getMessage("DomainConsole.consoleWriterError"));
                          Util.logStackTrace (e);
                    } finally {
                        // Cleared on every exit, so the next cliResume() starts a new writer.
                        consoleWriter = null;
                    }
                }
            };

            consoleWriter.start();
        }

        isBreakShell = false;
        iop.pause();

        // The public path blocks until something resumes break shell input, such as the writer
        // ending the session.
        if (waitForStartup) {
            try {
                synchronized(iop.inputWaiter) {
                    while (iop.isInputPaused) {
                        iop.inputWaiter.wait();
                    }
                }
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        return true;
    }

    public InputOutput getInputOutput() {
        return iop;
    }

    /*
     * Proxy between the domain console and the connected Serengeti
     * Client; only one client can be connected at a time.
     */
    class InputOutputProxy extends InputOutputImpl
    {
        InputOutput io;
        boolean     isInputPaused;
        Object      inputWaiter = new Object();

        InputOutputProxy()
        {
        }

        // Connect multiplexer to Serengeti client input and output streams.
        boolean connect(InputOutput io)
        {
            // A second client is refused while one is attached.
            if (this.io != null) {
                return false;
            }

            disconnect();

            this.io = io;
            synchronized (inputWaiter) {
                inputWaiter.notifyAll();
            }

            return true;
        }

        // De-associate Serengeti client from this domain.
        InputOutput disconnect() {
            if (io == null) {
                return null;
            }

            InputOutput rio = io;
            try {
                // If close throws, io stays set, so the client counts as still connected.
                io.close();
                io = null;
            } catch (IOException e) {}

            return rio;
        }

        void pause() {
            isInputPaused = true;
        }

        void resume() {
            synchronized (inputWaiter)
            {
                isInputPaused = false;
                inputWaiter.notifyAll();
            }
        }

        // block input read while paused, or while the domain console is active and no input is available yet
        public int read() throws IOException {
            if (io == null) {
                return -1;
            }

            try {
                synchronized(inputWaiter) {
                    while (isInputPaused) {
                        inputWaiter.wait();
                    }
                }
            } catch (InterruptedException ie) {
                throw new InterruptedIOException();
            }

            // In console mode this polls instead of blocking in io.read(), so an interrupt or a
            // pause is noticed within one poll interval.
            while (!isBreakShell && io != null && io.available() == 0) {
                try {
                    // Slightly shorter than the reader's poll interval.
                    Thread.sleep(POLL_SLEEP_MSEC - 5);
                } catch (InterruptedException ie) {
                    throw new InterruptedIOException();
                }
                try {
                    synchronized (inputWaiter) {
                        while (isInputPaused) {
                            inputWaiter.wait();
                        }
                    }
                } catch (InterruptedException ie) {
                    throw new InterruptedIOException();
                }
            }

            // A disconnect during the wait ends the read with end of input.
            if (io == null) {
                return -1;
            }

            return io.read();
        }

        public int read(byte[] b) throws IOException {
            // Unlike the other reads, this neither checks for a missing client nor waits while
            // paused.
            return io.read(b, 0, b.length);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (io == null) {
                return -1;
            }

            try {
                synchronized(inputWaiter) {
                    while (isInputPaused) {
                        inputWaiter.wait();
                    }
                }
            } catch (InterruptedException ie) {
                throw new InterruptedIOException();
            }

            return io.read(b, off, len);
        }

        public int available() throws IOException {
            if (io == null) {
                return 0;
            }

            try {
                synchronized(inputWaiter) {
                    while (isInputPaused) {
                        inputWaiter.wait();
                    }
                }
            } catch (InterruptedException ie) {
                throw new InterruptedIOException();
            }

            return io.available();
        }

        public void write(int b) throws IOException {
            if (io == null) return;
            io.write(b);
        }

        public void write(byte[] b) throws IOException {
            if (io == null) return;
            io.write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            if (io == null) return;
            io.write(b, off, len);
        }

        public void flush() throws IOException {
            if (io == null) return;
            io.flush();
        }

        public void close() throws IOException {
            if (io == null) return;
            io.close();
            io = null;
        }

        public void print(String str) {
            if (io == null) return;
            io.print(str);
        }

        public void print(int i) {
            if (io == null) return;
            io.print(i);
        }

        public void println(String str) {
            if (io == null) return;
            io.println(str);
        }

        public void println(int i) {
            if (io == null) return;
            io.println(i);
        }

        public void println(Object arg) {
            if (io == null) return;
            io.println(arg);
        }

        public void printStackTrace(Throwable err) {
            if (io == null) return;
            err.printStackTrace();
        }

        public boolean checkError() {
            if (io == null) return false;
            return io.checkError();
        }

        public boolean isValid() {
            if (io == null) return false;
            return io.isValid();
        }
    }
}

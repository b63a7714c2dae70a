/*
 * Multiplexes one domain console between two clients, OBP and Solaris, each backed by its own SRAM
 * area reached through a Comm, plus a third switch area whose first byte selects the client that
 * owns the console. The constructor wraps each client area in a DomainClientConsoleBuffer and
 * builds wrapper streams over them. A single shared output stream reads the switch byte on every
 * call to route bytes to the current client, while each input stream is fixed to one client. Every
 * Solaris read or write is followed by an interrupt to Solaris through DomainInterrupt, and
 * sendBreak routes a break by the same switch byte.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.CommUnavailableException;
import sun.serengeti.Domain;
import sun.serengeti.DomainInterrupt;
import sun.serengeti.FailedHwException;
import sun.serengeti.InterruptedCommException;
import sun.serengeti.IoSramToc;

public class DomainConsoleBuffer {

    /**
     * Stays null when the OBP console area was unavailable at construction; the Solaris buffer
     * below follows the same rule.
     */
    private DomainClientConsoleBuffer obpBuffer;
    private DomainClientConsoleBuffer solarisBuffer;

    /**
     * Byte 0 of this area selects the current client; it is read again on each output call, flush,
     * close and break.
     */
    private Comm switchComm;

    private DomainInterrupt interrupt;

    /**
     * Indexed by OBP and SOLARIS; an entry stays null when that client's area was unavailable.
     */
    private InputStream[] clientInputStreams = new InputStream[MAX_CLIENTS];
    private OutputStream[] clientOutputStreams = new OutputStream[MAX_CLIENTS];
    static final int MAX_CLIENTS = 2;
    /**
     * OBP and SOLARIS are array indices; the *_POSITION values are the switch-byte values that map
     * onto them in getCurrentClient.
     */
    private static final int OBP = 0;
    private static final int SOLARIS = 1;
    private static final int OBP_POSITION = 0;
    private static final int SOLARIS_POSITION = 1;

    /**
     * One input wrapper per client, indexed like the client stream arrays.
     */
    private DomainInputStream[] din;
    private DomainOutputStream dout;

    /**
     * Either client's area may be unavailable without failing construction (any other comm error
     * fails it); the wrapper streams for both clients are always created regardless.
     */
    public DomainConsoleBuffer(Domain domain, DomainInterrupt interrupt) throws InterruptedException, CommException {
        this.interrupt = interrupt;

        // All three areas are fetched before any buffer is built, so a CommException here fails
        // construction with nothing wrapped.
        Comm obpComm = domain.getSramComm(IoSramToc.OBPCONS);
        Comm solComm = domain.getSramComm(IoSramToc.SOLCONS);
        switchComm = domain.getSramComm(IoSramToc.CONSSWI);

        try {
            // Only CommUnavailableException is tolerated; any other CommException from building
            // the buffer propagates out of the constructor.
            obpBuffer = new DomainClientConsoleBuffer(obpComm);
            clientInputStreams[OBP] = obpBuffer.getInputStream();
            clientOutputStreams[OBP] = obpBuffer.getOutputStream();
        } catch (CommUnavailableException e) {
            // OBP console area unavailable; leave its streams unset
        }

        try {
            solarisBuffer = new DomainClientConsoleBuffer(solComm);
            clientInputStreams[SOLARIS] = solarisBuffer.getInputStream();
            clientOutputStreams[SOLARIS] = solarisBuffer.getOutputStream();
        } catch (CommUnavailableException e) {
            // Solaris console area unavailable; leave its streams unset
        }

        // The wrappers look up the client arrays on each call rather than holding the streams, so
        // they are created even when a client is missing.
        din = new DomainInputStream[MAX_CLIENTS];
        din[OBP] = new DomainInputStream(OBP);
        din[SOLARIS] = new DomainInputStream(SOLARIS);
        dout = new DomainOutputStream();
    }

    /**
     * client_id must be OBP (0) or SOLARIS (1); any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    InputStream getInputStream(int client_id) {
        return din[client_id];
    }

    OutputStream getOutputStream() {
        return dout;
    }

    /**
     * Invalidates the Solaris buffer first, so an exception there leaves the OBP buffer untouched.
     */
    protected void invalidate() throws CommException {
        solarisBuffer.invalidate();
        obpBuffer.invalidate();
    }


    /**
     * Each method reads the switch anew, so two consecutive writes can reach different clients if
     * the switch byte changes between them.
     */
    class DomainOutputStream extends OutputStream {

        public synchronized void flush() throws IOException {
            int client = getCurrentClient();
            clientOutputStreams[client].flush();
        }

        /**
         * The interrupt is sent only after the byte has been written, and one interrupt goes out
         * per byte.
         */
        public synchronized void write(int b) throws IOException {

            int client = getCurrentClient();
            clientOutputStreams[client].write(b);

            if (client == SOLARIS) {
                try {
                    // notify Solaris that console output is pending
                    interrupt.sendInterrupt(DomainInterrupt.CLIENT_SOLARIS, DomainInterrupt.CONSOLE_INPUT_CHARACTERS_AVAILABLE);
                } catch (InterruptedException e) {
                    // Both interruption kinds become InterruptedIOException; every other comm
                    // failure becomes a plain IOException with no message.
                    throw new InterruptedIOException();
                } catch (CommUnavailableException e) {
                    throw new IOException();
                } catch (FailedHwException e) {
                    throw new IOException();
                } catch (InterruptedCommException e) {
                    throw new InterruptedIOException();
                } catch (CommException e) {
                    throw new IOException();
                }
            }
        }

        public void write(byte[] buf) throws IOException {
            // Routes through the ranged write, so a whole array costs one Solaris interrupt rather
            // than one per byte.
            this.write(buf, 0, buf.length);
        }

        /**
         * One interrupt is sent per call whatever len is, including a zero-length write.
         */
        public synchronized void write(byte[] buf, int offset, int len) throws IOException {

            int client = getCurrentClient();
            clientOutputStreams[client].write(buf, offset, len);
            if (client == SOLARIS) {
                try {
                    // notify Solaris that console output is pending
                    interrupt.sendInterrupt(DomainInterrupt.CLIENT_SOLARIS, DomainInterrupt.CONSOLE_INPUT_CHARACTERS_AVAILABLE);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                } catch (CommUnavailableException e) {
                    throw new IOException();
                } catch (FailedHwException e) {
                    throw new IOException();
                } catch (InterruptedCommException e) {
                    throw new InterruptedIOException();
                } catch (CommException e) {
                    throw new IOException();
                }
            }
        }

        /**
         * Closes only the stream of the client selected at that moment; the other client's stream
         * stays open.
         */
        public synchronized void close() throws IOException {
            int client = getCurrentClient();
            clientOutputStreams[client].close();
        }

    }

    /**
     * Unlike the output side, each input stream ignores the switch and always reads from the
     * client it was built for.
     */
    class DomainInputStream extends InputStream {
        int client;

        DomainInputStream(int client) {
            this.client = client;
        }

        public synchronized int available() throws IOException {
            return clientInputStreams[client].available();
        }

        public synchronized int read() throws IOException {
            // The interrupt below follows even when read returns -1 at end of stream.
            int b = clientInputStreams[client].read();
            if (client == SOLARIS) {
                try {
                    // tell Solaris that console input has been consumed
                    interrupt.sendInterrupt(DomainInterrupt.CLIENT_SOLARIS, DomainInterrupt.CONSOLE_OUTPUT_SPACE_AVAILABLE);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                } catch (CommUnavailableException e) {
                    throw new IOException();
                } catch (FailedHwException e) {
                    throw new IOException();
                } catch (InterruptedCommException e) {
                    throw new InterruptedIOException();
                } catch (CommException e) {
                    throw new IOException();
                }
            }
            return b;
        }


        public int read(byte[] buf) throws IOException {
            return this.read(buf, 0, buf.length);
        }

        public synchronized int read(byte[] buf, int offset, int len) throws IOException {
            // This local shadows the class constant with the same value 1, so the client test
            // behaves as elsewhere.
            int SOLARIS = 1;
            // The interrupt is sent even when actualLen is 0 or -1.
            int actualLen = clientInputStreams[client].read(buf, offset, len);
            if (client == SOLARIS) {
                try {
                    // tell Solaris that console input has been consumed
                    interrupt.sendInterrupt(DomainInterrupt.CLIENT_SOLARIS, DomainInterrupt.CONSOLE_OUTPUT_SPACE_AVAILABLE);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                } catch (CommUnavailableException e) {
                    throw new IOException();
                } catch (FailedHwException e) {
                    throw new IOException();
                } catch (InterruptedCommException e) {
                    throw new InterruptedIOException();
                } catch (CommException e) {
                    throw new IOException();
                }
            }
            return actualLen;
        }

        public synchronized void close() throws IOException {
            clientInputStreams[client].close();
        }
    }

    /**
     * Maps switch byte 0 to OBP and 1 to SOLARIS; for example a byte of 5 matches no case and
     * yields OBP.
     */
    private int getCurrentClient() {
        // OBP is the default, which also covers a failed read of the switch byte, since the
        // CommException is swallowed.
        int client = OBP;
        try {
            int cons = switchComm.getByte(0);
            switch (cons) {
                case OBP_POSITION:
                    client = OBP;
                    break;
                case SOLARIS_POSITION:
                    client = SOLARIS;
                    break;
            }
        } catch (CommException e) {
        }

        return client;
    }


    /**
     * An InterruptedException from sendInterrupt passes through unwrapped, and an
     * InterruptedCommException is unwrapped by rethrowing its ie field.
     */
    void sendBreak() throws IOException, InterruptedException {
        try {
            switch (getCurrentClient()) {
                case OBP:
                    // send break to obp
                    interrupt.sendInterrupt(DomainInterrupt.CLIENT_OBP, DomainInterrupt.CONSOLE_SEND_BREAK);
                    break;
                case SOLARIS:
                    // send break to solaris
                    interrupt.sendInterrupt(DomainInterrupt.CLIENT_SOLARIS, DomainInterrupt.CONSOLE_SEND_BREAK);
                    break;
            }
        } catch (FailedHwException e) {
            // Hardware failures and any other comm error both surface as the same IOException
            // message.
            throw new IOException("failed to send break");
        } catch (InterruptedCommException e) {
            throw e.ie;
        } catch (CommException e) {
            throw new IOException("failed to send break");
        }
    }

}

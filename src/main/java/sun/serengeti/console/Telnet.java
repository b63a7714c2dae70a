/*
 * Joins a local console stream to a telnet session and copies bytes both ways until either side
 * ends. The constructor picks the session: either a LocalTelnetSession reached through a pair of
 * connected pipes and served by a ConsoleChooser thread, or a socket to a named host. doit then
 * runs a TelnetThread that copies remote to local, while the calling thread copies local to
 * remote. Both directions turn a break value into the two-byte break sequence.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

import sun.serengeti.ScThread;
import sun.serengeti.StdIO;
import sun.serengeti.Util;
import sun.serengeti.text.Msg;
import sun.serengeti.util.PersistentPipedOutputStream;

public class Telnet {
    static final String	LOCAL_HOSTNAME = "Localhost";

    private String hostname;
    private int port;
    private InputOutput remoteIO;
    private InputOutput localIO;

    private static final byte[] breakSeq = { (byte) TelnetProtocol.IAC, (byte) TelnetProtocol.BRK };

    public Telnet(InputOutput localIO, int port) throws IOException {
        hostname = LOCAL_HOSTNAME;
        this.port = port;
        this.localIO = localIO;

        InputOutputPipe remoteIO = new InputOutputPipe();
        // The field keeps one end of the pipe pair; the other end goes to the local session below.
        this.remoteIO = new InputOutputPipe(remoteIO);

        // A Connection reports whether it is serial; any other InputOutput is treated as the
        // serial console.
        boolean serialConsole = true;
        if (localIO instanceof Connection) {
            Connection connection = (Connection) localIO;
            serialConsole = connection.isSerialConnection();
        }

        new ConsoleChooser(new LocalTelnetSession(remoteIO,
                                                          serialConsole, port), port).start();
    }

    /**
     * Any failure to resolve or connect is printed and leaves remoteIO null, so doit returns at
     * once.
     */
    public Telnet(InputOutput localIO, String hostname, int port) {
        this.hostname = hostname;
        this.port = port;

        this.localIO = localIO;

        try {
            InetAddress addr = InetAddress.getByName(hostname);
            Socket sock = new Socket(addr, port);

            this.remoteIO = new NetworkTelnetSession(sock, false);

        } catch (UnknownHostException e) {
            StdIO.println(Msg.getMessage("Telnet.unknown",
                                         new Object[] {hostname}));
        } catch (NoRouteToHostException e) {
            StdIO.println(Msg.getMessage("Telnet.noRoute",
                                         new Object[] {hostname}));
        } catch (IOException e) {
            StdIO.println("Failed: " + e);
            StdIO.printStackTrace(e);
        }
    }

    /**
     * The copy loop ends when the copy thread has stopped, local input reaches end of stream, a
     * remote write fails, or the pipe's output stream is no longer valid.
     */
    public void doit() throws IOException {
        if (remoteIO == null) {
            return;
        }

        TelnetThread tt = new TelnetThread(this, hostname + ":" + port);
        tt.start();

        for (; tt.isAlive();) {
            if (localIO.available() == 0) {
                // Poll instead of blocking in read() so that the loop ends
                // once the remote output stream is no longer valid.
                Util.sleep(30);
                PersistentPipedOutputStream pos =
                    (PersistentPipedOutputStream) remoteIO.getOutputStream();
                if (pos.isValid() == false) {
                    break;
                }
                continue;
            }

            try {
                int b = localIO.read();
                if (b == -1) {
                    break;
                }
                // A break (256) is sent as the two-byte break sequence.
                if (b == TelnetProtocol.BREAK) {
                    remoteIO.write(breakSeq);
                } else {
                    remoteIO.write(b);
                }
                remoteIO.flush();
            } catch (IOException e) {
		break;
	    }
	}

	// The copy thread ends its output first.
	try { tt.join(1000); } catch (InterruptedException e) { }
	// Prints the closed notice after the wait, then interrupts the copy thread in case the join
	// timed out with it still running.
	localIO.write(Msg.getMessage("Telnet.closed").getBytes());
	localIO.write(Msg.eol.getBytes());
	localIO.flush();
	tt.interrupt();
    }

    static class TelnetThread extends ScThread {
        private final Telnet telnet;

        TelnetThread(Telnet t, String name) {
            super("TelnetThread for " + name);

            telnet = t;
        }

        /**
         * Stops on end of remote input or on interruption; the interrupt is checked only after a
         * read returns, so a thread blocked in read notices it once a byte arrives or the read
         * fails.
         */
        public void run() {
            try {
                int b;
                while ((b = telnet.remoteIO.read()) != -1 &&
                    !Thread.currentThread().isInterrupted()) {
                    // A break (256) is sent as the two-byte break sequence.
                    if (b == TelnetProtocol.BREAK) {
                        telnet.localIO.write(breakSeq);
                    } else {
                        telnet.localIO.write(b);
                    }
                    // Flushing only when no more remote input is waiting sends a burst as one
                    // write instead of one flush per byte.
                    if (telnet.remoteIO.available() == 0) {
                        telnet.localIO.flush();
                    }
                }
            } catch (IOException e) {
            } finally {
                try {
                    telnet.localIO.flush();
                } catch (IOException e) {}
                // remoteIO is closed on every exit, including one caused by an IOException.
                try {
                    telnet.remoteIO.close();
                } catch (IOException e) {}
            }
        }
    }
}

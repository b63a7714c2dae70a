// Telnet session base: the telnet commands and option talk on input, connection registry and idle time.
package sun.serengeti.console;

import java.io.IOException;
import java.util.Vector;

import sun.serengeti.ScHpu;
import sun.serengeti.text.Msg;

/**
 * A client session speaking the telnet protocol (RFC 854). Subclasses set in, out and printWriter
 * and supply read0(), the raw byte source. read() strips the telnet commands, answers the option
 * requests, and returns a received break (IAC BRK) as 256.
 */
public abstract class TelnetProtocol extends InputOutputImpl implements Connection {

    public static final int IAC = 255;
    public static final int DONT = 254;
    public static final int DO = 253;
    public static final int WONT = 252;
    public static final int WILL = 251;
    public static final int SB = 250;
    public static final int BRK = 243;
    public static final int SE = 240;

    public static final int TELOPT_ECHO = 1;
    public static final int TELOPT_SGA = 3;

    /** What read() returns for a received break. */
    public static final int BREAK = 256;

    /** The registered sessions. */
    protected static Vector connections = new Vector();

    protected boolean isSerialConnection;
    protected boolean isDomainConn;

    private int connectionId;
    private String endpoint = "-";
    /**
     * Idle time counts from the connection until the first input arrives.
     */
    private long connectTime = System.currentTimeMillis();
    private long lastInputTime = connectTime;
    private boolean eof;
    /**
     * This is set after a CR data byte, so that a NUL or LF right after it is dropped as padding.
     */
    private boolean lastWasCR;
    /**
     * This is set when a break arrived with room for only its IAC byte; the next read gives the
     * BRK byte.
     */
    private boolean pendingBrk;
    /**
     * This holds one byte read ahead by available(), which next() hands out first; -1 means empty.
     */
    private int pushedBack = -1;

    /** Options we do (WILL) and options the peer does (DO), by option code. */
    private boolean[] myOpts = new boolean[256];
    private boolean[] hisOpts = new boolean[256];

    public static int getNumConnections() {
        return connections.size();
    }

    /**
     * Read one byte from the peer, or -1 at the end of input.
     */
    protected abstract int read0() throws IOException;

    public abstract String getHostName();

    /**
     * Give this session a connection id and register it.
     *
     * @exception IOException when all connection ids are in use
     */
    protected void register() throws IOException {
        synchronized (connections) {
            // The limit check, the id and both registrations happen under one lock, so two
            // sessions can't pass the limit together.
            if (connections.size() >= ScHpu.MAX_CONNECTIONS) {
                throw new IOException(Msg.getMessage("TelnetProtocol.tooMany"));
            }
            connectionId = ScHpu.getAvailableConnectionId();
            connections.add(this);
            ScHpu.registerConnection(this);
        }
    }

    protected void unregister() {
        synchronized (connections) {
            // ScHpu is told only for a session that was registered, so a second unregister, as
            // from close after dropConnection, changes nothing.
            if (connections.remove(this)) {
                ScHpu.unregisterConnection(this);
            }
        }
    }

    /**
     * Offer to echo and to suppress go-ahead, so the peer sends each key as typed.
     */
    protected void setup() throws IOException {
        // The options are marked on so that the peer's DO in reply is not answered with another
        // WILL.
        sendOption(WILL, TELOPT_ECHO);
        sendOption(WILL, TELOPT_SGA);
        myOpts[TELOPT_ECHO] = true;
        myOpts[TELOPT_SGA] = true;
        flush();
    }

    protected void initLastInputTime() {
        lastInputTime = System.currentTimeMillis();
    }

    protected boolean eof() {
        return eof;
    }

    private int next() throws IOException {
        // Once the end of input is seen, read0 is never called again.
        if (eof) {
            return -1;
        }
        // A byte held back by available() is returned before any new read.
        int c = pushedBack;
        pushedBack = -1;
        if (c == -1) {
            c = read0();
        }
        if (c == -1) {
            eof = true;
        }
        return c;
    }

    private void sendOption(int cmd, int opt) throws IOException {
        out.write(new byte[] { (byte) IAC, (byte) cmd, (byte) opt });
    }

    /**
     * Answer an option request; only echo and suppress-go-ahead are accepted.
     */
    private void negotiate(int cmd, int opt) throws IOException {
        // opt comes from next() as 0-255, which is within both arrays. DONT and WONT of an unknown
        // option change nothing, since it is never on.
        boolean known = (opt == TELOPT_ECHO || opt == TELOPT_SGA);
        switch (cmd) {
        case DO:
            if (!known) {
                sendOption(WONT, opt);
            } else if (!myOpts[opt]) {
                myOpts[opt] = true;
                sendOption(WILL, opt);
            }
            // isRemoteEcho follows the peer's last DO or DONT of echo, even when the option state
            // itself doesn't change.
            if (opt == TELOPT_ECHO) {
                isRemoteEcho = true;
            }
            break;
        case DONT:
            if (myOpts[opt]) {
                myOpts[opt] = false;
                sendOption(WONT, opt);
            }
            if (opt == TELOPT_ECHO) {
                isRemoteEcho = false;
            }
            break;
        case WILL:
            if (!known) {
                sendOption(DONT, opt);
            } else if (!hisOpts[opt]) {
                hisOpts[opt] = true;
                sendOption(DO, opt);
            }
            break;
        case WONT:
            if (hisOpts[opt]) {
                hisOpts[opt] = false;
                sendOption(DONT, opt);
            }
            break;
        }
        out.flush();
    }

    /**
     * Next data byte from the peer, 256 for a break, or -1 at the end of input.
     */
    public int read() throws IOException {
        for (;;) {
            int c = next();
            if (c == -1) {
                return -1;
            }
            // Every byte counts as input for the idle time, telnet commands included.
            lastInputTime = System.currentTimeMillis();

            // The CR flag covers only the next byte; a telnet command in between clears it.
            boolean afterCR = lastWasCR;
            lastWasCR = false;
            if (c != IAC) {
                if (afterCR && isPadding(c)) {
                    continue;
                }
                // A CR is returned and the NUL or LF right after it is dropped, so CR LF A reads
                // as CR, then A.
                lastWasCR = (c == 13);
                return c;
            }

            int cmd = next();
            switch (cmd) {
            case -1:
                return -1;
            // A doubled IAC is the data byte 255. It doesn't set the CR flag.
            case IAC:
                return IAC;
            case BRK:
                return BREAK;
            case DO:
            case DONT:
            case WILL:
            case WONT:
                // End of input inside a command ends the read with -1.
                int opt = next();
                if (opt == -1) {
                    return -1;
                }
                negotiate(cmd, opt);
                break;
            case SB:
                // skip the subnegotiation up to IAC SE
                int prev = 0;
                // A doubled IAC is data here. prev resets to 0, so IAC IAC SE doesn't end the
                // skip.
                while ((c = next()) != -1 && !(prev == IAC && c == SE)) {
                    prev = (prev == IAC && c == IAC) ? 0 : c;
                }
                if (c == -1) {
                    return -1;
                }
                break;
            default:
                // other commands (NOP, AYT, ...) carry no data
                break;
            }
        }
    }

    /** CR is sent as CR NUL or CR LF; the NUL or LF after it is padding. */
    private static boolean isPadding(int c) {
        return c == 0 || c == 10;
    }

    /**
     * A byte from the peer if one is ready, -1 at the end of input, or -2 if none is ready yet;
     * does not block.
     */
    protected int poll0() throws IOException {
        return in.available() > 0 ? read0() : -2;
    }

    /**
     * Bytes ready to read, the padding after a CR not counted; 1 at the end of input, so that
     * read() returns -1 at once.
     */
    public int available() throws IOException {
        // At most one byte is held. Padding after a CR is consumed here and not counted.
        while (pushedBack == -1 && !eof) {
            int c = poll0();
            if (c == -2) {
                break;
            }
            // A -1 from poll0 marks the end, so the sum below reports 1.
            eof = (c == -1);
            if (!eof && !(lastWasCR && isPadding(c))) {
                pushedBack = c;
            }
            lastWasCR = false;
        }
        // Telnet commands still in the raw stream are counted, although read() will drop them.
        return (pushedBack != -1 || eof ? 1 : 0) + in.available();
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads one byte at a time; a break is returned as the bytes IAC BRK.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        // A zero length reads nothing, even with a BRK pending.
        if (len == 0) {
            return 0;
        }
        // The BRK half of a split break goes out before any new input is read.
        if (pendingBrk) {
            pendingBrk = false;
            b[off] = (byte) BRK;
            return 1;
        }
        int c = read();
        if (c == -1) {
            return -1;
        }
        // A break is written back as IAC BRK. With room for only one byte, the BRK follows on the
        // next call.
        if (c == BREAK) {
            b[off] = (byte) IAC;
            if (len < 2) {
                pendingBrk = true;
                return 1;
            }
            b[off + 1] = (byte) BRK;
            return 2;
        }
        b[off] = (byte) c;
        return 1;
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void close() throws IOException {
        if (!eof) {
            in.skip(in.available());    // unread input makes the close a reset that loses the last output
        }
        // eof is set before unregistering, so later reads return -1 without touching the stream.
        eof = true;
        unregister();
        super.close();
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Seconds since the last input.
     */
    public long getIdleTime() {
        // This is whole seconds, rounded down: 2999 ms gives 2.
        return (System.currentTimeMillis() - lastInputTime) / 1000;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public boolean isSerialConnection() {
        return isSerialConnection;
    }

    public boolean isConnectedToShell() {
        // A session counts as being on the shell when its endpoint equals the localized platform
        // name.
        return Msg.getMessage("CliConnections.platform").equals(endpoint);
    }

    public void dropConnection(String message) {
        try {
            if (message != null) {
                println("");
                println(message);
                flush();
            }
            // close runs even when there is no message. IO errors on the way out are dropped.
            close();
        } catch (IOException e) {
            // already gone
        }
    }
}

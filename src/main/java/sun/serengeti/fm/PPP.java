/*
 * Wraps native PPP link control over a fixed set of serial ports, one unit per port. Instances are
 * cached per local host, remote host and master flag, and each records the unit it is connected
 * on, with -1 meaning not connected. The static initializer sets configured from the native init,
 * and connect and disconnect refuse to work while it is false. Pings are static and need no
 * instance.
 */
package sun.serengeti.fm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PPP {
    public final static int         DEFAULT_SPEED       = 38400;
    public final static int		UNIT_MAX            = 3;

    /**
     * Indexed by unit, so UNIT_MAX must not exceed its length.
     */
    private final static String []	ports               = { "/tyCo/1", "/tyCo/2", "/tyCo/3" };

    private static boolean configured;
    /**
     * Cache of every instance created; entries are never removed.
     */
    private static Vector pVec = new Vector(UNIT_MAX);

    private String lHost;
    private String rHost;
    private int speed;
    private boolean master;
    private int unit;

    public static boolean isConfigured() {
        return configured;
    }

    /**
     * Returns the cached instance matching all three arguments, or creates and caches one. It is
     * synchronized so concurrent callers can't add duplicates. localHost and remoteHost must be
     * non-null.
     */
    public static synchronized PPP getInstance(String localHost,
        String remoteHost, boolean isMaster) {
        // search cached instance
        PPP pp;
        for (Enumeration e = pVec.elements(); e.hasMoreElements(); ) {
            pp = (PPP)e.nextElement();
            if (localHost.equals(pp.lHost) &&
                remoteHost.equals(pp.rHost) &&
                isMaster == pp.master) {
                return pp;
            }
        }

        pp = new PPP(localHost, remoteHost, isMaster);
        pVec.addElement(pp);

        return pp;
    }

    /**
     * Rejects a second connect, an unconfigured layer, null hosts, or a unit outside 0 to
     * UNIT_MAX-1. unit and speed are recorded only after doConnect returns, so a failed connect
     * leaves the object disconnected.
     */
    public synchronized void connect(int unit, int speed) throws IOException {
        if (this.unit >= 0) {
            throw new IOException("already connected: " + this.unit + "/" + this.speed);
        }
        if (!configured) {
            throw new IOException("PPP is not configured");
        }
        if (lHost == null) {
            throw new IOException("local host is null");
        }
        if (rHost == null) {
            throw new IOException("remote host is null");
        }
        if (unit < 0 || unit >= UNIT_MAX) {
            throw new IOException("invalid unit: " + unit);
        }

        doConnect(master, unit, ports[unit], lHost, rHost, speed);

        this.unit = unit;
        this.speed = speed;
    }

    public void connect(int unit) throws IOException {
        connect(unit, DEFAULT_SPEED);
    }

    public boolean isConnected() {
        return unit < 0 ? false : true;
    }

    /**
     * Asks the native layer only when a unit is recorded; a disconnected object always reports
     * down.
     */
    public boolean isUp() {
        return unit < 0 ? false : isUp0(unit);
    }

    /**
     * Resetting unit to -1 allows a later connect.
     */
    public synchronized void disconnect() throws IOException {
        if (!configured) {
            throw new IOException("PPP is not configured");
        }
        if (unit < 0) {
            throw new IOException("is not connected");
        }

        doDisconnect(unit);
        unit = -1;
    }

    private PPP(String localHost, String remoteHost, boolean isMaster) {
        lHost = localHost;
        rHost = remoteHost;
        speed = 0;
        master = isMaster;
        unit = -1;
    }

    private static native void doConnect(boolean isMaster, int unitId, String port, String lHost, String rHost, int speed) throws IOException;
    private static native void doDisconnect(int unitId);
    private static native boolean isUp0(int unit);
    private static native boolean init(int unitMax);
    private static native int doPing0(String remoteHost, boolean verbose);

    /**
     * Both ping forms call doPing0 and differ only in the verbose flag; FrameManager treats a zero
     * result from doPingRoute as failure.
     */
    public static int doPing(String remoteHost) {
        return doPing0(remoteHost, true);
    }

    public static int doPingRoute(String remoteHost) {
        return doPing0(remoteHost, false);
    }

    static {
        configured = init(UNIT_MAX);
    }
}

/*
 * Manages the PPP serial link from this SC to the other SC through a state machine in work. The
 * machine connects, waits for the link to come up, checks it with pings, and on failure
 * disconnects and starts again; tick-based gaps limit how often it restarts and pings. The two
 * addresses come from an NVCI list indexed by SC slot, falling back to defaults: slot selects this
 * SC's entry and 1 - slot selects the peer. Progress is made only when callers invoke monitor or
 * terminate. The constructor can also block for about 30 s trying to bring the link up.
 */
package sun.serengeti.failover;

import java.io.IOException;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.HpuPlace;
import sun.serengeti.Network;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.Util;
import sun.serengeti.fm.PPP;
import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.Clock;
import sun.serengeti.vxworks.NetConfig;

/**
 * The point to point protocol link between SCs
 */

public class InterScLink {

    private PPP link = null;

    private int state = PPP_UNINITIALIZED;

    /**
     * Counts only failures seen while failover is enabled.
     */
    private int downErrors; // number of link failures

    private int slot;

    private int port;

    /**
     * Countdown shared by the starting-monitor and check states; each work call that makes no
     * progress in those states uses up one.
     */
    private int retry;

    private String[] pppIP; // indexed by SC slot

    private FailoverConfig config;

    /**
     * When false, the machine stays in PPP_UNINITIALIZED after a terminate instead of
     * reconnecting.
     */
    private boolean okToRun = true;

    /**
     * Stops a connect error from being logged on every retry; it is reset once the link comes up.
     */
    private boolean notifyUser = true;

    public static final int PPP_UNINITIALIZED = 0;

    public static final int PPP_STARTING = 1;

    public static final int PPP_STARTING_MONITOR = 2;

    public static final int PPP_UP = 3;

    public static final int PPP_CHECK = 4;

    public static final int PPP_FAILED = 5;

    public static final int PPP_TERMINATE = 6;

    /**
     * Indexed by the state codes above, so the order of entries must match those codes.
     */
    public static final String[] PPP_STRINGS = new String[] { "uninitialized",
            "starting", "starting monitor", "up", "check", "failed",
            "terminate" };

    private static final int PORT_SPEED = 57600; // baud

    private static final long TERMINATE_TICKS = Clock.ms2ticks(30000);

    private static final long FIRST_START_TICKS = Clock.ms2ticks(30000);

    private static final long PING_TICKS = Clock.ms2ticks(20000);

    /**
     * Number of start checks before giving up: 30000 ms divided by 5000 ms gives 6.
     */
    private static final int STARTING_RETRY = (int) (TERMINATE_TICKS / Clock
            .ms2ticks(5000));

    /**
     * Earliest tick at which the link may be started or terminated again; 0 means no wait.
     */
    private long terminateTicks;

    /**
     * Tick at which the last connect began; a failed start measures its terminate delay from here.
     */
    private long connectTicks;

    /**
     * Earliest tick for the next ping; 0 makes the next check ping at once.
     */
    private long pingTicks;

    public InterScLink(FailoverConfig cfg, int port) {
        this.config = cfg;
        this.port = port;
        configInetAddress();
        boolean toConnect = false;
        ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
        try {
            // If the slot cannot be read, slot stays 0 and the state becomes PPP_FAILED, so the
            // first work pass counts a failure and goes through terminate before it starts.
            this.slot = sbbc.getScSlotId();
        } catch (CommException ce) {
            String[] subs = new String[] { ce.toString() };
            Chassis.logErrorSC(Msg.getMessage("share.CommException", subs));
            state = PPP_FAILED;
        }
        // Registers the peer address as a host named by its own address string.
        NetConfig.addHost(pppIP[1 - slot], pppIP[1 - slot]);
        try {
            // Connects during construction only when no presence bit under the other SC's mask is
            // set, or when reading the presence fails.
            toConnect = ((sbbc.getPresence() & ((HpuPlace) Chassis.OTHERSC_PLACE)
                    .getPresenceMask()) == 0);
        } catch (Exception e) {
            toConnect = true;
        }

        if (toConnect) {
            boolean isUp = false;
            // Repeats work with 5 s pauses until the link is up or 30 s have passed.
            long endTick = Clock.getTick() + FIRST_START_TICKS;
            while (!isUp && (Clock.getTick() < endTick)) {
                work();
                isUp = isUp();
                if (!isUp) {
                    Util.sleep(5000);
                }
            }
        }
    }

    private void configInetAddress() {
        // A null list, which is absent or contains an invalid entry, falls back to the built-in
        // defaults.
        this.pppIP = getPrivateIP();
        if (pppIP == null) {
            pppIP = NvciDefaults.failover_private_ip;
        }
    }

    /*
     * Monitor link. @returns current state of the link.
     */
    public boolean monitor() {
        // Advances the state machine as far as it can go now, then reports up for PPP_UP or
        // PPP_CHECK.
        work();
        return isUp();
    }

    /*
     * Turn off link.
     */
    public synchronized void terminate() {
        terminate(true);
    }

    /**
     * Forces PPP_TERMINATE and runs work at once. If a restart gap is still pending, the
     * disconnect waits for a later work call. With okToRun false, the link then stays in
     * PPP_UNINITIALIZED.
     */
    public synchronized void terminate(boolean okToRun) {
        state = InterScLink.PPP_TERMINATE;
        this.okToRun = okToRun;
        work();
    }

    /*
     * @returns true if link is up and running.
     */
    public boolean isUp() {
        return isUp(false);
    }

    public boolean isUp(boolean test) {
        // With test set, pings the peer instead of trusting the cached state; a negative ping
        // result means the peer is unreachable.
        if (test)
            return PPP.doPing(pppIP[1 - slot]) >= 0;
        else
            return ((state == InterScLink.PPP_UP) || (state == InterScLink.PPP_CHECK));
    }

    /*
     * Returns link state code.
     */
    public int getState() {
        return state;
    }

    /*
     * Returns string describing link state.
     */
    public String getStateString() {
        return PPP_STRINGS[state];
    }

    public String getStatus() {
        StringBuffer sb = new StringBuffer();
        sb.append("Link local inet address  : ").append(getMyIP())
                .append(Msg.eol);
        sb.append("Link remote inet address : ").append(getOtherIP()).append(
                Msg.eol);
        sb.append("Link current state : ").append(getStateString()).append(
                Msg.eol);
        sb.append("Link down errors   : ").append(downErrors);
        return sb.toString();
    }

    public String getMyIP() {
        return pppIP[slot];
    }

    public String getOtherIP() {
        return pppIP[1 - slot];
    }

    public static String[] getPrivateIP() {
        // Any non-empty entry that fails unicast validation rejects the whole list with null,
        // while blank entries pass. The caller receives a copy, so edits to it are not stored
        // until setPrivateIP writes a list back.
        String[] ips = NvciHelper.getStringArray("failover-private-ip-list");
        if (ips != null) {
            for (int i = 0; i < ips.length; i++) // sanity check
            {
                try {
                    if (ips[i].trim().length() > 0) // empty entries are allowed
                    {
                        Network.validateUnicastAddress(ips[i]);
                    }
                } catch (IllegalArgumentException e) {
                    Chassis.logErrorSC("Invalid SC address: " + ips[i]);
                    return null;
                }
            }
        }
        if (ips == null) {
            return null;
        }
        // copy array
        String[] copy = new String[ips.length];
        System.arraycopy(ips, 0, copy, 0, ips.length);
        return copy;
    }

    public static void setPrivateIP(int slot, String ip) {
        String[] ips = getPrivateIP();
        // Does nothing when no valid list exists, ip is null, or slot lies outside the list; a
        // blank ip is stored without validation.
        if ((ips == null) || (ip == null) || (slot < 0)
                || (slot >= ips.length)) {
            return;
        }
        try {
            if (ip.trim().length() > 0) // validate only non-empty values
            {
                Network.validateUnicastAddress(ip);
            }
        } catch (IllegalArgumentException e) {
            Chassis.logErrorSC("Invalid specified address: " + ip);
            // Rethrown after logging, so the caller sees the rejection and nothing is stored.
            throw e;
        }
        ips[slot] = ip;
        NvciHelper.putObject("failover-private-ip-list", ips);
    }

    /**
     * Keeps stepping while a step changes the state, and returns once a step leaves it unchanged,
     * such as a wait or a failed retry. For example, one call from PPP_UNINITIALIZED can pass
     * through STARTING and STARTING_MONITOR, and if the link is already up, through UP and CHECK
     * as well.
     */
    private synchronized void work() {
        int lastState = -1;

        while (lastState != state) {
            lastState = state;

            // Verbosity above 8 logs every state visited; above 5 it logs only while the link is
            // not up.
            if ((config.verbosity > 5 && !isUp()) || config.verbosity > 8) {
                Chassis.logNoticeSC("InterScLink: state is '"
                        + getStateString() + "'");
            }

            switch (state) {
            //
            // Before things get started.
            //
            case PPP_UNINITIALIZED:
                if (okToRun) {
                    state = PPP_STARTING;
                }
                break;
            //
            // Start the link. We skip calling isUp() because if the link does
            // not exist, we need to create it.
            //
            case PPP_STARTING:
                // Waits out the gap left by a previous terminate or failed start, leaving the
                // state unchanged.
                if (terminateTicks != 0 && Clock.getTick() < terminateTicks) {
                    if (config.verbosity > 7) {
                        Chassis.logNoticeSC("InterScLink: too fast to restart, waiting");
                    }
                    break;
                }
                terminateTicks = 0;
                //
                // Restart the link.
                //
                if (config.verbosity > 7) {
                    Chassis
                            .logNoticeSC("Failover: restarting private link "
                                    + port);
                }

                // The PPP object is created once and reused across restarts; slot 0 passes true as
                // the third argument.
                if (link == null) {
                    link = PPP.getInstance(pppIP[slot], pppIP[1 - slot],
                            (slot == 0));
                }
                connectTicks = Clock.getTick();
                try {
                    link.connect(port, PORT_SPEED);
                } catch (IOException e) {
                    if (config.enable && notifyUser) {
                        Chassis
                                .logWarningSC(Msg
                                        .get("Failover.linkError",
                                                new Object[] { e.getMessage() }));
                        notifyUser = false;
                    }
                    // terminateTicks was just cleared, so the terminate step runs at once and the
                    // next start then waits 15 s.
                    state = PPP_TERMINATE;
                    break;
                }
                retry = STARTING_RETRY;
                state = PPP_STARTING_MONITOR;
                break;
            //
            // Run the link up state machine until it comes up.
            //
            case PPP_STARTING_MONITOR:
                // With 6 retries and monitor called every 5 s, the link has about 30 s to come up.
                if (retry > 0) {
                    if (link.isUp()) {
                        if ((config.verbosity > 1 && config.enable)
                                || config.verbosity > 2) {
                            Chassis
                                    .logNoticeSC(Msg
                                            .getMessage("Failover.linkUp"));
                        }
                        state = PPP_UP;
                    } else {
                        retry--;
                    }
                } else {
                    if (config.verbosity > 7) {
                        Chassis.logNoticeSC("Failover: private link " + port
                                + " didn't come up");
                    }
                    // Holds off the disconnect until 30 s after the connect began.
                    terminateTicks = connectTicks + TERMINATE_TICKS;
                    state = PPP_TERMINATE;
                }
                break;
            //
            // Set up for a PPP link ping (below in PPP_CHECK case).
            //
            case PPP_UP:
                // Every successful ping passes through here, which refills the four ping retries.
                retry = 4;
                state = PPP_CHECK;
                notifyUser = true;
                break;
            //
            // Run some pings over the link.
            //
            case PPP_CHECK:
                if (retry > 0) {
                    // While the link is healthy, pings at most once every 20 s.
                    if (pingTicks != 0 && Clock.getTick() < pingTicks) {
                        if (config.verbosity > 8) {
                            Chassis.logNoticeSC("InterScLink: skipping ping");
                        }
                        break;
                    }
                    int rc = PPP.doPing(pppIP[1 - slot]);
                    pingTicks = Clock.getTick() + PING_TICKS;
                    if (rc < 0) {
                        // Clearing the gap makes the next check ping again immediately, so four
                        // failed pings on consecutive calls lead to PPP_FAILED. A PPP layer that
                        // already reports the link down fails it at once.
                        pingTicks = 0;
                        retry--;
                        //
                        // Force a check of the interscLink.
                        //
                        if (!link.isUp()) {
                            state = PPP_FAILED;
                        }
                    } else {
                        state = PPP_UP;
                        if (config.verbosity > 8) {
                            Chassis.logNoticeSC("Failover: private link "
                                    + port + " is alive");
                        }
                    }
                } else {
                    state = PPP_FAILED;
                }
                break;
            //
            // Link failed. Notify user.
            //
            case PPP_FAILED:
                // Failures while failover is disabled are neither counted nor logged.
                if (config.enable) {
                    downErrors++;
                    if (config.verbosity > 0) {
                        Chassis.logWarningSC(Msg.get("Failover.linkDown"));
                    }
                }
                state = PPP_TERMINATE;

                break;
            //
            // Kill the link. The link will be returned disconnected.
            //
            case PPP_TERMINATE:
                if (terminateTicks != 0 && Clock.getTick() < terminateTicks) {
                    if (config.verbosity > 7) {
                        Chassis
                                .logNoticeSC("InterScLink: too fast to terminate, waiting");
                    }
                    break;
                }
                // Half of TERMINATE_TICKS, so the next start waits 15 s.
                terminateTicks = Clock.getTick() + TERMINATE_TICKS / 2;
                try {
                    // The link is null if a connect never created it, and disconnect is then
                    // skipped.
                    if (link != null) {
                        link.disconnect();
                    }
                } catch (IOException e) {
                }
                // With okToRun set, the loop goes straight on to PPP_STARTING and waits there for
                // the gap.
                state = PPP_UNINITIALIZED;
                break;
            //
            // Invalid?
            //
            default:
                throw new RuntimeException("Invalid state in InterScLink: "
                        + state);
            }
        }
    }

}

package sun.serengeti.failover;

import sun.serengeti.ScSbbcAsic;
import sun.serengeti.vxworks.Clock;

/**
 * Periodic heartbeat control.
 */

public class Heartbeat {

    /**
     * Control setting of the heartbeat.
     */
    public synchronized static void setHeartbeat(boolean enable) {
        // The flag is set before the clock mode, and both happen under the class lock.
        enabled = enable;
        Clock.setHeartbeatMode(enabled);
    }

    /**
     * Return whether heartbeat is enabled.
     */
    public synchronized static boolean isEnabled() {
        return enabled;
    }

    /**
     * Called periodically to determine if logic is alive.
     */
    public static boolean checkHeartbeat() {
        return ScSbbcAsic.getInstance().checkHeartbeat();
    }

    private static boolean enabled = false;

} // Heartbeat

package sun.serengeti.failover;

import java.io.Serializable;

/**
 * This class is for creating objects that contain SC status during failover.
 */

public class HealthStatus implements Serializable {

    /**
     * A plain data carrier sent to the other SC over RMI, so its fields define the wire form.
     */
    public boolean heartbeat = false;

    public boolean healthy = true;

    public int state = 1;
}

package sun.serengeti.snmp;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;

/**
 * Class used to represent the trap that is sent when a slot becomes available or unavailable.
 *
 */

public class
SlotAvailabilityChangeTrap extends SnmpTrap {

    /**
     * Both sendTo overrides do nothing, so this trap is never sent and buildVarBind is never
     * needed.
     */
    public void sendTo(Chassis chassis) {
        // do nothing
    }

    public void sendTo(Domain domain) {
        // do nothing
    }

    protected void buildVarBind() {
        // do nothing
    }
}

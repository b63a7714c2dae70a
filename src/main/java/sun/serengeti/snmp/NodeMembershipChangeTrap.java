package sun.serengeti.snmp;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;

/**
 * The nodeMembershipChangeTrap trap.
 */
public class NodeMembershipChangeTrap extends SnmpTrap {

    /**
     * Does nothing; not yet implemented.
     */
    public void sendTo(Chassis chassis) {
    }

    /**
     * Does nothing; not yet implemented.
     */
    public void sendTo(Domain domain) {
    }

    /**
     * Does nothing; not yet implemented.
     */
    protected void buildVarBind() {
    }

}

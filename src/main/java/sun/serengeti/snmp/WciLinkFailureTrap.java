package sun.serengeti.snmp;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;

/**
 * The trap for a WCI link failure.
 */
public class WciLinkFailureTrap extends SnmpTrap
{
    /**
     * The send methods and the var bind builder are empty, so this trap sends nothing.
     */
    public void sendTo(Chassis target)
    {}

    public void sendTo(Domain target)
    {}

    protected void buildVarBind()
    {}
    
}

/*
 * Declares a trap whose chassis and domain sendTo overloads and varbind builder contain no
 * statements, so calling them has no effect.
 */
package sun.serengeti.snmp;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;

public class ClockFailoverTrap extends SnmpTrap {
    
    public void sendTo(Chassis chassis) {
        
    }
    
    public void sendTo(Domain domain) {
        
    }
    
    protected void buildVarBind() {
    }
    
}

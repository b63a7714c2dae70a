/*
 * Builds a trap whose varbinds carry the chassis index and the current trap-host list taken from
 * ChassisConfiguration.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpVarBind;

public class ChassisTrapHostChangeTrap extends SnmpTrap {
    public ChassisTrapHostChangeTrap() {
        oid = SunScMib.CHASSIS_TRAP_HOST_CHANGE_TRAP_OID;
    }
    
    protected void buildVarBind() {
        varBindList = new Vector();
        
        String[]       trapHosts = ChassisConfiguration.getInstance().getTrapHosts();
        ListObjectString trapHostList = new ListObjectString(trapHosts);
        
        // Row index 0 is used both as the OID suffix and as the index value. Column arcs 1 and 11
        // match the index and trap-host columns of ChassisEntryMeta.
        int index = 0;
        
        varBindList.addElement(new SnmpVarBind(new SnmpOid("1.3.6.1.4.1.42.2.70.1.1.1.1." + index), new SnmpInt(index)));
        varBindList.addElement(new SnmpVarBind(new SnmpOid("1.3.6.1.4.1.42.2.70.1.1.1.11." + index), new SnmpString(trapHostList.toString())));
    }
}

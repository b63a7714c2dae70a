package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpVarBind;

/**
 * The platformLogHostChangeTrap trap is sent when the logHost
 * attribute is updated. 
 *
 * <p>The trap has the following fields in its SnmpVarBindList
 * <ul>
 *   <li> platformIndex
 *   <li> logHost
 * </ul>
 *
 */
public class PlatformLogHostChangeTrap extends SnmpTrap {

    /**
     * Constructs the PlatformLogHostChangeTrap
     */
    public PlatformLogHostChangeTrap() {
	oid = SunScMib.PLATFORM_LOGHOST_CHANGE_TRAP_OID;
    }

    /**
     * Fills the varBindList vector with all the necessary VarBinds
     */
    protected void buildVarBind() {
       // There is a single platform row, always index 0.
       Integer platformIndex = new Integer(0);
       String platformLogHost;

       varBindList = new Vector();
       String index = "." + platformIndex;

       ChassisConfiguration cc = ChassisConfiguration.getInstance();
       // The trap carries the log host current at build time, not at the moment it changed.
       platformLogHost = cc.getLogHost();

       // Column 1 carries platformIndex and column 10 carries logHost, both at instance ".0".
       varBindList.addElement(
          new SnmpVarBind(
	     new SnmpOid("1.3.6.1.4.1.42.2.70.1.1.1.1"+index), 
	     new SnmpInt(platformIndex.intValue())));

       varBindList.addElement(
          new SnmpVarBind(
	     new SnmpOid("1.3.6.1.4.1.42.2.70.1.1.1.10"+index),
	     new SnmpString(platformLogHost)));
    }
}

/*
 * Builds the chassis community change trap, whose only binding carries chassis index 0 under the
 * prefix ending .70.1.1.1.1, giving the OID ...70.1.1.1.1.0 with value 0.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

public class ChassisCommunityChangeTrap extends SnmpTrap {

    public ChassisCommunityChangeTrap() {
	oid = SunScMib.CHASSIS_COMMUNITY_CHANGE_TRAP_OID;
    }

    protected void buildVarBind() {
	int chassisIndex = 0;
	ChassisConfiguration.getInstance();
	String oidIndexString = new StringBuffer().append(chassisIndex)
	    .toString();

	varBindList = new Vector();
	
	// only send the value for chassisCommunityChangeTrapIndex
	SnmpOid oid = new SnmpOid(
	    new StringBuffer().append("1.3.6.1.4.1.42.2.70.1.1.1.1.")
	    .append(oidIndexString).toString());
	SnmpInt value = new SnmpInt(chassisIndex);
	varBindList.addElement(new SnmpVarBind(oid, value));
    }

}

/*
 * Builds the SNMP trap that reports a domain's access control list. The constructor stores the
 * domain and sets the trap OID from SunScMib. buildVarBind then reads that domain's current index
 * and ACL into the trap's variable bindings.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Domain;

public class AclChangeTrap extends SnmpTrap {
    Domain domain;

    public AclChangeTrap(Domain domain) {
        this.domain = domain;
        oid = SunScMib.ACL_CHANGE_TRAP_OID;
    }

    protected void buildVarBind() {
        int domainIndex = domain.getDomainIndex();

        // A new list is made on each call, so a rebuild replaces the old bindings instead of
        // adding to them. Both OIDs end with the domain index: for example, index 3 gives
        // instances ending in ".3".
        varBindList = new Vector();
        // domain index is the index for this change
        varBindList.addElement(new SnmpVarBind(
                new SnmpOid("1.3.6.1.4.1.42.2.70.12.1.1.1." + domainIndex),
                new SnmpInt(domainIndex)));

        // the domain ACL as a list string
        varBindList.addElement(new SnmpVarBind(
                new SnmpOid("1.3.6.1.4.1.42.2.70.12.1.1.8." + domainIndex),
                new SnmpString(domain.getAcl().toListObjectString().toString())));
    }
}

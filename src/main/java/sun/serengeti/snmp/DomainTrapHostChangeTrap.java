/*
 * Builds the notification sent when a domain's trap host list changes. buildVarBind reads the host
 * names from the domain's DomainConfiguration and adds two bindings. The domain index goes under
 * column 1, and all hosts, joined into one string by ListObjectString, go under column 7. Both
 * OIDs end in the domain index.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Domain;

public class DomainTrapHostChangeTrap extends SnmpTrap {
    Domain domain;

    public DomainTrapHostChangeTrap(Domain domain) {
	super();
	this.domain = domain;
	this.oid = SunScMib.DOMAIN_TRAP_HOST_CHANGE_TRAP_OID;
    }

    // build varbind list to be included in notification
    protected void buildVarBind() {
	DomainConfiguration dc = DomainConfiguration.getInstance(domain);
	int domainIndex = domain.getDomainIndex();
	String[] trapHosts = dc.getTrapHosts();

	varBindList = new Vector();
	// The whole host array travels as one SNMP string, not as one binding per host.
	ListObjectString los = new ListObjectString(trapHosts);

	SnmpOid id1 = new SnmpOid(new StringBuffer().append(
	    "1.3.6.1.4.1.42.2.70.12.1.1.1.").append(domainIndex).toString());
	varBindList.addElement(new SnmpVarBind(id1,
					       new SnmpInt(domainIndex)));

	// For domain index 4 this OID ends in 1.1.7.4.
	SnmpOid id2 = new SnmpOid(new StringBuffer().append(
	    "1.3.6.1.4.1.42.2.70.12.1.1.7.").append(domainIndex).toString());
	varBindList.addElement(new SnmpVarBind(id2, new SnmpString(
	    los.toString())));
    }
}

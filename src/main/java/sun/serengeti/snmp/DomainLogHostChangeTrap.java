/*
 * Builds the notification sent when a domain's log host changes. The constructor records the
 * domain and the trap OID. buildVarBind then fills varBindList with two bindings: the domain
 * index, and the domain's log host as a string. Each binding sits under a domain table column OID
 * that ends in that index.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Domain;

public class DomainLogHostChangeTrap extends SnmpTrap {
    Domain domain;

    public DomainLogHostChangeTrap(Domain domain) {
	super();
	this.domain = domain;
	this.oid = SunScMib.DOMAIN_LOG_HOST_CHANGE_TRAP_OID;
    }

    // build varbind list to be included in notification
    protected void buildVarBind() {
	DomainConfiguration.getInstance(domain);
	int domainIndex = domain.getDomainIndex();

	varBindList = new Vector();

	// Column 1 of the domain row carries the index itself; for domain index 3 the OID ends in
	// 12.1.1.1.3.
	SnmpOid id1 = new SnmpOid(new StringBuffer().append(
	    "1.3.6.1.4.1.42.2.70.12.1.1.1.").append(domainIndex).toString());
	varBindList.addElement(new SnmpVarBind(id1,
					       new SnmpInt(domainIndex)));

	SnmpOid id2 = new SnmpOid(new StringBuffer().append(
	    "1.3.6.1.4.1.42.2.70.12.1.1.6.").append(domainIndex).toString());
	varBindList.addElement(new SnmpVarBind(id2, new SnmpString(
	    domain.getLogHost())));
    }
}

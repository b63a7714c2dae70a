/*
 * Builds the notification sent when a domain's state changes. buildVarBind puts three bindings
 * into varBindList: the domain index, the domain status taken from DomainEntryImpl, and the
 * keyswitch position converted through EnumDomainKeySwitch. Each binding is placed under a domain
 * table column OID that ends in the domain index.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Domain;
import sun.serengeti.Keyswitch;

public class DomainStateChangeTrap extends SnmpTrap {
    Domain domain;

    public DomainStateChangeTrap(Domain domain) {
	super();
	this.domain = domain;
	this.oid = SunScMib.DOMAIN_STATE_CHANGE_TRAP_OID;
    }

    // build varbind list to be included in notification
    protected void buildVarBind() {
	int domainIndex = domain.getDomainIndex();

	varBindList = new Vector();

	SnmpOid id1 = new SnmpOid(new StringBuffer().append(
	    "1.3.6.1.4.1.42.2.70.12.1.1.1.").append(domainIndex).toString());
	varBindList.addElement(new SnmpVarBind(id1,
					       new SnmpInt(domainIndex)));

	// Column 9 holds the status; for domain index 2 its OID ends in 1.1.9.2.
	SnmpOid id2 = new SnmpOid(new StringBuffer().append(
	    "1.3.6.1.4.1.42.2.70.12.1.1.9.").append(domainIndex).toString());
	varBindList.addElement(new SnmpVarBind(id2, new SnmpInt(
	    DomainEntryImpl.getDomainStatus(domain))));
	
	int keyswitch;
	// A keyswitch position that EnumDomainKeySwitch rejects is sent as 1, instead of aborting the
	// whole trap.
	try {
	    keyswitch = new EnumDomainKeySwitch(Keyswitch.get(domain)).
		intValue();
	} catch(IllegalArgumentException e) {
	    // unknown keyswitch position
	    keyswitch = 1;
	}
	// Column 14 carries the keyswitch code.
	SnmpOid id3 = new SnmpOid(new StringBuffer().append(
	    "1.3.6.1.4.1.42.2.70.12.1.1.14.").append(domainIndex).toString());
	varBindList.addElement(new SnmpVarBind(id3, new SnmpInt(keyswitch)));
    }
}

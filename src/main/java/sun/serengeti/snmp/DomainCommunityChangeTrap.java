/*
 * Builds an SNMP trap reporting a community change for one domain. Its single variable binding
 * pairs an OID, made by appending the domain index to a fixed prefix, with that index as an
 * integer value.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Domain;

public class DomainCommunityChangeTrap extends SnmpTrap {

  Domain domain;

  public DomainCommunityChangeTrap(Domain domain) {
    this.domain = domain;
    oid = SunScMib.DOMAIN_COMMUNITY_CHANGE_TRAP_OID;
  }

  protected void buildVarBind() {
    varBindList = new Vector<SnmpVarBind>();
    SnmpVarBind vb = new SnmpVarBind(
        new SnmpOid("1.3.6.1.4.1.42.2.70.12.1.1.1." + domain.getDomainIndex()),
        new SnmpInt(domain.getDomainIndex()));
    varBindList.addElement(vb);
    return;}}

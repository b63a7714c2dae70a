/*
 * Declares the per-domain row contract that DomainEntryImpl implements and DomainEntryMeta calls
 * when serving SNMP requests. Writable columns come as get, set and check triples: ACL
 * description, trap hosts, log host, contact, key switch and description. The rest are read-only
 * getters. Every method reports refusal or invalid input by throwing SnmpStatusException.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface DomainEntryMBean {

  public EnumDomainStatus getDomainStatus() throws SnmpStatusException;

  public String getDomainACLDescr() throws SnmpStatusException;
  public void setDomainACLDescr(String s) throws SnmpStatusException;
  /**
   * Check methods are reached from DomainEntryMeta.check and reject a bad value by throwing rather
   * than by returning a result.
   */
  public void checkDomainACLDescr(String s) throws SnmpStatusException;

  public String getDomainTrapHosts() throws SnmpStatusException;
  public void setDomainTrapHosts(String s) throws SnmpStatusException;
  public void checkDomainTrapHosts(String s) throws SnmpStatusException;

  public String getDomainLogHost() throws SnmpStatusException;
  public void setDomainLogHost(String s) throws SnmpStatusException;
  public void checkDomainLogHost(String s) throws SnmpStatusException;

  public String getDomainContact() throws SnmpStatusException;
  public void setDomainContact(String s) throws SnmpStatusException;
  public void checkDomainContact(String s) throws SnmpStatusException;

  public EnumDomainKeySwitch getDomainKeySwitch() throws SnmpStatusException;
  public void setDomainKeySwitch(EnumDomainKeySwitch eks) throws SnmpStatusException;
  public void checkDomainKeySwitch(EnumDomainKeySwitch eks) throws SnmpStatusException;

  public String getDomainSsmSlaveNodes() throws SnmpStatusException;

  public String getDomainSsmMaster() throws SnmpStatusException;

  public String getDomainDescr() throws SnmpStatusException;
  public void setDomainDescr(String s) throws SnmpStatusException;
  public void checkDomainDescr(String s) throws SnmpStatusException;

  public EnumDomainSsmMode getDomainSsmMode() throws SnmpStatusException;

  public EnumDomainDomain getDomainDomain() throws SnmpStatusException;

  public String getDomainNodeName() throws SnmpStatusException;

  public Integer getDomainIndex() throws SnmpStatusException;
}

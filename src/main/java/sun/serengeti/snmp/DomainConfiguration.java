/*
 * Stores per-domain SNMP settings through NvciHelper, keyed by the domain, with one shared object
 * per domain index. These settings are the contact, description, public and private communities,
 * and trap hosts. Every setter ignores null, and all but the trap-host setter also ignore a value
 * equal to the stored one, so nothing is written or trapped for a no-op. A community change also
 * sends a DomainCommunityChangeTrap and reloads ScPduFactory's cached communities. A trap-host
 * change updates the trap destination and then sends a DomainTrapHostChangeTrap.
 */
package sun.serengeti.snmp;

import sun.serengeti.Domain;
import sun.serengeti.NvciHelper;

public class DomainConfiguration extends Configuration {

  private static DomainConfiguration[] instances = new DomainConfiguration[4];
  private Domain domain;

  private DomainConfiguration(Domain domain) {
    super();
    this.domain = domain;
    return;
  }

  /**
   * Creates the instance lazily in the slot for the domain's index, so a domain with index 2
   * always gets instances[2]. Later calls with any Domain of that index return that first object.
   */
  public static DomainConfiguration getInstance(Domain domain) {
    int i = domain.getDomainIndex();
    if (instances[i] == null) {
      instances[i] = new DomainConfiguration(domain);
    }
    return instances[i];
  }

  public String getContact() {
    return NvciHelper.getString(domain, "snmp-domain-contact");
  }
  public void setContact(String s) {
    if (s == null) return;
    if (s.equals(getContact())) return;
    NvciHelper.putObject(domain, "snmp-domain-contact", s);
    return;}

  public String getDescription() {
    return NvciHelper.getString(domain, "snmp-domain-descr");
  }
  public void setDescription(String s) {
    if (s == null) return;
    if (s.equals(getDescription())) return;
    NvciHelper.putObject(domain, "snmp-domain-descr", s);
    return;}

  public String getPrivateCommunity() {
    return NvciHelper.getString(domain, "snmp-private-community");
  }
  public void setPrivateCommunity(String s) {
    if (s == null) return;
    if (s.equals(getPrivateCommunity())) return;
    NvciHelper.putObject(domain, "snmp-private-community", s);
    new DomainCommunityChangeTrap(domain).sendTo(domain);
    ScPduFactory.reloadCachedCommunities();
    return;}

  public String getPublicCommunity() {
    return NvciHelper.getString(domain, "snmp-public-community");
  }
  public void setPublicCommunity(String s) {
    if (s == null) return;
    if (s.equals(getPublicCommunity())) return;
    NvciHelper.putObject(domain, "snmp-public-community", s);
    new DomainCommunityChangeTrap(domain).sendTo(domain);
    ScPduFactory.reloadCachedCommunities();
    return;}

  public String[] getTrapHosts() {
    return NvciHelper.getStringArray(domain, "snmp-trap-hosts");
  }
  public void setTrapHosts(String[] a) throws IllegalArgumentException {
    // A host list rejected by validateTrapHosts is dropped silently, and nothing is stored,
    // updated or trapped.
    if (!validateTrapHosts(a)) return;
    NvciHelper.putObject(domain, "snmp-trap-hosts", a);
    updateTrapDestination();
    new DomainTrapHostChangeTrap(domain).sendTo(domain);
    return;}
}

/*
 * Builds the SNMP domain table at construction by adding a DomainEntryImpl for every Domain
 * returned by TreeHelper. It also records itself as the static instance that getInstance returns.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Domain;
import sun.serengeti.tree.TreeHelper;

public class DomainImpl implements DomainMBean {

  protected TableDomainTable DomainTable;
  /**
   * Holds the most recently constructed DomainImpl, and is null until one exists.
   */
  private static DomainImpl instance;

  public DomainImpl(SnmpMib myMib) {
    DomainTable = new TableDomainTable(myMib);
    instance = this;
    try {
      Domain[] domains = (Domain[]) TreeHelper.getTypeArray("Domain");
      // An SnmpStatusException from addEntry ends the loop. Entries added before it stay in the
      // table, and the error is only printed.
      for (int i = 0; i < domains.length; i++) {
        DomainTable.addEntry(new DomainEntryImpl(domains[i]));
      }
    } catch (SnmpStatusException sse) {
      sse.printStackTrace();
    }
    return;
  }

  /**
   * JDMK variant of the constructor. It is not supported and always
   * throws an UnsupportedOperationException.
   */
  public DomainImpl(SnmpMib myMib, MBeanServer server) {
    throw new UnsupportedOperationException("SNMP only, no JDMK support");}

  public static DomainImpl getInstance() {
    return instance;
  }

  public TableDomainTable accessDomainTable() throws SnmpStatusException {
    return DomainTable;
  }

  public DomainEntryMBean[] getDomainTable() throws SnmpStatusException {
    return DomainTable.getEntries();
  }
}

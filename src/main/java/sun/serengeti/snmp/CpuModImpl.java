/*
 * Holds the CPU-module table and keeps the last constructed instance in a static field. The static
 * addEntry and removeEntry reach the table through that field, so one instance must exist before
 * they are called.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class CpuModImpl implements CpuModMBean {
  protected TableCpuModTable CpuModTable;

  private static CpuModImpl instance;

  public CpuModImpl(SnmpMib myMib) {
    this.CpuModTable = new TableCpuModTable(myMib);
    instance = this;
  }

  /**
   * Always throws, so only the SnmpMib-only constructor can be used.
   */
  public CpuModImpl(SnmpMib myMib, MBeanServer server) {
    throw new UnsupportedOperationException("SNMP only, no JDMK support");
  }

  public static CpuModImpl getInstance() {
    return instance;
  }


  public TableCpuModTable accessCpuModTable() throws SnmpStatusException {
    return this.CpuModTable;
  }

  public CpuModEntryMBean[] getCpuModTable() throws SnmpStatusException {
    return this.CpuModTable.getEntries();
  }

  public static void addEntry(CpuModEntryImpl instance) {
    // A table failure is logged through Agent.logException and not passed on to the caller.
    try {
      CpuModImpl.instance.CpuModTable.addEntry(instance);
    } catch(SnmpStatusException exception) {
      Agent.logException("CpuModImpl.addEntry: ", exception);
    }
  }
  
  public static void removeEntry(CpuModEntryImpl instance) {
    instance.removeChildren();
    CpuModImpl.instance.CpuModTable.removeEntry(instance);
  }


}

/*
 * Holds the DIMM table and publishes the last constructed instance statically. This lets
 * DimmEntryImpl and the static helpers reach the table without a reference, so one instance must
 * exist before they are used.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class DimmImpl implements DimmMBean {
  private TableDimmTable DimmTable;

  private static DimmImpl instance;

  public DimmImpl(SnmpMib myMib) {
    DimmTable = new TableDimmTable(myMib);
    instance = this;
  }

  /**
   * Always throws, so only the SnmpMib constructor is usable.
   */
  public DimmImpl(SnmpMib myMib, MBeanServer server) {
    throw new UnsupportedOperationException("SNMP only, no JDMK support");
  }

  public static DimmImpl getInstance() {
    return instance;
  }

  public TableDimmTable accessDimmTable() throws SnmpStatusException {
    return DimmTable;
  }

  public DimmEntryMBean[] getDimmTable() throws SnmpStatusException {
    return DimmTable.getEntries();
  }

  public static void addEntry(DimmEntryImpl entry) {
    try {
      // A table error is logged via Agent.logException and swallowed, so the caller continues.
      instance.DimmTable.addEntry(entry);
    } catch(SnmpStatusException exception) {
      Agent.logException("DimmImpl.addEntry: ", exception);
    }
  }
  
  // remove all dimms that go with the specified cpu.
  protected static void removeDimmEntries(Integer cpuBoardIndex, Integer cpuModIndex) {
    // Remove the matching dimm entries together with their fru entries.
    DimmEntryMBean[] dimms = instance.DimmTable.getEntries();
    for(int ix = 0; ix < dimms.length; ix++) {
      DimmEntryImpl dimm = (DimmEntryImpl)dimms[ix];
      // A row matches only when both the board and module indices are equal, and its FRU row is
      // removed before the DIMM row itself.
      if (dimm.cpuBoardIndex.equals(cpuBoardIndex) &&
          dimm.cpuModIndex.equals(cpuModIndex)) {
        FruImpl.removeEntry(dimm.fruEntryImpl);
        instance.DimmTable.removeEntry(dimm);
      }
    }
  }
}

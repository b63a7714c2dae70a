/*
 * Represents one DIMM row keyed by cpu board index, cpu module index and the DIMM's instance
 * number, and on construction creates and registers the matching FRU row. Every attribute getter
 * first runs a slot access check. The tree-node info links each DIMM to the next DIMM row of the
 * same CPU, or failing that to that CPU's first ecache row.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.DramDimm;

public class DimmEntryImpl implements DimmEntryMBean, SnmpEntry{
  private final DramDimm dramDimm;
  protected final Integer cpuBoardIndex;
  protected final Integer cpuModIndex;
  private final Integer dramDimmIndex;
  private final int[] indexArray; // entry index
  protected final FruEntryImpl fruEntryImpl;  // for corresponding fru entry
    
  public DimmEntryImpl(DramDimm dramDimm, Integer cpuBoardIndex, Integer cpuModIndex) {
    this.dramDimm = dramDimm;
    this.cpuBoardIndex = cpuBoardIndex;
    this.cpuModIndex = cpuModIndex;
    this.dramDimmIndex = new Integer(dramDimm.getDimmInstance());
    // The FRU row is registered as soon as the DIMM row is built, so each DIMM row has a FRU row,
    // which DimmImpl.removeDimmEntries later removes along with it.
    this.fruEntryImpl = new FruEntryImpl(dramDimm);
    FruImpl.addEntry(fruEntryImpl);
    this.indexArray = new int[3];
    indexArray[0] = cpuBoardIndex.intValue();
    indexArray[1] = cpuModIndex.intValue();
    indexArray[2] = dramDimmIndex.intValue();
  }

  /**
   * Returns the internal array itself, so callers must not modify it.
   */
  public int[] getIndexArray() { return indexArray; }

  // methods that implement SNMP attributes

  public Integer getDimmFruIndex() throws SnmpStatusException {
    checkSecurity();
    return new Integer(dramDimm.getSnmpFruIndex());
  }

  public String getDimmTreeNodeInfo() throws SnmpStatusException {
    checkSecurity();
    // Outside the platform context, a fixed placeholder of seven colon-separated fields is
    // returned without searching.
    if (ScPduFactory.isPlatformContext() == false) {
      return "null:null:null:0:null:0:null";
    }
    int[] navigationIndex = null;
    String tableName = "null";

    // Navigate to next table row if next row is for dimm on same cpu.
    DimmEntryMBean[] dimms = DimmImpl.getInstance().getDimmTable();
    // The loop stops one short of the end so that dimms[ix+1] is valid, and only the row directly
    // after the match is checked. Example with rows (0,1,0), (0,1,1), (0,2,0): row (0,1,0) links
    // to dimmTable [0,1,1], while (0,1,1) is followed by another CPU and falls through to the
    // ecache lookup.
    for(int ix = 0; ix < dimms.length - 1; ix++) {
      DimmEntryImpl row = (DimmEntryImpl)dimms[ix];
      if (row.dramDimmIndex.equals(dramDimmIndex) &&
          row.cpuBoardIndex.equals(cpuBoardIndex) &&
          row.cpuModIndex.equals(cpuModIndex)) {
        // this row matches; check next row
        DimmEntryImpl nextRow = (DimmEntryImpl)dimms[ix+1];
        if (nextRow.cpuBoardIndex.equals(cpuBoardIndex) &&
            nextRow.cpuModIndex.equals(cpuModIndex)) {
          navigationIndex = nextRow.getIndexArray();
          tableName = "dimmTable";
          break;
        }
      }
    }

    // If no dimm with higher dimmIndex, try for ecache of same cpu (cpuModIndex).
    if (navigationIndex == null) {
      // With no ecache row either, tableName stays "null" and a null index is passed to
      // buildTreeNodeInfo.
      navigationIndex = EcacheEntryImpl.getFirstEcacheIndexArray(cpuBoardIndex,cpuModIndex);
      if (navigationIndex != null) {
        tableName = "ecacheTable";
      }
    }

    // Build and return dimmTreeNodeInfo string.
    return SunScMib.buildTreeNodeInfo(getTreeNodeName(), "null", null,
                                      tableName, navigationIndex);
  }

  public Integer getDimmIndex() throws SnmpStatusException {
    checkSecurity();
    return dramDimmIndex;
  }

  public Integer getDimmCpuModIndex() throws SnmpStatusException {
    checkSecurity();
    return cpuModIndex;
  }

  public Integer getDimmCpuBoardIndex() throws SnmpStatusException {
    checkSecurity();
    return cpuBoardIndex;
  }
  
  // private method
  
  private String getTreeNodeName() {
    return dramDimm.componentPathname();
  }

  /**
   * Skipped when SunScMib.ignoreSecurity() is true. Otherwise any SnmpStatusException from the
   * slot check on the DIMM's hpu slot propagates out of the calling getter.
   */
  private void checkSecurity() throws SnmpStatusException {
    if (SunScMib.ignoreSecurity() ) {
      return;
    }
    Util.checkSlotAccess(dramDimm.getHpu().slot);
  }

  // static methods that call instance methods

  public static int[] getFirstDimmIndexArray(Integer cpuBoardIndex, Integer cpuModIndex) throws SnmpStatusException {
    // Returns the index of the first row, in table order, on the given board and CPU, or null if
    // none matches.
    DimmEntryMBean[] dimms = DimmImpl.getInstance().getDimmTable();
    for (int ix=0; ix < dimms.length; ix++) {
      DimmEntryImpl dimm = (DimmEntryImpl)dimms[ix];
      if (dimm.cpuBoardIndex.equals(cpuBoardIndex) && dimm.cpuModIndex.equals(cpuModIndex)) {
        return dimm.getIndexArray();
      }
    }
    return null;
  }
}

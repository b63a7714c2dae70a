/*
 * Represents one ecache DIMM as a row of the ecache table, keyed by CPU board index, CPU module
 * index and the DIMM's own instance number. The constructor also creates the DIMM's FRU entry and
 * registers it with FruImpl; EcacheImpl removes that entry again when the module's rows go. Every
 * getter first checks slot access unless SunScMib reports security as ignored.
 * getEcacheTreeNodeInfo scans the shared table for the next DIMM on the same module, for tree
 * navigation.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.EcacheDimm;

public class EcacheEntryImpl implements EcacheEntryMBean, SnmpEntry {
    private final EcacheDimm	ecacheDimm;
    protected final Integer	cpuBoardIndex;
    protected final Integer	cpuModIndex;
    private final Integer	ecacheIndex;
    /**
     * Board, module and ecache index in that order, forming the row's SNMP index; getIndexArray
     * hands out this same array.
     */
    private final int[]		indexArray;

    protected final FruEntryImpl fruEntryImpl;


    // constructors

    public EcacheEntryImpl(EcacheDimm ecacheDimm, Integer cpuBoardIndex,
			   Integer cpuModIndex) {
	this.ecacheDimm = ecacheDimm;
	this.cpuBoardIndex = cpuBoardIndex;
	this.cpuModIndex = cpuModIndex;
	// The DIMM's instance number becomes the third index component.
	ecacheIndex = new Integer(ecacheDimm.getInstance());

	this.fruEntryImpl = new FruEntryImpl(ecacheDimm);
	FruImpl.addEntry(fruEntryImpl);

	indexArray = new int[3];
	indexArray[0] = cpuBoardIndex.intValue();
	indexArray[1] = cpuModIndex.intValue();
	indexArray[2] = ecacheIndex.intValue();
    }


    // accessors for attributes

    public int[] getIndexArray() {
	return indexArray;
    }

    // Getter for variable ecacheFruIndex
    public Integer getEcacheFruIndex() throws SnmpStatusException {
	checkSecurity();
	return new Integer(ecacheDimm.getSnmpFruIndex());
    }


    // Getter for variable ecacheTreeNodeInfo
    public String getEcacheTreeNodeInfo()
	throws SnmpStatusException {

	checkSecurity();
	if (!ScPduFactory.isPlatformContext()) {
	    // Outside the platform context a fixed string is returned and the table is not read.
	    return "null:null:null:0:null:0:null";
	}
	int[] nextIndexes = null;

	EcacheEntryMBean[] entries =
	    EcacheImpl.getInstance().getEcacheTable();
	// Stops one short of the end because a match reads entries[idx+1], so the last entry never has
	// a next sibling.
	for (int idx = 0; idx < entries.length - 1; idx++) {
	    EcacheEntryImpl ecacheEntryImpl = (EcacheEntryImpl)entries[idx];

	    if (ecacheEntryImpl.ecacheIndex.equals(ecacheIndex) &&
		ecacheEntryImpl.cpuBoardIndex.equals(cpuBoardIndex) &&
		ecacheEntryImpl.cpuModIndex.equals(cpuModIndex)) {

		EcacheEntryImpl nextEcacheEntryImpl =
		    (EcacheEntryImpl)entries[idx+1];
		// Only the directly following entry is tested, so a sibling is found only when rows of one
		// module are adjacent, e.g. row (2,1,0) followed by (2,1,1); otherwise nextIndexes stays
		// null.
		if (nextEcacheEntryImpl.cpuBoardIndex.equals(cpuBoardIndex) &&
		    nextEcacheEntryImpl.cpuModIndex.equals(cpuModIndex)) {

		    nextIndexes = nextEcacheEntryImpl.getIndexArray();
		    break;
		}
	    }
	}
	return SunScMib.buildTreeNodeInfo(getTreeNodeName(),
					   "null", null, "ecacheTable",
					   nextIndexes);
    }


    public Integer getEcacheIndex() throws SnmpStatusException {
	checkSecurity();
	return ecacheIndex;
    }


    public Integer getEcacheCpuModIndex() throws SnmpStatusException {
	checkSecurity();
	return cpuModIndex;
    }


    public Integer getEcacheCpuBoardIndex() throws SnmpStatusException {
	checkSecurity();
	return cpuBoardIndex;
    }


    private String getTreeNodeName() {
	return ecacheDimm.componentPathname();
    }


    private void checkSecurity() throws SnmpStatusException {
	// When security is not ignored, access is judged by the slot of the DIMM's HPU.
	if (SunScMib.ignoreSecurity()) {
	    return;
	}
	Util.checkSlotAccess(ecacheDimm.getHpu().slot);
    }


    // utility method

    public static int[] getFirstEcacheIndexArray(Integer cpuBoardIndex,
						 Integer cpuModIndex)
	throws SnmpStatusException {

	// Returns the index array of the first row, in table order, on the given board and module, or
	// null when that module has no rows.
	EcacheEntryMBean[] entries =
	    EcacheImpl.getInstance().getEcacheTable();
	int idx;
	for (idx = 0; idx < entries.length; idx++) {
	    EcacheEntryImpl ecacheEntryImpl = (EcacheEntryImpl)entries[idx];
	    if (ecacheEntryImpl.cpuBoardIndex.equals(cpuBoardIndex) &&
		ecacheEntryImpl.cpuModIndex.equals(cpuModIndex)) {

		return ecacheEntryImpl.getIndexArray();
	    }
	}
	return null;
    }
}

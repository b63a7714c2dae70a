package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Domain;
import sun.serengeti.L2Hpu;

/**
 * This class is the data access and storage point for
 * AC Chassis L2 board information.
 */

public class L2BoardEntryImpl implements L2BoardEntryMBean, SnmpEntry {

    /**
     * Supplies one L2 board row; each getter first checks that the caller may read the platform.
     */
    private final L2Hpu l2Hpu;
    protected final Integer l2BoardIndex;
    private final int[] indexArray;


    /**
     * Intrepidus index values for L2 Hpus begin at 600
     * and continue (sequentially) for each <slot> of L2 Board.
     * Each L2Hpu entry in the Intrepidus table of L2 Boards
     * is uniquely identified by that <slot> index value.
     */
    public L2BoardEntryImpl(L2Hpu l2Hpu) {
	this.l2Hpu = l2Hpu;
	// For example, slot 3 gives index 603. The index is fixed here, so a board that changes slot
	// needs a new entry.
	l2BoardIndex = new Integer(SlotEntryImpl.REPEATER_OFFSET +l2Hpu.slot);
        indexArray = new int[1];
        indexArray[0] = l2BoardIndex.intValue();
    }


    /**
     * SnmpEntry interface -- Array of Indexes
     */
    public int[] getIndexArray() {
        // The array itself is returned, so a caller that writes to it changes this row's index.
        return indexArray;
    }


    /**
     * Module getter accessors
     */

    public String getL2BoardTemp() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
        return Util.getBoardTemperature(l2Hpu);
    }

    public String getL2BoardDomains() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
        Domain[] domains = l2Hpu.getPartition().getDomains();

	// A partition with no domain array reports an empty string rather than null.
	if (domains == null)
	    return "";

        // comma-separated tags of the domains whose state is above 1
        String l2Domains = null;
        for (int i = 0; i < domains.length; i++) {
            Domain domain = domains[i];
            if (domain != null) {
                // Only domains whose state is above 1 are listed; null array slots are skipped.
                if (domain.getState() > Domain.STATUS_STANDBY) {
                    if (l2Domains == null) {
                        l2Domains = domain.getTag();
                    } else {
                        l2Domains = l2Domains + "," + domain.getTag();
                    }
                }
            }
        }

	// An empty string is returned when no domain qualifies.
	if (l2Domains == null)
	    return "";
	return l2Domains;
    }


    public Integer getL2BoardFruIndex() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
        return new Integer(l2Hpu.getSnmpFruIndex());
    }

    public String getL2BoardTreeNodeInfo() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return SunScMib.buildTreeNodeInfo(
	    getTreeNodeName(), "null", null, "null", null);
    }

    /**
     * Table Row index
     */
    public Integer getL2BoardIndex() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
        return l2BoardIndex;
     }

    /**
     * Private methods
     */
    private String getTreeNodeName() {
	return l2Hpu.place.toString();
    }
}

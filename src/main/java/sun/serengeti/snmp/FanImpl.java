/*
 * Holds the fan table and publishes the most recently constructed instance in a static field. This
 * lets the static addEntry, removeEntry and checkForSlot methods reach the table without a
 * reference. The one-argument constructor must therefore run before any static method is called.
 * The two-argument constructor always throws.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class FanImpl implements FanMBean {
    protected final TableFanTable   FanTable;
    /**
     * Overwritten by each construction, and dereferenced by every static method.
     */
    private static FanImpl          instance;

    public FanImpl(final SnmpMib myMib) {
	FanTable = new TableFanTable(myMib);
	instance = this;
    }

    public FanImpl(final SnmpMib myMib, final MBeanServer server) {
	// This constructor never creates an instance; only the SnmpMib-only form can be used.
	throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    public static FanImpl getInstance() {
	return instance;
    }

    public TableFanTable accessFanTable() throws SnmpStatusException {
	return FanTable;
    }

    public FanEntryMBean[] getFanTable() throws SnmpStatusException {
	return FanTable.getEntries();
    }

    public static void addEntry(FanEntryImpl e) {
	try {
	    instance.FanTable.addEntry(e);
	} catch (SnmpStatusException x) {
	    Agent.logException("FanImpl.addEntry", x);
	}
    }

    public static void removeEntry(FanEntryImpl e) {
	instance.FanTable.removeEntry(e);
    }

    /**
     * Scans rows linearly and returns the matching row's shared index array, or null if no row
     * matches or the table read fails. Every entry is cast to FanEntryImpl.
     */
    public static int[] checkForSlot(Integer i) {
	try {
	    FanEntryMBean[] list = instance.getFanTable();
	    for (int j = 0; j < list.length; j++) {
		FanEntryImpl e = (FanEntryImpl) list[j];
		if (i.equals(e.fanIndex)) {
		    return e.getIndexArray();
		}
	    }
	} catch (SnmpStatusException x) {
	    Agent.logException("FanImpl.checkForSlot: ", x);
	}
	return null;
    }
}

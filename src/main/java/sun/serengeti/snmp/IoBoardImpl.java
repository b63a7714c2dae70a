/*
 * Holds the I/O board table for one MIB and publishes the most recently constructed instance in a
 * static field, so the static helpers can add, remove and look up rows without holding a
 * reference. The one-argument constructor must run before any static method is called; until then
 * instance is null and those methods throw NullPointerException. checkForSlot scans the rows in
 * order and returns the index array of the first row whose ioBoardIndex equals the slot. It
 * returns null when no row matches or when reading the table fails.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class IoBoardImpl implements IoBoardMBean {

    // Variables for the members of a group
    protected final TableIoBoardTable IoBoardTable;

    /**
     * Each construction overwrites this field, so the last IoBoardImpl built is the one the static
     * methods use.
     */
    private static IoBoardImpl instance;

    // Constructors for the group attributes
    // -------------------------------------
    public IoBoardImpl(SnmpMib myMib)  {
        // Initialize attributes
        IoBoardTable = new TableIoBoardTable(myMib);
        instance = this;
    }

    public IoBoardImpl(SnmpMib myMib, MBeanServer server)  {
	throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    // Methods for accessing the group attributes
    // ------------------------------------------

    public static IoBoardImpl getInstance() {
        return instance;	
    }

    public TableIoBoardTable accessIoBoardTable() throws SnmpStatusException {
        return IoBoardTable;
    }

    public IoBoardEntryMBean[] getIoBoardTable() throws SnmpStatusException {
        return IoBoardTable.getEntries();
    }

    public static void addEntry(IoBoardEntryImpl entry) {

	try {
	    instance.IoBoardTable.addEntry(entry);	
	} catch (SnmpStatusException se) {
	    Agent.logException("IoBoardImpl.addEntry: ", se); 
	}
    }

    public static void removeEntry(IoBoardEntryImpl entry) {

        // get rid of any sub-tables
        entry.removeChildren();
	// The children are removed before the row itself, so no sub-table rows are left behind for a
	// board that has left this table.
	instance.IoBoardTable.removeEntry(entry);	
    }

    public static int[] checkForSlot(Integer slot) {

	try {
	    IoBoardEntryMBean[] entries;
	    entries = instance.getIoBoardTable();

	    for (int i=0; i < entries.length ; i++) { 
		IoBoardEntryImpl entryImpl = (IoBoardEntryImpl) entries[i];
		// Rows are compared by Integer value, so slot 3 matches a row whose ioBoardIndex is 3. A
		// null slot throws NullPointerException here.
		if (slot.equals(entryImpl.ioBoardIndex)) 
		    return entryImpl.getIndexArray();
	    }
	    return null;
	} catch (SnmpStatusException se) {
	    Agent.logException("IoBoardImpl.checkForSlot: ", se); 
	    return null;
	}

    }
}

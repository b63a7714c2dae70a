/*
 * Holds the one ecache table of the agent. The SnmpMib constructor creates the table and stores
 * the new object in a static field. The static helpers go through that field, so that constructor
 * must run before getInstance, addEntry or removeEcacheEntries are used. Rows are added one at a
 * time and removed per CPU module together with their FRU entries.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

/**
 * The "Ecache" group.
 */
public class EcacheImpl implements EcacheMBean {

    private TableEcacheTable EcacheTable;
    private static EcacheImpl instance;


    public EcacheImpl(SnmpMib myMib) {
	EcacheTable = new TableEcacheTable(myMib);
	instance = this;
    }

    public EcacheImpl(SnmpMib myMib, MBeanServer server) {
	// Always throws, so only the SnmpMib constructor gives a usable instance.
	throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    public static EcacheImpl getInstance() {
	return instance;
    }

    public TableEcacheTable accessEcacheTable()
	throws SnmpStatusException {
	return EcacheTable;
    }

    public EcacheEntryMBean[] getEcacheTable()
	throws SnmpStatusException {
	return EcacheTable.getEntries();
    }

    public static void addEntry(EcacheEntryImpl entry) {
	try {
	    instance.EcacheTable.addEntry(entry);
	} catch (SnmpStatusException e) {
	    // A failed add is logged and not passed to the caller.
	    Agent.logException("EcacheImpl.addEntry: ", e);
	}
    }

    protected static void removeEcacheEntries(Integer cpuBoardIndex,
					      Integer cpuModIndex) {

	EcacheEntryMBean[] entries = instance.EcacheTable.getEntries();
	for (int idx = 0; idx < entries.length; idx++) {
	    EcacheEntryImpl ecacheEntryImpl = (EcacheEntryImpl)entries[idx];
	    // Every row matching both board and module is removed, and its FRU entry is removed first.
	    if (ecacheEntryImpl.cpuBoardIndex.equals(cpuBoardIndex) &&
		ecacheEntryImpl.cpuModIndex.equals(cpuModIndex)) {

		FruImpl.removeEntry(ecacheEntryImpl.fruEntryImpl);
		instance.EcacheTable.removeEntry(ecacheEntryImpl);
	    }
	}
    }
}

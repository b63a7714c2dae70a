/*
 * Keeps one SNMP table of WCI module entries and shares it through a static instance, so entries
 * can add or remove themselves without holding the MBean. Every static method goes through that
 * instance, so the one-argument constructor must run before any of them.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

/**
 * This class is an SNMP MBean for handling the collection of WCI's.
 */
public class WciImpl implements WciMBean
{
    protected TableWciModTable WciModTable;

    private static WciImpl instance;

    public WciImpl(SnmpMib myMib)
    {
        this.WciModTable = new TableWciModTable(myMib);
	instance = this;
    }

    public WciImpl(SnmpMib myMib, MBeanServer server) {
       throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    public static void addEntry(WciModEntryImpl entry)
    {
        try {
	    // A failed insertion is only logged, so callers never see the error.
	    instance.WciModTable.addEntry(entry);
        } catch(SnmpStatusException e) {
	    Agent.logException("WciImpl", e);
	}
    }

    public static void removeEntry(WciModEntryImpl entry)
    {
	instance.WciModTable.removeEntry(entry);
    }

    public static WciImpl getInstance()
    {
	return instance;
    }

    public TableWciModTable accessWciModTable() throws SnmpStatusException
    {
        return WciModTable;
    }

    public WciModEntryMBean[] getWciModTable() throws SnmpStatusException
    {
        return WciModTable.getEntries();
    }
}

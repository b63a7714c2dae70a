/*
 * Holds the wciPortTable for the agent and exposes the most recently constructed instance through
 * static methods, so addEntry, removeEntry and getInstance work only after the SnmpMib constructor
 * has run.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class WciPortImpl implements WciPortMBean {

    protected TableWciPortTable WciPortTable;
    private static WciPortImpl instance;

    public WciPortImpl(SnmpMib mib) {
        WciPortTable = new TableWciPortTable(mib);
        instance = this;
    }

    /**
     * This constructor always throws, so only the SnmpMib form can create the table.
     */
    public WciPortImpl(SnmpMib mib, MBeanServer server) {
        // throw "Not Supported" exception
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    public static void addEntry(WciPortEntryImpl entry) {
        try {
            // A failure to add is logged and not passed on; removeEntry has no such handler.
            instance.WciPortTable.addEntry(entry);
        } catch (SnmpStatusException ssex) {
            Agent.logException("WciPortImpl", ssex);
        }
    }

    public static WciPortImpl getInstance() {
        return instance;
    }

    public static void removeEntry(WciPortEntryImpl entry) {
        instance.WciPortTable.removeEntry(entry);
    }

    public TableWciPortTable accessWciPortTable()
    throws SnmpStatusException {
        return WciPortTable;
    }

    public WciPortEntryMBean[] getWciPortTable() throws SnmpStatusException {
        return WciPortTable.getEntries();
    }
}

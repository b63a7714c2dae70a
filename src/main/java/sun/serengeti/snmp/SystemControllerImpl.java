/*
 * Holds the system controller table for the MIB and lets other code add, remove and look up its
 * entries through static methods. The constructor stores itself in the static instance, so those
 * static calls reach the most recently built object and need one to exist.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class SystemControllerImpl
  implements SystemControllerMBean        {
    protected final TableScTable ScTable;

    private static SystemControllerImpl instance;

//
// Constructors
//


    public SystemControllerImpl(SnmpMib myMib) {
        ScTable = new TableScTable(myMib);

        instance = this;
    }

    public SystemControllerImpl(SnmpMib myMib, MBeanServer server) {
        //
        //  JDMK support is not available
        //
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    public static SystemControllerImpl getInstance() {
        return instance;
    }

      public TableScTable accessScTable()
        throws SnmpStatusException {
        return ScTable;
    }

//
// Methods
//

    public static void addEntry(ScEntryImpl entry) {
        try {
            // A status error from the table is logged and dropped, so the caller does not learn
            // that the entry was not added.
            instance.ScTable.addEntry(entry);
        } catch (SnmpStatusException e) {
            Agent.logException("SystemControllerImpl.addEntry: ", e);
        }
    }

    public static void removeEntry(ScEntryImpl entry) {
        instance.ScTable.removeEntry(entry);
    }

    public ScEntryMBean[] getScTable()
      throws SnmpStatusException {
        return ScTable.getEntries();
    }

    /**
     * Scans the table for the entry whose scIndex equals id and returns that entry's index array.
     * It returns null when none matches or the table cannot be read. id must not be null, and each
     * entry is cast to ScEntryImpl.
     */
    public static int[] checkForSlot(Integer id) {
        try {
            ScEntryMBean[] table = instance.getScTable();

            for (int i = 0; i < table.length; i++) {
                ScEntryImpl   entry = (ScEntryImpl)table[i];

                if (id.equals(entry.scIndex))
                    return entry.getIndexArray();

            }
        } catch (SnmpStatusException e) {
            Agent.logException("SystemControllerImpl.checkForSlot: ", e);
        }

        return null;
    }
}

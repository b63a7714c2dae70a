package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

/**
 * MIB's interface implementation part (interface implementation & not extension)
 *  This class represents the intrepidus table for L2 boards
 */
public class L2BoardImpl implements L2BoardMBean {

    /**
     * The most recently built instance is stored in a static, which the static methods below
     * depend on.
     */
    protected final TableL2BoardTable L2BoardTable;
    private static L2BoardImpl instance;

    public L2BoardImpl(SnmpMib myMib, MBeanServer server){
        // Only the SNMP constructor is supported; using this one always fails.
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    public L2BoardImpl(SnmpMib myMib) {
        super();
        L2BoardTable = new TableL2BoardTable(myMib);
        // Creating a second instance replaces the static one, leaving the earlier table
        // unreachable through the static methods.
        instance = this;
    }

    public static L2BoardImpl getInstance() {
        return instance;
    }


    /**
     * Getter  - get the "L2BoardTable" variable that implements
     * the L2BoardTable table.
     */
    public TableL2BoardTable accessL2BoardTable() throws SnmpStatusException {
        return L2BoardTable;
    }

    /**
     * Getter - Get an array of L2BoardEntry objects
     */
    public L2BoardEntryMBean[] getL2BoardTable() throws SnmpStatusException {
        return L2BoardTable.getEntries();
    }


    /**
     * Failures to add an entry are logged, not thrown; every static method throws
     * NullPointerException if no instance has been built yet.
     */
    public static void addEntry(L2BoardEntryImpl l2BoardEntry) {
	try {
            instance.L2BoardTable.addEntry(l2BoardEntry);
        } catch (SnmpStatusException x) {
            Agent.logException("L2BoardImpl.addEntry: ", x);
        }
    }


    public static void removeEntry(L2BoardEntryImpl l2BoardEntry) {
        instance.L2BoardTable.removeEntry(l2BoardEntry);
    }


    /**
     * Returns the index array of the entry with the given board index,
     * or null if there is none.
     */
    public static int[] checkForSlot(Integer x) {
        try {
	    L2BoardEntryMBean[] l2Boards = instance.getL2BoardTable();
            for (int i = 0; i < l2Boards.length; i++) {
		// Assumes every table entry is an L2BoardEntryImpl; any other type causes a
		// ClassCastException.
		L2BoardEntryImpl l2Board =
		    (L2BoardEntryImpl)l2Boards[i];

		// x must not be null; a lookup by slot needs 600 added first, for example slot 3 is looked
		// up as 603.
		if (x.equals(l2Board.l2BoardIndex)) {
                    return l2Board.getIndexArray();
                }
            }
            return null;
        } catch (SnmpStatusException xx) {
            Agent.logException("L2BoardImpl.checkForSlot: ", xx);
            return null;
        }
    }

}

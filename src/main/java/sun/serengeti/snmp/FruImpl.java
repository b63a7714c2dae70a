/*
 * Keeps the FRU table behind a static instance, so code without a reference can add or remove
 * rows. The SnmpMib constructor creates the table and records itself, and the static addEntry and
 * removeEntry forward to that table.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class FruImpl implements FruMBean {

    protected TableFruTable FruTable = null;

    public FruImpl(SnmpMib myMib) {
        
        FruTable =
            new TableFruTable(myMib);

        // Each construction overwrites instance, so the static helpers act on the most recently
        // built object.
        instance = this;
    }

    public FruImpl(SnmpMib myMib, MBeanServer server) {

        // It's JDMK only 
        throw new UnsupportedOperationException("SNMP only, no JDMK support"); 
    }

    // get
    public static FruImpl getInstance()
    {
        return instance;
    }
    
    // ACCESS methods

    // get the complete table
	
    public TableFruTable accessFruTable()
        throws SnmpStatusException {
            
            return FruTable;
        }  

    // get readable table

    public FruEntryMBean[] getFruTable()
        throws SnmpStatusException {
            
            return FruTable.getEntries();

        }

    // add, remove entry methods
    
    public static void addEntry(FruEntryImpl entry) {
        // A constructor must have run first, because with instance still null this line throws
        // NullPointerException. An SnmpStatusException from the table is logged and not rethrown.
        try {
            instance.FruTable.addEntry(entry);
	} catch (javax.management.snmp.SnmpStatusException err) {
            Agent.logException("FruImpl.addEntry: ", err);
	}
    }
 
    public static void removeEntry(FruEntryImpl entry) {
	instance.FruTable.removeEntry(entry);
    }

    private static FruImpl instance;

}

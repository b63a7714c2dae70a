/*
 * Owns the chassis table, fills it with one ChassisEntryImpl row at construction, and records
 * itself in a static field for getInstance.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class ChassisImpl implements ChassisMBean {
    protected TableChassisTable chassisTable;
    /**
     * Holds the most recently constructed instance. getInstance returns null until the SnmpMib
     * constructor has run.
     */
    private static ChassisImpl instance;
    
    public ChassisImpl(SnmpMib myMib) {
        chassisTable = new TableChassisTable(myMib);
        instance = this;
        buildInitialTable();
    }
    
    public ChassisImpl(SnmpMib myMib, MBeanServer server) {
        throw new UnsupportedOperationException("SNMP Only, no JDMK support");
    }
    
    public TableChassisTable accessChassisTable() throws SnmpStatusException {
        return(chassisTable);
    }
    
    // pre-load with a single chassis entry
    private void  buildInitialTable() {
        try {
            // If the add fails, the stack trace is printed and construction still completes,
            // leaving the table empty.
            chassisTable.addEntry(new ChassisEntryImpl());
        } catch(SnmpStatusException e) {
            e.printStackTrace();
        }
        
    }
    
    public static ChassisImpl getInstance() {
        return instance;
    }
}

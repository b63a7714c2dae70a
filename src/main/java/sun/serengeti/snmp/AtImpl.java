/*
 * Holds the At table for the SNMP agent. The MIB-only constructor builds a TableAtTable bound to
 * that MIB. accessAtTable returns the table object itself, and getAtTable returns the table's
 * entries as AtEntryMBean views.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class AtImpl implements AtMBean, Serializable {

    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    protected TableAtTable AtTable;


    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////


    public AtImpl(SnmpMib mib)

    {
        this.AtTable = new TableAtTable(mib);
    }


    /**
     * Always throws UnsupportedOperationException, so only the MIB-only constructor can produce a
     * usable instance.
     */
    public AtImpl(SnmpMib mib, MBeanServer server)

    {
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Generic Get/Set/Check Methods
    ////////////////////////////////////////////////////////////////////////////

    public TableAtTable accessAtTable()
            throws SnmpStatusException {
        return AtTable;
    }

    public AtEntryMBean[] getAtTable()
            throws SnmpStatusException {
        // Asks the table for its entries on every call instead of caching them.
        return this.AtTable.getEntries();
    }


}

package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * This class is an SNMP MBean for handling the collection of WCI's.
 */
public interface WciMBean
{
    /**
     * Wci module table, indexed by board index and wci index.
     */
    public TableWciModTable accessWciModTable()
    throws SnmpStatusException;
}

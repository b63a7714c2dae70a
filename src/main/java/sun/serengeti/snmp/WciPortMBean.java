package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * Group-level access to the wciPortTable table.
 */
public interface WciPortMBean {


    /**
    * Access method for the WciPortTable table.
    * @return Value of the table.
    */
    TableWciPortTable accessWciPortTable() throws
        SnmpStatusException ;


}

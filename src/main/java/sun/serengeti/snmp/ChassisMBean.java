/*
 * Gives ChassisMeta the chassis table that arc 1 of its group routes into.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface ChassisMBean {
    public TableChassisTable accessChassisTable() throws SnmpStatusException;
}

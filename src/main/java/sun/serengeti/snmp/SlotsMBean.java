/*
 * Exposes the slot table that SlotsMeta forwards arc 1 requests to.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface SlotsMBean {
    public TableSlotTable accessSlotTable() throws SnmpStatusException;
}

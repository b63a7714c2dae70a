/*
 * Exposes the L2 board table object that L2BoardImpl creates and returns.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * MIB's access interface definition
 */
public interface L2BoardMBean {

    public TableL2BoardTable accessL2BoardTable() throws SnmpStatusException;

}

/*
 * Gives the domain MIB group its domain table, which DomainMeta dispatches requests to.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface DomainMBean {

    public TableDomainTable accessDomainTable()
	throws SnmpStatusException;
}

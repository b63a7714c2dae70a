/*
 * Exposes the I/O board table object so the group metadata can route requests to it.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

// Remote Management Interface
public interface IoBoardMBean {

    TableIoBoardTable accessIoBoardTable() 
	throws SnmpStatusException;
}

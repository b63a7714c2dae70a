/*
 * A read-only view of one IP address table row: two dotted-quad strings and three integers.
 * IpAddrEntryMeta reads each one when it serves a column.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

// Remote Management Interface
public interface IpAddrEntryMBean {

    Integer getIpAdEntReasmMaxSize()
	throws SnmpStatusException;

    Integer getIpAdEntBcastAddr()
	throws SnmpStatusException;

    String getIpAdEntNetMask()
	throws SnmpStatusException;

    Integer getIpAdEntIfIndex()
	throws SnmpStatusException;

    String getIpAdEntAddr()
	throws SnmpStatusException;

}

/*
 * Read-only view of a UDP table row, which UdpEntryMeta.get reads.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface UdpEntryMBean  {
    public Integer getUdpLocalPort() throws SnmpStatusException;
    public String getUdpLocalAddress() throws SnmpStatusException;
}

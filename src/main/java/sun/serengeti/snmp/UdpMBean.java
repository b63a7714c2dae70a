/*
 * Interface that UdpMeta reads through: the row table, which UdpMeta casts to SnmpMibTable, and
 * four counters.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface UdpMBean { 
    public TableUdpTable accessUdpTable() throws SnmpStatusException; 
 
    public Long getUdpOutDatagrams() throws SnmpStatusException;
    public Long getUdpInErrors() throws SnmpStatusException;
    public Long getUdpNoPorts() throws SnmpStatusException;
    public Long getUdpInDatagrams() throws SnmpStatusException;
}

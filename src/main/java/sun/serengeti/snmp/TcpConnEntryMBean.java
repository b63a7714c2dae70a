/*
 * TcpConnEntryMeta calls this contract on the current row: five column getters, and for the state
 * column only, a setter and a check.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface TcpConnEntryMBean {
    public Integer getTcpConnRemPort() throws SnmpStatusException;
    public String getTcpConnRemAddress() throws SnmpStatusException;
    public Integer getTcpConnLocalPort() throws SnmpStatusException;
    public String getTcpConnLocalAddress() throws SnmpStatusException;
    public EnumTcpConnState getTcpConnState() throws SnmpStatusException;
    public void setTcpConnState(EnumTcpConnState x) throws SnmpStatusException;
    public void checkTcpConnState(EnumTcpConnState x) throws SnmpStatusException;
};

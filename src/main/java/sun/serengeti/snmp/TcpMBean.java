/*
 * TcpImpl implements this management interface. It declares the scalar TCP values as Long counters
 * or Integer limits, plus the RTO algorithm enum and accessTcpConnTable, which returns the
 * connection table object. getTcpConnTable is not declared here, so TcpImpl's method of that name
 * lies outside this interface.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface TcpMBean {
    public Long getTcpCurrEstab() throws SnmpStatusException;
    public Long getTcpEstabResets() throws SnmpStatusException;
    public Long getTcpAttemptFails() throws SnmpStatusException;
    public Long getTcpOutRsts() throws SnmpStatusException;
    public Long getTcpPassiveOpens() throws SnmpStatusException;
    public Long getTcpInErrs() throws SnmpStatusException;
    public Long getTcpActiveOpens() throws SnmpStatusException;
    public Integer getTcpMaxConn() throws SnmpStatusException;
    public TableTcpConnTable accessTcpConnTable() throws SnmpStatusException;
    public Long getTcpRetransSegs() throws SnmpStatusException;
    public Integer getTcpRtoMax() throws SnmpStatusException;
    public Integer getTcpRtoMin() throws SnmpStatusException;
    public Long getTcpOutSegs() throws SnmpStatusException;
    public Long getTcpInSegs() throws SnmpStatusException;
    public EnumTcpRtoAlgorithm getTcpRtoAlgorithm() throws SnmpStatusException;
};

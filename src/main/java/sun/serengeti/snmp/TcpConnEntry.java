/*
 * Holds one TCP connection row whose five columns start with fixed placeholder values; the
 * constructor ignores its argument. Only the state column can be changed, and its check method
 * accepts every value.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.snmp.SnmpStatusException;

public class TcpConnEntry implements TcpConnEntryMBean, Serializable {

    protected Integer TcpConnRemPort = new Integer(1);

    /**
     * Addresses are kept as dotted strings; TcpConnEntryMeta wraps them as SnmpIpAddress values
     * when it serves them.
     */
    protected String TcpConnRemAddress = new String("203.0.113.100");

    protected Integer TcpConnLocalPort = new Integer(1);

    protected String TcpConnLocalAddress = new String("203.0.113.100");

    protected EnumTcpConnState TcpConnState = new EnumTcpConnState();

    public TcpConnEntry(SnmpMib myMib) {
    }

    public Integer getTcpConnRemPort() throws SnmpStatusException {
        return TcpConnRemPort;
    }

    public String getTcpConnRemAddress() throws SnmpStatusException {
        return TcpConnRemAddress;
    }

    public Integer getTcpConnLocalPort() throws SnmpStatusException {
        return TcpConnLocalPort;
    }

    public String getTcpConnLocalAddress() throws SnmpStatusException {
        return TcpConnLocalAddress;
    }

    public EnumTcpConnState getTcpConnState() throws SnmpStatusException {
        return TcpConnState;
    }

    public void setTcpConnState(EnumTcpConnState x) throws SnmpStatusException {
        TcpConnState = x;
    }

    /**
     * The empty body means every state value passes the check.
     */
    public void checkTcpConnState(EnumTcpConnState x) throws SnmpStatusException {
    }

}

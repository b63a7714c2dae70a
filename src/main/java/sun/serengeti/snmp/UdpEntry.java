/*
 * Supplies one UDP table row with fixed values, port 1 and a constant address string, through the
 * UdpEntryMBean getters. The mib passed to the constructor is ignored.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.snmp.SnmpStatusException;

public class UdpEntry implements UdpEntryMBean, Serializable {

    protected Integer  UdpLocalPort = new Integer(1);
    protected String   UdpLocalAddress = new String("203.0.113.100");

    public UdpEntry(SnmpMib myMib) {
    }

    public Integer getUdpLocalPort() throws SnmpStatusException {
	return UdpLocalPort;
    }

    public String getUdpLocalAddress() throws SnmpStatusException {
	return UdpLocalAddress;
    }
}

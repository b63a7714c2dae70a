/*
 * Backs the UDP MIB group. It owns the row table and reads four datagram counters from native code
 * after a platform-readable security check.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class UdpImpl implements UdpMBean, Serializable {

    protected TableUdpTable UdpTable;

    /**
     * Builds the table from the MIB. This is the only constructor that completes.
     */
    public UdpImpl(SnmpMib myMib) {
        UdpTable = new TableUdpTable(myMib);
    }

    /**
     * Always throws, so an instance can never be made with an MBeanServer.
     */
    public UdpImpl(SnmpMib myMib, MBeanServer server) {
	throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    public TableUdpTable accessUdpTable() throws SnmpStatusException { 
        return  UdpTable;
    }

    public UdpEntryMBean[] getUdpTable() throws SnmpStatusException { 
        return UdpTable.getEntries();
    }

    /**
     * Each counter getter runs the security check first, so if that check throws, the native read
     * is skipped. The value is boxed into a Long for UdpMeta.
     */
    public Long getUdpOutDatagrams() throws SnmpStatusException {
	// security check
        SecurityEvaluator.checkPlatformReadable();
	long x = vxGetUdpOutDatagrams();
	return new Long(x);
    }

    public Long getUdpInErrors() throws SnmpStatusException {
	// security check
        SecurityEvaluator.checkPlatformReadable();
	long x = vxGetUdpInErrors();
	return new Long(x);
    }

    public Long getUdpNoPorts() throws SnmpStatusException {
	// security check
        SecurityEvaluator.checkPlatformReadable();
	long x = vxGetUdpNoPorts();
	return new Long(x);
    }

    public Long getUdpInDatagrams() throws SnmpStatusException {
	// security check
        SecurityEvaluator.checkPlatformReadable();
	long x = vxGetUdpInDatagrams();
	return new Long(x);
    }

    /**
     * Implemented outside Java. Calling one without its native library loaded throws
     * UnsatisfiedLinkError.
     */
    private static native long vxGetUdpOutDatagrams();
    private static native long vxGetUdpInErrors();
    private static native long vxGetUdpNoPorts();
    private static native long vxGetUdpInDatagrams();
}

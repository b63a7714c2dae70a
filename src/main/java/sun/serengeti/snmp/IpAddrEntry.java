/*
 * Holds one row of the IP address table as values fixed when the object is initialised. The
 * SnmpMib argument is ignored and there are no setters. Every row built here reports the same
 * address, mask, interface index, broadcast value and reassembly size. Only code that assigns the
 * protected fields, in a subclass or the same package, can change them.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.snmp.SnmpStatusException;

public class IpAddrEntry  implements IpAddrEntryMBean, Serializable {
    // Variables for each attribute in each row of the table
    protected Integer IpAdEntReasmMaxSize = new Integer(1);
    protected Integer IpAdEntBcastAddr = new Integer(1);
    /**
     * These strings are dotted-quad text, which IpAddrEntryMeta turns into SnmpIpAddress values
     * when serving columns 1 and 3.
     */
    protected String IpAdEntNetMask = new String("203.0.113.100");
    protected Integer IpAdEntIfIndex = new Integer(1);
    protected String IpAdEntAddr = new String("203.0.113.100");

    public IpAddrEntry(SnmpMib myMib) {
    }

    // Methods to read attributes
    // --------------------------
    public Integer getIpAdEntReasmMaxSize() throws SnmpStatusException {
        return IpAdEntReasmMaxSize;
    }

    public Integer getIpAdEntBcastAddr() throws SnmpStatusException {
        return IpAdEntBcastAddr;
    }

    public String getIpAdEntNetMask() throws SnmpStatusException {
        return IpAdEntNetMask;
    }

    public Integer getIpAdEntIfIndex() throws SnmpStatusException {
        return IpAdEntIfIndex;
    }

    public String getIpAdEntAddr() throws SnmpStatusException {
        return IpAdEntAddr;
    }

}

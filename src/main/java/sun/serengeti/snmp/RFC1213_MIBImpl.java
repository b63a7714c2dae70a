/*
 * Builds an RFC 1213 MIB-II agent MIB. For each group it pairs a metadata node with its
 * implementation object and registers that node under the root at the group's mib-2 OID. init does
 * this registration once and records it in isInitialized, so later calls return at once.
 * preRegister always throws, so the MIB cannot go through MBean server registration and is used
 * for SNMP only.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public
class RFC1213_MIBImpl
    extends SnmpMib
    implements Serializable {

    /**
     * Set only after every group has registered, so a failure partway through leaves it false.
     */
    private boolean isInitialized = false;

    public RFC1213_MIBImpl() {
        mibName = "RFC1213_MIBImpl";
    }


    public ObjectName preRegister(MBeanServer server,
                                  ObjectName name) {
        // Throwing here makes any MBean server registration attempt fail before anything is
        // registered.
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }


    public void init()
        throws IllegalAccessException {
        if (isInitialized) return;

        // UDP MIB Group
        UdpMeta udpMeta = new UdpMeta(this);
        // Each meta object gets its implementation before its node is registered, so the group is
        // complete by the time the root can reach it.
        udpMeta.setInstance(new UdpImpl(this));
        root.registerNode("1.3.6.1.2.1.7", udpMeta);

        // TCP MIB Group
        TcpMeta tcpMeta = new TcpMeta(this);
        tcpMeta.setInstance(new TcpImpl(this));
        root.registerNode("1.3.6.1.2.1.6", tcpMeta);

        // ICMP MIB Group
        IcmpMeta icmpMeta = new IcmpMeta(this);
        icmpMeta.setInstance(new IcmpImpl(this));
        root.registerNode("1.3.6.1.2.1.5", icmpMeta);

        // IP MIB Group
        IpMeta ipMeta = new IpMeta(this);
        ipMeta.setInstance(new IpImpl(this));
        root.registerNode("1.3.6.1.2.1.4", ipMeta);

        // AT MIB Group
        AtMeta atMeta = new AtMeta(this);
        atMeta.setInstance(new AtImpl(this));
        root.registerNode("1.3.6.1.2.1.3", atMeta);

        // Interfaces MIB Group
        InterfacesMeta interfacesMeta = new InterfacesMeta(this);
        interfacesMeta.setInstance(new InterfacesImpl(this));
        root.registerNode("1.3.6.1.2.1.2", interfacesMeta);

        // System Group
        SystemMeta systemMeta = new SystemMeta(this);
        systemMeta.setInstance(new SystemImpl(this));
        root.registerNode("1.3.6.1.2.1.1", systemMeta);

        // SNMP Group
        SnmpMeta snmpMeta = new SnmpMeta(this);
        snmpMeta.setInstance(new SnmpImpl(this));
        root.registerNode("1.3.6.1.2.1.11", snmpMeta);

        isInitialized = true;
    }
}

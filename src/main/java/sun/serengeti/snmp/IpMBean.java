/*
 * Lists the IP group operations that the management interface can reach: counter and scalar
 * getters, get, set and check methods for the default TTL and for forwarding, and access to the
 * three IP tables. IpImpl backs the getters and setters with a platform permission check, and most
 * of them also make a native call. Its access methods hand back the table objects themselves.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

// Remote Management Interface
public interface IpMBean {

    Long getIpFragCreates()
	throws SnmpStatusException;

    Long getIpFragFails()
	throws SnmpStatusException;

    Long getIpFragOKs()
	throws SnmpStatusException;

    Long getIpReasmFails()
	throws SnmpStatusException;

    Long getIpReasmOKs()
	throws SnmpStatusException;

    Long getIpReasmReqds()
	throws SnmpStatusException;

    Integer getIpReasmTimeout()
	throws SnmpStatusException;

    Long getIpOutNoRoutes()
	throws SnmpStatusException;

    Long getIpOutDiscards()
	throws SnmpStatusException;

    Long getIpOutRequests()
	throws SnmpStatusException;

    Long getIpInDelivers()
	throws SnmpStatusException;

    Long getIpInDiscards()
	throws SnmpStatusException;

    Long getIpInUnknownProtos()
	throws SnmpStatusException;

    Long getIpForwDatagrams()
	throws SnmpStatusException;

    Long getIpInAddrErrors()
	throws SnmpStatusException;

    Long getIpInHdrErrors()
	throws SnmpStatusException;

    Long getIpInReceives()
	throws SnmpStatusException;

    Integer getIpDefaultTTL()
	throws SnmpStatusException;

    void setIpDefaultTTL(Integer x)
	throws SnmpStatusException;

    /**
     * In IpImpl this validation step has no side effect; it tests permission only.
     */
    void checkIpDefaultTTL(Integer x)
	throws SnmpStatusException;

    Long getIpRoutingDiscards()
	throws SnmpStatusException;

    EnumATEST getIpForwarding()
	throws SnmpStatusException;

    void setIpForwarding(EnumATEST x)
	throws SnmpStatusException;

    void checkIpForwarding(EnumATEST x)
	throws SnmpStatusException;

    /**
     * These methods return the table objects themselves, not arrays of entries.
     */
    TableIpNetToMediaTable accessIpNetToMediaTable()
	throws SnmpStatusException;

    TableIpRouteTable accessIpRouteTable()
	throws SnmpStatusException;

    TableIpAddrTable accessIpAddrTable()
	throws SnmpStatusException;

}

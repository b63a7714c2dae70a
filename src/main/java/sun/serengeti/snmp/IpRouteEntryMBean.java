/*
 * Declares the accessors IpRouteEntryMeta calls on an IP route row, implemented by IpRouteEntry.
 * Each writable column has a get, set and check triple: check judges a value in the check phase,
 * and set stores it. Protocol and info have getters only, matching the readOnly answers in the
 * Meta.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface IpRouteEntryMBean {

    /**
     * Returns the protocol as an enumerated value that the Meta wraps as SnmpInt. No set or check
     * exists for it.
     */
    public EnumIpRouteProto getIpRouteProto() throws SnmpStatusException;

    public EnumIpRouteType getIpRouteType() throws SnmpStatusException;
    public void setIpRouteType(EnumIpRouteType x) throws SnmpStatusException;
    /**
     * Called by IpRouteEntryMeta.check with an already built enumeration. Throwing
     * SnmpStatusException here rejects the value before any set.
     */
    public void checkIpRouteType(EnumIpRouteType x) throws SnmpStatusException ;

    public String getIpRouteNextHop() throws SnmpStatusException;
    /**
     * Takes and returns the dotted text of an IP address, the form the Meta gets from
     * SnmpIpAddress.toString.
     */
    public void setIpRouteNextHop(String x) throws SnmpStatusException;
    public void checkIpRouteNextHop(String x) throws SnmpStatusException ;

    public Integer getIpRouteMetric4() throws SnmpStatusException;
    public void setIpRouteMetric4(Integer x) throws SnmpStatusException;
    public void checkIpRouteMetric4(Integer x) throws SnmpStatusException ;

    public Integer getIpRouteMetric3() throws SnmpStatusException;
    public void setIpRouteMetric3(Integer x) throws SnmpStatusException;
    public void checkIpRouteMetric3(Integer x) throws SnmpStatusException ;

    public Integer getIpRouteMetric2() throws SnmpStatusException;
    public void setIpRouteMetric2(Integer x) throws SnmpStatusException;
    public void checkIpRouteMetric2(Integer x) throws SnmpStatusException ;

    /**
     * Must return text that SnmpOid can build an OID from, since the Meta's get wraps it that way.
     */
    public String getIpRouteInfo() throws SnmpStatusException;

    public Integer getIpRouteMetric1() throws SnmpStatusException;
    public void setIpRouteMetric1(Integer x) throws SnmpStatusException;
    public void checkIpRouteMetric1(Integer x) throws SnmpStatusException ;

    public Integer getIpRouteMetric5() throws SnmpStatusException;
    public void setIpRouteMetric5(Integer x) throws SnmpStatusException;
    public void checkIpRouteMetric5(Integer x) throws SnmpStatusException ;

    public Integer getIpRouteIfIndex() throws SnmpStatusException;
    public void setIpRouteIfIndex(Integer x) throws SnmpStatusException;
    public void checkIpRouteIfIndex(Integer x) throws SnmpStatusException ;

    public String getIpRouteMask() throws SnmpStatusException;
    public void setIpRouteMask(String x) throws SnmpStatusException;
    public void checkIpRouteMask(String x) throws SnmpStatusException ;

    public Integer getIpRouteAge() throws SnmpStatusException;
    public void setIpRouteAge(Integer x) throws SnmpStatusException;
    public void checkIpRouteAge(Integer x) throws SnmpStatusException ;

    public String getIpRouteDest() throws SnmpStatusException;
    public void setIpRouteDest(String x) throws SnmpStatusException;
    public void checkIpRouteDest(String x) throws SnmpStatusException ;

}

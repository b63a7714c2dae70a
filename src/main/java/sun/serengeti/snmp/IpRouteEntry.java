/*
 * Holds the values of one IP route table row in fields and serves them to IpRouteEntryMeta, which
 * turns SNMP get, set and check requests into calls on these accessors through IpRouteEntryMBean.
 * The constructor fills every field, so a getter returns null only after a setter stored null.
 * Setters store the given object as is. Type tests and the readOnly answer for the protocol and
 * info columns happen in the Meta before these methods are reached. Route protocol and info have
 * getters only.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.snmp.SnmpStatusException;

/**
 * Implements IpRouteEntryMBean so IpRouteEntryMeta.setInstance can bind an instance. Every
 * accessor declares SnmpStatusException to match the interface, though none of these bodies throws
 * it.
 */
public class IpRouteEntry implements IpRouteEntryMBean, Serializable {

    /**
     * The route fields are protected, so subclasses can read and replace them directly without
     * going through the setters.
     */
    protected EnumIpRouteProto IpRouteProto;
    protected EnumIpRouteType IpRouteType;
    protected String IpRouteNextHop;
    protected Integer IpRouteMetric4;
    protected Integer IpRouteMetric3;
    protected Integer IpRouteMetric2;
    protected String IpRouteInfo;
    protected Integer IpRouteMetric1;
    protected Integer IpRouteMetric5;
    protected Integer IpRouteIfIndex;
    protected String IpRouteMask;
    protected Integer IpRouteAge;
    protected String IpRouteDest;

    /**
     * Seeds all thirteen fields with fixed values so that a get arriving before any set still
     * yields a value. The three address fields start from the same dotted string, and every
     * Integer column starts at 1.
     */
    public IpRouteEntry(SnmpMib myMib) {
	IpRouteProto =new EnumIpRouteProto();
	IpRouteType =new EnumIpRouteType();
	IpRouteNextHop =new String("203.0.113.100");
	IpRouteMetric4 =new Integer(1);
	IpRouteMetric3 =new Integer(1);
	IpRouteMetric2 =new Integer(1);
	IpRouteInfo =new String("1.3.6.1.4.1.42");
	IpRouteMetric1 =new Integer(1);
	IpRouteMetric5 =new Integer(1);
	IpRouteIfIndex =new Integer(1);
	IpRouteMask =new String("203.0.113.100");
	IpRouteAge =new Integer(1);
	IpRouteDest =new String("203.0.113.100");
    }

    /**
     * No setter exists for the protocol, and IpRouteEntryMeta answers a set or check on its id, 9,
     * with readOnly.
     */
    public EnumIpRouteProto getIpRouteProto() throws SnmpStatusException {
	return IpRouteProto;
    }

    public EnumIpRouteType getIpRouteType() throws SnmpStatusException {
	return IpRouteType;
    }
    /**
     * Receives an enumeration the Meta has already built from an SnmpInt. An integer that fails to
     * build one is turned into badValue there, before this method runs.
     */
    public void setIpRouteType(EnumIpRouteType x) throws SnmpStatusException {
	IpRouteType = x;
    }

    public void checkIpRouteType(EnumIpRouteType x) throws SnmpStatusException {
    }

    public String getIpRouteNextHop() throws SnmpStatusException {
	return IpRouteNextHop;
    }
    /**
     * Receives the text form of an SnmpIpAddress from the Meta, so the field keeps the dotted
     * string that the getter hands back for rewrapping as SnmpIpAddress.
     */
    public void setIpRouteNextHop(String x) throws SnmpStatusException {
	IpRouteNextHop = x;
    }

    public void checkIpRouteNextHop(String x) throws SnmpStatusException {
    }

    public Integer getIpRouteMetric4() throws SnmpStatusException {
	return IpRouteMetric4;
    }
    public void setIpRouteMetric4(Integer x) throws SnmpStatusException {
	IpRouteMetric4 = x;
    }

    public void checkIpRouteMetric4(Integer x) throws SnmpStatusException {
    }

    public Integer getIpRouteMetric3() throws SnmpStatusException {
	return IpRouteMetric3;
    }
    public void setIpRouteMetric3(Integer x) throws SnmpStatusException {
	IpRouteMetric3 = x;
    }

    public void checkIpRouteMetric3(Integer x) throws SnmpStatusException {
    }

    public Integer getIpRouteMetric2() throws SnmpStatusException {
	return IpRouteMetric2;
    }
    public void setIpRouteMetric2(Integer x) throws SnmpStatusException {
	IpRouteMetric2 = x;
    }

    public void checkIpRouteMetric2(Integer x) throws SnmpStatusException {
    }

    /**
     * Read-only: IpRouteEntryMeta wraps this string as an SnmpOid on get and refuses a set on id
     * 13, so the string must stay in a form SnmpOid accepts.
     */
    public String getIpRouteInfo() throws SnmpStatusException {
	return IpRouteInfo;
    }

    public Integer getIpRouteMetric1() throws SnmpStatusException {
	return IpRouteMetric1;
    }
    public void setIpRouteMetric1(Integer x) throws SnmpStatusException {
	IpRouteMetric1 = x;
    }

    public void checkIpRouteMetric1(Integer x) throws SnmpStatusException {
    }

    public Integer getIpRouteMetric5() throws SnmpStatusException {
	return IpRouteMetric5;
    }
    public void setIpRouteMetric5(Integer x) throws SnmpStatusException {
	IpRouteMetric5 = x;
    }

    public void checkIpRouteMetric5(Integer x) throws SnmpStatusException {
    }

    public Integer getIpRouteIfIndex() throws SnmpStatusException {
	return IpRouteIfIndex;
    }
    public void setIpRouteIfIndex(Integer x) throws SnmpStatusException {
	IpRouteIfIndex = x;
    }

    public void checkIpRouteIfIndex(Integer x) throws SnmpStatusException {
    }

    public String getIpRouteMask() throws SnmpStatusException {
	return IpRouteMask;
    }
    public void setIpRouteMask(String x) throws SnmpStatusException {
	IpRouteMask = x;
    }

    public void checkIpRouteMask(String x) throws SnmpStatusException {
    }

    public Integer getIpRouteAge() throws SnmpStatusException {
	return IpRouteAge;
    }
    public void setIpRouteAge(Integer x) throws SnmpStatusException {
	IpRouteAge = x;
    }

    public void checkIpRouteAge(Integer x) throws SnmpStatusException {
    }

    public String getIpRouteDest() throws SnmpStatusException {
	return IpRouteDest;
    }
    public void setIpRouteDest(String x) throws SnmpStatusException {
	IpRouteDest = x;
    }

    public void checkIpRouteDest(String x) throws SnmpStatusException {
    }

}

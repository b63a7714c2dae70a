/*
 * Serves the scalar values of the IP group and three IP tables for one MIB. Each scalar getter
 * first calls SecurityEvaluator.checkPlatformReadable. Most then wrap a native value in a Long or
 * Integer. The two setters call checkPlatformWriteable and pass the int value to native code. The
 * tables are created once, in the constructor, and are returned as they are by the access methods,
 * while the get...Table methods return each table's entries. The two-argument constructor always
 * throws, so only the SnmpMib form builds a usable object.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class IpImpl implements IpMBean, Serializable {

    // Variables for the attributes of the group
    protected TableIpNetToMediaTable IpNetToMediaTable;
    protected TableIpRouteTable IpRouteTable;
    protected TableIpAddrTable IpAddrTable;

    // Constructors for the group attributes
    // -------------------------------------
    public IpImpl(SnmpMib myMib)  {
        // Initialize attributes
        IpNetToMediaTable = new TableIpNetToMediaTable(myMib);
        IpRouteTable = new TableIpRouteTable(myMib);
        IpAddrTable = new TableIpAddrTable(myMib);
    }

    public IpImpl(SnmpMib myMib, MBeanServer server)  {
	// Any attempt to build this object with an MBeanServer fails here, before any field is set.
	throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    // Methods for getting attribute values
    // ------------------------------------

    public Long getIpRoutingDiscards() throws SnmpStatusException {
        // The permission check runs first, so if it throws, the native counter is never read.
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpRoutingDiscards());    }

    // Getter for table attributes
    public TableIpNetToMediaTable accessIpNetToMediaTable()
	throws SnmpStatusException {
	// The same table object is returned on every call, so every caller shares its rows.
	return IpNetToMediaTable;
    }

    public IpNetToMediaEntryMBean[] getIpNetToMediaTable()
	throws SnmpStatusException {
	// This returns the entries rather than the table; IpMBean exposes only the access form.
	return IpNetToMediaTable.getEntries();
    }

    // Getter for table attributes
    public TableIpRouteTable accessIpRouteTable()
	throws SnmpStatusException {
	return IpRouteTable;
    }

    public IpRouteEntryMBean[] getIpRouteTable()
	throws SnmpStatusException {
	return IpRouteTable.getEntries();
    }

    // Getter for table attributes
    public TableIpAddrTable accessIpAddrTable()
	throws SnmpStatusException {
	return IpAddrTable;
    }

    public IpAddrEntryMBean[] getIpAddrTable()
	throws SnmpStatusException {
	return IpAddrTable.getEntries();
    }

    public Long getIpInDelivers() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpInDelivers());    }

    public Long getIpInDiscards() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpInDiscards());    }

    public Long getIpInUnknownProtos() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpInUnknownProtos());    }

    public Long getIpForwDatagrams() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpForwDatagrams());    }

    public Long getIpInAddrErrors() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpInAddrErrors());    }

    public Long getIpInHdrErrors() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpInHdrErrors());    }

    public Long getIpFragCreates() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpFragCreates());    }

    public Long getIpInReceives() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpInReceives());    }

    public Long getIpFragFails() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpFragFails());    }

    public Long getIpFragOKs() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpFragOKs());    }

    public Integer getIpDefaultTTL() throws SnmpStatusException {
        // The native TTL is an int, so it is returned as an Integer rather than a Long like the
        // counters.
        SecurityEvaluator.checkPlatformReadable();        return new Integer(vxGetIpDefaultTTL());    }

    public Long getIpReasmFails() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpReasmFails());    }

    // Methods for accessing the group attributes
    // ------------------------------------------

    public EnumATEST getIpForwarding() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        // The raw native int is wrapped as an EnumATEST, the same type that setIpForwarding later
        // unwraps with intValue.
        return new EnumATEST(vxGetIpForwarding());

    }

    /**
     * The read check still runs before the constant is returned.
     */
    public Long getIpReasmOKs() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        // always reported as zero
        return new Long(0);

    }

    public Long getIpReasmReqds() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpReasmReqds());    }


    public Integer getIpReasmTimeout() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Integer(vxGetIpReasmTimeout());    }



    public Long getIpOutNoRoutes() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpOutNoRoutes());    }

    public Long getIpOutDiscards() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpOutDiscards());    }

    public Long getIpOutRequests() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();        return new Long(vxGetIpOutRequests());    }

    // Methods for modifying read-writable attributes
    // ---------------------------------------------

    public void setIpDefaultTTL(Integer x) throws SnmpStatusException {
        // No range check is done. x is unboxed, so a null x throws NullPointerException after the
        // write check has passed.
        SecurityEvaluator.checkPlatformWriteable();        vxSetIpDefaultTTL(x.intValue());    }


    public void checkIpDefaultTTL(Integer x) throws SnmpStatusException {
        // Only permission is checked; any TTL value is accepted.
        SecurityEvaluator.checkPlatformWriteable();    }



    public void setIpForwarding(EnumATEST x) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();        vxSetIpForwarding(x.intValue());    }


    public void checkIpForwarding(EnumATEST x) throws SnmpStatusException {
        // Only a permission check is made, and the value itself is not inspected.
        SecurityEvaluator.checkPlatformReadable();    }


    /**
     * These are native readers and writers. The library that provides them must be loaded before
     * the first call, or the call throws UnsatisfiedLinkError.
     */
    private static native long vxGetIpRoutingDiscards() ;
    private static native long vxGetIpFragCreates() ;
    private static native long vxGetIpFragFails() ;
    private static native long vxGetIpFragOKs() ;
    private static native long vxGetIpReasmFails() ;
    private static native long vxGetIpInDelivers() ;
    private static native long vxGetIpReasmOKs() ;
    private static native long vxGetIpInDiscards() ;
    private static native long vxGetIpReasmReqds() ;
    private static native long vxGetIpInUnknownProtos() ;
    private static native int vxGetIpReasmTimeout() ;
    private static native long vxGetIpOutNoRoutes() ;
    private static native long vxGetIpForwDatagrams() ;
    private static native long vxGetIpInAddrErrors() ;
    private static native long vxGetIpOutDiscards() ;
    private static native long vxGetIpInHdrErrors() ;
    private static native long vxGetIpOutRequests() ;
    private static native long vxGetIpInReceives() ;
    private static native int vxGetIpDefaultTTL() ;
    private static native void vxSetIpDefaultTTL(int x) ;
    private static native int vxGetIpForwarding() ;
    private static native void vxSetIpForwarding(int x) ;

}

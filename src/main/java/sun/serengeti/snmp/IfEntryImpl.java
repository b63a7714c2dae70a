/*
 * Answers the interface-table row for one interface number by reading each column through a static
 * native call keyed by that number. Every getter first calls
 * SecurityEvaluator.checkPlatformReadable, and the two admin-status methods call
 * checkPlatformWriteable and change nothing. Counters are fetched fresh on each call, while the
 * physical address, type and description are fetched once and kept in fields. Admin status is
 * always the shared up value, and last change is always 0.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public class IfEntryImpl implements IfEntryMBean {

    /**
     * Boxed interface number that getIfIndex returns as is; intIndex holds the same value unboxed
     * for the native calls.
     */
    private final Integer index;
    private final int intIndex;
    /**
     * Fixed value that getIfSpecific returns for every interface.
     */
    private final static String ifSpecific = "0.0";
    /**
     * One shared instance that every getIfAdminStatus call hands out.
     */
    private final EnumIfAdminStatus enumIfAdminStatusUp =
	new EnumIfAdminStatus("up");
    /**
     * Caches for values fetched only once; null means the value has not been fetched yet.
     */
    private Byte[] ifPhysAddress;
    private EnumIfType ifType;
    private String ifDescr;

    /**
     * ifNo must be non-null, since it is unboxed here.
     */
    public IfEntryImpl(Integer ifNo) {
	this.index = ifNo;
	this.intIndex = ifNo.intValue();
    }

    public String getIfSpecific() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return ifSpecific;
    }

    public Long getIfOutQLen() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	// Each counter getter wraps a fresh native reading in a new Long, so successive calls can
	// return different values.
	return new Long(vxGetIfOutQLen(intIndex));
    }


    public Long getIfOutErrors() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfOutErrors(intIndex));
    }

    public Long getIfLastChange() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	// not tracked, always 0
	return new Long(0);
    }

    public EnumIfOperStatus getIfOperStatus() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	// The native int is passed unchanged to the EnumIfOperStatus constructor.
	return new EnumIfOperStatus(vxGetIfOperStatus(intIndex));
    }

    public EnumIfAdminStatus getIfAdminStatus() throws SnmpStatusException {
   	SecurityEvaluator.checkPlatformReadable();
   	// always reports up
   	return enumIfAdminStatusUp;
    }

    /**
     * Only checks write permission: x is ignored, and getIfAdminStatus still returns up
     * afterwards.
     */
    public void setIfAdminStatus(EnumIfAdminStatus x)
     throws SnmpStatusException {
   	SecurityEvaluator.checkPlatformWriteable();
   	return;
    }

    /**
     * Any x is accepted once write permission passes, so a later set is never refused because of
     * its value.
     */
    public void checkIfAdminStatus(EnumIfAdminStatus x)
     throws SnmpStatusException {
   	SecurityEvaluator.checkPlatformWriteable();
   	return;
    }

    public Byte[] getIfPhysAddress() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	// A null native result is stored as an empty array, so a missing address is not fetched again
	// on later calls. For example, a 6-byte result becomes six Byte objects.
	if( ifPhysAddress == null) {
	    // first time fetched, save to re-use later
	    byte[] temp = vxGetIfPhysAddress(intIndex);
	    if( temp != null ) {
		int size = temp.length;
		ifPhysAddress = new Byte[size];
		for( int i = 0; i < size; i++ )
		    ifPhysAddress[i] = new Byte(temp[i]);
	    } else {
		ifPhysAddress = new Byte[0];
	    }
	}
	// Returns the cached array itself, not a copy.
	return ifPhysAddress;
    }

    public Long getIfSpeed() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfSpeed(intIndex));
    }

    public Integer getIfMtu() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Integer(vxGetIfMtu(intIndex));
    }

    public Long getIfOutDiscards() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfOutDiscards(intIndex));
    }

    public Long getIfOutNUcastPkts() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfOutNUcastPkts(intIndex));
    }

    public EnumIfType getIfType() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
    	if( ifType == null )
	    ifType = new EnumIfType(vxGetIfType(intIndex));
	return ifType;
    }

    public String getIfDescr() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
    	// The description is cached only when the native returns non-null; a null description is
    	// fetched again on the next call.
    	if( ifDescr == null )
	    ifDescr = vxGetIfDescr(intIndex);
	return ifDescr;
    }

    public Long getIfOutUcastPkts() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfOutUcastPkts(intIndex));
    }

    public Integer getIfIndex() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return index;
    }

    public Long getIfOutOctets() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfOutOctets(intIndex));
    }

    public Long getIfInUnknownProtos() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfInUnknownProtos(intIndex));
    }

    public Long getIfInErrors() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfInErrors(intIndex));
    }

    public Long getIfInDiscards() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfInDiscards(intIndex));
    }

    public Long getIfInNUcastPkts() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfInNUcastPkts(intIndex));
    }

    public Long getIfInUcastPkts() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfInUcastPkts(intIndex));
    }

    public Long getIfInOctets() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return new Long(vxGetIfInOctets(intIndex));
    }

    /**
     * Each native takes the interface number from intIndex; the getters turn its primitive result
     * into the boxed or enum type that IfEntryMBean declares.
     */
    private static native long vxGetIfOutQLen(int ifno);
    private static native long vxGetIfOutErrors(int ifno);
    private static native long vxGetIfOutDiscards(int ifno);
    private static native long vxGetIfOutNUcastPkts(int ifno);
    private static native long vxGetIfOutUcastPkts(int ifno);
    private static native long vxGetIfOutOctets(int ifno);
    private static native long vxGetIfLastChange(int ifno);
    private static native long vxGetIfInUnknownProtos(int ifno);
    private static native int vxGetIfOperStatus(int ifno);
    private static native long vxGetIfInErrors(int ifno);
    private static native long vxGetIfInDiscards(int ifno);
    private static native long vxGetIfInNUcastPkts(int ifno);
    /**
     * May return null, which getIfPhysAddress turns into an empty array.
     */
    private static native byte[] vxGetIfPhysAddress(int ifno);
    private static native long vxGetIfSpeed(int ifno);
    private static native long vxGetIfInUcastPkts(int ifno);
    private static native long vxGetIfInOctets(int ifno);
    private static native int vxGetIfMtu(int ifno);
    private static native int vxGetIfType(int ifno);
    private static native String vxGetIfDescr(int ifno);

}

/*
 * Maps SNMP requests on one IP route row to the IpRouteEntryMBean bound through setInstance, using
 * the column number found at position depth of the request OID. get reads a column and wraps it as
 * SnmpInt, SnmpIpAddress or SnmpOid. getNext picks the following column from the sorted varList
 * and reuses get. check and set share the same type rules: check calls the bean's check methods,
 * and set stores the value and then reads it back. setInstance must run before any request, since
 * every path dereferences node.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class IpRouteEntryMeta extends SnmpMibNode implements Serializable {

    /**
     * The row that every request reaches. It stays null until setInstance is called.
     */
    private IpRouteEntryMBean node;

    public IpRouteEntryMeta(SnmpMib myMib){

	// Lists the thirteen column ids, 1 to 13, in the order they were entered. sort puts them in
	// ascending order so the lookup in getNext can step from one id to the next.
	varList = new int[13];
	varList[0] = 9;
	varList[1] = 8;
	varList[2] = 7;
	varList[3] = 6;
	varList[4] = 5;
	varList[5] = 4;
	varList[6] = 13;
	varList[7] = 3;
	varList[8] = 12;
	varList[9] = 2;
	varList[10] = 11;
	varList[11] = 10;
	varList[12] = 1;
	sort(varList);
    }

    public SnmpValue get(long id[], int depth) throws SnmpStatusException {
	SnmpValue value = null;
	// The long arc is cast to int, so the switch sees only its low 32 bits. Columns 1, 7 and 11
	// are addresses, 13 is an OID and the rest are integers. Any other id, such as 14, yields
	// noSuchName.
	switch((int)id[depth]) {
	case 9:
	    value = new SnmpInt(node.getIpRouteProto());
	    break;
	case 8:
	    value = new SnmpInt(node.getIpRouteType());
	    break;
	case 7:
	    value = new SnmpIpAddress(node.getIpRouteNextHop());
	    break;
	case 6:
	    value = new SnmpInt(node.getIpRouteMetric4());
	    break;
	case 5:
	    value = new SnmpInt(node.getIpRouteMetric3());
	    break;
	case 4:
	    value = new SnmpInt(node.getIpRouteMetric2());
	    break;
	case 13:
	    value = new SnmpOid(node.getIpRouteInfo());
	    break;
	case 3:
	    value = new SnmpInt(node.getIpRouteMetric1());
	    break;
	case 12:
	    value = new SnmpInt(node.getIpRouteMetric5());
	    break;
	case 2:
	    value = new SnmpInt(node.getIpRouteIfIndex());
	    break;
	case 11:
	    value = new SnmpIpAddress(node.getIpRouteMask());
	    break;
	case 10:
	    value = new SnmpInt(node.getIpRouteAge());
	    break;
	case 1:
	    value = new SnmpIpAddress(node.getIpRouteDest());
	    break;
	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
	return value;
    }

    public SnmpVarBind getNext(long id[], int depth) throws SnmpStatusException {
	SnmpVarBind var = null;

	// An OID that ends before depth asks for the first column. Recursing with a single arc of -1,
	// below every id in varList, starts the lookup from before the first entry.
	if (id.length <= depth) {
	    // fetch first oid of this level !
	    long newId[] = new long[1];
	    newId[0] = -1;
	    return getNext(newId, 0);
	}
	// For example, id[depth] = 7 gives nextid 8, and the varbind carries OID 8 with the route type
	// from get. A failure from get, including noSuchName, propagates to the caller.
	int nextid = getNextIdentifier(varList, id[depth]);
	switch(nextid) {
	default:
	    try {
		// get reads only newid[0]; the trailing 0 is never inspected.
		long newid[] = new long[2];
		newid[0] = nextid;
		newid[1] = 0;
		SnmpValue newval = get(newid, 0);
		// The varbind OID holds only the column arc, not a longer path or row index.
		var = new SnmpVarBind(new SnmpOid(nextid), newval);
	    }
            catch(SnmpStatusException x) {
		throw x;
            }
	}
	return var;
    }

    public SnmpValue set(SnmpValue val, long id[], int depth) throws SnmpStatusException {
	switch((int)id[depth]) {
	// Protocol (9) and info (13) have no setters, so they are refused with readOnly before the
	// value is examined.
	case 9:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	case 8:
	    if (val instanceof SnmpInt) {
		EnumIpRouteType x;
		// An IllegalArgumentException from building the enumeration or from the setter becomes
		// badValue, since both calls sit inside the try.
		try {
		    x = new EnumIpRouteType(((SnmpInt)val).toInteger());
		    node.setIpRouteType(x);
		}
		catch (IllegalArgumentException e) {
		    throw new SnmpStatusException(SnmpStatusException.badValue);
		}
		// The reply value is read back from the row after storing, so it reflects what the bean
		// kept rather than what the request sent.
		return new SnmpInt(node.getIpRouteType());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 7:
	    if (val instanceof SnmpIpAddress) {
		String x;
		// The address travels as its text form, and the getter's string is rewrapped as
		// SnmpIpAddress for the reply.
		x = ((SnmpIpAddress)val).toString();
		node.setIpRouteNextHop(x);
		return new SnmpIpAddress(node.getIpRouteNextHop());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 6:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.setIpRouteMetric4(x);
		return new SnmpInt(node.getIpRouteMetric4());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 5:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.setIpRouteMetric3(x);
		return new SnmpInt(node.getIpRouteMetric3());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 4:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.setIpRouteMetric2(x);
		return new SnmpInt(node.getIpRouteMetric2());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 13:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	case 3:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.setIpRouteMetric1(x);
		return new SnmpInt(node.getIpRouteMetric1());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 12:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.setIpRouteMetric5(x);
		return new SnmpInt(node.getIpRouteMetric5());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 2:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.setIpRouteIfIndex(x);
		return new SnmpInt(node.getIpRouteIfIndex());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 11:
	    if (val instanceof SnmpIpAddress) {
		String x;
		x = ((SnmpIpAddress)val).toString();
		node.setIpRouteMask(x);
		return new SnmpIpAddress(node.getIpRouteMask());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 10:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.setIpRouteAge(x);
		return new SnmpInt(node.getIpRouteAge());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	case 1:
	    if (val instanceof SnmpIpAddress) {
		String x;
		x = ((SnmpIpAddress)val).toString();
		node.setIpRouteDest(x);
		return new SnmpIpAddress(node.getIpRouteDest());
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    /**
     * Judges a value without storing it, using the same id dispatch and type tests as set:
     * readOnly for 9 and 13, badValue for a wrong SnmpValue type or an enumeration that cannot be
     * built, and noSuchName for an unknown id. Returning normally means the value passed.
     */
    public void check(SnmpValue val, long id[], int depth) throws SnmpStatusException {
	switch((int)id[depth]) {
	case 9:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	case 8:
	    if (val instanceof SnmpInt) {
		EnumIpRouteType x;
		try {
		    x = new EnumIpRouteType(((SnmpInt)val).toInteger());
		    node.checkIpRouteType(x);
		}
		catch (IllegalArgumentException e) {
		    throw new SnmpStatusException(SnmpStatusException.badValue);
		}
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 7:
	    if (val instanceof SnmpIpAddress) {
		String x;
		x = ((SnmpIpAddress)val).toString();
		node.checkIpRouteNextHop(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 6:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.checkIpRouteMetric4(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 5:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.checkIpRouteMetric3(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 4:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.checkIpRouteMetric2(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 13:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	case 3:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.checkIpRouteMetric1(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 12:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.checkIpRouteMetric5(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 2:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.checkIpRouteIfIndex(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 11:
	    if (val instanceof SnmpIpAddress) {
		String x;
		x = ((SnmpIpAddress)val).toString();
		node.checkIpRouteMask(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 10:
	    if (val instanceof SnmpInt) {
		Integer x;
		x = ((SnmpInt)val).toInteger();
		node.checkIpRouteAge(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	case 1:
	    if (val instanceof SnmpIpAddress) {
		String x;
		x = ((SnmpIpAddress)val).toString();
		node.checkIpRouteDest(x);
	    }
	    else {
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
	    break;
	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    /**
     * Binds the row to serve. It is protected, so only this package or a subclass can attach it,
     * and it must be called before get, getNext, set or check.
     */
    protected void setInstance(IpRouteEntryMBean x) {
	node = x;
    }
}

/*
 * Dispatches SNMP get, getNext, set and check requests for a MIB group by the arc at position
 * start of the OID, forwarding to the CodMBean given to setInstance. Arc 4 is a read-write integer
 * scalar and arc 1 a read-only scalar. Arcs 3 and 2 are tables, which receive the OID from start+1
 * onward. check and set treat arcs alike, so a value that passes check for arc 4 is then applied
 * by set. setInstance must run before requests arrive, since each handled arc reads node.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class CodMeta extends SnmpMibGroup
	implements Serializable {

    /* Variables */
    private CodMBean node;
    
    /* Constructor */
    public CodMeta(SnmpMib myMib) {
	try {
	    // Registers arcs 4 to 1, the same arcs the switch statements below handle.
	    registerVariable(4);
	    registerVariable(3);
	    registerVariable(2);
	    registerVariable(1);
	    
	} catch (java.lang.IllegalAccessException e) {
	    // The IllegalAccessException is rethrown unchecked, keeping only its message.
	    throw new RuntimeException(e.getMessage());
	}
    }

    /* Get Method */
    public SnmpValue get(long[] oid, int start) throws SnmpStatusException {
	boolean scalarObject = true;
	int oidSize = oid.length;
	// With start at or past the end there is no arc to dispatch on, which is reported as noAccess.
	if (start >= oidSize) throw new SnmpStatusException(SnmpStatusException.noAccess);

	// An instance arc must be 0 when exactly one arc follows the variable arc: {4,0} with start 0
	// reads the scalar, {4,1} gives noSuchName. With no arc or several arcs after it, scalarObject
	// stays true.
	if ((start + 2) == oidSize) {
	    scalarObject = ((oid[(oidSize - 1)] == 0));
	}
    
	/* Returns the variable corresponding to the OID. */
	switch((int) oid[start]) {

	case 4:
	    if (scalarObject) {
		return new SnmpInt(node.getCodStarttime());
	    } else {
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	    }

	case 3:
	    // Table arcs hand the rest of the OID, from start+1, to the table, which resolves row and
	    // column itself.
	    return ((SnmpMibTable)node.accessCodLogTable()).get(oid, (start + 1));

	case 2:
	    return ((SnmpMibTable)node.accessCodResourceTable()).get(oid, (start + 1));

	case 1:
	    if (scalarObject) {
		return new SnmpInt(node.getCodEnabled());
	    } else {
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	    }

	default:
	    // Arcs not handled here fall back to the SnmpMibGroup implementation.
	    return super.get(oid, start);
	}
    }

    /* GetNextVariable Method */      
    public SnmpVarBind getNext(long[] oid, int start) throws SnmpStatusException {
	SnmpVarBind result = null;
	int oidSize = oid.length;
	// An OID ending at start is replaced by {-1}, an arc below every registered arc, and the walk
	// restarts at position 0.
	if (oidSize <= start) {
	    oid = new long[1];
	    oid[0] = -1;
	    return getNext(oid, 0);
	}
 
	/* Returns the OID of the variable that follows the one
	   corresponding to oid. */
	long[] firstId = null;
	int i = (int) oid[start];

	try {
	    switch(i) {

	    case 3:
		result = ((SnmpMibTable)node.accessCodLogTable()).getNext(oid, (start + 1));
		// The table answers with an OID relative to itself; prefixing the table arc makes it
		// relative to this group.
		result.insertInOid(3);
		return result;

	    case 2:
		result = ((SnmpMibTable)node.accessCodResourceTable()).getNext(oid, (start+1));
		result.insertInOid(2);
		return result;

	    default:
		if (isSubArc(i))
		    return super.getNext(oid, start);
		else {
		    firstId = new long[2];
		    // If the OID stops at a scalar arc, that arc's instance is returned, e.g. {4} gives
		    // {4,0}; otherwise the next registered arc is chosen and its instance 0 read.
		    if (start+1 == oid.length) 
			firstId[0] = i;
		    else
			firstId[0] = SnmpMibNode.getNextIdentifier(varList, oid[start]);
		    firstId[1] = 0;
		    
		    SnmpValue val = get(firstId, 0);
		    result = new SnmpVarBind(new SnmpOid(firstId), val);
		    return result;
		}
	    }
	} catch (SnmpStatusException se) {
	    /* Loop on the table */
	    firstId = new long[1];
	    // Any status error, such as a table with no further rows or an unreadable scalar, moves on
	    // to the next registered arc and repeats getNext from there.
	    firstId[0] = SnmpMibNode.getNextIdentifier(varList, oid[start]);
	    result = getNext(firstId, 0);
	    return result;
	}
    }

    /* SET Method */
    public SnmpValue set(SnmpValue x, long[] oid, int start) throws SnmpStatusException {
	boolean scalarObject = true;
	int oidSize = oid.length;
	if (start >= oidSize) throw new SnmpStatusException(SnmpStatusException.noAccess);
	// Same instance test as in get: one trailing arc that must be 0.
	if (start == (oidSize-2)) {
	    scalarObject = (oid[(oidSize - 1)]== 0);
	}
    
	/* Modify the variable for this OID (scalar or table). */
	switch((int) oid[start]) {

	case 4:
	    if (scalarObject) {
		// Only an SnmpInt is accepted; the value read back after the update is returned, not x.
		if (x instanceof SnmpInt){
		    node.setCodStarttime(((SnmpInt)x).toInteger());
		    return new SnmpInt(node.getCodStarttime());
		} else {
		    throw new SnmpStatusException(SnmpStatusException.badValue);
		}
	    } else {
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	    }

	case 3:

	    return ((SnmpMibTable)node.accessCodLogTable()).set(x, oid, (start + 1));

	case 2:

	    return ((SnmpMibTable)node.accessCodResourceTable()).set(x, oid, (start + 1));

	case 1:
	    if (scalarObject) {
		// Arc 1 cannot be written: its scalar instance gives readOnly, any other instance
		// noSuchName.
		throw new SnmpStatusException(SnmpStatusException.readOnly);
	    } else {
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	    }

	default:
	    return super.set(x, oid, start);
	}
    }

    /* Check method */
    public void check(SnmpValue x, long[] oid, int start) throws SnmpStatusException {
    
	boolean scalarObject = true;
    
	int oidSize = oid.length;
	if (start >= oidSize) throw new SnmpStatusException(SnmpStatusException.noAccess);
	if ((start+2) == oidSize) {
	    scalarObject = (oid[(oidSize - 1)]== 0);
	}
    
	/* Check the value to assign for this OID (scalar or table). */
	switch((int) oid[start]) {

	case 4:
	    if (scalarObject) {
		if (x instanceof SnmpInt) { /* check the range. */
		    // Range rules sit in checkCodStarttime; this method only checks the value's type.
		    node.checkCodStarttime(((SnmpInt)x).toInteger());
		} else {
		    throw new SnmpStatusException(SnmpStatusException.badValue);
		}
	    } else {
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	    }
	    break;
    
	case 3:

	    ((SnmpMibTable)node.accessCodLogTable()).check(x, oid, (start + 1));
	    break;

	case 2:

	    ((SnmpMibTable)node.accessCodResourceTable()).check(x, oid, (start + 1));
	    break;

	case 1:
	    if (scalarObject) {
		throw new SnmpStatusException(SnmpStatusException.readOnly);
	    } else {
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	    }

	default:
	    super.check(x, oid, start);
	}
    }

    /**
     * Binds the MBean read by every handled arc.
     */
    protected void setInstance(CodMBean obj) {
	this.node = obj;
    }

}

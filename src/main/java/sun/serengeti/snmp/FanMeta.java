/*
 * Group node for the fan subtree, where arc 1 is the fan table. get, set and check on arc 1 skip
 * that arc and forward to the table returned by FanMBean.accessFanTable. Other arcs go to the
 * SnmpMibGroup superclass. getNext forwards to the table as well and prepends arc 1 to the OID it
 * gets back. setInstance must be called before any request.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;

import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class FanMeta extends SnmpMibGroup implements Serializable {
    private FanMBean node;

    public FanMeta(final SnmpMib myMib) {
	try {
		// Registers arc 1 with the group; an IllegalAccessException is rethrown unchecked with
		// only its message, so construction fails.
		registerVariable(1);
	} catch(final IllegalAccessException x) {
	    throw new RuntimeException(x.getMessage());
	}
    }

    public SnmpValue get(final long[] oid, int pos)
	throws SnmpStatusException {

	final int depth = oid.length;
	// An OID that ends before pos has no object to address, so it is refused with noAccess.
	if (pos >= depth) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	}
	final boolean isInstance = ((pos + 2) == depth) && (oid[depth - 1] == 0);
	final int objId = (int) oid[pos];

	switch(objId) {
	case 1:
	    // pos+1 moves past the table arc, so the table sees the OID relative to itself.
	    return ((SnmpMibTable)(node.accessFanTable())).get(oid, pos+1);

	default:
	    return super.get(oid, pos);
	}
    }

    public SnmpVarBind getNext(final long[] oid, final int pos)
	throws SnmpStatusException {
	// When the OID is exhausted, the walk restarts from -1 so that the first registered arc is
	// chosen.
	if (oid.length <= pos) {
	    return getNext(new long[]{-1}, 0);
	}
	final int objId = (int) oid[pos];
	SnmpValue value = null;
	try {
	    switch (objId) {
	    case 1:
		SnmpVarBind next = ((SnmpMibTable)(node.accessFanTable())).getNext(oid, pos+1);
		// Prepends arc 1 so that the returned OID is relative to this group and not to the table.
		next.insertInOid(1);
		return next;

	    default:
		// Arcs that the superclass knows as subtrees are left to its own getNext.
		if (isSubArc(objId)) {
		    return (super.getNext(oid, pos));
		}
		// If objId is the last arc of the OID, its scalar instance {objId, 0} is returned.
		// Otherwise the instance of the next identifier after oid[pos] is returned.
		if ((pos + 1) == oid.length) {
		    value = get(new long[]{objId, 0}, 0);
		    return new SnmpVarBind(new SnmpOid(new long[]{objId, 0}), value);
		}
		else {
		    value = get(new long[]{getNextIdentifier(varList, oid[pos]), 0},
				0);
		    return new SnmpVarBind(new SnmpOid(new long[]{getNextIdentifier(varList, oid[pos]), 0}),
					   value);
		}
	    }
	} catch (SnmpStatusException x) {
	    // A failure at this level, including the table running out of rows, moves on to the
	    // identifier after oid[pos]. If getNextIdentifier finds none, its exception propagates out
	    // of this catch block.
	    return getNext(new long[]{getNextIdentifier(varList, oid[pos])}, 0);
	}
    }

    public SnmpValue set(SnmpValue value, final long[] oid, int pos)
	throws SnmpStatusException {

	final int depth = oid.length;
	if (pos >= depth) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	}
	final boolean isInstance = (pos == (depth - 2)) && (oid[depth - 1] == 0);
	final int objId = (int) oid[pos];

	switch(objId) {
	case 1:
	    // Writes to arc 1 go to the table, which decides whether each column accepts them.
	    return ((SnmpMibTable)(node.accessFanTable())).set(value, oid, pos+1);

	default:
	    return super.set(value, oid, pos);
	}
    }

    public void check(SnmpValue value, final long[] oid, int pos)
	throws SnmpStatusException {

	final int depth = oid.length;
	if (pos >= depth) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	}
	final boolean isInstance = ((pos + 2) == depth) && (oid[depth - 1] == 0);
	final int objId = (int) oid[pos];

	switch(objId) {
	// The table validates the value; it rejects by throwing, so nothing is returned here.
	case 1:
	    ((SnmpMibTable)(node.accessFanTable())).check(value, oid, pos+1);
	    break;

	default:
	    super.check(value, oid, pos);
	}
    }

    /**
     * Must be called before any request, because node stays null until then.
     */
    protected void setInstance(FanMBean mibNode) {
	node = mibNode;
    }
}

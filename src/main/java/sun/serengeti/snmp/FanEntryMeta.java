/*
 * Serves the five columns of one fan table row to the SNMP agent by mapping column arcs to
 * FanEntryMBean getters. get dispatches on oid[pos], getNext picks the next column from the sorted
 * varList, and set and check reject every column. setInstance must be called before get or
 * getNext, because node stays null until then.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class FanEntryMeta extends SnmpMibNode implements Serializable {
    /**
     * Assigned only through setInstance.
     */
    private FanEntryMBean node;

    public FanEntryMeta(final SnmpMib myMib) {
	// varList is inherited from SnmpMibNode; it is filled in descending order and then sorted so
	// that getNextIdentifier can step through columns 1 to 5 in ascending order.
	varList = new int[5];
	(varList)[0] = 5;
	(varList)[1] = 4;
	(varList)[2] = 3;
	(varList)[3] = 2;
	(varList)[4] = 1;
	sort(varList);
    }

    public SnmpValue get(final long[] oid, int pos)
	throws SnmpStatusException {
	final int objId = (int) oid[pos];

	// Columns: 5 fan type, 4 speed, 3 FRU index, 2 tree node info (the only string), 1 row index.
	// Any other arc gives noSuchName.
	switch(objId) {
	case 5:
	    return new SnmpInt((node.getFanType()));

	case 4:
	    return new SnmpInt((node.getFanSpeed()));

	case 3:
	    return new SnmpInt((node.getFanFruIndex()));

	case 2:
	    return new SnmpString((node.getFanTreeNodeInfo()));

	case 1:
	    return new SnmpInt((node.getFanIndex()));

	default:
	    throw new SnmpStatusException(SnmpStatusException.snmpRspNoSuchName);
	}
    }

    public SnmpVarBind getNext(final long[] oid, int pos)
	throws SnmpStatusException {
	// When the OID has no arc at pos, the walk restarts from -1 so that the lowest column is
	// returned.
	if (oid.length <= pos) {
	    return getNext(new long[]{-1}, 0);
	}
	// For example, arc 3 gives 4, so the speed is returned. This call sits outside the try block,
	// so any exception it throws goes straight to the caller.
	final int nextId = getNextIdentifier(varList, oid[pos]);
	SnmpValue value = null;
	try {
	    switch (nextId) {
	    default:
		// get reads only element 0 of this array, so the trailing 0 does not affect which column
		// is read.
		value = get(new long[]{nextId, 0}, 0);	
		// The returned OID holds only the column arc; callers higher in the tree extend it, as
		// FanMeta does with insertInOid.
		return new SnmpVarBind(new SnmpOid(nextId), value);
	    }
	} catch (SnmpStatusException x) {
	    throw x;
	}
    }

    /**
     * Every column is read-only: known arcs give readOnly and unknown arcs give noSuchName.
     */
    public SnmpValue set(SnmpValue value, final long[] oid, int pos)
	throws SnmpStatusException {
	final int objId = (int) oid[pos];

	switch(objId) {
	case 5:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 4:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 3:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 2:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 1:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	default:
	    throw new SnmpStatusException(SnmpStatusException.snmpRspNoSuchName);
	}
    }

    /**
     * Uses the same rules as set, so a write is refused at the check phase before set is ever
     * reached.
     */
    public void check(SnmpValue value, final long[] oid, int pos)
	throws SnmpStatusException {
	final int objId = (int) oid[pos];

	switch(objId) {
	case 5:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 4:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 3:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 2:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 1:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	default:
	    throw new SnmpStatusException(SnmpStatusException.snmpRspNoSuchName);
	}
    }

    /**
     * Must be called before any get or getNext request is served.
     */
    protected void setInstance(final FanEntryMBean mibNode) {
	node = mibNode;
    }
}

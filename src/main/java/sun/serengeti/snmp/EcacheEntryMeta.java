/*
 * Serves one ecache table row to SNMP. Columns 1 to 5 map to the board index, module index, ecache
 * index, tree node info and FRU index getters of the EcacheEntryMBean given through setInstance.
 * get reads one column, and getNext finds the following column and reads it. set and check refuse
 * every known column as read-only and any other arc as noSuchName.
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

public class EcacheEntryMeta extends SnmpMibNode 
    implements Serializable {

    private EcacheEntryMBean node;

    public EcacheEntryMeta(SnmpMib myMib) {
	// varList holds the column arcs, sorted so that getNextIdentifier can find the one after a
	// given arc.
	varList = new int[5];
	varList[4] = 1;
	varList[3] = 2;
	varList[2] = 3;
	varList[1] = 4;
	varList[0] = 5;
	SnmpMibNode.sort(varList);
    }

    public SnmpValue get(long[] indexes, int depth) 
	throws SnmpStatusException {
	// Only the arc at depth picks the column; any arcs after it are not examined.
	long var = indexes[depth]; 
	switch((int)var) {
	case 1:
	    return new SnmpInt(node.getEcacheCpuBoardIndex());

	case 2:
	    return new SnmpInt(node.getEcacheCpuModIndex());

	case 3:
	    return new SnmpInt(node.getEcacheIndex());

	case 4:
	    return new SnmpString(node.getEcacheTreeNodeInfo());

	case 5:
	    return new SnmpInt(node.getEcacheFruIndex());

	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    public SnmpVarBind getNext(long[] indexes, int depth) 
	throws SnmpStatusException {
	// An OID ending before the column arc restarts from -1, so column 1 comes first.
	if (indexes.length <= depth)return getNext(new long[] {-1}, 0);
	SnmpVarBind result = null;
	SnmpValue value = null;
	// Picks the smallest column arc above the requested one; for a request at column 3 this gives
	// 4.
	int var = SnmpMibNode.getNextIdentifier(varList,indexes[depth]); 
	try {
	    switch(var) {
	    case 1:
	    case 2:
	    case 3:
	    case 4:
	    case 5:
		long[] newIndexes = new long[2];
		newIndexes[0] = var;
		newIndexes[1] = 0;
		value = get(newIndexes,0);
		// The returned OID holds just the column arc, without the trailing 0 used for the lookup.
		result = new SnmpVarBind(new SnmpOid(var),value);
		break;
	    // Any arc outside 1 to 5 ends the walk within this row with noSuchName.
	    default:
		throw new 
		    SnmpStatusException(SnmpStatusException.noSuchName);
	    }
	} catch (SnmpStatusException e) {
	    throw e;
	}
	return result;
    }

    public SnmpValue set(SnmpValue x, long[] indexes, int depth) 
	throws SnmpStatusException {
	// Every column is read-only, so no write ever reaches the MBean.
	long var = indexes[depth]; 
	switch((int)var) {
	case 1:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 2:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 3:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 4:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 5:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    public void check(SnmpValue x, long[] indexes, int depth) 
	throws SnmpStatusException {
	// check answers exactly as set does, so a write is refused already in the check phase.
	long var = indexes[depth]; 
	switch((int)var) {
	case 1:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 2:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 3:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 4:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 5:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    /**
     * Must be called with the row's MBean before get or getNext.
     */
    protected void setInstance(EcacheEntryMBean variable) {
	this.node = variable;
    }
}

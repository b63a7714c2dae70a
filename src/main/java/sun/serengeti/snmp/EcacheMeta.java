/*
 * Routes SNMP requests for the ecache group. get, set and check send arc 1 one level deeper into
 * the ecache table supplied by the EcacheMBean from setInstance. All other arcs go to the
 * SnmpMibGroup superclass. getNext prefixes arc 1 to the table's answer, and on any failure it
 * moves on to the next registered arc. setInstance must be called before any request is handled.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;

import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class EcacheMeta extends SnmpMibGroup 
    implements Serializable {

    /**
     * Supplies the ecache table; it is null until setInstance runs, so calls under arc 1 depend on
     * that call.
     */
    private EcacheMBean node;

    public EcacheMeta(SnmpMib myMib) {
	try {
	    // Registers arc 1, the only arc in this group, where the ecache table lives.
	    registerVariable(1L);
	} catch(IllegalAccessException e) {
	    throw new RuntimeException(e.getMessage());
	}
    }

    public SnmpValue get(long[] indexes, int depth) 
	throws SnmpStatusException {
	boolean scalar = false;
	int pduDepth = indexes.length;
	// An OID with no arc at this depth names nothing here and is refused with noAccess.
	if (depth >= pduDepth)
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	if (depth+2 == pduDepth)
	    scalar = (indexes[pduDepth-1] == 0);

	switch((int)indexes[depth]) {
	case 1:
	    return ((SnmpMibTable)node.accessEcacheTable()).get(indexes,
								depth+1);
	default:
	    return super.get(indexes, depth);
	}
    }

    public SnmpVarBind getNext(long[] indexes, int depth) 
	throws SnmpStatusException {
	// An empty remainder restarts from arc -1, so the walk begins at the first registered arc.
	if (indexes.length <= depth)return getNext(new long[] {-1}, 0);
	SnmpVarBind result = null;
	int arc = (int)indexes[depth];
	try {
	    switch(arc) {
	    case 1:
		result = ((SnmpMibTable)node.accessEcacheTable()).getNext(indexes,
									  depth+1);
		// Inserts arc 1 in front, so the answer from the table is placed below this group.
		result.insertInOid(1);
		break;
	    default:
		if (isSubArc(arc)) {
		    result =  super.getNext(indexes, depth);
		} else {
		    long[] pdu = new long[2];
		    // if the received oid is 1.2.3.4.5 we must 
		    // try to return 1.2.3.4.6.0 and not 1.2.3.5.0...
		    // if depth + 1 == indexes.length then it means that there 
		    // is no instance ID in the incoming pdu
		    pdu[0] = (depth+1==indexes.length)?arc:
			SnmpMibNode.getNextIdentifier(varList,indexes[depth]);
		    pdu[1] = 0;
		    SnmpValue v = null;
		    v = get(pdu,0);
		    result = new SnmpVarBind(new SnmpOid(pdu),v);
		}
	    }
	} catch (SnmpStatusException e) {
	    // A failed step restarts at the next registered identifier with a one-arc OID, so a
	    // failing subtree is skipped instead of stopping the walk.
	    return getNext(new long[] { 
		SnmpMibNode.getNextIdentifier(varList,indexes[depth]) }, 0);
	}
	return result;
    }

    public SnmpValue set(SnmpValue x, long[] indexes, int depth) 
	throws SnmpStatusException {
	boolean scalar = false;
	int pduDepth = indexes.length;
	if (depth >= pduDepth)
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	if (depth==pduDepth-2)
	    scalar = (indexes[pduDepth-1] == 0);

	// set takes the same route as get, passing depth+1 to the table.
	switch((int)indexes[depth]) {
	case 1:
	    return ((SnmpMibTable)node.accessEcacheTable()).set(x, indexes,
								depth+1);
	default:
	    return super.set(x, indexes, depth);
	}
    }

    public void check(SnmpValue x, long[] indexes, int depth) 
	throws SnmpStatusException {
	boolean scalar = false;
	int pduDepth = indexes.length;
	if (depth >= pduDepth)
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	if (depth+2 == pduDepth)
	    scalar = (indexes[pduDepth-1] == 0);

	// check validates along the same route that set will later take.
	switch((int)indexes[depth]) {
	case 1:
	    ((SnmpMibTable)node.accessEcacheTable()).
		check(x, indexes, depth+1);
	    return;
	default:
	    super.check(x, indexes, depth);
	}
    }

    /**
     * Must be given the group's MBean before requests arrive.
     */
    protected void setInstance(EcacheMBean variable) {
	this.node = variable;
    }
}

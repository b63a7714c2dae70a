/*
 * Routes SNMP get, getNext, set and check requests for the domain group. Arc 1 at the current
 * depth is handed, one level deeper, to the domain table taken from the DomainMBean given through
 * setInstance. Every other arc falls through to the SnmpMibGroup superclass. setInstance must run
 * before requests arrive. getNext walks forward through the registered arcs and retries from the
 * next identifier whenever a step fails.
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

public class DomainMeta extends SnmpMibGroup 
    implements Serializable {

    /**
     * Source of the domain table; it stays null until setInstance is called, so requests under arc
     * 1 need that call first.
     */
    private DomainMBean node;

    public DomainMeta(SnmpMib myMib) {
	try {
	    // Arc 1 is the only arc registered here, the one holding the domain table.
	    registerVariable(1L);
	} catch(IllegalAccessException e) {
	    throw new RuntimeException(e.getMessage());
	}
    }

    public SnmpValue get(long[] indexes, int depth) 
	throws SnmpStatusException {
	boolean scalar = false;
	int pduDepth = indexes.length;
	// An OID that stops at or before this depth names nothing in this group, so access is refused.
	if (depth >= pduDepth)
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	if (depth+2 == pduDepth)
	    scalar = (indexes[pduDepth-1] == 0);

	switch((int)indexes[depth]) {
	case 1:
	    return ((SnmpMibTable)node.accessDomainTable()).get(indexes,
								depth+1);
	default:
	    return super.get(indexes, depth);
	}
    }

    public SnmpVarBind getNext(long[] indexes, int depth) 
	throws SnmpStatusException {
	// An OID that ends at this group restarts the walk from arc -1, so the first registered arc is
	// the one returned.
	if (indexes.length <= depth)return getNext(new long[] {-1}, 0);
	SnmpVarBind result = null;
	int arc = (int)indexes[depth];
	try {
	    switch(arc) {
	    case 1:
		result = ((SnmpMibTable)node.accessDomainTable()).getNext(indexes,
									  depth+1);
		// Puts arc 1 in front of the table's answer, so the returned OID includes the table arc
		// below this group.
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
	    // Any failure on the current arc restarts the walk at the next registered identifier, so
	    // an empty or unreadable subtree is skipped instead of ending getNext.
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

	// Writes use the same dispatch as get, so a set under arc 1 reaches the table at depth+1.
	switch((int)indexes[depth]) {
	case 1:
	    return ((SnmpMibTable)node.accessDomainTable()).set(x, indexes,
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

	// check mirrors set so that validation and the later write take the same path.
	switch((int)indexes[depth]) {
	case 1:
	    ((SnmpMibTable)node.accessDomainTable()).
		check(x, indexes, depth+1);
	    return;
	default:
	    super.check(x, indexes, depth);
	}
    }

    /**
     * Must be given the group's MBean before any request is served.
     */
    protected void setInstance(DomainMBean variable) {
	this.node = variable;
    }
}

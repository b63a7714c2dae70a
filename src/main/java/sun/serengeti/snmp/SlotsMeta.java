/*
 * Handles SNMP requests for the group that holds the slot table. Anything under arc 1 goes to the
 * SnmpMibTable returned by the SlotsMBean's accessSlotTable, and other arcs go to SnmpMibGroup.
 * The bean is set through setInstance and must be present before any request. get, set and check
 * reject an OID with no arc left at depth with status 6, while getNext restarts from the start of
 * the group and, on failure, moves on to the next registered arc.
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

public class SlotsMeta extends SnmpMibGroup
    implements Serializable {

    // MBean instance
    private SlotsMBean node;

    public SlotsMeta(SnmpMib myMib) {
	// Registers arc 1 as the group's only variable; an IllegalAccessException is rethrown as a
	// RuntimeException that carries only its message.
	try {
	    // Register all variables.
	    registerVariable(1);
	}
	catch(IllegalAccessException x) {
	    // Wrap it into a runtime exception.
	    throw new RuntimeException(x.getMessage());
	}

    }

    public SnmpValue get(long[] oid, int depth)
            throws SnmpStatusException {
        boolean lastInstance = false;
        int len = oid.length;

        if (depth >= len)
            throw new SnmpStatusException
                (6);

        if (depth + 2 == len) {
            if (oid[len - 1] == 0) {
                lastInstance = true;
            }
        } else lastInstance = false;

        switch((int) oid[depth]) {
	    case 1:
	        // The table receives depth+1, so it reads its own arcs past the group arc.
	        return ((SnmpMibTable) node.accessSlotTable()).get(oid, 
                    depth+1);

            default:
                return super.get(oid, depth);
        }
    }

    public SnmpVarBind getNext(long[] oid, int depth) 
        throws SnmpStatusException {

        // 0) empty remainder: start from the first entry
        if (oid.length <= depth) {
            long[] nextOid = {-1};
            return getNext(nextOid, 0);
        }

        // 1) get first var
        int nextVal = (int) oid[depth];
        SnmpValue val = null;
        SnmpVarBind bind = null;
        try {
            switch(nextVal) {

	        case 1:
	            // insertInOid(1) puts the group arc in front of the table's binding, so a table
	            // OID such as 1.2.3 is returned as 1.1.2.3.
	            bind = ((SnmpMibTable) node.accessSlotTable()).getNext(
                        oid, depth+1);
                    bind.insertInOid(1);
                    return bind;

                default:
                    // Sub-arcs of the group go to SnmpMibGroup. Otherwise a scalar-style binding
                    // is built from the current arc when it is the last one given, or from the
                    // following varList arc when more arcs follow.
                    if (isSubArc(nextVal))
                        return super.getNext(oid, depth);
                    long[] soid = new long[2];
                    if (depth+1 == oid.length) {
                        soid[0] = nextVal;
                    } else {
                        soid[0] = SnmpMibNode.getNextIdentifier(varList,
                            oid[depth]);
                    }
                    soid[1] = 0;
                    val = get(soid, 0);
                    return new SnmpVarBind(new SnmpOid(soid), val);
            }
        } catch (SnmpStatusException x) {
	    // Attempt at the next entry
	    long[] nextOid = new long[1];
	    // Any status failure above skips to the arc after oid[depth] in varList and retries from a
	    // one-arc OID.
	    nextOid[0] = SnmpMibNode.getNextIdentifier(varList, oid[depth]);
	    return getNext(nextOid, 0);
        }

    }

    public SnmpValue set(SnmpValue value, long[] oid, int depth)
        throws SnmpStatusException {

        int len = oid.length;

        if (depth >= len)
            throw new SnmpStatusException
                (6);

        boolean lastInstance = false;
        if (depth == len - 2) {
            if (oid[len - 1] == 0) {
                lastInstance = true;;
            }
        } else lastInstance = false;

        switch((int) oid[depth]) {

	    case 1:
		return ((SnmpMibTable) node.accessSlotTable()).set(value, 
                    oid, depth+1);

            default:
                return super.set(value, oid, depth);
        }	
    }

    public void check(SnmpValue value, long[] oid, int depth)
        throws SnmpStatusException {

        int len = oid.length;

        if (depth >= len)
            throw new SnmpStatusException
                (6);

        boolean lastInstance = false;
        if (depth + 2 == len) {
            if (oid[len - 1] == 0) {
                lastInstance = true;
            }
        } else lastInstance = false;

        switch((int) oid[depth]) {

	    case 1:
                ((SnmpMibTable) node.accessSlotTable()).check(value, 
                    oid, depth+1);
                break;

            default:
                super.check(value, oid, depth);
                break;
        }
    }
    
    protected void setInstance(SlotsMBean mbean) {
        node = mbean; 
    }
}

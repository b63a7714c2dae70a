/*
 * Routes SNMP get, getNext, set and check requests for the l2Board group: arc 1 goes to the L2
 * board table reached through the L2BoardMBean node, and any other arc goes to the SnmpMibGroup
 * base class. setInstance must supply the node before requests arrive, since every arc-1 dispatch
 * calls node.accessL2BoardTable(). Each method reads the arc at name[depth] and passes depth+1 to
 * the table so the table parses the rest of the OID.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * @see L2BoardMBean
 */
public class L2BoardMeta extends SnmpMibGroup
    implements java.io.Serializable {

    /**
     * Constructor for the "l2Board" group.
     */
    public L2BoardMeta(SnmpMib myMib) {

	try {

	    // Registers arc 1, the table, as the group's only variable; getNext later searches varList
	    // for the arc that follows an unknown one.
	    registerVariable(1);

	} catch (java.lang.IllegalAccessException x) {
	    throw new RuntimeException(x.getMessage());
	}

    }

    /**
     * Get the value of a scalar variable
     */
    public SnmpValue get(long[] name, int depth)
	throws SnmpStatusException {

        final int nameLength = name.length;

	// A name that ends at or before this group's arc has nothing to select, so it is refused with
	// noAccess.
	if (depth >= nameLength) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	}

	switch ((int)name[depth]) {

	case 1:
	    return ((SnmpMibTable)node.accessL2BoardTable()).get(name, depth+1);

	default:
	    return super.get(name,depth);
	}

    }

    public SnmpVarBind getNext(long[] name, int depth)
	throws SnmpStatusException {

	if (name.length <= depth) {
	    // An exhausted name restarts the walk from arc -1, which sorts before the registered arc
	    // 1, so the group's first variable is returned.
	    return getNext(new long[] {-1L}, 0);
	}

	final int id = (int)name[depth];

	SnmpVarBind var = null;

	try {


	    switch(id) {

	    case 1:
		var = ((SnmpMibTable)node.accessL2BoardTable()).getNext(name, depth+1);
		// Puts the table's arc 1 at the front of the OID the table returned, so the result names
		// the row under this group.
		var.insertInOid(1);
		return var;

	    default:
		if (isSubArc(id))
		    return super.getNext(name, depth);

		final long[] newName = new long[2];
		if (depth+1 == name.length) { 
		    newName[0]=id;
		} else {
		    newName[0] = getNextIdentifier(varList, name[depth]);
		}
		newName[1] = 0;
		final SnmpValue value = this.get(newName,0);
		final SnmpOid nextoid = new SnmpOid(newName);
		var = new SnmpVarBind(nextoid,value);
		break;
	    }

	    return var;

	} catch(SnmpStatusException SnmpStrExc) {

	    final long[] newName = new long[1];
	    newName[0] = getNextIdentifier(varList, name[depth]);
	    return getNext(newName, 0);
	}
    }

    /**
     * Set the value of a scalar variable
     */
    public SnmpValue set(SnmpValue x, long[] name, int depth)
	throws SnmpStatusException {

        final int nameLength = name.length;

	if (depth >= nameLength) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	}

	switch ((int)name[depth]) {

	case 1:
	    return ((SnmpMibTable)node.accessL2BoardTable()).set(x,name, depth+1);

	default:
	    return super.set(x,name,depth);
	}
    }

    public void check(SnmpValue x, long[] name, int depth)
	throws SnmpStatusException {

        final int nameLength = name.length;

	if (depth >= nameLength) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	}

	switch ((int)name[depth]) {

	case 1:
	    ((SnmpMibTable)node.accessL2BoardTable()).check(x,name,depth+1);
	    break;

	default:
	    super.check(x,name,depth);

	}
    }

    protected void setInstance(L2BoardMBean var) {
	node = var;
    }

    private L2BoardMBean node;

}

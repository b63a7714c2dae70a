/*
 * Routes SNMP get, getNext, set and check requests for the power supply group: arc 1 is the power
 * supply table obtained from the PowerSupplyMBean node, and other arcs fall through to
 * SnmpMibGroup. The node must be set through setInstance first, because every arc-1 request calls
 * node.accessPsTable(). Each method hands depth+1 to the table so that it parses the column and
 * row arcs.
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
 * @see PowerSupplyMBean
 */
public class PowerSupplyMeta extends SnmpMibGroup
    implements java.io.Serializable {

    /**
     * Constructor for the "PowerSupply" group.
     */
    public PowerSupplyMeta(SnmpMib myMib) {

	try {

	    // Arc 1 is the only registered variable, so varList holds just the table arc.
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

	if (depth >= nameLength) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess);
	}

	switch ((int)name[depth]) {

	case 1:
	    return ((SnmpMibTable)node.accessPsTable()).get(name, depth+1);

	default:
	    return super.get(name,depth);
	}

    }

    public SnmpVarBind getNext(long[] name, int depth)
	throws SnmpStatusException {

	if (name.length <= depth) {
	    // With no arc left at depth, the walk restarts at -1, below arc 1, which yields the first
	    // table entry.
	    return getNext(new long[] {-1L}, 0);
	}

	final int id = (int)name[depth];

	SnmpVarBind var = null;

	try {


	    switch(id) {

	    case 1:
		var = ((SnmpMibTable)node.accessPsTable()).getNext(name, depth+1);
		// The table's result lacks this group's arc, so 1 is inserted at the front of its OID.
		var.insertInOid(1);
		return var;

	    default:
		if (isSubArc(id))
		    return super.getNext(name, depth);

		final long[] newName = new long[2];
		// When the name stops at this arc, the arc itself is used; a longer name has already
		// passed it, so the next registered arc is taken instead. Instance suffix 0 is then
		// appended.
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

	    // Any status error from the lookups moves on to the registered arc after name[depth] and
	    // restarts from depth 0 with that single arc.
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
	    return ((SnmpMibTable)node.accessPsTable()).set(x,name, depth+1);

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
	    ((SnmpMibTable)node.accessPsTable()).check(x,name,depth+1);
	    break;

	default:
	    super.check(x,name,depth);

	}
    }

    protected void setInstance(PowerSupplyMBean var) {
	node = var;
    }

    private PowerSupplyMBean node;

}

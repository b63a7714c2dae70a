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

/**
 * This class is the SNMP Meta class for handling the collection of WCI's.
 */
public class WciMeta extends SnmpMibGroup implements Serializable
{
    private WciMBean                           node;

    public WciMeta(SnmpMib myMib) {
        // Register the wci module table entry so requests are forwarded to it.
        try {
            // Arc 1 is the only registered variable; it is the WCI module table.
            registerVariable(1L);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Get the variable's value.
     * @exception SnmpStatusException Raised with <CODE>SnmpStatusException.noAccess</CODE>
     * if the oid is too short, or by the table or the super class if the variable is not available.
     * @exception IndexOutOfBoundsException If the oid is out of bounds.
     */
    public SnmpValue get(long[] var, int depth) throws SnmpStatusException {

	int length = var.length;
        int id;

        // An OID that ends at or before this group's depth has no variable to read.
        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        boolean done = (depth+2) == length;
        if (var[length-1] != 0)
            done = false;

        // Arc 1 hands the rest of the OID to the table one level deeper; other arcs go to the
        // group base class.
        switch((int)var[depth]) {
        case 1:
            // it's a table entry
            SnmpMibTable table = (SnmpMibTable)
                (node.accessWciModTable());
            return table.get(var,depth+1);
        default:
	    return super.get(var,depth);
        }
    }

    /**
     * Get the variable next to the one specified.
     * @exception SnmpStatusException If there is no next variable.
     * @exception IndexOutOfBoundsException If the oid is out of bounds.
     */
    public SnmpVarBind getNext(long[] var, int depth) throws SnmpStatusException {

	int varint=0;
	SnmpVarBind sni = null;

        // An OID that ends here is restarted from arc -1, so the walk begins at the first
        // registered variable.
        if (var.length <= depth) {

            var = new long[1];
            var[0] = -1;

            return getNext(var,0);
        }

	varint=(int)var[depth];

	try {
            switch(varint) {
            case 1:
                // it's a table entry
                SnmpMibTable table = (SnmpMibTable)
                    node.accessWciModTable();
                sni=table.getNext(var,depth+1);
		// The table returns an OID relative to itself, so arc 1 is prepended to place it under
		// this group.
		sni.insertInOid(1);
                return sni;
	    default:

		// Sub-arcs are resolved by the base class; anything else is answered as a scalar instance
		// with trailing arc 0.
		if (isSubArc(varint)) {
		    return super.getNext(var,depth);
		}

		long [] nextvar = new long[2];
		if (depth + 1 == var.length) {
		    nextvar[0] = varint;
		} else {
		    nextvar[0] = SnmpMibNode.getNextIdentifier(varList,
							       var[depth]);
		}
		nextvar[1] = 0;

		SnmpValue value = get(nextvar,0);
		sni = new SnmpVarBind(new SnmpOid(nextvar), value);

		return sni;
	    }
	} catch (SnmpStatusException e) {
	    // On failure the walk skips to the next registered identifier after the current arc and
	    // retries from there.
	    long[] nextId = new long[1];
	    // compute the next identifier following the ill-formed one.
	    nextId[0] = SnmpMibNode.getNextIdentifier(varList,var[depth]);
	    return getNext(nextId,0);
	}
    }

    /**
     * Set the specified variable. Table entries are forwarded to the wci module table.
     * @exception SnmpStatusException If the variable cannot be set.
     * @exception IndexOutOfBoundsException If the oid is out of bounds.
     */
    public SnmpValue set(SnmpValue x, long[] var, int depth) throws SnmpStatusException {
        int length = var.length;
        boolean done = true;

        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        // Same depth guard as get; table OIDs are forwarded with depth advanced past arc 1.
        if ((depth == (length-2)) && (var[length-1] == 0))
            done = false;

        switch((int)var[depth]) {
        case 1:
            // it's a table entry
            SnmpMibTable table = (SnmpMibTable)
                (node.accessWciModTable());
            return table.set(x,var,depth+1);
        default:
	    return super.set(x,var,depth);
        }
    }

    /**
     * Check if the affectation of the specified variable is valid. Table entries are
     * forwarded to the wci module table.
     * @exception SnmpStatusException If the variable cannot be set.
     * @exception IndexOutOfBoundsException If the oid is out of bounds.
     */
    public void check(SnmpValue x, long[] var, int depth) throws SnmpStatusException {
        int length = var.length;
        boolean done = true;

        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        // Like set, check forwards arc 1 to the table and everything else to the base class.
        if ((depth+2) == length)
            if (var[length-1] == 0)
                done = false;

        switch((int)var[depth]) {
        case 1:
            // it's a table entry
            SnmpMibTable table = (SnmpMibTable)
                (node.accessWciModTable());
            table.check(x,var,depth+1);
	    return;
        default:
	    super.check(x,var,depth);
	    return;
        }
    }

    /** Set the MBean served by this meta class. */
    protected void setInstance(WciMBean var)
    {
        // Must be called before any request, since get, getNext, set and check dereference node.
        this.node = var;
    }
}

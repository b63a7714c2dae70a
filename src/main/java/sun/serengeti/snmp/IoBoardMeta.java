/*
 * Routes SNMP get, getNext, set and check requests for arc 1, the only arc this group registers,
 * to the I/O board table of the bound IoBoardMBean. Each call passes pos + 1, so the table sees
 * only the part of the OID after its own arc. Any other arc is handed to SnmpMibGroup. setInstance
 * must be called before any request, because node is null until then. getNext handles an
 * incomplete OID, and a failure inside the subtable, by restarting at the next registered
 * identifier.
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

public class IoBoardMeta extends SnmpMibGroup implements Serializable {

    /**
     * This field is null after construction and is filled only by setInstance.
     */
    private IoBoardMBean node;

    // Constructor for the "ioBoard" group
    // ------------------------------------
    public IoBoardMeta(SnmpMib myMib) {
        // Initialize the list of variables
        try {
            // Registers arc 1, the table, as the group's single variable. The checked exception is
            // rethrown unchecked with only its message, so the cause is dropped.
            registerVariable (1);
        } catch (IllegalAccessException e) {
            throw new RuntimeException (e.getMessage());
        }

    }

    // Method for accessing attribute values
    // --------------------------------------
    public SnmpValue get(long[] oid, int pos) throws SnmpStatusException {
        int id = 0;
        int length = oid.length;

        // An OID that ends at or before this group's level names no variable, so the request is
        // refused with noAccess.
        if (pos >= length) {
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }
        if (pos + 2 == length) {
            if (oid[length - 1] == 0) {
                id = 0;
            }

        }

        // The request is dispatched on the arc at pos. For example, oid {1, 1, 2, 5} with pos 0
        // goes to the table with pos 1, so the table reads arcs {1, 2, 5}.
        switch ((int) oid[pos]) {
            case 1: {
                SnmpMibTable group = (SnmpMibTable)
                    node.accessIoBoardTable();
                return group.get(oid, pos + 1);
            }
            default:
                return super.get(oid, pos);
        }
    }

    public SnmpVarBind getNext(long[] oid, int pos) 
	throws SnmpStatusException {

	// The value -1 lies below every arc, so the next identifier found after it is the group's
	// first one.
	if (oid.length <= pos) {
	    // The oid is not complete, so start at 0
	    //
	    return this.getNext(new long[]{-1}, 0);
        }

        int id = (int) oid[pos];
        SnmpValue v = null;

        try {
            switch (id) {
                case 1: {

                    SnmpMibTable group = (SnmpMibTable)
                        node.accessIoBoardTable();
                    SnmpVarBind svb = group.getNext(oid, pos + 1);
                    // The table answers with an OID relative to itself, and inserting arc 1 makes
                    // that OID relative to this group.
                    svb.insertInOid(1);
                    return svb;
                }

                default:
                    // Arcs that SnmpMibGroup knows as sub-arcs are left to its own getNext.
                    if (isSubArc(id)) 
                        return super.getNext(oid, pos);

                    // For a scalar, this builds the two-arc instance OID {id, 0}. If the request
                    // ends at pos, the arc itself is used, for example {2} becomes {2, 0}.
                    // Otherwise the next registered arc after oid[pos] is used.
                    long[] resOid = new long[2];

                    if (pos + 1 == oid.length) 
                        resOid[0] = id;
                    else
                        resOid[0] = getNextIdentifier(varList, oid[pos]);

                    resOid[1] = 0;

                    SnmpValue val = get(resOid, 0);
                    return new SnmpVarBind(new SnmpOid(resOid), val);
            }

        } catch (SnmpStatusException s) {
	    // If the status exception came from a complex subtable,
	    // try to grab the value of our next sibling
	    //
	    return this.getNext(new long[]{getNextIdentifier(varList, oid[pos])}, 0);
        }
    }

    // Method for modifying read-writable attributes
    // ---------------------------------------------
    public SnmpValue set(SnmpValue x, long[] oid, int pos) throws SnmpStatusException {
        int id = 1;
        int length = oid.length;

        if (pos >= length) {
            // Numeric status 6 is raised when the OID has no arc at pos, whereas get and check
            // raise noAccess in that case.
            throw new SnmpStatusException (6);
        }
        if (pos == length - 2) {
            if (oid[length - 1] == 0) {
                id = 1;
            }

        }
        // Writes to arc 1 go to the table's own set, and the value the table returns is passed
        // back unchanged.
        switch ((int) oid[pos]) {
            case 1: {
                SnmpMibTable group = (SnmpMibTable)
                    node.accessIoBoardTable();
                return group.set(x, oid, pos + 1);
            }
            default:
                return super.set(x, oid, pos);
        }
    }

    public void check(SnmpValue x, long[] oid, int pos) throws SnmpStatusException {
        int id = 1;
        int length = oid.length;
        if (pos >= length) {
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }

        if (pos + 2 == length) {
            if (oid[length - 1] == 0) {
                id = 1;
            }

        }

        switch ((int) oid[pos]) {
            case 1: {
                SnmpMibTable group = (SnmpMibTable)
                    node.accessIoBoardTable();
                // This only validates the value. An exception from the table rejects the write
                // before any set takes place.
                group.check(x, oid, pos + 1);
                break;
            }
            default:
                super.check(x, oid, pos);

        }

    }
    /**
     * Binds the MBean whose table all four request methods use. It must run before the first
     * request arrives.
     */
    protected void setInstance(IoBoardMBean node) {
        this.node = node;
    }
}

/*
 * Serves the seven scalar variables of the SNMP system group, arcs 1 through 7, by turning get,
 * get-next, set and check requests into calls on a SystemMBean. The MBean comes in through
 * setInstance and is kept in one field, so it must be bound before any request reaches get, set or
 * check. Each request passes an OID array and a depth: the arc at that depth picks the variable,
 * and the instance suffix must be a single 0. Arcs 4, 5 and 6 take SnmpString writes, which check
 * validates through the MBean before set applies them. Arcs 1, 2, 3 and 7 refuse writes as
 * read-only, and unknown arcs go to the SnmpMibGroup base.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpTimeticks;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;


/**
 * The class is used for implementing the "System" group.
 */
public class SystemMeta extends SnmpMibGroup
    implements Serializable  {

    /**
     * Target of every read, write and check. It stays null until setInstance runs, and each
     * request uses it without a null test.
     */
    private SystemMBean node;
    /**
     * Constructor for the "System" group.
     */
        public SystemMeta(SnmpMib myMib) {
        // Registers arcs 1 to 7 with the base group; that registered list is what
        // getNextIdentifier walks in getNext. An IllegalAccessException from registration is
        // rethrown unchecked, keeping only its message.
        try  {
            registerVariable(6L);
            registerVariable(5L);
            registerVariable(4L);
            registerVariable(3L);
            registerVariable(2L);
            registerVariable(1L);
            registerVariable(7L);
            return ;
        }
        catch(IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns the value for the arc at var[depth]. For example, var {5, 0} at depth 0 gives len 2,
     * so depth + 2 == len and var[1] is 0; that marks a leaf and returns sysName as an SnmpString.
     * {5} or {5, 1} leaves isLeaf false and raises noSuchName. Arcs 1, 4, 5 and 6 give strings, 2
     * an OID, 3 timeticks and 7 an integer.
     */
    public SnmpValue get(long[] var, int depth)
        throws SnmpStatusException {
        SnmpValue result = null;
        boolean isLeaf = false;
        int len = var.length;

        // No arc remains at depth, so there is no variable to name.
        if (depth >= len)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        // Only an OID that ends exactly one arc after the variable arc, with that arc 0, is an
        // instance. Longer or shorter suffixes keep isLeaf false.
        if (depth+2 == len)
            isLeaf = (var[len-1] == 0);

        switch((int)var[depth]) {
        case 6:
            if (isLeaf) {
                result = new SnmpString(node.getSysLocation());
                break;
            }
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 5:
            if (isLeaf) {
                result = new SnmpString(node.getSysName());
                break;
            }
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 4:
            if (isLeaf) {
                result = new SnmpString(node.getSysContact());
                break;
            }
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 3:
            if (isLeaf) {
                result = new SnmpTimeticks(node.getSysUpTime());
                break;
            }
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 2:
            if (isLeaf) {
                result = new SnmpOid(node.getSysObjectID());
                break;
            }
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 1:
            if (isLeaf) {
                result = new SnmpString(node.getSysDescr());
                break;
            }
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 7:
            if (isLeaf) {
                result = new SnmpInt(node.getSysServices());
                break;
            }
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        // Arcs not handled here, including sub-arcs registered in the base group, are resolved by
        // SnmpMibGroup.
        default:
            result = super.get(var, depth);
            break;
        }
        return result;
    }

    /**
     * Finds the first readable variable after var from depth on. It returns it as a binding whose
     * OID is the variable arc followed by 0.
     */
    public SnmpVarBind getNext(long[] var, int depth)
        throws SnmpStatusException {
        // An OID that ends before depth is treated as the start of the group, and the search is
        // rerun on the single arc -1 at depth 0.
        if (var.length <= depth) {
            long[] nvar = new long[1];
            nvar[0] = -1;
            return getNext(nvar, 0);
        }
        int id = (int) var[depth];
        try {
            switch(id) {
            default:
            {
                // Sub-arcs that the base group manages carry on the walk themselves.
                if (isSubArc(id)) {
                    return super.getNext(var, depth);
                }
                long [] nvar = new long[2];
                // If var stops at the variable arc, e.g. {5}, the next instance is {5, 0} on the
                // same arc. If anything follows, e.g. {5, 0}, the arc after 5 in varList is used
                // instead, since {5, 0} is not after itself.
                if (depth+1 == var.length) {
                    nvar[0]=id;
                } else {
                    nvar[0]=SnmpMibNode.getNextIdentifier(varList,
                                                          var[depth]);
                }
                nvar[1] = 0;
                // get throws when the chosen arc is not a readable leaf, and that sends control to
                // the fallback below.
                SnmpValue val = get(nvar,0);
                return new SnmpVarBind(new SnmpOid(nvar),val);
            }
            }
        }
        // Fall back to the next registered variable.
        catch(SnmpStatusException s) {
            // Recurses with the identifier after var[depth], so each failure moves the walk one
            // registered arc further on.
            long [] nvar = new long[1];
            nvar[0]=SnmpMibNode.getNextIdentifier(varList,
                                                  var[depth]);
            return getNext(nvar,0);
        }
    }

    /**
     * Applies a write at var[depth]. It returns the value read back from the MBean after the
     * setter runs, so the reply shows what the MBean stored.
     */
    public SnmpValue set(SnmpValue value, long[] var, int depth)
        throws SnmpStatusException {
        // Unlike get, isLeaf starts true here. Only a suffix of exactly one non-zero arc clears
        // it, so a bare arc such as {5} still goes to the setter.
        boolean isLeaf = true;
        int len = var.length;

        if (depth >= len)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        if (depth==len-2)
            isLeaf = (var[len-1] == 0);

        switch((int)var[depth]) {
        case 6:
        {
            if (!isLeaf)
                throw new
                SnmpStatusException(SnmpStatusException.noSuchName);
            // Only SnmpString values are accepted for the writable strings. Any other type yields
            // badValue before the MBean is touched.
            if (value instanceof SnmpString) {
                node.setSysLocation(((SnmpString) value).toString());
                return
                    new SnmpString(node.getSysLocation());
            }
            else throw new
                     SnmpStatusException(SnmpStatusException.
                                         badValue);
        }
        case 5:
        {
            if (!isLeaf)
                throw new
                SnmpStatusException(SnmpStatusException.noSuchName);
            if (value instanceof SnmpString) {
                node.setSysName(((SnmpString) value).toString());
                return
                    new SnmpString(node.getSysName());
            }
            else throw new
                     SnmpStatusException(SnmpStatusException.
                                         badValue);
        }
        case 4:
        {
            if (!isLeaf)
                throw new
                SnmpStatusException(SnmpStatusException.noSuchName);
            if (value instanceof SnmpString) {
                node.setSysContact(((SnmpString) value).toString());
                return
                    new SnmpString(node.getSysContact());
            }
            else throw new
                     SnmpStatusException(SnmpStatusException.
                                         badValue);
        }
        // Arcs 3, 2, 1 and 7 accept no writes: a bad suffix gives noSuchName and a valid instance
        // gives readOnly.
        case 3:
        {
            if (!isLeaf)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        else
            throw new SnmpStatusException(SnmpStatusException.
                                          readOnly);
        }
        case 2:
        {
            if (!isLeaf)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        else
            throw new SnmpStatusException(SnmpStatusException.
                                          readOnly);
        }
        case 1:
        {
            if (!isLeaf)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        else
            throw new SnmpStatusException(SnmpStatusException.
                                          readOnly);
        }
        case 7:
        {
            if (!isLeaf)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        else
            throw new SnmpStatusException(SnmpStatusException.
                                          readOnly);
        }
        default: return super.set(value, var, depth);
        }
    }

    /**
     * Validates a pending write without applying it, using the same arc and suffix rules as set.
     * The decoded string goes to the MBean's checker, which can throw to refuse the value.
     */
    public void check(SnmpValue value, long[] var, int depth)
        throws SnmpStatusException {
        boolean isLeaf = true;
        int len = var.length;

        if (depth >= len)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        if (depth+2 == len)
            isLeaf = (var[len-1] == 0);
        switch((int)var[depth]) {
        case 6:
            if (!isLeaf)
                throw new
                SnmpStatusException(SnmpStatusException.noSuchName);
            if (value instanceof SnmpString) {
                node.checkSysLocation(((SnmpString) value).toString());break;
            }
            else throw new
                     SnmpStatusException(SnmpStatusException.
                                         badValue);
        case 5:
            if (!isLeaf)
                throw new
                SnmpStatusException(SnmpStatusException.noSuchName);
            if (value instanceof SnmpString) {
                node.checkSysName(((SnmpString) value).toString());break;
            }
            else throw new
                     SnmpStatusException(SnmpStatusException.
                                         badValue);
        case 4:
            if (!isLeaf)
                throw new
                SnmpStatusException(SnmpStatusException.noSuchName);
            if (value instanceof SnmpString) {
                node.checkSysContact(((SnmpString) value).toString());break;
            }
            else throw new
                     SnmpStatusException(SnmpStatusException.
                                         badValue);
        case 3:
        {
            if (!isLeaf)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        else
            throw new SnmpStatusException(SnmpStatusException.
                                          readOnly);
        }
        case 2:
        {
            if (!isLeaf)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        else
            throw new SnmpStatusException(SnmpStatusException.
                                          readOnly);
        }
        case 1:
        {
            if (!isLeaf)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        else
            throw new SnmpStatusException(SnmpStatusException.
                                          readOnly);
        }
        case 7:
        {
            if (!isLeaf)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        else
            throw new SnmpStatusException(SnmpStatusException.
                                          readOnly);
        }
        // Arcs outside 1 to 7 are validated by the base group.
        default:
            super.check(value, var, depth);
            break;
        }
    }
    /**
     * Replaces the MBean that every later get, set and check acts on. There is one target per
     * instance at a time.
     */
    protected void setInstance(SystemMBean m) {
        node = m;
    }
}

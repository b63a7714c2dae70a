/*
 * Answers SNMP get, get-next, check and set requests for a group of 23 arcs under a single base
 * oid. Arcs 1 to 19 and 23 are scalars whose values are read from, or for arcs 1 and 2 written to,
 * the IpMBean held in node. Arcs 20, 21 and 22 are handed to the SnmpMibTable objects that node
 * returns, with the oid position moved one arc deeper. Any other arc is passed to the SnmpMibGroup
 * superclass. setInstance must supply node before any request reaches a case that uses it; until
 * then node is null.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;

import javax.management.snmp.SnmpCounter;
import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class IpMeta
    extends SnmpMibGroup
    implements Serializable {
    /**
     * Constructor for the "IpMeta" group.
     *
     * @param myMib The SNMP MIB
     */
    public IpMeta(SnmpMib myMib) {
      // Registers the 23 arcs this group answers for, 1 through 23, which also covers the arcs
      // that getNext's superclass and getNextIdentifier calls will look up.
      try {
          registerVariable(19) ;
          registerVariable(18) ;
          registerVariable(17) ;
          registerVariable(16) ;
          registerVariable(15) ;
          registerVariable(14) ;
          registerVariable(13) ;
          registerVariable(12) ;
          registerVariable(11) ;
          registerVariable(10) ;
          registerVariable(9) ;
          registerVariable(8) ;
          registerVariable(7) ;
          registerVariable(6) ;
          registerVariable(5) ;
          registerVariable(4) ;
          registerVariable(3) ;
          registerVariable(2) ;
          registerVariable(23) ;
          registerVariable(1) ;
          registerVariable(22) ;
          registerVariable(21) ;
          registerVariable(20) ;
      }    catch (IllegalAccessException e) {
        // Only the message is kept; the caught IllegalAccessException is not attached as a cause,
        // so its stack trace is lost.
        throw new RuntimeException(e.getMessage());
      }
    }


    /**
     * Get the value of a scalar object.
     */
    public SnmpValue get(long [] name, int depth)
        throws SnmpStatusException {
        final int   length = name.length ;
        boolean isScalar = false ;

        // name[depth] must exist because it selects the arc; an oid that ends before depth is
        // rejected with noAccess rather than noSuchName.
        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        // A scalar instance is exactly two arcs from depth, with the last arc 0. For example, name
        // {3,0} at depth 0 gives length 2 and name[1] == 0, so it is scalar. {3} or {3,1} is not,
        // so the case breaks and ends in noSuchName.
        if (depth + 2 == length)
            isScalar = (name[length - 1] == 0) ;

        switch ((int)name[depth]) {
        // Arcs 1, 2 and 13 are wrapped as SnmpInt and the other scalar arcs as SnmpCounter, always
        // from node's current value.
        case 1:
            if (isScalar)
                return new SnmpInt(node.getIpForwarding());
            // Each scalar case breaks only when the oid is not arc.0, which falls through to the
            // noSuchName throw after the switch.
            break;
        case 2:
            if (isScalar)
                return new SnmpInt(node.getIpDefaultTTL());
            break;
        case 3:
            if (isScalar)
                return new SnmpCounter(node.getIpInReceives());
            break;
        case 4:
            if (isScalar)
                return new SnmpCounter(node.getIpInHdrErrors());
            break;
        case 5:
            if (isScalar)
                return new SnmpCounter(node.getIpInAddrErrors());
            break;
        case 6:
            if (isScalar)
                return new SnmpCounter(node.getIpForwDatagrams());
            break;
        case 7:
            if (isScalar)
                return new SnmpCounter(node.getIpInUnknownProtos());
            break;
        case 8:
            if (isScalar)
                return new SnmpCounter(node.getIpInDiscards());
            break;
        case 9:
            if (isScalar)
                return new SnmpCounter(node.getIpInDelivers());
            break;
        case 10:
            if (isScalar)
                return new SnmpCounter(node.getIpOutRequests());
            break;
        case 11:
            if (isScalar)
                return new SnmpCounter(node.getIpOutDiscards());
            break;
        case 12:
            if (isScalar)
                return new SnmpCounter(node.getIpOutNoRoutes());
            break;
        case 13:
            if (isScalar)
                return new SnmpInt(node.getIpReasmTimeout());
            break;
        case 14:
            if (isScalar)
                return new SnmpCounter(node.getIpReasmReqds());
            break;
        case 15:
            if (isScalar)
                return new SnmpCounter(node.getIpReasmOKs());
            break;
        case 16:
            if (isScalar)
                return new SnmpCounter(node.getIpReasmFails());
            break;
        case 17:
            if (isScalar)
                return new SnmpCounter(node.getIpFragOKs());
            break;
        case 18:
            if (isScalar)
                return new SnmpCounter(node.getIpFragFails());
            break;
        case 19:
            if (isScalar)
                return new SnmpCounter(node.getIpFragCreates());
            break;
                case 20:
                        // The table arcs ignore isScalar; the table resolves every arc after the
                        // table arc itself, starting at depth + 1.
                        return ((SnmpMibTable)(node.accessIpAddrTable())).get(name,depth+1) ;
                case 21:
                        return ((SnmpMibTable)(node.accessIpRouteTable())).get(name,depth+1) ;
                case 22:
                        return ((SnmpMibTable)(node.accessIpNetToMediaTable())).get(name,depth+1) ;
        case 23:
            if (isScalar)
                return new SnmpCounter(node.getIpRoutingDiscards());
            break;
        default:
            // Arcs outside 1 to 23 are resolved by SnmpMibGroup.get.
            return super.get(name, depth) ;
        }

        // Reached only by a scalar arc whose instance part is not the single arc 0.
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    /**
     * Get the next oid for this group.
     */
    public SnmpVarBind getNext(final long[] name, final int depth)
        throws SnmpStatusException {

        // With nothing left at depth, the walk restarts from {-1}. Because no registered arc
        // matches -1, the get on {-1,0} fails, and the catch below steps to the first arc in
        // varList.
        if (name.length <= depth) {
            long [] n = new long[1] ;
            n[0] = -1 ;
            return getNext(n, 0) ;
        }
        SnmpValue result = null;
        int id = (int) name[depth];
        try {
            switch(id) {
            case 20:
                // The table walks the part of the oid below its own arc. If the table has no
                // further entry and throws, the catch moves on to the next group arc.
                SnmpVarBind result20  =
                    ((SnmpMibTable)node.accessIpAddrTable()).getNext(name, depth+1) ;
                // The table's varbind oid starts below the table arc, so 20 is put in front to
                // make the oid relative to this group again; arcs 21 and 22 do the same.
                result20.insertInOid(20) ;
                return result20;
            case 21:
                SnmpVarBind result21  =
                    ((SnmpMibTable)node.accessIpRouteTable()).getNext(name, depth+1) ;
                result21.insertInOid(21) ;
                return result21;
            case 22:
                SnmpVarBind result22  =
                    ((SnmpMibTable)node.accessIpNetToMediaTable()).getNext(name, depth+1) ;
                result22.insertInOid(22) ;
                return result22;
            default:
                // Arcs that isSubArc reports are walked by the superclass instead of being treated
                // as scalars here.
                if (isSubArc(id))
                    return super.getNext(name, depth);
                long[] nextname = new long[2];
                // When the oid stops at the arc itself, the next oid is that arc's own instance;
                // for example, {3} leads to {3,0}.
                if(depth + 1 == name.length) {
                    nextname[0] = id;
                } else {
                    // Otherwise the walk is already at or past this arc's instance, so it jumps to
                    // the next arc in varList; for example, {3,0} leads to 4.0.
                    nextname[0] = SnmpMibNode.getNextIdentifier(varList, name[depth]);
                }
                nextname[1] = 0;
                // get throws when nextname is not a scalar instance, for example a table arc such
                // as {20,0} or an arc unknown to this group. That sends control to the catch.
                result = get(nextname, 0);
                SnmpVarBind varbind =
                    new SnmpVarBind(new SnmpOid(nextname), result);
                return varbind;
            }
        } catch (SnmpStatusException x) {
            // Retries from the arc after name[depth] with a one-arc oid. A scalar then yields
            // arc.0, and a table arc re-enters its table case from its first entry. If
            // getNextIdentifier finds no later arc and throws here, that exception leaves getNext.
            long[] nextname = new long[1];
            nextname[0] = SnmpMibNode.getNextIdentifier(varList, name[depth]);
            return getNext(nextname, 0);
        }
    }


    /**
     * "Check" of a SnmpVarBind for this group.
     * This method checks the new value pointed by the SnmpVarBind,
     * but does not apply the modification.
     * This method also indicates whether a SET operation can be performed on this group.
     * 
     * @param value The SnmpValue to be checked.
     * @param name The oid  of the variable to be checked.
     * @param depth The starting position in the oid.
     */
    public  void check(SnmpValue value, long [] name, int depth)
        throws SnmpStatusException {
        // Unlike in get, isScalar starts true, so it turns false only when exactly two arcs remain
        // from depth and the last one is not 0. For example, {1,0} and {1} both count as scalar,
        // but {1,5} does not.
        boolean isScalar = true ;
        final int   length = name.length ;

        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        if (depth + 2 == length)
            isScalar = (name[length - 1] == 0) ;

        switch ((int)name[depth]) {
        case 1:
            if (isScalar) {
                if (value instanceof SnmpInt) {
                    try {
                            // The raw integer is wrapped in EnumATEST before node checks it. An
                            // IllegalArgumentException raised while building or checking that
                            // value is reported as badValue.
                            node.checkIpForwarding(new EnumATEST(((SnmpInt)value).toInteger()));
                    } catch (IllegalArgumentException ie) {
                        throw new SnmpStatusException(SnmpStatusException.badValue);
                    }
                    // break means the value was accepted; nothing has been changed yet.
                    break;
                }
                // Arc 1 accepts only SnmpInt; any other value type is a badValue.
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 2:
            if (isScalar) {
                if (value instanceof SnmpInt) {
                    // Any SnmpStatusException from node.checkIpDefaultTTL reaches the caller
                    // unchanged.
                    node.checkIpDefaultTTL(((SnmpInt)value).toInteger());
                    break;
                }
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 3:
            // Arcs 3 to 19 and 23 cannot be written, so a scalar instance gets readOnly and any
            // other oid under them gets noSuchName.
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 4:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 5:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 6:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 7:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 8:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 9:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 10:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 11:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 12:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 13:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 14:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 15:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 16:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 17:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 18:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 19:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
                case 20:
                        ((SnmpMibTable)node.accessIpAddrTable()).check(value, name,depth+1) ;
            break;
                case 21:
                        ((SnmpMibTable)node.accessIpRouteTable()).check(value, name,depth+1) ;
            break;
                case 22:
                        ((SnmpMibTable)node.accessIpNetToMediaTable()).check(value, name,depth+1) ;
            break;
        case 23:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        default:
            // Arcs outside 1 to 23 are checked by SnmpMibGroup.check.
            super.check(value, name, depth) ;
        }
    }

    /**
     * Modify the SnmpVarBind for a scalar object.
     * 
     * @param value The SnmpValue to be set.
     * @param name The oid  to be set.
     * @param depth The starting position in the oid.
     * 
     */
    public SnmpValue set(SnmpValue value, long [] name, int depth)
        throws SnmpStatusException {
        // Uses the same scalar rule as check, so an oid that passed check reaches the same case
        // here.
        boolean isScalar = true;
        final int   length = name.length ;

        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        if (depth == length - 2)
            isScalar = (name[length - 1] == 0) ;

        switch ((int)name[depth]) {
        case 1:
            if (isScalar) {
                if (value instanceof SnmpInt) {
                    try {
                            // Applies the value and then returns node's value read back, so the
                            // reply holds what node actually stored.
                            node.setIpForwarding(new EnumATEST(((SnmpInt)value).toInteger()));
                    } catch (IllegalArgumentException ie) {
                        throw new SnmpStatusException(SnmpStatusException.badValue);
                    }
                    return new SnmpInt(node.getIpForwarding());
                }
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
            // For the scalar arcs, a non-instance oid breaks out of the switch and ends in the
            // noSuchName throw below the switch.
            break;
        case 2:
            if (isScalar) {
                if (value instanceof SnmpInt) {
                    node.setIpDefaultTTL(((SnmpInt)value).toInteger());
                    return new SnmpInt(node.getIpDefaultTTL());
                }
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
            break;
        case 3:
            // The counter arcs stay read-only on set as well as on check.
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 4:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 5:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 6:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 7:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 8:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 9:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 10:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 11:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 12:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 13:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 14:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 15:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 16:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 17:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 18:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 19:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
                case 20:
                        // The table applies the value and supplies the returned SnmpValue itself.
                        return ((SnmpMibTable)node.accessIpAddrTable()).set(value, name,depth+1) ;
                case 21:
                        return ((SnmpMibTable)node.accessIpRouteTable()).set(value, name,depth+1) ;
                case 22:
                        return ((SnmpMibTable)node.accessIpNetToMediaTable()).set(value, name,depth+1) ;
        case 23:
            if (isScalar)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        default:
            // Arcs outside 1 to 23 are set by SnmpMibGroup.set.
            return super.set(value, name, depth) ;
        }
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    /**
     * Supplies the IpMBean that every scalar case reads or writes and that provides the three
     * tables. It must be called before requests arrive.
     */
    protected void setInstance(IpMBean node) {
        this.node = node;
    }

    /**
     * Holds the IpMBean shared by get, getNext, check and set. It is null until setInstance runs.
     */
    private IpMBean node ;
}

/*
 * Serves the scalar variables of the 1.3.6.1.2.1.11 group to an SNMP agent. The constructor
 * registers each arc, and get, getNext, set and check map the arc at var[depth] to a getter,
 * checker or setter on the SnmpMBean held in node. Arcs that match no case are passed to the
 * SnmpMibGroup superclass. Arc 30 is the only writable value, an integer wrapped in
 * EnumSnmpEnableAuthenTraps; every other handled arc is returned as a counter and refused on
 * write. setInstance must run before any request, because every handled case dereferences node.
 * getNext builds on get and on the registered arc list to step to the next instance that can
 * actually be read.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpCounter;
import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * Handles only the last arc of each variable. Callers pass the full OID together with depth, the
 * index of that arc, so the prefix before depth is never examined here.
 */
public class SnmpMeta extends SnmpMibGroup implements Serializable {
    
    /* pointer to the instance - start */
    private SnmpMBean node;
    /**
     * Binds the MBean that supplies and stores every value. Until this is called, node is null and
     * any request for a handled arc fails with a NullPointerException rather than an SNMP error.
     */
    protected void setInstance(SnmpMBean node) {
	this.node = node;
    }
    /* pointer to the instance - end */

    public SnmpMeta(SnmpMib mib) {
        // The mib argument is not stored; only the registered arcs and node shape the behaviour of
        // this group.
        super() ;
        // Registration fills the superclass arc list (varList) that getNext searches. An arc left
        // out here is never reached by a walk, even though get, set and check still handle it by
        // number. The calls follow no numeric order, so the list itself must not be assumed sorted
        // by call order.
        try {
            // The only arc that set and check can change; its value is an integer, not a counter.
            registerVariable(30L); // snmpEnableAuthenTraps
            // From here on every arc is a read-only counter that get returns as SnmpCounter.
            registerVariable(19L); // snmpInTraps
            registerVariable(18L); // snmpInGetResponses
            registerVariable(17L); // snmpInSetRequests
            registerVariable(16L); // snmpInGetNexts
            registerVariable(15L); // snmpInGetRequests
            registerVariable(14L); // snmpInTotalSetVars
            registerVariable(13L); // snmpInTotalReqVars
            registerVariable(12L); // snmpInGenErrs
            registerVariable(11L); // snmpInReadOnlys
            registerVariable(10L); // snmpInBadValues
            registerVariable(9L); // snmpInNoSuchNames
            registerVariable(29L); // snmpOutTraps
            registerVariable(8L); // snmpInTooBigs
            registerVariable(28L); // snmpOutGetResponses
            registerVariable(6L); // snmpInASNParseErrs
            registerVariable(27L); // snmpOutSetRequests
            registerVariable(5L); // snmpInBadCommunityUses
            registerVariable(26L); // snmpOutGetNexts
            registerVariable(4L); // snmpInBadCommunityNames
            registerVariable(25L); // snmpOutGetRequests
            registerVariable(3L); // snmpInBadVersions
            registerVariable(24L); // snmpOutGenErrs
            registerVariable(2L); // snmpOutPkts
            registerVariable(1L); // snmpInPkts
            registerVariable(22L); // snmpOutBadValues
            registerVariable(21L); // snmpOutNoSuchNames
            registerVariable(20L); // snmpOutTooBigs
        }
        catch(IllegalAccessException e) {
            // A registration failure is turned into an unchecked exception carrying only the
            // message, so the group is never built half-registered; the original exception and its
            // stack trace are dropped.
            throw new RuntimeException(e.getMessage()) ;
        }
    }


    /**
     * Get the value of a scalar variable.
     * @param var The variable identifier (OID).
     * @param depth The position of the variable identifier in the OID.
     * @exception SnmpStatusException The OID is not registered or is not a scalar one.
     */
    public SnmpValue get(long var[], int depth) throws SnmpStatusException {
        // cnt becomes 1 only for a scalar instance, that is, the arc at depth followed by exactly
        // one more arc equal to 0. For var {15, 0} at depth 0, dim is 2 and var[1] is 0, so cnt is
        // 1. For {15} or {15, 3}, cnt stays 0.
        int cnt = 0 ;
        // dim is used both for the bounds check and to locate the trailing instance arc at dim -
        // 1.
        int dim = var.length ;

        //- the depth must point inside the OID :
        if (depth >= dim) throw new SnmpStatusException(SnmpStatusException.noAccess) ;

        //- is it a scalar OID ? 
        if (depth + 2 == dim) cnt = (var[dim - 1] == 0) ? 1 : 0 ;

        // The arc is cast to int; the case labels are the registered arc numbers.
        switch((int)var[depth]) {
            // Each handled case returns only when cnt is 1; otherwise it breaks to the noSuchName
            // throw at the end.
            case 30: // 1.3.6.1.2.1.11.30
                // Reads from node on each request, so the value always reflects the MBean's
                // current state. Nothing is cached here.
                if (cnt == 1)
                    return new SnmpInt(node.getSnmpEnableAuthenTraps()) ;
                // A handled arc without the trailing 0, such as {30} or {30, 0, 1}, ends here and
                // is reported as noSuchName rather than passed to the superclass.
                break ;
            // Counter arcs wrap the MBean getter's result in SnmpCounter; only arc 30 uses
            // SnmpInt.
            case 19: // 1.3.6.1.2.1.11.19
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInTraps()) ;
                break ;
            case 18: // 1.3.6.1.2.1.11.18
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInGetResponses()) ;
                break ;
            case 17: // 1.3.6.1.2.1.11.17
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInSetRequests()) ;
                break ;
            case 16: // 1.3.6.1.2.1.11.16
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInGetNexts()) ;
                break ;
            case 15: // 1.3.6.1.2.1.11.15
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInGetRequests()) ;
                break ;
            case 14: // 1.3.6.1.2.1.11.14
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInTotalSetVars()) ;
                break ;
            case 13: // 1.3.6.1.2.1.11.13
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInTotalReqVars()) ;
                break ;
            case 12: // 1.3.6.1.2.1.11.12
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInGenErrs()) ;
                break ;
            case 11: // 1.3.6.1.2.1.11.11
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInReadOnlys()) ;
                break ;
            case 10: // 1.3.6.1.2.1.11.10
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInBadValues()) ;
                break ;
            case 9: // 1.3.6.1.2.1.11.9
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInNoSuchNames()) ;
                break ;
            case 29: // 1.3.6.1.2.1.11.29
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutTraps()) ;
                break ;
            case 8: // 1.3.6.1.2.1.11.8
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInTooBigs()) ;
                break ;
            case 28: // 1.3.6.1.2.1.11.28
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutGetResponses()) ;
                break ;
            case 6: // 1.3.6.1.2.1.11.6
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInASNParseErrs()) ;
                break ;
            case 27: // 1.3.6.1.2.1.11.27
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutSetRequests()) ;
                break ;
            case 5: // 1.3.6.1.2.1.11.5
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInBadCommunityUses()) ;
                break ;
            case 26: // 1.3.6.1.2.1.11.26
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutGetNexts()) ;
                break ;
            case 4: // 1.3.6.1.2.1.11.4
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInBadCommunityNames()) ;
                break ;
            case 25: // 1.3.6.1.2.1.11.25
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutGetRequests()) ;
                break ;
            case 3: // 1.3.6.1.2.1.11.3
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInBadVersions()) ;
                break ;
            case 24: // 1.3.6.1.2.1.11.24
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutGenErrs()) ;
                break ;
            case 2: // 1.3.6.1.2.1.11.2
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutPkts()) ;
                break ;
            case 1: // 1.3.6.1.2.1.11.1
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpInPkts()) ;
                break ;
            case 22: // 1.3.6.1.2.1.11.22
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutBadValues()) ;
                break ;
            case 21: // 1.3.6.1.2.1.11.21
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutNoSuchNames()) ;
                break ;
            case 20: // 1.3.6.1.2.1.11.20
                if (cnt == 1)
                    return new SnmpCounter(node.getSnmpOutTooBigs()) ;
                break ;
            // Only arcs outside the handled set reach the superclass, which may serve nested
            // groups or tables under this node.
            default:
                //- continue in super class :
                return super.get(var, depth) ;
        }
        

        //- if we reach this point then the OID is not valid :
        throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
    }


    /**
     * Returns the first readable instance after var, stepping one arc at a time through recursion.
     * Control ends either with a successful get or when an exception is raised outside the try
     * block, for example from the lookup in the catch.
     */
    public SnmpVarBind getNext(long var[], int depth) throws SnmpStatusException {


        //- if the depth is not inside the OID then start again from the first variable
        if (var.length <= depth) {
            // A one-arc OID holding -1 lies below every registered arc, all of which are positive,
            // so the walk restarts from the front of the group.
            long newvar[] = new long[1] ;
            newvar[0] = -1 ;
            // Depth 0 with a one-element array sends the recursive call down the depth + 1 ==
            // length branch.
            return getNext(newvar, 0) ;
        }

        //- if we reach this point then the depth is smaller than the OID length.
        SnmpVarBind res = null ;

        SnmpValue result = null ;

        // Cast to int, as in get; only the arc at depth steers the walk, and later arcs only
        // decide which branch is taken.
        int pos = (int)var[depth] ;



        // Any SnmpStatusException raised in this block, including one from super.getNext or from
        // get, moves the walk on to the arc after var[depth].
        try {
            switch(pos) {
                default:
                    //- If var[depth] is not a registered identifier then this is a 
                    //- sub-identifier from this node. Try a subtree operation      
                    if (isSubArc(pos)) {
                        // If the superclass walk throws SnmpStatusException, the catch below
                        // continues with the next registered arc of this group.
                        return super.getNext(var, depth) ;
                    }

                    //- Else return any next identifier ;
                    long pos1[] = new long[2] ;
                    // When the OID stops at the arc, as in {15}, the answer is that arc's own
                    // instance {15, 0}, which comes next in OID order. For a longer OID such as
                    // {15, 0}, that instance has already been passed, so the next identifier after
                    // 15 in varList is taken instead.
                    if (depth + 1 == var.length)
                        pos1[0] = (long)pos ;
                    else
                        pos1[0] = SnmpMibNode.getNextIdentifier(varList, var[depth]) ;

                    // Appends the 0 instance arc so that get sees a scalar OID and sets cnt to 1.
                    pos1[1] = 0L ;
                    // Calling get both fetches the value and validates the candidate. An arc that
                    // get rejects, or that the superclass cannot serve, throws here and is skipped
                    // by the catch.
                    result = get(pos1, 0) ;
                    // The returned OID is relative to this group, holding two arcs: the variable
                    // arc and 0.
                    res = new SnmpVarBind(new SnmpOid(pos1), result) ;
                    return res ;

            }
        }
        catch(SnmpStatusException e) {
           //- return next var id ;
           long pos2[] = new long[1] ;
           // Starts from var[depth] rather than the candidate that failed. In the longer-OID
           // branch the first retry therefore tries the same candidate again, and this time it
           // goes through the exact-length branch; only the following failure advances past it.
           pos2[0]  = SnmpMibNode.getNextIdentifier(varList, var[depth]) ;
           // The one-element OID sends the next round through the exact-length branch, so the
           // candidate is tried as {arc, 0}.
           return getNext(pos2, 0) ;
        }


        
    }


    /**
     * Set the value of a scalar variable.
     * @param val The variable value.
     * @param var The variable identifier (OID).
     * @param depth The position of the variable identifier in the OID.
     * @exception SnmpStatusException The OID is not registered or is not a scalar one.
     */
    public SnmpValue set(SnmpValue val, long var[], int depth) throws SnmpStatusException {
        // Unlike get, cnt starts at 1. Only an OID exactly two arcs past depth whose last arc is
        // not 0 counts as non-scalar. So {30} and {30, 0} both reach the setter, {15} and {15, 0,
        // 7} report readOnly, and {15, 3} reports noSuchName.
        int cnt = 1 ;
        int dim = var.length ;

        //- the depth must point inside the OID :
        if (depth >= dim) throw new SnmpStatusException(SnmpStatusException.noAccess) ;

        //- is it a scalar OID ? 
        if (depth == dim - 2) cnt = (var[dim - 1] == 0) ? 1 : 0 ;

        // Same dispatch on the arc at depth as get, with the same int cast.
        switch((int)var[depth]) {
            case 30: // 1.3.6.1.2.1.11.30
                // A non-scalar OID for arc 30 falls through to noSuchName.
                if (cnt == 0) {
                    break ;
                }
                // Only an SnmpInt carries an acceptable value; any other SnmpValue type is a
                // badValue.
                if (val instanceof SnmpInt) {
                    try {
                        // An IllegalArgumentException from building the enum value or from the
                        // setter is reported as badValue. Other runtime exceptions propagate
                        // unchanged.
                        node.setSnmpEnableAuthenTraps(new EnumSnmpEnableAuthenTraps(((SnmpInt)val).toInteger())) ;
                    }
                    catch(IllegalArgumentException e) {
                        throw new SnmpStatusException(SnmpStatusException.badValue) ;
                    }
                    // The response is read back from node after the write, so it shows what the
                    // MBean actually stored rather than the value that was requested.
                    return new SnmpInt(node.getSnmpEnableAuthenTraps()) ;
                }
                throw new SnmpStatusException(SnmpStatusException.badValue) ;
            case 19: // 1.3.6.1.2.1.11.19
                // Each counter arc refuses writes on any OID treated as scalar; the non-scalar
                // form breaks to noSuchName below.
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 18: // 1.3.6.1.2.1.11.18
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 17: // 1.3.6.1.2.1.11.17
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 16: // 1.3.6.1.2.1.11.16
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 15: // 1.3.6.1.2.1.11.15
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 14: // 1.3.6.1.2.1.11.14
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 13: // 1.3.6.1.2.1.11.13
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 12: // 1.3.6.1.2.1.11.12
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 11: // 1.3.6.1.2.1.11.11
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 10: // 1.3.6.1.2.1.11.10
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 9: // 1.3.6.1.2.1.11.9
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 29: // 1.3.6.1.2.1.11.29
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 8: // 1.3.6.1.2.1.11.8
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 28: // 1.3.6.1.2.1.11.28
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 6: // 1.3.6.1.2.1.11.6
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 27: // 1.3.6.1.2.1.11.27
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 5: // 1.3.6.1.2.1.11.5
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 26: // 1.3.6.1.2.1.11.26
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 4: // 1.3.6.1.2.1.11.4
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 25: // 1.3.6.1.2.1.11.25
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 3: // 1.3.6.1.2.1.11.3
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 24: // 1.3.6.1.2.1.11.24
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 2: // 1.3.6.1.2.1.11.2
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 1: // 1.3.6.1.2.1.11.1
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 22: // 1.3.6.1.2.1.11.22
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 21: // 1.3.6.1.2.1.11.21
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 20: // 1.3.6.1.2.1.11.20
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            // Arcs not handled here, including nested groups, are left for the superclass to set.
            default:
                //- continue in super class :
                return super.set(val, var, depth) ;
        }
        

        //- if we reach this point then the OID is not valid :
        throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
    }



    /**
     * Check the new value of a scalar variable.
     * @param val The variable value.
     * @param var The variable identifier (OID).
     * @param depth The position of the variable identifier in the OID.
     * @exception SnmpStatusException The OID is not registered or is not a scalar one.
     */
    public void check(SnmpValue val, long var[], int depth) throws SnmpStatusException {
        // The same cnt rule as set applies, since depth + 2 == dim is the same test as depth ==
        // dim - 2. The OIDs that set would accept therefore pass the same shape test here.
        int cnt = 1 ;
        int dim = var.length ;

        //- the depth must point inside the OID :
        if (depth >= dim) throw new SnmpStatusException(SnmpStatusException.noAccess) ;

        //- is it a scalar OID ? 
        if (depth + 2 == dim) cnt = (var[dim - 1] == 0) ? 1 : 0 ;

        // Mirrors set case by case, but calls the node's check method and writes nothing.
        switch((int)var[depth]) {
            case 30: // 1.3.6.1.2.1.11.30
                // A non-scalar OID for arc 30 falls to noSuchName, as in set.
                if (cnt == 0) {
                    break ;
                }
                // A value of any type other than SnmpInt is refused with badValue before node is
                // consulted.
                if (val instanceof SnmpInt) {
                    try {
                        // The MBean's check method decides whether the value is acceptable; it
                        // signals refusal by throwing. An IllegalArgumentException, from this call
                        // or from building the enum, becomes badValue.
                        node.checkSnmpEnableAuthenTraps(new EnumSnmpEnableAuthenTraps(((SnmpInt)val).toInteger())) ;
                        // Returning normally means the value was accepted; a later set is expected
                        // to apply it.
                        return ;
                    }
                    catch(IllegalArgumentException e) {
                        throw new SnmpStatusException(SnmpStatusException.badValue) ;
                    }
                }
                throw new SnmpStatusException(SnmpStatusException.badValue) ;
            case 19: // 1.3.6.1.2.1.11.19
                // Counters fail the check with readOnly, the same status set would return, so a
                // request is refused before any write is attempted.
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 18: // 1.3.6.1.2.1.11.18
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 17: // 1.3.6.1.2.1.11.17
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 16: // 1.3.6.1.2.1.11.16
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 15: // 1.3.6.1.2.1.11.15
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 14: // 1.3.6.1.2.1.11.14
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 13: // 1.3.6.1.2.1.11.13
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 12: // 1.3.6.1.2.1.11.12
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 11: // 1.3.6.1.2.1.11.11
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 10: // 1.3.6.1.2.1.11.10
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 9: // 1.3.6.1.2.1.11.9
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 29: // 1.3.6.1.2.1.11.29
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 8: // 1.3.6.1.2.1.11.8
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 28: // 1.3.6.1.2.1.11.28
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 6: // 1.3.6.1.2.1.11.6
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 27: // 1.3.6.1.2.1.11.27
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 5: // 1.3.6.1.2.1.11.5
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 26: // 1.3.6.1.2.1.11.26
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 4: // 1.3.6.1.2.1.11.4
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 25: // 1.3.6.1.2.1.11.25
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 3: // 1.3.6.1.2.1.11.3
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 24: // 1.3.6.1.2.1.11.24
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 2: // 1.3.6.1.2.1.11.2
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 1: // 1.3.6.1.2.1.11.1
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 22: // 1.3.6.1.2.1.11.22
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 21: // 1.3.6.1.2.1.11.21
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            case 20: // 1.3.6.1.2.1.11.20
                if (cnt == 1) {
                    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
                }
                break ;
            // Unhandled arcs are validated by the superclass. The explicit return keeps them from
            // reaching the noSuchName throw.
            default:
                //- continue in super class :
                super.check(val, var, depth) ;
                return ;
        }

        //- if we reach this point then the OID is not valid :
        throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
    }


}

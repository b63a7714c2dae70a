/*
 * Serves SNMP get, get-next, set and check requests for a group of 26 read-only ICMP counters,
 * identified by arcs 1 to 26 below the group, by reading them from the IcmpMBean stored with
 * setInstance. The constructor registers the arcs with the SnmpMibGroup base. get turns an arc
 * followed by instance 0 into an SnmpCounter from the matching getter, and getNext builds
 * candidate x.0 suffixes and retries through get until one answers. set and check reject every
 * known arc with readOnly or noSuchName, and arcs outside 1 to 26 go to the base class.
 * setInstance must run before get reads any counter, because get calls the getters on the stored
 * node.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpCounter;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * Keeps no state besides the node reference, and dispatches every request with a switch on the
 * single arc at position start.
 */
public class IcmpMeta extends SnmpMibGroup implements Serializable {

    /* Constructor */
    public IcmpMeta(SnmpMib myMib) {
        // Registers each of the 26 arcs exactly once with the base group; the order does not
        // follow the arc numbers, and the comment beside each call names the counter that the same
        // arc reads in get.
        try {
            registerVariable(19); // IcmpOutSrcQuenchs
            registerVariable(18); // IcmpOutParmProbs
            registerVariable(17); // IcmpOutTimeExcds
            registerVariable(16); // IcmpOutDestUnreachs
            registerVariable(15); // IcmpOutErrors
            registerVariable(14); // IcmpOutMsgs
            registerVariable(13); // IcmpInAddrMaskReps
            registerVariable(12); // IcmpInAddrMasks
            registerVariable(11); // IcmpInTimestampReps
            registerVariable(10); // IcmpInTimestamps
            registerVariable(9); // IcmpInEchoReps
            registerVariable(8); // IcmpInEchos
            registerVariable(7); // IcmpInRedirects
            registerVariable(6); // IcmpInSrcQuenchs
            registerVariable(5); // IcmpInParmProbs
            registerVariable(26); // IcmpOutAddrMaskReps
            registerVariable(4); // IcmpInTimeExcds
            registerVariable(25); // IcmpOutAddrMasks
            registerVariable(24); // IcmpOutTimestampReps
            registerVariable(3); // IcmpInDestUnreachs
            registerVariable(2); // IcmpInErrors
            registerVariable(23); // IcmpOutTimestamps
            registerVariable(1); // IcmpInMsgs
            registerVariable(22); // IcmpOutEchoReps
            registerVariable(21); // IcmpOutEchos
            registerVariable(20); // IcmpOutRedirects
        } catch (IllegalAccessException e) {
            // registerVariable's IllegalAccessException is rethrown unchecked with only its
            // message, so construction fails and the original exception is not passed on as the
            // cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns the value for the suffix oid[start..]: the first arc picks the counter, and the
     * suffix must be exactly that arc plus instance 0. Example: with start pointing at {8, 0}, the
     * case for 8 returns new SnmpCounter(node.getIcmpInEchos()); {8} or {8, 0, 1} leave scalar
     * false and end in noSuchName; {27, 0} goes to super.get.
     */
    public SnmpValue get(long[] oid, int start) throws SnmpStatusException {

        // Stays false unless exactly two arcs remain and the second is 0, so every other suffix
        // length for a known arc ends in noSuchName.
        boolean scalar = false;

        // valid oid check
        int end = oid.length;
        // An empty suffix, with start at or past the end, has no arc to dispatch on and is
        // answered with noAccess.
        if (start >= end)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        else if (start + 2 == end)
            scalar = (oid[end - 1] == 0) ? true : false;

        // Only the first remaining arc is switched on; the instance arc was already checked when
        // scalar was computed.
        switch ((int) oid[start]) {

        // Every case below follows the same pattern: for the scalar instance it builds a fresh
        // SnmpCounter from the node getter's current value, and otherwise it breaks to the
        // noSuchName throw.
        case 1: // IcmpInMsgs
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInMsgs());
            break;
        case 2: // IcmpInErrors
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInErrors());
            break;
        case 3: // IcmpInDestUnreachs
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInDestUnreachs());
            break;
        case 4: // IcmpInTimeExcds
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInTimeExcds());
            break;
        case 5: // IcmpInParmProbs
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInParmProbs());
            break;
        case 6: // IcmpInSrcQuenchs
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInSrcQuenchs());
            break;
        case 7: // IcmpInRedirects
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInRedirects());
            break;
        case 8: // IcmpInEchos
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInEchos());
            break;
        case 9: // IcmpInEchoReps
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInEchoReps());
            break;
        case 10: // IcmpInTimestamps
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInTimestamps());
            break;
        case 11: // IcmpInTimestampReps
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInTimestampReps());
            break;
        case 12: // IcmpInAddrMasks
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInAddrMasks());
            break;
        case 13: // IcmpInAddrMaskReps
            if (scalar == true)
                return new SnmpCounter(node.getIcmpInAddrMaskReps());
            break;
        case 14: // IcmpOutMsgs
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutMsgs());
            break;
        case 15: // IcmpOutErrors
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutErrors());
            break;
        case 16: // IcmpOutDestUnreachs
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutDestUnreachs());
            break;
        case 17: // IcmpOutTimeExcds
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutTimeExcds());
            break;
        case 18: // IcmpOutParmProbs
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutParmProbs());
            break;
        case 19: // IcmpOutSrcQuenchs
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutSrcQuenchs());
            break;
        case 20: // IcmpOutRedirects
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutRedirects());
            break;
        case 21: // IcmpOutEchos
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutEchos());
            break;
        case 22: // IcmpOutEchoReps
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutEchoReps());
            break;
        case 23: // IcmpOutTimestamps
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutTimestamps());
            break;
        case 24: // IcmpOutTimestampReps
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutTimestampReps());
            break;
        case 25: // IcmpOutAddrMasks
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutAddrMasks());
            break;
        case 26: // IcmpOutAddrMaskReps
            if (scalar == true)
                return new SnmpCounter(node.getIcmpOutAddrMaskReps());
            break;
        default:
            // Arcs this group does not handle, including 0 and values above 26, are delegated to
            // SnmpMibGroup.get with the same oid and start.
            return super.get(oid, start);
        }
        // Reached only by breaking out of a known arc whose suffix was not exactly arc.0.
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    /**
     * Finds the next answerable instance after the suffix oid[start..] and returns it with a
     * suffix relative to this group. It either hands sub-arcs to the base class or probes x.0
     * candidates through get, stepping on through the catch whenever a probe fails.
     */
    public SnmpVarBind getNext(long[] oid, int start)
        throws SnmpStatusException {

        if (oid.length <= start) {
            // When no arc remains, the search restarts from the one-arc suffix {-1}. Unless
            // isSubArc accepts -1, the probe of {-1, 0} goes to super.get, and if that throws, the
            // catch asks getNextIdentifier for the identifier after -1.
            return getNext(new long[] {-1}, 0);
        }

        // The cast value picks the branch and the probe arc, while the catch block below steps
        // from the uncast oid[start].
        int index = (int)oid[start];
        try {
            switch (index) {

            default:
                // Arcs that the base class reports through isSubArc are walked by super.getNext
                // rather than probed here.
                if (isSubArc(index))
                    return super.getNext(oid, start);
                else {
                    // oid corresponds to x.y, where x is known but y
                    // is unknown or too big or does not correspond to
                    // a column. Try with x.(y+1)
                    //
                    long[] tmp = new long[2];
                    // A suffix of just {x} means x's own instance has not been visited, so {x, 0}
                    // is tried. A longer suffix such as {8, 0} or {8, 3} is at or past that
                    // instance, so the identifier after 8 that getNextIdentifier picks from
                    // varList is used instead.
                    if (start + 1 == oid.length)
                        tmp[0] = index;
                    else
                        tmp[0] = SnmpMibNode.getNextIdentifier(varList, oid[start]);

                    // Every candidate uses instance 0, the only instance get accepts for arcs 1 to
                    // 26.
                    tmp[1] = 0;

                    // An SnmpStatusException from get, such as noSuchName or one raised by
                    // super.get for an unhandled arc, is caught below and moves the search on.
                    SnmpValue val = get(tmp, 0);

                    // The returned SnmpOid holds only the two-arc suffix {x, 0}, not the full
                    // request oid.
                    return new SnmpVarBind(new SnmpOid(tmp), val);
                }
            }
        }
        catch (SnmpStatusException se) {
            // Iterates...
            long[] tmp = new long[1];
            // Steps past the arc at oid[start] and recurses with a one-arc suffix, which takes the
            // start + 1 == length branch and probes that arc's .0 instance. The search ends when
            // get succeeds; an exception from getNextIdentifier here, or from the recursive call,
            // is not caught and leaves getNext.
            tmp[0] = SnmpMibNode.getNextIdentifier(varList, oid[start]);
            return getNext(tmp, 0);
        }
    }

    /**
     * Rejects writes to every counter, and no arc from 1 to 26 ever stores value. Unlike get,
     * scalar starts true, so {8} and {8, 0, 1} also get readOnly; only a two-arc suffix with a
     * nonzero instance, such as {8, 5}, reaches noSuchName. Other arcs go to super.set.
     */
    public SnmpValue set(SnmpValue value, long[] oid, int start)
        throws SnmpStatusException {

        boolean scalar = true;

        // valid oid check
        int end = oid.length;
        // Same empty-suffix rule as get: no arc left means noAccess.
        if (start >= end)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        else if (start == end - 2)
            scalar = (oid[end - 1] == 0) ? true : false;

        switch ((int) oid[start]) {

        // Each case throws readOnly when scalar holds and otherwise breaks to the noSuchName throw
        // at the end.
        case 1: // IcmpInMsgs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 2: // IcmpInErrors
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 3: // IcmpInDestUnreachs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 4: // IcmpInTimeExcds
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 5: // IcmpInParmProbs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 6: // IcmpInSrcQuenchs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 7: // IcmpInRedirects
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 8: // IcmpInEchos
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 9: // IcmpInEchoReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 10: // IcmpInTimestamps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 11: // IcmpInTimestampReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 12: // IcmpInAddrMasks
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 13: // IcmpInAddrMaskReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 14: // IcmpOutMsgs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 15: // IcmpOutErrors
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 16: // IcmpOutDestUnreachs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 17: // IcmpOutTimeExcds
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 18: // IcmpOutParmProbs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 19: // IcmpOutSrcQuenchs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 20: // IcmpOutRedirects
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 21: // IcmpOutEchos
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 22: // IcmpOutEchoReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 23: // IcmpOutTimestamps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 24: // IcmpOutTimestampReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 25: // IcmpOutAddrMasks
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        case 26: // IcmpOutAddrMaskReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            break;
        default:
            return super.set(value, oid, start);
        }
        // Reached only for a known arc whose two-arc suffix ends in a nonzero instance.
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    /**
     * Validation step that mirrors set without a break. Each known arc throws at once, readOnly or
     * noSuchName by the same scalar rule as set, so check never returns normally for arcs 1 to 26.
     * Values for other arcs are checked by super.check.
     */
    public void check(SnmpValue value, long[] oid, int start)
        throws SnmpStatusException {

        // Starts true as in set, so only a two-arc suffix x.y with y not 0 gives noSuchName.
        boolean scalar = true;

        // valid oid check
        int end = oid.length;
        if (start >= end)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        else if (start + 2 == end)
            scalar = (oid[end - 1] == 0) ? true : false;

        switch ((int) oid[start]) {

        // Both branches of every case throw, which is why no break follows them.
        case 1: // IcmpInMsgs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 2: // IcmpInErrors
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 3: // IcmpInDestUnreachs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 4: // IcmpInTimeExcds
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 5: // IcmpInParmProbs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 6: // IcmpInSrcQuenchs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 7: // IcmpInRedirects
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 8: // IcmpInEchos
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 9: // IcmpInEchoReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 10: // IcmpInTimestamps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 11: // IcmpInTimestampReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 12: // IcmpInAddrMasks
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 13: // IcmpInAddrMaskReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 14: // IcmpOutMsgs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 15: // IcmpOutErrors
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 16: // IcmpOutDestUnreachs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 17: // IcmpOutTimeExcds
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 18: // IcmpOutParmProbs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 19: // IcmpOutSrcQuenchs
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 20: // IcmpOutRedirects
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 21: // IcmpOutEchos
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 22: // IcmpOutEchoReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 23: // IcmpOutTimestamps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 24: // IcmpOutTimestampReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 25: // IcmpOutAddrMasks
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        case 26: // IcmpOutAddrMaskReps
            if (scalar == true)
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            else
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        default:
            // Unhandled arcs are left to the base class check; if it does not throw, the return
            // below accepts the value.
            super.check(value, oid, start);
            return;
        }
    }

    /**
     * Stores the MBean that get reads every counter from. get calls its getters on each request,
     * so each answer reflects the node's value at that moment, and replacing the node redirects
     * all later reads.
     */
    protected void setInstance(IcmpMBean icmpInstance) {
        node = icmpInstance;
    }

    /* instance backing this group */
    private IcmpMBean node;
}

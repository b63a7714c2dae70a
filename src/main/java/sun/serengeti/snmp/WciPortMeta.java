/*
 * Routes SNMP requests for the WCI port group, whose only registered arc, 1, is the wciPortTable,
 * to the table returned by the node; other arcs go to the SnmpMibGroup base class. setInstance
 * must supply the node before any request is handled.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;

import java.io.Serializable;

import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class WciPortMeta extends SnmpMibGroup implements Serializable {

    private WciPortMBean node;

    public WciPortMeta(SnmpMib myMib) {
        try {
            registerVariable( 1 /* "WciPortTable" */);
        } catch (IllegalAccessException x) {
            throw new RuntimeException(x.getMessage());
        }
    }

    public SnmpValue get(long[] oid, int nbElems)
    throws SnmpStatusException {

        SnmpValue value = null;

        int len    = oid.length;
        int depth  = nbElems      ;

        // An OID that ends at this level names no variable, so it is refused with noAccess.
        if (depth >= len)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        boolean last = (depth + 2) == len && oid[len-1] == 0;
        switch ((int) oid[nbElems]) {
        case 1:
            // The table receives depth + 1 so it starts reading at the arc after the table arc.
            value = node.accessWciPortTable().get(oid, depth+1);
            break;
        default:
            value = super.get(oid, nbElems);
        }

        return value;
    }

    public SnmpVarBind getNext(long[] oid, int nbE)
    throws SnmpStatusException {

        if (oid.length <= nbE) {
            return getNext(new long[]{-1}, 0);
        }
        long cur = oid[nbE];
        SnmpVarBind smi = null;
        try {
            int next = (int)cur;
            switch (next) {
            case 1:
                smi = node.accessWciPortTable().getNext(oid, nbE+1);
                // The table answers for the part of the OID below arc 1, so arc 1 is put back at
                // the front of the result.
                smi.insertInOid(1);
                break;
            default:
                if (isSubArc(next)) {
                    smi = super.getNext(oid, nbE);
                } else { // have to return the first from there ...
                    // A partial OID is turned into a two-arc OID: the same arc when it is the last
                    // one given, otherwise the next registered arc.
                    final long[] nextIndexes = new long[2];
                    if ( nbE + 1 == oid.length ) {
                        nextIndexes[0] = (long) next;
                    } else {
                        nextIndexes[0] = getNextIdentifier (varList,oid[nbE]);
                    }
                    nextIndexes[1] = 0;
                    final SnmpValue nextVal = get( nextIndexes, 0);
                    final SnmpOid nextOid = new SnmpOid(nextIndexes);
                    smi = new SnmpVarBind(nextOid, nextVal);
                }
            }
        } catch (SnmpStatusException ex) {
            // have to return the first from the next. branch
            final long[] nextIndexes = new long[1];
            // If the steps above fail, the walk moves to the next registered arc after oid[nbE]
            // and restarts there; for example, if reading {0, 0} fails, the walk moves to {1},
            // which hands the search to the table. When no arc follows, the exception from
            // getNextIdentifier is passed on.
            nextIndexes[0] = getNextIdentifier (varList,oid[nbE]);
            smi = getNext(nextIndexes, 0);
        }

        return smi;
    }

    public SnmpValue set(SnmpValue value, long[] oid, int nbElems)
    throws SnmpStatusException {

        int len    = oid.length;
        int depth  = nbElems;

        if (depth >= len)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        boolean last = (depth == len - 2) && oid[len-1] == 0;
        // Writes follow the same routing as get: arc 1 goes to the table at depth + 1, anything
        // else to the base class.
        switch ((int) oid[nbElems]) {
        case 1:
            return node.accessWciPortTable().set(value, oid, depth+1);
        default:
            return super.set( value, oid, nbElems);
        }

    }

    public void check(SnmpValue value, long[] oid, int nbElems)
    throws SnmpStatusException {

        int len    = oid.length;
        int depth  = nbElems;

        if (depth >= len)
            throw new SnmpStatusException(SnmpStatusException.noAccess);

        boolean last = (depth + 2) == len && oid[len-1] == 0;
        switch ((int) oid[nbElems]) {
        case 1:
            node.accessWciPortTable().check(value, oid, depth+1);
            return;
        default:
            super.check( value, oid, nbElems);
            return;
        }
    }

    protected void setInstance(WciPortMBean inst) {
        node = inst;
    }
}

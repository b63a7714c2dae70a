/*
 * Routes SNMP get, getNext, set and check requests for one MIB group: arc 1 is handed to the table
 * returned by the AtMBean given through setInstance, and every other arc falls to SnmpMibGroup.
 * Each request arrives as an OID array plus a depth marking the arc this group reads, and the
 * table is called with depth+1 so it reads from the next arc. setInstance must run before any
 * request reaches arc 1, since node is read on each such call.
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

public class AtMeta extends SnmpMibGroup implements Serializable {

    private  AtMBean node ;

    /**
     * Registers arc 1 with the group; an IllegalAccessException from registration is rethrown as
     * an unchecked RuntimeException carrying only its message.
     */
    public AtMeta (SnmpMib theMib) {
        super();
        try {
            registerVariable(1);
        }
        catch(java.lang.IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public SnmpValue get(long[] oids,int depth)
        throws SnmpStatusException {
        final int limit = oids.length;
        // An OID that ends at or before this group's arc names no variable here, so it is refused
        // with noAccess.
        if(depth >= limit) throw new SnmpStatusException(SnmpStatusException.noAccess);
        final boolean isScalar = (depth+2) == limit && oids[limit-1] == 0;
        switch((int)oids[depth]) {
        case 1:
            return ((SnmpMibTable) node.accessAtTable()).get(oids,depth+1);
        default:
            return super.get(oids,depth);
        }
    }

    public SnmpVarBind getNext(long[] oids,int depth)
        throws SnmpStatusException {
        // With no arc left at this depth, the walk restarts by calling getNext again on the
        // one-element OID {-1} at depth 0.
        if(oids.length <= depth)
            return getNext(new long[]{-1},0);
        int id = (int)oids[depth];
        SnmpVarBind res = null;
        try {
            switch(id) {
            case 1: {
                res = ((SnmpMibTable) node.accessAtTable()).getNext(oids,depth+1);
                // The table answers with an OID relative to its own arc, so 1 is put in front of
                // it; a table result of 3.7 becomes 1.3.7.
                res.insertInOid(1); }
                break;
            default: {
                // Let the superclass handle arcs for which
                // subArc == oid.
                //
                if(isSubArc(id))
                    return super.getNext(oids,depth);
                // Builds a two-arc scalar OID {arc, 0}: the current arc when it is the last one
                // given, else the arc that SnmpMibNode finds after oids[depth] in varList.
                long[] result = new long[2];
                if((depth+1) == oids.length) result[0] = id;
                else result[0] = SnmpMibNode.getNextIdentifier(varList,oids[depth]);
                result[1] = 0;
                final SnmpValue val = get(result,0);
                res = new SnmpVarBind(new SnmpOid(result),val); }
                break;
            }
        } catch(SnmpStatusException ex) {
            // When this arc fails with SnmpStatusException, the walk moves to the arc after
            // oids[depth] in varList and retries from depth 0.
            return getNext(new long[]{SnmpMibNode.getNextIdentifier(varList,oids[depth])},0);
        }
        return res;
    }

    public SnmpValue set(SnmpValue val,long[] oids,int depth)
        throws SnmpStatusException {
        final int limit = oids.length;
        if(depth >= limit)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        final boolean isScalar = (depth==limit-2)&&(oids[limit-1] == 0);
        switch((int)oids[depth]) {
        case 1:
            return ((SnmpMibTable) node.accessAtTable()).set(val,oids,depth+1);
        default:
            return super.set(val,oids,depth);
        }
    }

    public void check( SnmpValue var , long[] oids , int depth )
        throws SnmpStatusException {
        final int limit = oids.length;
        if (depth >= limit)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        final boolean isScalar = (depth + 2 == limit) &&
            (oids[limit - 1] == 0);
        switch((int) oids[depth]) {
        case 1:
            ((SnmpMibTable) node.accessAtTable()).check(var,oids,depth+1);
            return;
        default:
            super.check(var,oids,depth);
        }
    }

    /**
     * Supplies the MBean whose accessAtTable result serves arc 1, replacing any instance set
     * before.
     */
    protected void setInstance(AtMBean instance) {
        node = instance ;
    }
}

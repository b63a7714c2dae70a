/*
 * Maps the column arcs of one wciPortTable row to the getters of a WciPortEntryMBean and answers
 * SNMP get, get-next, set and check requests for them. setInstance must supply the row before any
 * read, since get calls the getters through that node. All eight columns are read-only: get wraps
 * the getter's result in an SnmpInt or SnmpString, while set and check reject every known arc.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class WciPortEntryMeta extends SnmpMibNode implements Serializable {

    /**
     * The row being served; it is replaced each time setInstance is called.
     */
    private WciPortEntryMBean node;

    public WciPortEntryMeta(SnmpMib myMib) {
        // Arcs 1 through 8, one per column; sort puts them in ascending order so the
        // next-identifier search walks the columns as 1, 2, up to 8, whatever order they are
        // written in here.
        varList = new int[8];
        varList[0] = 6; // wciPortStatus(6)
        varList[1] = 5; // wciPortFruIndex(5)
        varList[2] = 4; // wciPortTreeNodeInfo(4)
        varList[3] = 3; // wciPortIndex(3)
        varList[4] = 2; // wciPortModIndex(2)
        varList[5] = 1; // wciPortBoardIndex(1)
        varList[6] = 8; // wciPortRemoteLoc(8)
        varList[7] = 7; // wciPortParoliDCA(7)
        sort( varList );
    }

    public SnmpValue get(long[] oid, int nbElems)
            throws SnmpStatusException {

        SnmpValue value = null;

        // The column arc sits at position nbElems of the OID; any arc outside 1 to 8 yields
        // noSuchName.
        switch ((int) oid[nbElems]) {
            case 6:
                value = new SnmpInt(node.getWciPortStatus());
                break;
            case 5:
                value = new SnmpInt(node.getWciPortFruIndex());
                break;
            case 4:
                value = new SnmpString(node.getWciPortTreeNodeInfo());
                break;
            case 3:
                value = new SnmpInt(node.getWciPortIndex());
                break;
            case 2:
                value = new SnmpInt(node.getWciPortModIndex());
                break;
            case 1:
                value = new SnmpInt(node.getWciPortBoardIndex());
                break;
            case 8:
                value = new SnmpString(node.getWciPortRemoteLoc());
                break;
            case 7:
                value = new SnmpInt( node.getWciPortParoliDCA() );
                break;
            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }

        return value;
    }

    public SnmpVarBind getNext(long[] oid, int nbE)
            throws SnmpStatusException {

        // When the OID ends at this level, the search restarts from -1 so that the first column,
        // arc 1, is returned.
        if (oid.length <= nbE) {
            return getNext(new long[]{-1}, 0);
        }
        long cur = oid[nbE];
        SnmpVarBind smi = null;
        try {
            // Picks the first column arc after cur; for example cur 3 gives 4, so the tree node
            // info string is read and returned under the one-arc OID 4. Past arc 8 the lookup
            // fails and the exception is passed on to the caller.
            int next = getNextIdentifier (varList,cur);
            switch (next) {
                default:
                    // get reads only the first element, so the second slot set to 0 does not
                    // change which column is read.
                    final long[] nextIndexes = new long[2];
                    nextIndexes[0] = (long) next;
                    nextIndexes[1] = 0;
                    final SnmpValue nextVal = get( nextIndexes, 0);
                    final SnmpOid nextOid = new SnmpOid(next);
                    smi = new SnmpVarBind(nextOid, nextVal);
            }
        } catch (SnmpStatusException ex) {
            throw ex;
        }

        return smi;
    }

    public SnmpValue set(SnmpValue value, long[] oid, int nbElems)
            throws SnmpStatusException {
        // Each known arc is refused as readOnly and any other as noSuchName, so set never returns
        // a value; check applies the same rule.
        switch ((int) oid[nbElems]) {
            case 6:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 5:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 4:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 3:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 2:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 1:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 7:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 8:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    public void check(SnmpValue value, long[] oid, int nbElems)
            throws SnmpStatusException {
        switch ((int) oid[nbElems]) {
            case 6:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 5:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 4:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 3:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 2:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 1:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 7:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 8:  // read-only variable
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    protected void setInstance(WciPortEntryMBean inst) {
        node = inst;
    }

}

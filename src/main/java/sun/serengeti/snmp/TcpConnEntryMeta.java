/*
 * Maps SNMP column numbers onto calls against one TcpConnEntryMBean: 1 is state, 2 is local
 * address, 3 is local port, 4 is remote address and 5 is remote port. get, getNext, set and check
 * all dereference the row given to setInstance, so setInstance must come first. Only column 1 is
 * writable: set and check accept just an SnmpInt and turn a rejected enum value into badValue. The
 * constructor does not use its argument.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class TcpConnEntryMeta extends SnmpMibNode implements Serializable {

    private TcpConnEntryMBean node;

    public TcpConnEntryMeta(SnmpMib myMib) {
        // Lists the column ids 1 to 5; sorting puts them in ascending order before
        // getNextIdentifier searches them.
        varList = new int[5];
        varList[4] = 1;
        varList[3] = 2;
        varList[2] = 3;
        varList[1] = 4;
        varList[0] = 5;
        sort(varList);
    }

    public SnmpValue get(long[] oid, int pos) throws SnmpStatusException {
        // pos++ consumes the column arc, and any arcs after it are ignored.
        switch ((int) oid[pos++]) {
            case 5:
                return new SnmpInt(node.getTcpConnRemPort());
            case 4:
                return new SnmpIpAddress(node.getTcpConnRemAddress());
            case 3:
                return new SnmpInt(node.getTcpConnLocalPort());
            case 2:
                return new SnmpIpAddress(node.getTcpConnLocalAddress());
            case 1:
                return new SnmpInt(node.getTcpConnState());
            default:
                throw new
                        SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    public SnmpVarBind getNext(long[] oid, int pos) throws SnmpStatusException {
        // With no column arc left, the lookup is retried with -1, which should select the lowest
        // column, so the walk starts at column 1.
        if (oid.length <= pos) {
            long newoid[] = new long[1];
            newoid[0] = -1;
            return getNext(newoid, 0);
        }
        int nextVarId = getNextIdentifier(varList, oid[pos]);
        SnmpVarBind v = null;
        try {
            switch (nextVarId) {
                default: {
                    // Builds a two-arc OID, column then 0, and reads its value; get looks only at
                    // the first arc.
                    long newoid[] = new long[2];
                    newoid[1] = 0;
                    newoid[0] = nextVarId;
                    SnmpValue val = get(newoid, 0);
                    // The var-bind OID holds only the column id, and the table appends the row
                    // index to it.
                    v = new SnmpVarBind(new SnmpOid(nextVarId), val);
                    break;
                }
            }
        } catch (SnmpStatusException e) {
            throw e;
        }
        return v;
    }

    public SnmpValue set(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
        // Columns 2 to 5 reject writes with readOnly. Column 1 accepts only an SnmpInt, and an
        // IllegalArgumentException from the enum constructor becomes badValue.
        switch ((int) oid[pos++]) {
            case 5:
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 4:
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 3:
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 2:
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 1:
                if (value instanceof SnmpInt)
                    try {
                        node.setTcpConnState(new EnumTcpConnState(((SnmpInt) value).toInteger()));
                    } catch (IllegalArgumentException e) {
                        throw new SnmpStatusException(SnmpStatusException.badValue);
                    }
                else
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                // Returns the state read back from the row after storing it.
                return new SnmpInt(node.getTcpConnState());
            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     * Applies the same column rules as set but stores nothing; for column 1 it only asks the row's
     * check method.
     */
    public void check(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
        switch ((int) oid[pos++]) {
            case 5:
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 4:
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 3:
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 2:
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 1:
                if (value instanceof SnmpInt)
                    try {
                        node.checkTcpConnState(new EnumTcpConnState(((SnmpInt) value).toInteger()));
                        return;
                    } catch (IllegalArgumentException e) {
                        throw new SnmpStatusException(SnmpStatusException.badValue);
                    }
                else
                    throw new SnmpStatusException(SnmpStatusException.badValue);
            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     * Replaces the current row; every later get, set or check acts on this instance.
     */
    protected void setInstance(TcpConnEntryMBean inst) {
        node = inst;
    }
}

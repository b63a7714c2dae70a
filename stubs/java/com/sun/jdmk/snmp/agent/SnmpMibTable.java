// Stand-in for the agent toolkit's MIB table node: keeps the rows sorted by index and dispatches
// get, get-next, set and check to the generated table's hooks.
package com.sun.jdmk.snmp.agent;

import java.util.ArrayList;

import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public abstract class SnmpMibTable extends SnmpMibNode {

    /** The entry arc below the table. */
    protected int nodeId = 1;

    /** Row OID (index arcs), its index and the entry, in index order. */
    private final ArrayList rows = new ArrayList();

    private static class Row {
        final long[] arcs;
        final SnmpIndex index;
        final Object entry;

        Row(long[] arcs, SnmpIndex index, Object entry) {
            this.arcs = arcs;
            this.index = index;
            this.entry = entry;
        }
    }

    /**
     * mib is ignored here; the agent toolkit's table keeps a reference to it.
     */
    public SnmpMibTable(SnmpMib mib) {
    }

    public abstract SnmpIndex buildSnmpIndex(long[] oid, int start) throws SnmpStatusException;

    protected abstract SnmpOid buildOidFromIndex(SnmpIndex index) throws SnmpStatusException;

    protected abstract SnmpValue getValueOfEntry(SnmpIndex index, long column) throws SnmpStatusException;

    public abstract SnmpValue setValueOfEntry(SnmpValue value, SnmpIndex index, long column) throws SnmpStatusException;

    public abstract void checkValueOfEntry(SnmpValue value, Object entry, long column) throws SnmpStatusException;

    protected abstract SnmpVarBind getNextVarEntry(SnmpIndex index, long column) throws SnmpStatusException;

    /** Compares OID arcs in lexicographic order. */
    static int compare(long[] a, int aStart, long[] b) {
        int n = Math.min(a.length - aStart, b.length);
        for (int i = 0; i < n; i++) {
            if (a[aStart + i] != b[i])
                return a[aStart + i] < b[i] ? -1 : 1;
        }
        return Integer.compare(a.length - aStart, b.length);
    }

    private long[] arcsOf(SnmpIndex index) throws SnmpStatusException {
        return buildOidFromIndex(index).longValue();
    }

    /** Adds a row; a row with the same index already there is refused. */
    public synchronized void addEntry(SnmpIndex index, Object entry) throws SnmpStatusException {
        long[] arcs = arcsOf(index);
        int i = 0;
        for (; i < rows.size(); i++) {
            int c = compare(((Row) rows.get(i)).arcs, 0, arcs);
            if (c == 0)
                throw new SnmpStatusException(SnmpStatusException.badValue);
            if (c > 0)
                break;
        }
        rows.add(i, new Row(arcs, index, entry));
    }

    /**
     * No table notification is sent when a row is removed, nor by addEntry when one is added; the
     * agent toolkit's table notifies its listeners of both.
     */
    public synchronized void removeEntry(Object entry) {
        for (int i = 0; i < rows.size(); i++) {
            if (((Row) rows.get(i)).entry == entry) {
                rows.remove(i);
                return;
            }
        }
    }

    public synchronized Object[] getBasicEntries() {
        Object[] result = new Object[rows.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Row) rows.get(i)).entry;
        return result;
    }

    /** The entry of the row with this index; noSuchName when there is none. */
    public synchronized Object getEntry(SnmpIndex index) throws SnmpStatusException {
        long[] arcs = arcsOf(index);
        for (int i = 0; i < rows.size(); i++) {
            Row r = (Row) rows.get(i);
            if (compare(r.arcs, 0, arcs) == 0)
                return r.entry;
        }
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    private synchronized Row[] snapshot() {
        return (Row[]) rows.toArray(new Row[rows.size()]);
    }

    /**
     * Reads the index that follows the entry arc and column at pos; noSuchName for an OID that is
     * short, not under the entry arc, or longer than the index.
     */
    private SnmpIndex parseIndex(long[] oid, int pos) throws SnmpStatusException {
        if (oid.length < pos + 3 || oid[pos] != nodeId)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        SnmpIndex index;
        try {
            index = buildSnmpIndex(oid, pos + 2);
            if (compare(oid, pos + 2, arcsOf(index)) == 0)
                return index;
        } catch (RuntimeException e) {
            // a malformed index
        }
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    public SnmpValue get(long[] oid, int pos) throws SnmpStatusException {
        SnmpIndex index = parseIndex(oid, pos);
        return getValueOfEntry(index, oid[pos + 1]);
    }

    public SnmpValue set(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
        SnmpIndex index = parseIndex(oid, pos);
        return setValueOfEntry(value, index, oid[pos + 1]);
    }

    public void check(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
        SnmpIndex index = parseIndex(oid, pos);
        checkValueOfEntry(value, getEntry(index), oid[pos + 1]);
    }

    /**
     * The next instance in column-major order, as {entry arc, column, index...}. Past the last row
     * of a column the first row of the next column follows; past the last column it throws.
     */
    public SnmpVarBind getNext(long[] oid, int pos) throws SnmpStatusException {
        Row[] all = snapshot();
        if (oid.length > pos && oid[pos] > nodeId)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        if (all.length == 0)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        if (oid.length <= pos + 1 || oid[pos] < nodeId)
            return getNextVarEntry(all[0].index, 0);

        long column = oid[pos + 1];
        for (int i = 0; i < all.length; i++) {
            if (compare(oid, pos + 2, all[i].arcs) >= 0)
                continue;
            SnmpValue value;
            try {
                value = getValueOfEntry(all[i].index, column);
            } catch (SnmpStatusException e) {
                // No such column, or this row cannot give it: go on with the next row.
                continue;
            }
            SnmpOid next = new SnmpOid(all[i].arcs);
            next.insert(column);
            next.insert(nodeId);
            return new SnmpVarBind(next, value);
        }
        return getNextVarEntry(all[0].index, column);
    }
}

/*
 * Keeps an SNMP table of WciPortEntryMBean rows, each keyed by three integers read from the entry:
 * board index, module index and port index. Rows are added with an index built from those getters.
 * Reads, writes and checks look up the row, then point the one shared WciPortEntryMeta at it and
 * call it while holding the table's lock. Because that meta node is shared, setInstance and the
 * get, set or check that follows must stay inside the same synchronized block, or a concurrent
 * request could swap the row in between.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpIndex;
import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class TableWciPortTable extends SnmpMibTable
        implements Serializable {

    /**
     * One meta node serves every row; its current instance is overwritten on each request.
     */
    private WciPortEntryMeta node;

    /**
     * Set only by the two-argument constructor.
     */
    private MBeanServer server;

    public TableWciPortTable(SnmpMib myMib) {
        super(myMib);
        node = new WciPortEntryMeta(myMib);
    }

    /**
     * Chains to the one-argument constructor first, so the meta node exists before the server is
     * stored.
     */
    public TableWciPortTable(SnmpMib myMib, MBeanServer server) {
        this(myMib);
        this.server = server;
    }

    public synchronized void addEntry(WciPortEntryMBean entry) throws SnmpStatusException {
        SnmpIndex index = buildSnmpIndex(entry);
        addEntry(index, entry);
    }

    public synchronized WciPortEntryMBean[] getEntries() {
        Object[] entries = getBasicEntries();
        WciPortEntryMBean list[] = new WciPortEntryMBean[entries.length];
        // Copies the untyped basic entries into a new typed array, so changing the returned array
        // does not change the table.
        System.arraycopy(entries, 0, list, 0, entries.length);
        return list;
    }

    public void removeEntry(WciPortEntryMBean entry) {
        // The cast to Object selects the inherited removeEntry(Object) overload rather than
        // calling this method again.
        removeEntry((Object) entry);
    }

    public SnmpIndex buildSnmpIndex(WciPortEntryMBean entry) throws SnmpStatusException {
        // The component order board, module, port fixes how rows sort in a walk; board 1, module
        // 2, port 3 gives the index suffix 1.2.3.
        SnmpOid Components[] = new SnmpOid[3];
        SnmpOid oid;

        oid = null;
        SnmpInt WciPortBoardIndex = new SnmpInt(entry.getWciPortBoardIndex());
        Components[0] = WciPortBoardIndex.toOid();
        oid = null;
        SnmpInt WciPortModIndex = new SnmpInt(entry.getWciPortModIndex());
        Components[1] = WciPortModIndex.toOid();
        oid = null;
        SnmpInt WciPortIndex = new SnmpInt(entry.getWciPortIndex());
        Components[2] = WciPortIndex.toOid();
        SnmpIndex index = new SnmpIndex(Components);
        return index;
    }

    protected SnmpOid buildOidFromIndex(SnmpIndex index) throws SnmpStatusException {
        SnmpOid toto = new SnmpOid();
        // Only a three-part index can name a row; any other count is reported as noSuchName.
        if (index.getNbComponents() != 3)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        try {
            Vector Components = index.getComponents();
            int current = 0;
            SnmpInt.appendToOid((SnmpOid) Components.elementAt(current++), toto);
            SnmpInt.appendToOid((SnmpOid) Components.elementAt(current++), toto);
            SnmpInt.appendToOid((SnmpOid) Components.elementAt(current++), toto);
            return toto;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     * Reads three integer arcs starting at pos, with nextOid stepping past each one; arcs 4.7.9 at
     * pos become components 4, 7 and 9.
     */
    public SnmpIndex buildSnmpIndex(long[] oid, int pos) throws SnmpStatusException {
        SnmpOid Components[] = new SnmpOid[3];
        int current = pos;
        Components[0] = SnmpInt.toOid(oid, current);
        current = SnmpInt.nextOid(oid, current);
        Components[1] = SnmpInt.toOid(oid, current);
        current = SnmpInt.nextOid(oid, current);
        Components[2] = SnmpInt.toOid(oid, current);
        return new SnmpIndex(Components);
    }

    protected SnmpValue getValueOfEntry(SnmpIndex index, long nodeid) throws SnmpStatusException {
        SnmpValue value = null;
        long oid[] = new long[1];
        oid[0] = nodeid;
        // The row lookup runs before the lock is taken; only pointing the meta node at the row and
        // reading from it are done under the lock.
        WciPortEntryMBean entry = (WciPortEntryMBean) getEntry(index);
        synchronized (this) {
            node.setInstance(entry);
            value = node.get(oid, 0);
        }
        return value;
    }

    public SnmpValue setValueOfEntry(SnmpValue value, SnmpIndex index, long nodeid) throws SnmpStatusException {
        SnmpValue vval = null;
        long oid[] = new long[1];
        oid[0] = nodeid;
        WciPortEntryMBean entry = (WciPortEntryMBean) getEntry(index);
        synchronized (this) {
            node.setInstance(entry);
            node.set(value, oid, 0);
            // Reads the column back after the set, so the caller gets the value the entry now
            // holds rather than the value that was sent.
            vval = node.get(oid, 0);
        }
        return vval;
    }

    /**
     * The entry object is passed in directly, so no index lookup happens here.
     */
    public void checkValueOfEntry(SnmpValue value, Object entry, long nodeid) throws SnmpStatusException {
        long oid[] = new long[1];
        oid[0] = nodeid;
        WciPortEntryMBean mentry = (WciPortEntryMBean) entry;
        synchronized (this) {
            node.setInstance(mentry);
            node.check(value, oid, 0);
        }
    }

    protected SnmpVarBind getNextVarEntry(SnmpIndex index, long nodeid) throws SnmpStatusException {
        long oid[] = new long[1];
        oid[0] = nodeid;
        SnmpOid toto = buildOidFromIndex(index);
        Object entry = null;
        SnmpVarBind result = null;
        try {
            // When no row exists at this index, this prepends the column id and then nodeId to the
            // index OID and restarts the walk from that full OID.
            entry = getEntry(index);
        } catch (SnmpStatusException e) {
            // No entry at this index: continue the walk from the full OID
            toto.insert(nodeid);
            toto.insert(nodeId);
            return getNext(toto.longValue(), 0);
        }
        synchronized (this) {
            node.setInstance((WciPortEntryMBean) entry);
            result = node.getNext(oid, 0);
        }
        // The var-bind from the meta node carries only the column id; appending the index and then
        // prepending nodeId gives nodeId.column.index.
        result.appendInOid(toto);
        result.insertInOid(nodeId);
        return result;
    }
}

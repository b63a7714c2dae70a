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

/**
 * The class represents the fanTable table.
 */
public class TableFanTable extends SnmpMibTable implements Serializable
{
    /**
     * One shared metadata node serves every row; setInstance and the following get, set or check
     * must stay in one synchronized block.
     */
    private FanEntryMeta node;
    private MBeanServer server;

    /**
     * Allows you to create the <CODE>fanTable</CODE> table metadata.
     */
    public TableFanTable(SnmpMib myMib) {
        super(myMib);
        node = new FanEntryMeta(myMib);
    }

    /**
     * Allows you to create the <CODE>fanTable</CODE> table metadata.
     */
    public TableFanTable(SnmpMib myMib, MBeanServer server) {
        this(myMib);
        this.server = server;
    }

    /**
     * Adds the specified entry in the table.
     *
     * @param value The entry to be added in the SnmpMibTable.
     */
    public synchronized void addEntry(FanEntryMBean value) throws SnmpStatusException {
        // The row key comes from the entry's fan index, so two entries with the same index collide
        // on one row.
        addEntry(buildSnmpIndex(value), value);
    }

    /**
     * Returns the fanEntryMBean entries.
     *
     * @return The array containing all entries.
     */
    public synchronized FanEntryMBean[] getEntries() {
        // Copied into a typed array so callers get FanEntryMBean elements, and changes to it leave
        // the table alone.
        Object[] data = getBasicEntries();
        FanEntryMBean[] result = new FanEntryMBean[data.length];
        System.arraycopy(data, 0, result, 0, data.length);
        return result;
    }

    /**
     * Removes the specified entry.
     *
     * @param value The entry to be suppressed in the SnmpMibTable.
     */
    public void removeEntry(FanEntryMBean value) {
        removeEntry((Object)value);
    }

    /**
     * Builds an index from the specified fanEntryMBean value in this
     * SnmpMibTable.
     *
     * @param value The entry from which the index is built.
     */
    public SnmpIndex buildSnmpIndex(FanEntryMBean value)
        throws SnmpStatusException {
        SnmpOid[] indexOids = new SnmpOid[1];
        SnmpValue valueid = null;

	valueid = new SnmpInt(value.getFanIndex());
	indexOids[0] = valueid.toOid();

        return new SnmpIndex(indexOids);
    }

    /**
     * Builds an OID from the specified SnmpIndex.
     *
     * @param index The index from which the oid is built.
     */
    protected SnmpOid buildOidFromIndex(SnmpIndex index)
        throws SnmpStatusException {
        SnmpOid oid = new SnmpOid();
        // check the number of OIDs per index
        if (index.getNbComponents() != 1) {
            throw new SnmpStatusException(SnmpStatusException.snmpRspNoSuchName);
        }
        try {
            Vector v = index.getComponents();
	    SnmpInt.appendToOid((SnmpOid) v.elementAt(0), oid);
            return oid;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            throw new SnmpStatusException(SnmpStatusException.snmpRspNoSuchName);
        }
    }

    /**
     * Builds the SnmpIndex corresponding to the specified SnmpOid.
     *
     * @param oid The oid from which the index is built.
     * @param start The start position in the OID.
     */
    public SnmpIndex buildSnmpIndex(long[] oid, int start)
        throws SnmpStatusException {
        int cursor = start;
        SnmpOid[] indexOids = new SnmpOid[1];

	// Reads one integer arc at start; for suffix 4 the index holds the single value 4.
	indexOids[0] = SnmpInt.toOid(oid,cursor);

        return new SnmpIndex(indexOids);
    }

    /**
     * Gets the value of a leaf in the specified conceptual row.
     *
     * @param index The index that points to the conceptual row in the table.
     * @param var The id of the leaf.
     */
    protected SnmpValue getValueOfEntry(SnmpIndex index, long var)
        throws SnmpStatusException {
	// Build OIDs.
	long[] oids = new long[1];
	oids[0] = var;

	// The row lookup stays outside the lock; it throws if no row matches the index.
	FanEntryMBean value = (FanEntryMBean) getEntry(index);
	synchronized (this) {
	    node.setInstance(value);
	    return node.get(oids, 0);
	}
    }

    /**
     * Sets the value of a leaf in the specified conceptual row and returns
     * the resulting value.
     *
     * @param index The index that points to the conceptual row in the table.
     * @param var The id of the leaf.
     */
    public SnmpValue setValueOfEntry(SnmpValue value, SnmpIndex index, long var)
        throws SnmpStatusException {
	// Build OIDs.
	long[] oids = new long[1];
	oids[0] = var;

	FanEntryMBean entry = (FanEntryMBean) getEntry(index);
	synchronized (this) {
	    node.setInstance(entry);
	    node.set(value, oids, 0);
	    return node.get(oids, 0);
	}
    }

    /**
     * Checks if the specified value can be set for a leaf in the specified
     * conceptual row.
     *
     * @param entry The conceptual row entry.
     * @param var The id of the leaf.
     */
    public void checkValueOfEntry(SnmpValue value, Object entry, long var)
        throws SnmpStatusException {
	// Build oids.
	long[] oids = new long[1];
	oids[0] = var;

	FanEntryMBean e = (FanEntryMBean) entry;
	synchronized (this) {
	    node.setInstance(e);
	    node.check(value, oids, 0);
	}
    }

    /**
     * Gets the value of a leaf which follows (in the lexicographic ordering
     * ) the specified conceptual row (this varEntry may not exist).
     *
     * @param index The index that points to the conceptual row in the table.
     * @param var The nextVarEntry.
     */
    protected SnmpVarBind getNextVarEntry(SnmpIndex index, long var)
        throws SnmpStatusException {
	// Build OIDs.
	long[] oids = new long[1];
	oids[0] = var;

	FanEntryMBean entry = null;
	SnmpOid build = null;

	// The row suffix is built before the lookup because both branches need it.
	build = buildOidFromIndex(index);
	entry = null;
	try {
	    entry = (FanEntryMBean) getEntry(index);
	}
	catch(SnmpStatusException x) {
	    // No row at this index: insert builds nodeId.var.index (inserted in reverse order) and the
	    // table walk finds the next existing row from there.
	    build.insert(var);
	    build.insert(this.nodeId);
	    return getNext(build.longValue(), 0);
	}

	SnmpVarBind result = null;
	synchronized (this) {
	    node.setInstance(entry);
	    result = node.getNext(oids, 0);
	}
	// The node returns only the column arc, so the row suffix is appended and the table node id
	// put in front.
	result.appendInOid(build);
	result.insertInOid(this.nodeId);

	return result;
    }

}

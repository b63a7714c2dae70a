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
 * The class represents the ioBoardTable table.
 */
public class TableIoBoardTable extends SnmpMibTable implements Serializable
{
    /**
     * One shared metadata node serves every row; setInstance and the following get, set or check
     * must stay in one synchronized block.
     */
    private IoBoardEntryMeta node;
    private MBeanServer server;

    /**
     * Allows you to create the <CODE>ioBoardTable</CODE> table metadata.
     */
    public TableIoBoardTable(SnmpMib myMib) {
        super(myMib);
        node = new IoBoardEntryMeta(myMib);
    }

    /**
     * Allows you to create the <CODE>ioBoardTable</CODE> table metadata.
     */
    public TableIoBoardTable(SnmpMib myMib, MBeanServer server) {
        this(myMib);
        this.server = server;
    }

    /**
     * Adds the specified entry in the table.
     *
     * @param value The entry to be added in the SnmpMibTable.
     */
    public synchronized void addEntry(IoBoardEntryMBean value) throws SnmpStatusException {
        // The row key comes from the entry's chassis and board index values, so two entries with
        // the same pair collide on one row.
        addEntry(buildSnmpIndex(value), value);
    }

    /**
     * Returns the ioBoardEntryMBean entries.
     *
     * @return The array containing all entries.
     */
    public synchronized IoBoardEntryMBean[] getEntries() {
        // Copied into a typed array so callers get IoBoardEntryMBean elements, and changes to it
        // leave the table alone.
        Object[] data = getBasicEntries();
        IoBoardEntryMBean[] result = new IoBoardEntryMBean[data.length];
        System.arraycopy(data, 0, result, 0, data.length);
        return result;
    }

    /**
     * Removes the specified entry.
     *
     * @param value The entry to be suppressed in the SnmpMibTable.
     */
    public void removeEntry(IoBoardEntryMBean value) {
        removeEntry((Object)value);
    }

    /**
     * Builds an index from the specified ioBoardEntryMBean value in this
     * SnmpMibTable.
     *
     * @param value The entry from which the index is built.
     */
    public SnmpIndex buildSnmpIndex(IoBoardEntryMBean value)
        throws SnmpStatusException {
        // Index order is chassis, then board; the parsing and OID building below must keep this
        // order.
        SnmpOid[] indexOids = new SnmpOid[2];
        SnmpValue valueid = null;

	valueid = new SnmpInt(value.getIoBoardChassisIndex());
	indexOids[0] = valueid.toOid();
	valueid = new SnmpInt(value.getIoBoardIndex());
	indexOids[1] = valueid.toOid();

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
        if (index.getNbComponents() != 2) {
            throw new SnmpStatusException(SnmpStatusException.snmpRspNoSuchName);
        }
        try {
            Vector v = index.getComponents();
	    // For chassis 1 and board 5 the resulting OID suffix is 1.5.
	    SnmpInt.appendToOid((SnmpOid) v.elementAt(0), oid);
	    SnmpInt.appendToOid((SnmpOid) v.elementAt(1), oid);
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
        SnmpOid[] indexOids = new SnmpOid[2];

	indexOids[0] = SnmpInt.toOid(oid,cursor);
	// The second component is read from the arc after the first, which nextOid locates.
	indexOids[1] = SnmpInt.toOid(oid,SnmpInt.nextOid(oid,cursor));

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
	IoBoardEntryMBean value = (IoBoardEntryMBean) getEntry(index);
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

	IoBoardEntryMBean entry = (IoBoardEntryMBean) getEntry(index);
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

	IoBoardEntryMBean e = (IoBoardEntryMBean) entry;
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

	IoBoardEntryMBean entry = null;
	SnmpOid build = null;

	// The row suffix is built before the lookup because both branches need it.
	build = buildOidFromIndex(index);
	entry = null;
	try {
	    entry = (IoBoardEntryMBean) getEntry(index);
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

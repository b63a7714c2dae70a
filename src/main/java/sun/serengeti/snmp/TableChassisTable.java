/*
 * Implements an SNMP table of ChassisEntryMBean rows, keyed by a single integer index read from
 * each entry's getChassisIndex. Entries are stored and found through the SnmpMibTable base. Every
 * per-row request goes through one shared ChassisEntryMeta: the table resolves the row, binds it
 * with setInstance and forwards the request, all under synchronized(this). Get-next requests that
 * hit a missing row rebuild the full OID and restart the walk at table level.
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


/**
 * The class is used for implementing the "ChassisTable" table.
 */
public class TableChassisTable extends SnmpMibTable implements Serializable {

    /**
     * Reused for every row. It is only valid between a setInstance call and the request that
     * follows it under the table lock.
     */
    private ChassisEntryMeta node;
    private MBeanServer server;
    /**
     * Constructor for the "ChassisTable" table.
     */
    public TableChassisTable(SnmpMib myMib) {
        super(myMib);
        node = new ChassisEntryMeta(myMib);
    }

    /**
     * Constructor for the "ChassisTable" table.
     */
    public TableChassisTable(SnmpMib myMib, MBeanServer lserver) {
        this(myMib);
        server = lserver;

    }

    /**
     * Adds the specified entry in the table.
     */
    public synchronized void addEntry(ChassisEntryMBean entry)
        throws SnmpStatusException {
        // Computes the index from the entry's own chassis index before handing both to the base
        // table.
        addEntry(buildSnmpIndex(entry), entry);
    }

    /**
     * Returns an array of objects containing all the entries present
     * in the table.
     */
    public synchronized ChassisEntryMBean[] getEntries() {
        // Copies the base entries into a typed array while holding the table lock.
        Object[] list = getBasicEntries();
        ChassisEntryMBean[] result = new ChassisEntryMBean[list.length];
        System.arraycopy(list, 0, result, 0, list.length);
        return result;
    }

    /**
     * Removes the specified entry from the table.
     */
    public void removeEntry(ChassisEntryMBean entry) {
        removeEntry((Object) entry);
    }

    /**
     * Builds the table index for the specified entry.
     */
    public SnmpIndex buildSnmpIndex(ChassisEntryMBean var)
        throws SnmpStatusException {
        // A one-part index: the chassis index encoded as a single integer arc, e.g. index 2
        // becomes the OID {2}.
        SnmpOid[] oids = new SnmpOid[1];
        SnmpValue tempOid = null;

        tempOid = new SnmpInt(var.getChassisIndex());
        oids[0] = tempOid.toOid();
        return new SnmpIndex(oids);
    }

    protected SnmpOid buildOidFromIndex(SnmpIndex index)
            throws SnmpStatusException {
        int len = index.getNbComponents();

        SnmpOid noid = new SnmpOid();
        // This table has exactly one index component, so any other count is noSuchName.
        if (len != 1)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        try {
            Vector vec = index.getComponents();
            int i = 0;
            SnmpInt.appendToOid((SnmpOid) vec.elementAt(i++), noid);
            return noid;
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }


    /**
     * Reads one integer arc at start. Any arcs after it are not part of this table's index.
     */
    public SnmpIndex buildSnmpIndex(long[] var, int start)
        throws SnmpStatusException {
        SnmpOid[] oids = new SnmpOid[1];

        int pos = start;
        oids[0] = SnmpInt.toOid(var, pos);
        return new SnmpIndex(oids);
    }

    protected SnmpValue getValueOfEntry(SnmpIndex idx, long field)
        throws SnmpStatusException {
        long[] oldOid = new long[1];
        oldOid[0]=field;
        // The row is found outside the lock. The lock covers only the shared node's setInstance
        // and read.
        ChassisEntryMBean tmp = (ChassisEntryMBean) getEntry(idx);

        synchronized(this) {
            node.setInstance(tmp);
            return node.get(oldOid,0);
        }
    }

    public SnmpValue setValueOfEntry(SnmpValue value, SnmpIndex idx,
                                     long field) throws SnmpStatusException {
        long[] oldOid = new long[1];
        oldOid[0]=field;
        ChassisEntryMBean tmp = (ChassisEntryMBean) getEntry(idx);

        synchronized(this) {
            node.setInstance(tmp);
            // The setter runs first, then the same field is read back to form the reply.
            node.set(value, oldOid,0);
            return node.get(oldOid,0);
        }
    }

    public void checkValueOfEntry(SnmpValue value, Object entry, long field)
        throws SnmpStatusException {
        long[] oldOid = new long[1];
        oldOid[0]=field;
        // The caller passes the entry itself rather than an index, so no lookup is done.
        ChassisEntryMBean tmp = (ChassisEntryMBean) entry;

        synchronized(this) {
            node.setInstance(tmp);
            node.check(value, oldOid,0);
        }
    }

    protected SnmpVarBind getNextVarEntry(SnmpIndex idx, long field)
        throws SnmpStatusException {
        long [] oldOid = new long[1];
        oldOid[0]=field;
        ChassisEntryMBean tmp = null;
        SnmpVarBind res = null;
        // Converting the index back to arcs comes first, so an index with the wrong size fails
        // before any row lookup.
        SnmpOid noid = buildOidFromIndex(idx);
        try {
            tmp = (ChassisEntryMBean) getEntry(idx);
        }
        //Try to get the next variable.
        catch (SnmpStatusException e) {
            // On a missing row, prepending field and then nodeId gives nodeId.field.index, and
            // getNext at depth 0 continues from there.
            noid.insert(field);
            noid.insert(nodeId);
            return getNext(noid.longValue(),0);
        }
        synchronized(this) {
            node.setInstance(tmp);
            res = node.getNext(oldOid,0);
        }
        // Turns the entry-relative OID from the meta into one that starts with nodeId and ends
        // with the row index.
        res.appendInOid(noid);
        res.insertInOid(nodeId);
        return res;
    }
}

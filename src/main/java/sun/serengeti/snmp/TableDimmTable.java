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
 * Table of DimmEntryMBean rows, indexed by three integer columns: dimmCpuBoardIndex,
 * dimmCpuModIndex and dimmIndex. One DimmEntryMeta is shared by all rows and re-targeted under the
 * table lock.
 */
public class TableDimmTable
    extends SnmpMibTable
    implements Serializable
{

    /**
     * Constructor for an empty table.
     *
     * @param mib the SnmpMib node in charge of the table.
     **/

    public TableDimmTable(SnmpMib mib) {
        super(mib);
        // The shared meta node gets its row through setInstance on each access.
        node = new DimmEntryMeta(mib);
    }

    public TableDimmTable(SnmpMib mib, MBeanServer server) {
        this(mib);
        this.server = server;
    }


    /**
     * Adds the specified node in the table.
     * The index associated with <var>node</var> is automatically generated
     * according to the variable rules specified in the MIB.
     *
     * @param node The new DimmEntryMBean node to add.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public synchronized void addEntry(DimmEntryMBean node)
        throws SnmpStatusException {
        // The index comes from three of the node's values at add time. Changing any of them later
        // leaves the stored index stale.
        SnmpIndex index = buildSnmpIndex(node) ;
        addEntry(index, node) ;
    }


    /**
     * Returns an array of the existing entries in the table.
     *
     * @return The entries in the table as a <CODE>DimmEntryMBean[]</CODE>, or a zero-length array if the table is empty.
     **/

    public synchronized DimmEntryMBean[] getEntries() {
        // An empty table gives a zero-length array, not null.
        Object[] entries = getBasicEntries() ;
        DimmEntryMBean[] list =
          new DimmEntryMBean[entries.length];
        System.arraycopy(entries, 0, list, 0, entries.length);
        return list;
    }


    /**
     * Removes the specified node from the table.
     *
     * @param node The DimmEntryMBean to remove.
     **/

    public void removeEntry(DimmEntryMBean node) {
        // The cast selects the inherited Object overload, not a call back into this method.
        removeEntry((Object) node) ;
    }


    /**
     * Builds the index associated with the specified node.
     * The index is automatically generated according to the variables
     * included in the <em>DimmCpuBoardIndex</em>, <em>DimmCpuModIndex</em>
     * and <em>DimmIndex</em> columnar objects.
     *
     * @param node The DimmEntryMBean from which the index is built.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public SnmpIndex buildSnmpIndex(DimmEntryMBean node)
        throws SnmpStatusException {
        // Order is board, module, DIMM. All three methods below must keep that same order.
        SnmpOid[] indexes = new SnmpOid[3];
        SnmpValue objvar;
        objvar = new SnmpInt(node.getDimmCpuBoardIndex()) ;
        indexes[0] = objvar.toOid();
        objvar = new SnmpInt(node.getDimmCpuModIndex()) ;
        indexes[1] = objvar.toOid();
        objvar = new SnmpInt(node.getDimmIndex()) ;
        indexes[2] = objvar.toOid();
        return new SnmpIndex(indexes) ;
    }


    /**
     * Builds the OID associated with the specified index.
     *
     * @param index The index value.
     *
     * @return The OID.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the index to oid conversion.
     **/

    protected SnmpOid buildOidFromIndex(SnmpIndex index)
        throws SnmpStatusException {
        SnmpOid theOid = new SnmpOid() ;
        // Exactly three components are required, or noSuchName is reported.
        if (index.getNbComponents() != 3) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
        }
        // 1st index: dimmCpuBoardIndex
        try {
            SnmpOid oid;
            Vector indexes = index.getComponents();
            oid = (SnmpOid)indexes.elementAt(0);
            SnmpInt.appendToOid(oid, theOid);
            // 2nd index: dimmCpuModIndex
            oid = (SnmpOid)indexes.elementAt(1);
            SnmpInt.appendToOid(oid, theOid);
            // 3rd index: dimmIndex
            oid = (SnmpOid)indexes.elementAt(2);
            // After all three appends the suffix is board.module.dimm. For example, 1, 2 and 4
            // give 1.2.4.
            SnmpInt.appendToOid(oid, theOid);
        }
        catch(ArrayIndexOutOfBoundsException e) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
        }
        return theOid ;
    }


    /**
     * Builds the index associated with the specified node.
     * The index is automatically generated according to the variables
     * included in the <em>DimmCpuBoardIndex</em>, <em>DimmCpuModIndex</em>
     * and <em>DimmIndex</em> columnar objects.
     *
     * @param row The OID row in the MIB table from which the index is built.
     * @param pos The offset in the oid array from which the index is taken.
     *
     * @return The index built from the given row in the MIB table.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public SnmpIndex buildSnmpIndex(long[] row, int pos)
        throws SnmpStatusException {
        SnmpOid[] indexes = new SnmpOid[3];
        int i = pos;
        // 1st index: dimmCpuBoardIndex
        indexes[0] = SnmpInt.toOid(row, i) ;
        // Each integer index takes one arc. For example, with pos 10 the three indexes come from
        // row[10], row[11] and row[12].
        i = SnmpInt.nextOid(row, i) ;
        // 2nd index: dimmCpuModIndex
        indexes[1] = SnmpInt.toOid(row, i) ;
        i = SnmpInt.nextOid(row, i) ;
        // 3rd index: dimmIndex
        indexes[2] = SnmpInt.toOid(row, i) ;
        return new SnmpIndex(indexes) ;
    }


    protected SnmpValue getValueOfEntry(SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        // A missing row throws here, before the lock is taken.
        DimmEntryMBean node = (DimmEntryMBean)getEntry(index) ;

        // setInstance and get stay paired under the lock, or another thread could switch the
        // shared meta node to another row.
        synchronized(this) {
                this.node.setInstance (node);
                return this.node.get(oid, 0);
        }

    }


    public SnmpValue setValueOfEntry(SnmpValue x, SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        DimmEntryMBean node = (DimmEntryMBean)getEntry(index) ;

        synchronized(this) {
                this.node.setInstance (node);
                this.node.set(x, oid, 0);
                // The set is followed by a read, so the caller gets the stored value.
                return this.node.get(oid, 0);
        }

    }


    public void checkValueOfEntry(SnmpValue x, Object entry, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        // The entry is pre-resolved and must be a DimmEntryMBean.
        DimmEntryMBean node = (DimmEntryMBean)entry;

        synchronized(this) {
                this.node.setInstance (node);
                this.node.check(x, oid, 0);
        }

    }


    protected SnmpVarBind getNextVarEntry(SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;
        SnmpOid theOid = buildOidFromIndex(index);
        Object entry = null;

        DimmEntryMBean node;

        try {
                node = (DimmEntryMBean)getEntry(index) ;
        } catch (SnmpStatusException x) {
                // No row has this index. The OID becomes nodeId.id.board.module.dimm, and the
                // generic search goes on from there.
                theOid.insert(id);
                theOid.insert(nodeId);
                return getNext(theOid.longValue(), 0);
        }

        SnmpVarBind res;
        synchronized(this) {
              this.node.setInstance (node);
              res = this.node.getNext(oid, 0);
        }
        // Appends the three-arc index, then puts nodeId in front of the column result.
        res.appendInOid(theOid);
        res.insertInOid(nodeId);
        return res;
    }

    /**
     * The node dealing with SNMP requests.
     **/

    private DimmEntryMeta node ;

    /**
     * The MBeanServer reference given at construction.
     */

    private MBeanServer server ;
};

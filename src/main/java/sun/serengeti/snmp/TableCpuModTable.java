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
 * Table of CpuModEntryMBean rows, indexed by cpuModBoardIndex, then cpuModIndex. A single shared
 * CpuModEntryMeta is re-targeted for each request under the table lock.
 */
public class TableCpuModTable
    extends SnmpMibTable
    implements Serializable
{

    /**
     * Constructor for an empty table.
     *
     * @param mib the SnmpMib node in charge of the table.
     **/

    public TableCpuModTable(SnmpMib mib) {
        super(mib);
        // The one meta node is shared by all rows and has no row until setInstance is called.
        node = new CpuModEntryMeta(mib);
    }

    public TableCpuModTable(SnmpMib mib, MBeanServer server) {
        this(mib);
        this.server = server;
    }


    /**
     * Adds the specified node in the table.
     * The index associated with <var>node</var> is automatically generated
     * according to the variable rules specified in the MIB.
     *
     * @param node The new CpuModEntryMBean node to add.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public synchronized void addEntry(CpuModEntryMBean node)
        throws SnmpStatusException {
        // The index reflects the node's two integer values at add time. If they change later, the
        // row goes stale.
        SnmpIndex index = buildSnmpIndex(node) ;
        addEntry(index, node) ;
    }


    /**
     * Returns an array of the existing entries in the table.
     *
     * @return The entries in the table as a <CODE>CpuModEntryMBean[]</CODE>, or a zero-length array if the table is empty.
     **/

    public synchronized CpuModEntryMBean[] getEntries() {
        // Copies under the table lock. An empty table gives a zero-length array.
        Object[] entries = getBasicEntries() ;
        CpuModEntryMBean[] list =
          new CpuModEntryMBean[entries.length];
        System.arraycopy(entries, 0, list, 0, entries.length);
        return list;
    }


    /**
     * Removes the specified node from the table.
     *
     * @param node The CpuModEntryMBean to remove.
     **/

    public void removeEntry(CpuModEntryMBean node) {
        // The cast selects the inherited Object overload, avoiding a call back into this method.
        removeEntry((Object) node) ;
    }


    /**
     * Builds the index associated with the specified node.
     * The index is automatically generated according to the variables
     * included in the <em>CpuModBoardIndex</em> and <em>CpuModIndex</em>
     * columnar objects.
     *
     * @param node The CpuModEntryMBean from which the index is built.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public SnmpIndex buildSnmpIndex(CpuModEntryMBean node)
        throws SnmpStatusException {
        // The board index comes before the module index. The same order is used when encoding and
        // when decoding.
        SnmpOid[] indexes = new SnmpOid[2];
        SnmpValue objvar;
        objvar = new SnmpInt(node.getCpuModBoardIndex()) ;
        indexes[0] = objvar.toOid();
        objvar = new SnmpInt(node.getCpuModIndex()) ;
        indexes[1] = objvar.toOid();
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
        // Only a two-component index is accepted. Anything else is reported as noSuchName.
        if (index.getNbComponents() != 2) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
        }
        // 1st index: cpuModBoardIndex
        try {
            SnmpOid oid;
            Vector indexes = index.getComponents();
            oid = (SnmpOid)indexes.elementAt(0);
            SnmpInt.appendToOid(oid, theOid);
            // 2nd index: cpuModIndex
            oid = (SnmpOid)indexes.elementAt(1);
            // After both appends the suffix is board.module. For example, 3 and 1 give 3.1.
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
     * included in the <em>CpuModBoardIndex</em> and <em>CpuModIndex</em>
     * columnar objects.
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
        SnmpOid[] indexes = new SnmpOid[2];
        int i = pos;
        // 1st index: cpuModBoardIndex
        indexes[0] = SnmpInt.toOid(row, i) ;
        // Moves to the arc after the board index. For example, with pos 10 the module index is
        // read from row[11].
        i = SnmpInt.nextOid(row, i) ;
        // 2nd index: cpuModIndex
        indexes[1] = SnmpInt.toOid(row, i) ;
        return new SnmpIndex(indexes) ;
    }


    protected SnmpValue getValueOfEntry(SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        // The lookup is outside the lock. A missing row fails before the shared meta node is
        // touched.
        CpuModEntryMBean node = (CpuModEntryMBean)getEntry(index) ;

        // Re-targeting and reading must be atomic with respect to other requests on this table.
        synchronized(this) {
                this.node.setInstance (node);
                return this.node.get(oid, 0);
        }

    }


    public SnmpValue setValueOfEntry(SnmpValue x, SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        CpuModEntryMBean node = (CpuModEntryMBean)getEntry(index) ;

        synchronized(this) {
                this.node.setInstance (node);
                this.node.set(x, oid, 0);
                // The value returned is the one read back from the row after the set.
                return this.node.get(oid, 0);
        }

    }


    public void checkValueOfEntry(SnmpValue x, Object entry, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        // The entry must already be a CpuModEntryMBean. No lookup by index is done.
        CpuModEntryMBean node = (CpuModEntryMBean)entry;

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

        CpuModEntryMBean node;

        try {
                node = (CpuModEntryMBean)getEntry(index) ;
        } catch (SnmpStatusException x) {
                // No row matches. The OID becomes nodeId.id.board.module, and the search continues
                // in the whole table from there.
                theOid.insert(id);
                theOid.insert(nodeId);
                return getNext(theOid.longValue(), 0);
        }

        SnmpVarBind res;
        synchronized(this) {
              this.node.setInstance (node);
              res = this.node.getNext(oid, 0);
        }
        // Builds the full nodeId.column.board.module OID from the column-only result.
        res.appendInOid(theOid);
        res.insertInOid(nodeId);
        return res;
    }

    /**
     * The node dealing with SNMP requests.
     **/

    private CpuModEntryMeta node ;

    /**
     * The MBeanServer reference given at construction.
     */

    private MBeanServer server ;
};

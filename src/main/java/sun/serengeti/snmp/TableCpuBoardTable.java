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
 * Table of CpuBoardEntryMBean rows, indexed by two integer columns: cpuBoardChassisIndex, then
 * cpuBoardIndex. One shared CpuBoardEntryMeta is re-targeted for each access under the table lock.
 */
public class TableCpuBoardTable
    extends SnmpMibTable
    implements Serializable
{

    /**
     * Constructor for an empty table.
     *
     * @param mib the SnmpMib node in charge of the table.
     **/

    public TableCpuBoardTable(SnmpMib mib) {
        super(mib);
        // The single meta node has no row of its own. Each access points it at a row with
        // setInstance.
        node = new CpuBoardEntryMeta(mib);
    }

    public TableCpuBoardTable(SnmpMib mib, MBeanServer server) {
        this(mib);
	this.server = server;
    }


    /**
     * Adds the specified node in the table.
     * The index associated with <var>node</var> is automatically generated
     * according to the variable rules specified in the MIB.
     *
     * @param node The new CpuBoardEntryMBean node to add.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public synchronized void addEntry(CpuBoardEntryMBean node)
        throws SnmpStatusException {
        // The index is taken from the node's two integer values at add time. If they change later,
        // the stored index no longer matches the row.
        SnmpIndex index = buildSnmpIndex(node) ;
        addEntry(index, node) ;
    }


    /**
     * Returns an array of the existing entries in the table.
     *
     * @return The entries in the table as a <CODE>CpuBoardEntryMBean[]</CODE>, or a zero-length array if the table is empty.
     **/

    public synchronized CpuBoardEntryMBean[] getEntries() {
        // An empty table gives a zero-length array, never null.
        Object[] entries = getBasicEntries() ;
        CpuBoardEntryMBean[] list =
          new CpuBoardEntryMBean[entries.length];
        System.arraycopy(entries, 0, list, 0, entries.length);
        return list;
    }


    /**
     * Removes the specified node from the table.
     *
     * @param node The CpuBoardEntryMBean to remove.
     **/

    public void removeEntry(CpuBoardEntryMBean node) {
        // The cast selects the inherited Object overload, not a call back into this method.
        removeEntry((Object) node) ;
    }


    /**
     * Builds the index associated with the specified node.
     * The index is automatically generated according to the variables
     * included in the <em>CpuBoardChassisIndex</em> and <em>CpuBoardIndex</em>
     * columnar objects.
     *
     * @param node The CpuBoardEntryMBean from which the index is built.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public SnmpIndex buildSnmpIndex(CpuBoardEntryMBean node)
        throws SnmpStatusException {
        // The order matters: chassis first, then board. This must match the order in
        // buildOidFromIndex and in buildSnmpIndex(long[], int).
        SnmpOid[] indexes = new SnmpOid[2];
        SnmpValue objvar;
        objvar = new SnmpInt(node.getCpuBoardChassisIndex()) ;
        indexes[0] = objvar.toOid();
        objvar = new SnmpInt(node.getCpuBoardIndex()) ;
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
        // Exactly two components are required. Any other count is reported as noSuchName.
        if (index.getNbComponents() != 2) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
        }
        // 1st index: cpuBoardChassisIndex
        try {
            SnmpOid oid;
            Vector indexes = index.getComponents();
            oid = (SnmpOid)indexes.elementAt(0);
            // Each integer index adds one arc. For example, chassis 2 and board 5 give the suffix
            // 2.5.
            SnmpInt.appendToOid(oid, theOid);
            // 2nd index: cpuBoardIndex
            oid = (SnmpOid)indexes.elementAt(1);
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
     * included in the <em>CpuBoardChassisIndex</em> and <em>CpuBoardIndex</em>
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
        // 1st index: cpuBoardChassisIndex
        indexes[0] = SnmpInt.toOid(row, i) ;
        // Moves past the first index so the second is read from the next arc. For example, with
        // pos 10 the board index comes from row[11].
        i = SnmpInt.nextOid(row, i) ;
        // 2nd index: cpuBoardIndex
        indexes[1] = SnmpInt.toOid(row, i) ;
        return new SnmpIndex(indexes) ;
    }


    protected SnmpValue getValueOfEntry(SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        // A missing row throws here, before the shared meta node is re-targeted.
        CpuBoardEntryMBean node = (CpuBoardEntryMBean)getEntry(index) ;

        // setInstance and get must stay under one lock, or another thread could swap the row
        // between the two calls.
        synchronized(this) {
                this.node.setInstance (node);
                return this.node.get(oid, 0);
        }

    }


    public SnmpValue setValueOfEntry(SnmpValue x, SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        CpuBoardEntryMBean node = (CpuBoardEntryMBean)getEntry(index) ;

        synchronized(this) {
                this.node.setInstance (node);
                this.node.set(x, oid, 0);
                // Reads back after the set, so the returned value is the row's stored value.
                return this.node.get(oid, 0);
        }

    }


    public void checkValueOfEntry(SnmpValue x, Object entry, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        // The entry comes pre-resolved and must be a CpuBoardEntryMBean.
        CpuBoardEntryMBean node = (CpuBoardEntryMBean)entry;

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

        CpuBoardEntryMBean node;

        try {
                node = (CpuBoardEntryMBean)getEntry(index) ;
        } catch (SnmpStatusException x) {
                // No row has this index. The OID becomes nodeId.id.chassis.board, and the generic
                // getNext searches onward from that point.
                theOid.insert(id);
                theOid.insert(nodeId);
                return getNext(theOid.longValue(), 0);
        }

        SnmpVarBind res;
        synchronized(this) {
              this.node.setInstance (node);
              res = this.node.getNext(oid, 0);
        }
        // The index suffix is appended after the column, then nodeId is put in front.
        res.appendInOid(theOid);
        res.insertInOid(nodeId);
        return res;
    }

    /**
     * The node dealing with SNMP requests.
     **/

    private CpuBoardEntryMeta node ;

    /**
     * The MBeanServer reference given at construction.
     */

    private MBeanServer server ;
};

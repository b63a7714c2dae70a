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
 * Table of DomainEntryMBean rows, indexed by the single integer column domainIndex. One shared
 * DomainEntryMeta is re-targeted for each access under the table lock.
 */
public class TableDomainTable
    extends SnmpMibTable
    implements Serializable
{

    /**
     * Constructor for an empty table.
     *
     * @param mib the SnmpMib node in charge of the table.
     **/

    public TableDomainTable(SnmpMib mib) {
        super(mib);
        // The shared meta node holds no row until setInstance is called.
        node = new DomainEntryMeta(mib);
    }

    public TableDomainTable(SnmpMib mib, MBeanServer server) {
        this(mib);
        this.server = server;
    }


    /**
     * Adds the specified node in the table.
     * The index associated with <var>node</var> is automatically generated
     * according to the variable rules specified in the MIB.
     *
     * @param node The new DomainEntryMBean node to add.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public synchronized void addEntry(DomainEntryMBean node)
        throws SnmpStatusException {
        // The index is fixed from getDomainIndex at add time. A later change leaves the row under
        // its old index.
        SnmpIndex index = buildSnmpIndex(node) ;
        addEntry(index, node) ;
    }


    /**
     * Returns an array of the existing entries in the table.
     *
     * @return The entries in the table as a <CODE>DomainEntryMBean[]</CODE>, or a zero-length array if the table is empty.
     **/

    public synchronized DomainEntryMBean[] getEntries() {
        // An empty table gives a zero-length array.
        Object[] entries = getBasicEntries() ;
        DomainEntryMBean[] list =
          new DomainEntryMBean[entries.length];
        System.arraycopy(entries, 0, list, 0, entries.length);
        return list;
    }


    /**
     * Removes the specified node from the table.
     *
     * @param node The DomainEntryMBean to remove.
     **/

    public void removeEntry(DomainEntryMBean node) {
        // The cast selects the inherited Object overload, avoiding a call back into this method.
        removeEntry((Object) node) ;
    }


    /**
     * Builds the index associated with the specified node.
     * The index is automatically generated according to the variables
     * included in the <em>DomainIndex</em> columnar object.
     *
     * @param node The DomainEntryMBean from which the index is built.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public SnmpIndex buildSnmpIndex(DomainEntryMBean node)
        throws SnmpStatusException {
        SnmpOid[] indexes = new SnmpOid[1];
        SnmpValue objvar;
        // One integer index gives a one-arc suffix. For example, domain 7 gives the suffix 7.
        objvar = new SnmpInt(node.getDomainIndex()) ;
        indexes[0] = objvar.toOid();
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
        // Any component count other than one is reported as noSuchName.
        if (index.getNbComponents() != 1) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
        }
        // 1st index: domainIndex
        try {
            SnmpOid oid;
            Vector indexes = index.getComponents();
            oid = (SnmpOid)indexes.elementAt(0);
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
     * included in the <em>DomainIndex</em> columnar object.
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
        SnmpOid[] indexes = new SnmpOid[1];
        int i = pos;
        // 1st index: domainIndex
        indexes[0] = SnmpInt.toOid(row, i) ;
        return new SnmpIndex(indexes) ;
    }


    protected SnmpValue getValueOfEntry(SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        // A missing row fails here, outside the lock.
        DomainEntryMBean node = (DomainEntryMBean)getEntry(index) ;

        // setInstance and get must run together so that no other request re-targets the meta node
        // in between.
        synchronized(this) {
                this.node.setInstance (node);
                return this.node.get(oid, 0);
        }

    }


    public SnmpValue setValueOfEntry(SnmpValue x, SnmpIndex index, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        DomainEntryMBean node = (DomainEntryMBean)getEntry(index) ;

        synchronized(this) {
                this.node.setInstance (node);
                this.node.set(x, oid, 0);
                // Returns the value read back after the set.
                return this.node.get(oid, 0);
        }

    }


    public void checkValueOfEntry(SnmpValue x, Object entry, long id)
        throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

        // The entry must already be a DomainEntryMBean.
        DomainEntryMBean node = (DomainEntryMBean)entry;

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

        DomainEntryMBean node;

        try {
                node = (DomainEntryMBean)getEntry(index) ;
        } catch (SnmpStatusException x) {
                // No row matches. The OID becomes nodeId.id.domain, and the generic getNext
                // continues from there.
                theOid.insert(id);
                theOid.insert(nodeId);
                return getNext(theOid.longValue(), 0);
        }

        SnmpVarBind res;
        synchronized(this) {
              this.node.setInstance (node);
              res = this.node.getNext(oid, 0);
        }
        // Appends the domain index after the column, then puts nodeId in front.
        res.appendInOid(theOid);
        res.insertInOid(nodeId);
        return res;
    }

    /**
     * The node dealing with SNMP requests.
     **/

    private DomainEntryMeta node ;

    /**
     * The MBeanServer reference given at construction.
     */

    private MBeanServer server ;
};

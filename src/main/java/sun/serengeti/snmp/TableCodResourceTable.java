package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpIndex;
import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * Table of CodResourceEntryMBean rows, indexed by one string column, kindOfResource. One shared
 * CodResourceEntryMeta serves every row, so each access points it at a row and then uses it, under
 * the table lock.
 */
public class TableCodResourceTable
    extends SnmpMibTable
    implements Serializable
{

    /**
     * Constructor for an empty table.
     *
     * @param mib the SnmpMib node in charge of the table.
     **/

    public TableCodResourceTable(SnmpMib mib) {
        super(mib);
	// The single meta node is built once here. Every get, set, check and getNext re-targets it
	// with setInstance, so it holds no row of its own between calls.
	node = new CodResourceEntryMeta(mib);
    }

    public TableCodResourceTable(SnmpMib mib, MBeanServer server) {
        // Delegate first so the meta node exists before the server reference is stored.
        this(mib);
	this.server = server;
    }


    /**
     * Adds the specified node in the table.
     * The index associated with <var>node</var> is automatically generated
     * according to the variable rules specified in the MIB.
     *
     * @param node The new CodResourceEntryMBean node to add.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public synchronized void addEntry(CodResourceEntryMBean node)
        throws SnmpStatusException {
	// The index comes from the node's current kindOfResource value. If a row's key changes after
	// it is added, its stored index no longer matches the row.
	SnmpIndex index = buildSnmpIndex(node) ;
        addEntry(index, node) ;
    }


    /**
     * Returns an array of the existing entries in the table.
     *
     * @return The entries in the table as a <CODE>CodResourceEntryMBean[]</CODE>, or a zero-length array if the table is empty.
     **/

    public synchronized CodResourceEntryMBean[] getEntries() {
        // getBasicEntries is called under this table's lock, so the copy reflects one consistent
        // state. An empty table gives a zero-length array, not null.
        Object[] entries = getBasicEntries() ;
        CodResourceEntryMBean[] list =
	  new CodResourceEntryMBean[entries.length];
        System.arraycopy(entries, 0, list, 0, entries.length);
	return list;
    }


    /**
     * Removes the specified node from the table.
     *
     * @param node The CodResourceEntryMBean to remove.
     **/

    public void removeEntry(CodResourceEntryMBean node) {
        // The cast selects the inherited Object overload. Without it this method would call itself
        // with no end.
        removeEntry((Object) node) ;
    }


    /**
     * Builds the index associated with the specified node.
     * The index is automatically generated according to the variables
     * included in the <em>KindOfResource</em> columnar object.
     *
     * @param node The CodResourceEntryMBean from which the index is built.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry index build.
     **/

    public SnmpIndex buildSnmpIndex(CodResourceEntryMBean node)
	throws SnmpStatusException {
        SnmpOid[] indexes = new SnmpOid[1];
        SnmpValue objvar;
        // The string value becomes the row's index OID through SnmpString's own encoding. A null
        // kindOfResource is passed straight to SnmpString unchecked.
        objvar = new SnmpString(node.getKindOfResource()) ;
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
        // A wrong component count is reported as noSuchName instead of producing a partial OID.
        if (index.getNbComponents() != 1) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
        }
        // 1st index: kindOfResource
        // ----- SnmpString -----
        try {
            SnmpOid oid;
            Vector indexes = index.getComponents();
            oid = (SnmpOid)indexes.elementAt(0);
	    // Appends the string index's encoded arcs to the result in place. The result starts empty,
	    // so it holds only the index suffix with no column or entry arcs.
	    SnmpString.appendToOid(oid, theOid);
        }
        catch(ArrayIndexOutOfBoundsException e) {
            // A failed element lookup is also mapped to noSuchName, so callers see only SNMP
            // status errors.
            throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
        }
        return theOid ;
    }


    /**
     * Builds the index associated with the specified node.
     * The index is automatically generated according to the variables
     * included in the <em>KindOfResource</em> columnar object.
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
        // 1st index: kindOfResource
        // ----- SnmpString -----
        indexes[0] = SnmpString.toOid(row, i) ;
        return new SnmpIndex(indexes) ;
    }


    /**
     * Returns a remote value for the specified entry and attribute ID.
     *
     * @param id The attribute ID.
     * @param index The index of the entry for which the attribute should be retrieved.
     *
     * @return The attribute value as a <CODE>SnmpValue</CODE>.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry value get.
     **/

    protected SnmpValue getValueOfEntry(SnmpIndex index, long id)
	throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

	// The lookup is done outside the lock. A missing row throws here before the shared meta node
	// is touched.
	CodResourceEntryMBean node = (CodResourceEntryMBean)getEntry(index) ;

	// setInstance and get must run together under the lock. Otherwise another thread could
	// re-target the shared meta node between them and the value would come from the wrong row.
	synchronized(this) {
		this.node.setInstance (node);
		return this.node.get(oid, 0);
        }

    }


    /**
     * Set a new value for the specified entry and attribute ID.
     *
     * @param id The attribute ID.
     * @param x The new value.
     * @param index The index of the entry for which the attribute should be modified.
     *
     * @return The new value as a <CODE>SnmpValue</CODE>.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry value set.
     **/

    public SnmpValue setValueOfEntry(SnmpValue x, SnmpIndex index, long id)
	throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

	CodResourceEntryMBean node = (CodResourceEntryMBean)getEntry(index) ;

	synchronized(this) {
		this.node.setInstance (node);
		this.node.set(x, oid, 0);
		// Returns the value read back after the set, not x, so the caller sees what the row
		// actually holds.
		return this.node.get(oid, 0);
        }

    }


    /**
     * Checks a potential new value for the specified entry and attribute ID.
     *
     * @param id The attribute ID.
     * @param x The new value.
     * @param entry The entry for which the attribute should be modified.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry value check.
     **/

    public void checkValueOfEntry(SnmpValue x, Object entry, long id)
	throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;

	// The entry arrives already resolved, so no index lookup is done here. It must be a
	// CodResourceEntryMBean or the cast fails.
	CodResourceEntryMBean node = (CodResourceEntryMBean)entry;

	synchronized(this) {
		this.node.setInstance (node);
		this.node.check(x, oid, 0);
        }

    }


    /**
     * Returns the next entry in the table that follows the specified attribute ID.
     *
     * @param id The attribute ID.
     * @param index The index of the entry following the one from which the attribute should be retrieved.
     *
     * @return The value as a <CODE>SnmpVarBind</CODE>.
     *
     * @exception SnmpStatusException If an SNMP exception is encountered
     *                during the entry value get.
     **/

    protected SnmpVarBind getNextVarEntry(SnmpIndex index, long id)
	throws SnmpStatusException {
        long[] oid = new long[1] ;
        oid[0] = id ;
	// Built before the lookup, because the fallback path below needs the row's OID suffix too.
	SnmpOid theOid = buildOidFromIndex(index);
	Object entry = null;

	CodResourceEntryMBean node;

	try {
		node = (CodResourceEntryMBean)getEntry(index) ;
	} catch (SnmpStatusException x) {
		// No row matches this index. insert puts arcs in front, so after these two lines the OID
		// is nodeId.id.<index>, and the search continues from there in the whole table.
		theOid.insert(id);
		theOid.insert(nodeId);
		return getNext(theOid.longValue(), 0);
	}

	SnmpVarBind res;
	synchronized(this) {
	      this.node.setInstance (node);
	      res = this.node.getNext(oid, 0);
	}
	// The meta node's result carries only the column part. The row index is appended and nodeId
	// put in front, to give nodeId.column.<index>.
	res.appendInOid(theOid);
	res.insertInOid(nodeId);
	return res;
    }

    /**
     * The node dealing with SNMP requests.
     **/

    private CodResourceEntryMeta node ;

    /**
     * The MBeanServer reference given at construction.
     */

    private MBeanServer server ;
};

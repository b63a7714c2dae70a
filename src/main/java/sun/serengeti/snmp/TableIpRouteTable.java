/*
 * Keeps a table of IpRouteEntryMBean rows keyed by the destination address from getIpRouteDest and
 * serves SNMP get, set, check and get-next on them. Indexes are built from a row or from a request
 * OID, and buildOidFromIndex turns them back into address arcs. Each access selects the row on the
 * one shared IpRouteEntryMeta through setInstance under synchronized(this), then delegates the
 * column work to it.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpIndex;
import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * The class is used for implementing the "IpRouteTable" group.
 */
public class TableIpRouteTable extends SnmpMibTable implements Serializable {

   /**
    * Shared by every row, so the row it acts on is fixed only between setInstance and the
    * following call while the lock is held.
    */
   private IpRouteEntryMeta node;

   private MBeanServer server;

   public TableIpRouteTable(SnmpMib mib) {
       super(mib);
       node = new IpRouteEntryMeta(mib);
   }

   public TableIpRouteTable(SnmpMib mib, MBeanServer server) {
       this(mib);
       this.server = server;
   }

   public synchronized void addEntry(IpRouteEntryMBean entry)
          throws SnmpStatusException {
       SnmpIndex index = buildSnmpIndex(entry);
       addEntry(index, entry);
    }

   public synchronized IpRouteEntryMBean[] getEntries() {
       // The typed copy fails with ArrayStoreException if a stored row is not an
       // IpRouteEntryMBean.
       Object[] objects = getBasicEntries();
       IpRouteEntryMBean[] entries = new IpRouteEntryMBean[objects.length];
       System.arraycopy(objects, 0, entries, 0, objects.length);
       return entries;
    }

    /**
     * Casting to Object picks the inherited removeEntry(Object); without it this overload would
     * call itself.
     */
    public void removeEntry(IpRouteEntryMBean entry) { removeEntry( ((Object)entry) ); }

    public SnmpIndex buildSnmpIndex(IpRouteEntryMBean entry)
           throws SnmpStatusException {
       // Only the destination forms the key, so two rows with the same destination produce equal
       // indexes.
       SnmpOid[] component_oids= {
          ((SnmpValue)(new SnmpIpAddress( entry.getIpRouteDest() ))).toOid()
       };
       return new SnmpIndex(component_oids);
    }

    protected SnmpOid buildOidFromIndex(SnmpIndex index)
              throws SnmpStatusException {
       SnmpOid oid= new SnmpOid();
       // Exactly one index part is accepted; anything else is reported as noSuchName.
       if (index.getNbComponents() != 1)
	 throw new SnmpStatusException(SnmpStatusException.noSuchName);
       Vector components = index.getComponents();
       try {
	 SnmpIpAddress.appendToOid( (SnmpOid)components.elementAt(0) , oid );

       } catch (ArrayIndexOutOfBoundsException e) {
         throw new SnmpStatusException(SnmpStatusException.noSuchName);
       }
       return oid;
    }

    public SnmpIndex buildSnmpIndex(long[] oid, int start)
           throws SnmpStatusException {
       SnmpOid[] component_oids= {
                                   SnmpIpAddress.toOid( oid, start )
       };
       return new SnmpIndex( component_oids );
    }

    protected SnmpValue getValueOfEntry(SnmpIndex oid, long var_index)
              throws SnmpStatusException {
       long[] id=new long[1];
       id[0]=var_index;
       IpRouteEntryMBean entry = (IpRouteEntryMBean)getEntry(oid);
       synchronized(this) {
         // The lock keeps setInstance and get together, since another thread could otherwise
         // retarget the shared node.
         node.setInstance(entry);
         return node.get(id, 0);
       }
    }

    public SnmpValue setValueOfEntry(SnmpValue value, SnmpIndex oid,
                                     long var_index) throws SnmpStatusException {
      long[] id=new long[1];
      id[0]=var_index;
      IpRouteEntryMBean entry = (IpRouteEntryMBean)getEntry(oid);
      synchronized(this) {
        node.setInstance(entry);
        node.set(value,id, 0);
        // Returns the value read after the set, not the value passed in.
        return node.get(id,0);
      }
    }

    public void checkValueOfEntry(SnmpValue value, Object entry,
                                  long var_index) throws SnmpStatusException {
      long[] id=new long[1];
      id[0]=var_index;
      IpRouteEntryMBean obj = (IpRouteEntryMBean)entry;
      synchronized(this) {
        node.setInstance(obj);
        node.check(value,id,0);
      }
    }

    protected SnmpVarBind getNextVarEntry(SnmpIndex oid, long var_index)
              throws SnmpStatusException {
       long[] id=new long[1];
       id[0]=var_index;
       IpRouteEntryMBean entry = null;

       SnmpOid myoid = buildOidFromIndex(oid);

       SnmpVarBind result=null;

       try {
         entry = (IpRouteEntryMBean)getEntry(oid);
       } catch(SnmpStatusException x) {
         // There is no entry with this OID - look up the next one
         // in the table instead.
         myoid.insert(var_index);
         // Two front inserts leave the OID as nodeId, var_index, destination arcs, from which the
         // inherited getNext searches for the next row.
         myoid.insert(nodeId);
	 result = getNext(myoid.longValue(), 0);
	 return result ;
       }
       synchronized(this) {
         node.setInstance(entry);
         result = node.getNext(id,0);
       }
       result.appendInOid(myoid);
       result.insertInOid(nodeId);
       return result ;
    }
}

/*
 * Keeps UdpEntryMBean rows indexed by local address then local port and answers SNMP get, set,
 * check and get-next on them. A request looks up its row through an SnmpIndex, binds the row to
 * the shared UdpEntryMeta in node and lets the meta handle column var. Entries, raw arcs and row
 * OIDs are converted by the buildSnmpIndex overloads and buildOidFromIndex, which share one
 * address-then-port layout.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpIndex;
import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class TableUdpTable
    extends SnmpMibTable
        implements Serializable {

    public TableUdpTable(SnmpMib mib) {
 super(mib);
 // All rows go through this one meta, so each request binds its row under the table lock.
 node = new UdpEntryMeta(mib);
    }

    public TableUdpTable(SnmpMib mib, MBeanServer server) {
 this(mib);
 this.server = server;
    }

    public synchronized void addEntry(UdpEntryMBean entry)
 throws SnmpStatusException {
 addEntry(buildSnmpIndex(entry), (Object) entry);
    }

    public synchronized UdpEntryMBean[] getEntries() {
 Object entries[] = getBasicEntries();
 UdpEntryMBean result[] = new UdpEntryMBean[entries.length];
 System.arraycopy(entries, 0, result, 0, entries.length);
 // arraycopy throws ArrayStoreException if a stored element is not a UdpEntryMBean.
 return result;
    }

    public void removeEntry(UdpEntryMBean entry) {
 // Casting to Object reaches the inherited removeEntry; without it this overload would call
 // itself.
 removeEntry((Object) entry);
    }

    public SnmpIndex buildSnmpIndex(UdpEntryMBean entry)
 throws SnmpStatusException {
 SnmpOid rowOident[] = new SnmpOid[2];
 SnmpOid oid = null;
 oid = (new SnmpIpAddress(entry.getUdpLocalAddress())).toOid();
 rowOident[0] = oid;
 oid = (new SnmpInt(entry.getUdpLocalPort())).toOid();
 rowOident[1] = oid;
 return new SnmpIndex(rowOident);
    }

    protected SnmpOid buildOidFromIndex(SnmpIndex index)
 throws SnmpStatusException {
 SnmpOid rowOid = new SnmpOid();
 // A two-component index is required; anything else is reported as noSuchName.
 if (index.getNbComponents() != 2)
     throw new SnmpStatusException(SnmpStatusException.noSuchName);
 try {
     Vector oids = index.getComponents();
     SnmpIpAddress.appendToOid((SnmpOid) oids.elementAt(0), rowOid);
     SnmpInt.appendToOid((SnmpOid) oids.elementAt(1), rowOid);
 } catch (ArrayIndexOutOfBoundsException e) {
     throw new SnmpStatusException(SnmpStatusException.noSuchName);
 }
 return rowOid;
    }

    public SnmpIndex buildSnmpIndex(long row[], int pos)
 throws SnmpStatusException {
 SnmpOid rowOident[] = new SnmpOid[2];
 SnmpOid oid = null;
 oid = SnmpIpAddress.toOid(row, pos);
 rowOident[0] = oid;
 // The address takes four arcs, so nextOid returns pos+4, where the single port arc is read.
 int next = SnmpIpAddress.nextOid(row, pos);
 oid = SnmpInt.toOid(row, next);
 rowOident[1] = oid;
 return new SnmpIndex(rowOident);
    }

    protected SnmpValue getValueOfEntry(
          SnmpIndex index,
          long var)
          throws SnmpStatusException {

 long oidEntry[] = new long[1];
 oidEntry[0] = var;

 UdpEntryMBean entryEntry = (UdpEntryMBean) getEntry(index);

 // node is shared by every row, so binding and reading happen in one synchronized block.
 synchronized (this) {
     node.setInstance(entryEntry);
     return node.get(oidEntry, 0);
 }
    }

    public SnmpValue setValueOfEntry(
           SnmpValue value,
           SnmpIndex index,
           long var)
           throws SnmpStatusException {

 long oidEntry[] = new long[1];
 oidEntry[0] = var;

 UdpEntryMBean entryEntry = (UdpEntryMBean) getEntry(index);

 synchronized (this) {
     node.setInstance(entryEntry);
     node.set(value, oidEntry, 0);
     // Reading after the set returns the value the entry now holds.
     return node.get(oidEntry, 0);
 }
    }

    public void checkValueOfEntry(
           SnmpValue value,
           Object entry,
           long var)
           throws SnmpStatusException {

 long oidEntry[] = new long[1];
 oidEntry[0] = var;

 // The row object is passed in directly; any other type fails this cast.
 UdpEntryMBean entryEntry = (UdpEntryMBean) entry;

 synchronized (this) {
     node.setInstance(entryEntry);
     node.check(value, oidEntry, 0);
 }
    }

    protected SnmpVarBind getNextVarEntry(
           SnmpIndex index,
           long var)
           throws SnmpStatusException {

 SnmpVarBind next = null;

 long oidEntry[] = new long[1];
 oidEntry[0] = var;


 SnmpOid rowOid = buildOidFromIndex(index);

 UdpEntryMBean entry = null;
 UdpEntryMBean inst = null;

 try {
     entry = (UdpEntryMBean) getEntry(index);
 } catch(SnmpStatusException e) {
     // Row absent: prepending var and nodeId gives nodeId.var.row, from which the inherited
     // getNext searches onward.
     rowOid.insert(var);
     rowOid.insert(nodeId);
     return getNext(rowOid.longValue(), 0);
 }

 synchronized (this) {
     node.setInstance(entry);
     next = node.getNext(oidEntry, 0);
 }

 // Turns the meta's column-only result into nodeId.column.row.
 next.appendInOid(rowOid);
 next.insertInOid(nodeId);

 return next;

    }

    private UdpEntryMeta node;

    private MBeanServer server;
}

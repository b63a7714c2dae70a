/*
 * Holds WciModEntryMBean rows keyed by board index then own index and serves SNMP get, set, check
 * and get-next requests on them. Each request finds its row by SnmpIndex, attaches it to the
 * single WciModEntryMeta in node and lets that meta process column var. The buildSnmpIndex
 * overloads and buildOidFromIndex convert between entries, raw arcs and row OIDs, keeping the same
 * two-part order.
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

public class TableWciModTable
    extends SnmpMibTable
        implements Serializable {

    public TableWciModTable(SnmpMib mib) {
 super(mib);
 // Creates the meta shared by every row; the two-argument constructor chains here, so node is
 // always set.
 node = new WciModEntryMeta(mib);
    }

    public TableWciModTable(SnmpMib mib, MBeanServer server) {
 this(mib);
 this.server = server;
    }

    public synchronized void addEntry(WciModEntryMBean entry)
 throws SnmpStatusException {
 // Index taken from the entry's values at call time, e.g. board 2 and index 7 give components 2
 // and 7.
 addEntry(buildSnmpIndex(entry), (Object) entry);
    }

    public synchronized WciModEntryMBean[] getEntries() {
 Object entries[] = getBasicEntries();
 WciModEntryMBean result[] = new WciModEntryMBean[entries.length];
 System.arraycopy(entries, 0, result, 0, entries.length);
 // arraycopy throws ArrayStoreException if any stored element is not a WciModEntryMBean.
 return result;
    }

    public void removeEntry(WciModEntryMBean entry) {
 // The cast selects the inherited removeEntry(Object) instead of this overload calling itself.
 removeEntry((Object) entry);
    }

    public SnmpIndex buildSnmpIndex(WciModEntryMBean entry)
 throws SnmpStatusException {
 SnmpOid rowOident[] = new SnmpOid[2];
 SnmpOid oid = null;
 oid = (new SnmpInt(entry.getWciModBoardIndex())).toOid();
 rowOident[0] = oid;
 oid = (new SnmpInt(entry.getWciModIndex())).toOid();
 rowOident[1] = oid;
 return new SnmpIndex(rowOident);
    }

    protected SnmpOid buildOidFromIndex(SnmpIndex index)
 throws SnmpStatusException {
 SnmpOid rowOid = new SnmpOid();
 // Exactly two components are accepted; any other count is noSuchName.
 if (index.getNbComponents() != 2)
     throw new SnmpStatusException(SnmpStatusException.noSuchName);
 try {
     Vector oids = index.getComponents();
     SnmpInt.appendToOid((SnmpOid) oids.elementAt(0), rowOid);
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
 oid = SnmpInt.toOid(row, pos);
 rowOident[0] = oid;
 // nextOid points past the first component, so arcs 2, 7 read from pos give components 2 and 7.
 int next = SnmpInt.nextOid(row, pos);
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

 WciModEntryMBean entryEntry = (WciModEntryMBean) getEntry(index);

 // Binding the row and reading it share one lock because node is used for every row.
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

 WciModEntryMBean entryEntry = (WciModEntryMBean) getEntry(index);

 synchronized (this) {
     node.setInstance(entryEntry);
     node.set(value, oidEntry, 0);
     // Reading back under the same lock yields the value now held by the entry.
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

 WciModEntryMBean entryEntry = (WciModEntryMBean) entry;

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

 WciModEntryMBean entry = null;
 WciModEntryMBean inst = null;

 try {
     entry = (WciModEntryMBean) getEntry(index);
 } catch(SnmpStatusException e) {
     // No such row: insert prepends var then nodeId, forming nodeId.var.row for the inherited
     // getNext to continue from.
     rowOid.insert(var);
     rowOid.insert(nodeId);
     return getNext(rowOid.longValue(), 0);
 }

 synchronized (this) {
     node.setInstance(entry);
     next = node.getNext(oidEntry, 0);
 }

 // Appending the row OID and prefixing nodeId turn the meta's next column into nodeId.column.row.
 next.appendInOid(rowOid);
 next.insertInOid(nodeId);

 return next;

    }

    private WciModEntryMeta node;

    private MBeanServer server;
}

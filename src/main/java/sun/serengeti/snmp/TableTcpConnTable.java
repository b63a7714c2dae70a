/*
 * Keeps TcpConnEntryMBean rows indexed by four parts, local address, local port, remote address
 * and remote port, and serves SNMP get, set, check and get-next on them. Each request finds its
 * row by SnmpIndex, binds it to the single TcpConnEntryMeta in node and hands column var to that
 * meta. The buildSnmpIndex overloads and buildOidFromIndex convert between entries, raw arcs and
 * row OIDs, and must agree on the four-part order and on each part's arc count.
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

public class TableTcpConnTable
    extends SnmpMibTable
        implements Serializable {

    public TableTcpConnTable(SnmpMib mib) {
 super(mib);
 // One meta serves every row; both constructors pass through here, so node is always set.
 node = new TcpConnEntryMeta(mib);
    }

    public TableTcpConnTable(SnmpMib mib, MBeanServer server) {
 this(mib);
 this.server = server;
    }

    public synchronized void addEntry(TcpConnEntryMBean entry)
 throws SnmpStatusException {
 // The index is built from the entry's four values at the time of the call.
 addEntry(buildSnmpIndex(entry), (Object) entry);
    }

    public synchronized TcpConnEntryMBean[] getEntries() {
 Object entries[] = getBasicEntries();
 TcpConnEntryMBean result[] = new TcpConnEntryMBean[entries.length];
 System.arraycopy(entries, 0, result, 0, entries.length);
 return result;
    }

    public void removeEntry(TcpConnEntryMBean entry) {
 // The Object cast selects the inherited removeEntry instead of recursing into this overload.
 removeEntry((Object) entry);
    }

    public SnmpIndex buildSnmpIndex(TcpConnEntryMBean entry)
 throws SnmpStatusException {
 SnmpOid rowOident[] = new SnmpOid[4];
 SnmpOid oid = null;
 oid = (new SnmpIpAddress(entry.getTcpConnLocalAddress())).toOid();
 rowOident[0] = oid;
 oid = (new SnmpInt(entry.getTcpConnLocalPort())).toOid();
 rowOident[1] = oid;
 oid = (new SnmpIpAddress(entry.getTcpConnRemAddress())).toOid();
 rowOident[2] = oid;
 oid = (new SnmpInt(entry.getTcpConnRemPort())).toOid();
 rowOident[3] = oid;
 return new SnmpIndex(rowOident);
    }

    protected SnmpOid buildOidFromIndex(SnmpIndex index)
 throws SnmpStatusException {
 SnmpOid rowOid = new SnmpOid();
 // Only a four-component index is accepted; any other count is noSuchName.
 if (index.getNbComponents() != 4)
     throw new SnmpStatusException(SnmpStatusException.noSuchName);
 try {
     Vector oids = index.getComponents();
     // Components are appended in index order, address, port, address, port, so the row OID
     // matches the arcs buildSnmpIndex(long[], int) parses.
     SnmpIpAddress.appendToOid((SnmpOid) oids.elementAt(0), rowOid);
     SnmpInt.appendToOid((SnmpOid) oids.elementAt(1), rowOid);
     SnmpIpAddress.appendToOid((SnmpOid) oids.elementAt(2), rowOid);
     SnmpInt.appendToOid((SnmpOid) oids.elementAt(3), rowOid);
 } catch (ArrayIndexOutOfBoundsException e) {
     throw new SnmpStatusException(SnmpStatusException.noSuchName);
 }
 return rowOid;
    }

    public SnmpIndex buildSnmpIndex(long row[], int pos)
 throws SnmpStatusException {
 SnmpOid rowOident[] = new SnmpOid[4];
 SnmpOid oid = null;
 oid = SnmpIpAddress.toOid(row, pos);
 rowOident[0] = oid;
 // Each nextOid moves past the component just read, four arcs for an address and one for a port,
 // so the parts start at pos, pos+4, pos+5 and pos+9.
 int next = SnmpIpAddress.nextOid(row, pos);
 oid = SnmpInt.toOid(row, next);
 rowOident[1] = oid;
 next = SnmpInt.nextOid(row, next);
 oid = SnmpIpAddress.toOid(row, next);
 rowOident[2] = oid;
 next = SnmpIpAddress.nextOid(row, next);
 oid = SnmpInt.toOid(row, next);
 rowOident[3] = oid;
 return new SnmpIndex(rowOident);
    }

    protected SnmpValue getValueOfEntry(
          SnmpIndex index,
          long var)
          throws SnmpStatusException {

 long oidEntry[] = new long[1];
 oidEntry[0] = var;

 TcpConnEntryMBean entryEntry = (TcpConnEntryMBean) getEntry(index);

 // node serves all rows, so setting the instance and reading it must happen under one lock.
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

 TcpConnEntryMBean entryEntry = (TcpConnEntryMBean) getEntry(index);

 synchronized (this) {
     node.setInstance(entryEntry);
     node.set(value, oidEntry, 0);
     // Reading back in the same lock returns the value the entry holds after the set.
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

 // A non-TcpConnEntryMBean entry fails this cast.
 TcpConnEntryMBean entryEntry = (TcpConnEntryMBean) entry;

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

 TcpConnEntryMBean entry = null;
 TcpConnEntryMBean inst = null;

 try {
     entry = (TcpConnEntryMBean) getEntry(index);
 } catch(SnmpStatusException e) {
     // Missing row: insert prepends var and then nodeId, giving nodeId.var.row for the inherited
     // getNext.
     rowOid.insert(var);
     rowOid.insert(nodeId);
     return getNext(rowOid.longValue(), 0);
 }

 synchronized (this) {
     node.setInstance(entry);
     next = node.getNext(oidEntry, 0);
 }

 // The meta gives the next column only; the row OID and nodeId turn it into nodeId.column.row.
 next.appendInOid(rowOid);
 next.insertInOid(nodeId);

 return next;

    }

    private TcpConnEntryMeta node;

    private MBeanServer server;
}

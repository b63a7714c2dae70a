/*
 * Answers SNMP requests for the five columns of a DIMM row, reading values from the DimmEntryMBean
 * set by setInstance. Arcs 1 to 3 are the board, CPU module and DIMM indices, arc 4 is the
 * tree-node string and arc 5 the FRU index. getNext steps through the columns in ascending arc
 * order via get, and set and check refuse every column.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class DimmEntryMeta extends SnmpMibNode implements Serializable {
  private DimmEntryMBean node;

  public DimmEntryMeta(SnmpMib myMib) {
    // The arcs are listed from 5 down to 1; sorting leaves them ascending for the next-identifier
    // lookup.
    this.varList = new int[5];
    this.varList[0] = 5;
    this.varList[1] = 4;
    this.varList[2] = 3;
    this.varList[3] = 2;
    this.varList[4] = 1;
    sort(this.varList);
  }

  public SnmpValue get(long[] oid, int depth) throws SnmpStatusException {
    // Only oid[depth] is read, and any arc other than 1 to 5 yields noSuchName.
    switch((int)oid[depth]) {
    case 1:
      return new SnmpInt(this.node.getDimmCpuBoardIndex());
    case 2:
      return new SnmpInt(this.node.getDimmCpuModIndex());
    case 3:
      return new SnmpInt(this.node.getDimmIndex());
    case 4:
      return new SnmpString(this.node.getDimmTreeNodeInfo());
    case 5:
      return new SnmpInt(this.node.getDimmFruIndex());
    default:
      throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
  }

  public SnmpVarBind getNext(long[] oid, int depth) throws SnmpStatusException {
    // Without an arc at depth, the walk restarts from {-1}, before the first column.
    if (oid.length <= depth) {
      long[] firstOid = new long[]{-1L};
      return this.getNext(firstOid, 0);
    } else {
      int nextId = getNextIdentifier(this.varList, oid[depth]);
      Object unused = null;

      try {
        switch(nextId) {
        default:
          // Example: oid[depth] = 3 gives nextId 4, so the result binds oid 4 to
          // getDimmTreeNodeInfo wrapped as an SnmpString.
          long[] instanceOid = new long[]{(long)nextId, 0L};
          SnmpValue value = this.get(instanceOid, 0);
          return new SnmpVarBind(new SnmpOid((long)nextId), value);
        }
      } catch (SnmpStatusException exception) {
        throw exception;
      }
    }
  }

  public SnmpValue set(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
    // Columns 1 to 5 are read-only and fail with readOnly; other arcs fail with noSuchName.
    switch((int)oid[depth]) {
    case 1:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 2:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 3:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 4:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 5:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    default:
      throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
  }

  public void check(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
    // check applies the same readOnly and noSuchName split as set.
    switch((int)oid[depth]) {
    case 1:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 2:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 3:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 4:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 5:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    default:
      throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
  }

  /**
   * Required before get or getNext, which dereference node.
   */
  protected void setInstance(DimmEntryMBean node) {
    this.node = node;
  }
  
}

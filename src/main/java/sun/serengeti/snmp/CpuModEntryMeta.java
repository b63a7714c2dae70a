/*
 * Serves SNMP requests for the columns of one CPU-module table row. Each column arc from 1 to 14
 * maps to a getter on the CpuModEntryMBean given by setInstance, and the result is wrapped in the
 * matching SNMP type. get answers one column, getNext steps to the next column in ascending arc
 * order and reads it through get, and set and check refuse every known column. setInstance has to
 * run before get or getNext, since both read the node field.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpCounter;
import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpTimeticks;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class CpuModEntryMeta extends SnmpMibNode implements Serializable {
  /**
   * Row object whose getters supply the column values; it stays null until setInstance is called.
   */
  private CpuModEntryMBean node;

  public CpuModEntryMeta(SnmpMib myMib) {
    // The fourteen column arcs are stored out of order; the sort call puts them in ascending
    // order, which the next-identifier lookup in getNext walks through.
    this.varList = new int[14];
    this.varList[0] = 9;
    this.varList[1] = 8;
    this.varList[2] = 7;
    this.varList[3] = 6;
    this.varList[4] = 5;
    this.varList[5] = 14;
    this.varList[6] = 4;
    this.varList[7] = 13;
    this.varList[8] = 12;
    this.varList[9] = 3;
    this.varList[10] = 11;
    this.varList[11] = 2;
    this.varList[12] = 1;
    this.varList[13] = 10;
    sort(this.varList);
  }

  /**
   * Only oid[depth] is read, and any arc outside 1 to 14 gives noSuchName. Indices, status, speed
   * and cache sizes become SnmpInt, and text columns become SnmpString. Column 13 becomes
   * SnmpTimeticks and column 14 an SnmpCounter.
   */
  public SnmpValue get(long[] oid, int depth) throws SnmpStatusException {
    switch((int)oid[depth]) {
    case 1:
      return new SnmpInt(this.node.getCpuModBoardIndex());
    case 2:
      return new SnmpInt(this.node.getCpuModIndex());
    case 3:
      return new SnmpString(this.node.getCpuModDescr());
    case 4:
      return new SnmpString(this.node.getCpuModTreeNodeInfo());
    case 5:
      return new SnmpString(this.node.getCpuModTemp());
    case 6:
      return new SnmpInt(this.node.getCpuModStatus());
    case 7:
      return new SnmpString(this.node.getCpuModModel());
    case 8:
      return new SnmpInt(this.node.getCpuModSpeed());
    case 9:
      return new SnmpInt(this.node.getCpuModIcacheSize());
    case 10:
      return new SnmpInt(this.node.getCpuModDcacheSize());
    case 11:
      return new SnmpInt(this.node.getCpuModEcacheSize());
    case 12:
      return new SnmpInt(this.node.getCpuModWcacheSize());
    case 13:
      return new SnmpTimeticks(this.node.getCpuModLastChange());
    case 14:
      return new SnmpCounter(this.node.getCpuModErrors());
    default:
      throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
  }

  public SnmpVarBind getNext(long[] oid, int depth) throws SnmpStatusException {
    // An oid with no arc at depth restarts the walk from {-1}, so the lookup begins before every
    // registered column.
    if (oid.length <= depth) {
      long[] firstOid = new long[]{-1L};
      return this.getNext(firstOid, 0);
    } else {
      // Example: oid[depth] = 5 gives nextId 6. Then get({6, 0}, 0) returns getCpuModStatus as an
      // SnmpInt, and the result binds it to the one-arc oid 6, relative to the row.
      int nextId = getNextIdentifier(this.varList, oid[depth]);
      Object unused = null;

      try {
        switch(nextId) {
        default:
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
    // Every column is read-only, so a set on arcs 1 to 14 fails with readOnly, while an unknown
    // arc fails with noSuchName, letting a manager tell the two apart.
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
    case 6:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 7:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 8:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 9:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 10:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 11:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 12:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 13:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 14:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    default:
      throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
  }

  public void check(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
    // Uses the same split as set, so the check phase refuses known columns as readOnly and any
    // other arc as noSuchName.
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
    case 6:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 7:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 8:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 9:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 10:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 11:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 12:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 13:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    case 14:
      throw new SnmpStatusException(SnmpStatusException.readOnly);
    default:
      throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
  }

  /**
   * Must be called before get or getNext, both of which dereference node.
   */
  protected void setInstance(CpuModEntryMBean node) {
    this.node = node;
  }
  
}

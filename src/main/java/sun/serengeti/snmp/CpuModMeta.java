/*
 * Routes SNMP get, getNext, set and check requests for the CPU-module group. Arc 1, the only
 * registered variable, is the table obtained from the CpuModMBean given by setInstance, and every
 * other arc goes to the SnmpMibGroup superclass. The table is called with depth + 1, so it sees
 * the oid past the group's own arc.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;

import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class CpuModMeta extends SnmpMibGroup implements Serializable {
  private CpuModMBean node;

  public CpuModMeta(SnmpMib myMib) {
    try {
      // A registration failure is rethrown as an unchecked RuntimeException, so construction
      // fails.
      this.registerVariable(1L);
    } catch (IllegalAccessException exception) {
      throw new RuntimeException(exception.getMessage());
    }
  }

  public SnmpValue get(long[] oid, int depth) throws SnmpStatusException {
    int unusedFlag = 0;
    int length = oid.length;
    // An oid with nothing at depth names the group itself, which cannot be read; set and check
    // apply the same rule.
    if (depth >= length) {
      throw new SnmpStatusException(SnmpStatusException.noAccess);
    } else {
      if (depth + 2 == length) {
        boolean isScalarInstance = oid[length - 1] == 0L;
      }

      switch((int)oid[depth]) {
      case 1:
        return ((SnmpMibTable)this.node.accessCpuModTable()).get(oid, depth + 1);
      default:
        return super.get(oid, depth);
      }
    }
  }

  public SnmpVarBind getNext(long[] oid, int depth) throws SnmpStatusException {
    if (oid.length <= depth) {
      long[] firstOid = new long[]{-1L};
      return this.getNext(firstOid, 0);
    } else {
      int arc = (int)oid[depth];
      Object unused = null;

      try {
        switch(arc) {
        case 1:
          SnmpVarBind next = ((SnmpMibTable)this.node.accessCpuModTable()).getNext(oid, depth + 1);
          // The table returns an oid relative to itself, and inserting arc 1 makes it relative to
          // this group.
          next.insertInOid(1);
          return next;
        default:
          if (this.isSubArc(arc)) {
            return super.getNext(oid, depth);
          } else {
            // For an arc that is neither the table nor a sub-arc, a two-arc instance oid is built.
            // It uses the arc itself when it is the last one in the request, and otherwise the
            // next registered arc after it.
            long[] instanceOid = new long[]{-1L, 0L};
            if (depth + 1 == oid.length) {
              instanceOid[0] = (long)arc;
            } else {
              instanceOid[0] = getNextIdentifier(this.varList, oid[depth]);
            }

            SnmpValue value = this.get(instanceOid, 0);
            return new SnmpVarBind(new SnmpOid(instanceOid), value);
          }
        }
      } catch (SnmpStatusException exception) {
        // When a step throws, for example a table getNext, the walk retries from the next
        // registered arc after oid[depth]. An exception from that lookup leaves the method.
        long[] nextOid = new long[]{getNextIdentifier(this.varList, oid[depth])};
        return this.getNext(nextOid, 0);
      }
    }
  }

  public SnmpValue set(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
    int unusedFlag = 1;
    int length = oid.length;
    if (depth >= length) {
      throw new SnmpStatusException(SnmpStatusException.noAccess);
    } else {
      if (depth == length - 2) {
        boolean isScalarInstance = oid[length - 1] == 0L;
      }

      switch((int)oid[depth]) {
      case 1:
        return ((SnmpMibTable)this.node.accessCpuModTable()).set(value, oid, depth + 1);
      default:
        return super.set(value, oid, depth);
      }
    }
  }

  public void check(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
    int unusedFlag = 1;
    int length = oid.length;
    if (depth >= length) {
      throw new SnmpStatusException(SnmpStatusException.noAccess);
    } else {
      if (depth + 2 == length) {
        boolean isScalarInstance = oid[length - 1] == 0L;
      }

      switch((int)oid[depth]) {
      case 1:
        ((SnmpMibTable)this.node.accessCpuModTable()).check(value, oid, depth + 1);
        break;
      default:
        super.check(value, oid, depth);
      }

    }
  }

  /**
   * Must be called before any request, since every arc-1 branch dereferences node.
   */
  protected void setInstance(CpuModMBean node) {
    this.node = node;
  }
  
}

/*
 * Routes SNMP get, get-next, set and check requests for one domain-table column to the
 * DomainEntryMBean given by setInstance. The column arc at oid[pos] selects the method. Arcs 1, 2,
 * 3 and 6 to 15 are known, and any other, including 4 and 5, yields noSuchName. Read-only columns
 * answer set and check with readOnly. Writable ones require the matching value type, SnmpString or
 * SnmpInt, before delegating.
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

public class DomainEntryMeta extends SnmpMibNode implements Serializable {

  /**
   * Must be set through setInstance before requests arrive, since every get case and every
   * writable set or check case dereferences it.
   */
  private DomainEntryMBean node;

  /**
   * Lists the 13 served column arcs; each trailing comment names the column it holds. The sort
   * puts them in ascending order, 1, 2, 3, 6 to 15, which is the order getNext steps through.
   */
  public DomainEntryMeta(SnmpMib m) {
    varList = new int[13];
    varList[0] = 9;  // DomainStatus
    varList[1] = 8;  // DomainACLDescr
    varList[2] = 7;  // DomainTrapHosts
    varList[3] = 6;  // DomainLogHost
    varList[4] = 15; // DomainContact
    varList[5] = 14; // DomainKeySwitch
    varList[6] = 13; // DomainSsmSlaveNodes
    varList[7] = 12; // DomainSsmMaster
    varList[8] = 3;  // DomainDescr
    varList[9] = 11; // DomainSsmMode
    varList[10] = 2; // DomainDomain
    varList[11] = 10; // DomainNodeName
    varList[12] = 1; // DomainIndex
    SnmpMibNode.sort(varList);
    return;
  }

  /**
   * Integer columns wrap an Integer or an enumeration and string columns wrap a String. The
   * MBean's own security check runs inside each getter.
   */
  public SnmpValue get(long[] oid, int pos)
      throws SnmpStatusException {
    switch ((int)oid[pos]) {
      case 1: return new SnmpInt(node.getDomainIndex());
      case 2: return new SnmpInt(node.getDomainDomain());
      case 3: return new SnmpString(node.getDomainDescr());
      case 6: return new SnmpString(node.getDomainLogHost());
      case 7: return new SnmpString(node.getDomainTrapHosts());
      case 8: return new SnmpString(node.getDomainACLDescr());
      case 9: return new SnmpInt(node.getDomainStatus());
      case 10: return new SnmpString(node.getDomainNodeName());
      case 11: return new SnmpInt(node.getDomainSsmMode());
      case 12: return new SnmpString(node.getDomainSsmMaster());
      case 13: return new SnmpString(node.getDomainSsmSlaveNodes());
      case 14: return new SnmpInt(node.getDomainKeySwitch());
      case 15: return new SnmpString(node.getDomainContact());
    }
    throw new SnmpStatusException(SnmpStatusException.noSuchName);
  }

  public SnmpVarBind getNext(long[] oid, int pos)
      throws SnmpStatusException {
    // An OID that ends before the column arc asks for the successor of -1, which lies below every
    // served arc.
    if (oid.length <= pos) {
      return getNext(new long[]{-1}, 0);
    }
    // Example: a request positioned at arc 3 gets arc 6 next, because 4 and 5 are not in varList.
    int next = SnmpMibNode.getNextIdentifier(varList, oid[pos]);
    try {
      // Unknown identifiers are rejected by get().
      SnmpValue val = get(new long[]{next, 0}, 0);
      // The returned binding's OID holds only the single arc next.
      return new SnmpVarBind(new SnmpOid(next), val);
    } catch (SnmpStatusException sse) {
      throw sse;
    }
  }

  /**
   * Each writable case calls the MBean setter and then reads the column back, so the returned
   * value is what the getter reports after the set, not the value sent. A wrong value type gives
   * badValue, and an unknown arc gives noSuchName.
   */
  public SnmpValue set(SnmpValue v, long[] oid, int pos)
      throws SnmpStatusException {
    switch ((int)oid[pos]) {
      case 1: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 2: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 3:
        if (v instanceof SnmpString) {
          node.setDomainDescr(((SnmpString)v).toString());
          return new SnmpString(node.getDomainDescr());
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 6:
        if (v instanceof SnmpString) {
          node.setDomainLogHost(((SnmpString)v).toString());
          return new SnmpString(node.getDomainLogHost());
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 7:
        if (v instanceof SnmpString) {
          node.setDomainTrapHosts(((SnmpString)v).toString());
          return new SnmpString(node.getDomainTrapHosts());
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 8:
        if (v instanceof SnmpString) {
          node.setDomainACLDescr(((SnmpString)v).toString());
          return new SnmpString(node.getDomainACLDescr());
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 9: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 10: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 11: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 12: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 13: throw new SnmpStatusException(SnmpStatusException.readOnly);
      // An IllegalArgumentException from building the enumeration or from the setter becomes
      // badValue. When the node is a DomainEntryImpl, the switch moves on another thread, so the
      // value read back can still be the old position.
      case 14:
        if (v instanceof SnmpInt) {
          try {
            node.setDomainKeySwitch(new EnumDomainKeySwitch(((SnmpInt)v).toInteger()));
          } catch (IllegalArgumentException iae) {
            throw new SnmpStatusException(SnmpStatusException.badValue);
          }
          return new SnmpInt(node.getDomainKeySwitch());
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 15:
        if (v instanceof SnmpString) {
          node.setDomainContact(((SnmpString)v).toString());
          return new SnmpString(node.getDomainContact());
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
    }
    throw new SnmpStatusException(SnmpStatusException.noSuchName);
  }

  /**
   * Mirrors set case by case but calls the MBean check methods and returns nothing. Only the
   * key-switch value is converted first, and an IllegalArgumentException there again becomes
   * badValue.
   */
  public void check(SnmpValue v, long[] oid, int pos)
      throws SnmpStatusException {
    switch ((int)oid[pos]) {
      case 1: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 2: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 3:
        if (v instanceof SnmpString) {
          node.checkDomainDescr(((SnmpString)v).toString());
          return;
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 6:
        if (v instanceof SnmpString) {
          node.checkDomainLogHost(((SnmpString)v).toString());
          return;
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 7:
        if (v instanceof SnmpString) {
          node.checkDomainTrapHosts(((SnmpString)v).toString());
          return;
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 8:
        if (v instanceof SnmpString) {
          node.checkDomainACLDescr(((SnmpString)v).toString());
          return;
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 9: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 10: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 11: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 12: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 13: throw new SnmpStatusException(SnmpStatusException.readOnly);
      case 14:
        if (v instanceof SnmpInt) {
          try {
            EnumDomainKeySwitch val = new EnumDomainKeySwitch(((SnmpInt)v).toInteger());
            node.checkDomainKeySwitch(val);
            return;
          } catch (IllegalArgumentException iae) {
            throw new SnmpStatusException(SnmpStatusException.badValue);
          }
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
      case 15:
        if (v instanceof SnmpString) {
          node.checkDomainContact(((SnmpString)v).toString());
          return;
        }
        throw new SnmpStatusException(SnmpStatusException.badValue);
    }
    throw new SnmpStatusException(SnmpStatusException.noSuchName);
  }

  /**
   * Binds the entry this node serves; get, set and check use whatever was passed last.
   */
  protected void setInstance(DomainEntryMBean node) {
    this.node = node;
    return;
  }
}

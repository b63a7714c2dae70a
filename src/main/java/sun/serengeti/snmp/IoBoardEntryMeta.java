/*
 * Serves one I/O board row over SNMP, mapping column ids 1 to 8 to getters on the
 * IoBoardEntryMBean bound by setInstance. get wraps each value as SnmpInt or SnmpString, getNext
 * picks the column after the requested one from the sorted varList and reuses get, and set and
 * check refuse every column with readOnly. setInstance must run before any request, since every
 * read path goes through the bound bean.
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

public class IoBoardEntryMeta extends SnmpMibNode implements Serializable {

  /** Specify constructor.*/
  public IoBoardEntryMeta(SnmpMib myMib) {
    super();
    // The eight ids 1 to 8 are listed out of order; the sort below fixes the order getNext walks.
    varList = /* 8 elts. */ new int [] {
      6 ,
      5 ,
      4 ,
      3 ,
      2 ,
      1 ,
      8 ,
      7      } ;
	
    SnmpMibNode.sort(varList);
	 
  }


  /** specify getAttribute of MBean using its oid.*/
  public SnmpValue get(long[] oid, int pos) throws SnmpStatusException {
    // Only oid[pos] picks the column; unknown ids give noSuchName.
    switch((int)oid[pos])  {
    
      case 6:

	return new SnmpInt(node.getIoBoardTotalWCI());


    
      case 5:

	// The board type enum is wrapped as an SNMP integer; tree node info (3) and temperature (8)
	// are the only string columns.
	return new SnmpInt(node.getIoBoardType());


    
      case 4:

	return new SnmpInt(node.getIoBoardFruIndex());


    
      case 3:

	return new SnmpString(node.getIoBoardTreeNodeInfo());


    
      case 2:

	return new SnmpInt(node.getIoBoardIndex());


    
      case 1:

	return new SnmpInt(node.getIoBoardChassisIndex());


    
      case 8:

	return new SnmpString(node.getIoBoardTemp());


    
      case 7:

	return new SnmpInt(node.getIoBoardTotalParoliCpciDca());


    
      default:
	throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
  }


  /** specify getNextAttribute of MBean using its oid.*/
  public SnmpVarBind getNext(long[] oid, int pos) throws SnmpStatusException {
    // If oid exhausted we need to return the first element
    // of this node: 
    // 
    if (oid.length <= pos) {
      // An OID ending at this node restarts from -1, so the walk returns column 1, the chassis
      // index.
      return getNext(new long[] { -1L },0);
    }
 
    SnmpValue val;
    int nextId;
    // Example: a request at column 3 moves to column 4 and returns the FRU index.
    nextId = getNextIdentifier(varList, oid[pos]);

    long[] toid = new long[2];
    toid[0]=nextId;
    toid[1]=0;
    val = get(toid, 0);
    // The binding's OID is the bare column id; the [nextId, 0] form exists only for the get call,
    // which ignores the 0.
    return new SnmpVarBind(new SnmpOid(nextId), val);
  }


  /** specify setAttribute of MBean using its oid.*/
  public SnmpValue set(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
      // No column is writable: ids 1 to 8 give readOnly and any other id gives noSuchName.
      switch((int)oid[pos])  {
    
      case 6:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 5:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 4:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 3:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 2:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 1:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 8:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 7:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      default:
	throw new SnmpStatusException(SnmpStatusException.noSuchName);
      }
  }

  /** Check if setting is allowable.*/
  public void check(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
      // Returns the same error as set for each id, so no id passes validation.
      switch((int)oid[pos])  {
    
      case 6:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 5:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 4:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 3:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 2:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 1:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 8:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 7:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      default:
	throw new SnmpStatusException(SnmpStatusException.noSuchName);
      }
  }

  /**
   * Replaces the bean that every other method reads.
   */
  protected void setInstance(IoBoardEntryMBean var) {
    node = var;
  }
    
  private IoBoardEntryMBean node;
 }

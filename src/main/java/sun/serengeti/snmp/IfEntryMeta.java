/*
 * Serves one interface-table row over SNMP by turning a column id taken from the request OID into
 * a call on the IfEntryMBean bound through setInstance. get reads a column and wraps it in the
 * matching SNMP type. getNext walks the sorted varList to the column after the requested one and
 * reuses get. set and check refuse every column but 7, whose value they convert to
 * EnumIfAdminStatus before handing it to the bean. The bean reference is the only state, so
 * setInstance has to run before any request reaches this node.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpCounter;
import javax.management.snmp.SnmpGauge;
import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpTimeticks;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class IfEntryMeta extends SnmpMibNode implements Serializable {

  /** Specify constructor.*/
  public IfEntryMeta(SnmpMib myMib) {
    super();
    // Lists the 22 served column ids, 1 through 22, in the order written; getNext takes its
    // ordering from this list, so a new column needs an entry here as well as a case in get, set
    // and check.
    varList = /* 22 elts. */ new int [] {
      19 ,
      18 ,
      17 ,
      16 ,
      15 ,
      14 ,
      13 ,
      12 ,
      11 ,
      10 ,
      9 ,
      8 ,
      7 ,
      6 ,
      5 ,
      4 ,
      3 ,
      2 ,
      1 ,
      22 ,
      21 ,
      20      } ;
	
    // Sorting leaves varList as 1, 2, ..., 22, so the next-identifier lookup in getNext moves
    // through the columns in ascending order.
    SnmpMibNode.sort(varList);
	 
  }


  /** specify getAttribute of MBean using its oid.*/
  public SnmpValue get(long[] oid, int pos) throws SnmpStatusException {
    // Only oid[pos] is read, so trailing arcs such as the instance suffix do not change which
    // column is returned.
    switch((int)oid[pos])  {
    
      case 1:

	// Column types follow the value's kind: gauges for 5 and 21, time ticks for 9, counters for 10
	// to 20, an OID for 22, strings for 2 and 6, and integers for the rest.
	return new SnmpInt(node.getIfIndex());


    
      case 2:

	return new SnmpString(node.getIfDescr());


    
      case 3:

	return new SnmpInt(node.getIfType());


    
      case 4:

	return new SnmpInt(node.getIfMtu());


    
      case 5:

	return new SnmpGauge(node.getIfSpeed());


    
      case 6:

	return new SnmpString(node.getIfPhysAddress());


    
      case 7:

	return new SnmpInt(node.getIfAdminStatus());


    
      case 8:

	return new SnmpInt(node.getIfOperStatus());


    
      case 9:

	return new SnmpTimeticks(node.getIfLastChange());


    
      case 10:

	return new SnmpCounter(node.getIfInOctets());


    
      case 11:

	return new SnmpCounter(node.getIfInUcastPkts());


    
      case 12:

	return new SnmpCounter(node.getIfInNUcastPkts());


    
      case 13:

	return new SnmpCounter(node.getIfInDiscards());


    
      case 14:

	return new SnmpCounter(node.getIfInErrors());


    
      case 15:

	return new SnmpCounter(node.getIfInUnknownProtos());


    
      case 16:

	return new SnmpCounter(node.getIfOutOctets());


    
      case 17:

	return new SnmpCounter(node.getIfOutUcastPkts());


    
      case 18:

	return new SnmpCounter(node.getIfOutNUcastPkts());


    
      case 19:

	return new SnmpCounter(node.getIfOutDiscards());


    
      case 20:

	return new SnmpCounter(node.getIfOutErrors());


    
      case 21:

	return new SnmpGauge(node.getIfOutQLen());


    
      case 22:

	return new SnmpOid(node.getIfSpecific());


    
      default:
	// Any id outside 1..22 is reported as noSuchName.
	throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
  }


  /** specify getNextAttribute of MBean using its oid.*/
  public SnmpVarBind getNext(long[] oid, int pos) throws SnmpStatusException {
    // If oid exhausted we need to return the first element
    // of this node: 
    // 
    if (oid.length <= pos) {
      // An OID that ends at this node restarts the walk from -1, which is below every id, so the
      // first column, 1, is returned.
      return getNext(new long[] { -1L },0);
    }
 
    SnmpValue val;
    int nextId;
    // Example: a request at column 6 yields nextId 7, the admin status column.
    nextId = getNextIdentifier(varList, oid[pos]);

    // get reads only toid[0], so the trailing 0 only gives toid the [column, 0] instance form.
    long[] toid = new long[2];
    toid[0]=nextId;
    toid[1]=0;
    val = get(toid, 0);
    // The returned binding's OID holds nextId alone, not the [nextId, 0] pair passed to get, and
    // carries no prefix of its own.
    return new SnmpVarBind(new SnmpOid(nextId), val);
  }


  /** specify setAttribute of MBean using its oid.*/
  public SnmpValue set(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
      // Every column except 7 is refused with readOnly and unknown ids with noSuchName, so set
      // changes nothing for them.
      switch((int)oid[pos])  {
    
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

	// A value of any type other than SnmpInt is refused with badValue before the bean is touched.
	if (value instanceof SnmpInt) {
	  try {
	    // The integer becomes an EnumIfAdminStatus; if that constructor or the bean throws
	    // IllegalArgumentException, the caller sees badValue instead.
	    node.setIfAdminStatus(new EnumIfAdminStatus(((SnmpInt) value).toInteger() ));
	  } catch (IllegalArgumentException x) {
	    throw new SnmpStatusException(SnmpStatusException.badValue);
	  }
	} else{
	    throw new SnmpStatusException(SnmpStatusException.badValue);
	}
	// Reads the status back from the bean, so the reply shows what the bean holds after the write,
	// not the raw request value.
	return new SnmpInt(node.getIfAdminStatus());


    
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


    
      case 15:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 16:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 17:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 18:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 19:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 20:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 21:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 22:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      default:
	throw new SnmpStatusException(SnmpStatusException.noSuchName);
      }
  }

  /** Check if setting is allowable.*/
  public void check(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
      // Mirrors set column by column with the same readOnly and noSuchName errors, so a write can
      // be validated before set is called.
      switch((int)oid[pos])  {
    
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

	if (value instanceof SnmpInt) {
	  try {
	    // Same conversion as in set, but the value goes to checkIfAdminStatus instead of
	    // setIfAdminStatus.
	    node.checkIfAdminStatus(new EnumIfAdminStatus(((SnmpInt) value).toInteger() ));
	  } catch (IllegalArgumentException x) {
	    throw new SnmpStatusException(SnmpStatusException.badValue);
	  }
          return; 
	} else throw new SnmpStatusException(SnmpStatusException.badValue);


    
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


    
      case 15:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 16:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 17:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 18:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 19:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 20:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 21:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 22:

	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      default:
	throw new SnmpStatusException(SnmpStatusException.noSuchName);
      }
  }

  /**
   * Binds the row bean that get, getNext, set and check read, replacing any earlier binding.
   */
  protected void setInstance(IfEntryMBean var) {
    node = var;
  }
    
  private IfEntryMBean node;
 }

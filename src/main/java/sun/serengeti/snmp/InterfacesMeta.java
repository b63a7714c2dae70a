package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

//
// Meta class for group "Interfaces".
//

public class InterfacesMeta extends SnmpMibGroup implements Serializable  {

  /** Specify constructor.*/
  public InterfacesMeta(SnmpMib myMib) {
    // Arc 2 is registered as well as scalar 1, and getNext hands arc 2 to the table.
    super();
    try {
      registerVariable(2L);
			registerVariable(1L);
          }
    catch(IllegalAccessException x) {throw new RuntimeException(x.getMessage());}
  }


  /** specify getAttribute of MBean using its oid.*/
  public SnmpValue get(long[] oid, int pos) throws SnmpStatusException {
    boolean isScalar = false;
    int length=oid.length;

    // Check the pos argument is correct.
    //
    if (pos >= length)
      throw new SnmpStatusException(SnmpStatusException.noAccess);

    // Check if we have to deal with a scalar var of the form [id,0].
    //
    if ( pos+2 == length )
      isScalar = ( oid[length-1] == 0L );

    switch((int)oid[pos])  {
    
      case 1:
	if(isScalar == true) 	return new SnmpInt(node.getIfNumber());
	else throw new SnmpStatusException(SnmpStatusException.noSuchName);
    
      case 2:

	// The table is given the oid from the arc after its own id.
	return ((SnmpMibTable)node.accessIfTable()).get(oid,pos+1);
    
      default:
	// Ids not handled here are passed to the group base class.
	return super.get(oid, pos);
    }
  }


  /** specify getNextAttribute of MBean using its oid.*/
  public SnmpVarBind getNext(long[] oid, int pos) throws SnmpStatusException {
    // If oid exhausted we need to return the first element
    // of this node: 
    // 
    if (oid.length <= pos) {
      return getNext(new long[] { -1L },0);
    }

    SnmpVarBind var = null;
    SnmpValue val = null;
    long[] retoid;

    // Unlike the entry nodes, the current id is read as it stands; for a scalar the next id is
    // looked up only when more arcs follow it.
    int nextId = (int)oid[pos];

    try {
    switch(nextId)  {
    
      case 2:
	var = ((SnmpMibTable)node.accessIfTable()).getNext(oid, pos+1);
	// Adds the table id 2 back to the front of the oid the table returns.
	var.insertInOid(2);
	return var;
	
    
      default:

	if (isSubArc(nextId) == true) return super.getNext(oid,pos);     

	// scalar variable: answer with its [id,0] instance
	retoid = new long[2];
	// With no arcs after the id, the scalar itself is the next instance; otherwise the walk moves
	// past it.
	if (pos+1 == oid.length )
	  retoid[0]=nextId;
	else
	  retoid[0]=SnmpMibNode.getNextIdentifier(varList, oid[pos]);
	retoid[1]=0;
	val = get(retoid, 0);
	return new SnmpVarBind(new SnmpOid(retoid), val);

      }
   }  catch (SnmpStatusException x) {
      // no instance here: move on to the next variable
      long[] newOid = new long[1];
      // On failure the walk moves to the next registered id; past the last one getNextIdentifier
      // throws, which ends the walk.
      newOid[0] = SnmpMibNode.getNextIdentifier(varList, oid[pos]);
      return getNext(newOid,0);
   }
  }


  /** specify setAttribute of MBean using its oid.*/
  public SnmpValue set(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
    // In set and check isScalar starts true, so an oid of any other length is not rejected as a
    // non-instance.
    boolean isScalar = true;
    int length=oid.length;

    // Check the pos argument is correct.
    //

    if (pos >= length)
      throw new SnmpStatusException(SnmpStatusException.noAccess);

    // Check whether oid is a scalar instance of the form [id,0]:
    if ( pos == length-2 )
      isScalar = ( oid[length-1] == 0L );

    switch((int)oid[pos])  {
    
      case 1:
	if(isScalar == false) throw new SnmpStatusException(SnmpStatusException.noSuchName);
	
	// ifNumber is read-only, so a valid instance still gets status 4.
	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 2:
	return ((SnmpMibTable)node.accessIfTable()).set(value,oid,pos+1);
	

    default:
	return super.set(value, oid, pos);

    }
  }

  /** Check if setting is allowable.*/
  public void check(SnmpValue value, long[] oid, int pos) throws SnmpStatusException {
    boolean isScalar = true;
    int length=oid.length;

    // Check the pos argument is correct.
    //
    if (pos >= length)
      throw new SnmpStatusException(SnmpStatusException.noAccess);

    // Check whether oid is a scalar instance of the form [id,0]:
    if ( pos+2 == length )
      isScalar = ( oid[length-1] == 0L );

    switch((int)oid[pos])  {
    
      case 1:
	if(isScalar == false) throw new SnmpStatusException(SnmpStatusException.noSuchName);
	
	throw new SnmpStatusException(SnmpStatusException.readOnly);


    
      case 2:
	((SnmpMibTable)node.accessIfTable()).check(value,oid,pos+1);
	return; 


    default:
	super.check(value, oid, pos);
	return;

    }

  }


  protected void setInstance(InterfacesMBean var) {
    node = var;
  }

  private InterfacesMBean node;

 }

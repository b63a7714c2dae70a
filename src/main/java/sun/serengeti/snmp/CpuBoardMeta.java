/*
 * Routes SNMP get, getNext, set and check requests for the CpuBoard group. Arc 1 goes to the board
 * table returned by the bound CpuBoardMBean, with the position advanced by one, and other arcs go
 * to the SnmpMibGroup base. setInstance must bind the node before any request, since every table
 * branch calls it.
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

/*
 * CpuBoardMeta manages all tables and scalars of the group.
 * You also need to pass a node that implements all the methods
 * specified by CpuBoardMBean.
 */
public class CpuBoardMeta extends SnmpMibGroup implements Serializable {
    private CpuBoardMBean node ;

    public CpuBoardMeta(SnmpMib mib) {
	try {
	    // Registers arc 1, the table arc the request methods dispatch on; a failure is rethrown
	    // unchecked and carries only the message.
	    registerVariable(1) ;
	} catch (IllegalAccessException e) {
	    throw new RuntimeException(e.getMessage()) ;
	}
    }

    public SnmpValue get(long[] oid, int pos) throws SnmpStatusException {
	SnmpValue var = null ;
	int id = 0 ;
	int length = oid.length ;
	boolean find = false ;
	// An OID that ends before pos names no object here, so access is refused.
	if (pos >= length) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess) ;
	}
	if (pos + 2 == length) {
	    find = (oid[length - 1] == 0) ;
	}
	switch ((int) oid[pos]) {
	case 1:
	    var = ((SnmpMibTable) node.accessCpuBoardTable()).get(oid, pos+1) ;
	    break ;
	default:
	    var = super.get(oid, pos) ;
	    break ;
	}
	return var ;
    }

    public SnmpVarBind getNext(long[] oid, int pos) throws SnmpStatusException {
	// With the OID exhausted, the walk restarts from -1, below every registered arc.
	if (oid.length <= pos) {
	    long[] newoid = new long[1] ;
	    newoid[0] = -1 ;
	    return getNext(newoid, 0) ;
	}
	int id = (int) oid[pos] ;
	SnmpVarBind vb = null ;
	try {
	    switch (id) {
	    case 1:
	        vb = ((SnmpMibTable) node.accessCpuBoardTable()).getNext(oid, pos + 1) ;
		// The table returns an OID relative to itself; prepending 1 makes it relative to this
		// group.
		vb.insertInOid(1) ;
		break ;
	    default:
		if (isSubArc(id)) {
		    vb = super.getNext(oid, pos) ;
		} else {
		    long[] newoid = new long[2] ;
		    // For an arc that is not a registered sub-arc, the current arc is used when it is the
		    // last one, otherwise the next registered arc; the scalar is then read at instance 0.
		    if (pos + 1 == oid.length) {
			newoid[0] = id ;
		    } else {
			newoid[0] = SnmpMibNode.getNextIdentifier(varList, oid[pos]) ;
		    }
		    newoid[1] = 0 ;
		    SnmpValue v = get(newoid, 0) ;
		    vb = new SnmpVarBind(new SnmpOid(newoid), v) ;
		}
		break ;
	    }
	} catch (SnmpStatusException e) {
	    // When the table or the base has nothing further, the search moves to the next registered
	    // arc and recurses from there.
	    long[] newoid = new long[1] ;
	    newoid[0] = SnmpMibNode.getNextIdentifier(varList, oid[pos]) ;
	    vb = getNext(newoid, 0) ;
	}
	return vb ;
    }

    public SnmpValue set(SnmpValue val, long[] oid, int pos) throws SnmpStatusException {
	SnmpValue var = null ;
	int id = 1 ;
	int length = oid.length ;
	boolean find = false ;
	if (pos >= length) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess) ;
	}
	if (pos == length - 2) {
	    find = (oid[length - 1] == 0) ;
	}
	switch ((int) oid[pos]) {
	case 1:
	    // Writes follow the same routing as get.
	    var = ((SnmpMibTable) node.accessCpuBoardTable()).set(val, oid, pos + 1) ;
	    break ;
	default:
	    var = super.set(val, oid, pos) ;
	    break ;
	}
	return var ;
    }

    public void check(SnmpValue val, long[] oid, int pos) throws SnmpStatusException {
	int id = 1 ;
	int length = oid.length ;
	boolean find = false ;
	if (pos >= length) {
	    throw new SnmpStatusException(SnmpStatusException.noAccess) ;
	}
	if (pos + 2 == length) {
	    find = (oid[length - 1] == 0) ;
	}
	switch ((int) oid[pos]) {
	case 1:
	    ((SnmpMibTable) node.accessCpuBoardTable()).check(val, oid, pos + 1) ;
	    break ;
	default:
	    super.check(val, oid, pos) ;
	    break ;
	}
    }

    protected void setInstance(CpuBoardMBean node) {
	this.node = node ;
    }
}

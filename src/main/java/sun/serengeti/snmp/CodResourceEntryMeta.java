/*
 * Serves one row of the resource table, mapping column arcs 1 to 5 onto the CodResourceEntryMBean
 * given to setInstance. get turns columns 1 and 5 into SnmpString and columns 2 to 4 into SnmpInt.
 * getNext moves to the next column arc in varList. set and check refuse all five columns as
 * readOnly and any other arc as noSuchName. Only the arc at start is examined; nothing after it is
 * checked here.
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

public class CodResourceEntryMeta extends SnmpMibNode
	implements Serializable {

    /* Variables */
    private CodResourceEntryMBean node;

    /* Constructor */
    public CodResourceEntryMeta(SnmpMib myMib) {
	// varList holds the column arcs; sort puts them in ascending order before getNextIdentifier
	// searches them.
	varList = new int[5];
	varList[0] = 5;
	varList[1] = 4;
	varList[2] = 3;
	varList[3] = 2;
	varList[4] = 1;

	SnmpMibNode.sort(varList);
    }

    /* Get Method */
    public SnmpValue get(long[] oid, int start) throws SnmpStatusException {
    
	/* Returns the variable corresponding to the OID. */
	switch((int) oid[start]) {

	case 5:
	    return new SnmpString(node.getStatusMessage());

	case 4:
	    return new SnmpInt(node.getLicensed());

	case 3:
	    return new SnmpInt(node.getInstalled());

	case 2:
	    return new SnmpInt(node.getInUse());

	case 1:
	    return new SnmpString(node.getKindOfResource());

	default:
	    // Arcs outside 1 to 5 are not columns of this row.
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    /* GetNextVariable Method */      
    public SnmpVarBind getNext(long[] oid, int start) throws SnmpStatusException {
	SnmpVarBind result = null;
	int oidSize = oid.length;
	// An OID ending at start is replaced by {-1}, below every column arc, and the search restarts
	// at position 0.
	if (oidSize <= start) {
	    oid = new long[1];
	    oid[0] = -1;
	    return getNext(oid, 0);
	}
 
	/* Returns the OID of the variable that follows the one
	   corresponding to oid. */
	long[] firstId = null;
	// Takes the column arc after oid[start] in varList, e.g. 3 gives 4; arcs beyond start are
	// ignored.
	int i = SnmpMibNode.getNextIdentifier(varList, oid[start]);
	firstId = new long[2];
	firstId[0] = i;
	firstId[1] = 0;

	try {
	    switch(i) {

	    default:
		SnmpValue val = get(firstId, 0);
		// The OID returned holds only the column arc, without the 0 that firstId adds for get.
		result = new SnmpVarBind(new SnmpOid(i), val);
		return result;
	    }
	} catch (SnmpStatusException se) {
	    // Errors go straight to the caller, unlike the group getNext, which moves on to the next
	    // arc.
	    throw se;
	}
    }

    /* SET Method */
    public SnmpValue set(SnmpValue x, long[] oid, int start) throws SnmpStatusException {
    
	/* Modify the variable for this OID (scalar or table). */
	switch((int) oid[start]) {

	case 5:
	    // No column of this row can be written.
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 4:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 3:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 2:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	case 1:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    /* Check method */
    public void check(SnmpValue x, long[] oid, int start) throws SnmpStatusException {
    
	/* Check the value to assign for this OID (scalar or table). */
	switch((int) oid[start]) {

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

	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    /**
     * Binds the MBean that get reads for every column.
     */
    protected void setInstance(CodResourceEntryMBean obj) {
	this.node = obj;
    }

}

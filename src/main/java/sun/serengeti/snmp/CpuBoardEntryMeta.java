/*
 * Serves one CPU-board table row to the SNMP agent by mapping eleven column arcs, 1 through 11, to
 * getters on a CpuBoardEntryMBean bound through setInstance. get reads a single column. getNext
 * finds the following column through the sorted arc list built in the constructor, then reads it
 * through get. set and check reject every write. Because get dereferences the bound row,
 * setInstance has to run before any read reaches this node.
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

public class CpuBoardEntryMeta extends SnmpMibNode implements Serializable {
    private CpuBoardEntryMBean node ;

    public CpuBoardEntryMeta(SnmpMib myMib) {
	// The arcs are listed out of order here; the sort leaves varList ascending from 1 to 11, the
	// order getNext relies on to step from one column to the next.
	varList = new int[11] ;
	varList[0] = 9 ;
	varList[1] = 8 ;
	varList[2] = 7 ;
	varList[3] = 6 ;
	varList[4] = 5 ;
	varList[5] = 4 ;
	varList[6] = 3 ;
	varList[7] = 2 ;
	varList[8] = 11 ;
	varList[9] = 10 ;
	varList[10] = 1 ;
	SnmpMibNode.sort(varList) ;
    }

    public SnmpValue get(long[] oid, int pos) throws SnmpStatusException {
	// Only the arc at pos selects the column, and later arcs of the OID are not examined. Arcs 3
	// and 9 yield SnmpString values and all others SnmpInt; an arc outside 1 to 11 raises
	// noSuchName.
	int id = (int) oid[pos] ;
	SnmpValue var = null ;
	switch (id) {
	case 9:
	    var = new SnmpString(node.getCpuBoardTemp()) ;
	    break ;
	case 8:
	    var = new SnmpInt(node.getCpuBoardTotalWCI()) ;
	    break ;
	case 7:
	    var = new SnmpInt(node.getCpuBoardTotalEcacheMEM()) ;
	    break ;
	case 6:
	    var = new SnmpInt(node.getCpuBoardTotalDramMEM()) ;
	    break ;
	case 5:
	    var = new SnmpInt(node.getCpuBoardTotalCPU()) ;
	    break ;
	case 4:
	    var = new SnmpInt(node.getCpuBoardFruIndex()) ;
	    break ;
	case 3:
	    var = new SnmpString(node.getCpuBoardTreeNodeInfo()) ;
	    break ;
	case 2:
	    var = new SnmpInt(node.getCpuBoardIndex()) ;
	    break ;
	case 11:
	    var = new SnmpInt(node.getCpuBoardType()) ;
	    break ;
	case 10:
	    var = new SnmpInt(node.getIsCodBoard()) ;
	    break ;
	case 1:
	    var = new SnmpInt(node.getCpuBoardChassisIndex()) ;
	    break ;
	default: 
	    throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
	}
	return var ;
    }

    public SnmpVarBind getNext(long[] oid, int pos) throws SnmpStatusException {
	// With no arc left at pos, the walk restarts from -1, which lies below every arc, so the first
	// column, 1, is returned.
	if (oid.length <= pos) {
	    long[] newoid = new long[1] ;
	    newoid[0] = -1 ;
	    return getNext(newoid, 0) ;
	}
	// Example: an arc of 4 yields 5, get is then asked for {5, 0}, and the bind carries OID 5 with
	// the total CPU count; the instance suffix 0 is not kept in the returned OID.
	long id = SnmpMibNode.getNextIdentifier(varList, oid[pos]) ;
	SnmpValue v = null ;
	try {
	    switch ((int) id) {
	    default: 
		long[] newoid = new long[2] ;
		newoid[0] = id ;
		newoid[1] = 0 ;
		v = get(newoid, 0) ;
		break ;
	    }
	} catch (SnmpStatusException e) {
	    throw e ;
	}
	SnmpVarBind vb = new SnmpVarBind(new SnmpOid(id), v) ;
	return vb ;
    }

    public SnmpValue set(SnmpValue val, long[] oid, int pos) throws SnmpStatusException {
	int id = (int) oid[pos] ;
	// Every known column answers readOnly and anything else noSuchName, so no value is ever stored
	// and val is never inspected.
	switch (id) {
	case 9:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 8:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 7:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 6:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 5:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 4:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 3:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 2:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 11:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 10:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 1:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	default: 
	    throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
	}
    }

    public void check(SnmpValue val, long[] oid, int pos) throws SnmpStatusException {
	int id = (int) oid[pos] ;
	// Mirrors set, so a write is already rejected at the check phase with the same status codes.
	switch (id) {
	case 9:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 8:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 7:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 6:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 5:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 4:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 3:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 2:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 11:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 10:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	case 1:
	    throw new SnmpStatusException(SnmpStatusException.readOnly) ;
	default: 
	    throw new SnmpStatusException(SnmpStatusException.noSuchName) ;
	}
    }

    /**
     * Binds the row object whose getters get reads; until this is called, node is null.
     */
    protected void setInstance(CpuBoardEntryMBean node) {
	this.node = node ;
    }
}

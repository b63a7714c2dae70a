/*
 * Serves one CoD log row through the CodLogEntryMBean bound by setInstance. Column 1 is the
 * sequence number and column 2 the message, and both are read-only. get reads the column at
 * myOid[pos], getNext reads the column after it, and set and check refuse every write.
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

public class CodLogEntryMeta extends SnmpMibNode implements Serializable {
    
    private CodLogEntryMBean node;
    
    public CodLogEntryMeta(SnmpMib myMib) {
        
	
	varList = new int[2];
	varList[0]=2;
	varList[1]=1;
	// Sorted so that getNext can step from column 1 to column 2.
	sort(varList);
    }
    
    public SnmpValue get(long[] myOid, int pos) throws SnmpStatusException {
	switch((int)myOid[pos]) {
	case 1 :
	    return new SnmpInt(node.getLogSequence());
	case 2 :
	    return new SnmpString(node.getLogMessage());
	default :
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }
    
    public SnmpVarBind getNext(long[] myOid, int start) throws SnmpStatusException {
	// EOM
	if(myOid.length <= start) {
	    return getNext(new long[] {-1}, 0);
	}

	// next id
	int req = getNextIdentifier(varList, myOid[start]);
	Byte[] bv = null;

	try {
	    // For example, a myOid[start] of 1 gives req 2, so the message is returned with an OID of
	    // just arc 2.
	    switch(req) {
		
	    default :
		long[] myNewOid = new long[2];
		myNewOid[0] = req;
		myNewOid[1] = 0;
		
		SnmpValue v = get(myNewOid, 0);
		
		return new SnmpVarBind(new SnmpOid(req), v);
	    }
	} catch(SnmpStatusException x) {
	    throw x;
	}
    }
    
    public SnmpValue set(SnmpValue myValue, long[] myOid, int pos) throws SnmpStatusException {
	switch((int)myOid[pos]) {
	case 1 :
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	case 2 :
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	// Both columns give readOnly and any other arc gives noSuchName, in set just as in check.
	default :
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }
    
    public void check(SnmpValue myValue, long[] myOid, int pos) throws SnmpStatusException {
	switch((int)myOid[pos]) {
	case 1 :
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	case 2 :
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	default :
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }
    
    protected void setInstance(CodLogEntryMBean var) {
	node = var;
    }
}

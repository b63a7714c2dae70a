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

/**
 * This class is the SNMP Meta class for an entry of the WCI module table.
 */
public class WciModEntryMeta extends SnmpMibNode implements Serializable
{
    private WciModEntryMBean                           node;

    public WciModEntryMeta(SnmpMib myMib) {
        // Lists the thirteen column arcs 1 to 13; they are sorted so getNext can step through them
        // in OID order.
        varList = new int[13];
        
	// Populate the variable list OID
        varList[0] = 9;   // wciModTotalMEM
        
        varList[1] = 8;   // wciModTotalDIMM
        
        varList[2] = 7;   // wciModTemp
        
        varList[3] = 6;   // wciModMode
        
        varList[4] = 5;   // wciModStatus
        
        varList[5] = 13;  // wciModErrors
        
        varList[6] = 4;   // wciModTreeNodeInfo
        
        varList[7] = 12;  // wciModLastChange
        
        varList[8] = 3;   // wciModDescr
        
        varList[9] = 11;  // wciModTotalPort
        
        varList[10] = 2;  // wciModIndex
        
        varList[11] = 1;  // wciModBoardIndex
        
        varList[12] = 10; // wciModTotalParoliDCA
        

	// Sort the array
	SnmpMibNode.sort(varList);
    }

    /**
     * Get the variable's value.
     * @exception SnmpStatusException Raised with <CODE>SnmpStatusException.noSuchName</CODE>
     * if the requested variable is not defined for this particular node.
     * @exception IndexOutOfBoundsException If the oid is out of bounds.
     */
    public SnmpValue get(long[] var, int depth) throws SnmpStatusException {

	// Each column arc maps to one getter, wrapped in the SNMP type of that column; unknown arcs
	// give noSuchName.
	switch((int)var[depth]) {
case 1: // wciModBoardIndex
	return new SnmpInt(node.getWciModBoardIndex());

case 2: // wciModIndex
	return new SnmpInt(node.getWciModIndex());

case 3: // wciModDescr
	return new SnmpString(node.getWciModDescr());

case 4: // wciModTreeNodeInfo
	return new SnmpString(node.getWciModTreeNodeInfo());

case 5: // wciModStatus
	return new SnmpInt(node.getWciModStatus());

case 6: // wciModMode
	return new SnmpInt(node.getWciModMode());

case 7: // wciModTemp
	return new SnmpString(node.getWciModTemp());

case 8: // wciModTotalDIMM
	return new SnmpInt(node.getWciModTotalDIMM());

case 9: // wciModTotalMEM
	return new SnmpInt(node.getWciModTotalMEM());

case 10: // wciModTotalParoliDCA
	return new SnmpInt(node.getWciModTotalParoliDCA());

case 11: // wciModTotalPort
	return new SnmpInt(node.getWciModTotalPort());

case 12: // wciModLastChange
	// Last change is reported as timeticks and errors as a counter; the remaining numeric columns
	// are plain integers.
	return new SnmpTimeticks(node.getWciModLastChange());

case 13: // wciModErrors
	return new SnmpCounter(node.getWciModErrors());

	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}

    }

    /**
     * Get the variable next to the one specified.
     * @exception SnmpStatusException If there is no next variable or its value cannot be read.
     * @exception IndexOutOfBoundsException If the oid is out of bounds.
     */
    public SnmpVarBind getNext(long[] var, int depth) throws SnmpStatusException {

	SnmpVarBind sni = null;

        // An empty OID starts from arc -1 so the next identifier found is the first column.
        if (var.length <= depth) {
            // This means var is empty. So we should just return the first
            // variable.
            var = new long[1];
            var[0] = -1;

            return getNext(var,0);
        }

        // Get the next 'leaf' variable.
        int mibId = SnmpMibNode.getNextIdentifier(varList, var[depth]);

	try {
            switch(mibId) {
	    	default:
                    long[] nextvar = new long[2];
		    nextvar[0] = mibId;
		    nextvar[1] = 0;

		    SnmpValue value = get(nextvar, 0);
		    // The returned OID holds only the column arc, not the trailing 0 used for the lookup.
		    sni = new SnmpVarBind(new SnmpOid(nextvar[0]), value);
	    }

	    return sni;
	} catch (SnmpStatusException e) {
	    throw e;
	}
    }

    /**
     * Set the specified variable. This basic implementation doesn't allow setting any variable.
     * @exception SnmpStatusException Always raised, since there is no writable variable defined
     * for this group.
     * @exception IndexOutOfBoundsException If the oid is out of bounds.
     */
    public SnmpValue set(SnmpValue x, long[] var, int depth) throws SnmpStatusException {

        // Every defined column is read-only; any other arc is reported as noSuchName.
        switch((int)var[depth]) {

case 1: // wciModBoardIndex
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 2: // wciModIndex
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 3: // wciModDescr
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 4: // wciModTreeNodeInfo
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 5: // wciModStatus
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 6: // wciModMode
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 7: // wciModTemp
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 8: // wciModTotalDIMM
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 9: // wciModTotalMEM
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 10: // wciModTotalParoliDCA
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 11: // wciModTotalPort
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 12: // wciModLastChange
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 13: // wciModErrors
	throw new SnmpStatusException(SnmpStatusException.readOnly);

        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     * Check if the affectation of the specified variable is valid. This basic implementation doesn't allows
     * setting any variable.
     * @exception SnmpStatusException Always raised, since there is no writable variable defined
     * for this group.
     * @exception IndexOutOfBoundsException If the oid is out of bounds.
     */
    public void check(SnmpValue x, long[] var, int depth) throws SnmpStatusException {

        // Check mirrors set so a write fails at validation before any set is attempted.
        switch((int)var[depth]) {

case 1: // wciModBoardIndex
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 2: // wciModIndex
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 3: // wciModDescr
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 4: // wciModTreeNodeInfo
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 5: // wciModStatus
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 6: // wciModMode
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 7: // wciModTemp
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 8: // wciModTotalDIMM
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 9: // wciModTotalMEM
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 10: // wciModTotalParoliDCA
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 11: // wciModTotalPort
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 12: // wciModLastChange
	throw new SnmpStatusException(SnmpStatusException.readOnly);

case 13: // wciModErrors
	throw new SnmpStatusException(SnmpStatusException.readOnly);

        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /** Set the MBean served by this meta class. */
    protected void setInstance(WciModEntryMBean var)
    {
        // Must be set before serving requests, since every getter call dereferences node.
        this.node = var;
    }
}

/*
 * Maps the eight column arcs of a power supply table row to the PsEntryMBean getters, wrapping
 * strings in SnmpString and integers and enumerations in SnmpInt. getNext finds the column after
 * the requested one and fetches its value through get, so both use the same arc-to-getter table.
 * Every column is read-only: set and check reject arcs 1 to 8 with readOnly and any other arc with
 * noSuchName. setInstance must supply the node before any get.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * @see PsEntryMBean
 */
public class PsEntryMeta extends SnmpMibNode
    implements java.io.Serializable {

    /**
     * Constructor for the "PsEntry" group.
     */
    public PsEntryMeta(SnmpMib myMib) {

	// Lists the column arcs 1 to 8; after sort they are in ascending order, and getNext walks them
	// with getNextIdentifier.
	varList = new int[8];
	varList[5] = 6;
	varList[4] = 5;
	varList[3] = 4;
	varList[2] = 3;
	varList[1] = 2;
	varList[0] = 1;
	varList[6] = 8;
	varList[7] = 7;
	sort(varList);

    }

    /**
     * Get the value of a scalar variable
     */
    public SnmpValue get(long[] name, int depth)
	throws SnmpStatusException {

	// The caller must pass a name long enough to hold the column arc at depth; arcs 6 and 8 return
	// enumerations wrapped as SnmpInt.
	switch ((int)name[depth]) {

	    case 1:
		return new SnmpInt(node.getPsIndex());

	    case 2:
		return new SnmpString(node.getPsTreeNodeInfo());

	    case 3:
		return new SnmpInt(node.getPsFruIndex());

	    case 4:
		return new SnmpString(node.getPsReadings());

	    case 5:
		return new SnmpInt(node.getPsWattageUsed());

	    case 6:
		return new SnmpInt(node.getPsLowHighInput());

	    case 7:
		return new SnmpString(node.getPsPrimTemperature());

	    case 8:
		return new SnmpInt(node.getPsType());

	    default:
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}

    }

    public SnmpVarBind getNext(long[] name, int depth)
	throws SnmpStatusException {

	if (name.length <= depth) {
	    return getNext(new long[] {-1L}, 0);
	}

	// Picks the column after name[depth]; for name[depth] 4 that is 5, so the psWattageUsed value
	// is returned next.
	final int id = SnmpMibNode.getNextIdentifier(varList, name[depth]);

	SnmpVarBind var = null;

	try {


	    switch(id) {

		default:
		    final long[] newName = new long[2];
		    newName[0]=id;
		    newName[1] = 0;
		    final SnmpValue value = get(newName,0);
		    // The returned OID holds only the column arc id, while the name passed to get carries
		    // the instance suffix 0.
		    final SnmpOid nextoid = new SnmpOid(id);
		    var = new SnmpVarBind(nextoid,value);
		    break;
	    }

	    return var;

	} catch(SnmpStatusException SnmpStrExc) {

	    // Status errors from the lookup or the getter are rethrown unchanged for the caller to
	    // handle.
	    throw SnmpStrExc;
	}
    }

    /**
     * Rejects every set; all variables are read-only.
     */
    public SnmpValue set(SnmpValue x, long[] name, int depth)
	throws SnmpStatusException {

	switch ((int)name[depth]) {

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
		throw new SnmpStatusException(SnmpStatusException.readOnly);

	    case 8:
		throw new SnmpStatusException(SnmpStatusException.readOnly);

	    default:
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    public void check(SnmpValue x, long[] name, int depth)
	throws SnmpStatusException {

	switch ((int)name[depth]) {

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
		throw new SnmpStatusException(SnmpStatusException.readOnly);

	    case 8:
		throw new SnmpStatusException(SnmpStatusException.readOnly);

	    default:
		throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }

    protected void setInstance(PsEntryMBean var) {
	node = var;
    }

    private PsEntryMBean node;

}

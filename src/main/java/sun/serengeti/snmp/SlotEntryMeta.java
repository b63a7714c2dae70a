/*
 * Routes SNMP get, get-next, set and check requests for one slot table row to a SlotEntryMBean,
 * picking the column by the arc at oid[depth]. Arcs 1 to 10 map onto the bean's getters. Only arcs
 * 6, 7 and 8 (test status, power status, domain) accept writes: set and check turn an SnmpInt into
 * the matching enum and call the bean's setter or checker. The bean is held in node, which stays
 * null until setInstance runs, so any request before that fails with a NullPointerException.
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

public class SlotEntryMeta
    extends SnmpMibNode
    implements Serializable
{
    // MBean instance
    private SlotEntryMBean node;

    public SlotEntryMeta(SnmpMib myMib) {
        // Lists the column arcs this row serves; sort leaves them in ascending order, 1 to 10,
        // before they become varList.
        int[] values = new int[10];
        values[0] = 9;
    values[1] = 8;
    values[2] = 7;
    values[3] = 6;
    values[4] = 5;
    values[5] = 4;
    values[6] = 3;
    values[7] = 2;
    values[8] = 1;
    values[9] = 10;
        SnmpMibNode.sort(values);

        varList = values;
    }

    public SnmpValue get(long[] oid, int depth)
            throws SnmpStatusException
    {
        // The column arc at oid[depth] picks the getter, and any arc outside 1 to 10 is answered
        // with snmpRspNoSuchName.
        switch(((int) oid[depth])) {
            case 1: 
                return new SnmpInt(node.getSlotChassisIndex());

            case 2: 
                return new SnmpInt(node.getSlotIndex());

            case 3: 
                return new SnmpString(node.getSlotTreeNodeInfo());

            case 4: 
                return new SnmpInt(node.getSlotBoardType());

            case 5: 
                return new SnmpInt(node.getSlotState());

            case 6: 
                return new SnmpInt(node.getSlotTestStatus());

            case 7: 
                return new SnmpInt(node.getSlotPowerStatus());

            case 8: 
                return new SnmpInt(node.getSlotDomain());

            case 9: 
                return new SnmpInt(node.getSlotStatus());

            case 10: 
                return new SnmpString(node.getSlotName());
  
            default:
                throw new SnmpStatusException
                    (SnmpStatusException.snmpRspNoSuchName);
        }
    }

    public SnmpVarBind getNext(long[] oid, int depth) 
        throws SnmpStatusException 
    {
        // With no arc left at depth, the lookup restarts from a one-arc OID of -1, so it begins
        // before every arc in varList.
        if (oid.length <= depth) {
            long[] nextOid = {-1};
            return getNext(nextOid, 0);
        }

        // Picks the arc that SnmpMibNode reports after oid[depth] in varList, then reads that
        // column through get with a two-arc OID; get looks only at soid[0], so the trailing 0 is
        // never examined.
        int nextVal = SnmpMibNode.getNextIdentifier(varList, oid[depth]);
        SnmpValue val = null;

        try {
            switch(nextVal) {

            default:
                long[] soid = new long[2];
                soid[0] = nextVal;
                soid[1] = 0;
                val = get(soid, 0);
                // The returned binding's OID holds only the column arc, not an instance suffix.
                return new SnmpVarBind(new SnmpOid(nextVal), val);
            }
        } catch (SnmpStatusException x) {
            throw x;
        }
    }

    public SnmpValue set(SnmpValue value, long[] oid, int depth)
        throws SnmpStatusException {

        // Columns 1 to 5, 9 and 10 refuse writes with status 4. Columns 6, 7 and 8 accept only an
        // SnmpInt, and either a non-integer value or an enum constructor that throws
        // IllegalArgumentException gives status 3.
        switch(((int) oid[depth])) {
            case 1:
		throw new SnmpStatusException
		    (4);

	    case 2:
		throw new SnmpStatusException
		    (4);

	    case 3:
		throw new SnmpStatusException
		    (4);

	    case 4:
		throw new SnmpStatusException
		    (4);

	    case 5:
		throw new SnmpStatusException
		    (4);

	    case 6:
		if (value instanceof SnmpInt) {
                    try {
		        node.setSlotTestStatus(new EnumSlotTestStatus(
			    ((SnmpInt) value).toInteger()));
                    } catch (IllegalArgumentException iae) {
		        throw new SnmpStatusException
                            (3);
		    }
		    // After the write the column is read back from the bean, so the response carries what
		    // the bean now reports rather than the request value.
		    return new SnmpInt(node.getSlotTestStatus());
		} else {
		    throw new SnmpStatusException
			(3);
		}

	    case 7:
		if (value instanceof SnmpInt) {
                    try {
		        node.setSlotPowerStatus(new EnumSlotPowerStatus(
			    ((SnmpInt) value).toInteger()));
                    } catch (IllegalArgumentException iae) {
		        throw new SnmpStatusException
                            (3);
		    }
		    return new SnmpInt(node.getSlotPowerStatus());
		} else {
		    throw new SnmpStatusException
			(3);
		}

	    case 8:
		if (value instanceof SnmpInt) {
                    try {
		        node.setSlotDomain(new EnumSlotDomain(
			    ((SnmpInt) value).toInteger()));
                    } catch (IllegalArgumentException iae) {
		        throw new SnmpStatusException
                            (3);
		    }
		    return new SnmpInt(node.getSlotDomain());
		} else {
		    throw new SnmpStatusException
			(3);
		}

	    case 9:
		throw new SnmpStatusException
		    (4);

	    case 10:
		throw new SnmpStatusException
		    (4);
  
            default:
                throw new SnmpStatusException
                    (SnmpStatusException.snmpRspNoSuchName);
        }
    }

    public void check(SnmpValue value, long[] oid, int depth)
        throws SnmpStatusException {
        // Mirrors set arc for arc and uses the same status codes, but calls the bean's check
        // methods and returns nothing, leaving any effect to those methods.
        switch(((int) oid[depth])) {

	    case 1:
		throw new SnmpStatusException
		    (4);

	    case 2:
		throw new SnmpStatusException
		    (4);

	    case 3:
		throw new SnmpStatusException
		    (4);

	    case 4:
		throw new SnmpStatusException
		    (4);

	    case 5:
		throw new SnmpStatusException
		    (4);

	    case 6:
		if (value instanceof SnmpInt) {
                    try {
		        node.checkSlotTestStatus(new EnumSlotTestStatus(
			    ((SnmpInt) value).toInteger()));
                    } catch (IllegalArgumentException iae) {
		        throw new SnmpStatusException
                            (3);
		    }
		} else {
		    throw new SnmpStatusException
			(3);
		}
		break;

	    case 7:
		if (value instanceof SnmpInt) {
                    try {
		        node.checkSlotPowerStatus(new EnumSlotPowerStatus(
			    ((SnmpInt) value).toInteger()));
                    } catch (IllegalArgumentException iae) {
		        throw new SnmpStatusException
                            (3);
		    }
		} else {
		    throw new SnmpStatusException
			(3);
		}
		break;

	    case 8:
		if (value instanceof SnmpInt) {
                    try {
		        node.checkSlotDomain(new EnumSlotDomain(
			    ((SnmpInt) value).toInteger()));
                    } catch (IllegalArgumentException iae) {
		        throw new SnmpStatusException
                            (3);
		    }
		} else {
		    throw new SnmpStatusException
			(3);
		}
		break;

	    case 9:
		throw new SnmpStatusException
		    (4);

	    case 10:
		throw new SnmpStatusException
		    (4);
  
            default:
                throw new SnmpStatusException
                    (SnmpStatusException.snmpRspNoSuchName);
        }
    }

    /**
     * Must run before any request, because get, set and check all dereference node, and getNext
     * reads through get.
     */
    protected void setInstance(SlotEntryMBean mbean)
    {
        node = mbean; 
    }
}

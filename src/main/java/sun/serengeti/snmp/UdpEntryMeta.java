/*
 * Serves the two columns of a UDP table row: arc 1 as an IP address and arc 2 as an integer port.
 * Values come from the UdpEntryMBean given to setInstance. get and getNext read through that bean,
 * while set and check reject every request.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class UdpEntryMeta extends SnmpMibNode implements Serializable {
    private UdpEntryMBean node;

    /**
     * Builds the column list and sorts it into {1, 2}, the order that getNextIdentifier searches.
     */
    public UdpEntryMeta(SnmpMib myMib) {
	varList = new int[2];
	int i = 0;
	varList[i++] = UdpLocalPort;
	varList[i++] = UdpLocalAddress;
	SnmpMibNode.sort(varList);
    }

    /**
     * Dispatches on var[pos] alone and ignores any later arcs, so pos must index into var.
     */
    public SnmpValue get(long[] var, int pos)
        throws SnmpStatusException {
	int id = (int)var[pos];
        switch(id) {
	case UdpLocalPort:
	    Integer x = node.getUdpLocalPort();
	    return new SnmpInt(x);
	case UdpLocalAddress:
	    String s = node.getUdpLocalAddress();
	    return new SnmpIpAddress(s);
	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }
    /**
     * Moves to the column after var[pos]. A short OID restarts from -1 and reaches the first
     * column, and var[pos] = 1 leads to column 2. Exceptions from getNextIdentifier or get reach
     * the caller unchanged, and the varbind OID holds only the column arc.
     */
    public SnmpVarBind getNext(long[] var, int pos)
        throws SnmpStatusException {
        if (var.length <= pos) {
            long[] v = new long[1]; v[0] = -1;
            return getNext(v, 0); 
        }
        int id = SnmpMibNode.getNextIdentifier(varList, var[pos]);
        try {
            switch(id) {
            case UdpLocalPort:
                break;
            case UdpLocalAddress:
                break;
            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
            }
            long[] v = new long[2];
            v[0] = id; v[1] = 0;
            SnmpValue sv = get(v, 0);
            return new SnmpVarBind(new SnmpOid(id), sv);
        } catch (SnmpStatusException e) { 
            throw e;
        }
    }
    /**
     * Every arc is refused: known columns with readOnly, others with noSuchName. check below does
     * the same.
     */
    public SnmpValue set(SnmpValue x, long[] var, int pos)
        throws SnmpStatusException {
	int id = (int)var[pos];
        switch(id) {
        case UdpLocalPort:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
        case UdpLocalAddress:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }
    public void check(SnmpValue x, long[] var, int pos)
        throws SnmpStatusException {
	int id = (int)var[pos];
        switch(id) {
        case UdpLocalPort:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	case UdpLocalAddress:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);
	default:
	    throw new SnmpStatusException(SnmpStatusException.noSuchName);
	}
    }
    /**
     * Must run before get or getNext, which read node directly.
     */
    protected void setInstance(UdpEntryMBean inst) {
        node = inst;
    }
    private final static int UdpLocalPort = 2;
    private final static int UdpLocalAddress = 1;
}

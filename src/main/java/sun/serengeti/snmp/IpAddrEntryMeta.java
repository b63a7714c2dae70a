/*
 * Serves the five read-only columns of an IP address table row from the bound IpAddrEntryMBean.
 * Columns 1 and 3 are converted from strings to SnmpIpAddress, and columns 2, 4 and 5 from Integer
 * to SnmpInt. getNext answers with the column that follows the requested one. set and check reject
 * each known column with readOnly and any unknown arc with noSuchName. setInstance must bind a row
 * before any request is served.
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

public class IpAddrEntryMeta  extends SnmpMibNode implements Serializable {

    private IpAddrEntryMBean node;

    public IpAddrEntryMeta(SnmpMib myMib)  {

        // varList holds the column arcs. Sorting puts them in ascending order, {1, 2, 3, 4, 5}, so
        // getNextIdentifier can step through them in order.
        varList = new int[5];
        varList[0] = 5;
        varList[1] = 4;
        varList[2] = 3;
        varList[3] = 2;
        varList[4] = 1;
        SnmpMibNode.sort(varList);

    }

    public SnmpValue get(long[] oid, int pos)
	throws SnmpStatusException {

        // Only oid[pos] is read, and any later arcs are ignored.
        switch((int)oid[pos]) {

        case 1:
            return new SnmpIpAddress(node.getIpAdEntAddr());
        case 2:
            return new SnmpInt(node.getIpAdEntIfIndex());
        case 3:
            return new SnmpIpAddress(node.getIpAdEntNetMask());
        case 4:
            return new SnmpInt(node.getIpAdEntBcastAddr());
        case 5:
            return new SnmpInt(node.getIpAdEntReasmMaxSize());
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    public SnmpVarBind getNext(long[] oid, int pos) 
	throws SnmpStatusException {

	if (oid.length <= pos) {
	    // The oid is not complete, so start at 0
	    //
	    return this.getNext(new long[]{-1}, 0);
	}

        // This finds the column after oid[pos]. For example, a request on column 2 yields 3, and
        // the -1 restart yields 1.
        int next = getNextIdentifier(varList, oid[pos]);
	SnmpValue value = null;

        try {
            switch(next) {

            default:
                long[] resOid = new long[2];
                resOid[0] = next;
                resOid[1] = 0;
                value = get(resOid, 0);
                // The returned varbind OID holds only the column arc, not the {next, 0} pair used
                // for the lookup.
                return new SnmpVarBind(new SnmpOid(next), value);
            }
        } catch (SnmpStatusException s) {
            throw s;
        }
    }

    public SnmpValue set(SnmpValue x, long[] oid, int pos)
	throws SnmpStatusException {
        // Every column refuses writes, so a successful set is not possible through this node.
        switch((int)oid[pos]) {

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
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    public void check(SnmpValue x, long[] oid, int pos) 
	throws SnmpStatusException {

        // check mirrors set, so a write is refused during validation before set is ever reached.
        switch((int)oid[pos]) {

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

        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }

    }
    protected void setInstance(IpAddrEntryMBean node) {
        this.node = node;
    }

}

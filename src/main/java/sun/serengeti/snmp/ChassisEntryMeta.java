/*
 * Serves the columns of one chassis table row, reading and writing them through the
 * ChassisEntryMBean given to setInstance. Each request carries an OID array and a position, and
 * the arc at that position picks a column from 1 to 25, with no 8 or 9. get maps the arc to a
 * getter and wraps the result, and getNext finds the following arc in the sorted varList and reads
 * it through get. check vets a proposed value through the bean's check method, and set applies it
 * through the setter and returns the value read back. Columns other than 6, 7, 10, 11 and 18 are
 * read-only.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpTimeticks;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class ChassisEntryMeta extends SnmpMibNode implements Serializable {
    
    /**
     * Backing bean for all reads and writes. It has to be set through setInstance before any get,
     * getNext, set or check, because each of them dereferences it.
     */
    private ChassisEntryMBean node;
    
    public ChassisEntryMeta(SnmpMib myMib) {
        
        
        // Holds one entry per column arc, 23 in all. The order in which they are listed does not
        // matter, because sort follows.
        varList = new int[23];
        varList[0] = 19;
        varList[1] = 18;
        varList[2] = 17;
        varList[3] = 16;
        varList[4] = 15;
        varList[5] = 14;
        varList[6] = 13;
        varList[7] = 12;
        varList[8] = 11;
        varList[9] = 10;
        varList[10] = 7;
        varList[11] = 6;
        varList[12] = 5;
        varList[13] = 4;
        varList[14] = 25;
        varList[15] = 3;
        varList[16] = 24;
        varList[17] = 23;
        varList[18] = 2;
        varList[19] = 1;
        varList[20] = 22;
        varList[21] = 21;
        varList[22] = 20;
        // Sorted ascending so that getNext's next-identifier lookup can step from one arc to the
        // following one, for instance from 7 straight to 10.
        sort(varList);
    }
    
    /**
     * Reads the column named by myOid[pos]. The instance suffix after it is not examined, so both
     * [6, 0] and [6] return the location.
     */
    public SnmpValue get(long[] myOid, int pos) throws SnmpStatusException {
        switch((int) myOid[pos]) {
            case 1 :
                return new SnmpInt(node.getChassisIndex());
            case 2 :
                return new SnmpString(node.getChassisDescr());
            case 3 :
                return new SnmpString(node.getChassisTreeNodeInfo());
            case 4 :
                return new SnmpInt(node.getChassisFruIndex());
            case 5 :
                return new SnmpString(node.getChassisSCName());
            case 6 :
                return new SnmpString(node.getChassisLocation());
            case 7 :
                return new SnmpString(node.getChassisContact());
            case 10 :
                return new SnmpString(node.getChassisLogHost());
            case 11 :
                return new SnmpString(node.getChassisTrapHosts());
            case 12 :
                return new SnmpInt(node.getChassisSlots());
            case 13 :
                return new SnmpInt(node.getChassisCpuSlots());
            case 14 :
                return new SnmpInt(node.getChassisIoSlots());
            case 15 :
                return new SnmpTimeticks(node.getChassisUpTime());
            case 16 :
                return new SnmpInt(node.getChassisModel());
            case 17 :
                return new SnmpInt(node.getChassisDomains());
            case 18 :
                return new SnmpInt(node.getChassisPartitionMode());
            case 19 :
                // Columns 19 to 24 hand their Byte[] addresses straight to SnmpString, whereas the
                // text columns pass a String.
                return new SnmpString(node.getChassisDomainAEtherAddr());
            case 20 :
                return new SnmpString(node.getChassisDomainBEtherAddr());
            case 21 :
                return new SnmpString(node.getChassisDomainCEtherAddr());
            case 22 :
                return new SnmpString(node.getChassisDomainDEtherAddr());
            case 23 :
                return new SnmpString(node.getChassisMasterSCEtherAddr());
            case 24 :
                return new SnmpString(node.getChassisSlaveSCEtherAddr());
            case 25 :
                return new SnmpString(node.getChassisSystemSerialNumber());
            // Arcs 8 and 9, and any arc above 25 or below 1, land here.
            default :
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }
    
    /**
     * Returns the column after myOid[start] as a varbind, reading its value through get with the
     * instance suffix 0.
     */
    public SnmpVarBind getNext(long[] myOid, int start) throws SnmpStatusException {
        // EOM
        if(myOid.length <= start) {
            // An OID that ends before start is retried from -1, which is below every arc in
            // varList, so the lookup begins before the first column.
            return getNext(new long[] {-1}, 0);
        }
        
        // next id
        int req = getNextIdentifier(varList, myOid[start]);
        Byte[] bv = null;
        
        try {
            // req is the arc after myOid[start]. For example, 5 gives 6, so the location column is
            // read next, and 7 gives 10 because 8 and 9 are not listed.
            switch(req) {
            
                default :
                    // Builds [req, 0] so that get sees the column arc at position 0; get does not
                    // read the trailing 0.
                    long[] myNewOid = new long[2];
                    myNewOid[0] = req;
                    myNewOid[1] = 0;
                    
                    SnmpValue v = get(myNewOid, 0);
                    
                    // The returned varbind's OID holds only the column arc req.
                    return new SnmpVarBind(new SnmpOid(req), v);
            }
        } catch (SnmpStatusException x) {
            // Status errors from get, including those raised by the bean, reach the caller
            // unchanged.
            throw x;
        }
    }
    
    /**
     * Writes the column named by myOid[pos]. It returns what the getter reports after the write
     * rather than echoing myValue.
     */
    public SnmpValue set(SnmpValue myValue, long[] myOid, int pos) throws SnmpStatusException {
        
        
        // Read-only columns answer readOnly, unknown arcs answer noSuchName, and writable columns
        // given the wrong value type answer badValue.
        switch((int) myOid[pos]) {
            case 1 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 2 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 3 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 4 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 5 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 6 :
                // Text columns accept only SnmpString, whose toString() result is handed to the
                // setter.
                if(myValue instanceof SnmpString) {
                    node.setChassisLocation(((SnmpString) myValue).toString());
                    return new SnmpString(node.getChassisLocation());
                }
                throw new SnmpStatusException(SnmpStatusException.badValue);
            case 7 :
                if(myValue instanceof SnmpString) {
                    node.setChassisContact(((SnmpString) myValue).toString());
                    return new SnmpString(node.getChassisContact());
                }
                throw new SnmpStatusException(SnmpStatusException.badValue);
            case 10 :
                if(myValue instanceof SnmpString) {
                    node.setChassisLogHost(((SnmpString) myValue).toString());
                    return new SnmpString(node.getChassisLogHost());
                }
                throw new SnmpStatusException(SnmpStatusException.badValue);
            case 11 :
                if(myValue instanceof SnmpString) {
                    node.setChassisTrapHosts(((SnmpString) myValue).toString());
                    return new SnmpString(node.getChassisTrapHosts());
                }
                throw new SnmpStatusException(SnmpStatusException.badValue);
            case 12 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 13 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 14 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 15 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 16 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 17 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 18 :
                // Partition mode takes an SnmpInt and converts it to an EnumChassisPartitionMode.
                // An integer that the enum constructor rejects with IllegalArgumentException
                // becomes badValue, and the setter is not called.
                if(myValue instanceof SnmpInt) {
                    try {
                        node.setChassisPartitionMode(new EnumChassisPartitionMode(((SnmpInt) myValue).toInteger()));
                    } catch(IllegalArgumentException e) {
                        throw new SnmpStatusException(SnmpStatusException.badValue);
                    }
                    
                    // Reads the mode back after the setter succeeds, so the response shows the
                    // stored value.
                    return new SnmpInt(node.getChassisPartitionMode());
                }
                throw new SnmpStatusException(SnmpStatusException.badValue);
            case 19 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 20 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 21 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 22 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 23 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 24 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 25 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            default :
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }
    
    /**
     * Validates a proposed write without applying it. The same arcs are writable as in set and the
     * same errors are raised, but valid values go to the bean's check methods and nothing is
     * returned.
     */
    public void check(SnmpValue myValue, long[] myOid, int pos) throws SnmpStatusException {
        
        
        switch((int) myOid[pos]) {
            case 1 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 2 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 3 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 4 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 5 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            // Each writable text column breaks out of the switch once the bean's check returns,
            // and a non-string value is refused with badValue.
            case 6 :
                if(myValue instanceof SnmpString)
                    node.checkChassisLocation(((SnmpString) myValue).toString());
                else
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                break;
            case 7 :
                if(myValue instanceof SnmpString)
                    node.checkChassisContact(((SnmpString) myValue).toString());
                else
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                break;
            case 10 :
                if(myValue instanceof SnmpString)
                    node.checkChassisLogHost(((SnmpString) myValue).toString());
                else
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                break;
            case 11 :
                if(myValue instanceof SnmpString)
                    node.checkChassisTrapHosts(((SnmpString) myValue).toString());
                else
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                break;
            case 12 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 13 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 14 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 15 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 16 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 17 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 18 :
                // The break sits inside the try, so a successful check leaves the switch, while a
                // rejected integer or a non-integer ends in badValue.
                if(myValue instanceof SnmpInt)
                    try {
                        node.checkChassisPartitionMode(new EnumChassisPartitionMode(((SnmpInt) myValue).toInteger()));
                        break;
                    } catch(IllegalArgumentException e) {
                        throw new SnmpStatusException(SnmpStatusException.badValue);
                    }
                else
                    throw new SnmpStatusException(SnmpStatusException.badValue);
            case 19 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 20 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 21 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 22 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 23 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 24 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            case 25 :
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            default :
                throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }
    
    /**
     * Binds the bean that every request on this row reads from and writes to. Calling it again
     * replaces the binding.
     */
    protected void setInstance(ChassisEntryMBean var) {
        node = var;
    }
}

/*
 * Routes requests for the chassis group. Arc 1 leads into the chassis table obtained from the
 * ChassisMBean bound by setInstance, and every other arc goes to the SnmpMibGroup base class. get,
 * set and check pass the table the OID with the position moved one past the table arc. getNext
 * does the same but then puts arc 1 in front of the returned OID, so the OID is relative to the
 * group again.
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

public class ChassisMeta extends SnmpMibGroup implements Serializable {
    
    private ChassisMBean node;
    
    /**
     * Registers arc 1 for the table. The checked IllegalAccessException is rethrown unchecked with
     * its message.
     */
    public ChassisMeta(SnmpMib myMib) {
        try {
            registerVariable(1);
        } catch(java.lang.IllegalAccessException x) {
            throw new RuntimeException(x.getMessage());
        }
    }
    
    public SnmpValue get(long[] myOid, int pos) throws SnmpStatusException {
        
        
        int end = myOid.length;
        // An OID that ends before pos has no arc to route on, so get answers noAccess; set and
        // check do the same.
        if(pos >= end) {
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }
        
        boolean is_instance = ((pos + 2) == end) ? myOid[end - 1] == 0 : false;
        
        switch((int) myOid[pos]) {
            case 1 :
                return((SnmpMibTable) node.accessChassisTable()).get(myOid, pos + 1);
            default :
                return super.get(myOid, pos);
        }
    }
    
    public SnmpVarBind getNext(long[] myOid, int pos) throws SnmpStatusException {
        
        // EOM
        if(myOid.length <= pos) {
            // An OID that stops at this group is restarted from -1, which is below every
            // registered arc.
            return getNext(new long[] {-1}, 0);
        }
        
        int req = (int) myOid[pos];
        Byte[] bv = null;
        
        try {
            switch(req) {
                case 1 : {
                    SnmpVarBind vb;
                    vb = ((SnmpMibTable) node.accessChassisTable()).getNext(myOid, pos + 1);
                    // The table's varbind OID is relative to the table, so arc 1 is put in front
                    // of it.
                    vb.insertInOid(1);
                    return vb;
                }
                
                default :
                    if(isSubArc(req)) {
                        return super.getNext(myOid, pos);
                    }
                    
                    long[] myNewOid = new long[2];
                    // If the OID ends right after the arc, that arc is read with suffix 0;
                    // otherwise the walk moves on to the next registered arc.
                    if(pos + 1 == myOid.length) {
                        myNewOid[0] = req;
                    } else {
                        myNewOid[0] = getNextIdentifier(varList, myOid[pos]);
                    }
                    myNewOid[1] = 0;
                    
                    SnmpValue v = get(myNewOid, 0);
                    
                    return new SnmpVarBind(new SnmpOid(myNewOid), v);
            }
        } catch(SnmpStatusException x) {
            // Any status error makes the walk resume at the next registered arc after myOid[pos].
            return getNext(new long[] {getNextIdentifier(varList, myOid[pos])}, 0);
        }
    }
    
    public SnmpValue set(SnmpValue myValue, long[] myOid, int pos) throws SnmpStatusException {
        
        
        int end = myOid.length;
        if(pos >= end) {
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }
        
        boolean is_instance = (pos == (end - 2)) ? myOid[end - 1] == 0 : false;
        
        switch((int) myOid[pos]) {
            case 1 :
                return((SnmpMibTable) node.accessChassisTable()).set(myValue, myOid, pos + 1);
            default :
                return super.set(myValue, myOid, pos);
        }
    }
    
    public void check(SnmpValue myValue, long[] myOid, int pos) throws SnmpStatusException {
        
        
        int end = myOid.length;
        if(pos >= end) {
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }
        
        boolean is_instance = ((pos + 2) == end) ? myOid[end - 1] == 0 : false;
        
        switch((int) myOid[pos]) {
            case 1 :
                ((SnmpMibTable) node.accessChassisTable()).check(myValue, myOid, pos + 1);
                break;
            default :
                super.check(myValue, myOid, pos);
        }
    }
    
    /**
     * Binds the bean whose table serves arc 1. It must be set before any request reaches arc 1.
     */
    protected void setInstance(ChassisMBean var) {
        node = var;
    }
    
}

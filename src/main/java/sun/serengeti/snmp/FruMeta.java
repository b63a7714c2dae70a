/*
 * Routes SNMP requests for the FRU group. Arc 1 goes to the table from node.accessFruTable with
 * pos advanced by one, and any other arc falls back to SnmpMibGroup. getNext also prefixes the
 * table's answer with 1, and it retries on the next registered arc when a read fails. setInstance
 * must supply node first.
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

public class FruMeta extends  SnmpMibGroup implements Serializable {
    public FruMeta(SnmpMib myMib) {
        try { 
            // Registers arc 1, the table arc that each method below hands to the table.
            registerVariable(1L);
        } catch (java.lang.IllegalAccessException ex) {
            // Should not occur
            throw new RuntimeException(ex.getMessage());
        }
    }

    // get method
    public SnmpValue get(long[] oid,int pos) throws SnmpStatusException {
        int value=0;
        // An OID that ends before pos names nothing here, so the request fails with noAccess; set
        // and check apply the same rule.
        if (pos >= oid.length) throw  
                                 new SnmpStatusException(SnmpStatusException.noAccess);
            boolean 
                isLeaf= ((pos+2 == oid.length) && (oid[oid.length-1] == 0));
            
            switch((int) oid[pos]) {
    
            case 1: 
            // The table receives the same OID array with pos+1, so it starts reading at the arc
            // just after 1.
            return ((SnmpMibTable) node.accessFruTable()).get(oid,pos+1);

            default: return super.get(oid, pos); 
            }
    }

    // getNext method
    public SnmpVarBind getNext(long[] oid, int pos) throws SnmpStatusException {
            if (oid.length <= pos) return getNext(new long[]{-1},0);

            int arc = (int)oid[pos];
            Object result = null;

            SnmpVarBind res= null;
            try{
                switch(arc) {
                case 1:
                    res = ((SnmpMibTable)node.accessFruTable()).getNext(oid,pos+1);
                    // The table answers relative to itself, so inserting 1 in front turns an
                    // answer x.y into 1.x.y, relative to this group.
                    res.insertInOid(1);
                    return res;

                default:
                    if (isSubArc(arc))
                        return super.getNext(oid, pos);

                    long [] tmp = new long[2];
                    // When arc is the last element, it is read as the scalar arc.0; otherwise the
                    // registered arc after it is used.
                    if ((pos+1) == oid.length) {
                        tmp[0] = (long) arc;
                    } else {
                        tmp[0] = SnmpMibNode.getNextIdentifier(varList, oid[pos]);
                    }
                    tmp[1] = 0;
                    SnmpValue var= get(tmp, 0); 
                    return(new SnmpVarBind(new SnmpOid(tmp),var));
                }
            } 
            catch (SnmpStatusException x) {
                // On failure the walk moves to the next registered arc and recurses. This ends
                // once a read succeeds or getNextIdentifier throws because no arc follows; that
                // exception reaches the caller.
                long [] tmp = new long[1];
                tmp[0] = SnmpMibNode.getNextIdentifier(varList, oid[pos]);
                // Be careful! You are facing recursive call!
                return getNext(tmp, 0); 
            }
        }

    // set method
    public SnmpValue set( SnmpValue value,long[] oid,int pos) 
        throws SnmpStatusException {
            boolean isLeaf=false;
            int value2=1;
            int slength=oid.length;
            if(pos>=slength) throw new SnmpStatusException(SnmpStatusException.noAccess);
            if(pos==slength-2 && oid[slength-1]==0) isLeaf=true;
            
            switch((int) oid[pos]) {
            case 1:
                // Writes go to the table just as reads do, so any write rules live in the table.
                return ((SnmpMibTable)(node.accessFruTable())).set(value,oid,pos+1);
    
            default: return super.set(value, oid, pos);
            }
    }

    // check method
    public void check(SnmpValue value, long[] oid,int pos) throws SnmpStatusException {
        boolean isLeaf=false;
        int value2=1;
        int slength=oid.length;
        if(pos>=slength) throw new SnmpStatusException(SnmpStatusException.noAccess);
        if(pos+2==oid.length && oid[slength-1]==0) isLeaf=true;
        
        switch((int) oid[pos]) {
    
        case 1:
            ((SnmpMibTable) node.accessFruTable()).check(value,oid,pos+1);
            return ;

        default: super.check(value, oid,pos); 
            return ;
        }
    }

    // instance
    protected void setInstance(FruMBean var)
    {
        // Must run before any request, because every table branch dereferences node.
        node = var;
    }

    private FruMBean node = null;
    }

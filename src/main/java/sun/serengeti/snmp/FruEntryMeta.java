/*
 * Serves one row of the FRU table to the SNMP agent. get maps a column arc to a call on the
 * FruEntryMBean held in node and wraps the result as a counter, integer or string value. getNext
 * finds the column that follows in the sorted varList and reads it through get. set and check
 * reject every known column as read-only and any other arc as noSuchName, so nothing here changes
 * the entry. setInstance must supply node before any read, because get dereferences it without a
 * null test.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpCounter;
import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * Extends SnmpMibNode for the inherited varList field and for the static sort and
 * getNextIdentifier helpers used below.
 */
public class FruEntryMeta extends SnmpMibNode implements Serializable {
    // constructors
    public FruEntryMeta (SnmpMib myMib) {
        // i is the write cursor into varList; after the last assignment it equals 22, the array
        // length.
        int i=0;

        // The length must match the number of assignments below. A twenty-third write would throw
        // ArrayIndexOutOfBoundsException, and a shorter list would leave trailing zeros that sort
        // to the front.
        varList = new int[22]; 

        // Arcs are written from 19 down to 1, then 20 to 22. The order here does not matter
        // because the array is sorted right after.
        varList[i++] = 19;
        varList[i++] = 18;
        varList[i++] = 17;
        varList[i++] = 16;
        varList[i++] = 15;
        varList[i++] = 14;
        varList[i++] = 13;
        varList[i++] = 12;
        varList[i++] = 11;
        varList[i++] = 10;
        varList[i++] = 9;
        varList[i++] = 8;
        varList[i++] = 7;
        varList[i++] = 6;
        varList[i++] = 5;
        varList[i++] = 4;
        varList[i++] = 3;
        varList[i++] = 2;
        varList[i++] = 1;
        varList[i++] = 20;
        varList[i++] = 21;
        varList[i++] = 22;
        
        // Sorting yields 1, 2, ..., 22, the ascending order that getNextIdentifier walks when
        // getNext picks the column after a given arc.
        SnmpMibNode.sort(varList);
    }

    // get method
    public SnmpValue
        get(long[] oid, int pos) throws SnmpStatusException {
        
        // The arc at pos picks the column. Every branch asks node again, so no value is cached
        // between requests.
        switch ((int) oid[pos]) {
        // Columns 15, 17, 18 and 19 come back as SnmpCounter, and 1, 11, 12 and 13 as SnmpInt. All
        // other known columns come back as SnmpString.
        case 19:
            return new SnmpCounter(node.getFruTotalPowerOns());

        case 18:
            return new SnmpCounter(node.getFruTotalInserts());

        case 17: 
            return new SnmpCounter(node.getFruTotalErrors());

        case 16:              
            return new SnmpString(node.getFruLastPowerOn());

        case 15:                
            return new SnmpCounter(node.getFruNoUpdates());

        case 14:                
            return new SnmpString(node.getFruBootbusTiming());

        case 13:
            return new SnmpInt(node.getFruBoardSpeed());

        case 12:
            return new SnmpInt(node.getFruSize());

        case 11:
            return new SnmpInt(node.getFruSpeed());

        case 10:           
            return new SnmpString(node.getFruInitHwRevLevel());

        case 9:          
            return new SnmpString(node.getFruInitHwDashLevel());

        case 8:               
            return new SnmpString(node.getFruVendorName());
            
        case 7:             
            return new SnmpString(node.getFruSerialNumber());

        case 6:               
            return new SnmpString(node.getFruPartNumber());

        case 5:      
            return new SnmpString(node.getFruManufactureLocation());

        case 4:          
            return new SnmpString(node.getFruManufactureDate());

        case 3:    
            return new SnmpString(node.getFruType());
    
        case 2:   
            return new SnmpString(node.getFruDescr());

        case 1:   
            return new SnmpInt(node.getFruIndex());

        case 20:
            return new SnmpString(node.getFruTotalTimeOn());

        case 21:
            return new SnmpString(node.getFruHwDashLevel());
        
        case 22:
            return new SnmpString(node.getFruRevLevel());
        
        // Any arc outside 1..22, including 0 and negative values, gives noSuchName.
        default: throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    // getNext method
    public SnmpVarBind getNext(long[] oid, int pos) 
        throws SnmpStatusException {
            // When the OID ends at or before pos, the walk restarts from arc -1, which the
            // recursive call turns into the first column, 1.
            if (oid.length <= pos) return getNext(new long[]{-1},0);
            
            // Picks the listed arc that follows oid[pos]: 19 gives 20 and 0 gives 1. After 22
            // there is no later arc, and the SnmpStatusException from this call reaches the caller
            // directly, since it sits outside the try.
            int id= SnmpMibNode.getNextIdentifier(varList, oid[pos]);
    
            try {
                switch (id) {
                default:
                    // get reads only tmp[0], so the trailing 0 has no effect on the value fetched.
                    long tmp[] = new long[2];
                    tmp[0] = id;
                    tmp[1] = 0;            
                    SnmpValue var= get(tmp, 0);
                    // The returned OID holds only the single arc id, relative to this node, with
                    // no instance suffix.
                    return(new SnmpVarBind(new SnmpOid(id),var));
                }    
            } catch (SnmpStatusException x) {             
                throw x;
            }
        }

    // set method
    public SnmpValue set(SnmpValue value, long[] subid, int pos) 
        throws SnmpStatusException {
        
        // Every known column is refused with readOnly and anything else with noSuchName, so a set
        // never reaches node.
        switch ((int) subid[pos]) {
        case 19:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 18:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 17: 
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 16:              
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 15:                
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 14:                
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 13:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 12:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 11:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 10:           
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 9:          
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 8:               
            throw new SnmpStatusException(SnmpStatusException.readOnly);
            
        case 7:             
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 6:               
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 5:      
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 4:          
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 3:    
            throw new SnmpStatusException(SnmpStatusException.readOnly);
    
        case 2:   
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 1:   
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 20:
            throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 21:
            throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 22:
            throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        default: throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    // check method
    public void check(SnmpValue value, long[] subid, int pos) 
        throws SnmpStatusException {
        
        // Mirrors set case for case, so check rejects each arc with the same status that set would
        // raise for it.
        switch ((int) subid[pos]) {
        case 19:
	    throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 18:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 17: 
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 16:              
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 15:                
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 14:                
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 13:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 12:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 11:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 10:           
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 9:          
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 8:               
            throw new SnmpStatusException(SnmpStatusException.readOnly);
            
        case 7:             
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 6:               
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 5:      
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 4:          
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 3:    
            throw new SnmpStatusException(SnmpStatusException.readOnly);
    
        case 2:   
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 1:   
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 20:
            throw new SnmpStatusException(SnmpStatusException.readOnly);

        case 21:
            throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 22:
            throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        default: throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    // instance
    protected void setInstance(FruEntryMBean var)
    {
        // Must run before get or getNext. Until then node is null, and any column read throws
        // NullPointerException.
        node = var;
    }

    /**
     * The entry bean that supplies every column value. Each setInstance call replaces it
     * wholesale.
     */
    private FruEntryMBean node = null;
}

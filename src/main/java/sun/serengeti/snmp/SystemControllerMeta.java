/*
 * Dispatches SNMP requests for the system controller group, whose only registered arc, 1, is the
 * sc table reached through the bound SystemControllerMBean. get, set and check forward arc 1 to
 * that table one level deeper and leave other arcs to the superclass. getNext also steps on to
 * later identifiers when the table has nothing more. setInstance must bind the node before any
 * request, because arc 1 dereferences it.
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

public class SystemControllerMeta extends SnmpMibGroup
    implements Serializable {

    // The node that implement the MBean.
    // At this level 'node' can only be an instance of SystemControllerMBean
    //
    private SystemControllerMBean node = null;

    /**
     * Constructor for the "SystemController" group.
     */
    public SystemControllerMeta(SnmpMib myMib) {
        try {
          // Registering arc 1 places it in varList, which getNext uses to find the next
          // identifier.
          registerVariable(1);
        } catch(IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

//
//  Methods
//

    
    public SnmpValue get(long[] var, int depth)  throws SnmpStatusException {
        int                  id;
      boolean tableSyntheticOidFound = false /* false */;
        
        final int length = var.length;   

        // An OID that ends at or before this group has no instance to read.
        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);   

        if (depth+2 == length) {
            tableSyntheticOidFound = (var[length -1] == 0);
        }
        id = (int) var[depth];  
        switch (id) {
        case 1:
               // The table continues parsing from depth+1, the arc after this group's arc 1.
               return ((SnmpMibTable) node.accessScTable()).get(var,depth+1);
        default:
            return super.get(var, depth);
        }
    }

    
    public SnmpVarBind getNext(long[] var, int depth)
        throws SnmpStatusException {
        // An OID that stops at this group restarts from arc -1, which sorts before every
        // registered arc.
        if (var.length <= depth)
            return getNext(new long[]{-1}, 0);
        int following = (int) var[depth];
        try{
            Object tableEntry = null;
            switch (following) {
            case 1:
                SnmpVarBind res1 = ((SnmpMibTable) node.accessScTable()).getNext(var, (depth+1));
                // The table answers with an OID relative to itself; inserting 1 at the front makes
                // it relative to this group again.
                res1.insertInOid(1);
                return res1;
            default:
                if (isSubArc(following)) return super.getNext(var, depth);
                // Treats the arc as a scalar and builds the instance OID {arc, 0}. It uses the arc
                // itself when the request ends here, and otherwise the next registered identifier
                // after it.
                long[] nextVar = new long[2];
                if (depth+1 == var.length)
                  nextVar[0] = following;
                else
                  nextVar[0] = SnmpMibNode.getNextIdentifier(varList, var[depth]);
                nextVar[1] = 0;
                SnmpValue val = get(nextVar, 0);
                return new SnmpVarBind(new SnmpOid(nextVar), val);
            }
        } catch (SnmpStatusException x) {
            // Any status error, including the table running out of rows, retries with the next
            // registered identifier after var[depth]. An exception thrown by getNextIdentifier
            // here leaves the method.
            long[] nextVar = new long[1];
            nextVar[0] = SnmpMibNode.getNextIdentifier(varList, var[depth]);
            return getNext(nextVar, 0);
        }
    }

   
    public SnmpValue set(SnmpValue x, long[] var, int depth)
        throws SnmpStatusException {
        int id;
        boolean tableSyntheticOidFound = false;

        final int length = var.length;   

        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);   

        if (depth == length - 2)
            tableSyntheticOidFound = (var[length-1] == 0);

        id = (int) var[depth];  

        switch(id) {
        case 1:
               return ((SnmpMibTable) node.accessScTable()).set(x, var,depth+1);
        default:
            return super.set(x, var, depth);
        }
    }

    public void check(SnmpValue x, long[] var, int depth)
        throws SnmpStatusException {
        int                     id;
        boolean tableSyntheticOidFound = false;

        final int length = var.length;

        if (depth >= length)
            throw new SnmpStatusException(SnmpStatusException.noAccess);       

        if (depth + 2 == length)
          tableSyntheticOidFound = (var[length-1] == 0);

        id = (int) var [depth]; 
        switch (id) {
        case 1:
               ((SnmpMibTable) node.accessScTable()).check(x, var,depth+1);
               return;
        default:
            super.check(x, var, depth);
            return;
        }
    }

      
    protected void setInstance(SystemControllerMBean n) {
        node = n;
    }
}

/*
 * Lets the group node fetch the FRU table it routes requests to.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * The JdmkFru group.
 */

// interface
public interface FruMBean
{

    public TableFruTable accessFruTable()
        throws SnmpStatusException;
    
}

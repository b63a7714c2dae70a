/*
 * Declares only accessAtTable. AtImpl implements it and also offers getAtTable outside this
 * interface.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface AtMBean {
    ////////////////////////////////////////////////////////////////////////////
    // Generic Get/Set/Check Methods
    ////////////////////////////////////////////////////////////////////////////

    public TableAtTable accessAtTable()
            throws SnmpStatusException;


}

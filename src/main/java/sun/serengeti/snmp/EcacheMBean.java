/*
 * Gives the ecache MIB group its ecache table, which EcacheMeta dispatches requests to.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface EcacheMBean {    

    public TableEcacheTable accessEcacheTable()
	throws SnmpStatusException;

}

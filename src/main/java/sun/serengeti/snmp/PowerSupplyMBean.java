package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/** 
 * @see PowerSupplyMeta
 */ 
public interface PowerSupplyMBean {

    /** 
    * Getter method for table "psTable".
    */
    public TablePsTable accessPsTable()
	throws SnmpStatusException ;

}

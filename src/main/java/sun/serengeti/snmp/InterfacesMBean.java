/*
 * The two accessors InterfacesMeta calls: the table for column 2 and the count for column 1.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface InterfacesMBean {

    public TableIfTable accessIfTable() throws SnmpStatusException;
    
    public Integer getIfNumber() throws SnmpStatusException;
}

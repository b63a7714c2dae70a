/*
 * Read-only attributes of an I/O board row; IoBoardEntryMeta serves them as columns 1 chassis
 * index, 2 board index, 3 tree node info, 4 FRU index, 5 type, 6 WCI total, 7 Paroli total and 8
 * temperature.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface IoBoardEntryMBean {

    public Integer getIoBoardTotalWCI() throws SnmpStatusException;
    
    public EnumIoBoardType getIoBoardType() throws SnmpStatusException;
    
    public Integer getIoBoardFruIndex() throws SnmpStatusException;
    
    public String getIoBoardTreeNodeInfo() throws SnmpStatusException;
    
    public Integer getIoBoardIndex() throws SnmpStatusException;
    
    public Integer getIoBoardChassisIndex() throws SnmpStatusException;

    public String getIoBoardTemp() throws SnmpStatusException;

    public Integer getIoBoardTotalParoliCpciDca() throws SnmpStatusException;

}

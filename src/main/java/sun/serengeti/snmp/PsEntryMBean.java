package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/** 
 * @see PsEntryMeta
 */ 
public interface PsEntryMBean {

    /** 
    * Getter method for variable "psPrimTemperature".
    */
    public String getPsPrimTemperature()
	throws SnmpStatusException ;

    /** 
    * Getter method for variable "psLowHighInput".
    */
    public EnumPsLowHighInput getPsLowHighInput()
	throws SnmpStatusException ;

    /** 
    * Getter method for variable "psWattageUsed".
    */
    public Integer getPsWattageUsed()
	throws SnmpStatusException ;

    /** 
    * Getter method for variable "psReadings".
    */
    public String getPsReadings()
	throws SnmpStatusException ;

    /** 
    * Getter method for variable "psFruIndex".
    */
    public Integer getPsFruIndex()
	throws SnmpStatusException ;

    /** 
    * Getter method for variable "psTreeNodeInfo".
    */
    public String getPsTreeNodeInfo()
	throws SnmpStatusException ;

    /** 
    * Getter method for variable "psIndex".
    */
    public Integer getPsIndex()
	throws SnmpStatusException ;

    /** 
    * Getter method for variable "psType".
    */
    public EnumPsType getPsType()
	throws SnmpStatusException ;

}

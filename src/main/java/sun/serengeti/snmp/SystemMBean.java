package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * Interface for System Group.
 */


public interface SystemMBean {
    // Accessor for the sysLocation
    public String getSysLocation()
        throws SnmpStatusException;

    // Accessor for the sysLocation
    public void setSysLocation(String x)
        throws SnmpStatusException;

    // Checker for sysLocation
    public void checkSysLocation(String x)
        throws SnmpStatusException;
    // Accessor for the sysName
    public String getSysName()
        throws SnmpStatusException;

    // Accessor for the sysName
    public void setSysName(String x)
        throws SnmpStatusException;

    // Checker for sysName
    public void checkSysName(String x)
        throws SnmpStatusException;
    // Accessor for the sysContact
    public String getSysContact()
        throws SnmpStatusException;

    // Accessor for the sysContact
    public void setSysContact(String x)
        throws SnmpStatusException;

    // Checker for sysContact
    public void checkSysContact(String x)
        throws SnmpStatusException;
    // Accessor for the sysUpTime
    public Long getSysUpTime()
        throws SnmpStatusException;

    // Accessor for the sysObjectID
    public String getSysObjectID()
        throws SnmpStatusException;

    // Accessor for the sysDescr
    public String getSysDescr()
        throws SnmpStatusException;

    // Accessor for the sysServices
    public Integer getSysServices()
        throws SnmpStatusException;

}

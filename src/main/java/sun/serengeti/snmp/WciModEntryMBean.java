/*
 * Defines the read-only attributes of one WCI module table row; WciModEntryImpl implements it, and
 * the entry meta class calls each getter by column number. Every getter may throw
 * SnmpStatusException, which WciModEntryImpl uses to refuse callers whose domain cannot reach the
 * board's slot.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface WciModEntryMBean
{
    public Integer getWciModTotalMEM()
    throws SnmpStatusException;

    public Integer getWciModTotalDIMM()
    throws SnmpStatusException;

    public String getWciModTemp()
    throws SnmpStatusException;

    public EnumWciModMode getWciModMode()
    throws SnmpStatusException;

    public EnumWciModStatus getWciModStatus()
    throws SnmpStatusException;

    public Long getWciModErrors()
    throws SnmpStatusException;

    public String getWciModTreeNodeInfo()
    throws SnmpStatusException;

    public Long getWciModLastChange()
    throws SnmpStatusException;

    public String getWciModDescr()
    throws SnmpStatusException;

    public Integer getWciModTotalPort()
    throws SnmpStatusException;

    public Integer getWciModIndex()
    throws SnmpStatusException;

    public Integer getWciModBoardIndex()
    throws SnmpStatusException;

    public Integer getWciModTotalParoliDCA()
    throws SnmpStatusException;
}

package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * This interface is used by the SnmpMibAgent to determine the variables
 * to be exposed for the group Cpu Board Entry.
 */
public interface CpuBoardEntryMBean {

    /**
     * Getters of one CPU board row; each may refuse with a status exception when the slot is not
     * accessible.
     */
    public String getCpuBoardTemp()
	    throws SnmpStatusException;

    public Integer getCpuBoardTotalWCI()
	    throws SnmpStatusException;

    public Integer getCpuBoardTotalEcacheMEM()
	    throws SnmpStatusException;

    public Integer getCpuBoardTotalDramMEM()
	    throws SnmpStatusException;

    public Integer getCpuBoardTotalCPU()
	    throws SnmpStatusException;

    public Integer getCpuBoardFruIndex()
            throws SnmpStatusException;

    /**
     * Fields are joined by colons, as built by SunScMib.buildTreeNodeInfo.
     */
    public String getCpuBoardTreeNodeInfo()
            throws SnmpStatusException;

    public Integer getCpuBoardIndex()
            throws SnmpStatusException;

    public EnumCpuBoardType getCpuBoardType()
	    throws SnmpStatusException;

    public EnumIsCodBoard getIsCodBoard()
	    throws SnmpStatusException;

    public Integer getCpuBoardChassisIndex()
	    throws SnmpStatusException;

}

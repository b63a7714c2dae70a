package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * Read-only view of one wciPortTable row. WciPortEntryMeta maps each getter to a column, using the
 * arc number shown in its varList.
 */
public interface WciPortEntryMBean {


    /**
     * Getter for property WciPortStatus.
     * @return Value of property WciPortStatus.
     */
    EnumWciPortStatus getWciPortStatus() throws
      SnmpStatusException;


    /**
     * Getter for property WciPortFruIndex.
     * @return Value of property WciPortFruIndex.
     */
    Integer getWciPortFruIndex() throws
         SnmpStatusException;


    /**
     * Getter for property WciPortTreeNodeInfo.
     * @return Value of property WciPortTreeNodeInfo.
     */
    String getWciPortTreeNodeInfo() throws
         SnmpStatusException;


    /**
     * Getter for property WciPortIndex.
     * @return Value of property WciPortIndex.
     */
    Integer getWciPortIndex() throws
            SnmpStatusException;


    /**
     * Getter for property WciPortModIndex.
     * @return Value of property WciPortModIndex.
     */
    Integer getWciPortModIndex() throws
            SnmpStatusException;


    /**
     * Getter for property WciPortBoardIndex.
     * @return Value of property WciPortBoardIndex.
     */
    Integer getWciPortBoardIndex() throws
            SnmpStatusException;


    /**
      *Getter for property WciPortRemoteLoc.
      *@return Value of property WciPortRemoteLoc.
     */
    String getWciPortRemoteLoc() throws
        SnmpStatusException;

    /**
    *Getter for property WciPortParoliDCA.
    *@return Value of property WciPortParoliDCA.
    */
    Integer getWciPortParoliDCA() throws 
        SnmpStatusException;
}

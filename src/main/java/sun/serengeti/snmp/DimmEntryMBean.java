package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * Read-only attributes of one DIMM table row.
 */
public interface DimmEntryMBean {

  /**
   * Getter for property dimmFruIndex.
   * @return Value of property dimmFruIndex.
   */
  public Integer getDimmFruIndex()
    throws SnmpStatusException;

  /**
   * Getter for property dimmTreeNodeInfo.
   * @return Value of property dimmTreeNodeInfo.
   */
  public String getDimmTreeNodeInfo()
    throws SnmpStatusException;

  /**
   * Getter for property dimmIndex.
   * @return Value of property dimmIndex.
   */
  public Integer getDimmIndex()
    throws SnmpStatusException;

  /**
   * Getter for property dimmCpuModIndex.
   * @return Value of property dimmCpuModIndex.
   */
  public Integer getDimmCpuModIndex()
    throws SnmpStatusException;

  /**
   * Getter for property dimmCpuBoardIndex.
   * @return Value of property dimmCpuBoardIndex.
   */
  public Integer getDimmCpuBoardIndex()
    throws SnmpStatusException;

}

/*
 * Lets CpuModMeta reach the table it forwards requests to.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface CpuModMBean {
  public TableCpuModTable accessCpuModTable() throws SnmpStatusException;
}

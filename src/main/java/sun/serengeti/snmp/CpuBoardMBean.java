/*
 * Declares the accessor CpuBoardMeta uses to reach the board table.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface CpuBoardMBean {

	TableCpuBoardTable accessCpuBoardTable() throws SnmpStatusException ;

}

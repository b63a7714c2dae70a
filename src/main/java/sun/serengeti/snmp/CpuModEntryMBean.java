/*
 * Lists the column getters a CPU-module row exposes to the SNMP agent. Each may raise
 * SnmpStatusException, as CpuModEntryImpl's getCpuModDescr does with noSuchName when no
 * description is found.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface CpuModEntryMBean {

	Integer getCpuModIcacheSize() throws SnmpStatusException ;

	Integer getCpuModSpeed() throws SnmpStatusException ;

	String getCpuModModel() throws SnmpStatusException ;

	EnumCpuModStatus getCpuModStatus() throws SnmpStatusException ;

	String getCpuModTemp() throws SnmpStatusException ;

	Long getCpuModErrors() throws SnmpStatusException ;

	String getCpuModTreeNodeInfo() throws SnmpStatusException ;

	Long getCpuModLastChange() throws SnmpStatusException ;

	Integer getCpuModWcacheSize() throws SnmpStatusException ;

	String getCpuModDescr() throws SnmpStatusException ;

	Integer getCpuModEcacheSize() throws SnmpStatusException ;

	Integer getCpuModIndex() throws SnmpStatusException ;

	/**
	 * Together with getCpuModIndex, this forms the row's two-part index.
	 */
	Integer getCpuModBoardIndex() throws SnmpStatusException ;

	Integer getCpuModDcacheSize() throws SnmpStatusException ;

}

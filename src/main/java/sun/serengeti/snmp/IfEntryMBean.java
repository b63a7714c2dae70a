/*
 * Declares the per-interface row accessors that IfEntryImpl implements: a read accessor for each
 * column, plus a set and check pair for admin status, and all of them can throw
 * SnmpStatusException.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface IfEntryMBean {

	public Long getIfOutDiscards() throws SnmpStatusException;
	public Long getIfOutNUcastPkts() throws SnmpStatusException;
	public Long getIfOutUcastPkts() throws SnmpStatusException;
	public Long getIfOutOctets() throws SnmpStatusException;
	public Long getIfInUnknownProtos() throws SnmpStatusException;
	public Long getIfInErrors() throws SnmpStatusException;
	public Long getIfInDiscards() throws SnmpStatusException;
	public Long getIfInNUcastPkts() throws SnmpStatusException;
	public Long getIfInUcastPkts() throws SnmpStatusException;
	public Long getIfInOctets() throws SnmpStatusException;
	public Long getIfLastChange() throws SnmpStatusException;
	public EnumIfOperStatus getIfOperStatus() throws SnmpStatusException;
	public EnumIfAdminStatus getIfAdminStatus() throws SnmpStatusException;
	/**
	 * setIfAdminStatus and checkIfAdminStatus form the write pair for admin status, the only
	 * writable column; IfEntryImpl performs only permission checks in both.
	 */
	public void setIfAdminStatus(EnumIfAdminStatus x) throws SnmpStatusException;
	public void checkIfAdminStatus(EnumIfAdminStatus x) throws SnmpStatusException;
	/**
	 * Boxed Byte array; IfEntryImpl returns an empty array rather than null when no address is
	 * available.
	 */
	public Byte[] getIfPhysAddress() throws SnmpStatusException;
	public Long getIfSpeed() throws SnmpStatusException;
	public Integer getIfMtu() throws SnmpStatusException;
	public EnumIfType getIfType() throws SnmpStatusException;
	public String getIfDescr() throws SnmpStatusException;
	public Integer getIfIndex() throws SnmpStatusException;
	public String getIfSpecific() throws SnmpStatusException;
	public Long getIfOutQLen() throws SnmpStatusException;
	public Long getIfOutErrors() throws SnmpStatusException;
}

/*
 * Defines the attributes of one chassis table row as ChassisEntryMeta reads them. Its get wraps
 * each value by arc: integers and enums as SnmpInt, text and Byte[] addresses as SnmpString, and
 * up time as SnmpTimeticks. Partition mode, trap hosts, log host, contact and location are the
 * only writable attributes. Each has a check method, which ChassisEntryMeta.check calls to vet a
 * proposed value, and a setter, which ChassisEntryMeta.set calls before reading the value back
 * through the getter. Every method may throw SnmpStatusException, and the meta lets it propagate
 * to the agent.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface ChassisEntryMBean {
    public Byte[] getChassisDomainAEtherAddr() throws SnmpStatusException;
    public EnumChassisPartitionMode getChassisPartitionMode() throws SnmpStatusException;
    public void setChassisPartitionMode(EnumChassisPartitionMode x) throws SnmpStatusException;
    /**
     * Throwing here rejects the value during ChassisEntryMeta.check. An integer that the enum
     * constructor refuses has already been turned into badValue before this is reached.
     */
    public void checkChassisPartitionMode(EnumChassisPartitionMode x) throws SnmpStatusException;
    public Integer getChassisDomains() throws SnmpStatusException;
    public EnumChassisModel getChassisModel() throws SnmpStatusException;
    public Long getChassisUpTime() throws SnmpStatusException;
    public Integer getChassisIoSlots() throws SnmpStatusException;
    public Integer getChassisCpuSlots() throws SnmpStatusException;
    public Integer getChassisSlots() throws SnmpStatusException;
    public String getChassisTrapHosts() throws SnmpStatusException;
    public void setChassisTrapHosts(String x) throws SnmpStatusException;
    public void checkChassisTrapHosts(String x) throws SnmpStatusException;
    public String getChassisLogHost() throws SnmpStatusException;
    public void setChassisLogHost(String x) throws SnmpStatusException;
    public void checkChassisLogHost(String x) throws SnmpStatusException;
    public String getChassisContact() throws SnmpStatusException;
    public void setChassisContact(String x) throws SnmpStatusException;
    public void checkChassisContact(String x) throws SnmpStatusException;
    public String getChassisLocation() throws SnmpStatusException;
    public void setChassisLocation(String x) throws SnmpStatusException;
    public void checkChassisLocation(String x) throws SnmpStatusException;
    public String getChassisSCName() throws SnmpStatusException;
    public Integer getChassisFruIndex() throws SnmpStatusException;
    public String getChassisSystemSerialNumber() throws SnmpStatusException;
    public String getChassisTreeNodeInfo() throws SnmpStatusException;
    public Byte[] getChassisSlaveSCEtherAddr() throws SnmpStatusException;
    public Byte[] getChassisMasterSCEtherAddr() throws SnmpStatusException;
    public String getChassisDescr() throws SnmpStatusException;
    public Integer getChassisIndex() throws SnmpStatusException;
    public Byte[] getChassisDomainDEtherAddr() throws SnmpStatusException;
    public Byte[] getChassisDomainCEtherAddr() throws SnmpStatusException;
    public Byte[] getChassisDomainBEtherAddr() throws SnmpStatusException;
}

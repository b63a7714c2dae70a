/*
 * Defines one row of the slot table as SlotEntryMeta sees it; SlotEntryMeta turns each getter's
 * result into an SNMP value keyed by column arc. Domain, power status and test status each have a
 * get, set and check method and are the only writable columns, while every other column is
 * read-only.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface SlotEntryMBean
{
    public EnumSlotStatus getSlotStatus() throws SnmpStatusException;
    public EnumSlotDomain getSlotDomain() throws SnmpStatusException;
    public void setSlotDomain(EnumSlotDomain value) throws SnmpStatusException;
    /**
     * SlotEntryMeta.check calls this with the value already wrapped in the enum type, and it may
     * reject the value by throwing SnmpStatusException.
     */
    public void checkSlotDomain(EnumSlotDomain value) throws SnmpStatusException;

    public EnumSlotPowerStatus getSlotPowerStatus()
        throws SnmpStatusException;
    public void setSlotPowerStatus(EnumSlotPowerStatus value)
        throws SnmpStatusException;
    public void 
        checkSlotPowerStatus(EnumSlotPowerStatus value)
        throws SnmpStatusException;

    public EnumSlotTestStatus getSlotTestStatus()
        throws SnmpStatusException;
    public void setSlotTestStatus(EnumSlotTestStatus value)
        throws SnmpStatusException;
    public void 
        checkSlotTestStatus(EnumSlotTestStatus value)
        throws SnmpStatusException;


    public EnumSlotState getSlotState() throws SnmpStatusException;
    public EnumSlotBoardType getSlotBoardType() throws SnmpStatusException;
    public String getSlotTreeNodeInfo() throws SnmpStatusException;
    public Integer getSlotIndex() throws SnmpStatusException;
    public Integer getSlotChassisIndex() throws SnmpStatusException;
    public String getSlotName() throws SnmpStatusException;
}

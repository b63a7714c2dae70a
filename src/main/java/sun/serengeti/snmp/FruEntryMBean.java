/*
 * Read-only attributes of one FRU table row, implemented by FruEntryImpl from SEPROM records.
 * Counters are Long values, text and formatted dates are Strings, and sizes and speeds are
 * Integers.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface FruEntryMBean {
    /**
     * FruEntryImpl reports these three counters as 0 when the usage record is missing or the
     * stored value is negative.
     */
    Long getFruTotalPowerOns() throws SnmpStatusException;
    Long getFruTotalInserts() throws SnmpStatusException;
    Long getFruTotalErrors() throws SnmpStatusException;
    /**
     * Returned as Date.toString text, built from stored seconds.
     */
    String getFruLastPowerOn() throws SnmpStatusException;
    Long getFruNoUpdates() throws SnmpStatusException;
    /**
     * Returned as timing values separated by spaces.
     */
    String getFruBootbusTiming() throws SnmpStatusException;
    Integer getFruBoardSpeed() throws SnmpStatusException;
    Integer getFruSize() throws SnmpStatusException;
    Integer getFruSpeed() throws SnmpStatusException;
    String getFruInitHwRevLevel() throws SnmpStatusException;
    String getFruInitHwDashLevel() throws SnmpStatusException;
    /**
     * Returned as "0x" followed by lowercase hex.
     */
    String getFruVendorName() throws SnmpStatusException;
    String getFruSerialNumber() throws SnmpStatusException;
    String getFruPartNumber() throws SnmpStatusException;
    String getFruManufactureLocation() throws SnmpStatusException;
    /**
     * Uses the same date formatting as getFruLastPowerOn.
     */
    String getFruManufactureDate() throws SnmpStatusException;
    String getFruType() throws SnmpStatusException;
    String getFruDescr() throws SnmpStatusException;
    Integer getFruIndex() throws SnmpStatusException;
    String getFruRevLevel() throws SnmpStatusException;
    String getFruHwDashLevel() throws SnmpStatusException;
    String getFruTotalTimeOn() throws SnmpStatusException;
}

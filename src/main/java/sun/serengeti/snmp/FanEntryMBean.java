/*
 * Read-only attributes of one fan table row; FanEntryImpl implements them and FanEntryMeta reads
 * them by column number.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface FanEntryMBean {
    EnumFanType getFanType() throws SnmpStatusException;
    EnumFanSpeed getFanSpeed() throws SnmpStatusException;
    Integer getFanFruIndex() throws SnmpStatusException;
    String getFanTreeNodeInfo() throws SnmpStatusException;
    Integer getFanIndex() throws SnmpStatusException;
}

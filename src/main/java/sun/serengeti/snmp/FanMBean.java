/*
 * Gives FanMeta the fan table that it forwards requests to.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface FanMBean {
    TableFanTable accessFanTable() throws SnmpStatusException;
}

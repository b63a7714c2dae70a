/*
 * Gives the group handler access to the system controller table it forwards requests to.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface SystemControllerMBean {
    public TableScTable accessScTable()
      throws SnmpStatusException;
}

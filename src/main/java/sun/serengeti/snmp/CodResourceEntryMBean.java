/*
 * Lists the five values of a resource table row that CodResourceEntryMeta reads: a status message,
 * three counts and a resource kind.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface CodResourceEntryMBean {
    public String getStatusMessage() throws SnmpStatusException;
    public Integer getLicensed() throws SnmpStatusException;
    public Integer getInstalled() throws SnmpStatusException;
    public Integer getInUse() throws SnmpStatusException;
    public String getKindOfResource() throws SnmpStatusException;
}

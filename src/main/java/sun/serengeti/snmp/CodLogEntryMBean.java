/*
 * Read-only log row made of a sequence number and message text, served through CodLogEntryMeta.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface CodLogEntryMBean {
  
    public String getLogMessage() throws SnmpStatusException;

    public Integer getLogSequence() throws SnmpStatusException;

}

/*
 * Read-only accessors for one L2 board table row, which L2BoardEntryMeta maps to ids 1 to 5 and
 * L2BoardEntryImpl implements.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * MIB's access interface definition
 */
public interface L2BoardEntryMBean {

    public String getL2BoardTemp() throws SnmpStatusException;

    public String getL2BoardDomains() throws SnmpStatusException;

    public Integer getL2BoardFruIndex() throws SnmpStatusException;

    public String getL2BoardTreeNodeInfo() throws SnmpStatusException;

    public Integer getL2BoardIndex() throws SnmpStatusException;

}

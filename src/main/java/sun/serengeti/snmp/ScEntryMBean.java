/*
 * Declares the SC table row attributes that the SNMP agent exposes, implemented by ScEntryImpl.
 * Writable columns come as a get, set and check triple: the check method validates a value and
 * throws SnmpStatusException without changing anything, and the set method applies it. Read-only
 * columns have only a getter. Every method reports failure as SnmpStatusException.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public
interface ScEntryMBean {

    public EnumScNetConf getScNetConf() throws SnmpStatusException;

    public void setScNetConf(EnumScNetConf v) throws SnmpStatusException;

    /**
     * In ScEntryImpl a check accepts the values the matching setter knows, so calling it first
     * lets a bad value be refused before anything is written.
     */
    public void checkScNetConf(EnumScNetConf v) throws SnmpStatusException;

    public EnumScState getScState() throws SnmpStatusException;

    public String getScDate() throws SnmpStatusException;

    public String getScTimeZone() throws SnmpStatusException;

    public void setScTimeZone(String v) throws SnmpStatusException;

    public void checkScTimeZone(String v) throws SnmpStatusException;

    public Integer getScNumConnections() throws SnmpStatusException;

    public String getScDNSResolvers() throws SnmpStatusException;

    public void setScDNSResolvers(String v) throws SnmpStatusException;

    public void checkScDNSResolvers(String v) throws SnmpStatusException;

    public String getScVersion() throws SnmpStatusException;

    public String getScDNSDomain() throws SnmpStatusException;

    public void setScDNSDomain(String v) throws SnmpStatusException;

    public void checkScDNSDomain(String v) throws SnmpStatusException;

    public Integer getScFruIndex() throws SnmpStatusException;

    public String getScDefaultRouters() throws SnmpStatusException;

    public void setScDefaultRouters(String v) throws SnmpStatusException;

    public void checkScDefaultRouters(String v) throws SnmpStatusException;

    public String getScTreeNodeInfo() throws SnmpStatusException;

    public String getScNetmask() throws SnmpStatusException;

    public void setScNetmask(String v) throws SnmpStatusException;

    public void checkScNetmask(String v) throws SnmpStatusException;

    public EnumScMasterSlave getScMasterSlave() throws SnmpStatusException;

    /**
     * Together with the chassis index, gives the two-part row index that getIndexArray also
     * returns.
     */
    public Integer getScIndex() throws SnmpStatusException;

    public String getScIP() throws SnmpStatusException;

    public void setScIP(String v) throws SnmpStatusException;

    public void checkScIP(String v) throws SnmpStatusException;

    public Integer getScChassisIndex() throws SnmpStatusException;

    public String getScHostname() throws SnmpStatusException;

    public void setScHostname(String v) throws SnmpStatusException;

    public void checkScHostname(String v) throws SnmpStatusException;
}

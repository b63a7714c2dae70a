/*
 * Declares a get, set and check operation for each of the three At entry columns. AtEntry
 * implements these, and AtEntryMeta calls them when it answers SNMP get, get-next, set and check
 * requests.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface AtEntryMBean {
    ////////////////////////////////////////////////////////////////////////////
    // Generic Get/Set/Check Methods
    ////////////////////////////////////////////////////////////////////////////

    public String getAtNetAddress()
            throws SnmpStatusException;

    public void setAtNetAddress(String x)
            throws SnmpStatusException;

    public void checkAtNetAddress(String x)
            throws SnmpStatusException;

    /**
     * The physical address moves as boxed Byte objects; AtEntryMeta wraps it in an SnmpString for
     * replies and unwraps it on set.
     */
    public Byte[] getAtPhysAddress()
            throws SnmpStatusException;

    public void setAtPhysAddress(Byte[] x)
            throws SnmpStatusException;

    public void checkAtPhysAddress(Byte[] x)
            throws SnmpStatusException;

    /**
     * AtEntryMeta answers column 1 with this value, wrapped as an SnmpInt.
     */
    public Integer getAtIfIndex()
            throws SnmpStatusException;

    public void setAtIfIndex(Integer x)
            throws SnmpStatusException;

    public void checkAtIfIndex(Integer x)
            throws SnmpStatusException;


}

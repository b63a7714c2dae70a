/*
 * Lists what one ecache table row exposes: three index parts, a FRU index and tree node
 * information. Each getter may throw SnmpStatusException, which EcacheEntryImpl uses to refuse
 * access.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface EcacheEntryMBean {    

    public Integer getEcacheFruIndex()
	throws SnmpStatusException;

    public String getEcacheTreeNodeInfo()
	throws SnmpStatusException;

    public Integer getEcacheIndex()
	throws SnmpStatusException;

    public Integer getEcacheCpuModIndex()
	throws SnmpStatusException;

    public Integer getEcacheCpuBoardIndex()
	throws SnmpStatusException;

}

/*
 * Declares the attributes of an address-mapping entry that IpNetToMediaEntryMeta reads and writes.
 * Each of the four attributes has a get, a set and a check method, and every one may throw
 * SnmpStatusException. Check is the place to reject a value before the matching set is called.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface IpNetToMediaEntryMBean {

     /**
      * The type is handed over as EnumIpNetToMediaType rather than a raw int, so callers wrap the
      * integer first.
      */
     public EnumIpNetToMediaType getIpNetToMediaType() throws SnmpStatusException ;
     public void setIpNetToMediaType(EnumIpNetToMediaType x) throws SnmpStatusException ;
     public void checkIpNetToMediaType(EnumIpNetToMediaType x) throws SnmpStatusException ;
 
     public String getIpNetToMediaNetAddress() throws SnmpStatusException ;
     public void setIpNetToMediaNetAddress(String x) throws SnmpStatusException ;
     public void checkIpNetToMediaNetAddress(String x) throws SnmpStatusException ;
 
     public Byte[] getIpNetToMediaPhysAddress() throws SnmpStatusException ;
     public void setIpNetToMediaPhysAddress(Byte[] x) throws SnmpStatusException ;
     public void checkIpNetToMediaPhysAddress(Byte[] x) throws SnmpStatusException ;
 
     public Integer getIpNetToMediaIfIndex() throws SnmpStatusException ;
     public void setIpNetToMediaIfIndex(Integer x) throws SnmpStatusException ;
     public void checkIpNetToMediaIfIndex(Integer x) throws SnmpStatusException ;

}

/*
 * Holds one address-mapping entry as four plain fields, each exposed through a getter, a setter
 * and a check method for IpNetToMediaEntryMeta to call. Setters store the given reference without
 * validation, and the check methods accept any value because their bodies are empty. The fields
 * start with fixed defaults, so a new entry reports values before anything is set.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.snmp.SnmpStatusException;

public class IpNetToMediaEntry implements  IpNetToMediaEntryMBean, Serializable {

    /**
     * myMib is not used; the entry depends only on its field defaults.
     */
    public  IpNetToMediaEntry(SnmpMib myMib) {
    }

    public EnumIpNetToMediaType getIpNetToMediaType()
               throws SnmpStatusException {          
          return IpNetToMediaType ;
    }

    public void setIpNetToMediaType(EnumIpNetToMediaType x) 
               throws SnmpStatusException {
                
    this.IpNetToMediaType = x ;
        }

    /**
     * The empty body never throws, so an SNMP check on this attribute accepts every value; the
     * other check methods behave the same way.
     */
    public void checkIpNetToMediaType(EnumIpNetToMediaType x) 
               throws SnmpStatusException {
       
    }

    public String getIpNetToMediaNetAddress()
               throws SnmpStatusException {          
          return IpNetToMediaNetAddress ;
    }

    public void setIpNetToMediaNetAddress(String x) 
               throws SnmpStatusException {
                
    this.IpNetToMediaNetAddress = x ;
        }

    public void checkIpNetToMediaNetAddress(String x) 
               throws SnmpStatusException {
       
    }

    public Byte[] getIpNetToMediaPhysAddress()
               throws SnmpStatusException {          
          // Returns the stored array itself, so a caller that changes its elements changes this
          // entry.
          return IpNetToMediaPhysAddress ;
    }

    public void setIpNetToMediaPhysAddress(Byte[] x) 
               throws SnmpStatusException {
                
    this.IpNetToMediaPhysAddress = x ;
        }

    public void checkIpNetToMediaPhysAddress(Byte[] x) 
               throws SnmpStatusException {
       
    }

    public Integer getIpNetToMediaIfIndex()
               throws SnmpStatusException {          
          return IpNetToMediaIfIndex ;
    }

    public void setIpNetToMediaIfIndex(Integer x) 
               throws SnmpStatusException {
                
    this.IpNetToMediaIfIndex = x ;
        }

    public void checkIpNetToMediaIfIndex(Integer x) 
               throws SnmpStatusException {
       
    }


    /**
     * Starts with whatever value EnumIpNetToMediaType's no-argument constructor produces.
     */
    protected EnumIpNetToMediaType IpNetToMediaType = new EnumIpNetToMediaType() ;

    protected String IpNetToMediaNetAddress = new String("203.0.113.100") ;

    /**
     * The default physical address is a fixed four-element Byte array.
     */
    protected Byte[] IpNetToMediaPhysAddress = new Byte[]{new Byte("74"),new Byte("68"),new Byte("77"),new Byte("75")} ;

    protected Integer IpNetToMediaIfIndex = new Integer(1) ;
}

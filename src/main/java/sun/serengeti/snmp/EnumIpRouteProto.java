/*
 * Represents an IP route's routing protocol as one of fourteen consecutive integer codes, from 1
 * "other" to 14 "bgp", validated by the Enumerated base class. Each constructor forwards to
 * Enumerated, which looks the value up through getIntTable or getStringTable. The two static
 * tables filled in the initializer below are the only source of legal values.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "IpRouteProto".
 * It extends Enumerated class.
 * If you need to obtain Routing Protocol.  
*/
public
class EnumIpRouteProto extends Enumerated implements Serializable {
    
    /**
     * Static so that the map exists before Enumerated's constructor invokes getIntTable on a
     * half-built instance.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          intTable.put(new Integer(9), "is-is") ;
          intTable.put(new Integer(5), "egp") ;
          intTable.put(new Integer(4), "icmp") ;
          intTable.put(new Integer(8), "rip") ;
          intTable.put(new Integer(10), "es-is") ;
          intTable.put(new Integer(3), "netmgmt") ;
          intTable.put(new Integer(14), "bgp") ;
          intTable.put(new Integer(1), "other") ;
          intTable.put(new Integer(13), "ospf") ;
          intTable.put(new Integer(12), "bbnSpfIgp") ;
          intTable.put(new Integer(7), "hello") ;
          intTable.put(new Integer(6), "ggp") ;
          intTable.put(new Integer(2), "local") ;
          intTable.put(new Integer(11), "ciscoIgrp") ;
        
          // The String constructor matches names exactly, hyphens included, so "is-is" maps to 9
          // while "isis" or "IS-IS" is not found.
          stringTable.put("is-is", new Integer(9)) ;
          stringTable.put("egp", new Integer(5)) ;
          stringTable.put("icmp", new Integer(4)) ;
          stringTable.put("rip", new Integer(8)) ;
          stringTable.put("es-is", new Integer(10)) ;
          stringTable.put("netmgmt", new Integer(3)) ;
          stringTable.put("bgp", new Integer(14)) ;
          stringTable.put("other", new Integer(1)) ;
          stringTable.put("ospf", new Integer(13)) ;
          stringTable.put("bbnSpfIgp", new Integer(12)) ;
          stringTable.put("hello", new Integer(7)) ;
          stringTable.put("ggp", new Integer(6)) ;
          stringTable.put("local", new Integer(2)) ;
          stringTable.put("ciscoIgrp", new Integer(11)) ;
        
    }


    /**
     * Constructor of EnumIpRouteProto
     * @param i(int) 
     */ 
    public EnumIpRouteProto(int i) throws IllegalArgumentException {
        // An int missing from intTable, such as 15, raises IllegalArgumentException in Enumerated.
        super(i);
    }

    /**
     * Constructor of EnumIpRouteProto
     * @param i(Integer) 
     */ 
    public EnumIpRouteProto(Integer i) throws IllegalArgumentException {
        super(i);
    }
	
    /**
     * Constructor of EnumIpRouteProto
     */ 
    public EnumIpRouteProto() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumIpRouteProto
     * @param s(String) 
     */ 
    public EnumIpRouteProto(String s) throws IllegalArgumentException {
        super(s);
    }


    /**
     * Both getters return the shared static maps, which Enumerated uses to translate between a
     * code and its name, for example 13 to "ospf".
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

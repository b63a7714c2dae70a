package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "IpRouteType".
 * It extends Enumerated class.
 * If you need to obtain Route type.  
*/
public
class EnumIpRouteType extends Enumerated implements Serializable {
    
    /**
     * Four codes: other 1, invalid 2, direct 3, indirect 4. 1 is "other" rather than "unknown".
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // The tables must mirror each other; insertion order does not matter.
          intTable.put(new Integer(1), "other") ;
          intTable.put(new Integer(4), "indirect") ;
          intTable.put(new Integer(2), "invalid") ;
          intTable.put(new Integer(3), "direct") ;
        
          stringTable.put("other", new Integer(1)) ;
          stringTable.put("indirect", new Integer(4)) ;
          stringTable.put("invalid", new Integer(2)) ;
          stringTable.put("direct", new Integer(3)) ;
        
    }

    /**
     * Constructor of EnumIpRouteType
     * @param i(int) 
     */ 
    public EnumIpRouteType(int i) throws IllegalArgumentException {
        // The superclass validates the code against intTable; "invalid" (2) is itself an accepted
        // value.
        super(i);
    }

    /**
     * Constructor of EnumIpRouteType
     * @param i(Integer) 
     */ 
    public EnumIpRouteType(Integer i) throws IllegalArgumentException {
        super(i);
    }
	
    /**
     * Constructor of EnumIpRouteType
     */ 
    public EnumIpRouteType() throws IllegalArgumentException {
        super();
    }
	/**
     * Constructor of EnumIpRouteType
     * @param s(String) 
     */ 
    public EnumIpRouteType(String s) throws IllegalArgumentException {
        super(s);
    }


    /**
     * This returns the static table shared by every instance.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "IpNetToMediaType".
 * It extends Enumerated class.
 * If you need to obtain Media type.  
*/
public
class EnumIpNetToMediaType extends Enumerated implements Serializable {
    
    /**
     * Four codes, 1 to 4. Here 1 is "other", not "unknown", so there is no "unknown" label.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // Both tables must be exact inverses of each other.
          intTable.put(new Integer(1), "other") ;
          intTable.put(new Integer(4), "static") ;
          intTable.put(new Integer(2), "invalid") ;
          intTable.put(new Integer(3), "dynamic") ;
        
          stringTable.put("other", new Integer(1)) ;
          stringTable.put("static", new Integer(4)) ;
          stringTable.put("invalid", new Integer(2)) ;
          stringTable.put("dynamic", new Integer(3)) ;
        
    }


    /**
     * Constructor of EnumIpNetToMediaType
     * @param i(int) 
     */ 
    public EnumIpNetToMediaType(int i) throws IllegalArgumentException {
        // The superclass validates the code; 2 "invalid" is itself a legal enum value, not a
        // rejection.
        super(i);
    }

    /**
     * Constructor of EnumIpNetToMediaType
     * @param i(Integer) 
     */ 
    public EnumIpNetToMediaType(Integer i) throws IllegalArgumentException {
        super(i);
    }

	/**
     * Constructor of EnumIpNetToMediaType
     */ 
    public EnumIpNetToMediaType() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumIpNetToMediaType
     * @param s(String) 
     */ 
    public EnumIpNetToMediaType(String s) throws IllegalArgumentException {
        super(s);
    }


    /**
     * This returns the static table rather than a copy.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

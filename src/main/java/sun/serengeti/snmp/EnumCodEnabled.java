// Enumeration of codEnabled, written as its sibling Enum classes are.
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "CodEnabled".
 * It extends Enumerated class.
 * Whether Capacity on Demand is enabled.
*/
public
class EnumCodEnabled extends Enumerated implements Serializable {
    
    /**
     * Only 1 and 2 are defined. 0 or any other code is not a valid value.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          intTable.put(new Integer(1), "enabled") ;
          intTable.put(new Integer(2), "disabled") ;
        
          stringTable.put("enabled", new Integer(1)) ;
          stringTable.put("disabled", new Integer(2)) ;
        
    }


    /**
     * An unknown code or name gives IllegalArgumentException.
     */
    public EnumCodEnabled(int i) throws IllegalArgumentException {
        super(i);
    }

    public EnumCodEnabled(Integer i) throws IllegalArgumentException {
        super(i);
    }

    public EnumCodEnabled() throws IllegalArgumentException {
        super();
    }

    public EnumCodEnabled(String s) throws IllegalArgumentException {
        super(s);
    }

    /**
     * The tables are static and shared by every instance. They are filled when the class loads,
     * before Enumerated reads them here.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

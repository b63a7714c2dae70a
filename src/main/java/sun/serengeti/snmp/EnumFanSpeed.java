package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "FanSpeed".
 * It extends Enumerated class .
 * If you want to create delegation of a Fan Module.
*/
public
class EnumFanSpeed extends Enumerated implements Serializable {
    
    /**
     * Four codes, 1 to 4, rising with speed after "unknown" (off 2, low 3, high 4).
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // The two tables must stay exact inverses; order of puts does not matter.
          intTable.put(new Integer(3), "low") ;
          intTable.put(new Integer(4), "high") ;
          intTable.put(new Integer(1), "unknown") ;
          intTable.put(new Integer(2), "off") ;
        
          stringTable.put("low", new Integer(3)) ;
          stringTable.put("high", new Integer(4)) ;
          stringTable.put("unknown", new Integer(1)) ;
          stringTable.put("off", new Integer(2)) ;
        
    }


    /**
     * Constructor of EnumFanSpeed
     * @param i(int) 
     */ 
    public EnumFanSpeed(int i) throws IllegalArgumentException {
        // The superclass validates against intTable, so only 1 to 4 are expected.
        super(i);
    }


    /**
     * Constructor of EnumFanSpeed
     * @param i(Integer) 
     */ 
    public EnumFanSpeed(Integer i) throws IllegalArgumentException {
        super(i);
    }


	/**
     * Constructor of EnumFanSpeed
     */ 
    public EnumFanSpeed() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumFanSpeed
     * @param s(String) 
     */ 
    public EnumFanSpeed(String s) throws IllegalArgumentException {
        super(s);
    }


    /**
     * This hands back the static table shared by every instance.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

/*
 * Represents a fan tray type as one of ten consecutive integer codes, from 1 "unknown" through 10
 * "mdBotFanTray", through the Enumerated base class. Enumerated's constructors accept a value only
 * if it appears in the tables returned by getIntTable and getStringTable. The static maps filled
 * below therefore define the valid codes and names.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "FanType".
 * It extends Enumerated class .
 * If you want to create delegation of a Fan Module.
*/
public
class EnumFanType extends Enumerated implements Serializable {
    
    /**
     * Shared by every instance and filled during class initialization, before any constructor
     * runs.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          intTable.put(new Integer(6), "k12IoFanTray") ;
          intTable.put(new Integer(3), "r24CpuFanTray") ;
          intTable.put(new Integer(1), "unknown") ;
          intTable.put(new Integer(5), "r12FanTray") ;
          intTable.put(new Integer(10), "mdBotFanTray") ;
          intTable.put(new Integer(4), "rackFanTray") ;
          intTable.put(new Integer(8), "mdTopFanTray") ;
          intTable.put(new Integer(9), "spFanTray") ;
          intTable.put(new Integer(7), "k12CpuFanTray") ;
          intTable.put(new Integer(2), "r24IoFanTray") ;
        
          // Must mirror intTable entry for entry: "spFanTray" maps to 9 because intTable maps 9 to
          // "spFanTray".
          stringTable.put("k12IoFanTray", new Integer(6)) ;
          stringTable.put("r24CpuFanTray", new Integer(3)) ;
          stringTable.put("unknown", new Integer(1)) ;
          stringTable.put("r12FanTray", new Integer(5)) ;
          stringTable.put("mdBotFanTray", new Integer(10)) ;
          stringTable.put("rackFanTray", new Integer(4)) ;
          stringTable.put("mdTopFanTray", new Integer(8)) ;
          stringTable.put("spFanTray", new Integer(9)) ;
          stringTable.put("k12CpuFanTray", new Integer(7)) ;
          stringTable.put("r24IoFanTray", new Integer(2)) ;
        
    }


    /**
     * Constructor of EnumFanType
     * @param i(int) 
     */ 
    public EnumFanType(int i) throws IllegalArgumentException {
        // Codes below 1 or above 10 are absent from intTable, so Enumerated refuses them.
        super(i);
    }


    /**
     * Constructor of EnumFanType
     * @param i(Integer) 
     */ 
    public EnumFanType(Integer i) throws IllegalArgumentException {
        super(i);
    }


	/**
     * Constructor of EnumFanType
     */ 
    public EnumFanType() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumFanType
     * @param s(String) 
     */ 
    public EnumFanType(String s) throws IllegalArgumentException {
        super(s);
    }


    protected Hashtable getIntTable() {
        return intTable;
    }

    /**
     * Enumerated consults this table when it checks a name passed to the String constructor.
     */
    protected Hashtable getStringTable() {
        return stringTable;
    }

}

/*
 * Represents a CPU module status as one of six named integer codes, from 1 "unknown" to 6
 * "codDisabled", through the Enumerated base class. Each constructor hands its int, Integer or
 * name to Enumerated, which checks it against the maps returned by getIntTable and getStringTable.
 * Those two static tables therefore define the whole value set.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "CpuModStatus".
 * It extends Enumerated class .
*/
public
class EnumCpuModStatus extends Enumerated implements Serializable {
    
    /**
     * Maps each code to its name. It is static so that it is already filled when Enumerated's
     * constructor calls getIntTable on a new instance.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          intTable.put(new Integer(5), "other") ;
          intTable.put(new Integer(4), "online") ;
          intTable.put(new Integer(3), "offline") ;
          intTable.put(new Integer(6), "codDisabled") ;
          intTable.put(new Integer(2), "idle") ;
          intTable.put(new Integer(1), "unknown") ;
        
          // Reverse map, which must mirror intTable entry for entry: "online" maps to 4 because 4
          // maps to "online".
          stringTable.put("other", new Integer(5)) ;
          stringTable.put("online", new Integer(4)) ;
          stringTable.put("offline", new Integer(3)) ;
          stringTable.put("codDisabled", new Integer(6)) ;
          stringTable.put("idle", new Integer(2)) ;
          stringTable.put("unknown", new Integer(1)) ;
        
    }


    /**
     * Constructor of EnumCpuModStatus
     * @param i(int) 
     */ 
    public EnumCpuModStatus(int i) throws IllegalArgumentException {
        super(i);
    }

    /**
     * Constructor of EnumCpuModStatus
     * @param i(Integer) 
     */ 
    public EnumCpuModStatus(Integer i) throws IllegalArgumentException {
        super(i);
    }

	/**
     * Constructor of EnumCpuModStatus
     */ 
    public EnumCpuModStatus() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumCpuModStatus
     * @param s(String) 
     */ 
    public EnumCpuModStatus(String s) throws IllegalArgumentException {
        super(s);
    }


    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

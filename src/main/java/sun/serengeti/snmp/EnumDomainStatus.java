/*
 * Represents a domain's run state as one of fourteen consecutive integer codes, from 1 "unknown"
 * through 14 "hangDetected", validated by the Enumerated base class. Constructors forward an int,
 * Integer or name to Enumerated, which checks it against the tables returned by getIntTable and
 * getStringTable. Both tables are static and are filled once, when the class initializes.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "DomainStatus".
 * It extends Enumerated class .
*/
public
class EnumDomainStatus extends Enumerated implements Serializable {
    
    /**
     * Static rather than per-instance, so the table is already populated when the superclass
     * constructor reaches getIntTable.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          intTable.put(new Integer(12), "panic") ;
          intTable.put(new Integer(10), "halted") ;
          intTable.put(new Integer(2), "runningPost") ;
          intTable.put(new Integer(1), "unknown") ;
          intTable.put(new Integer(13), "debugger") ;
          intTable.put(new Integer(4), "active") ;
          intTable.put(new Integer(9), "runningSolaris") ;
          intTable.put(new Integer(3), "standby") ;
          intTable.put(new Integer(7), "runningObp") ;
          intTable.put(new Integer(8), "booting") ;
          intTable.put(new Integer(11), "reset") ;
          intTable.put(new Integer(6), "domainIdle") ;
          intTable.put(new Integer(14), "hangDetected") ;
          intTable.put(new Integer(5), "poweredOff") ;
        
          // Inverse of intTable: for every code n with name s, stringTable must map s back to n.
          // For example, "reset" maps to 11 and 11 maps to "reset".
          stringTable.put("panic", new Integer(12)) ;
          stringTable.put("halted", new Integer(10)) ;
          stringTable.put("runningPost", new Integer(2)) ;
          stringTable.put("unknown", new Integer(1)) ;
          stringTable.put("debugger", new Integer(13)) ;
          stringTable.put("active", new Integer(4)) ;
          stringTable.put("runningSolaris", new Integer(9)) ;
          stringTable.put("standby", new Integer(3)) ;
          stringTable.put("runningObp", new Integer(7)) ;
          stringTable.put("booting", new Integer(8)) ;
          stringTable.put("reset", new Integer(11)) ;
          stringTable.put("domainIdle", new Integer(6)) ;
          stringTable.put("hangDetected", new Integer(14)) ;
          stringTable.put("poweredOff", new Integer(5)) ;
        
    }


    /**
     * Constructor of EnumDomainStatus
     * @param i(int) 
     */ 
    public EnumDomainStatus(int i) throws IllegalArgumentException {
        super(i);
    }

    /**
     * Constructor of EnumDomainStatus
     * @param i(Integer) 
     */ 
    public EnumDomainStatus(Integer i) throws IllegalArgumentException {
        super(i);
    }

	/**
     * Constructor of EnumDomainStatus
     */ 
    public EnumDomainStatus() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumDomainStatus
     * @param s(String) 
     */ 
    public EnumDomainStatus(String s) throws IllegalArgumentException {
        // A name outside stringTable, including one that differs only in case such as "Panic",
        // makes Enumerated throw IllegalArgumentException.
        super(s);
    }


    /**
     * Returns the shared static table, so every instance validates against the same codes.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "IfOperStatus".
 * It extends Enumerated class .
 * If you want to create delegation of the current operational state of the interface.
*/
public
class EnumIfOperStatus extends Enumerated implements Serializable {
    
    /**
     * These are the same three codes as EnumIfAdminStatus (up 1, down 2, testing 3), but the
     * tables are separate and must be edited independently.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // There is no "unknown" entry, so no code stands for an undetermined state.
          intTable.put(new Integer(1), "up") ;
          intTable.put(new Integer(3), "testing") ;
          intTable.put(new Integer(2), "down") ;
        
          stringTable.put("up", new Integer(1)) ;
          stringTable.put("testing", new Integer(3)) ;
          stringTable.put("down", new Integer(2)) ;
        
    }


    /**
     * Constructor of EnumIfOperStatus
     * @param i(int) 
     */ 
    public EnumIfOperStatus(int i) throws IllegalArgumentException {
        // The superclass validates the code against getIntTable(); only 1 to 3 are expected.
        super(i);
    }

    /**
     * Constructor of EnumIfOperStatus
     * @param i(Integer) 
     */ 
    public EnumIfOperStatus(Integer i) throws IllegalArgumentException {
        super(i);
    }
	
    /**
     * Constructor of EnumIfOperStatus
     */ 
    public EnumIfOperStatus() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumIfOperStatus
     * @param s(String) 
     */ 
    public EnumIfOperStatus(String s) throws IllegalArgumentException {
        super(s);
    }

    /**
     * This returns the shared static table.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

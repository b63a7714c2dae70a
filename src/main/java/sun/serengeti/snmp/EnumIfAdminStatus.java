package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "IfAdminStatus".
 * It extends Enumerated class.
 * If you need the representation of the desired state of the interface
*/
public
class EnumIfAdminStatus extends Enumerated implements Serializable {
    
    /**
     * Three codes: up 1, down 2, testing 3. Unlike the hardware enums, there is no "unknown"
     * entry.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // The tables mirror each other; a new state needs entries in both.
          intTable.put(new Integer(1), "up") ;
          intTable.put(new Integer(3), "testing") ;
          intTable.put(new Integer(2), "down") ;
        
          stringTable.put("up", new Integer(1)) ;
          stringTable.put("testing", new Integer(3)) ;
          stringTable.put("down", new Integer(2)) ;
        
    }


    /**
     * Constructor of EnumIfAdminStatus
     * @param i(int) 
     */ 
    public EnumIfAdminStatus(int i) throws IllegalArgumentException {
        // The superclass checks the code, so 0 or anything above 3 is expected to be rejected.
        super(i);
    }


    /**
     * Constructor of EnumIfAdminStatus
     * @param i(Integer) 
     */ 
    public EnumIfAdminStatus(Integer i) throws IllegalArgumentException {
        super(i);
    }


	/**
     * Constructor of EnumIfAdminStatus
     */ 
    public EnumIfAdminStatus() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumIfAdminStatus
     * @param s(String) 
     */ 
    public EnumIfAdminStatus(String s) throws IllegalArgumentException {
        super(s);
    }


    /**
     * This returns the static table shared by all instances.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 3 for a state to their labels and back; unlike most of these types, it has
 * no "unknown" value.
 */
public class EnumScState extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Code 1 here is a real state, "up", rather than "unknown".
        intTable.put(new Integer(1), "up");
        intTable.put(new Integer(2), "ipChanged");
        intTable.put(new Integer(3), "standby");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("up", new Integer(1));
        stringTable.put("ipChanged", new Integer(2));
        stringTable.put("standby", new Integer(3));
    }
    

    public EnumScState(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumScState(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumScState() throws IllegalArgumentException {
        super();
    }

    public EnumScState(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Returns this class's own table for the inherited lookups.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

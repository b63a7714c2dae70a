package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 4 for a slot's state to their labels and back.
 */
public class EnumSlotState extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // The codes 1 to 4 have no gaps; "active" is 4 and "assigned" is 3, so the numbers follow
        // the order available, assigned, active.
        intTable.put(new Integer(3), "assigned");
        intTable.put(new Integer(2), "available");
        intTable.put(new Integer(4), "active");
        intTable.put(new Integer(1), "unknown");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("assigned", new Integer(3));
        stringTable.put("available", new Integer(2));
        stringTable.put("active", new Integer(4));
        stringTable.put("unknown", new Integer(1));
    }
    

    public EnumSlotState(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumSlotState(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumSlotState() throws IllegalArgumentException {
        super();
    }

    public EnumSlotState(String val) throws IllegalArgumentException {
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

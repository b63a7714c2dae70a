package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 8 for a slot's test status to their labels and back.
 */
public class EnumSlotTestStatus extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // The entries are listed out of order; the codes cover 1 to 8 with no gaps. "underTest"
        // (5) and "startTest" (6) are separate states, and "failed" is 4 in this type.
        intTable.put(new Integer(4), "failed");
        intTable.put(new Integer(2), "notTested");
        intTable.put(new Integer(5), "underTest");
        intTable.put(new Integer(6), "startTest");
        intTable.put(new Integer(1), "unknown");
        intTable.put(new Integer(8), "unusable");
        intTable.put(new Integer(7), "degraded");
        intTable.put(new Integer(3), "passed");
        
        // Each label must carry the same code as above; adding a value means adding it to both
        // tables.
        stringTable.put("failed", new Integer(4));
        stringTable.put("notTested", new Integer(2));
        stringTable.put("underTest", new Integer(5));
        stringTable.put("startTest", new Integer(6));
        stringTable.put("unknown", new Integer(1));
        stringTable.put("unusable", new Integer(8));
        stringTable.put("degraded", new Integer(7));
        stringTable.put("passed", new Integer(3));
    }
    

    public EnumSlotTestStatus(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumSlotTestStatus(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumSlotTestStatus() throws IllegalArgumentException {
        super();
    }

    public EnumSlotTestStatus(String val) throws IllegalArgumentException {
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

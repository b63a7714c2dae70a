package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 5 for a slot's health status to their labels and back.
 */
public class EnumSlotStatus extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Here "failed" is 3, while the power status type uses 4 for "failed", so codes cannot be
        // shared between these classes.
        intTable.put(new Integer(3), "failed");
        intTable.put(new Integer(2), "ok");
        intTable.put(new Integer(4), "overTemp");
        intTable.put(new Integer(5), "underTemp");
        intTable.put(new Integer(1), "unknown");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("failed", new Integer(3));
        stringTable.put("ok", new Integer(2));
        stringTable.put("overTemp", new Integer(4));
        stringTable.put("underTemp", new Integer(5));
        stringTable.put("unknown", new Integer(1));
    }
    

    public EnumSlotStatus(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumSlotStatus(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumSlotStatus() throws IllegalArgumentException {
        super();
    }

    public EnumSlotStatus(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Returns this class's own table, so "failed" takes this class's code of 3.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 4 for a slot's power status to their labels and back.
 */
public class EnumSlotPowerStatus extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // The codes 1 to 4 have no gaps; "failed" is 4, which is not the same code as "failed" in
        // the other status types.
        intTable.put(new Integer(4), "failed");
        intTable.put(new Integer(2), "on");
        intTable.put(new Integer(1), "unknown");
        intTable.put(new Integer(3), "off");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("failed", new Integer(4));
        stringTable.put("on", new Integer(2));
        stringTable.put("unknown", new Integer(1));
        stringTable.put("off", new Integer(3));
    }
    

    public EnumSlotPowerStatus(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumSlotPowerStatus(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumSlotPowerStatus() throws IllegalArgumentException {
        super();
    }

    public EnumSlotPowerStatus(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Returns this class's own table, so a shared label such as "failed" takes this class's code.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 7 for a port's status to their labels and back.
 */
public class EnumWciPortStatus extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // The codes 1 to 7 have no gaps; 1 is "notinstalled" and there is no "unknown". "up" is 5
        // here, unlike the state type, where "up" is 1.
        intTable.put(new Integer(5), "up");
        intTable.put(new Integer(2), "postfailed");
        intTable.put(new Integer(4), "waitup");
        intTable.put(new Integer(3), "disabled");
        intTable.put(new Integer(6), "undertest");
        intTable.put(new Integer(1), "notinstalled");
        intTable.put(new Integer(7), "down");
        
        // Each label must carry the same code as in intTable above. The labels are all lowercase,
        // so a lookup by a mixed-case string will not match.
        stringTable.put("up", new Integer(5));
        stringTable.put("postfailed", new Integer(2));
        stringTable.put("waitup", new Integer(4));
        stringTable.put("disabled", new Integer(3));
        stringTable.put("undertest", new Integer(6));
        stringTable.put("notinstalled", new Integer(1));
        stringTable.put("down", new Integer(7));
    }
    

    public EnumWciPortStatus(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumWciPortStatus(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumWciPortStatus() throws IllegalArgumentException {
        super();
    }

    public EnumWciPortStatus(String val) throws IllegalArgumentException {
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

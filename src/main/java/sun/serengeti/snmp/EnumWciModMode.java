package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 3 for a mode to the labels "unknown", "ssm" and "rsm" and back.
 */
public class EnumWciModMode extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Code 1 is "unknown", so the real modes take 2 and 3.
        intTable.put(new Integer(2), "ssm");
        intTable.put(new Integer(3), "rsm");
        intTable.put(new Integer(1), "unknown");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("ssm", new Integer(2));
        stringTable.put("rsm", new Integer(3));
        stringTable.put("unknown", new Integer(1));
    }
    

    public EnumWciModMode(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumWciModMode(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumWciModMode() throws IllegalArgumentException {
        super();
    }

    public EnumWciModMode(String val) throws IllegalArgumentException {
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

package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 3 for the roles unknown, master and slave to their labels and back.
 */
public class EnumScMasterSlave extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Code 1 is "unknown", so the roles themselves start at 2.
        intTable.put(new Integer(3), "slave");
        intTable.put(new Integer(2), "master");
        intTable.put(new Integer(1), "unknown");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("slave", new Integer(3));
        stringTable.put("master", new Integer(2));
        stringTable.put("unknown", new Integer(1));
    }
    

    public EnumScMasterSlave(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumScMasterSlave(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumScMasterSlave() throws IllegalArgumentException {
        super();
    }

    public EnumScMasterSlave(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Returns this class's own table, so the inherited lookups see only these three values.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

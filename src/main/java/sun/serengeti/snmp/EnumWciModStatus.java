package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 3 for a status to their labels and back.
 */
public class EnumWciModStatus extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Here "error" is 2 and "ok" is 3, the reverse of the order in the slot status type, where
        // "ok" is 2.
        intTable.put(new Integer(2), "error");
        intTable.put(new Integer(3), "ok");
        intTable.put(new Integer(1), "unknown");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("error", new Integer(2));
        stringTable.put("ok", new Integer(3));
        stringTable.put("unknown", new Integer(1));
    }
    

    public EnumWciModStatus(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumWciModStatus(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumWciModStatus() throws IllegalArgumentException {
        super();
    }

    public EnumWciModStatus(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Returns this class's own table, so "ok" takes this class's code of 3.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

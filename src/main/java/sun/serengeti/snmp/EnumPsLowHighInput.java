package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 3 for a low, high or unknown reading to their labels and back.
 */
public class EnumPsLowHighInput extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Code 1 is "unknown" here, while "low" takes the highest code, 3.
        intTable.put(new Integer(3), "low");
        intTable.put(new Integer(2), "high");
        intTable.put(new Integer(1), "unknown");
        
        // Every label needs the same code as in intTable; a mismatch would make a round trip
        // through the string form return a different value.
        stringTable.put("low", new Integer(3));
        stringTable.put("high", new Integer(2));
        stringTable.put("unknown", new Integer(1));
    }
    

    public EnumPsLowHighInput(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumPsLowHighInput(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumPsLowHighInput() throws IllegalArgumentException {
        super();
    }

    public EnumPsLowHighInput(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Returns this class's own static table, which is why every subclass overrides both accessors.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

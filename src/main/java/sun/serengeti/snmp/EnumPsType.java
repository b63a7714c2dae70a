package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 8 to a type label and back; code 1 is "unknown" and the other labels are
 * used as they stand.
 */
public class EnumPsType extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // The entries are in no numeric order, but Hashtable keeps no order anyway; the codes run
        // from 1 to 8 with no gaps.
        intTable.put(new Integer(8), "a185");
        intTable.put(new Integer(7), "a184");
        intTable.put(new Integer(2), "a123");
        intTable.put(new Integer(4), "a145");
        intTable.put(new Integer(6), "a153");
        intTable.put(new Integer(5), "a152");
        intTable.put(new Integer(1), "unknown");
        intTable.put(new Integer(3), "a138");
        
        // Each label here must carry the same code as its entry above, for example "a185" with 8.
        stringTable.put("a185", new Integer(8));
        stringTable.put("a184", new Integer(7));
        stringTable.put("a123", new Integer(2));
        stringTable.put("a145", new Integer(4));
        stringTable.put("a153", new Integer(6));
        stringTable.put("a152", new Integer(5));
        stringTable.put("unknown", new Integer(1));
        stringTable.put("a138", new Integer(3));
    }
    

    public EnumPsType(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumPsType(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumPsType() throws IllegalArgumentException {
        super();
    }

    public EnumPsType(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Returns this class's own table, so a lookup on this type never sees another enumeration's
     * codes.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

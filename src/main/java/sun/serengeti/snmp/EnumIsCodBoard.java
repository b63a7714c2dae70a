package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the integer codes 1 and 2 to their labels and back; an instance holds one of these codes as
 * the value of an enumerated attribute.
 */
public class EnumIsCodBoard extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must hold exactly the inverse of intTable, since lookups may go either way.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Each code put here needs a matching stringTable entry below, or the conversion works in
        // one direction only.
        intTable.put(new Integer(2), "codBoard");
        intTable.put(new Integer(1), "nonCodBoard");
        
        stringTable.put("codBoard", new Integer(2));
        stringTable.put("nonCodBoard", new Integer(1));
    }
    

    public EnumIsCodBoard(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumIsCodBoard(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumIsCodBoard() throws IllegalArgumentException {
        super();
    }

    public EnumIsCodBoard(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * The inherited lookups go through these accessors, so each subclass returns its own static
     * tables rather than sharing one.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

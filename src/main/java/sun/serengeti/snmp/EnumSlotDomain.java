package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 5 for a slot's domain to their labels and back.
 */
public class EnumSlotDomain extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Code 1 is "isolated", meaning in no domain; domains A to D take 2 to 5 in letter order,
        // so domainA is 2, not 1.
        intTable.put(new Integer(5), "domainD");
        intTable.put(new Integer(4), "domainC");
        intTable.put(new Integer(3), "domainB");
        intTable.put(new Integer(2), "domainA");
        intTable.put(new Integer(1), "isolated");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("domainD", new Integer(5));
        stringTable.put("domainC", new Integer(4));
        stringTable.put("domainB", new Integer(3));
        stringTable.put("domainA", new Integer(2));
        stringTable.put("isolated", new Integer(1));
    }
    

    public EnumSlotDomain(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumSlotDomain(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumSlotDomain() throws IllegalArgumentException {
        super();
    }

    public EnumSlotDomain(String val) throws IllegalArgumentException {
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

package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 4 for the network configuration to their labels and back.
 */
public class EnumScNetConf extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // The codes 1 to 4 are complete with no gaps; 1 is "unknown" and the real settings take 2
        // to 4.
        intTable.put(new Integer(2), "notNetworked");
        intTable.put(new Integer(3), "fixed");
        intTable.put(new Integer(4), "dhcp");
        intTable.put(new Integer(1), "unknown");
        
        // Each label must carry the same code as in intTable, for example "dhcp" with 4.
        stringTable.put("notNetworked", new Integer(2));
        stringTable.put("fixed", new Integer(3));
        stringTable.put("dhcp", new Integer(4));
        stringTable.put("unknown", new Integer(1));
    }
    

    public EnumScNetConf(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumScNetConf(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumScNetConf() throws IllegalArgumentException {
        super();
    }

    public EnumScNetConf(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Returns this class's own table, so lookups see only these four codes.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

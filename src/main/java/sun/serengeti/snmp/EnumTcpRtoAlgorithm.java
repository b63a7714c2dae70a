package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the codes 1 to 4 for the TCP retransmission timeout algorithm to their labels and back.
 */
public class EnumTcpRtoAlgorithm extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    /**
     * Must stay the exact inverse of intTable.
     */
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // The numbering follows the standard TCP MIB, where 1, "other", covers any algorithm not
        // listed.
        intTable.put(new Integer(1), "other");
        intTable.put(new Integer(2), "constant");
        intTable.put(new Integer(3), "rsre");
        intTable.put(new Integer(4), "vanj");
        
        // Each label must carry the same code as in intTable above.
        stringTable.put("other", new Integer(1));
        stringTable.put("constant", new Integer(2));
        stringTable.put("rsre", new Integer(3));
        stringTable.put("vanj", new Integer(4));
    }
    

    public EnumTcpRtoAlgorithm(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumTcpRtoAlgorithm(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumTcpRtoAlgorithm() throws IllegalArgumentException {
        super();
    }

    public EnumTcpRtoAlgorithm(String val) throws IllegalArgumentException {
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

/*
 * Maps each board-type code to its name and back, for the Enumerated base class. The two static
 * tables are filled once, when the class loads and before any constructor can run. Every
 * constructor passes its argument to the superclass, which resolves it through getIntTable and
 * getStringTable.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

public class EnumSlotBoardType extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // The int table holds the eleven codes 1 through 11 with no gap; a Hashtable keeps no
        // order, so the order of the puts does not matter.
        intTable.put(new Integer(1), "unknown");
        intTable.put(new Integer(10), "powerSupply");
        intTable.put(new Integer(5), "cpuwib");
        intTable.put(new Integer(8), "l2");
        intTable.put(new Integer(11), "logicAnalyzer");
        intTable.put(new Integer(3), "cpu");
        intTable.put(new Integer(2), "empty");
        intTable.put(new Integer(9), "fan");
        intTable.put(new Integer(4), "io");
        intTable.put(new Integer(7), "sc");
        intTable.put(new Integer(6), "iowib");
        
        // Each name must carry the same code as its int entry, e.g. 10 gives "powerSupply" and
        // "powerSupply" gives 10. A value added to only one table cannot be resolved from the
        // other side.
        stringTable.put("unknown", new Integer(1));
        stringTable.put("powerSupply", new Integer(10));
        stringTable.put("cpuwib", new Integer(5));
        stringTable.put("l2", new Integer(8));
        stringTable.put("logicAnalyzer", new Integer(11));
        stringTable.put("cpu", new Integer(3));
        stringTable.put("empty", new Integer(2));
        stringTable.put("fan", new Integer(9));
        stringTable.put("io", new Integer(4));
        stringTable.put("sc", new Integer(7));
        stringTable.put("iowib", new Integer(6));
    }
    

    public EnumSlotBoardType(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumSlotBoardType(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumSlotBoardType() throws IllegalArgumentException {
        super();
    }

    public EnumSlotBoardType(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Overridden so the superclass reads this class's own static tables rather than those of
     * another enum.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

/*
 * Converts TCP connection-state codes to names and back through the Enumerated base class. The
 * static tables are built once, at class load, before any constructor runs. Each constructor hands
 * its int, Integer, String or empty argument to the superclass, which finds the value through the
 * two table getters below.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

public class EnumTcpConnState extends Enumerated implements Serializable {
    
    /* The hashtables in which the mapping actually takes place. */
    protected static Hashtable intTable =  new Hashtable();
    protected static Hashtable stringTable = new Hashtable();
    
    /* Initialising both hashtables with all the possible values of the enum type. Both the tables are static, so they are initialised only once, when the class is loaded. */
    static {
        // Twelve codes, 1 through 12, each map to one state name; a Hashtable keeps no order, so
        // the puts need not follow the numbers.
        intTable.put(new Integer(3), "synSent");
        intTable.put(new Integer(12), "deleteTCB");
        intTable.put(new Integer(10), "closing");
        intTable.put(new Integer(2), "listen");
        intTable.put(new Integer(4), "synReceived");
        intTable.put(new Integer(1), "closed");
        intTable.put(new Integer(11), "timeWait");
        intTable.put(new Integer(7), "finWait2");
        intTable.put(new Integer(6), "finWait1");
        intTable.put(new Integer(8), "closeWait");
        intTable.put(new Integer(9), "lastAck");
        intTable.put(new Integer(5), "established");
        
        // Mirror of the int table: every name maps back to its own code, e.g. "established" to 5
        // and 5 to "established".
        stringTable.put("synSent", new Integer(3));
        stringTable.put("deleteTCB", new Integer(12));
        stringTable.put("closing", new Integer(10));
        stringTable.put("listen", new Integer(2));
        stringTable.put("synReceived", new Integer(4));
        stringTable.put("closed", new Integer(1));
        stringTable.put("timeWait", new Integer(11));
        stringTable.put("finWait2", new Integer(7));
        stringTable.put("finWait1", new Integer(6));
        stringTable.put("closeWait", new Integer(8));
        stringTable.put("lastAck", new Integer(9));
        stringTable.put("established", new Integer(5));
    }
    

    public EnumTcpConnState(int val) throws IllegalArgumentException {
        super(val);
    }

    public EnumTcpConnState(Integer valueIndex) throws IllegalArgumentException {
        super(valueIndex);
    }

    public EnumTcpConnState() throws IllegalArgumentException {
        super();
    }

    public EnumTcpConnState(String val) throws IllegalArgumentException {
        super(val);
    }

    /**
     * Both getters return this class's static fields, so all instances share one pair of tables.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }
    
}

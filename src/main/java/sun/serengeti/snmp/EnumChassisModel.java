/*
 * Maps chassis model codes to names and back for the Enumerated base class. Both static tables are
 * filled once, when the class loads, and are kept as exact inverses. As a result, each code from 1
 * to 5 names one model, each name gives back its code, and 1 means unknown.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

public class EnumChassisModel extends Enumerated
    implements Serializable {
    protected static Hashtable intTable =
	new Hashtable();
    protected static Hashtable stringTable =
	new Hashtable();
    static {
	intTable.put(new Integer(3), "md-12");
	intTable.put(new Integer(5), "dc-24");
	intTable.put(new Integer(1), "unknown");
	intTable.put(new Integer(4), "me-12");
	intTable.put(new Integer(2), "sp-8");
	stringTable.put("md-12", new Integer(3));
	stringTable.put("dc-24", new Integer(5));
	stringTable.put("unknown", new Integer(1));
	stringTable.put("me-12", new Integer(4));
	stringTable.put("sp-8", new Integer(2));
    }
    /**
     * Each constructor hands off to Enumerated; as declared, a value not found in the tables ends
     * in IllegalArgumentException.
     */
    public EnumChassisModel(int x) throws IllegalArgumentException {
	super(x);
    }
    public EnumChassisModel(Integer x) throws IllegalArgumentException {
	super(x);
    }
    public EnumChassisModel() throws IllegalArgumentException {
	super();
    }
    public EnumChassisModel(String x) throws IllegalArgumentException {
	super(x);
    }
    /**
     * Enumerated reads the tables through these getters, so every instance shares one static pair.
     */
    protected Hashtable getIntTable() {
	return intTable;
    }
    protected Hashtable getStringTable() {
	return stringTable;
    }
}

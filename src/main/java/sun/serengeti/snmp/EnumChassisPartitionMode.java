/*
 * Maps chassis partition mode codes to names and back for Enumerated. Code 2 is single partition,
 * 3 is dual partition and 1 is unknown. The integer and string tables are exact inverses, so
 * either form converts to the other.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

public class EnumChassisPartitionMode extends Enumerated
    implements Serializable {
    protected static Hashtable intTable =
	new Hashtable();
    protected static Hashtable stringTable =
	new Hashtable();
    static {
	intTable.put(new Integer(2), "singlePartition");
	intTable.put(new Integer(3), "dualPartition");
	intTable.put(new Integer(1), "unknown");
	stringTable.put("singlePartition", new Integer(2));
	stringTable.put("dualPartition", new Integer(3));
	stringTable.put("unknown", new Integer(1));
    }
    /**
     * Constructors defer to Enumerated; as declared, a code or name missing from the tables raises
     * IllegalArgumentException.
     */
    public EnumChassisPartitionMode(int x) throws IllegalArgumentException {
	super(x);
    }
    public EnumChassisPartitionMode(Integer x) throws IllegalArgumentException {
	super(x);
    }
    public EnumChassisPartitionMode() throws IllegalArgumentException {
	super();
    }
    public EnumChassisPartitionMode(String x) throws IllegalArgumentException {
	super(x);
    }
    /**
     * Enumerated looks values up through these getters, so all instances share the same static
     * tables.
     */
    protected Hashtable getIntTable() {
	return intTable;
    }
    protected Hashtable getStringTable() {
	return stringTable;
    }
}

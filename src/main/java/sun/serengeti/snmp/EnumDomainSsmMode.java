package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "DomainSsmMode".
 * It extends Enumerated class .
 * If you want to create delegation of a Domain.
*/
public
class EnumDomainSsmMode extends Enumerated implements Serializable {

    /**
     * Four codes, 1 to 4. A new mode must be added to both tables with the same number.
     */
    protected static Hashtable intTable = new Hashtable();
    protected static Hashtable stringTable = new Hashtable();

    static {
        // Insertion order is irrelevant to Hashtable lookups.
        intTable.put(new Integer(3), "slave");
        intTable.put(new Integer(4), "local");
        intTable.put(new Integer(2), "master");
        intTable.put(new Integer(1), "unknown");

        stringTable.put("slave", new Integer(3));
        stringTable.put("local", new Integer(4));
        stringTable.put("master", new Integer(2));
        stringTable.put("unknown", new Integer(1));
    }


    /**
     * Constructor of EnumDomainSsmMode
     *
     * @param i(int)
     */
    public EnumDomainSsmMode(int i) throws IllegalArgumentException {
        // Validation against intTable is done by the superclass; 1 means "unknown" and is still a
        // valid value.
        super(i);
    }

    /**
     * Constructor of EnumDomainSsmMode
     *
     * @param i(Integer)
     */
    public EnumDomainSsmMode(Integer i) throws IllegalArgumentException {
        super(i);
    }

    /**
     * Constructor of EnumDomainSsmMode
     */
    public EnumDomainSsmMode() throws IllegalArgumentException {
        super();
    }

    /**
     * Constructor of EnumDomainSsmMode
     *
     * @param s(String)
     */
    public EnumDomainSsmMode(String s) throws IllegalArgumentException {
        super(s);
    }

    /**
     * This returns the static table itself, which is shared by all instances.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

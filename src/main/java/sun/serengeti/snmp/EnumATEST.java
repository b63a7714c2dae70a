// Enumeration of ipForwarding (MIB-II), written as its sibling Enum classes are.
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "IpForwarding".
 * It extends Enumerated class.
 * Whether this entity acts as an IP gateway.
*/
public
class EnumATEST extends Enumerated implements Serializable {
    
    /**
     * The two tables must stay exact inverses. A new value needs a put in each with the same
     * number.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          intTable.put(new Integer(1), "forwarding") ;
          intTable.put(new Integer(2), "not-forwarding") ;
        
          stringTable.put("forwarding", new Integer(1)) ;
          stringTable.put("not-forwarding", new Integer(2)) ;
        
    }


    /**
     * An int or name missing from the tables is refused with IllegalArgumentException.
     */
    public EnumATEST(int i) throws IllegalArgumentException {
        super(i);
    }

    public EnumATEST(Integer i) throws IllegalArgumentException {
        super(i);
    }

    public EnumATEST() throws IllegalArgumentException {
        super();
    }

    public EnumATEST(String s) throws IllegalArgumentException {
        super(s);
    }

    /**
     * Static, so the tables are filled at class load, before Enumerated's constructor reads them
     * through this getter.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

// Enumeration of snmpEnableAuthenTraps (MIB-II), written as its sibling Enum classes are.
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "SnmpEnableAuthenTraps".
 * It extends Enumerated class.
 * Whether the agent may send authenticationFailure traps.
*/
public
class EnumSnmpEnableAuthenTraps extends Enumerated implements Serializable {
    
    /**
     * 1 is enabled and 2 is disabled. No other code is defined, and both tables must agree.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          intTable.put(new Integer(1), "enabled") ;
          intTable.put(new Integer(2), "disabled") ;
        
          stringTable.put("enabled", new Integer(1)) ;
          stringTable.put("disabled", new Integer(2)) ;
        
    }


    /**
     * A code other than 1 or 2 gives IllegalArgumentException.
     */
    public EnumSnmpEnableAuthenTraps(int i) throws IllegalArgumentException {
        super(i);
    }

    public EnumSnmpEnableAuthenTraps(Integer i) throws IllegalArgumentException {
        super(i);
    }

    public EnumSnmpEnableAuthenTraps() throws IllegalArgumentException {
        super();
    }

    public EnumSnmpEnableAuthenTraps(String s) throws IllegalArgumentException {
        super(s);
    }

    /**
     * These getters return the static tables, which are built at class load, so Enumerated can use
     * them from within its own constructor.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

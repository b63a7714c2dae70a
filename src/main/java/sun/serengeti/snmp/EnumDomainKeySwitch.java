/*
 * Represents a domain key switch setting as a validated integer code through Enumerated. Codes 1
 * to 6 name single positions (unknown, off, standby, on, diag, secure). Codes 7 to 11 and 17 to 36
 * name a change from one position to another, such as 8 "offToOn". Each constructor passes its
 * argument to Enumerated, which accepts it only if getIntTable or getStringTable holds it, so the
 * two static tables below fix the legal values.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "DomainKeySwitch".
 * It extends Enumerated class .
 * If you want to create delegation of a Domain.
*/
public
class EnumDomainKeySwitch extends Enumerated implements Serializable {
    
    /**
     * Code-to-name map shared by all instances. Because it is static, it is already filled when
     * Enumerated's constructor calls getIntTable.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // Entries are put in no numeric order, and Hashtable keeps no insertion order anyway.
          // Transitions from off run 7 to 10, from standby 11 and 17 to 19, from on 20 to 23, from
          // diag 24 to 27 and from secure 28 to 31. Codes 32 to 36 lead from a position back into
          // itself, and codes 12 to 16 have no entry.
          intTable.put(new Integer(26), "diagToOn") ;
          intTable.put(new Integer(31), "secureToDiag") ;
          intTable.put(new Integer(22), "onToDiag") ;
          intTable.put(new Integer(23), "onToSecure") ;
          intTable.put(new Integer(11), "standbyToOff") ;
          intTable.put(new Integer(3), "standby") ;
          intTable.put(new Integer(25), "diagToStandby") ;
          intTable.put(new Integer(19), "standbyToSecure") ;
          intTable.put(new Integer(27), "diagToSecure") ;
          intTable.put(new Integer(35), "diagToDiag") ;
          intTable.put(new Integer(32), "offToOff") ;
          intTable.put(new Integer(4), "on") ;
          intTable.put(new Integer(9), "offToDiag") ;
          intTable.put(new Integer(7), "offToStandby") ;
          intTable.put(new Integer(18), "standbyToDiag") ;
          intTable.put(new Integer(24), "diagToOff") ;
          intTable.put(new Integer(6), "secure") ;
          intTable.put(new Integer(36), "secureToSecure") ;
          intTable.put(new Integer(8), "offToOn") ;
          intTable.put(new Integer(17), "standbyToOn") ;
          intTable.put(new Integer(29), "secureToStandby") ;
          intTable.put(new Integer(30), "secureToOn") ;
          intTable.put(new Integer(5), "diag") ;
          intTable.put(new Integer(21), "onToStandby") ;
          intTable.put(new Integer(10), "offToSecure") ;
          intTable.put(new Integer(33), "standbyToStandby") ;
          intTable.put(new Integer(20), "onToOff") ;
          intTable.put(new Integer(1), "unknown") ;
          intTable.put(new Integer(34), "onToOn") ;
          intTable.put(new Integer(2), "off") ;
          intTable.put(new Integer(28), "secureToOff") ;
        
          // Name-to-code map, which must hold exactly the inverse of intTable. A value added to
          // only one table is accepted by one constructor form and rejected by the other. Lookups
          // are case-sensitive, so "OffToOn" is not found.
          stringTable.put("diagToOn", new Integer(26)) ;
          stringTable.put("secureToDiag", new Integer(31)) ;
          stringTable.put("onToDiag", new Integer(22)) ;
          stringTable.put("onToSecure", new Integer(23)) ;
          stringTable.put("standbyToOff", new Integer(11)) ;
          stringTable.put("standby", new Integer(3)) ;
          stringTable.put("diagToStandby", new Integer(25)) ;
          stringTable.put("standbyToSecure", new Integer(19)) ;
          stringTable.put("diagToSecure", new Integer(27)) ;
          stringTable.put("diagToDiag", new Integer(35)) ;
          stringTable.put("offToOff", new Integer(32)) ;
          stringTable.put("on", new Integer(4)) ;
          stringTable.put("offToDiag", new Integer(9)) ;
          stringTable.put("offToStandby", new Integer(7)) ;
          stringTable.put("standbyToDiag", new Integer(18)) ;
          stringTable.put("diagToOff", new Integer(24)) ;
          stringTable.put("secure", new Integer(6)) ;
          stringTable.put("secureToSecure", new Integer(36)) ;
          stringTable.put("offToOn", new Integer(8)) ;
          stringTable.put("standbyToOn", new Integer(17)) ;
          stringTable.put("secureToStandby", new Integer(29)) ;
          stringTable.put("secureToOn", new Integer(30)) ;
          stringTable.put("diag", new Integer(5)) ;
          stringTable.put("onToStandby", new Integer(21)) ;
          stringTable.put("offToSecure", new Integer(10)) ;
          stringTable.put("standbyToStandby", new Integer(33)) ;
          stringTable.put("onToOff", new Integer(20)) ;
          stringTable.put("unknown", new Integer(1)) ;
          stringTable.put("onToOn", new Integer(34)) ;
          stringTable.put("off", new Integer(2)) ;
          stringTable.put("secureToOff", new Integer(28)) ;
        
    }


    /**
     * Constructor of EnumDomainKeySwitch
     * @param i(int) 
     */ 
    public EnumDomainKeySwitch(int i) throws IllegalArgumentException {
        // Enumerated rejects a code missing from intTable, such as 14, with
        // IllegalArgumentException.
        super(i);
    }

    /**
     * Constructor of EnumDomainKeySwitch
     * @param i(Integer) 
     */ 
    public EnumDomainKeySwitch(Integer i) throws IllegalArgumentException {
        super(i);
    }

	/**
     * Constructor of EnumDomainKeySwitch
     */ 
    public EnumDomainKeySwitch() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumDomainKeySwitch
     * @param s(String) 
     */ 
    public EnumDomainKeySwitch(String s) throws IllegalArgumentException {
        // The name is looked up in stringTable, so "diag" yields code 5.
        super(s);
    }


    /**
     * Enumerated calls this hook both to validate codes and to turn a code into its name.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

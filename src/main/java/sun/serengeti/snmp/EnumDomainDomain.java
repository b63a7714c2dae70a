package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "DomainDomain".
 * It extends Enumerated class .
 * If you want to create delegation of a Domain.
*/
public
class EnumDomainDomain extends Enumerated implements Serializable {
    
    /**
     * The codes 1 to 5 pair "unknown" with domainA to domainD; both tables must stay inverse to
     * each other.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // The code step from one letter to the next is 1, so domainA is 2 and domainD is 5.
          intTable.put(new Integer(5), "domainD") ;
          intTable.put(new Integer(4), "domainC") ;
          intTable.put(new Integer(3), "domainB") ;
          intTable.put(new Integer(2), "domainA") ;
          intTable.put(new Integer(1), "unknown") ;
        
          stringTable.put("domainD", new Integer(5)) ;
          stringTable.put("domainC", new Integer(4)) ;
          stringTable.put("domainB", new Integer(3)) ;
          stringTable.put("domainA", new Integer(2)) ;
          stringTable.put("unknown", new Integer(1)) ;
    }


    /**
     * Constructor of EnumDomainDomain
     * @param i(int) 
     */ 
    public EnumDomainDomain(int i) throws IllegalArgumentException {
        // Validity is decided by the base class against intTable, so a code outside 1 to 5 is
        // expected to be rejected.
        super(i);
    }


    /**
     * Constructor of EnumDomainDomain
     * @param i(Integer) 
     */ 
    public EnumDomainDomain(Integer i) throws IllegalArgumentException {
        super(i);
    }


	/**
     * Constructor of EnumDomainDomain
     */ 
    public EnumDomainDomain() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumDomainDomain
     * @param s(String) 
     */ 
    public EnumDomainDomain(String s) throws IllegalArgumentException {
        super(s);
    }


    /**
     * This returns the static table itself, so it is shared by every instance.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

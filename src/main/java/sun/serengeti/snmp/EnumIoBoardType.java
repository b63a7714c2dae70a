package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "IoBoardType".
 * It extends Enumerated class .
 * If you want to create delegation of a I/O Board.
*/
public
class EnumIoBoardType extends Enumerated implements Serializable {
    
    /**
     * Six codes, 1 to 6. Labels are case-sensitive, for example "xmitspci" is lower case while
     * "wciSpCpci" is camel case, and both tables must match exactly.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // Insertion order is unsorted and irrelevant.
          intTable.put(new Integer(6), "xmitspci") ;
          intTable.put(new Integer(5), "wciSpCpci") ;
          intTable.put(new Integer(4), "wciCpci") ;
          intTable.put(new Integer(3), "compactPci") ;
          intTable.put(new Integer(2), "pci") ;
          intTable.put(new Integer(1), "unknown") ;
        
          stringTable.put("xmitspci", new Integer(6)) ;
          stringTable.put("wciSpCpci", new Integer(5)) ;
          stringTable.put("wciCpci", new Integer(4)) ;
          stringTable.put("compactPci", new Integer(3)) ;
          stringTable.put("pci", new Integer(2)) ;
          stringTable.put("unknown", new Integer(1)) ;
        
    }


    /**
     * Constructor of EnumIoBoardType
     * @param i(int) 
     */ 
    public EnumIoBoardType(int i) throws IllegalArgumentException {
        // Only 1 to 6 are expected; checking is done by the superclass against intTable.
        super(i);
    }


    /**
     * Constructor of EnumIoBoardType
     * @param i(Integer) 
     */ 
    public EnumIoBoardType(Integer i) throws IllegalArgumentException {
        super(i);
    }


	/**
     * Constructor of EnumIoBoardType
     */ 
    public EnumIoBoardType() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumIoBoardType
     * @param s(String) 
     */ 
    public EnumIoBoardType(String s) throws IllegalArgumentException {
        super(s);
    }


    /**
     * This returns the static table shared by every instance.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

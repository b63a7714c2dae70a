package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "CpuBoardType".
 * It extends Enumerated class .
 * If you want to create delegation of a Cpu Board.
*/
public
class EnumCpuBoardType extends Enumerated implements Serializable {
    
    /**
     * The two tables must mirror each other exactly: every code in intTable needs its label in
     * stringTable, or one of the lookup paths will miss it.
     */
    protected static Hashtable intTable = new Hashtable() ;
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // Entries are added in no particular order; Hashtable keeps no order, so listing order
          // has no effect.
          intTable.put(new Integer(5), "zulu") ;
          intTable.put(new Integer(6), "lw8") ;
          intTable.put(new Integer(4), "v3") ;
          intTable.put(new Integer(1), "unknown") ;
          intTable.put(new Integer(3), "v2") ;
          intTable.put(new Integer(2), "v1") ;
        
          stringTable.put("zulu", new Integer(5)) ;
          stringTable.put("lw8", new Integer(6)) ;
          stringTable.put("v3", new Integer(4)) ;
          stringTable.put("unknown", new Integer(1)) ;
          stringTable.put("v2", new Integer(3)) ;
          stringTable.put("v1", new Integer(2)) ;
        
    }


    /**
     * Constructor of EnumCpuBoardType
     * @param i(int) 
     */ 
    public EnumCpuBoardType(int i) throws IllegalArgumentException {
        // The base class checks the code against getIntTable(), so only 1 to 6 are expected here.
        super(i);
    }

    /**
     * Constructor of EnumCpuBoardType
     * @param i(Integer) 
     */ 
    public EnumCpuBoardType(Integer i) throws IllegalArgumentException {
        super(i);
    }

	/**
     * Constructor of EnumCpuBoardType
     */ 
    public EnumCpuBoardType() throws IllegalArgumentException {
        super();
    }
	
    /**
     * Constructor of EnumCpuBoardType
     * @param s(String) 
     */ 
    public EnumCpuBoardType(String s) throws IllegalArgumentException {
        super(s);
    }


    /**
     * Both getters return the shared static tables, so any change made through them affects every
     * instance.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    protected Hashtable getStringTable() {
        return stringTable;
    }

}

// Enumeration of ifType (MIB-II), written as its sibling Enum classes are.
package sun.serengeti.snmp;

import com.sun.jdmk.Enumerated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class is used for representing "IfType".
 * It extends Enumerated class.
 * The type of an interface, by its physical/link protocol.
*/
public
class EnumIfType extends Enumerated implements Serializable {
    
    /**
     * Code-to-label map. Each sibling Enum class declares its own static table of the same name,
     * so getIntTable below must return this one for Enumerated to work with the ifType codes. The
     * table is static, so every instance shares it.
     */
    protected static Hashtable intTable = new Hashtable() ;
    /**
     * Label-to-code map. It must stay the exact inverse of intTable, so a new type needs a put in
     * both blocks: 6 maps to "ethernet-csmacd", and "ethernet-csmacd" maps back to 6.
     */
    protected static  Hashtable stringTable = new Hashtable() ;

    static {
          // Filled once, when the class is initialised and before any constructor can run. The
          // codes run from 1 to 32 with no gaps and no repeats.
          intTable.put(new Integer(1), "other") ;
          intTable.put(new Integer(2), "regular1822") ;
          intTable.put(new Integer(3), "hdh1822") ;
          intTable.put(new Integer(4), "ddn-x25") ;
          intTable.put(new Integer(5), "rfc877-x25") ;
          intTable.put(new Integer(6), "ethernet-csmacd") ;
          intTable.put(new Integer(7), "iso88023-csmacd") ;
          intTable.put(new Integer(8), "iso88024-tokenBus") ;
          intTable.put(new Integer(9), "iso88025-tokenRing") ;
          intTable.put(new Integer(10), "iso88026-man") ;
          intTable.put(new Integer(11), "starLan") ;
          intTable.put(new Integer(12), "proteon-10Mbit") ;
          intTable.put(new Integer(13), "proteon-80Mbit") ;
          intTable.put(new Integer(14), "hyperchannel") ;
          intTable.put(new Integer(15), "fddi") ;
          intTable.put(new Integer(16), "lapb") ;
          intTable.put(new Integer(17), "sdlc") ;
          intTable.put(new Integer(18), "ds1") ;
          intTable.put(new Integer(19), "e1") ;
          intTable.put(new Integer(20), "basicISDN") ;
          intTable.put(new Integer(21), "primaryISDN") ;
          intTable.put(new Integer(22), "propPointToPointSerial") ;
          intTable.put(new Integer(23), "ppp") ;
          intTable.put(new Integer(24), "softwareLoopback") ;
          intTable.put(new Integer(25), "eon") ;
          intTable.put(new Integer(26), "ethernet-3Mbit") ;
          intTable.put(new Integer(27), "nsip") ;
          intTable.put(new Integer(28), "slip") ;
          intTable.put(new Integer(29), "ultra") ;
          intTable.put(new Integer(30), "ds3") ;
          intTable.put(new Integer(31), "sip") ;
          intTable.put(new Integer(32), "frame-relay") ;
        
          // The same 32 pairs, reversed. If a label here were spelled differently from the one
          // above, a string could parse to a code whose own label is different.
          stringTable.put("other", new Integer(1)) ;
          stringTable.put("regular1822", new Integer(2)) ;
          stringTable.put("hdh1822", new Integer(3)) ;
          stringTable.put("ddn-x25", new Integer(4)) ;
          stringTable.put("rfc877-x25", new Integer(5)) ;
          stringTable.put("ethernet-csmacd", new Integer(6)) ;
          stringTable.put("iso88023-csmacd", new Integer(7)) ;
          stringTable.put("iso88024-tokenBus", new Integer(8)) ;
          stringTable.put("iso88025-tokenRing", new Integer(9)) ;
          stringTable.put("iso88026-man", new Integer(10)) ;
          stringTable.put("starLan", new Integer(11)) ;
          stringTable.put("proteon-10Mbit", new Integer(12)) ;
          stringTable.put("proteon-80Mbit", new Integer(13)) ;
          stringTable.put("hyperchannel", new Integer(14)) ;
          stringTable.put("fddi", new Integer(15)) ;
          stringTable.put("lapb", new Integer(16)) ;
          stringTable.put("sdlc", new Integer(17)) ;
          stringTable.put("ds1", new Integer(18)) ;
          stringTable.put("e1", new Integer(19)) ;
          stringTable.put("basicISDN", new Integer(20)) ;
          stringTable.put("primaryISDN", new Integer(21)) ;
          stringTable.put("propPointToPointSerial", new Integer(22)) ;
          stringTable.put("ppp", new Integer(23)) ;
          stringTable.put("softwareLoopback", new Integer(24)) ;
          stringTable.put("eon", new Integer(25)) ;
          stringTable.put("ethernet-3Mbit", new Integer(26)) ;
          stringTable.put("nsip", new Integer(27)) ;
          stringTable.put("slip", new Integer(28)) ;
          stringTable.put("ultra", new Integer(29)) ;
          stringTable.put("ds3", new Integer(30)) ;
          stringTable.put("sip", new Integer(31)) ;
          stringTable.put("frame-relay", new Integer(32)) ;
        
    }


    /**
     * Accepts only an int that is a key of intTable. Enumerated rejects any other value, such as 0
     * or 33, with IllegalArgumentException.
     */
    public EnumIfType(int i) throws IllegalArgumentException {
        super(i);
    }

    public EnumIfType(Integer i) throws IllegalArgumentException {
        super(i);
    }

    /**
     * The starting value is picked by Enumerated from the table this class supplies.
     */
    public EnumIfType() throws IllegalArgumentException {
        super();
    }

    /**
     * Takes a label such as "ppp" and gets its code, 23, from stringTable. The match is
     * case-sensitive, because Hashtable compares String keys with equals.
     */
    public EnumIfType(String s) throws IllegalArgumentException {
        super(s);
    }

    /**
     * Enumerated reaches the tables through these two hooks. If one returned a sibling's table,
     * this class would accept that enumeration's codes instead of its own.
     */
    protected Hashtable getIntTable() {
        return intTable;
    }

    /**
     * The live shared table is handed out, not a copy, so a change made through it affects every
     * EnumIfType.
     */
    protected Hashtable getStringTable() {
        return stringTable;
    }

}

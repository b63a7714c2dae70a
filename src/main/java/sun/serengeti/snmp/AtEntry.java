/*
 * Holds one At entry row with three values: a network address string, a physical address stored as
 * a Byte array, and an interface index. Each value starts at a fixed default. The getters return
 * the stored objects as they are and the setters replace them without any checks. The check
 * methods accept every value, and the constructor ignores its MIB argument.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.snmp.SnmpStatusException;

public class AtEntry implements AtEntryMBean, Serializable {

    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    protected String AtNetAddress = new String("192.9.9.100");
    /**
     * Each default byte is parsed from a decimal string by the Byte constructor, so any text
     * outside -128..127 would throw NumberFormatException when the object is built.
     */
    protected Byte[] AtPhysAddress = {new Byte("74"), new Byte("68"), new Byte("77"), new Byte("75")};
    protected Integer AtIfIndex = new Integer(1);


    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////


    public AtEntry(SnmpMib myMib) {
    }


    ////////////////////////////////////////////////////////////////////////////
    // Generic Get/Set/Check Methods
    ////////////////////////////////////////////////////////////////////////////

    public String getAtNetAddress()
            throws SnmpStatusException {
        return AtNetAddress;
    }

    public void setAtNetAddress(String x)
            throws SnmpStatusException {
        AtNetAddress = x;
    }

    /**
     * The body is empty, so any value passes, null included, and nothing is ever thrown.
     */
    public void checkAtNetAddress(String x)
            throws SnmpStatusException {
    }

    public Byte[] getAtPhysAddress()
            throws SnmpStatusException {
        // Returns the array itself, so a caller that changes its elements also changes this entry.
        return AtPhysAddress;
    }

    /**
     * Stores the caller's array by reference with no length check.
     */
    public void setAtPhysAddress(Byte[] x)
            throws SnmpStatusException {
        AtPhysAddress = x;
    }

    public void checkAtPhysAddress(Byte[] x)
            throws SnmpStatusException {
    }

    public Integer getAtIfIndex()
            throws SnmpStatusException {
        return AtIfIndex;
    }

    public void setAtIfIndex(Integer x)
            throws SnmpStatusException {
        AtIfIndex = x;
    }

    public void checkAtIfIndex(Integer x)
            throws SnmpStatusException {
    }


}

/*
 * Maps the four columns of one address-mapping entry to the IpNetToMediaEntryMBean set through
 * setInstance. Column 1 maps to the interface index, column 2 to the physical address, column 3 to
 * the network address and column 4 to the type. get and set convert between SnmpValue types and
 * the bean's Java types, check passes candidate values to the bean's check methods, and getNext
 * walks the columns in varList order. node must be set before any request, or each call that uses
 * it fails on null.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class IpNetToMediaEntryMeta
    extends SnmpMibNode
    implements Serializable {

    /**
     * Constructor for the "IpNetToMediaEntryMeta" group.
     *
     * @param myMib The SNMP MIB
     */
    public IpNetToMediaEntryMeta(SnmpMib myMib) {
        // Lists the column arcs that getNextIdentifier chooses from when getNext advances.
        varList = new int[4] ;
varList[0] = 4;
varList[1] = 3;
varList[2] = 2;
varList[3] = 1;
        // Sorting turns the list into 1, 2, 3, 4, so the next column after a given arc can be
        // looked up.
        SnmpMibNode.sort(varList) ;
    }



     /**
     * Get the value of a scalar variable.
     * 
     * @param name The variable name OID
     * @param depth The starting position in the oid.
     */
    public  SnmpValue get(long [] name, int depth)
        throws SnmpStatusException {
        // Only name[depth] is read, and any later arcs are ignored; there is no length check
        // before the index.
        switch((int)name[depth]) {
        case 1:
            return new SnmpInt(node.getIpNetToMediaIfIndex());
        case 2:
            // The Byte[] held by the bean becomes an octet string; column 3 likewise turns the
            // stored text into an SnmpIpAddress.
            return new SnmpString(node.getIpNetToMediaPhysAddress());
        case 3:
            return new SnmpIpAddress(node.getIpNetToMediaNetAddress());
        case 4:
            return new SnmpInt(node.getIpNetToMediaType());
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }


    /**
     * Get the next oid for this group.
     */
    public SnmpVarBind getNext(final long[] name, final int depth)
        throws SnmpStatusException {
        if (name.length <= depth) {
            long [] n = new long[1] ;
            n[0] = -1 ;
            return getNext(n, 0) ;
        }
        // Always moves past name[depth], even when the oid stops there: {-1} gives column 1, and
        // {2} or {2,0} gives 3. If no column follows, the exception from getNextIdentifier
        // propagates.
        int nextId =  SnmpMibNode.getNextIdentifier(varList, name[depth]);
        SnmpValue result = null;
        int id = nextId;
        try {
            switch(id) {
            default:
                long[] nextname = new long[2];
                nextname[0] = id;

                nextname[1] = 0;
                result = get(nextname, 0);
                SnmpVarBind varbind =
                    new SnmpVarBind(new SnmpOid(id), result);
                return varbind;
            }
        } catch (SnmpStatusException x) {
            // A failing get is passed straight to the caller rather than skipped.
            throw x ;
        }
    }

    public  SnmpValue set(SnmpValue value, long [] name, int depth)
        throws SnmpStatusException {
        switch((int)name[depth]) {
        case 1:
            if (value instanceof SnmpInt) {
                node.setIpNetToMediaIfIndex(((SnmpInt)value).toInteger());
                // Returns the value read back after the write, so the reply reflects what the bean
                // stored; the other columns do the same.
                return new SnmpInt(node.getIpNetToMediaIfIndex());
            }
            throw new SnmpStatusException(SnmpStatusException.badValue);
        case 2:
            if (value instanceof SnmpString) {
                node.setIpNetToMediaPhysAddress(((SnmpString)value).toByte());
                return new SnmpString(node.getIpNetToMediaPhysAddress());
            }
            throw new SnmpStatusException(SnmpStatusException.badValue);
        case 3:
            if (value instanceof SnmpIpAddress) {
                // The address is stored as the text form produced by SnmpIpAddress.toString.
                node.setIpNetToMediaNetAddress(((SnmpIpAddress)value).toString());
                return new SnmpIpAddress(node.getIpNetToMediaNetAddress());
            }
            throw new SnmpStatusException(SnmpStatusException.badValue);
        case 4:
            if (value instanceof SnmpInt) {
                try {
                        // An integer that EnumIpNetToMediaType rejects with
                        // IllegalArgumentException is reported as badValue, and the bean is left
                        // unchanged.
                        node.setIpNetToMediaType(new EnumIpNetToMediaType(((SnmpInt)value).toInteger()));
                } catch (IllegalArgumentException ie) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }
                return new SnmpInt(node.getIpNetToMediaType());
            }
            throw new SnmpStatusException(SnmpStatusException.badValue);
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    public  void check(SnmpValue value, long [] name, int depth)
        throws SnmpStatusException {
        switch((int)name[depth]) {
        case 1:
            if (value instanceof SnmpInt) {
                // Wrong SnmpValue types are rejected here as badValue; values of the right type
                // are left to the bean's check method.
                node.checkIpNetToMediaIfIndex(((SnmpInt)value).toInteger());
                break;
            }
            throw new SnmpStatusException(SnmpStatusException.badValue);
        case 2:
            if (value instanceof SnmpString) {
                node.checkIpNetToMediaPhysAddress(((SnmpString)value).toByte());
                break;
            }
            throw new SnmpStatusException(SnmpStatusException.badValue);
        case 3:
            if (value instanceof SnmpIpAddress) {
                node.checkIpNetToMediaNetAddress(((SnmpIpAddress)value).toString());
                break;
            }
            throw new SnmpStatusException(SnmpStatusException.badValue);
        case 4:
            if (value instanceof SnmpInt) {
                try {
                        node.checkIpNetToMediaType(new EnumIpNetToMediaType(((SnmpInt)value).toInteger()));
                } catch (IllegalArgumentException ie) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }
                break;
            }
            throw new SnmpStatusException(SnmpStatusException.badValue);
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     * Must run before get, getNext, check or set, since each one dereferences node.
     */
    protected void setInstance(IpNetToMediaEntryMBean node) {
        this.node = node;
    }

    private IpNetToMediaEntryMBean node ;

}

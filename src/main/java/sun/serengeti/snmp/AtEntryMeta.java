/*
 * Maps SNMP column ids to the properties of one At entry. Id 1 is the interface index, 2 is the
 * physical address and 3 is the network address. get and getNext read values through the
 * AtEntryMBean given to setInstance, and set and check convert the incoming SNMP value before they
 * delegate. setInstance must be called before any request, because node stays null until then.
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

public class AtEntryMeta extends SnmpMibNode implements Serializable {

    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    private AtEntryMBean node;


    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////


    public AtEntryMeta(SnmpMib myMib) {
        // Lists the three column ids this node serves, then sorts them so that getNextIdentifier
        // can look up the id that follows a given one.
        varList = new int[3];
        varList[0] = 3;
        varList[1] = 2;
        varList[2] = 1;
        SnmpMibNode.sort(varList);
    }


    ////////////////////////////////////////////////////////////////////////////
    // Generic Get/Set/Check Methods
    ////////////////////////////////////////////////////////////////////////////

    public SnmpValue get(long[] oid, int depth)
            throws SnmpStatusException {
        SnmpValue myAtEntryMeta = null;

        // The id at position depth selects the column. Any id other than 1, 2 or 3 gets
        // noSuchName.
        switch ((int) oid[depth]) {

            case 1:
                myAtEntryMeta = new SnmpInt(node.getAtIfIndex());
                break;

            case 2:
                myAtEntryMeta = new SnmpString(node.getAtPhysAddress());
                break;

            case 3:
                myAtEntryMeta = new SnmpIpAddress(node.getAtNetAddress());
                break;

            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);

        }

        return myAtEntryMeta;
    }

    public SnmpVarBind getNext(long[] oid, int depth)
            throws SnmpStatusException {
        SnmpValue myAtEntryMeta = null;
        long[] cursor;
        int next = 0;

        // With no id at this depth, the method retries with the cursor {-1}, so the search starts
        // before every column and returns the first one in varList.
        if (oid.length <= depth) {
            cursor = new long[1];
            cursor[0] = -1;
            return getNext(cursor, 0);
        } else {
            // Calculate next element to go (next = next id in the varList array)
            next = SnmpMibNode.getNextIdentifier(varList, oid[depth]);
        }

        try {
            switch (next) {
                default:
                    // The trailing 0 in the cursor is not read by get, which only looks at
                    // cursor[0].
                    cursor = new long[2];
                    cursor[0] = next;
                    cursor[1] = 0;
                    myAtEntryMeta = get(cursor, 0);
                    // The returned binding's OID is built from the column id alone, so any prefix
                    // has to come from the caller. For example, next = 2 binds the physical
                    // address to OID "2".
                    return new SnmpVarBind(new SnmpOid(next), myAtEntryMeta);
            }
        } catch (SnmpStatusException x) {
            throw x;
        }
    }

    public SnmpValue set(SnmpValue myAtEntryMeta, long[] oid, int depth)
            throws SnmpStatusException {
        // Each case accepts only its own SNMP type. Any other type gets badValue and nothing is
        // stored.
        switch ((int) oid[depth]) {

            case 1:
                if (myAtEntryMeta instanceof SnmpInt) {
                    node.setAtIfIndex(((SnmpInt) myAtEntryMeta).toInteger());
                    // The reply is read back from node after the store, so it shows whatever the
                    // setter actually kept.
                    return new SnmpInt(node.getAtIfIndex());
                } else {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }

            case 2:
                if (myAtEntryMeta instanceof SnmpString) {
                    node.setAtPhysAddress(((SnmpString) myAtEntryMeta).toByte());
                    return new SnmpString(node.getAtPhysAddress());
                } else {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }

            case 3:
                if (myAtEntryMeta instanceof SnmpIpAddress) {
                    node.setAtNetAddress(((SnmpIpAddress) myAtEntryMeta).toString());
                    return new SnmpIpAddress(node.getAtNetAddress());
                } else {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }

            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);

        }

    }

    public void check(SnmpValue myAtEntryMeta, long[] oid, int depth)
            throws SnmpStatusException {
        // This runs the same type gate as set but only calls the node's check method, so nothing
        // changes here. Ids outside 1..3 get noSuchName.
        switch ((int) oid[depth]) {

            case 1:
                if (myAtEntryMeta instanceof SnmpInt) {
                    node.checkAtIfIndex(((SnmpInt) myAtEntryMeta).toInteger());
                } else {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }

                break;

            case 2:
                if (myAtEntryMeta instanceof SnmpString) {
                    node.checkAtPhysAddress(((SnmpString) myAtEntryMeta).toByte());
                } else {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }

                break;

            case 3:
                if (myAtEntryMeta instanceof SnmpIpAddress) {
                    node.checkAtNetAddress(((SnmpIpAddress) myAtEntryMeta).toString());
                } else {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }

                break;

            default:
                throw new SnmpStatusException(SnmpStatusException.noSuchName);

        }

    }


    ////////////////////////////////////////////////////////////////////////////
    // Methods to setInstance
    ////////////////////////////////////////////////////////////////////////////


    protected void setInstance(AtEntryMBean n) {
        // Binds the entry that every later get, set and check call reads or writes.
        node = n;
    }


}

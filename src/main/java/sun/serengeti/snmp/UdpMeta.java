/*
 * Serves the UDP group's four counters and its table to the SNMP agent framework. Arcs 1 to 4 are
 * scalar counters read from the UdpMBean given to setInstance. Arc 5 passes the rest of the OID to
 * that bean's table. getNext steps from arc to arc by recursion, and set and check refuse every
 * scalar.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;

import javax.management.snmp.SnmpCounter;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class UdpMeta extends SnmpMibGroup implements Serializable {

    
    /**
     * Null until setInstance runs, so requests that reach arcs 1 to 5 before then throw
     * NullPointerException.
     */
    private UdpMBean node;


    
    /**
     * Registers the five arcs, the table first and then the counters from 4 down to 1. A failed
     * registration aborts construction, and only the exception message is kept. myMib is unused.
     */
    public UdpMeta(SnmpMib myMib) {
        try {
            registerVariable(UdpTable);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(UdpOutDatagrams);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(UdpInErrors);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(UdpNoPorts);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(UdpInDatagrams);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
    }


    /**
     * All four scalars are returned as SnmpCounter values from the bean. Arc 5 goes to the table
     * without the scalar test, with pos moved past 5.
     */
    public SnmpValue get(long[] var, int pos)
            throws SnmpStatusException {
        boolean scalar = false;
        int varlen = var.length;
        if (pos >= varlen)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        // With pos 0, {1, 0} gives the UdpInDatagrams counter. {1} or {1, 7} leave scalar false,
        // break out of the switch and end in noSuchName.
        if (pos + 2 == varlen) {
            scalar = (var[varlen - 1] == 0);
        }

        switch((int)var[pos]) {
        case UdpOutDatagrams:
            if (scalar == true) {
                Long x = node.getUdpOutDatagrams();
                return new SnmpCounter(x);
            }
            break;
        case UdpInErrors:
            if (scalar == true) {
                Long x = node.getUdpInErrors();
                return new SnmpCounter(x);
            }
            break;
        case UdpNoPorts:
            if (scalar == true) {
                Long x = node.getUdpNoPorts();
                return new SnmpCounter(x);
            }
            break;
        case UdpInDatagrams:
            if (scalar == true) {
                Long x = node.getUdpInDatagrams();
                return new SnmpCounter(x);
            }
            break;
        case UdpTable:
            return ((SnmpMibTable)node.accessUdpTable()).get(var, pos+1);
        default:
            // Arcs other than 1 to 5 are passed to SnmpMibGroup unchanged.
            return super.get(var, pos);
        }
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }


    /**
     * Walks the group in the same way as TcpMeta.getNext. Short OIDs restart from {-1}, the
     * table's result gets arc 5 prefixed, a lone scalar arc yields its .0 instance, and a longer
     * OID moves to the next registered arc.
     */
    public SnmpVarBind getNext(long[] var, int pos) 
            throws SnmpStatusException {
        if (var.length <= pos) {
            long[] v = new long[1]; v[0] = -1;
            return getNext(v, 0); 
        }
        int id = (int)var[pos];
        try {
            switch(id) {
            case UdpTable:
                SnmpVarBind s = ((SnmpMibTable)node.accessUdpTable()).getNext(var, pos+1);
                // Prefixing 5 makes the table's row OID relative to this group.
                s.insertInOid(UdpTable);
                return s;
            default:
                if (isSubArc(id)) {
                    return super.getNext(var, pos);
                }
                long[] v = new long[2];
                // {3} returns {3, 0}, the UdpInErrors counter. {3, 0} asks getNextIdentifier for
                // the arc after 3.
                if (pos+1 == var.length)
                    v[0] = id;
                else
                    v[0] = SnmpMibNode.getNextIdentifier(varList, var[pos]);
                v[1] = 0;
                SnmpValue val = get(v, 0);
                return new SnmpVarBind(new SnmpOid(v), val);
            }
        } catch (SnmpStatusException e) {
            // move on to the next registered variable
            long[] v2 = new long[1];
            // A throw from getNextIdentifier here escapes the catch and ends the walk. A failure
            // inside the table falls back to asking for the arc after 5, the highest arc
            // registered here.
            v2[0] = SnmpMibNode.getNextIdentifier(varList, var[pos]);
            return getNext(v2, 0);
        }
    }


    /**
     * No counter can be written. Each scalar arc ends in readOnly or noSuchName, and only arc 5
     * and unknown arcs reach code that may store a value.
     */
    public SnmpValue set(SnmpValue x, long[] var, int pos)
            throws SnmpStatusException {
        // scalar starts true, so {2} and {2, 0, 0} give readOnly. Only a counter followed by
        // exactly one non-zero arc, as in {2, 4}, gives noSuchName.
        boolean scalar = true;
        int varlen = var.length;
        if (pos >= varlen)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        if (pos == varlen - 2) {
            scalar = (var[varlen - 1] == 0);
        }

        switch((int)var[pos]) {
        case UdpOutDatagrams:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case UdpInErrors:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case UdpNoPorts:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case UdpInDatagrams:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case UdpTable:
            // The table's result is returned as it is.
            return ((SnmpMibTable)node.accessUdpTable()).set(x, var, pos+1);
        default:
            return super.set(x, var, pos);
        }
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }


    
    /**
     * Checks a pending write the same way set does, but writes nothing. It returns normally only
     * when the table's or the superclass's check does not throw.
     */
    public void check(SnmpValue x, long[] var, int pos)
            throws SnmpStatusException {
        boolean scalar = true;
        int varlen = var.length;
        if (pos >= varlen)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        if (pos + 2 == varlen) {
            scalar = (var[varlen - 1] == 0);
        }

        switch((int)var[pos]) {
        case UdpOutDatagrams:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case UdpInErrors:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case UdpNoPorts:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case UdpInDatagrams:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        // Exceptions from the table's check reach the caller.
        case UdpTable:
            ((SnmpMibTable)node.accessUdpTable()).check(x, var, pos+1);
            return;
        default:
            super.check(x, var, pos);
            return;
        }
        // Reached only for a counter followed by one non-zero arc.
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }


    
    /**
     * Must be called before the first request. Each later call replaces the bean for all following
     * requests.
     */
    protected void setInstance(UdpMBean inst) {
        node = inst;
    }


    /**
     * Arc numbers of the group's objects: the counters take 1 to 4 and the table takes 5. Each
     * value fixes its object's OID.
     */
    private final static int UdpTable = 5;
    private final static int UdpOutDatagrams = 4;
    private final static int UdpInErrors = 3;
    private final static int UdpNoPorts = 2;
    private final static int UdpInDatagrams = 1;
}

/*
 * Serves a group of scalar TCP statistics and a connection table to the SNMP agent framework. The
 * constructor registers arc numbers 1 to 15. get, set and check switch on the arc at pos. They
 * answer scalars from the TcpMBean given to setInstance, and they pass arc 13 with the rest of the
 * OID to that bean's table. getNext walks the registered arcs by recursion and moves to the next
 * arc whenever a lookup fails. node starts null, so setInstance has to run before any request
 * reaches a case that reads the bean, and no scalar can be written.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibGroup;
import com.sun.jdmk.snmp.agent.SnmpMibNode;
import com.sun.jdmk.snmp.agent.SnmpMibTable;

import java.io.Serializable;

import javax.management.snmp.SnmpCounter;
import javax.management.snmp.SnmpGauge;
import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * Extends SnmpMibGroup so that arcs outside these switches, and sub-arcs, are handled by the
 * superclass.
 */
public class TcpMeta extends SnmpMibGroup implements Serializable {

    
    /**
     * Bean that supplies every value. It is null until setInstance assigns it, so a get, set,
     * check or getNext that reaches a scalar or table case before then throws
     * NullPointerException.
     */
    private TcpMBean node;


    
    /**
     * Registers each of the fifteen arcs with the group, and getNext later searches varList for
     * the next arc. An IllegalAccessException from any registration aborts construction as a
     * RuntimeException that keeps only the message. myMib is not used.
     */
    public TcpMeta(SnmpMib myMib) {
        try {
            registerVariable(TcpRtoAlgorithm);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpRtoMin);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpRtoMax);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpMaxConn);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpActiveOpens);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpPassiveOpens);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpAttemptFails);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpEstabResets);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpCurrEstab);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpInSegs);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpOutSegs);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpRetransSegs);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpConnTable);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpInErrs);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        try {
            registerVariable(TcpOutRsts);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        
    }


    /**
     * Returns the value for the OID suffix that starts at var[pos], where var[pos] is one of this
     * group's arcs. Scalars are answered only for an instance of exactly arc.0, and the table arc
     * is passed on whole.
     */
    public SnmpValue get(long[] var, int pos)
            throws SnmpStatusException {
        boolean scalar = false;
        int varlen = var.length;
        // Nothing is left at pos to dispatch on, so the request names nothing in this group.
        if (pos >= varlen)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        // scalar is true only when exactly one arc follows var[pos] and that arc is 0. With pos 0,
        // {9, 0} returns the TcpCurrEstab gauge. {9}, {9, 1} and {9, 0, 0} leave scalar false,
        // break out of the switch and end in noSuchName.
        if (pos + 2 == varlen) {
            scalar = (var[varlen - 1] == 0);
        }

        switch((int)var[pos]) {
        case TcpRtoAlgorithm:
            if (scalar == true) {
                // The enumerated algorithm value is wrapped in an SnmpInt, like the Integer values
                // of arcs 2 to 4.
                EnumTcpRtoAlgorithm x = node.getTcpRtoAlgorithm();
                return new SnmpInt(x);
            }
            break;
        case TcpRtoMin:
            if (scalar == true) {
                Integer x = node.getTcpRtoMin();
                return new SnmpInt(x);
            }
            break;
        case TcpRtoMax:
            if (scalar == true) {
                Integer x = node.getTcpRtoMax();
                return new SnmpInt(x);
            }
            break;
        case TcpMaxConn:
            if (scalar == true) {
                Integer x = node.getTcpMaxConn();
                return new SnmpInt(x);
            }
            break;
        case TcpActiveOpens:
            if (scalar == true) {
                // Arcs 5 to 8, 10 to 12, 14 and 15 are wrapped as counters. Only arc 9 is returned
                // as a gauge.
                Long x = node.getTcpActiveOpens();
                return new SnmpCounter(x);
            }
            break;
        case TcpPassiveOpens:
            if (scalar == true) {
                Long x = node.getTcpPassiveOpens();
                return new SnmpCounter(x);
            }
            break;
        case TcpAttemptFails:
            if (scalar == true) {
                Long x = node.getTcpAttemptFails();
                return new SnmpCounter(x);
            }
            break;
        case TcpEstabResets:
            if (scalar == true) {
                Long x = node.getTcpEstabResets();
                return new SnmpCounter(x);
            }
            break;
        case TcpCurrEstab:
            if (scalar == true) {
                Long x = node.getTcpCurrEstab();
                return new SnmpGauge(x);
            }
            break;
        case TcpInSegs:
            if (scalar == true) {
                Long x = node.getTcpInSegs();
                return new SnmpCounter(x);
            }
            break;
        case TcpOutSegs:
            if (scalar == true) {
                Long x = node.getTcpOutSegs();
                return new SnmpCounter(x);
            }
            break;
        case TcpRetransSegs:
            if (scalar == true) {
                Long x = node.getTcpRetransSegs();
                return new SnmpCounter(x);
            }
            break;
        case TcpConnTable:
            // The table arc skips the scalar test. The whole OID goes to the table with pos moved
            // past arc 13, so the table resolves the arcs after 13. The cast requires the bean's
            // table to be an SnmpMibTable.
            SnmpValue r = ((SnmpMibTable)node.accessTcpConnTable()).get(var, pos+1);
            return r;
        case TcpInErrs:
            if (scalar == true) {
                Long x = node.getTcpInErrs();
                return new SnmpCounter(x);
            }
            break;
        case TcpOutRsts:
            if (scalar == true) {
                Long x = node.getTcpOutRsts();
                return new SnmpCounter(x);
            }
            break;
        default:
            // Any arc other than 1 to 15 is passed to the superclass unchanged.
            return super.get(var, pos);
        }

        
        // Reached only through a break, that is, a scalar arc whose suffix is not exactly .0.
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }


    /**
     * Returns the first variable after var[pos..] in this group, as a varbind whose OID is
     * relative to the group. It recurses on short arrays built here, and each SnmpStatusException
     * moves the search on to the next registered arc. The search ends with an SnmpStatusException
     * only when getNextIdentifier throws inside the catch.
     */
    public SnmpVarBind getNext(long[] var, int pos) 
            throws SnmpStatusException {
        // An OID that ends at this group restarts from {-1}, an arc below every registered one.
        // When that lookup fails, the catch continues from the arc that getNextIdentifier gives
        // after -1.
        if (var.length <= pos) {
            long[] v = new long[1]; v[0] = -1;
            return getNext(v, 0); 
        }
        int id = (int)var[pos];
        try {
            switch(id) {
            case TcpConnTable:
                SnmpVarBind s = ((SnmpMibTable)node.accessTcpConnTable()).getNext(var, pos+1);
                // The table returns an OID relative to itself. Inserting arc 13 in front makes it
                // relative to this group, like the scalar results.
                s.insertInOid(TcpConnTable);
                return s;
            default:
                // Sub-arcs reported by isSubArc are handled by SnmpMibGroup's own getNext.
                if (isSubArc(id)) {
                    return super.getNext(var, pos);
                }
                long[] v = new long[2];
                // When var[pos] is the last arc, as in {5}, the next object is that scalar's own
                // instance {5, 0}. With more arcs, as in {5, 0}, the search moves to the
                // registered arc after 5 and reads its .0 instance.
                if (pos+1 == var.length)
                    v[0] = id;
                else
                    v[0] = SnmpMibNode.getNextIdentifier(varList, var[pos]);
                v[1] = 0;
                // An arc that cannot be read throws here, and the catch turns that into a step to
                // the next arc.
                SnmpValue val = get(v, 0);
                return new SnmpVarBind(new SnmpOid(v), val);
            }
        } catch (SnmpStatusException e) {
            // move on to the next registered variable
            long[] v2 = new long[1]; 
            // This call is outside the try, so if getNextIdentifier throws here the exception
            // reaches the caller and ends the walk. When the table's getNext throws, the walk
            // continues at the arc registered after 13.
            v2[0] = SnmpMibNode.getNextIdentifier(varList, var[pos]);
            return getNext(v2, 0); 
        }
    }


    /**
     * Nothing here writes a scalar. Each scalar arc ends in readOnly or noSuchName, and only the
     * table arc or an unknown arc given to the superclass reaches code that may store a value.
     */
    public SnmpValue set(SnmpValue x, long[] var, int pos)
            throws SnmpStatusException {
        // Unlike get, scalar starts true and turns false only when exactly one non-zero arc
        // follows. So {9} and {9, 0, 0} are refused as readOnly, while {9, 3} gives noSuchName.
        boolean scalar = true;
        int varlen = var.length;
        if (pos >= varlen)
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        if (pos == varlen - 2) {
            scalar = (var[varlen - 1] == 0);
        }

        switch((int)var[pos]) {
        case TcpRtoAlgorithm:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpRtoMin:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpRtoMax:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpMaxConn:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpActiveOpens:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpPassiveOpens:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpAttemptFails:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpEstabResets:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpCurrEstab:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpInSegs:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpOutSegs:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpRetransSegs:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpConnTable:
            // Table writes go to the table with pos moved past arc 13, and its result is returned
            // unchanged.
            SnmpValue r = ((SnmpMibTable)node.accessTcpConnTable()).set(x, var, pos+1);
            return r;
        case TcpInErrs:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpOutRsts:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        default:
            return super.set(x, var, pos);
        }
        // Reached only for a scalar arc followed by exactly one non-zero arc.
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }


    
    /**
     * Checks a pending write using the same arc rules as set. It returns normally only when the
     * table's or the superclass's check does not throw.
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
        case TcpRtoAlgorithm:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpRtoMin:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpRtoMax:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpMaxConn:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpActiveOpens:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpPassiveOpens:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpAttemptFails:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpEstabResets:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpCurrEstab:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpInSegs:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpOutSegs:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpRetransSegs:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        // The table checks the value against the arcs after 13, and any exception it throws
        // reaches the caller.
        case TcpConnTable:
            ((SnmpMibTable)node.accessTcpConnTable()).check(x, var, pos+1);
            return;
        case TcpInErrs:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        case TcpOutRsts:
            if (scalar == true) {
                throw new SnmpStatusException(SnmpStatusException.readOnly);
            }
            break;
        default:
            super.check(x, var, pos);
            return;
        }
        // As in set, this is reached only for a scalar arc followed by one non-zero arc.
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }


    
    /**
     * Binds the bean that every get, set, check and getNext reads. It must be called before the
     * first request, and a later call replaces the bean for all following requests.
     */
    protected void setInstance(TcpMBean inst) {
        node = inst;
    }


    /**
     * Arc numbers under the group. The switch cases and the registrations all use them, so each
     * value fixes the OID of its object. The table sits at 13, between the scalars 12 and 14.
     */
    private final static int TcpConnTable = 13;
    private final static int TcpRtoAlgorithm = 1;
    private final static int TcpRtoMin = 2;
    private final static int TcpRtoMax = 3;
    private final static int TcpMaxConn = 4;
    private final static int TcpActiveOpens = 5;
    private final static int TcpPassiveOpens = 6;
    private final static int TcpAttemptFails = 7;
    private final static int TcpEstabResets = 8;
    private final static int TcpCurrEstab = 9;
    private final static int TcpInSegs = 10;
    private final static int TcpOutSegs = 11;
    private final static int TcpRetransSegs = 12;
    private final static int TcpInErrs = 14;
    private final static int TcpOutRsts = 15;
}

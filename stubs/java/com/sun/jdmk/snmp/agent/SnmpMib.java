// Stand-in for the agent toolkit's MIB: a root of registered subtrees and the request-level
// get, get-next, get-bulk, set and check over a list of variable bindings.
package com.sun.jdmk.snmp.agent;

import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpVarBind;

import com.sun.jdmk.comm.SnmpAdaptorServer;

public abstract class SnmpMib {

    protected String mibName;

    protected SnmpMibOid root = new SnmpMibOid();

    /** Registers the MIB's groups in root. */
    public abstract void init() throws IllegalAccessException;

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        return name;
    }

    /** The adaptor then serves its requests from this MIB. */
    public void setSnmpAdaptor(SnmpAdaptorServer adaptor) {
        adaptor.addMib(this);
    }

    /**
     * Reads each binding in place. version 0 (v1): a missing object fails the request with its
     * 1-based index; otherwise a missing object answers noSuchInstance.
     */
    public void get(Vector varBindList, int version) throws SnmpStatusException {
        for (int i = 0; i < varBindList.size(); i++) {
            SnmpVarBind vb = (SnmpVarBind) varBindList.elementAt(i);
            try {
                vb.value = root.get(vb.oid.longValue(), 0);
            } catch (SnmpStatusException x) {
                if (version == 0 || x.getStatus() != SnmpStatusException.noSuchName)
                    throw new SnmpStatusException(x, i + 1);
                vb.value = SnmpVarBind.noSuchInstance;
            }
        }
    }

    /** Advances each binding in place to the next instance. */
    public void getNext(Vector varBindList, int version) throws SnmpStatusException {
        for (int i = 0; i < varBindList.size(); i++) {
            SnmpVarBind vb = (SnmpVarBind) varBindList.elementAt(i);
            try {
                SnmpVarBind next = root.getNext(vb.oid.longValue(), 0);
                vb.oid = next.oid;
                vb.value = next.value;
            } catch (SnmpStatusException x) {
                if (version == 0)
                    throw new SnmpStatusException(x, i + 1);
                vb.value = SnmpVarBind.endOfMibView;
            }
        }
    }

    /**
     * Replaces the list with the bulk answer: one successor for each of the first nonRepeat
     * bindings, then maxRepetition rounds of successors of the others.
     */
    public void getBulk(Vector varBindList, int nonRepeat, int maxRepetition, int version) throws SnmpStatusException {
        int n = varBindList.size();
        nonRepeat = Math.max(0, Math.min(nonRepeat, n));
        Vector result = new Vector();
        for (int i = 0; i < nonRepeat; i++)
            result.addElement(next((SnmpVarBind) varBindList.elementAt(i)));
        SnmpVarBind[] last = new SnmpVarBind[n - nonRepeat];
        for (int i = nonRepeat; i < n; i++)
            last[i - nonRepeat] = (SnmpVarBind) varBindList.elementAt(i);
        for (int r = 0; r < maxRepetition && last.length > 0; r++) {
            boolean allEnded = true;
            for (int j = 0; j < last.length; j++) {
                last[j] = next(last[j]);
                result.addElement(last[j]);
                if (last[j].value != SnmpVarBind.endOfMibView)
                    allEnded = false;
            }
            if (allEnded)
                break;
        }
        varBindList.removeAllElements();
        varBindList.addAll(result);
    }

    private SnmpVarBind next(SnmpVarBind vb) {
        if (vb.value == SnmpVarBind.endOfMibView)
            return new SnmpVarBind(vb.oid, SnmpVarBind.endOfMibView);
        try {
            return root.getNext(vb.oid.longValue(), 0);
        } catch (SnmpStatusException x) {
            return new SnmpVarBind(vb.oid, SnmpVarBind.endOfMibView);
        }
    }

    /** Writes each binding; the value read back replaces the one sent. */
    public void set(Vector varBindList, int version) throws SnmpStatusException {
        for (int i = 0; i < varBindList.size(); i++) {
            SnmpVarBind vb = (SnmpVarBind) varBindList.elementAt(i);
            try {
                vb.value = root.set(vb.value, vb.oid.longValue(), 0);
            } catch (SnmpStatusException x) {
                throw new SnmpStatusException(x, i + 1);
            }
        }
    }

    /** Vets each binding of a set before any is written. */
    public void check(Vector varBindList) throws SnmpStatusException {
        for (int i = 0; i < varBindList.size(); i++) {
            SnmpVarBind vb = (SnmpVarBind) varBindList.elementAt(i);
            try {
                root.check(vb.value, vb.oid.longValue(), 0);
            } catch (SnmpStatusException x) {
                throw new SnmpStatusException(x, i + 1);
            }
        }
    }
}

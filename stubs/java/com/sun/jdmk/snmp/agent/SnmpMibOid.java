// Stand-in for the agent toolkit's MIB root: the registered subtrees by OID prefix, each served by its group node.
package com.sun.jdmk.snmp.agent;

import java.util.ArrayList;

import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public class SnmpMibOid extends SnmpMibNode {

    /** long[] prefixes in OID order, and their nodes at the same positions. */
    private final ArrayList prefixes = new ArrayList();
    private final ArrayList nodes = new ArrayList();

    public synchronized void registerNode(String dottedOid, SnmpMibNode node) throws IllegalAccessException {
        long[] prefix = new SnmpOid(dottedOid).longValue();
        int i = 0;
        for (; i < prefixes.size(); i++) {
            int c = SnmpMibTable.compare((long[]) prefixes.get(i), 0, prefix);
            if (c == 0)
                throw new IllegalAccessException(dottedOid + " is already registered");
            if (c > 0)
                break;
        }
        prefixes.add(i, prefix);
        nodes.add(i, node);
    }

    private static boolean isUnder(long[] oid, long[] prefix) {
        if (oid.length <= prefix.length)
            return false;
        for (int i = 0; i < prefix.length; i++) {
            if (oid[i] != prefix[i])
                return false;
        }
        return true;
    }

    /** The index of the subtree holding oid; noSuchName when none does. */
    private synchronized int find(long[] oid) throws SnmpStatusException {
        for (int i = 0; i < prefixes.size(); i++) {
            if (isUnder(oid, (long[]) prefixes.get(i)))
                return i;
        }
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    /** oid is absolute; depth is ignored (0). */
    public SnmpValue get(long[] oid, int depth) throws SnmpStatusException {
        int i = find(oid);
        return ((SnmpMibNode) nodes.get(i)).get(oid, ((long[]) prefixes.get(i)).length);
    }

    public SnmpValue set(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
        int i = find(oid);
        return ((SnmpMibNode) nodes.get(i)).set(value, oid, ((long[]) prefixes.get(i)).length);
    }

    public void check(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
        int i = find(oid);
        ((SnmpMibNode) nodes.get(i)).check(value, oid, ((long[]) prefixes.get(i)).length);
    }

    /**
     * The next instance after the absolute oid, with its absolute OID. A subtree that is past its
     * end throws, and the walk goes on with the next registered prefix; noSuchName after the last.
     */
    public SnmpVarBind getNext(long[] oid, int depth) throws SnmpStatusException {
        long[][] p;
        SnmpMibNode[] n;
        synchronized (this) {
            p = (long[][]) prefixes.toArray(new long[prefixes.size()][]);
            n = (SnmpMibNode[]) nodes.toArray(new SnmpMibNode[nodes.size()]);
        }
        for (int i = 0; i < p.length; i++) {
            SnmpVarBind vb;
            try {
                if (isUnder(oid, p[i]))
                    vb = n[i].getNext(oid, p[i].length);
                else if (SnmpMibTable.compare(oid, 0, p[i]) <= 0)
                    vb = n[i].getNext(p[i], p[i].length);
                else
                    continue;
            } catch (SnmpStatusException e) {
                continue;
            }
            SnmpOid abs = new SnmpOid(p[i]);
            abs.append(vb.oid);
            return new SnmpVarBind(abs, vb.value);
        }
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }
}

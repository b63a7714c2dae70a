// Stand-in for the agent toolkit's MIB tree node. Base behaviour: no object below it (noSuchName).
package com.sun.jdmk.snmp.agent;

import java.io.Serializable;
import java.util.Arrays;

import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

public abstract class SnmpMibNode implements Serializable {

    /** The sorted arcs of the variables (or columns) this node serves. */
    protected int[] varList;

    /**
     * depth is the index in oid of this node's child arc. Throws noSuchName when there is no such
     * object.
     */
    public SnmpValue get(long[] oid, int depth) throws SnmpStatusException {
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    /** The next instance after oid, its OID relative to this node; throws past the last one. */
    public SnmpVarBind getNext(long[] oid, int depth) throws SnmpStatusException {
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    public SnmpValue set(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    public void check(SnmpValue value, long[] oid, int depth) throws SnmpStatusException {
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    /** The smallest entry of the sorted table above value; noSuchName past the last. */
    protected static int getNextIdentifier(int[] table, long value) throws SnmpStatusException {
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                if (table[i] > value)
                    return table[i];
            }
        }
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
    }

    protected static void sort(int[] array) {
        Arrays.sort(array);
    }
}

// Stand-in for the agent toolkit's MIB group node: keeps the sorted arcs of its registered variables.
package com.sun.jdmk.snmp.agent;

public abstract class SnmpMibGroup extends SnmpMibNode {

    public SnmpMibGroup() {
        varList = new int[0];
    }

    public void registerVariable(long arc) throws IllegalAccessException {
        if (arc < 0 || arc > Integer.MAX_VALUE)
            throw new IllegalAccessException("bad arc " + arc);
        for (int i = 0; i < varList.length; i++) {
            if (varList[i] == arc)
                return;
        }
        int[] n = new int[varList.length + 1];
        System.arraycopy(varList, 0, n, 0, varList.length);
        n[varList.length] = (int) arc;
        sort(n);
        varList = n;
    }

    /**
     * True for an arc that leads to a nested group. Groups here register variables and tables
     * only (their tables are dispatched by the generated code itself), so there is none.
     */
    public boolean isSubArc(long arc) {
        return false;
    }
}

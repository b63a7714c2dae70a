// Stand-in for the agent toolkit's table row index: the OIDs of its index components.
package com.sun.jdmk.snmp.agent;

import java.io.Serializable;
import java.util.Vector;

import javax.management.snmp.SnmpOid;

public class SnmpIndex implements Serializable {

    private Vector components = new Vector();

    public SnmpIndex(SnmpOid[] oids) {
        for (int i = 0; i < oids.length; i++)
            components.addElement(oids[i]);
    }

    public int getNbComponents() {
        return components.size();
    }

    public Vector getComponents() {
        return components;
    }

    public String toString() {
        return components.toString();
    }
}

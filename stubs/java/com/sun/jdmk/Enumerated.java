// Stand-in for the agent toolkit's base of enumerated MIB values: a code from the subclass's tables and its label.
package com.sun.jdmk;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class Enumerated implements Serializable {

    protected int value;

    /** The smallest code of the enumeration. */
    public Enumerated() throws IllegalArgumentException {
        Enumeration e = getIntTable().keys();
        if (!e.hasMoreElements())
            throw new IllegalArgumentException("empty enumeration");
        int min = Integer.MAX_VALUE;
        while (e.hasMoreElements())
            min = Math.min(min, ((Integer) e.nextElement()).intValue());
        value = min;
    }

    public Enumerated(int valueIndex) throws IllegalArgumentException {
        if (getIntTable().get(new Integer(valueIndex)) == null)
            throw new IllegalArgumentException("no enumeration value " + valueIndex);
        value = valueIndex;
    }

    public Enumerated(Integer valueIndex) throws IllegalArgumentException {
        this(valueIndex.intValue());
    }

    public Enumerated(String valueString) throws IllegalArgumentException {
        Integer index = (Integer) getStringTable().get(valueString);
        if (index == null)
            throw new IllegalArgumentException("no enumeration label " + valueString);
        value = index.intValue();
    }

    public int intValue() {
        return value;
    }

    public String toString() {
        return (String) getIntTable().get(new Integer(value));
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((Enumerated) obj).value == value;
    }

    public int hashCode() {
        return getClass().hashCode() ^ value;
    }

    protected abstract Hashtable getIntTable();

    protected abstract Hashtable getStringTable();
}

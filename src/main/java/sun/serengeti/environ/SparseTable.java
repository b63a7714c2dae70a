/*
 * Vector-backed table that hands out stable integer slots. Removing an entry nulls it instead of
 * shifting later entries, and adding reuses the lowest freed slot before growing.
 */
package sun.serengeti.environ;

import java.util.Vector;

/**
 * A general index table. 
 */

public class SparseTable {
    private Vector table;

    public SparseTable() { 
	super();
	table = new Vector();
    }

    public SparseTable(int initialCapacity) { 
	super();
	table = new Vector(initialCapacity);
    }

    public int length() { 
	return table.size();
    }

    public Object elementAt(int index) {
	return table.elementAt(index);
    }

    /**
     * Example: with entries [a, null, c], adding d fills index 1, and adding e then appends at
     * index 3.
     */
    public int addElement(Object obj) {
	synchronized (table) { 
	    int size = length();
	    int index = 0;
	    while (index < size && (elementAt(index) != null)) { 
		index++;
	    }
	    if (index != size) { 
		table.setElementAt(obj, index);
		return index;
	    }
	    table.addElement(obj);
	    // The new element is appended at the end, so its slot is the old size.
	    return size;
	}
    }

    /**
     * Returns -1 when obj is absent. Only the first equal entry is cleared, and the table never
     * shrinks.
     */
    public int removeElement(Object obj) {
	synchronized (table) { 
	    int index = table.indexOf(obj);
	    if (index >= 0) { 
		table.setElementAt(null, index);
	    }
	    return index;
	}
    }

    public String toString() { 
	return table.toString();
    }
}

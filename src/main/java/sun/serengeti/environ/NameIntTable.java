/*
 * Linear-search table over an array of name/value pairs. It looks up by name or by value, starting
 * at a chosen index, and returns -1 or null when nothing matches.
 */
package sun.serengeti.environ;

public class NameIntTable {
    public NameIntPair[] list;
    /**
     * Length of the longest pair name, computed once in the constructor. Later changes to list do
     * not update it.
     */
    public int maxWidth;

    NameIntTable(NameIntPair[] list) {
	this.list = list;
	for (int i = 0; i < length(); i++) {
	    int stringWidth;
	    if ((stringWidth = list[i].getPairName().length()) > maxWidth) {
		maxWidth = stringWidth;
	    }
	}
    }

    int length() { 
	return list.length; 
    }

    int indexOf(String name) { 
	return indexOf(name, 0); 
    }

    int indexOf(int value) { 
	return indexOf(value, 0); 
    }

    NameIntPair lookup(String name) { 
	return lookup(name, 0);
    }

    NameIntPair lookup(int value) { 
	return lookup(value, 0); 
    }

    /**
     * Starting just past an earlier hit finds the next duplicate, e.g. lookup(v, indexOf(v) + 1).
     */
    NameIntPair lookup(String name, int startPos) { 
	int found;
	return ((found = indexOf(name, startPos)) < 0) ?
	    null : list[found];
    }

    NameIntPair lookup(int value, int startPos) {
	int found;
	return ((found = indexOf(value, startPos)) < 0) ?
	    null : list[found];
    }

    int indexOf(String name, int startPos) {
	for (int found = startPos; found < list.length; found++) { 
	    // The name argument is on the left, so a null name throws NullPointerException instead of
	    // matching anything.
	    if (name.equals(list[found].getPairName())) { 
		return found;
	    }
	}
	return -1;
    }

    int indexOf(int value, int startPos) {
	for (int found = startPos; found < list.length; found++) { 
	    if (value == list[found].getPairValue()) {
		return found;
	    }
	}
	return -1;
    }
}

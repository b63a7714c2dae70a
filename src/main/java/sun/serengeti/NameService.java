package sun.serengeti;

import sun.serengeti.tree.TreeHelper;

/**
 * Common base class for things that have a logical name and a
 * human readable hardware pathname.
 */
abstract public class NameService {
    public String alias;
    public int instance;

    /**
     * Reusable version of getName().
     */
    public String getName(boolean paren) {
        // The simple class name, e.g. "a.b.Foo" becomes "Foo", or "(Foo)" when paren is true.
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf(".")+1);
        if (paren)
            name = "(" + name + ")";
        return name;
    }


    /**
     * Converts a child type into the string hw equivalent by looking up
     * the parent(s).
     */
    public String hwPathname() {
	return hwPathname(true);
    }
    
    
    /**
     * Converts a child type into the string hw equivalent by looking up
     * the parent(s).
     * 
     * @param suffix If true, append ": " to the hardware path.
     */
    public String hwPathname(boolean suffix) {
	String hwPath;
	try {
	    hwPath = TreeHelper.getPathForObject(this);
	}
	catch (ObjectNotFoundException onfe) {
	    // this object is not yet in the tree
	    if (alias != null) {
		// Outside the tree the path falls back to alias plus instance, e.g. "cpu" and 3 give
		// "cpu3", else to the class name.
		hwPath = alias + instance;
	    } else {
		hwPath = getName(false);
	    }
	}
	if (suffix)
	    hwPath += ": ";
	return hwPath;
    }   
}

/*
 * Gives static helpers over the device tree rooted at Hwdb: lookups by class name, instance or
 * place, path resolution against a per-thread working directory, node naming and node insertion.
 * Lookups gather matching objects under a parent, cache the result Vector in a shared Hashtable
 * keyed by CacheKey and filter it with TreePrune predicates, all under TreeNode.theLock. The short
 * overloads start from Hwdb.getInstance(), so the root must already exist.
 */
package sun.serengeti.tree;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.serengeti.Asic;
import sun.serengeti.Csr;
import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.L1Hpu;
import sun.serengeti.Lm75;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Partition;
import sun.serengeti.PciPresence;
import sun.serengeti.Place;
import sun.serengeti.SbbcAsic;
import sun.serengeti.ScThread;
import sun.serengeti.StdIO;

public class TreeHelper {

    /* Public return types for objectToName() */
    public static final int RETURN_SLOT = 1;
    public static final int RETURN_NO_SLOT = 2;

    /* 
     * Internal cache structures and functions 
     */
    private static Hashtable cacheDB = new Hashtable();
    /**
     * Entries added since the last invalidateCache, checked against CACHE_LIMIT before each put.
     */
    private static int cacheCnt;
    private static int CACHE_LIMIT = 64;
    

    /* 
     * Utility functions 
     */
    private static Class lookup(String name) {
	// Short names are tried as sun.serengeti classes first, so "L1Hpu" resolves there; a fully
	// qualified name loads on the second try, and null means neither worked.
	Class clazz = null;
	
	// Try if the name happens to be in the sun.serengeti package
	//
	try {
	    clazz = Class.forName("sun.serengeti." + name);
	} 
	catch (ClassNotFoundException cnfe1) {
	    // Try if the name is valid as it is
	    //
	    try {
		clazz = Class.forName(name);
	    } 
	    catch (ClassNotFoundException cnfe2) {
		return null;
	    }
	}

	return clazz;
    }

    /** 
     * Enumerate instances. The results are cached by type, parent node 
     * and instance.
     */
    public static Object getInstance(String className, TreeNode parent, 
				     int instance) {
	// The key includes the instance, so each instance has its own cached Vector; its first element
	// is returned, or null when the class is unknown or nothing matched.
	Class clazz = lookup(className);
	if (clazz == null)
	    return null;

	CacheKey cacheKey = new CacheKey(parent, clazz, instance);
	Vector v;
	synchronized (TreeNode.theLock) {
	    v = cacheDBLookup(cacheKey);
	    if (v == null) {
		// A miss caches the pruned result even when empty, so repeating a query for an absent
		// instance skips the search.
		v = parent.getInstancesOfClass(clazz, getInstancePrune(instance));
		add2CacheDB(cacheKey, v);
	    }
	    if (v.size() > 0)
		return v.get(0);
	}
	return null;
    }

    /**
     * Variant that always queries /hwdb directly
     */
    public static Object getInstance(String className, int instance) {
	return getInstance(className, Hwdb.getInstance(), instance);
    }

    public static Hpu getInstance(Place place) {
	return getInstance(Hwdb.getInstance(), place);
    }

    private static Class hpuClass = null;

    /**
     * Another variant for HPUs only
     */
    public static Hpu getInstance(TreeNode parent, Place place) {
	// Keyed by place, so each board position has its own entry; this expression loads the Hpu
	// class on first use and the matching one below reuses it.
	CacheKey cacheKey = new CacheKey(parent, 
			 hpuClass == null ? 
			    (hpuClass = classForName("sun.serengeti.Hpu")) :
			    hpuClass, 
			 place);
	Vector v;
	synchronized (TreeNode.theLock) {
	    v = cacheDBLookup(cacheKey);
	    if (v == null) {
		v = parent.getInstancesOfClass(
		    hpuClass == null ? 
			(hpuClass = classForName("sun.serengeti.Hpu")) :
			hpuClass,
		    getPlacePrune(place));
		add2CacheDB(cacheKey, v);
	    }
	    if (v.size() > 0)
		return (Hpu) v.get(0);
	}
	return null;
    }

    public static Object[] getTypeArray(String className, TreeNode parent, 
					TreePrune tp) {
	Class clazz = lookup(className);
	if (clazz == null)
	    return null;

	// The array key ignores the prune: the cache holds the full unpruned list for parent and
	// class, and tp runs on every call, so different prunes share one entry.
	CacheKey cacheKey = new CacheKey(parent, clazz);
	Vector original, v = null;
	synchronized (TreeNode.theLock) {
	    original = cacheDBLookup(cacheKey);
	    if (original == null) {
		original = parent.getInstancesOfClass(clazz);
		add2CacheDB(cacheKey, original);
	    }
	    if (tp != null) {
		v = new Vector();
		for (Enumeration e = original.elements(); e.hasMoreElements(); ) {
		    Object o = e.nextElement();
		    if(tp.keep(o)) {
			v.addElement(o);
		    }
		}
	    } else {
		v = original;
	    }
	}
	// Array.newInstance gives the array clazz as its runtime element type, which lets
	// collectBoards cast the result to L1Hpu[]; callers get a fresh array, not the cached Vector.
	Object[] objects = (Object[]) Array.newInstance(clazz, v.size());
	v.copyInto(objects);
	return objects;
    }

    public static Object[] getTypeArray(String className, TreeNode parent) {
	return getTypeArray(className, parent, null);
    }
    
    public static Object[] getTypeArray(String className) {
	return getTypeArray(className, Hwdb.getInstance());
    }
    
    public static Object[] getTypeArray(String className, TreePrune tp) {
	return getTypeArray(className, Hwdb.getInstance(), tp);
    }

    public static TreePrune getFullHpuTypePrune(final int hpuType) {
        return new TreePrune() {
            public boolean keep(Object object) { 
	        if (object instanceof Hpu) {
	            Hpu hpu = (Hpu) object;
	            if (hpu.getFullHpuType() == hpuType) {
	                return true;
	            }
	        }
	        return false;
            }
        };
    }

    /**
     * The field treated as the instance depends on the type: slot for Hpu, instance for Asic and
     * Partition, getDomain() for Domain; objects of any other type are dropped.
     */
    public static TreePrune getInstancePrune(final int instance) {
        return new TreePrune() {
            public boolean keep(Object object) { 
	        if (object instanceof Hpu) {
		    if (((Hpu) object).slot == instance) {
                        return true;
		    }
	        } else if (object instanceof Asic) {
		    if (((Asic) object).instance == instance) {
                        return true;
		    }
		} else if (object instanceof Domain) {
		    if (((Domain) object).getDomain() == instance) {
                        return true;
		    }
		} else if (object instanceof Partition) {
		    if (((Partition) object).instance == instance) {
                        return true;
		    }
		}
	        return false;
            }
        };
    }

    public static TreePrune getPlacePrune(final Place place) {
        return new TreePrune() {
            public boolean keep(Object object) { 
	        if (object instanceof Hpu) {
	            if (place.equals(((Hpu) object).place)) {
                        return true;
		    }
	        }
	        return false;
            }
        };
    }

    public static TreePrune getSlotTypePrune(final int slotType) {
        return new TreePrune() {
            public boolean keep(Object object) { 
	        if (object instanceof Hpu) {
	            Hpu hpu = (Hpu) object;
	            if (hpu.getSlotType() == slotType) {
	                return true;
	            }
	        }
	        return false;
            }
        };
    }

    public static void setPwd(String path) throws ObjectNotFoundException {
	try {
	    // Storing the result of getPathForObject keeps the pwd as a normalized absolute path, so
	    // relative input, "." and ".." never reach it; leaf nodes are refused, and the current
	    // thread must be an ScThread or the cast fails.
	    TreeNode tn = TreeHelper.resolvePath(path);
	    if (tn.isLeaf()) {
		throw new ObjectNotFoundException("Not a directory");
	    }
	    ((ScThread)Thread.currentThread()).putEnv("pwd",
		    getPathForObject(tn.getUserObject()));
	} catch (ObjectNotFoundException onfe) {
	    throw onfe;
	}
    }

    public static String getPwd() {
	return (String) ((ScThread)Thread.currentThread()).getEnv("pwd");
    }

    /**
     * Given the object, return the path through the device tree to 
     * the object. The single argument to this function is the pointer 
     * contained by the tree node.
     */
    public static String getPathForObject(Object object) 
	throws ObjectNotFoundException {
	// Searches from the root for the node holding object; an unbuilt tree and an unknown object
	// both raise ObjectNotFoundException.
	TreeNode tn = Hwdb.getInstance();
	
        if (tn == null)
		throw new ObjectNotFoundException("TreeHelper.getPathForObject: hwdb == null");
	tn = tn.findNode(object);
        if (tn == null)
		throw new ObjectNotFoundException("TreeHelper.getPathForObject: " + object);
        return (getPathString(tn.getPath()));
    }

    public static String getPathString(TreeNode[] tns) {
	if (tns.length == 0)
		return ("/");
	StringBuffer buffer = new StringBuffer();
	// Index 0, the root, is skipped, so root then nodes named a and b gives "/a/b"; an empty array
	// or the root alone gives "/".
	for (int i = 1; i < tns.length; i++) {
	    String output = tns[i].getUserString();
	    buffer.append("/");
	    buffer.append(output);
	}
	if (buffer.length() == 0)
	    buffer.append("/");
	return buffer.toString();
    }

    private static TreeNode resolvePathComponent(TreeNode context, 
	    String pathComponent, boolean wildcards)
	    throws ObjectNotFoundException {
	TreeNode tn;

	if (pathComponent.equals("."))
	    return context;

	if (pathComponent.equals("..")) {
	    tn = context.getParent();
	    return (tn == null ? context : tn);
	}

	if (wildcards) {
	    // Wildcard mode searches the whole subtree below context breadth-first, so the shallowest
	    // case-insensitive match wins; otherwise only direct children are compared.
	    Enumeration e = context.breadthFirstEnumeration();
	    e.nextElement(); // discard root
	    while (e.hasMoreElements()) {
		tn = (TreeNode) e.nextElement();
		if (pathComponent.equalsIgnoreCase(tn.getUserString())) {
		    return tn;
		}
	    }
	} else {
	    try {
		    for (int i = 0; i < context.getChildCount(); i++) {
			tn = context.getChildAt(i);
			if (pathComponent.equalsIgnoreCase(tn.getUserString())) {
			    return tn;
			}
		    }
	    } catch (ArrayIndexOutOfBoundsException aioobe) {
		    StdIO.println(
			    "TreeHelper.resolvePathComponent(): here1");
	    }
	}

	throw new ObjectNotFoundException("Could not find " + pathComponent +
		" under " + getPathForObject(context.getUserObject()));
    }

    /** 
     * Resolve path. Return the tree node to the last level of the path.
     * A leading "//" (or ".//" for relative paths) searches the whole
     * subtree for each component.
     */
    public static TreeNode resolvePath(String path) throws ObjectNotFoundException {
	TreeNode context, tn;
	boolean wildcard = false;

	try {
	    context = Hwdb.getInstance();
	    // Touching the root turns an unbuilt tree, where Hwdb.getInstance() is null, into
	    // ObjectNotFoundException.
	    context.getUserObject();
	} catch (Exception e) {	
	    throw new ObjectNotFoundException("Couldn't resolve /dev/hwdb");
	}

        synchronized (TreeNode.theLock) {
	    StringTokenizer path_comps;

	    // The wildcard flag covers every component of the path. StringTokenizer drops empty
	    // tokens, so a doubled slash mid-path, as in "a//b", acts as one slash and sets no
	    // wildcard.
	    if (path.startsWith("//")) {
		wildcard = true;
	    }
	    if (!path.startsWith("/")) {
		if (path.startsWith(".//")) {
		    wildcard = true;
		}
	    
		// Relative paths walk the stored pwd first without wildcards: with pwd "/a", "b" gives
		// /a/b, and ".//b" finds b anywhere below /a, the dot being a no-op component.
		path_comps = new StringTokenizer(getPwd(), "/");
		while (path_comps.hasMoreTokens()) {
		    context = resolvePathComponent(context, 
			    path_comps.nextToken(), false);
		}
	    }

	    path_comps = new StringTokenizer(path, "/");
	    while (path_comps.hasMoreTokens()) {
		context = resolvePathComponent(context, 
			path_comps.nextToken(), wildcard);
	    }
	}

	return context;
    }

    public static String objectToName(Object object) {
      return objectToName(object, RETURN_SLOT);
    }

    public static String objectToNameNoSlot(Object object) {
      return objectToName(object, RETURN_NO_SLOT);
    }

    /**
     * Return an object's tree name, with or without its instance number
     */
    public static String objectToName(Object object, int returnType) {
        String prefixName = "";
	int prefixNum = 0;
	String className;

 	boolean addSlot = false;
	if (returnType == RETURN_SLOT)
		addSlot = true;
	else if (returnType == RETURN_NO_SLOT)
		addSlot = false;

	// TreeName objects name themselves; the others get a prefix plus number under RETURN_SLOT and
	// the bare prefix under RETURN_NO_SLOT, so the Domain branch with instance 3 gives "domain3"
	// or "domain".
	if (object instanceof TreeName)
	    return ((TreeName)object).toTreeName(addSlot);

	if (object instanceof Hpu) {
	    Hpu hpu = (Hpu) object;
	    if (returnType == RETURN_SLOT) {
		// With the slot an Hpu takes its place label; without it, the prefix for its slot type.
		return hpu.place.getLabel();
	    } else if (returnType == RETURN_NO_SLOT) {

		return Hpu.getHpuSlotPrefix(hpu.getSlotType());
	    }
	} else if (object instanceof Asic) {
	    Asic asic = (Asic) object;
	    if (object instanceof SbbcAsic)
	        prefixName = "sbbc";
	    else {
		// The prefix is the lowercased simple class name cut before its last "asic", so a class
		// XyzAsic with instance 2 gives "xyz2"; without "asic" the name is kept whole.
		className = asic.getClass().getName().toLowerCase();
		int start = className.lastIndexOf('.') + 1;
		int end = className.lastIndexOf("asic");
		if (end == -1)
		    end = className.length();
		prefixName = className.substring(start, end);
	    }
	    prefixNum = asic.instance;
	} else if (object instanceof Csr) {
	    return "csr";
	} else if (object instanceof Lm75) {
	    Lm75 lm75 = (Lm75) object;
	    prefixName = "therm";
	    prefixNum = lm75.instance;
        } else if (object instanceof PciPresence) {
	    PciPresence pciPresence = (PciPresence) object;
	    className = object.getClass().getName().toLowerCase();
	    prefixName = className.substring(className.lastIndexOf('.') + 1);
	    prefixNum = pciPresence.getInstance();
        } else if (object instanceof Domain) {
	    prefixName = "domain";
	    prefixNum = ((Domain) object).instance;
	} else if (object instanceof Partition) {
	    prefixName = "partition";
	    prefixNum = ((Partition) object).instance;
	} else {
	    // Unlisted types get the lowercased simple class name and, like Csr above, never a number.
	    className = object.getClass().getName().toLowerCase();
	    return (className.substring(className.lastIndexOf('.') + 1));
	}

	return (returnType == RETURN_NO_SLOT ? prefixName : 
		prefixName + prefixNum);
    }

    /**
     * Add a node to a parent node
     */
    public static TreeNode add(TreeNode parent, Object userObject) {
	TreeNode newNode = new TreeNode(userObject);
	parent.add(newNode);
	return newNode;
    }

    public static TreeNode add(TreeNode parent, TreeUserObject userObject) {
	// The user object learns its node before insertion. Overloads are chosen by static type, so a
	// TreeUserObject passed as Object, including via the parent-object variant below, takes the
	// plain overload and setNode is not called.
	TreeNode newNode = new TreeNode(userObject);
	userObject.setNode(newNode);
	parent.add(newNode);
	return newNode;
    }

    /**
     * Variant for when only the parent object and the device object
     * are known
     */
    public static TreeNode add(Object parentObj, Object userObject) {
	// The parent is found by a search from the root, so it must already be in the tree.
	TreeNode parentNode = Hwdb.getInstance().findNode(parentObj);
	if (parentNode == null) {
	    throw new RuntimeException("Object not found in device tree: '" +
				       parentObj + "'");
	}
	return add(parentNode, userObject);
    }

    /** 
     * Given a starting node, find the first parent node that is an instance
     * of reqClass. Return the user object at that node.
     */ 
    public static Object findParent(TreeNode dtnStart, Class reqClass) {
	TreeNode p = dtnStart;
	Object thisObject;

	// The start node itself is tested first, and the loop stops at the first node without a
	// parent, so that node's object (the root's, within the Hwdb tree) is never returned; null
	// means no match.
	while (p.getParent() != null) {
	    thisObject = p.getUserObject();
	    if (reqClass.isInstance(thisObject)) {
		return thisObject;
	    }
	    p = p.getParent();
	}
	return null;
    }

    /**
     * Given a starting node, collect all configured CPU and I/O boards,
     * skipping the board in slot skip_domain.
     */
    public static L1Hpu[] collectBoards(TreeNode dtnStart, final int skip_domain) {
	return collectBoards(dtnStart, skip_domain, true, true);
    }

    /**
     * This version takes two flags indicating which types of boards
     * to get
     */
    public static L1Hpu[] collectBoards(TreeNode dtnStart, final int skip_domain, 
	    final boolean getCpus, final boolean getIos) {
	if (dtnStart == null) {
	    throw new IllegalParameterException("TreeHelper.collectBoards: dtn == null");
	}

	// The cached full L1Hpu list is reused but the prune runs every call, so state and
	// accessibility are read fresh. A board is dropped if its slot equals skip_domain, its state
	// is below STANDBY or it is inaccessible; the rest pass by the CPU and I/O flags, so both
	// false gives an empty array.
	return (L1Hpu[]) getTypeArray("L1Hpu", dtnStart,
		new TreePrune() {
		    public boolean keep(Object object) {
			L1Hpu hpu = (L1Hpu) object;
			if (hpu.slot == skip_domain ||
			    hpu.getState() < Hpu.STANDBY ||
			    !hpu.isAccessible())
			    return false;
			if ((getCpus && hpu.isCpu()) || (getIos && hpu.isIoBoat())) {
			    return true;
			} else {
			    return false;
			}
		    }
		});
    }

    public static L1Hpu[] collectCpuBoards(TreeNode dtnStart, 
	    final int skip_domain) {
	return collectBoards(dtnStart, skip_domain, true, false);
    }

    public static L1Hpu[] collectIoBoards(TreeNode dtnStart,
	    final int skip_domain) {
	return collectBoards(dtnStart, skip_domain, false, true);
    }

    /* 
     * Cache related functions. The cache is used automatically by the
     * lookup functions above.
     */
    public static void setCacheLimit(int limit) {
	// A new limit takes effect at the next add; existing entries are not trimmed.
	CACHE_LIMIT = limit;
    }

    private static void add2CacheDB(CacheKey key, Vector v) {
	// The test is strictly greater, so with the default 64 the table holds 65 entries and the 66th
	// add clears it first, leaving cacheCnt at 1.
	if (cacheCnt > CACHE_LIMIT)
	    invalidateCache();
	cacheDB.put(key, v);
	cacheCnt++;
    }

    protected static void invalidateCache() {
	// A new table replaces the old one, so every later lookup misses and rebuilds its Vector.
	cacheDB = new Hashtable();
	cacheCnt = 0;
    }

    private static Vector cacheDBLookup(CacheKey key) {
        return (Vector) cacheDB.get(key);
    }

    static Class classForName(String name) {
        try {
            // Unlike lookup, a missing class here is an error, rethrown as NoClassDefFoundError.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

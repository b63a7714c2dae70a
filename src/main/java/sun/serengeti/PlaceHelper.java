package sun.serengeti;

import java.util.Vector;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.tree.TreeHelper;

public class PlaceHelper {

    /** Bitmask values used for filtering place types */
    public static final int INCLUDE_ALL  = 0xFFFF;
    public static final int INCLUDE_SC   = 0x0001;
    public static final int INCLUDE_FULL = 0x0002;
    public static final int INCLUDE_HALF = 0x0010;
    public static final int INCLUDE_L1 = INCLUDE_FULL | INCLUDE_HALF;
    public static final int INCLUDE_PS   = 0x0020;
    public static final int INCLUDE_FAN  = 0x0008;
    public static final int INCLUDE_L2   = 0x0004;
    public static final int INCLUDE_AC   = 0x0100;
    public static final int INCLUDE_ID   = 0x0040;


    /** Returns an array of all known Place objects. */
    public static Place[] findAllPlaces() {
        // Every lookup without an explicit list starts from this chassis place list.
        return Chassis.getInstance().getPlaceList();
    }


    /**
     * Finds a Place object by its label, from all known Place objects. 
     * Returns the found Place object, or <code>null</code> if
     * none is found.
     */
    public static Place findPlace(String label) {
	return findPlace(Chassis.getInstance().getPlaceList(),
                         label,
                         INCLUDE_ALL,
                         false);
    }


    /**
     * Finds a Place object by its label, from all known Place objects.
     * If onlyPresent is <code>true</code>, only the place list is searched
     * and the tree is not consulted. Returns the found Place object, or
     * <code>null</code> if none is found.
     */
    public static Place findPlace(String label, boolean onlyPresent) {
	return findPlace(Chassis.getInstance().getPlaceList(),
                         label,
                         INCLUDE_ALL,
                         onlyPresent);
    }


    /**
     * Finds a Place object by its label, from among Place objects whose
     * FRU class matches the given INCLUDE_* bitmask.
     * Returns the found Place object, or <code>null</code> if
     * none is found.
     */
    public static Place findPlace(String label, int fruClass) {
	return findPlace(Chassis.getInstance().getPlaceList(),
                         label,
                         fruClass,
                         false);
    }


    /**
     * Finds a Place object by its label, from among Place objects in
     * a specific Place array. 
     * Returns the found Place object, or <code>null</code> if
     * none is found.
     */
    public static Place findPlace(Place[] placeList, String label) {
	return findPlace(placeList, label, INCLUDE_ALL, false);
    }


    /**
     * Finds a Place object by its label, from among Place objects in
     * a specific Place array whose FRU class matches the given INCLUDE_*
     * bitmask. If onlyPresent is <code>true</code>, the tree is not
     * consulted when the label is not in the array.
     * Returns the found Place object, or <code>null</code> if
     * none is found.
     */
    public static Place findPlace(Place[] placeList, String label, int fruClass, boolean onlyPresent) {
        if (placeList == null || label == null) {
            return null;
        }
        
        for (int i = 0; i < placeList.length; i++) {
	    Place p = placeList[i];
            // A match on either the label or toString form is accepted, ignoring case.
            if ((label.equalsIgnoreCase(p.getLabel())
                || (label.equalsIgnoreCase(p.toString())))
                && ((1 << (p.getFruClass()-1) & fruClass) != 0)) {
                return p;
            }
        }

	// If onlyPresent is set, stop
	if (onlyPresent)
	    return null;

	// If not found in the placeList, see if it names a SEPROM in the tree
        try {
	    // Labels not in the list are tried as a tree path under the root, and a SEPROM there must
	    // still pass the class filter.
	    String path = "//" + label;
	    Object o = TreeHelper.resolvePath(path).getUserObject();
	    if (o instanceof SepromOps) {
		Place p = ((SepromOps)o).place;
		if ((1 << (p.getFruClass()-1) & fruClass) != 0) {
		    return (p);
		}
	    }
	} catch (ObjectNotFoundException e) {
	}

	return null;
    }

    public static Place findPlace(int fruClass, int slot) {
        return findPlace(Chassis.getInstance().getPlaceList(),
                         fruClass,
                         slot);
    }
 
    public static Place findL1Place(int slot) {
	// Class 2 slots are tried before class 5 for the same slot number.
	Place myObj = findPlace(SlotTypes.FULL_SAFARI_CLASS, slot);
		if (myObj == null)
			myObj = findPlace(SlotTypes.HALF_SAFARI_CLASS, slot);
		return myObj;
    }
 
    public static Place findL1L2Place(int slot) {
	Place myObj = findL1Place(slot);
                if (myObj != null)
                        return (myObj);
		// Class 3 is consulted only after no L1 class place is found.
		return findPlace(SlotTypes.REPEATER_CLASS, slot);
    }
 
    public static Place findPlace(Place[] placeList, int fruClass, int slot) {
        if (placeList == null) {
            return null;
        }
        
        for (int i = 0; i < placeList.length; i++) {
	    Place p = placeList[i];
            // Exact FRU class comparison, not the INCLUDE_* bitmask used elsewhere.
            if ((p.getFruClass() == fruClass)
                && (p.getSlot() == slot)) {
                return p;
            }
        }
        return null;
    }


    /**
     * Returns an array of all Place objects whose FRU class matches the
     * given INCLUDE_* bitmask. If the argument onlyPresent is 
     * <code>true</code>, the returned array
     * will contain only those Place objects which are currently present.
     * Otherwise, the returned array contains Place objects
     * that might be physically absent or present.
     */
    public static Place[] findPlaces(int fruClass, boolean onlyPresent) {
        return findPlaces(Chassis.getInstance().getPlaceList(),
                          fruClass,
			  onlyPresent);
    }


    public static Place[] findPlaces(int fruClass, boolean onlyPresent, 
				Domain dom ) {
        return findPlaces(Chassis.getInstance().getPlaceList(), 
            fruClass, onlyPresent, dom);
    }

    /**
     * Returns an array of all Place objects whose FRU class matches the
     * given INCLUDE_* bitmask, based on a parent Place array provided as
     * an argument. If the argument onlyPresent is 
     * <code>true</code>, the returned array
     * will contain only those Place objects which are currently present.
     * Otherwise, the returned array contains Place objects
     * that might be physically absent or present.
     */
    public static Place[] findPlaces(Place[] placeList, int fruClass, boolean onlyPresent) {
	return findPlaces(placeList, fruClass, onlyPresent, null);
    }

    public static Place[] findPlaces(Place[] placeList, int fruClass, 
			boolean onlyPresent, Domain dom) {
        // A null list gives null, but an empty match gives an empty array.
        Vector choices = null;
        
        if (placeList == null) {
            return null;
        }
        
        choices = new Vector();

        for (int i = 0; i < placeList.length; i++) {
	    Place p = placeList[i];
	    int myClass = p.getFruClass();
            if ((onlyPresent && !p.isPresent())
                || ((1 << (myClass-1) & fruClass) == 0)
		|| (dom != null && 
			((myClass != SlotTypes.HALF_SAFARI_CLASS
			&& myClass != SlotTypes.FULL_SAFARI_CLASS)
				|| Chassis.getNvciDomain(p) != dom))) {
                continue;
	    }
            choices.addElement(p);
        }

	Place[] cs = new Place[choices.size()];
	choices.copyInto(cs);

        return cs;
    }
}

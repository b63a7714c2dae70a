/*
 * Maps integer component ids to short FRU label prefix strings through one static switch, with no
 * stored state beyond a version string.
 */
package sun.serengeti;

/**
 * Maps component ids to FRU label prefixes.
 */
public class FruRegistry implements ComponentNames {
    /** version identification string */
    public final static String FruRegistry_java = "@(#)FruRegistry.java\t1.22 01/05/07";

    /**
     * Default constructor.
     */

    public FruRegistry() {
    }

    public static String getLabelPrefix(int cid) {
	String lp = null;

	// Ids with no case, such as 0 or 8, leave lp null, so callers must handle a null prefix; for
	// example, cid 6 returns "PS".
	switch (cid) {
	    case 9:
		lp = "AC";
		break;
	    case 5:
		lp = "IB";
		break;
	    case 3:
		lp = "RP";
		break;
	    case 1:
		lp = "SSC";
		break;
	    case 6:
		lp = "PS";
		break;
	    case 4:
		lp = "FT";
		break;
	    case 2:
		lp = "SB";
		break;
            case 7:
                lp = "ID";
                break;
	}

	return lp;
    }

}

/*
 * Defines the table of contents for the SC SRAM region as seven keyed entries, each key built by
 * stringToKey from a short name and paired with a fixed size. The key/size pairs, the SC_SRAM
 * region id and layout version 1 are all passed to the SramToc base constructor, which receives
 * the actual SRAM size from the caller.
 */
package sun.serengeti;

public class ScSramToc extends SramToc {

    private static final short SC_SRAM_VERSION = 1;

    public static final long BRDSTATE  = stringToKey("BRDSTATE");
    public static final long TSTSTATE  = stringToKey("TSTSTATE");
    public static final long DIAGLEVL  = stringToKey("DIAGLEVL");
    public static final long DMNLISTS  = stringToKey("DMNLISTS");
    public static final long _TCLOCK    = stringToKey("_TCLOCK");
    public static final long FRUIDWR   = stringToKey("FRUIDWR");
    public static final long LINKDATA  = stringToKey("LINKDATA");

    public static final int MAXLINKS = 8;

    public static final int BRDSTATE_SIZE = 64;
    public static final int TSTSTATE_SIZE = 64;
    public static final int DIAGLEVL_SIZE = 64;
    public static final int DMNLISTS_SIZE = 16;
    public static final int _TCLOCK_SIZE  = 8;
    public static final int FRUIDWR_SIZE  = 6230;
    public static final int LINKDATA_SIZE = 432;

    /**
     * Holds the same seven keys in the same order as scKeyContraints, so adding or removing an
     * entry means editing both arrays and the matching size constant.
     */
    public static final long[] scKeys = {
        BRDSTATE, TSTSTATE, DIAGLEVL, DMNLISTS, _TCLOCK, FRUIDWR, LINKDATA
    };

    private static final KeyConstraints [] scKeyContraints = {
        new KeyConstraints(BRDSTATE, BRDSTATE_SIZE),
        new KeyConstraints(TSTSTATE, TSTSTATE_SIZE),
        new KeyConstraints(DIAGLEVL, DIAGLEVL_SIZE),
        new KeyConstraints(DMNLISTS, DMNLISTS_SIZE),
        new KeyConstraints(_TCLOCK, _TCLOCK_SIZE),
        new KeyConstraints(FRUIDWR, FRUIDWR_SIZE),
        new KeyConstraints(LINKDATA, LINKDATA_SIZE)
    };

    public ScSramToc(Comm comm, int sramSize) {
        super(comm, sramSize, scKeyContraints, SC_SRAM, SC_SRAM_VERSION);
    }
}

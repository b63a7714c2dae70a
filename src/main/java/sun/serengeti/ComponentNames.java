/*
 * Short text labels that name chassis parts, from system controllers and boards down to ports,
 * banks, DIMMs and caches. Several labels share text: "B" serves both bus and physical bank, and
 * "C" serves both card and core, so a label alone cannot tell these apart.
 */
package sun.serengeti;

public interface ComponentNames {
    public static final String LABEL_SEPROM = "SP";
    public static final String LABEL_FLASHPROM = "FP";
    public static final String LABEL_SC = "SSC";
    public static final String LABEL_SC0 = "SSC0";
    public static final String LABEL_SC1 = "SSC1";
    public static final String LABEL_NODE = "N";
    public static final String LABEL_FULL = "SB";
    public static final String LABEL_HALF = "IB";
    public static final String LABEL_PS = "PS";
    public static final String LABEL_REPEATER = "RP";
    public static final String LABEL_AC = "AC";
    public static final String LABEL_ID = "ID";
    public static final String LABEL_FANTRAY = "FT";
    public static final String LABEL_PORT = "P";
    public static final String LABEL_BUS = "B";
    public static final String LABEL_PHY_BANK = "B";
    public static final String LABEL_LOG_BANK = "L";
    public static final String LABEL_CARD = "C";
    public static final String LABEL_CORE = "C";
    public static final String LABEL_DIMM = "D";
    public static final String LABEL_ECACHE = "E";
    public static final String LABEL_GRID = "grid";

}

/*
 * Serializable record of one WCI: its Safari port id, its DIMM size, and one mode per port, which
 * is one of the constants below.
 */
package sun.serengeti;

import java.io.Serializable;

public class Wci implements Serializable {
    public int                  safariPortId;
    public int[]                portModes;      // Array of modes off/ssm/rsm
    public int                  dimmSize;

    public static final int OFF = 0;
    public static final int RSM = 1;
    public static final int SSM = 2;
    public static final int UNAVAILABLE = 3;
}

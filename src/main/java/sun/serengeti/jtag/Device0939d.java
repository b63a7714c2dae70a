/*
 * Reuses Device0919d's Cheetah register list and chains unchanged and adds full-scan support: a
 * nonzero scan code and length, a marker array and a default clock control. The parent's constants
 * are private, so every getter is overridden to return this class's copies. The temperature limits
 * equal the parent's.
 */
package sun.serengeti.jtag;

public class Device0939d extends Device0919d { 
    
    
    // Max Temperature in 1/100 celsius
    private final static  int maxTemp      = 9300;
    private final static  int ovenMaxTemp  = 10300;
    
    /**
     * getMarkerBits hands out this one static array, shared by every instance.
     */
    private static   int[]   markers  = 
    {
	1, 1, 919, 1, 920, 1,
	    
	1123, 0,
	    
	1365, 1,
	1415, 1,
	1517, 1,
	4607, 1,
	4608, 1,
	4609, 1,
	5211, 1,
	5212, 1,
	5213, 1,
	5229, 1,
	6067, 1,
	6168, 1,
	8709, 1,
	9849, 1,
	10401, 1,
	10695, 1,
	10835, 1,
	10892, 1,
	10910, 0,
	11020, 1,
	11830, 1,
	13041, 1,
	14883, 0,
	15134, 1,
	18177, 1,
	18178, 1,
	18179, 1,
	18867, 1,
	19408, 1,
	20441, 1,
	21108, 1,
	21109, 1,
	21110, 1,
	25979, 1,
	26665, 1,
	28395, 1,
	28396, 1,
	29566, 1,
	29567, 1,
	29568, 1,
	31405, 1,
	31648, 1,
	31652, 1,
	31706, 1,
	35538, 1,
	35854, 1,
	36227, 1,
	36228, 1,
	36229, 1,
	36230, 1,
	36680, 1,
	36681, 1,
	36682, 1,
	38108, 1,
	38109, 1,
	38110, 1,
	39495, 1,
	41119, 1,
	44297, 1,
	44304, 1,
	45692, 1,
	45693, 1,
	45694, 1,
	45695, 1,
	47699, 1,
	48098, 1,
	49685, 1,
	51965, 1,
	52307, 1,
	52365, 0,
	58592, 1,
	59209, 1,
	61060, 1,
	61577, 1,
	62889, 1,
	63766, 0,
	63989, 1,
	64536, 1,
	65159, 1,
	65160, 1,
	65823, 1,
	65824, 1,
	67113, 1,
	68178, 1,
	68179, 1,
	69075, 1,
	70542, 1,
	72162, 1,
	73218, 1,
	73239, 1,
	73245, 1,
	73246, 1,
	73257, 1,
	73275, 1,
	73278, 1,
	73527, 1,
	74477, 1,
	74486, 1,
	74505, 1,
	76313, 1,
	78430, 1,
	79062, 1,
	81320, 1,
	81321, 1,
	81322, 1,
	81323, 0,
	81324, 1,
	81325, 1,
	81326, 1,
	81327, 0,
	81328, 1,
	81329, 1,
	81330, 1,
	81331, 1
    };
    
    private final static  int FULLSCAN_DUMP = 0x45;
    
    /**
     * 0x13db3 is 81331 in decimal.
     */
    private final static  int FULLSCAN_LENGTH = 0x13db3;
    
    /**
     * Unlike the parent's 0x00, getDefaultClockControl returns 0x11 for this device.
     */
    private final static  int DEFAULT_CLKCTL = 0x11;
    
    /**
     * Device0919d's constructor builds chains and registers through CheetahJtagDB and adds the
     * vendor id, so nothing more is set here.
     */
    protected Device0939d() {
	super();
    }
    
    public int getMaxTemp() {
	return maxTemp;
    }
    
    public int getOvenMaxTemp() {
	return ovenMaxTemp;
    }
    
    public int getFullScanCode() {
	return FULLSCAN_DUMP;
    }
    
    public int getFullScanLength() {
	return FULLSCAN_LENGTH;
    }

    public int[] getMarkerBits() { return markers; }

    public int getDefaultClockControl() {
	return DEFAULT_CLKCTL;
    }
}

/*
 * Extends the single-core model with eleven-entry error-register and id tables, clock ratios 4
 * through 8, and its own Dcb cache-feature computation and description.
 */
package sun.serengeti;

public class CheetahPlusAsic extends CheetahAsic
{
    private int cheetahPlusErrorRegisters[] = {
	    1329,
	    1345,
	    1393,
	    1409,
	    1361,
	    1377,
	    1425,
	    1441,
	    1281,
	    1297,
	    1313
    };
    private int cheetahPlusErrorRegistersId[] = {
	    1,
	    2,
	    8,
	    9,
	    3,
	    4,
	    10,
	    11,
	    5,
	    6,
	    7 };

    public CheetahPlusAsic(CpuSafariAgent agent)
    {
	super(agent);
        // Overwrites the tables that the superclass constructor just set, so later uses of
        // errorRegs see eleven entries.
        errorRegs = cheetahPlusErrorRegisters;
	errorRegsId = cheetahPlusErrorRegistersId;
    }

    public boolean isClockRatioOK(int ratio) 
    {
        switch (ratio) {
	case 4 :
	case 5 :
	case 6 :
	case 7 :
	case 8 :
	    return true;
        default :
            break;
        }

        return false;
    }

    public long computeEcacheCpuFeatures(Dcb dcb, long l2Size) 
	    throws SramException
    {
	return dcb.computeEcacheCheetahPlusFeatures(l2Size);
    }

    public String getCpuModDescr() 
    {
        return "UltraSPARC-III+";
    }
}

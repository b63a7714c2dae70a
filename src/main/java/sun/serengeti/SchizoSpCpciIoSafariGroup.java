/*
 * Service-processor CPCI safari group that builds the same two SchizoAsic chips as the plain CPCI
 * group. It hands slot handling to SpCpciSlotsManager and reports the SP_CPCI4 or SP_CPCI6 SPD
 * code from maxCpciCard, with the null code for any other count.
 */
package sun.serengeti;

public class SchizoSpCpciIoSafariGroup extends CpciIoSafariGroup {
	
    SchizoSpCpciIoSafariGroup(SbbcGroup sbbcGroup) {
		super(sbbcGroup);
    }

    public IoAsic[] createIoAsics() {
		RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
		RepeaterSbbcAsic ioChip = sbbc;
		// The chip count is fixed at two, and each chip's instance equals its array index.
		IoAsic[] ios = new IoAsic[2];
	
		for(int ii = 0; ii < ios.length; ii++)
	    	ios[ii] = new SchizoAsic(ioChip, sbbc, ii);
		
		return ios;
    	}

	protected IoSlotsManager createSlotsManager() {
		return new SpCpciSlotsManager(this);
	}
	
    public byte getSpdPortType(int port) {
		switch (maxCpciCard) {
	    	case 4:
			return Spd.SPD_SP_CPCI4_TYPE;

	    	case 6:
			return Spd.SPD_SP_CPCI6_TYPE;

	    	default:
			return Spd.SPD_NULL_TYPE;
		}
    }    
}

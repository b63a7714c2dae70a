/*
 * CPCI safari group that builds two SchizoAsic chips, instances 0 and 1, on the group's SBBC. It
 * manages slots through CpciSlotsManager and reports, for every port, the SPD type that matches
 * maxCpciCard.
 */
package sun.serengeti;

public class SchizoCpciIoSafariGroup extends CpciIoSafariGroup {
	
    SchizoCpciIoSafariGroup(SbbcGroup sbbcGroup) {
	super(sbbcGroup);
    }

    public IoAsic[] createIoAsics() {
	RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
	// The SBBC is handed to each SchizoAsic both as its JTAG controller and as its SBBC.
	RepeaterSbbcAsic ioChip = sbbc;
	IoAsic[] ios = new IoAsic[2];

	for(int ii = 0; ii < ios.length; ii++)
	    ios[ii] = new SchizoAsic(ioChip, sbbc, ii);
	
	return ios;
    }

	protected IoSlotsManager createSlotsManager() {
		return new CpciSlotsManager(this);
	}
	
    public byte getSpdPortType(int port) {
	switch (maxCpciCard) {
	    case 4:
		return Spd.SPD_CPCI4_TYPE;

	    case 6:
		return Spd.SPD_CPCI6_TYPE;

	    default:
		return Spd.SPD_NULL_TYPE;
	    }
	}    
}

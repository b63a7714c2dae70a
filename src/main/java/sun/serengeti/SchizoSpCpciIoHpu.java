/*
 * Service-processor variant of the Schizo CPCI board. It builds SchizoSpCpciIoSafariGroup objects,
 * reports a fixed power load of 154, and maps 4 or 6 CPCI cards in the first group to the SP_CPCI4
 * or SP_CPCI6 SPD types.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public class SchizoSpCpciIoHpu extends SchizoCpciIoHpu {

    private static int SP_CPCI_LOAD = 154;

    public SchizoSpCpciIoHpu(SepromOps ops, int type) {
	super(ops, type);
    }

    public SafariGroup createSafariGroup(SbbcGroup sbbcGroup) {	
	return new SchizoSpCpciIoSafariGroup(sbbcGroup);
    }

    public int getPowerLoad() {
	return SP_CPCI_LOAD;
    }

    public byte getSpdBrdType(int i) {
	// The cast relies on sbbcGroup[0] holding a CpciIoSafariGroup, which the
	// SchizoSpCpciIoSafariGroup built above is.
	switch (((CpciIoSafariGroup) sbbcGroup[0].safariGroup).maxCpciCard) {

	    case 4:
		return Spd.SPD_SP_CPCI4_TYPE;

	    case 6:
		return Spd.SPD_SP_CPCI6_TYPE;

	    default:
		return Spd.SPD_NULL_TYPE;
	    }
	}
}

/*
 * CPCI I/O board variant that builds SchizoCpciIoSafariGroup objects. Its SPD board type is chosen
 * from the first group's maxCpciCard: 4 or 6 cards map to the CPCI4 or CPCI6 types, and any other
 * count maps to the null type.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public class SchizoCpciIoHpu extends CpciIoHpu {

    public SchizoCpciIoHpu(SepromOps ops, int type) {
	super(ops, type);
    }

    public SafariGroup createSafariGroup(SbbcGroup sbbcGroup) {	
	return new SchizoCpciIoSafariGroup(sbbcGroup);
    }

    public byte getSpdBrdType(int i) {
	// The argument i is ignored, and the cast fails unless sbbcGroup[0] holds a CpciIoSafariGroup.
	switch (((CpciIoSafariGroup) sbbcGroup[0].safariGroup).maxCpciCard) {

	    case 4:
		return Spd.SPD_CPCI4_TYPE;

	    case 6:
		return Spd.SPD_CPCI6_TYPE;

	    default:
		return Spd.SPD_NULL_TYPE;
	    }
	}
}

/*
 * Adapts the WCI cPCI IO board unit for the SP by creating SP-specific safari groups and reporting
 * the SPD board type.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public class WciSpCpciIoHpu extends WciCpciIoHpu {
    public WciSpCpciIoHpu(SepromOps sepromOps, int hpuId){
	super(sepromOps,hpuId);
    }

    public SafariGroup createSafariGroup(SbbcGroup sbbc_group){
	return (SafariGroup) new WciSpCpciIoSafariGroup(sbbc_group);
    }

    /**
     * Only safari id 0 checks the group's card count (4 or 6, else the null type).
     */
    public byte getSpdBrdType(int safari_id){
	if (safari_id == 0) {
	    switch (((CpciIoSafariGroup)sbbcGroup[0].safariGroup).maxCpciCard) {
	    case 4:
		return Spd.SPD_CPCI4_WCI_TYPE;
	    case 6:
		return Spd.SPD_CPCI6_WCI_TYPE;
	    default:
		return Spd.SPD_NULL_TYPE;
	    }
	}
	return Spd.SPD_CPCI6_WCI_TYPE;
    }
}

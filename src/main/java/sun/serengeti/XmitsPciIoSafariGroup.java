/*
 * Models the safari group of an Xmits PCI board. It creates two XmitsAsic objects driven through
 * the group's SBBC and adds a Pchip after the parent fills the group. During preparation it
 * initializes each ASIC, which clears its error logs and programs its CSR.
 */
package sun.serengeti;

import sun.serengeti.jtag.JtagController;

/**
 * XmitsPciIoSafariGroup models the safari "group" in an XmitsPci HPU.
 *
 */
public class XmitsPciIoSafariGroup extends SchizoPciIoSafariGroup {



    public  Pchip pchip;

    XmitsPciIoSafariGroup(SbbcGroup sbbcGroup) {
	super(sbbcGroup);
    }

    public IoAsic[] createIoAsics() {
	RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
	JtagController jtc = sbbc;
	IoAsic[] asics = new IoAsic[2];
	for (int i = 0; i < asics.length; i++)
	    asics[i] = new XmitsAsic(jtc, sbbc, i);
	return asics;
    }

    public String toTreeName(boolean sbbcControl) {
        return "xmitspci";
    }


    /**
     * Fills the XmitsPci safari group and adds its Pchip.
     */
    public void fillSafariGroup() {
	super.fillSafariGroup();
	pchip = new Pchip(this);
    }
    
    public void prepareSafariGroup() throws HpuFailedException {
	super.prepareSafariGroup();

	// Null entries are skipped. The first ASIC failure is rethrown as HpuFailedException, which
	// ends the loop, so later ASICs stay uninitialized.
	for (int i = 0; i < ioAsics.length; i++) {
	    XmitsAsic asic = (XmitsAsic) ioAsics[i];
	    if (asic != null) {
		try {
		    asic.initialize();
		} catch (FailedHwException e) {
		    throw new HpuFailedException("XmitsPciIoSafariGroup.prepareSafariGroup: " + e);
		}
	    }
	}
    }

    public byte getSpdPortType(int port) { return Spd.SPD_XMITS_TYPE; }

    protected IoSlotsManager createSlotsManager() {
        return new XmitsSlotsManager(this);
    }

    public String getBusType(int bus, int device) {

        String busfreq = null;

        // Only device 1 on bus 0 is reported as a plain 33 MHz bus; every other pair is reported
        // as 66/33 MHz.
        if (bus == 0 && device == 1) 
            busfreq ="33MHz. PCI Bus";
        else 
            busfreq ="66/33MHz. EPCI/PCI Bus";

	return busfreq;

    }
}

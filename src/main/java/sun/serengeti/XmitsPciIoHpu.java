package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

/**
 * XmitsPciIoHpu models the HPU of an Xmits PCI I/O board.
 */
public class XmitsPciIoHpu extends PciIoHpu {

    // Xmits timing register values for each load.

    protected static TimingReg[] xmitsTimingRegs = {
        new TimingReg(0x3,	0x3,	0x3,	0x7),		//Load 1
        new TimingReg(0x0,	0x0,	0x2,	0x0),		//Load 2
        new TimingReg(0xff,	0xff,	0xff,	0xff),		//Load 3
        new TimingReg(0x3,	0x3,	0x5,	0x7),		//Load 4
        new TimingReg(0xff,	0xff,	0xff,	0xff),		//Load 5
        new TimingReg(0x1,	0x1,	0x3,	0x2)		//Load 6

    };

    /**
     * Returns one value per load, in the same order as xmitsTimingRegs, so index 0 is load 1.
     */
    public static int[]  getSepromTimingValues() {
      int len = xmitsTimingRegs.length;
      int[] array = new int[len];
      for (int i = 0; i < len; i++)
          array[i]= xmitsTimingRegs[i].getSepromTimingValue();
      return array;
    }
 
    // Power-load:
    private static final int XMITS_LOAD      = 154;

    /**
     * Constructor for an XmitsPciIoHpu.  Once initialized by this constructor,
     * it can be turned on.
     *
     * @param sepromOps Seprom Operations for this hpu
     * @param addr The address of the device on the I2C bus.
     */
    public XmitsPciIoHpu(SepromOps sepromOps, int addr) {
        super(sepromOps, addr);
        // Every Xmits board requires capability bit 2L.
        this.setRequiredCapability(2L);
    }

    public RepeaterHpuCtl createRepeaterHpuCtl() {
        return new XmitsPciIoHpuCtl(this);
    }

    public int getPowerLoad() {
        return XMITS_LOAD;
    }

    public byte getSpdBrdType(int port) {
        // The board type is 15 for every port; the port argument is not used.
        return Spd.SPD_XMITS_TYPE;
    }

    public SafariGroup createSafariGroup(SbbcGroup sbbcGroup) {
        return new XmitsPciIoSafariGroup(sbbcGroup);
    }

    public TimingReg[] getTimingRegs() { return xmitsTimingRegs; }
}

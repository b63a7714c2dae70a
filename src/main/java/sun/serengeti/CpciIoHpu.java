package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

/**
 * <p>The CpciIoHpu corresponds to a CPCI board.
 *
 * </p>
 */
public abstract class CpciIoHpu
	extends IoHpu
{
	/**
	 * Power load reported for every CPCI board, in the units getPowerLoad uses.
	 */
	private static int CPCI_LOAD = 154;

	public CpciIoHpu(SepromOps sepromOps, int type) {
		super(sepromOps, type);
	}

	public RepeaterHpuCtl createRepeaterHpuCtl() {
		return new CpciIoHpuCtl(this);
	}
	
	public int getPowerLoad() {
		return CPCI_LOAD;
	}
}

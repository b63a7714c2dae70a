package sun.serengeti;

/**
 * <p>
 * Controls the CPCI IO boat's hardware.
 *
 * </p>
 */
public class CpciIoHpuCtl
	extends PciIoHpuCtl
{

    public CpciIoHpuCtl(RepeaterHpu hpu) {
		super(hpu);
    }

	/**
	 * <p>
	 * Return a CPCI EPLD reached through the given repeater.
	 *
	 * </p>
	 */
	public Epld getEpldObj(int toRepeater, int slot) {
		// Each call makes a new console connection to the given repeater and a new EPLD object for
		// the slot.
		ConsoleComm cc = new ConsoleComm(toRepeater);
		return new CpciEpld(hpu, cc, slot);
	}
}

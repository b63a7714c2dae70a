package sun.serengeti;

/**
 * R12Chassis provides information specific to the Serengeti R12
 * platform to callers.
 */
public class R12Chassis extends FiveSlotChassis {

	/**
	 * One entry per fan tray; the order matches FT0 to FT2.
	 */
	static boolean [] r12FanDirections = { false, true, true };

	private static final int NUM_IO_SLOTS = 2;
	private static final int NUM_CPU_SLOTS = 3;

	// constructor
	R12Chassis() {

		super();

		// update type
		type = 1795;

		// update array of fan directions
		fanDirection = r12FanDirections;

		// update list of places on the chassis
		placeList = new Place[] {
			LOCALSC_PLACE,
			OTHERSC_PLACE,
			ID0_PLACE,
			PS0_PLACE,
			PS1_PLACE,
			PS2_PLACE,
			FT0_PLACE,
			FT1_PLACE,
			FT2_PLACE,
			RP0_PLACE,
			RP2_PLACE,
			C0_PLACE,
			C2_PLACE,
			C4_PLACE,
			IB6_PLACE,
			IB8_PLACE,
		};

	}

	/**
	 * Returns the number of I/O slots in this chassis
	 * @return number of I/O slots in this chassis
	 */
	public int getNumIoSlots() {
		return NUM_IO_SLOTS;
	}

	/**
	 * Returns the number of CPU slots in this chassis.
	 * @return number of CPU slots in this chassis.
	 */
	public int getNumCpuSlots() {
		return NUM_CPU_SLOTS;
	}

}

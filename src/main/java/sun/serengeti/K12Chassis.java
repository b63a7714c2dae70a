package sun.serengeti;

import sun.serengeti.seprom.FruTypes;

/**
 * The K12Chassis extends the FiveSlotChassis to take the form factor into
 * account. It has two dedicated I/O slots as well as three dedicated CPU slots.
 */
public class K12Chassis extends FiveSlotChassis {
	
	/**
	 * One entry per fan tray, in order FT0, FT1, FT2. Only the third tray is true here.
	 */
	static boolean[] k12FanDirections = {false, 
										false,
										true};
	
	/**
	 * FT1 gets its own place here, and it replaces the inherited FT1_PLACE in placeList below.
	 */
	public static final Place K12FT1_PLACE = new GlobalI2cPlace(28, "FT1",
			32, 4, 1, 2);
	
    private final static int NUM_IO_SLOTS = 2;
    private final static int NUM_CPU_SLOTS = 3;
    
    
	/**
	 * Constructor
	 */
	public K12Chassis() {
       type = FruTypes.MD_CHASSIS;
       fanDirection = k12FanDirections;
       
       // The order follows the chassis layout: the SCs, ID, three PS, three fan trays, two RPs,
       // the CPU slots C0, C2 and C4, and the I/O slots IB6 and IB8.
       placeList = new Place[]{LOCALSC_PLACE,
								OTHERSC_PLACE,
								ID0_PLACE,
								PS0_PLACE,
								PS1_PLACE,
								PS2_PLACE,
								FT0_PLACE,
								K12FT1_PLACE,
								FT2_PLACE,
								RP0_PLACE,
								RP2_PLACE,
								C0_PLACE,
								C2_PLACE,
								C4_PLACE,
								IB6_PLACE,
								IB8_PLACE};
    }

	/**
	 * Sets the leds. Overridden method to use the I2C bus of
	 * K12FT1_PLACE.
	 * 
	 * @param color first led setting
	 * @param led second led setting
	 * @param shade third led setting
	 */
	public void setLeds(int color, int led, int shade) {
		if (csr == null) {
			// The LED CSR is built lazily on the first call over the K12FT1 bus at device address
			// 4, and it is reused after that.
			csr = new LedCsr(ScSbbcAsic.getInstance(),
					K12FT1_PLACE.getI2cBus(), (byte) 4);
		}
		if (csr != null) {
			try {
				// A hardware failure here is swallowed, so an LED that cannot be set never stops
				// the caller.
				csr.setLeds(color, led, shade);
			} catch (FailedHwException e) {
			}
		}
	}
	
	public int getNumIoSlots(){
		return NUM_IO_SLOTS;
	}
	
	public int getNumCpuSlots(){
		return NUM_CPU_SLOTS;
	}
}

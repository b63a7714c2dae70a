/*
 * Drives the front-panel LEDs of CPCI card slots through two or three I2C port expanders, each
 * serving two slots, and places them and a clock-enable expander in the component tree under the
 * CPCI group. A slot picks its expander by slot/2 and its bit field by its low bit; LEDs are
 * active low, so a cleared bit means lit.
 */
package sun.serengeti;

import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;

/**
  Cpci card control.  Note:  This class corresponds to a qualifier node
  only (in the tree).
*/
public class CpciCtl extends Csr implements TreeName {
    private CpciLed ledControl1;
    private CpciLed ledControl2;
    private CpciLed ledControl3;

    /**
     * Indexed by slot/2; the third entry stays null when the group has four or fewer slots, which
     * setLeds and getLeds check before use.
     */
    private CpciLed[] ledGroup = new CpciLed[3];
    
    private CpciClockEnable clockEnable;
    private CpciIoSafariGroup cpciGroup;

    static final byte CLOCK_ENABLE_ADDR = 0x0;
	  static final byte LED_1 = 0x1;
		static final byte LED_2 = 0x2;
		static final byte LED_3 = 0x3;

    public CpciCtl(CpciIoSafariGroup cpciGroup, RepeaterSbbcAsic sbbcAsic) {
		ledHwLogicForOn = 0;	// CPCI leds are active low
		this.cpciGroup = cpciGroup;

    	clockEnable = new CpciClockEnable(sbbcAsic, CLOCK_ENABLE_ADDR, 0);
			ledControl1 = new CpciLed(sbbcAsic, LED_1, 0);
			ledControl2 = new CpciLed(sbbcAsic, LED_2, 1);
      TreeHelper.add(cpciGroup,clockEnable);
      TreeHelper.add(cpciGroup,ledControl1); 
			TreeHelper.add(cpciGroup,ledControl2);
			
			// A third expander is only needed to cover slots 4 and 5.
			if (this.cpciGroup.maxCpciCard > 4) {
				ledControl3 = new CpciLed(sbbcAsic, LED_3, 2);
				TreeHelper.add(cpciGroup, ledControl3);
			}

			ledGroup[0] = ledControl1;
			ledGroup[1] = ledControl2;
			ledGroup[2] = ledControl3;
	}

	/* the Pcf8574.read() throws CommException; a failed read is
		 logged rather than thrown. */
	public void probe() throws FailedHwException {
		// Only the first LED expander is read, and a failure is logged rather than thrown.
		try {
			ledGroup[0].read();
		}
		catch (CommException e) {
			Chassis.logMessageSC("Leds not working properly on CPCI board in slot " +
													 this.cpciGroup.hpuSlot, 1, 7, true);
		}

		return;
	}

	/* set leds of CPCI board slot with provided on/off values: 
		 1 == on, 0 = off */

	public void setLeds(int slot, int green, int yellow, int red) 
		throws IllegalParameterException, I2cException {
		byte ledRegState;

		if (slot < 0 || slot >= this.cpciGroup.maxCpciCard) {
			throw new IllegalParameterException("CpciCtl.setLeds: "+ 
																					"bad slot input");
		}
		// For example slot 3 uses ledGroup[1], and its field starts at bit 1 + 4*1 = 5.
		int ringNum = slot/2;
		
		if( ledGroup[ringNum]==null) {
			throw new IllegalParameterException("CpciCtl.setLeds: Led's " +
																					"not available for slot " + slot);
		}

		// Read-modify-write keeps the bits of the other slot sharing this expander.
		ledRegState = ledGroup[ringNum].read();
		ledRegState = setLedBits(ledRegState, 1 + 4 * ((slot & 0x1)), green, yellow, red);
		ledGroup[ringNum].write(ledRegState);

		return;
	}

	/* get leds of CPCI board slot:
		 1 == on, 0 == off */

	public boolean getLeds(int slot, int color) 
		throws IllegalParameterException, I2cException {
		byte ledRegState;

		if (slot < 0 || slot >= this.cpciGroup.maxCpciCard) {
			throw new IllegalParameterException("CpciCtl.getLeds: "+
																					"bad slot input");
		}

		int ringNum = slot/2;
		
		if( ledGroup[ringNum]==null) {
			StdIO.println("Led's not available for slot " + slot);
			return false;
		}
		
		ledRegState = ledGroup[ringNum].read();


		// Shifts the slot's three LED bits down, then keeps only the requested color; slot 2,
		// color 1 tests register bit 2.
		ledRegState = 
			(byte) ((ledRegState >> (1 + 4 * (slot & 0x1))) & 0x7 & (1 << color));

		// Zero means lit because the LED lines are active low.
		if (ledRegState == 0x0) {
			return true;			// on (lit)
		}
		else {
			return false;			// off (unlit)
		}
	}

	public String toTreeName() {
		return toTreeName(true);
	}

	public String toTreeName(boolean dummy) {
		return "cpcictl";
	}
}

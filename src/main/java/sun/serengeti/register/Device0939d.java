/*
 * Reuses Device0919d's setup, then overwrites the DAC table and feature mask afterward.
 */
package sun.serengeti.register;

import sun.serengeti.jtag.CheetahJtagRegs_1;

public class Device0939d extends Device0919d {

	public void registerSetup() {
		super.registerSetup();
		DACSettings = CheetahJtagRegs_1.DACDefines_2;
		featuresMask = 0xF000000FFL;
	}

}

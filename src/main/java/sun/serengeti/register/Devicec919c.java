/*
 * Reuses Device6919c's registers, then swaps DACSettings to DACDefines_1 after super's assignment.
 */
package sun.serengeti.register;

import sun.serengeti.jtag.CheetahJtagRegs_1;

public class Devicec919c extends Device6919c {
    public void registerSetup() {
        super.registerSetup();
        DACSettings = CheetahJtagRegs_1.DACDefines_1;
    }
}

/*
 * Describes the Cheetah processor's registers for JTAG access and the limits callers read through
 * its getters. The CheetahJtagDB constructor calls getCheetahJregs, so the list built here is what
 * chain lengths are computed from, while the chains come from the base class. It implements
 * CheetahPlusJtagRegs_1 to reach the second AFAR and AFSR addresses. The getters return fixed
 * private constants: temperature limits, a zero full-scan code and length, a null marker array and
 * a zero clock control.
 */
package sun.serengeti.jtag;

/**
 * Scan Chain Database for Cheetah based processors
 */

public class Device0919d extends CheetahJtagDB 
    implements CheetahPlusJtagRegs_1 {
    
    /**
     * Hides the equal ID_CODE of CheetahJtagDB and CheetahJtagRegs_1. The ID chain is built from
     * the base class's copy and the ID register from this one, so all three must stay equal.
     */
    protected final static int ID_CODE = 0xFC;  
    
    // Max Temperature in 1/100 celsius
    private final static  int maxTemp      = 9300;
    /**
     * Under the unit above, 9300 and 10300 are 93.00 and 103.00 degrees Celsius.
     */
    private final static  int ovenMaxTemp  = 10300;
    
    /**
     * This is null rather than empty, so callers of getMarkerBits must handle null for this
     * device.
     */
    private final static   int[]   markers  = null;
    
    // No Full-scan support for Cheetah
    private final static  int FULLSCAN_DUMP = 0x00;
    private final static  int FULLSCAN_LENGTH = 0x00;
    
    private final static  int DEFAULT_CLKCTL = 0x00;
    
    /**
     * super() builds chains and regs before the vendor id is added here.
     */
    protected Device0919d() {
	super();
	vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
    
    
    /**
     * Runs from the CheetahJtagDB constructor, before any instance initializer of this class, so
     * it may use only static constants.
     */
    protected JtagReg[] getCheetahJregs() {
	
	// Each entry gives the chain's instruction code, a label, a bit width and an address. The
	// SHADOW_IU widths add up to 272 bits, with PC split into 26 low plus 32 high bits and TSTATE
	// into 32 plus 8.
	JtagReg[] cheetahJregs = {
	    
	    // Cheetah ID Register
	    new JtagIntReg(ID_CODE, "Device Id", 32, 0),
	    
	    // Serial ID Register
	    new JtagIntReg(SERIAL_ID,
	    "Serial Id (high)",  32,
	    SERIALID_ADDR_HIGH),
	    
	    new JtagIntReg(SERIAL_ID,
	    "Serial Id (low)",  32,
	    SERIALID_ADDR_LOW),
	    
	    // Serial ID Mask Register
	    new JtagIntReg(MASK_ID, "Mask Id", 12, MASKID_ADDR),
	    
	    /* IU's REGISTER CHAIN */
	    new JtagIntReg(SHADOW_IU, "CWP", 3, CWP_ADDR),
	    new JtagIntReg(SHADOW_IU, "dummy", 1, DUMMY1_ADDR),
	    new JtagIntReg(SHADOW_IU, "CCR", 8, CCR_ADDR),
	    new JtagIntReg(SHADOW_IU, "PSTATE", 12, PSTATE_ADDR),
	    new JtagIntReg(SHADOW_IU, "TL", 3, TL_ADDR),
	    new JtagIntReg(SHADOW_IU, "TT", 9, TT_ADDR),
	    new JtagIntReg(SHADOW_IU, "ASI", 8, ASI_ADDR),
	    
	    new JtagIntReg(SHADOW_IU,
	    "TnPC (low)", 32,
	    TNPC_ADDR_LOW),
	    new JtagIntReg(SHADOW_IU,
	    "TnPC (high)", 32,
	    TNPC_ADDR_HIGH),
	    new JtagIntReg(SHADOW_IU,
	    "TPC (low)", 32,
	    TPC_ADDR_LOW),
	    new JtagIntReg(SHADOW_IU,
	    "TPC (high)", 32,
	    TPC_ADDR_HIGH),
	    new JtagIntReg(SHADOW_IU,
	    "TSTATE (low)", 32,
	    TSTATE_ADDR_LOW),
	    new JtagIntReg(SHADOW_IU,
	    "TSTATE (high)", 8,
	    TSTATE_ADDR_HIGH),
	    new JtagIntReg(SHADOW_IU,
	    "PC (low)", 26,
	    PC_ADDR_LOW),
	    new JtagIntReg(SHADOW_IU,
	    "PC (high)", 32,
	    PC_ADDR_HIGH),
	    
	    new JtagIntReg(SHADOW_IU, "dummy", 2, DUMMY2_ADDR),
	    
	    /* EMU chains */
	    new JtagIntReg(SHADOW_EMU, "AFSR (low)", 32, EMU_AFSR_LO),
	    new JtagIntReg(SHADOW_EMU, "AFSR (high)", 32, EMU_AFSR_HI),
	    
	    // Cheetah+ only
	    new JtagIntReg(SHADOW_EMU, "AFSR_2 (low)", 32, EMU_AFSR_2_LO),
	    new JtagIntReg(SHADOW_EMU, "AFSR_2 (high)", 32, EMU_AFSR_2_HI),
	    
	    new JtagIntReg(SHADOW_EMU, "AFAR (low)", 28, EMU_AFAR_LO),
	    new JtagIntReg(SHADOW_EMU, "AFAR (high)", 12, EMU_AFAR_HI),
	    
	    // Second set of AF registers
	    new JtagIntReg(SHADOW_EMU, "AFAR_2 (low)", 28, EMU_AFAR_2_LO),
	    new JtagIntReg(SHADOW_EMU, "AFAR_2 (high)", 12, EMU_AFAR_2_HI),
	    
	    new JtagIntReg(SHADOW_EMU, "EMU A", 32, EMU0_ADDR),
	    new JtagIntReg(SHADOW_EMU, "EMU B", 32, EMU1_ADDR),
	    new JtagIntReg(SHADOW_EMU, "EMU C", 15, EMU2_ADDR),
	    
	    // Mask(MAXERR) register
	    new JtagIntReg(MASK_ERR, "Mask Error", 19, MASKERROR_ADDR),
	    
	    // Pull-up|Pull-down registers
	    new JtagIntReg(SHADOW_IMPED, "IOR_PULLUP", 9, IMPED_CTL0_ADDR),
	    new JtagIntReg(SHADOW_IMPED, "IOT_PULLDOWN", 9, IMPED_CTL1_ADDR),
	    new JtagIntReg(SHADOW_IMPED, "IOT_PULLUP", 9, IMPED_CTL2_ADDR),
	    new JtagIntReg(SHADOW_IMPED, "IOL_PULLDOWN", 9, IMPED_CTL3_ADDR),
	    new JtagIntReg(SHADOW_IMPED, "IOL_PULLUP", 9, IMPED_CTL4_ADDR),
	    new JtagIntReg(SHADOW_IMPED, "IOB_PULLDOWN", 9, IMPED_CTL5_ADDR),
	    new JtagIntReg(SHADOW_IMPED, "IOB_PULLUP", 9, IMPED_CTL6_ADDR),
	    new JtagIntReg(SHADOW_IMPED, "IOR_PULLDOWN", 9, IMPED_CTL7_ADDR),
	    
	    // Clock Control Register
	    new JtagIntReg(CLOCK_CONTROL, "CPU Clk Ctl", 8, CPU_CLK_CTL_ADDR)
	};

	return cheetahJregs;
    }
    
    
    /**
     * Returns this class's private value. A subclass with other limits must override this getter
     * too, because its own same-named fields cannot replace these.
     */
    public int getMaxTemp() {
	return maxTemp;
    }
    
    public int getOvenMaxTemp() {
	return ovenMaxTemp;
    }
    
    /**
     * A zero code and zero length here mean no full-scan support, as the constants above note.
     */
    public int getFullScanCode() {
	return FULLSCAN_DUMP;
    }
    
    public int getFullScanLength() {
	return FULLSCAN_LENGTH;
    }
    
    public int[] getMarkerBits() { return markers; }

    public int getDefaultClockControl() {
	return DEFAULT_CLKCTL;
    }
}

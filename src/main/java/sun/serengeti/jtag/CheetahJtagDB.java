package sun.serengeti.jtag;

public abstract class CheetahJtagDB extends JtagDB implements CheetahJtagRegs_2 {
    
    
    // The following are valid for all Cheetah based devices
    
    protected final static int ID_CODE = 0xFC;    // IR value for ID_CODE
    protected final static int HIGHZ_CODE = 0xFF; // IR for Highz
    
    protected CheetahJtagDB() {
	// The chains have to be set before regs, and computeLengths has to run on both, because every
	// chain is declared with length 0 here and gets its length from its registers.
	chains = getCheetahChains();
	regs = getCheetahJregs();
	JtagHelper.computeLengths(chains, regs);
	
	// Eight bits, so every instruction code from the register interfaces (0xF3 to 0xFF) fits in
	// the IR.
	irLen = CheetahJtagRegs_1.cheetahIrLen;
	highzCode = HIGHZ_CODE;
    }
    
    
    protected JtagChain[] getCheetahChains() {
	JtagChain[] cheetahChains = {
	    new JtagChain(ID_CODE, 0),
	    new JtagChain(SERIAL_ID, 0),
	    new JtagChain(MASK_ID, 0),
	    new JtagChain(SHADOW_IU, 0),
	    new JtagChain(SHADOW_EMU, 0),
	    new JtagChain(MASK_ERR, 0),
	    new JtagChain(SHADOW_IMPED, 0),
	    new JtagChain(CLOCK_CONTROL,  0)
	};
	
	return cheetahChains;
    }
    
    
    // Cheetah specific subclasses to implement
    
    protected abstract JtagReg[] getCheetahJregs();
}

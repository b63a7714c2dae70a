package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

/*****************
 * wciDb contains all jtag specific information for all WCI designs.
 * 
 */
public abstract class WciJtagDB extends JtagDB implements RegisterOffset
{
    // Register space values.
    //
    public static final int               SRAM_OFFSET            = 0x200;     // sram offset from controller offset
    /**
     * The write register sits 0x100 above its control register, so a write address is the read
     * address plus this value.
     */
    public static final int               WRITE_OFFSET           = 0x100;     // write register offset from control register
    public static final int               OFFSET                 = 0x2000;   // register offset
    public static final int               ADDRESS_SHIFT          = 16;       // address shift value

    /**
     * Instruction codes are irLen (25) bits wide; these fit in 25 bits.
     */
    protected static final int            ID_CODE                = 0x1FFFFFE;
    protected static final int            SHADOW                 = 0x1C7FFFD;
    protected static final int            HIGHZ_CODE             = 0x01FFFFF;
    public static final int               WCICHAINLENGTH         =  98;

    /**
     * Per-instance copy of WCICHAINLENGTH, starting at the same 98.
     */
    protected int                         chainLength            =  98;
    protected static final int            wciStdVectorCnt        =1984;

    protected static final int            CONTROL     = 1;
    protected static final int            ADDRESS     = 2;
    protected static final int            DATA        = 3;
    protected static final int            DUMMY1      = 4;

    

	    /**
	     * Shared by every WCI instance; the constructor installs this array itself, so changing an
	     * entry changes it for all designs.
	     */
	    protected final static JtagChain wciChains[] = {
	      new JtagChain(ID_CODE,      0),
	      new JtagChain(SHADOW,       0),
	      new JtagChain(0x1FFD8C2,    0),
	      new JtagChain(0x1BFFF5A,    0),
	      new JtagChain(0x1BFFE5A,    0),
	      new JtagChain(0x1BFFB5A,    0),
	      new JtagChain(0x1BFFA5A,    0),
	    };

 
    protected WciJtagDB()
    {
    	// initialize wci chains
    	this.chains = wciChains;
    	
        // Must match the width of the 25-bit instruction codes above and in wciChains.
        irLen         = 25;
 
        highzCode     = HIGHZ_CODE;
        // Default signature is zero; subclasses that expect another value must set sigDefault
        // after this constructor runs.
        sigDefault    = 0x0;
        stdVectorCnt  = wciStdVectorCnt;
    }

 
    // Revision should come from the ID_CODE register or the design specific JTAG register
    //
    public abstract int getModuleRevision();
}

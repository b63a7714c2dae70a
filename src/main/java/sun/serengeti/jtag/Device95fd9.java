/*
 * Defines a device with one Device ID register and four chains, a vector length of 0 and a null
 * signature sample table. The static block sizes the chains at class load. Each constructor call
 * then assigns these shared final arrays to the inherited JtagDB fields.
 */
package sun.serengeti.jtag;

public class Device95fd9 extends JtagDB
{
    protected static byte psychoIrLen = 8;
    protected static int psychoVectorLength = 0;
    protected static int psychoSignatureDefault = 0;
    protected static int[] psychoSignatureSamples = null;
    
    static final JtagReg[] psychoJregs =
    {
    	new JtagIntReg(0xfffe,"Device ID",32,0x0000)
    };
    
    static final JtagChain[] psychoChains =
    {
	    // Master chain.
	    new JtagChain(0xfffe, 0),
	    // Scan chains
	    new JtagChain(0x0040, 0),
	    new JtagChain(0x0041, 0),
	    new JtagChain(0x0042, 0)
    };

    /**
     * Must stay below psychoJregs and psychoChains, because static initializers run in textual
     * order.
     */
    static
    {
        // compute the length of the chains using an external helper function
        JtagHelper.computeLengths(psychoChains,psychoJregs);
    }
    
    protected Device95fd9()
    {
        chains       = psychoChains;
        regs         = psychoJregs;
        irLen        = psychoIrLen;
        vectorLen    = psychoVectorLength;        
        sigDefault   = psychoSignatureDefault;
        signatureSamples = psychoSignatureSamples;
        JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
}

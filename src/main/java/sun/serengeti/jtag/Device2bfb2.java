/*
 * Defines a device with one Device Id register, four chains, an irLen of 8, a vector length of 0
 * and a null signature sample table. The static block sizes the chains once at class load. Each
 * constructor call then points the inherited JtagDB fields at these shared static tables.
 */
package sun.serengeti.jtag;

public class Device2bfb2 extends JtagDB
{
    protected static byte sysioIrLen = 8;
    protected static int sysioVectorLength = 0; // don't use vectorise
    protected static int sysioSignatureDefault = 0;
    protected static int[] sysioSignatureSamples = null; //don't use signature
    static JtagReg[] sysioJregs =
    {
        new JtagIntReg(0xfffe,"Device Id",32,0x0000),
    };
    
    static JtagChain[] sysioChains =
    {
        // Master chain.
        new JtagChain(0xfffe, 0),
            // Scan chains
            new JtagChain(0x0040, 0),
            new JtagChain(0x0041, 0),
            new JtagChain(0x0042, 0)
            };

    /**
     * Java runs static initializers in textual order, so this block must stay below sysioJregs and
     * sysioChains or it would receive nulls.
     */
    static
    {
        // compute the length of the chains using an external helper function
        JtagHelper.computeLengths(sysioChains,sysioJregs);
    }
    
    protected Device2bfb2()
    {
        chains       = sysioChains;
        regs         = sysioJregs;
        irLen        = sysioIrLen;
        vectorLen    = sysioVectorLength;        
        sigDefault   = sysioSignatureDefault;
        signatureSamples = sysioSignatureSamples;
        // Runs on every construction and adds to JtagDB's shared vendorIds collection.
        JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
}

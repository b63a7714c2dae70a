/*
 * Keeps the chain and register tables of its parent device but swaps in its own signature-sample
 * table and a standard vector count, and reports revision 2.3.
 */
package sun.serengeti.jtag;

/*
 *  database for Schizo 107B
 */

public class Device107be extends Device1424c implements SafariIoVersion {

    // Standard vector count
    protected static final int schizoVectorCnt = 87389;	

    // Use these signatures to identify different-bytes sigs automatically
    static protected int schizoSignatureSamples[] = {
        0x1f, 0x8cff49,
        0x3e, 0x2e896a,
        0x7c, 0x10cc6d,
        0xf8, 0xcf105f,
        0x1f0, 0x4b9df4,
        0x3e0, 0xc22595,
        0x7c0, 0x464bdf,
        0xf80, 0xa9f4d6,
        0x1f00, 0x55abd3,
        0x3e00, 0xddc067,
        0x7c00, 0x06024a,
        0xf800,0xce7178, 
        schizoVectorCnt, 0x6adf6e
    };

    /**
     * The implicit super() runs first, so each assignment here overrides what the parent
     * constructor set. schizoSignatureSamples resolves to this class's array, whose last pair is
     * keyed on schizoVectorCnt, the same 87389 stored in stdVectorCnt.
     */
    protected Device107be()
    {
        chains = schizoChains;
        regs = schizoJregs;
        irLen = 27;
        highzCode =  0x07ffffff;
        vectorLen =  schizoVectorLength;
        sigDefault = schizoSignatureDefault;
        signatureSamples = schizoSignatureSamples;
        stdVectorCnt = schizoVectorCnt;
    }

    public int getModuleRevision() 	{ return V2_3; }
    public String getVersionString()    { return "2.3"; }

}

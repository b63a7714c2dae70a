/*
 * Reuses the chain and register tables of Device1424c but brings its own signature samples, vector
 * count, irLen and highzCode. It reports itself as revision 2.5 through the SafariIoVersion
 * methods.
 */
package sun.serengeti.jtag;

public class Device307be extends Device1424c implements SafariIoVersion
{
    // Simple subset of fscan chains used for signature capture
    protected static final int schizoVectorCnt = 87389;
    /**
     * Holds thirteen pairs of values; the trailing comma adds no element.
     */
    protected static int[] schizoSignatureSamples = {     
        0x0000001f, 0x00562460,  
        0x0000003e, 0x00976f2e,  
        0x0000007c, 0x0097cf8e, 
        0x000000f8, 0x00467c61,
        0x000001f0, 0x00d91d02,  
        0x000003e0, 0x00c98c2e,  
        0x000007c0, 0x001a67fc,  
        0x00000f80, 0x008ce526,
        0x00001f00, 0x008e90d8,  
        0x00003e00, 0x00f074a8,  
        0x00007c00, 0x00a225e6, 
        0x0000f800, 0x00fc327a,
        0x0001555d, 0x00ec565b,
    };

    protected Device307be()
    {
        // super() runs first, so each field assigned below replaces whatever the Device1424c
        // constructor left there.
        super();
        chains       = Device1424c.schizoChains;
        regs         = Device1424c.schizoJregs;
        irLen        = 27;
        highzCode    = 0x7ffffff;
        vectorLen    = Device1424c.schizoVectorLength;
        sigDefault   = Device1424c.schizoSignatureDefault;
        signatureSamples = schizoSignatureSamples;
        stdVectorCnt     = schizoVectorCnt;
        JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }

    // SafariIoVersion methods
    public int getModuleRevision()
    {
        return(V2_5);
    }

    /**
     * Fixed text form that accompanies the V2_5 constant from getModuleRevision.
     */
    public String getVersionString()
    {
        return("2.5");
    }

}

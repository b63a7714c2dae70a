/*
 * Reuses the chains, registers, vector length and default signature from Device1424c, with its own
 * signature samples and vector count. It adds only one vendor id and reports revision V2_4 with
 * the text "2.4".
 */
package sun.serengeti.jtag;

public class Device207be extends Device1424c implements SafariIoVersion {

    protected static final int schizoVectorCnt = 87389;
    /**
     * Uses the same first values per pair as Device1824c, 31 through 87389, with the last equal to
     * schizoVectorCnt, but different second values.
     */
    protected static int[] schizoSignatureSamples = {
            31, 14492948, 62, 3300234, 124, 9515206, 248, 7675162, 496,
            10690678, 992, 7765923, 1984, 13789903, 3968, 684467, 7936, 14242695, 15872, 13374124, 31744, 13448180,
            63488, 8216018, 87389, 10421011};

    protected Device207be() {
        chains = Device1424c.schizoChains;
        regs = schizoJregs;

        irLen = 27;
        // 0x7ffffff is 27 one bits, matching irLen.
        highzCode = 0x7ffffff;

        vectorLen = schizoVectorLength;
        sigDefault = schizoSignatureDefault;
        signatureSamples = schizoSignatureSamples;
        stdVectorCnt = schizoVectorCnt;

        vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }


    public int getModuleRevision() {
        return V2_4;
    }


    public String getVersionString() {
        return "2.4";
    }
}

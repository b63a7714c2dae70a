/*
 * Reuses the chains, registers, vector length and default signature from Device1424c. It sets its
 * own signature samples, vector count, irLen, highzCode and two vendor ids, and reports revision
 * V2_2 with the text "2.2".
 */
package sun.serengeti.jtag;

public class Device1824c extends Device1424c implements SafariIoVersion {
    protected static final int schizoVectorCnt = 87389;
    /**
     * Thirteen pairs of ints. The first value of each pair doubles from 31 up to 63488, and the
     * last pair starts with 87389, which equals schizoVectorCnt.
     */
    protected static int[] schizoSignatureSamples = {
            31, 5062286, 62, 7763933, 124, 3960120, 248, 4574231, 496, 9888739,
            992, 2514636, 1984, 350982, 3968, 9161153, 7936, 6335641, 15872, 1997029, 31744, 5767238, 63488, 5101070,
            87389, 15097408};

    protected Device1824c() {
        chains = Device1424c.schizoChains;
        regs = schizoJregs;

        irLen = 27;
        // 0x7ffffff is 27 one bits, matching the irLen of 27 set just above.
        highzCode = 0x7ffffff;

        vectorLen = schizoVectorLength;
        sigDefault = schizoSignatureDefault;
        signatureSamples = schizoSignatureSamples;
        stdVectorCnt = schizoVectorCnt;

        vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
        vendorIds.add(JtagDefine.VENDOR_LSILOGIC);
    }


    public int getModuleRevision() {
        return V2_2;
    }


    public String getVersionString() {
        return "2.2";
    }
}

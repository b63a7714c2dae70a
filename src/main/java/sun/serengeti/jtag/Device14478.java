/*
 * Describes one JTAG device to the shared WciJtagDB code as static tables: a chain list, a
 * register list, a vector length, a default signature and a set of signature samples. The static
 * block passes the chain and register tables to JtagHelper.computeLengths once, when the class is
 * initialized. The protected constructor then points the inherited fields at these shared arrays
 * and adds the accepted vendor ids, so every instance refers to the same table objects instead of
 * holding copies.
 */
package sun.serengeti.jtag;

public class Device14478 extends WciJtagDB {
    /**
     * The constructor copies this into the inherited vectorLen. It is a fixed constant and is not
     * worked out from the chain or register tables.
     */
    protected static final int wciVectorLength = 468;
    /**
     * Five words, the same count as the words in each sample group of wciSignatureSamples. The
     * constructor hands this array itself to sigsDefault.
     */
    protected static final int[] wciSignatureDefault = new int[]{
            -1239964768, -994183361, 8460388, 10402693, 16693513};

    /**
     * Holds 90 ints laid out as 15 groups of six: a leading value followed by five words. The
     * leading values rise roughly twofold (2, 4, 8, 16, 31, 62 and so on up to 15872) and end at
     * 20000. For example, the first group is 2 followed by 8682712, 2895333, 3951314, 147846226
     * and -1361121508. Because of this fixed six-int stride, adding or dropping a single value
     * would misalign every later group.
     */
    protected static final int[] wciSignatureSamples = new int[]{
            2, 8682712, 2895333, 3951314, 147846226, -1361121508, 4,
            2750606, 10343602, 9604016, -54124475, -1948899467, 8, 4052500, 16327511, 1438320, -1472345534, 1378571301,
            16, 9307700, 9831596, 13582921, -822373730, 2064858218, 31, 6993885, 3770707, 15891571, 1239519789,
            -836281535, 62, 3452587, 14949186, 16030408, -710454681, 1713405820, 124, 241536, 12977844, 3300066,
            194324864, -1018782174, 248, 6624770, 16768811, 783532, -998452865, -1611154075, 496, 2917499, 14859166,
            11408698, -1345739506, 1222133761, 992, 15160896, 11518051, 6524850, 807488243, -394924661, 1984, 13770431,
            5148774, 11300272, -1673415665, -1536773913, 3968, 2609264, 7141272, 10866451, 1942467620, -298937094, 7936,
            13531258, 16330948, 7952459, -1525572947, 588863713, 15872, 5213624, 9662014, 15163356, -668026336,
            987599858, 20000, 185932, 7924849, 4418310, 57682704, 948184273};
    /**
     * Seven chains, each built from a distinct first value and 0. The registers below refer to a
     * chain by repeating its first value. The second chain's value, 29884413, does not appear as
     * an argument of any register in wciJregs.
     */
    static final JtagChain[] wciChains = {
            new JtagChain(33554430, 0),
            new JtagChain(29884413, 0),
            new JtagChain(33544386, 0),
            new JtagChain(29359962, 0),
            new JtagChain(29359706, 0),
            new JtagChain(29358938, 0),
            new JtagChain(29358682, 0)
    };
    /**
     * Entries are grouped by chain in the same order as wciChains: Device Id, then the
     * argument-free JtagWciShadowReg, then the LBIST Config, MBXT ConfigA, ConfigB, DiagA and
     * DiagB groups. Each JtagIntReg or JtagLongReg here takes a chain value, a name and two ints.
     * Several entries share the name xxx and repeat the last argument 1793 or 3841, so neither the
     * name nor that last value is unique within this array.
     */
    static final JtagReg[] wciJregs = {
            new JtagIntReg(33554430, "Device Id", 32, 0),
            new JtagWciShadowReg(),
            new JtagIntReg(33544386, "LBIST Config.chainLoad", 9, 1873),
            new JtagIntReg(33544386, "LBIST Config.byteCntEn", 1, 1793),
            new JtagIntReg(33544386, "LBIST Config.chainCount", 9, 1841),
            new JtagIntReg(33544386, "LBIST Config.decVector", 1, 1793),
            new JtagIntReg(33544386, "LBIST Config.vcnt", 20, 1889),
            new JtagIntReg(33544386, "LBIST Config.xxx", 7, 1793),
            new JtagIntReg(33544386, "LBIST Config.scanEnable", 3, 1825),
            new JtagIntReg(33544386, "LBIST Config.xxx", 20, 1793),
            new JtagIntReg(33544386, "LBIST go/done", 2, 1793),
            new JtagIntReg(33544386, "LBIST Config.xxx", 5, 1793),
            new JtagIntReg(33544386, "Wci LBIST Config.prpg1", 24, 1905),
            new JtagIntReg(33544386, "Wci LBIST Config.prpg2", 24, 1921),
            new JtagIntReg(33544386, "Wci LBIST Config.prpg3", 24, 1937),
            new JtagIntReg(33544386, "Wci LBIST Config.prpg4", 32, 1953),
            new JtagIntReg(33544386, "Wci LBIST Config.prpg5", 32, 1969),
            new JtagIntReg(33544386, "Wci LBIST Config.MISR1", 24, 1985),
            new JtagIntReg(33544386, "Wci LBIST Config.MISR2", 24, 2001),
            new JtagIntReg(33544386, "Wci LBIST Config.MISR3", 24, 2017),
            new JtagIntReg(33544386, "Wci LBIST Config.MISR4", 32, 2033),
            new JtagIntReg(33544386, "Wci LBIST Config.MISR5", 32, 2049),
            new JtagIntReg(33544386, "Wci LBIST Config.bypass", 1, 1793),
            new JtagIntReg(29359962, "MBXT ConfigA.defaultMode", 1, 2321),
            new JtagIntReg(29359962, "MBXT ConfigA.localBistEn", 1, 2337),
            new JtagIntReg(29359962, "MBXT ConfigA.addMin", 6, 2353),
            new JtagIntReg(29359962, "MBXT ConfigA.addMax", 6, 2369),
            new JtagIntReg(29359962, "MBXT ConfigA.addMinEcc", 6, 2065),
            new JtagIntReg(29359962, "MBXT ConfigA.addMaxEcc", 6, 2081),
            new JtagIntReg(29359962, "MBXT ConfigA.reducedAdd", 1, 2097),
            new JtagIntReg(29359962, "MBXT ConfigA.clustFreze", 1, 2113),
            new JtagIntReg(29359962, "MBXT ConfigA.clustCnt", 1, 2129),
            new JtagIntReg(29359962, "MBXT ConfigA.stepFreeze", 1, 2385),
            new JtagIntReg(29359962, "MBXT ConfigA.stepCnt", 2, 2401),
            new JtagIntReg(29359962, "MBXT ConfigA.errStat", 10, 2417),
            new JtagIntReg(29359962, "MBXT ConfigA.eccErrStat", 1, 2145),
            new JtagIntReg(29359962, "MBXT ConfigA.gErr", 1, 2161),
            new JtagIntReg(29359962, "MBXT ConfigA.eccGErr", 1, 2177),
            new JtagIntReg(29359962, "MBXT ConfigA.stopOnError", 1, 2433),
            new JtagIntReg(29359962, "MBXT ConfigA.errorCnt", 10, 2449),
            new JtagIntReg(29359962, "MBXT ConfigA.bypass", 1, 2465),
            new JtagIntReg(29359706, "MBXT ConfigB.defaultMode", 1, 2577),
            new JtagIntReg(29359706, "MBXT ConfigB.localBistEn", 1, 2593),
            new JtagIntReg(29359706, "MBXT ConfigB.addMin", 6, 2609),
            new JtagIntReg(29359706, "MBXT ConfigB.addMax", 6, 2625),
            new JtagIntReg(29359706, "MBXT ConfigB.addMinEcc", 6, 2193),
            new JtagIntReg(29359706, "MBXT ConfigB.addMaxEcc", 6, 2209),
            new JtagIntReg(29359706, "MBXT ConfigB.reducedAdd", 1, 2225),
            new JtagIntReg(29359706, "MBXT ConfigB.clustFreze", 1, 2241),
            new JtagIntReg(29359706, "MBXT ConfigB.clustCnt", 1, 2257),
            new JtagIntReg(29359706, "MBXT ConfigB.stepFreeze", 1, 2641),
            new JtagIntReg(29359706, "MBXT ConfigB.stepCnt", 2, 2657),
            new JtagIntReg(29359706, "MBXT ConfigB.errStat", 10, 2673),
            new JtagIntReg(29359706, "MBXT ConfigB.eccErrStat", 1, 2273),
            new JtagIntReg(29359706, "MBXT ConfigB.gErr", 1, 2289),
            new JtagIntReg(29359706, "MBXT ConfigB.eccGErr", 1, 2305),
            new JtagIntReg(29359706, "MBXT ConfigB.stopOnError", 1, 2689),
            new JtagIntReg(29359706, "MBXT ConfigB.errorCnt", 10, 2705),
            new JtagIntReg(29359706, "MBXT ConfigB.bypass", 1, 2721),
            new JtagIntReg(29358938, "MBXT DiagA.defaultMode", 1, 3745),
            new JtagIntReg(29358938, "MBXT DiagA.localBistEn", 1, 3761),
            new JtagIntReg(29358938, "MBXT DiagA.rawAdd", 17, 3777),
            new JtagLongReg(29358938, "MBXT DiagA.xxx", 6, 3841),
            new JtagIntReg(29358938, "MBXT DiagA.addMin", 6, 3793),
            new JtagIntReg(29358938, "MBXT DiagA.addMax", 6, 3809),
            new JtagIntReg(29358938, "MBXT DiagA.addMinEcc", 6, 1553),
            new JtagIntReg(29358938, "MBXT DiagA.addMaxEcc", 6, 1569),
            new JtagIntReg(29358938, "MBXT DiagA.reducedAdd", 1, 1585),
            new JtagIntReg(29358938, "MBXT DiagA.clustFreze", 1, 1601),
            new JtagIntReg(29358938, "MBXT DiagA.clustCnt", 1, 1617),
            new JtagIntReg(29358938, "MBXT DiagA.stepFreeze", 1, 3825),
            new JtagIntReg(29358938, "MBXT DiagA.stepCnt", 2, 3857),
            new JtagLongReg(29358938, "MBXT DiagA.xxx", 64, 3841),
            new JtagIntReg(29358938, "MBXT DiagA.xxx", 12, 3841),
            new JtagIntReg(29358938, "MBXT DiagA.expectedData", 1, 3873),
            new JtagIntReg(29358938, "MBXT DiagA.xxx", 3, 3841),
            new JtagIntReg(29358938, "MBXT DiagA.fsmState", 2, 3889),
            new JtagIntReg(29358938, "MBXT DiagA.intState", 6, 3905),
            new JtagIntReg(29358938, "MBXT DiagA.marchState", 4, 3921),
            new JtagIntReg(29358938, "MBXT DiagA.frwState", 5, 3937),
            new JtagLongReg(29358938, "MBXT DiagA.xxx", 47, 3841),
            new JtagLongReg(29358938, "MBXT DiagA.doutReg", 41, 3953),
            new JtagIntReg(29358938, "MBXT DiagA.xxx", 1, 3841),
            new JtagLongReg(29358938, "MBXT DiagA.dinReg", 41, 3969),
            new JtagLongReg(29358938, "MBXT DiagA.xxx", 36, 3841),
            new JtagIntReg(29358938, "MBXT DiagA.errStatus", 10, 3985),
            new JtagIntReg(29358938, "MBXT DiagB.eccErrStat", 1, 1633),
            new JtagIntReg(29358938, "MBXT DiagA.gErr", 1, 1649),
            new JtagIntReg(29358938, "MBXT DiagA.eccGErr", 1, 1665),
            new JtagIntReg(29358938, "MBXT DiagA.stopOnError", 1, 4001),
            new JtagIntReg(29358938, "MBXT DiagA.errorCnt", 10, 4017),
            new JtagIntReg(29358938, "MBXT DiagA.bypass", 1, 4033),
            new JtagIntReg(29358682, "MBXT DiagB.defaultMode", 1, 3345),
            new JtagIntReg(29358682, "MBXT DiagB.localBistEn", 1, 3361),
            new JtagIntReg(29358682, "MBXT DiagB.rawAdd", 17, 3377),
            new JtagIntReg(29358682, "MBXT DiagB.xxx", 6, 3841),
            new JtagIntReg(29358682, "MBXT DiagB.addMin", 6, 3393),
            new JtagIntReg(29358682, "MBXT DiagB.addMax", 6, 3409),
            new JtagIntReg(29358682, "MBXT DiagB.addMinEcc", 6, 1681),
            new JtagIntReg(29358682, "MBXT DiagB.addMaxEcc", 6, 1697),
            new JtagIntReg(29358682, "MBXT DiagB.reducedAdd", 1, 1713),
            new JtagIntReg(29358682, "MBXT DiagB.clustFreze", 1, 1729),
            new JtagIntReg(29358682, "MBXT DiagB.clustCnt", 1, 1745),
            new JtagIntReg(29358682, "MBXT DiagB.stepFreeze", 1, 3425),
            new JtagIntReg(29358682, "MBXT DiagB.stepCnt", 2, 3441),
            new JtagLongReg(29358682, "MBXT DiagB.xxx", 64, 3841),
            new JtagIntReg(29358682, "MBXT DiagB.xxx", 12, 3841),
            new JtagIntReg(29358682, "MBXT DiagB.expectedData", 1, 3457),
            new JtagIntReg(29358682, "MBXT DiagB.xxx", 3, 3841),
            new JtagIntReg(29358682, "MBXT DiagB.fsmState", 2, 3473),
            new JtagIntReg(29358682, "MBXT DiagB.intState", 6, 3489),
            new JtagIntReg(29358682, "MBXT DiagB.marchState", 4, 3505),
            new JtagIntReg(29358682, "MBXT DiagB.frwState", 5, 3537),
            new JtagLongReg(29358682, "MBXT DiagB.xxx", 47, 3841),
            new JtagLongReg(29358682, "MBXT DiagB.doutReg", 41, 3553),
            new JtagIntReg(29358682, "MBXT DiagB.xxx", 1, 3841),
            new JtagLongReg(29358682, "MBXT DiagB.dinReg", 41, 3585),
            new JtagLongReg(29358682, "MBXT DiagB.xxx", 36, 3841),
            new JtagIntReg(29358682, "MBXT DiagB.errStatus", 10, 3617),
            new JtagIntReg(29358682, "MBXT DiagB.eccErrStat", 1, 1761),
            new JtagIntReg(29358682, "MBXT DiagB.gErr", 1, 1777),
            new JtagIntReg(29358682, "MBXT DiagB.eccGErr", 1, 1793),
            new JtagIntReg(29358682, "MBXT DiagB.stopOnError", 1, 3633),
            new JtagIntReg(29358682, "MBXT DiagB.errorCnt", 10, 3649),
            new JtagIntReg(29358682, "MBXT DiagB.bypass", 1, 3665)
        };

    /**
     * Runs once, at class initialization. Java runs static initializers in textual order, so both
     * tables above are already built here, and this block finishes before any constructor of this
     * class can run.
     */
    static
    {
        JtagHelper.computeLengths(wciChains, wciJregs);
    }

    /**
     * Protected, so instances are created within this package or by subclasses. The superclass
     * constructor runs first, and the assignments below then replace the inherited fields with
     * this class's static tables.
     */
    protected Device14478() {
        // chains and regs receive the static arrays themselves, not copies, so all instances share
        // the same chain and register objects.
        chains = wciChains;
        regs = wciJregs;

        vectorLen = wciVectorLength;
        sigsDefault = wciSignatureDefault;
        signatureSamples = wciSignatureSamples;

        // Adds two vendor ids, the VENDOR_SUNMICROSYSTEMS constant followed by the VENDOR_IBM
        // constant, to the inherited vendorIds.
        vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
        vendorIds.add(JtagDefine.VENDOR_IBM);
    }

    /**
     * Always returns 0x40, whatever the tables contain.
     */
    public int getModuleRevision() {
        return 0x40;
    }
}

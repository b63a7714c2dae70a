/*
 * Describes one JTAG-accessible device as a WciJtagDB: a static table of named register fields, a
 * fixed vector length and reference signature values. The class initializer hands the table to
 * JtagHelper.computeLengths once, together with wciChains. Each instance then installs the table
 * as regs, along with the signature data. Entries are grouped by their first constructor argument,
 * which every field of a block shares. For example, all LBIST fields use 33544386 and all memory
 * block A fields use 29359962.
 */
package sun.serengeti.jtag;

/**
 * Database for Wci.
 */
public class Device14063 extends WciJtagDB {

    /**
     * Register descriptors, one per named field, kept in this array order within each block. The
     * first entry's code evaluates to 16*1024*1024*2-2 = 33554430, that is 2^25 - 2. Several
     * fields share the name xxx and the same last argument, so names are not unique within a
     * block. Every entry whose third argument exceeds 32 (36, 41, 47 or 64) is a JtagLongReg
     * rather than a JtagIntReg.
     */
    static final JtagReg[] wciJregs = new JtagReg[]{
        new JtagIntReg(16*1024*1024*2-2, "Device Id", 32, 0),
        // Lbist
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
        //
        // Memory block A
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
        // Memory block B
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
        //
        // Diag block A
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
 // Diag block B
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
 new JtagIntReg(29358682, "MBXT DiagB.bypass", 1, 3665),
    };

    static{
        // Runs once when the class is initialized, before any constructor can run. Whatever
        // computeLengths derives from wciChains and wciJregs is therefore in place before an
        // instance installs regs. It comes before the signature arrays in textual order, which
        // does not matter because it reads neither of them.
        JtagHelper.computeLengths(wciChains,wciJregs);
    }

    /**
     * Protected, so instances come from this package or from subclasses. Only references to the
     * static arrays are assigned, not copies, so every instance sees the same register and
     * signature data.
     */
    protected Device14063(){
        regs=wciJregs;
        // Same value as wciVectorLength (468), written here as a literal rather than read from
        // that field.
        vectorLen=468;
        sigsDefault=wciSignatureDefault;
        signatureSamples=wciSignatureSamples;

        // Adds the single vendor constant this device declares to the inherited vendorIds
        // collection.
        vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }


    /**
     * Fixed revision 0x30 (48 decimal), independent of any instance state.
     */
    public int getModuleRevision(){
        return 0x30;
    }



    /**
     * Five reference values, installed as sigsDefault by the constructor. The same five appear in
     * reverse order as the last row of wciSignatureSamples, after its leading 20000.
     */
    protected static final int wciSignatureDefault[] = {
        1129486220,
        -994183361,
        8460388,
        10402693,
        16693513,
    };

    /**
     * Declared vector length; the constructor uses the equal literal 468 instead of this field.
     */
    protected static final int wciVectorLength = 468;
    /**
     * Rows of six ints: a leading count followed by five values. The first row starts at 2. From
     * 31 the leading value doubles on each row (31, 62, 124 … 15872), and a final row starts at
     * 20000. That last row holds 16693513, 10402693, 8460388, -994183361, 1129486220, which is
     * wciSignatureDefault reversed.
     */
    protected static final int wciSignatureSamples[] = {
        2, 11694667, 3224340, 5112188, -1440957054, -1760071443,
        31, 15567221, 7051149, 4720973, 189734573, 860968482,
        62, 11364345, 11135139, 8997043, 159717298, 1544079856,
        124, 6876742, 7729207, 1173060, -2124305890, 1435695829,
        248, 13348219, 14943046, 12523132, -2143057798, 1814168149,
        496, 7436349, 10742530, 10346011, 1945319569, 187777334,
        992, 9485932, 7960306, 4762784, 1478829123, 921001430,
        1984, 5113176, 16294516, 15455797, 1701155074, 489328150,
        3968, 13215985, 10693474, 3016288, 571745962, -1598786095,
        7936, 13090641, 11670860, 12034285, -584251510, -1439321892,
        15872, 14311921, 10513037, 14154227, 12428133, 289843576,
        20000, 16693513, 10402693, 8460388, -994183361, 1129486220,
    };


}

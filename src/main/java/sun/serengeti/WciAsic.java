/*
 * Models one WCI ASIC reached over JTAG through a repeater SBBC, as a node in the device tree. It
 * records whether the part was found, builds the e-cache DIMM children, and reads and writes the
 * ASIC's memory-mapped registers by address. initJtag must run before any register access, because
 * getLong and setLong go through the comm object it installs. Domain bring-up goes through
 * registerInit: a version check, the NVCI membership and feature lookup, then generalRegisterInit,
 * toggleRegisterInit and rsmRegInit, in that order. Separate calls set timeouts, link control,
 * error masks, stripe bits and NC2NID slices, clear and dump error registers, and track which
 * Paroli links are up.
 */
package sun.serengeti;

import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagDB;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.WciJtagComm;
import sun.serengeti.jtag.WciJtagDB;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * Only code in this package can create instances, because the constructor is package-private. The
 * JTAG and BIST fields (jregs, regs, savedDb, vectorLength) are inherited and filled in by
 * initJtag.
 */
public class WciAsic extends WciBistAsic 
        implements Deconfigurable, FieldReplacable {

    /**
     * This flag is always true and is read only in replaceThis. There it makes the throw
     * conditional, so the return after it stays reachable, which the Java compiler requires.
     */
    private boolean avoidCompilerError = true;

    /**
     * False from construction until initJtag completes; isPresent reports it.
     */
    public boolean present;
    /**
     * Passed to WciJtagComm in initJtag, so every register access of this ASIC travels through
     * this SBBC.
     */
    RepeaterSbbcAsic sbbc;

    public static final int NODE_ID_COUNT = 16;
    /**
     * Sizes parolisUp and bounds every link loop. Link numbers elsewhere in the class are checked
     * against 0..2 to match.
     */
    public static final int MAX_NUM_PAROLIS_PER_WCI = 3;

    /**
     * One slot per entry of the constructor's ecacheTab, filled by fillWci. A slot is set to null
     * when its DIMM fails a probe, so null means absent from then on.
     */
    public EcacheDimm ecache[];
    private int deviceId;
    
    /**
     * Incremented by linkUp for each newly recorded Paroli and decremented by linkDown for each
     * slot it clears.
     */
    private int numLinksUp = 0;

    /**
     * Zeroes bits 20-23 of WCI_CONFIG, the 4-bit field that setStripeBits rebuilds at
     * STRIPE_SHIFT. For example, 0x1c5000f291a5 & mask gives 0x1c5000_0291a5.
     */
    public static final long STRIPE_BITS_MASK = 0xffffffffff0fffffL;
    private final int STRIPE_SHIFT = 20;

    /**
     * The low bits 0xe7f leave bits 7 and 8 clear. This masks out the 2-bit field at
     * DIR_STRIPE_SHIFT in WCI_SRAM_CONFIG.
     */
    public static final long DIR_STRIPE_MASK = 0xfffffffffffffe7fL;
    private final int DIR_STRIPE_SHIFT =  7;

    /* JTAG device ids of the supported WCI 3.0, 3.1, 4.0, 4.1 and 4.2 parts. */
    static final int[] deviceIdList = { 0x14063049, 0x24063049, 0x14478049, 0x24478049, 0x34478049 };

    // E-cache fields
    private int[]  ecacheTab;
    /**
     * I2C bus holding the e-cache SEPROMs. DIMM i sits at address i + ecacheI2cAddrOffset on it.
     */
    private byte ecacheI2cbus;
    private int ecacheI2cAddrOffset;

    /**
     * Guards the read-mask-write of WCI_SW_ESR in clearLinkErrors, so concurrent clears of
     * different links cannot interleave between the read and the write.
     */
    private Object linkLock = new Object();

    /**
     * Indexed by Paroli.getPort(). A null slot means that link is down, which
     * printParoliLinkStatus relies on.
     */
    private Paroli parolisUp[] = new Paroli[MAX_NUM_PAROLIS_PER_WCI];
    /**
     * Only ever set, and only to true, by registerInit when this WCI's SFI port appears in the
     * domain's member set. getMode reads it.
     */
    private boolean wcMember;

    /** Some useful ASIC constants for use when building device trees. */

    public static final int RANGE_SIZE                = 0x20000000;
    /**
     * Slice group written by registerSramSlice. Its value is 0, so such entries carry only the
     * type bits.
     */
    public static final int WCI_NC2NID_UNREFERENCED_SLICE  = 0x0;
    /**
     * REGISTER_RANGE_START is 0x20000000 and SRAM_RANGE_START is 0x40000000. Every register
     * address below starts at 0x2000xxxx, inside the first of these.
     */
    public static final int REGISTER_RANGE_START            = RANGE_SIZE;
    public static final int SRAM_RANGE_START                = RANGE_SIZE * 2;
    /**
     * Spacing between consecutive entries of the register arrays: entry i is at base + i * 0x20.
     * For example, NC2NID entry 3 is at 0x20060060.
     */
    public static final int WCI_REGISTER_STRIDE             = 0x20;
    public static final int ROUTE_MAP_NORMAL                = 1;
    public static final int ROUTE_MAP_FAILOVER              = 2;
    public static final int ROUTE_MAP_SEC_FAILOVER          = 3;

    /**
     * Defines the different feature-sets that are available
     * with various WCI chip sets. The features attribute of the
     * wc-member node in NVCIROM contains bit flags made up from
     * combinations of the following values.
     */

    public static final int WCI_FEATURE_DIRECTORY = 0x1;
    public static final int WCI_FEATURE_ERRORS    = 0x2;
    public static final int WCI_FEATURE_TIMEOUT   = 0x4;
    public static final int WCI_FEATURE_ECC       = 0x8;
    /**
     * Checked by setWci3Link. When set in the domain's features, bit 3 of the link control value
     * is turned on.
     */
    public static final int WCI_FEATURE_FAILOVER  = 0x10;
    public static final int WCI_FEATURE_NUMA_BYPASS = 0x20;

    /**
      * Currently known WCI versions, as the JTAG component id
      * shifted right by 12 bits.
      */

    public static final int    WCI_VERSION_WCI1          = 83830;   // 0x14776
    public static final int    WCI_VERSION_WCI1_1        = 149366;  // 0x24776
    public static final int    WCI_VERSION_WCI2          = 82247;   // 0x14147
    /**
     * getWciVersion matches these against the component id shifted right by 12. For example,
     * device id 0x14063049 gives 0x14063 = 82019, which maps to WCI_3_0.
     */
    public static final int    WCI_VERSION_WCI3          = 82019;   // 0x14063
    public static final int    WCI_VERSION_WCI3_1        = 147555;  // 0x24063
    public static final int    WCI_VERSION_WCI4          = 83064;   // 0x14478
    public static final int    WCI_VERSION_WCI4_1        = 148600;  // 0x24478
    public static final int    WCI_VERSION_WCI4_2        = 214136;  // 0x34478

    /**
     * Also returned by getWciVersion for any revision without a case, including the WCI1 and WCI2
     * values above.
     */
    public static final int    UNSUPPORTED_WCI_VERSION   = 0;      // WCI not present

    public static final int    WCI_NOT_PRESENT           = 0;                        // default domain value
    /**
     * These codes grow with the part generation: 0 < 0x20 < 0x30 < 0x31 < 0x40 < 0x41 < 0x42. That
     * ordering lets checks such as version < WCI_3_0 reject both "not present" and WCI 2.
     */
    public static final int    WCI_2                     = WCI_NOT_PRESENT ^ 0x20;   // 0x20
    public static final int    WCI_3_0                   = WCI_2 ^ 0x10;             // 0x30
    public static final int    WCI_3_1                   = WCI_3_0 ^ 0x1;            // 0x31
    public static final int    WCI_4_0                   = WCI_NOT_PRESENT ^ 0x40;   // 0x40
    public static final int    WCI_4_1                   = WCI_4_0 ^ 0x1;            // 0x41
    public static final int    WCI_4_2                   = WCI_4_0 ^ 0x2;            // 0x42

    /** Register definitions. */

    public static final int WCI_SHADOW_ADDR                 = 0x20000000;
    public static final int WCI_SRAM_ARRAY                  = 0x20000000 ;
    public static final int ENTRIES_WCI_SRAM_ARRAY          = 0x1000000 ;
    public static final int WCI_SHADOW_DATA                 = 0x20000020 ;
    /**
     * Written whole by generalRegisterInit, then read and extended by rsmRegInit. setStripeBits
     * later rewrites only bits 20-23.
     */
    public static final int WCI_CONFIG                      = 0x20000040 ;
    public static final int WCI_DOMAIN_CONFIG               = 0x20000060 ;
    public static final int WCI_LOCAL_DEVICE_ID             = 0x20000080 ;
    public static final int WCI_RESET_CONFIG                = 0x200000A0 ;
    public static final int WCI_RESET_STATUS                = 0x200000C0 ;
    public static final int WCI_ID                          = 0x200000E0 ;
    public static final int WCI_BOARD2CNID_CONTROL          = 0x20000100 ;
    public static final int WCI_CSR_CONTROL                 = 0x20000120 ;
    public static final int WCI_ERROR_SUMMARY               = 0x20000160 ;
    public static final int WCI_ERROR_PAUSE_TIMER_HOLD      = 0x20000180 ;
    public static final int WCI_FIRST_ERROR_TIME            = 0x200001A0 ;
    public static final int WCI_CSRA_ESR                    = 0x200001C0 ;
    public static final int WCI_CSRA_ESR_MASK               = 0x200001E0 ;
    public static final int WCI_CSRA_STATUS                 = 0x20000200 ;
    public static final int WCI_CSRA_TIMEOUT_CONFIG         = 0x20000220 ;
    public static final int WCI_DC_ESR                      = 0x20000240 ;
    public static final int WCI_DC_ESR_MASK                 = 0x20000260 ;
    public static final int WCI_DCO_STATE                   = 0x20000280 ;
    public static final int WCI_DCO_CE_COUNT                = 0x200002A0 ;
    public static final int WCI_DCI_STATE                   = 0x200002C0 ;
    public static final int WCI_HLI_STRANGE_PKT_1           = 0x200002E0 ;
    public static final int WCI_HLI_STRANGE_PKT_0           = 0x20000300 ;
    public static final int WCI_HLI_ESR                     = 0x20000320 ;
    public static final int WCI_HLI_ESR_MASK                = 0x20000340 ;
    public static final int WCI_HLI_STATE                   = 0x20000360 ;
    public static final int WCI_SFQ_ESR                     = 0x20000380 ;
    public static final int WCI_SFQ_ESR_MASK                = 0x200003A0 ;
    public static final int WCI_SFQ_STATE                   = 0x200003C0 ;
    public static final int WCI_ERROR_INDUCEMENT            = 0x200003E0 ;
    public static final int WCI_UE_DIRECTION                = 0x20000400 ;
    public static final int WCI_JNK_ROUTE_MAP0              = 0x20002000 ;
    public static final int WCI_JNK_ROUTE_MAP1              = 0x20002020 ;
    public static final int WCI_STICK_RATE                  = 0x20004000 ;
    public static final int WCI_STICK                       = 0x20004020 ;
    public static final int WCI_MISC_CTR                    = 0x20006000 ;
    public static final int WCI_MISC_CTR_CTL                = 0x20006020 ;
    public static final int WCI_MONITOR_PINS                = 0x20006040 ;
    public static final int WCI_SRAM_CONFIG                 = 0x20010000 ;
    public static final int WCI_CLUSTER_MEMBERS_BITS        = 0x20010080 ;
    /**
     * ENTRIES_ constants give the entry count of the array register just before them. Each entry
     * sits WCI_REGISTER_STRIDE apart from the last.
     */
    public static final int ENTRIES_WCI_CLUSTER_MEMBERS_BITS = 0x4 ;
    public static final int WCI_NC_SLICE_CONFIG_ARRAY       = 0x20010200 ;
    /**
     * generalRegisterInit zeroes all 8 entries, from 0x20010200 to 0x200102E0.
     */
    public static final int ENTRIES_WCI_NC_SLICE_CONFIG_ARRAY = 8 ;
    public static final int WCI_CLUSTER_CTR_CTL             = 0x20010300 ;
    public static final int WCI_SRAM_STATUS                 = 0x20010320 ;
    public static final int WCI_SRAM_CE_COUNT               = 0x20010340 ;
    public static final int WCI_SRAM_ECC_ADDRESS            = 0x20010360 ;
    public static final int WCI_CCI_ESR                     = 0x20010380 ;
    public static final int WCI_CCI_ESR_MASK                = 0x200103A0 ;
    public static final int WCI_CCI_ROUTE_MAP0              = 0x200103C0 ;
    public static final int WCI_CCI_ROUTE_MAP1              = 0x200103E0 ;
    public static final int WCI_CLUSTER_WRITE_LOCKOUT       = 0x20010480 ;
    public static final int ENTRIES_WCI_CLUSTER_WRITE_LOCKOUT = 0x4 ;

    /* CAG Registers   */
    public static final int WCI_CLUSTER_CONFIG              = 0x20020000 ;
    public static final int WCI_CA_FREEZE                   = 0x20020020 ;
    public static final int WCI_CA_BUSY                     = 0x20020040 ;
    public static final int WCI_CA_FIRST_PACKET_0           = 0x20020060 ;
    public static final int WCI_CA_FIRST_PACKET_1           = 0x20020080 ;
    public static final int WCI_CA_ECC_ADDRESS              = 0x200200A0 ;
    public static final int WCI_CA_ERROR_TRANSACTION        = 0x200200C0 ;
    public static final int WCI_CA_TIMEOUT_CONFIG           = 0x200200E0 ;
    public static final int WCI_CA_CONFIG                   = 0x20020100 ;
    public static final int WCI_CA_ESR_0                    = 0x20020120 ;
    public static final int WCI_CA_ESR_1                    = 0x20020140 ;
    public static final int WCI_CA_ESR_MASK                 = 0x20020160 ;
    public static final int WCI_CLUSTER_SYNC                = 0x20020180 ;

    public static final int WCI_BOARD2CNID_ARRAY            = 0x20030000 ;
    public static final int ENTRIES_WCI_BOARD2CNID_ARRAY    = 0x36 ;
    public static final int WCI_INID2DNID_ARRAY             = 0x20030800 ;
    public static final int ENTRIES_WCI_INID2DNID_ARRAY     = 0x40 ;

    /* RAG Registers */
    public static final int WCI_RA_FREEZE                   = 0x20031000 ;
    public static final int WCI_RA_BUSY                     = 0x20031020 ;
    public static final int WCI_RA_FIRST_ERROR_AGENT        = 0x20031040 ;
    public static final int WCI_RA_FIRST_PACKET_0           = 0x20031060 ;
    public static final int WCI_RA_FIRST_PACKET_1           = 0x20031080 ;
    public static final int WCI_RA_ECC_ADDRESS              = 0x200310A0 ;
    public static final int WCI_RA_ERROR_TRANSACTION_0      = 0x200310C0 ;
    public static final int WCI_RA_ERROR_TRANSACTION_1      = 0x200310E0 ;
    public static final int WCI_RA_TIMEOUT_CONFIG           = 0x20031100 ;
    public static final int WCI_RA_ESR_0                    = 0x20031120 ;
    public static final int WCI_RA_ESR_1                    = 0x20031140 ;
    public static final int WCI_RA_ESR_MASK                 = 0x20031160 ;
    public static final int WCI_RA_STATUS_ARRAY             = 0x20031400 ;
    public static final int ENTRIES_WCI_RA_STATUS_ARRAY     = 0x20 ;
    public static final int WCI_RA_STATUS_2_ARRAY           = 0x20031800 ;
    public static final int ENTRIES_WCI_RA_STATUS_2_ARRAY   = 0x20 ;
    public static final int WCI_RA_WRITE_LOCKOUT_STATUS     = 0x20031C00 ;
    public static final int WCI_RAG_ROUTE_MAP0              = 0x20031C20 ;
    public static final int WCI_RAG_ROUTE_MAP1              = 0x20031C40 ;
    public static final int WCI_CLUSTER_ERROR_STATUS_ARRAY  = 0x20032000 ;
    public static final int ENTRIES_WCI_CLUSTER_ERROR_STATUS_ARRAY = 0x100 ;
    public static final int WCI_CLUSTER_ERROR_COUNT         = 0x20034000 ;

    /* HAG Registers   */
    public static final int WCI_HA_FREEZE                   = 0x20040000 ;
    public static final int WCI_HA_BUSY                     = 0x20040020 ;
    public static final int WCI_HA_FIRST_ERROR_AGENT        = 0x20040040 ;
    public static final int WCI_HA_FIRST_PACKET_0           = 0x20040060 ;
    public static final int WCI_HA_FIRST_PACKET_1           = 0x20040080 ;
    public static final int WCI_HA_ECC_ADDRESS              = 0x200400A0 ;
    public static final int WCI_HA_ERROR_ADDRESS            = 0x200400C0 ;
    public static final int WCI_HA_TIMEOUT_CONFIG           = 0x200400E0 ;
    public static final int WCI_HA_ESR_0                    = 0x20040100 ;
    public static final int WCI_HA_ESR_1                    = 0x20040120 ;
    public static final int WCI_HA_HW_ERR_STATUS            = 0x20040140 ;
    public static final int WCI_HA_ESR_MASK                 = 0x20040160 ;
    public static final int WCI_PROBE_MEMORY                = 0x20040180 ;
    public static final int WCI_HA_STATUS_ARRAY             = 0x20040200 ;
    public static final int ENTRIES_WCI_HA_STATUS_ARRAY     = 0x10 ;
    public static final int WCI_HA_STATUS_2_ARRAY           = 0x20040400 ;
    public static final int ENTRIES_WCI_HA_STATUS_2_ARRAY   = 0x10  ;
    public static final int WCI_HA_CONFIG                   = 0x20040600 ;
    public static final int WCI_HAG_ROUTE_MAP0              = 0x20040620 ;
    public static final int WCI_HAG_ROUTE_MAP1              = 0x20040640 ;
    public static final int WCI_EMISS_CNTL_ARRAY            = 0x20042000 ;
    public static final int ENTRIES_WCI_EMISS_CNTL_ARRAY    = 0x10 ;
    public static final int WCI_EMISS_DATA_ARRAY            = 0x20042200 ;
    public static final int ENTRIES_WCI_EMISS_DATA_ARRAY    = 0x10 ;
    public static final int WCI_EMISS_RESET_CTL             = 0x20042400 ;
    public static final int WCI_GLOBAL_EMISS_COUNTER        = 0x20042420 ;

    /* SA Registers    */
    public static final int WCI_SA_FREEZE                   = 0x20050000 ;
    public static final int WCI_SA_BUSY                     = 0x20050020 ;
    public static final int WCI_SA_FIRST_ERROR_AGENT        = 0x20050040 ;
    public static final int WCI_SA_FIRST_PACKET_0           = 0x20050060 ;
    public static final int WCI_SA_FIRST_PACKET_1           = 0x20050080 ;
    public static final int WCI_SA_ECC_ADDRESS              = 0x200500A0 ;
    public static final int WCI_SA_TIMEOUT_CONFIG           = 0x200500C0 ;
    public static final int WCI_SA_ESR_0                    = 0x200500E0 ;
    public static final int WCI_SA_HW_ERR_STATE             = 0x20050100 ;
    public static final int WCI_SA_ESR_MASK                 = 0x20050120 ;
    public static final int WCI_SA_STATUS_ARRAY             = 0x20050200 ;
    public static final int ENTRIES_WCI_SA_STATUS_ARRAY     = 0x8 ;
    public static final int WCI_SA_STATUS_2_ARRAY           = 0x20050300 ;
    public static final int ENTRIES_WCI_SA_STATUS_2_ARRAY   = 0x8 ;
    public static final int WCI_SA_STATUS_3_ARRAY           = 0x20050400 ;
    public static final int ENTRIES_WCI_SA_STATUS_3_ARRAY   = 0x8 ;
    public static final int WCI_SA_STATUS_4_ARRAY           = 0x20050500 ;
    public static final int ENTRIES_WCI_SA_STATUS_4_ARRAY   = 0x8 ;
    public static final int WCI_SA_STATUS_5_ARRAY           = 0x20050600 ;
    public static final int ENTRIES_WCI_SA_STATUS_5_ARRAY   = 0x8 ;
    public static final int WCI_SA_STATUS_6_ARRAY           = 0x20050700 ;
    public static final int ENTRIES_WCI_SA_STATUS_6_ARRAY   = 0x8 ;
    public static final int WCI_SAG_ROUTE_MAP0              = 0x20050800 ;
    public static final int WCI_SAG_ROUTE_MAP1              = 0x20050820 ;

    /**
     * 256 entries, from 0x20060000 to 0x20061FE0. generalRegisterInit zeroes them all, and
     * registerSlice writes only entries 128-255.
     */
    public static final int WCI_NC2NID_ARRAY                = 0x20060000 ;
    public static final int ENTRIES_WCI_NC2NID_ARRAY        = 0x100 ;

    /* SFI Registers */
    public static final int WCI_SFI_TRANSID_ALLOC           = 0x20062000 ;
    public static final int WCI_SFI_ESR                     = 0x20062020 ;
    public static final int WCI_SFI_ESR_MASK                = 0x20062040 ;
    public static final int WCI_SFI_STATE                   = 0x20062060 ;
    public static final int WCI_SFI_STATE1                  = 0x20062080 ;
    public static final int WCI_SFI_CTR1_MASK               = 0x20064000 ;
    public static final int WCI_SFI_CTR1_MATCH_TRANSACTION  = 0x20064020 ;
    public static final int WCI_SFI_CTR1_MATCH              = 0x20064040 ;
    public static final int WCI_SFI_CTR0_MASK               = 0x20064060 ;
    public static final int WCI_SFI_CTR0_MATCH_TRANSACTION  = 0x20064080 ;
    public static final int WCI_SFI_CTR0_MATCH              = 0x200640A0 ;
    public static final int WCI_SFI_ANALYZER                = 0x200640C0 ;
    public static final int WCI_SFI_ROUTE_MAP0              = 0x200640E0 ;
    public static final int WCI_SFI_ROUTE_MAP1              = 0x20064100 ;

    public static final int WCI_LINK_ESR                    = 0x20070000 ;
    public static final int WCI_LINK_ESR_MASK               = 0x20070100 ;
    public static final int WCI_SW_ESR                      = 0x20070120 ;
    public static final int WCI_SW_ESR_MASK                 = 0x20070140 ;
    /**
     * One control register per link, for links 0-2. resetLinkControlReg addresses it as base +
     * link * 0x20.
     */
    public static final int WCI_SW_LINK_CONTROL             = 0x20070200 ;
    public static final int ENTRIES_WCI_SW_LINK_CONTROL     = 0x3 ;
    public static final int WCI_SW_LINK_ERROR_COUNT         = 0x20070300 ;
    public static final int ENTRIES_WCI_SW_LINK_ERROR_COUNT = 0x3 ;
    public static final int WCI_SW_LINK_STATUS              = 0x20070400 ;
    public static final int ENTRIES_WCI_SW_LINK_STATUS      = 0x3 ;
    public static final int WCI_SW_CONFIG                   = 0x20070500 ;
    public static final int WCI_SW_STATUS                   = 0x20070520 ;
    public static final int WCI_LINK_CTR_CTL                = 0x20070600 ;
    public static final int ENTRIES_WCI_LINK_CTR_CTL        = 0x3 ;
    public static final int WCI_LPBK_CTR_CTL                = 0x20070700 ;
    public static final int WCI_LINK_CTR                    = 0x20070800 ;
    public static final int ENTRIES_WCI_LINK_CTR            = 0x3 ;
    public static final int WCI_LPBK_CTR                    = 0x20070900 ;
    public static final int WCI_SW_ESR_A                    = 0x20070920 ;
    public static final int WCI_SW_ESR_A_MASK               = 0x20070940 ;
    public static final int WCI_LC_ROUTE_MAP0               = 0x20070960 ;
    public static final int WCI_LC_ROUTE_MAP1               = 0x20070980 ;
    public static final int WCI_FO_ROUTE_MAP                = 0x200709A0 ;
    public static final int WCI_SEC_FO_ROUTE_MAP            = 0x200709C0 ;

    public static final int WCI_FO_TNID_MAP                 = 0x200709E0 ;

    /* Paroli Registers */
    private final int SW_LINK_CONTROL_XMIT_ENABLE        = 0x00001000 ;
    private final int SW_LINK_CONTROL_LINK_STATE_IN_USE  = 0x00000003 ;

    /* Additional register definitions */
    public static final int WCI_CA_ERROR_TRANSACTION_2 =	0x200201C0;	
    public static final int WCI_CA_TIMEOUT_CONFIG_2 =	0x200201A0;	
    public static final int WCI_DIF_TIMEOUT_CNTL =	0x20000440;	
    public static final int WCI_DIF_TIMEOUT_COUNT =	0x20000460;	
    public static final int WCI_DNID2GNID =	0x20070C00;	
    public static final int WCI_GENERATES_CESR_NUMBER =	0x20000420;	
    /**
     * These two addresses are the same as WCI_LC_ROUTE_MAP0 and WCI_LC_ROUTE_MAP1. A write through
     * either name changes the same register.
     */
    public static final int WCI_GNID_MAP0 =	0x20070960;	
    public static final int WCI_GNID_MAP1 =	0x20070980;	
    public static final int WCI_INT_DEST_BUSY_COUNT =	0x20034020;	
    public static final int WCI_MAX =	0x20000480;	
    public static final int WCI_OS_CLUSTER_DISABLE =	0x20034140;	
    public static final int WCI_QLIM_2REQ_PRIORITY =	0x20034060;	
    public static final int WCI_QLIM_3REQ_PRIORITY =	0x20034040;	
    public static final int WCI_QLIM_CAG_TIMER =	0x20020200;	
    public static final int WCI_QLIM_CIQ_TIMER =	0x20034120;	
    public static final int WCI_QLIM_CONFIG_CAG =	0x200201E0;	
    public static final int WCI_QLIM_CONFIG_CIQ =	0x200340C0;	
    public static final int WCI_QLIM_CONFIG_NIQ =	0x200340A0;	
    public static final int WCI_QLIM_CONFIG_PIQ =	0x20034080;	
    public static final int WCI_QLIM_NIQ_TIMER =	0x20034100;	
    public static final int WCI_QLIM_PIQ_TIMER =	0x200340E0;	
    public static final int WCI_QLIM_SORT_CIQ =	0x20064160;	
    public static final int WCI_QLIM_SORT_NIQ =	0x20064140;	
    public static final int WCI_QLIM_SORT_PIQ =	0x20064120;	
    public static final int WCI_SC_CLUSTER_DISABLE =	0x20034160;	
    /**
     * Per-link retransmit register. clearLinkRexmit zeroes the entry at base + link * 0x20.
     */
    public static final int WCI_SW_LINK_REXMIT	     =	0x20070B00;
    public static final int ENTRIES_WCI_SW_LINK_REXMIT = 0x3 ;

    /**
     * Must stay index-aligned with errRegNames, because dumpErrors decodes ecrs[i] under the name
     * errRegNames[i]. Both arrays hold 14 entries in the same order.
     */
    public static int[] errorRegisters = { WCI_CCI_ESR, WCI_RA_ESR_0, WCI_RA_ESR_1,
        WCI_HA_ESR_0, WCI_HA_ESR_1, WCI_SA_ESR_0, WCI_CA_ESR_0, WCI_CA_ESR_1, 
        WCI_CSRA_ESR, WCI_LINK_ESR, WCI_SFI_ESR, WCI_SFQ_ESR, WCI_DC_ESR, WCI_HLI_ESR};

    /**
     * Names used to find each register's field layout in WciRegisterDB. Entry i names
     * errorRegisters[i].
     */
    public static String[] errRegNames = { "wci_cci_esr",
        "wci_ra_esr_0", "wci_ra_esr_1", "wci_ha_esr_0", "wci_ha_esr_1", 
        "wci_sa_esr_0", "wci_ca_esr_0", "wci_ca_esr_1", "wci_csra_esr", 
        "wci_link_esr", "wci_sfi_esr", "wci_sfq_esr", "wci_dc_esr", "wci_hli_esr" };

    /**
     * ecacheTab must be non-null. Its length fixes the number of e-cache slots, and its values
     * become the DIMM sizes in fillWci. No hardware is touched here; present stays false until
     * initJtag.
     */
    WciAsic(RepeaterSbbcAsic sbbc, int instance, int[] ecacheTab, byte ecacheI2cbus, int ecacheI2cAddrOffset) {
        this.sbbc = sbbc;
        this.instance = instance;

        present = false;

        ecache  = new EcacheDimm[ecacheTab.length];
        this.ecacheTab = ecacheTab;
        this.ecacheI2cbus = ecacheI2cbus;
        this.ecacheI2cAddrOffset = ecacheI2cAddrOffset;
    }

    /** Creates the tree entries for the ecaches belonging to this WCI. */

    public void fillWci() {
        int i;

        // The DIMMs become children of this ASIC's own tree node.
        TreeNode sfNode = getNode();
        // The parent tree node's user object must be a SafariGroup, or this cast throws. Its SBBC
        // group supplies the SBBC and builds the SEPROM ops for each DIMM.
        SbbcGroup sg = ((SafariGroup) getNode().getParent().getUserObject()).sbbcGroup;

        for (i = 0; i< ecacheTab.length; i++) {
            // For instance 1 with an address offset of 4, DIMM 0 is named "WCI1/E0" at I2C address
            // 4, and DIMM 1 is "WCI1/E1" at address 5. The byte cast wraps any sum above 127.
            int eN = i;  // Ecache Number, relative to this WCI
            String dimmName = "WCI" + instance + "/E" + eN;
            int eSize = ecacheTab[i];
            byte addr = (byte) (i + ecacheI2cAddrOffset);

            LocalI2cPlace place;
            place = new LocalI2cPlace(sg.sbbc, ecacheI2cbus, addr, 
                    dimmName, SlotTypes.ECACHE_DIMM_CLASS, eN, eSize);
            SepromOps ops = sg.buildSops(place);
            EcacheDimm eDimm = new EcacheDimm(ops, null, eN, eSize);  
            // Stored at the same index as ecacheTab, so probeEcache and isEcachePresent can later
            // null out a failing DIMM.
            ecache[eN] = eDimm;
            TreeHelper.add(sfNode, eDimm);
        }
    }

    public int getInstance() {
        return instance;
    }

    /**
     * Every call reads the JTAG component id again. It returns a fresh register database only for
     * a recognized version. On an unsupported version or a JTAG failure it logs and returns null,
     * and each caller below checks for that.
     */
    public WciRegisterDB getWciRegisters() {

        WciRegisterDB db = null;

        try {
            if (getWciVersion() != UNSUPPORTED_WCI_VERSION) {
                db = new WciRegisterDB();
            } else {
                Chassis.logErrorSC("Unsupported Wci version");
            }
        } catch (JtagException e) {
            Chassis.logErrorSC(Msg.getMessage("WciAsic.wciVersionFailure"));
        }

        return db;
    }

    public void dumpRegs(boolean cooked) {

        // When no database can be built, nothing is printed beyond the error that getWiRegisters
        // already logged.
        WciRegisterDB db = getWciRegisters();
        if (db != null) {
            db.dumpRegisters(this, cooked);
        }
    }

    public void dumpReg(int addr, boolean cooked) {

        WciRegisterDB db = getWciRegisters();
        if (db != null) {
            db.printRegister(this, addr, cooked);
        }
    }

    public void printReg(String regName) {

        WciRegisterDB db = getWciRegisters();
        if (db != null) {
            db.printRegister(this, regName, true);
        }
    }

    /** Clear memory mapped error state for the Cpci/Wci. */

    public void clearErrors(Domain dom) throws HpuFailedException {
        // Ignores the domain and writes back the 14 registers in errorRegisters.
        clearErrors(errorRegisters);
    }

    /**
     * Reads each register and writes back the value read. A register with bit 15 set is held back
     * and written after the loop. If several have bit 15 set, only the last one in the array is
     * written. The first JTAG failure stops the pass, and it is logged.
     */
    public void clearErrors(int[] ecrs) {
        int reg, fatal;
        long e;

        // Find the full path to this object.
        try {
            TreeHelper.getPathForObject(this);
        } catch (ObjectNotFoundException e_) {
            toString();
        }

        try {
            // This loop clears all non-fatal registers,
            // and remembers the last fatal in order to
            // clear it at the end.
            fatal = 0;
            // A fatal value of 0 works as "none found" because every register address here is
            // nonzero (0x2000xxxx).
            for (int i = 0; i < ecrs.length; i++) {
                reg = ecrs[i];
                // clear the error bits unless it's fatal
                e = getLong(reg);
                if ((e & 0x8000) != 0) {  // check mask bit 15
                    fatal = reg;        // remember the fatal reg.
                } else {
                    setLong(reg, e);    // clear non-fatal error regs.
                }
            }
            // Now, clear the fatal error register found.
            if (fatal != 0) {
                setLong(fatal, getLong(fatal));
            }
        } catch (CommException e_) {
            Chassis.logErrorSC("WciAsic: error clearing ASIC error registers");
            Chassis.logErrorSCProc(e_.getMessage());
        }
    }

    /** Dumps relevant WCI ESR state */

    public void dumpErrors() {
        dumpErrors(errorRegisters);
    }

    /**
     * Prints only the registers that read nonzero. The hardware path appears once before the first
     * such register, a ">>> " prefix marks bit 15, and each value is decoded field by field. A
     * JTAG failure partway through still logs what was gathered. For example, if only wci_ha_esr_0
     * reads 0x8010, the output is the path, ">>> wci_ha_esr_0:" and its fields.
     */
    public void dumpErrors(int[] ecrs) {
        long l;
        boolean gotErrors = false;

        try {
            // The value is discarded. Only the JTAG failure path matters here, and it returns
            // before anything is built.
            getWciVersion(); // check if version is supported
        } catch (JtagException e) {
            Chassis.logErrorSC(Msg.getMessage("WciAsic.wciVersionFailure"));
            return;
        }

        WciRegisterDB db = getWciRegisters();
        if (db == null) 
            return;

        String tstr = hwPathname();

        // Starting with a line break puts the path header on its own line in the log.
        StringBuffer sb = new StringBuffer(Msg.eol);

        // Now, print details for the ones with bits set only
        try {
            for (int i = 0; i < ecrs.length; i++) {
              l = getLong(ecrs[i]);
              if (l != 0) {
                  if (gotErrors == false) {  
                      // print path name only if interesting registers
                      sb.append(tstr).append(Msg.eol);
                      gotErrors = true;
                  }
                  if ((l & 0x8000) != 0) {
                      sb.append(">>> ");
                  }
                  
                  // The lookup is by position, so a caller passing its own ecrs array must keep
                  // the errorRegisters order and at most 14 entries.
                  WciRegister reg = db.getRegister(errRegNames[i]);

                  if (reg == null) {
                      logErrorSC(Msg.getMessage("WciAsic.errorRegisterNotFound", new Object[] {errRegNames[i]}));
                  } else {
                      String regName = errRegNames[i];
                      String val = reg.printFields(l);
                      sb.append(regName + ":" + Msg.eol + val);
                  }
              }
            }
        } catch (JtagException e) {
            Chassis.logErrorSCProc(e.getMessage());
        }
        if (gotErrors) {
             Chassis.logErrorSC(sb.toString(), 6,
                                true, true);
             StdIO.println(sb.toString());
        }
    }

    /** Dumps the error registers of this WCI. */
    public void displayErrors(Domain dom) throws HpuFailedException {
        // Same output as dumpErrors(); the domain is not consulted.
        String tag = "WciAsic.displayErrors: ";
        dumpErrors(errorRegisters);
    }

    /** Not implemented; only logs an error. */
    public void enableErrors(Domain dom, boolean enable) throws HpuFailedException {
        String tag = "WciAsic.enableErrors: ";
        Chassis.logErrorSC(tag + "not implemented");
    }

    /** Not implemented; only logs an error. */
    public void logErrors(Domain dom, long errors) 
            throws HpuFailedException {
        String tag = "WciAsic.logErrors: ";
        Chassis.logErrorSC(tag + "not implemented");
    }

    /** Returns the JTAG device ids of the supported WCI parts. */
    public int[] getDeviceIdList() {
        // Returns the shared static array itself, so a caller that changes it changes it for every
        // instance.
        return deviceIdList;
    }

    /**
     * Probes each DIMM still present and sets its size to 10, replacing the size taken from
     * ecacheTab. A DIMM whose probe throws is dropped to null, so later loops skip it.
     */
    private void probeEcache() {
        for (int i = 0; i < ecache.length; i++) {
            if (ecache[i] != null) {
                try {
                    ecache[i].probe();
                    ecache[i].size = 10;
                } catch (CommException e) {
                    ecache[i] = null;
                }
            }
        }
    }

    /** prepare for test */
    public void prepare(Hpu cpciHpu) throws FailedHwException {
        // The Hpu argument is ignored. Preparation consists only of re-probing the e-caches.
        String tag = "WciAsic.prepare: ";
        probeEcache();
    }

    /** probe WCI */
    public void probe() throws FailedHwException {
        probeEcache();
    }

    /** test WCI */
    public void test() throws FailedHwException {
        // Always throws a RuntimeException, so callers must not expect a test run from this class.
        String tag = "WciAsic.test: ";
        throw new RuntimeException(tag + "not implemented");
    }

    /** set lock step mode */
    public void setLockStepMode(int mode, boolean runSlave) 
            throws FailedHwException, IllegalParameterException {
        String tag = "WciAsic.setLockStepMode: ";
        throw new RuntimeException(tag + "not implemented");
    }

    /** Clears the WCI error registers. */
    public void clearErrors() {
        String tag = "WciAsic.clearErrors: ";
        clearErrors(errorRegisters);
    }

    public Lm75 getTempSensor() {
        // Requires the owning Hpu to be an L1Hpu, or the cast throws. It returns the first entry
        // of that Hpu's sensor array.
        return ((L1Hpu) getHpu()).tempSensor[0];
    }

    public int getModuleRevision() throws FailedHwException {
        // savedDb is the database installed by initJtag. Before that call, or when it is another
        // JtagDB type, the revision reads as 0.
        if (savedDb instanceof WciJtagDB)
            return ((WciJtagDB) savedDb).getModuleRevision();
        else
            return 0;
    }
    
    public int getTemp() throws FailedHwException {
        // Goes through the parent safari group's Hpu control object, which must be a WciIoHpuCtl.
        return ((WciIoHpuCtl)getParent().hpu.hpuControl).getWciThermal().getTemp();
    }

    /** deconfigure WCI */
    public void deconfigure() {		 
        String tag = "WciAsic.deconfigure: ";
        // Always throws a RuntimeException.
        throw new RuntimeException(tag + "not implemented");
    }

    /** add-on env/FRUs. */
    public void addEnvironmental() {
    }

    /** Not implemented. */
    public String replaceThis() {
        String tag = "WciAsic.replaceThis: ";
        if (avoidCompilerError) {
            throw new RuntimeException(tag + "not implemented");
        }
        return null;
    }

    /**
     * Returns one element, the comm object set by initJtag. That element is null before initJtag
     * runs.
     */
    JtagComm[] getJtagCommArray() {
        String tag = "WciAsic.getJtagCommArray: ";
        JtagComm ret[] = new JtagComm[1];
        ret[0] = jregs;
        return ret;
    }

    /** 
      * initialize this ASIC
      * @see JtagDB
      */
    public void initJtag(JtagController jc, int asicDbType) 
            throws FailedHwException { 
        String tag = "WciAsic.initJtag: ";

        // Builds the JTAG database for the requested type. Any failure here happens before this
        // object's state changes.
        JtagDB asicDb = JtagDB.factoryChecked(asicDbType);
        WciJtagComm reg =  new WciJtagComm(sbbc, asicDb);

        // The BIST superclass uses these three values. They are copied from the same database that
        // is kept in savedDb.
        vectorLength= asicDb.vectorLen;
        sigsDef = asicDb.sigsDefault;
        signatureSamples = asicDb.signatureSamples;
        savedDb = asicDb;
        // jregs and regs refer to the same comm object, so register access and BIST access share
        // one JTAG path.
        jregs = reg;
        regs  = reg;
        // Set last, so an exception from the factory or the comm constructor leaves the ASIC
        // marked absent.
        present = true;
    }

    public boolean isPresent() {
        return present;
    }

    /**
     * True only if every slot is filled and its probe succeeds. It stops at the first failure and
     * nulls that slot, which also affects later calls. An empty ecache array yields true. Each
     * call repeats the hardware probes.
     */
    public boolean isEcachePresent() {
        for (int i = 0; i < ecache.length; i++) {
            if (ecache[i] == null)
                return false;
            try {
                ecache[i].probe();
            } catch (CommException e) {
                ecache[i] = null;
                return false;
            }
        }
        return true;
    }

    public long getLong(int addr) throws JtagException {
        // Requires initJtag to have set jregs. Both accessors pass the 0x2000xxxx addresses above
        // straight to the JTAG comm object.
        return jregs.getLong(addr);
    }

    public void setLong(int addr, long data) throws JtagException {
        jregs.setLong(addr, data);
    }

    /**
     * Initialization performed once a board is powered on to
     * set up the wci asics for RSM.
     */

    public void registerInit(Domain domain, int aid) 
          throws JtagException, SramException {
        // The domain's SSM node id seeds the node-id fields of WCI_CONFIG in generalRegisterInit.
        int nodeId = domain.getSsmNodeId();
        int[] memberSet = null;
        int features = 0;
	
        /* first, check if version is supported */
        int version = getWciVersion();

	    // Both "not present" (0) and WCI 2 (0x20) fall below WCI_3_0. They throw here, before any
	    // register is written.
	    if (version < WCI_3_0){
			throw new JtagException(Msg.getMessage("WciAsic.unsupportedWciVersion"));
        }
	    
	    // If NVCI has no valid value, memberSet stays null and features stays 0, so wcMember is
	    // left unchanged and initialization goes on.
	    try {
            memberSet = WciNvciHelper.getSsmWcis(domain);
            features = WciNvciHelper.getWciFeatures(domain);
        } catch (InvalidNvciValueException e) {
        }

        // The low 5 bits of the AID, the same value getSfiPort returns. For example, AID 0x3A
        // gives port 26 (0x1A). getAid may throw SramException, which propagates.
        int sfi_port = getAid() & 0x1F;


        /* see if this Wci is in the ssm-wc-member set */
        if (memberSet != null) {
            // Membership is a linear match of this port against the NVCI list. The first hit is
            // enough.
            for (int im = 0; im < memberSet.length; im++) {
                if (sfi_port == memberSet[im]) {
                    wcMember = true;
                    break;
                }
            }
        }

	// initialize general domain-specific register fields
        generalRegisterInit(nodeId, features, aid);
	// initialize toggle bits

        toggleRegisterInit();

        rsmRegInit();
    }

    /** Maps the JTAG component revision to one of the WCI_x_y codes. */
    public int getWciVersion() 
          throws JtagException {

        long comp = 0;
        int  rev;
        int  wci_version;

        // Reads the component id of the WCI position on the WCI JTAG ring directly through the
        // controller. It does not use a memory-mapped register.
        comp = jregs.jtc.getComponentId(WciCpciIoSafariGroup.WCI_JTAG_RING, WciCpciIoSafariGroup.WCI_POSITION);

        // Dropping the low 12 bits leaves the revision key. For example, 0x24478049 >> 12 =
        // 0x24478 = 148600, which the switch maps to WCI_4_1 (0x41).
        rev = (int) (comp >> 12);
        wci_version = UNSUPPORTED_WCI_VERSION;

        switch(rev){
            case WCI_VERSION_WCI3:
                wci_version = WCI_3_0;
                break;
            case WCI_VERSION_WCI3_1:
                wci_version = WCI_3_1;
                break;
            case WCI_VERSION_WCI4:
                wci_version = WCI_4_0;
                break;
            case WCI_VERSION_WCI4_1:
                wci_version = WCI_4_1;
                break;
            case WCI_VERSION_WCI4_2:
                wci_version = WCI_4_2;
                break;
            default:
                // Every unmatched revision, the WCI1 and WCI2 values included, logs a warning and
                // returns UNSUPPORTED_WCI_VERSION (0).
                Chassis.logWarningSC(Msg.getMessage("WciAsic.unsupportedWciVersion"));
                break;
        };
            
        return wci_version;
    }

    private void generalRegisterInit(int nodeId, int domainWciFeatures, int aid) 
             throws JtagException {

        long cfg;
        long rmap;
        long smem;
        long top16M = 0x2000;

        // Only the low 4 bits of the node id are used. They go both into bits 15-18 and into bits
        // 0-3.
        long nidBits = nodeId & 0x0f;

        //WCI Control Register
        cfg = 0x1c5000f00000L | (nidBits << 15) | ((long) ((nodeId << 3) &
                0x1f) << 9) | ((long) aid << 4) | (nidBits << 0);

        setLong(WCI_CONFIG,cfg);

        // SRAM config, including the sram size
        smem = 0x00007c000L;
        // The size field is read back from the current SRAM config and moved up two bits. For
        // example, size 2 gives 0x8, so smem becomes 0x7c008. getSramSize returns 0 on a failed
        // read.
        smem |= (getSramSize()<<2);
        smem &= ~top16M;

        setLong(WCI_SRAM_CONFIG, smem);

        // clear the NC2NID and NC slice config tables
        for (int i = 0; i < ENTRIES_WCI_NC2NID_ARRAY; i++) {
            setLong(WCI_NC2NID_ARRAY + i * WCI_REGISTER_STRIDE, 0L);
        }
        for (int i = 0; i < ENTRIES_WCI_NC_SLICE_CONFIG_ARRAY; i++) {
            setLong(WCI_NC_SLICE_CONFIG_ARRAY + i * WCI_REGISTER_STRIDE, 0L);
        }

        long interr = 0x3ffc00000000L; 
        setLong(WCI_ERROR_INDUCEMENT, interr);
        setLong(WCI_CSR_CONTROL, 0L);
        setLong(WCI_LOCAL_DEVICE_ID, 0xffffffffL);

        // 48 set bits go to all four route maps. Within registerInit, rsmRegInit replaces all four
        // soon after.
        rmap = 0xffffffffffffL;
        setLong(WCI_JNK_ROUTE_MAP0, rmap);
        setLong(WCI_JNK_ROUTE_MAP1, rmap);
        setLong(WCI_FO_ROUTE_MAP, rmap);
        setLong(WCI_SEC_FO_ROUTE_MAP, rmap);

        // 1000 shifted to bit 40, plus bits 4 and 2, gives 0x3e80000000014. rsmRegInit later adds
        // bits 3 and 16.
        setLong(WCI_SW_CONFIG, 0L | (1000L << 40) | 0x10L | 0x4L);

        setLong(WCI_RA_FREEZE, 0L);
        setLong(WCI_HA_FREEZE, 0L);
        setLong(WCI_SA_FREEZE, 0L);
        setLong(WCI_CA_FREEZE, 0L);

        setLong(WCI_HA_CONFIG, 0x80L);
        setLong(WCI_CLUSTER_MEMBERS_BITS, 0L);
        setLong(WCI_BOARD2CNID_CONTROL, 0L);
        setLong(WCI_CLUSTER_SYNC, 0L);
        setLong(WCI_CA_CONFIG, 0x3fL);
        setLong(WCI_DIF_TIMEOUT_CNTL, 0xcffL);
        setLong(WCI_STICK_RATE, 0x1000000000000L);
        setLong(WCI_GENERATES_CESR_NUMBER, 0xffffffffL);

        // PIQ, NIQ and CIQ receive one shared 64-bit value; CAG receives a separate literal.
        setLong(WCI_QLIM_CONFIG_CAG, -4602679884324405257L);
        setLong(WCI_QLIM_3REQ_PRIORITY, 0x55555555L);
        setLong(WCI_QLIM_2REQ_PRIORITY, 0L);
        long qlim = -4602679884323356681L;
        setLong(WCI_QLIM_CONFIG_PIQ, qlim);
        setLong(WCI_QLIM_CONFIG_NIQ, qlim);
        setLong(WCI_QLIM_CONFIG_CIQ, qlim);
        setLong(WCI_OS_CLUSTER_DISABLE, 0L);
        setLong(WCI_SC_CLUSTER_DISABLE, 0L);
        setLong(WCI_QLIM_SORT_PIQ, 0xffffffffL);
        setLong(WCI_QLIM_SORT_NIQ, 0L);
        setLong(WCI_QLIM_SORT_CIQ, 0L);
    }

    /**
     * Writes each of 16 error status registers with the value just read from it. These are the 14
     * in errorRegisters plus WCI_SW_ESR and WCI_SW_ESR_A. There is no bit-15 deferral here, and a
     * JTAG failure aborts the remaining registers.
     */
    private void toggleRegisterInit() throws JtagException {

        //Error Status Registers 
        setLong(WCI_RA_ESR_0, getLong(WCI_RA_ESR_0));
        setLong(WCI_RA_ESR_1, getLong(WCI_RA_ESR_1));
        setLong(WCI_HA_ESR_0, getLong(WCI_HA_ESR_0));
        setLong(WCI_HA_ESR_1, getLong(WCI_HA_ESR_1));
        setLong(WCI_SA_ESR_0, getLong(WCI_SA_ESR_0));
        setLong(WCI_CA_ESR_0, getLong(WCI_CA_ESR_0));
        setLong(WCI_CA_ESR_1, getLong(WCI_CA_ESR_1));
        setLong(WCI_CSRA_ESR, getLong(WCI_CSRA_ESR));
        setLong(WCI_CCI_ESR, getLong(WCI_CCI_ESR));
        setLong(WCI_DC_ESR, getLong(WCI_DC_ESR));
        setLong(WCI_HLI_ESR, getLong(WCI_HLI_ESR));
        setLong(WCI_SFI_ESR, getLong(WCI_SFI_ESR));
        setLong(WCI_SFQ_ESR, getLong(WCI_SFQ_ESR));
        setLong(WCI_LINK_ESR, getLong(WCI_LINK_ESR));
        setLong(WCI_SW_ESR, getLong(WCI_SW_ESR));
        setLong(WCI_SW_ESR_A, getLong(WCI_SW_ESR_A));
    }


    private void rsmRegInit() throws JtagException{

        long ctl;
        long rmap;

        // Read-modify-write keeps the node id, AID and stripe fields from generalRegisterInit and
        // adds bits 27 and 25.
        ctl = getLong(WCI_CONFIG);
        ctl |= 0x8000000L;
        ctl |= 0x2000000L;
        setLong(WCI_CONFIG, ctl);

        // Adds bit 5 to the SRAM config, keeping the size field written earlier.
        setLong(WCI_SRAM_CONFIG, getLong(WCI_SRAM_CONFIG) | 0x20L);

        ctl = getLong(WCI_SW_CONFIG);
        // Adds bits 3 and 16 to the SW config value from generalRegisterInit, giving 0x3e80000010
        // 01c.
        ctl |= 0x10008L;
            setLong(WCI_SW_CONFIG, ctl);

        // Written after the SRAM and SW config so those read-modify-writes see the
        // generalRegisterInit values.
        setLong(WCI_CLUSTER_CONFIG, 0L);


        // The binary pattern 011 repeated sixteen times across 48 bits. It goes to the JNK,
        // failover, secondary failover and LC route maps. Because of the shared addresses, the LC
        // maps are also the GNID maps.
        rmap = 0x6db6db6db6dbL;
        setLong(WCI_JNK_ROUTE_MAP0, rmap);
        setLong(WCI_JNK_ROUTE_MAP1, rmap);

        setLong(WCI_FO_ROUTE_MAP, rmap);
        setLong(WCI_SEC_FO_ROUTE_MAP, rmap);
        setLong(WCI_LC_ROUTE_MAP0, rmap);
        setLong(WCI_LC_ROUTE_MAP1, rmap);
    }


    /** Sets the RSM timeout registers. */
    public void wci3RsmTimeouts() throws JtagException {  

        // These values differ from those in setWci3TimeoutConfig. This path ends by writing 0 to
        // WCI_ERROR_PAUSE_TIMER_HOLD, where that method writes 7.
        setLong(WCI_CA_TIMEOUT_CONFIG_2, 0x15007ffL);
        setLong(WCI_RA_TIMEOUT_CONFIG, -50384641L);
        setLong(WCI_HA_TIMEOUT_CONFIG, 0x030ffL);
        setLong(WCI_SA_TIMEOUT_CONFIG, 0x030ffL);
        setLong(WCI_CA_TIMEOUT_CONFIG, 216172782935865343L);
        setLong(WCI_CSRA_TIMEOUT_CONFIG, 0x1effffL);

        setLong(WCI_ERROR_PAUSE_TIMER_HOLD, 0L); //disable error pause timer
    }



    /** Does nothing for the WCI. */
    public void setNodeId(int snid) throws FailedHwException {
    }

    public void setSsmTimeouts() throws JtagException {

        // Unlike registerInit, an unsupported version returns silently here without writing
        // anything.
        int version = getWciVersion(); /* first, check if version is supported */
        if (version < WCI_3_0)
            return ;

        setWci3TimeoutConfig();

    }

    /** Resets the SW link control register of the given link. */
    public long resetLinkControlReg(int link) throws JtagException {

        long ctl;

        // The same fixed value is written for every link and returned to the caller.
        ctl = 0x4003fc00000110L;
        // Only links 0-2 are accepted. An invalid link throws before any register access.
        if (link < 0 || link > 2)
            throw new IllegalArgumentException(Msg.getMessage("WciAsic.invalidLink", 
                        new Object[] { new Integer(link) }));

        // For example, link 2 is written at 0x20070200 + 2 * 0x20 = 0x20070240.
        setLong(WCI_SW_LINK_CONTROL + WCI_REGISTER_STRIDE * link, ctl);
        return ctl;

    }

    /** The WCI and SW-link control registers are initialized now and 
      * after failover's */
    public void setWciLink(Domain domain, int cntlAddr) 
            throws JtagException {

        // Versions below 3.0 are left untouched. There is no error and no write.
        if (getWciVersion() < WCI_3_0)
            return;
        setWci3Link(domain, cntlAddr);
    }

    private void setWci3Link(Domain domain, int cntlAddr) 
            throws JtagException {

        long ctl0;

        // A wc-member entry under the domain tag plus "." marks this side as the slave
        // configuration.
        boolean slaveCpci = WciNvciHelper.getWcMember(domain.getTag() + ".");
   
        int features = WciNvciHelper.getWciFeatures(domain);

        // The value read and written here is the one at address `cntlAddr`.
        ctl0 = getLong(cntlAddr);

        //synch link mode
        ctl0 &= (~0x40000000000000L);
        ctl0 |= 0x30000000000000L;
        ctl0 |= 0x04L;
        ctl0 |= 0x0500000000000L;

        // Bit 3 follows the failover feature flag, but it is only ever set here, never cleared.
        if ((features & WCI_FEATURE_FAILOVER) != 0)
            ctl0 |= (1L << 3);
			    
        // Bits 9 and 5 are kept exclusive: a slave gets bit 9 without bit 5, and any other
        // configuration gets bit 5 without bit 9.
        if(slaveCpci){
            ctl0 |= (1L << 9);  //bit 9 (slave config) = 1
            ctl0 &= 0xffffffffffffffdfL;  // clear bit 5
        } else {
            ctl0 &= 0xfffffffffffffdffL;  // clear bit 9
            ctl0 |= (1L << 5); // set bit 5
        }

        // Sets bits 0, 1 and 12. 0x1003 equals SW_LINK_CONTROL_XMIT_ENABLE |
        // SW_LINK_CONTROL_LINK_STATE_IN_USE.
        ctl0 |= 0x1003L;  
        setLong(cntlAddr, ctl0);
    }

    public long getErrors() {
        long esr = 0;
        try {
            // A failed read is logged and leaves the result 0, the same value as "no errors".
            esr = getLong(WCI_ERROR_SUMMARY);
        } catch (JtagException e) {
            Chassis.logErrorSCProc(e.getMessage());
        }
        return esr;
    }

    /** Sets the error mask registers. */

    public void setErrorMasks(Domain domain, int link)
            throws JtagException {

        // The domain and link arguments are not used. The same masks are written for every call.
        long ctl; // control register setups

        // Each mask is built from scratch and written whole. The results are RA 0xf0000, HA 0xc38,
        // SA 0x70, CA 0x27ae2, CSRA 0x4c and DC 0x104. SFI and SFQ get 0, link gets 0x1db and SW
        // gets 0xe08. The CCI and HLI masks are not written here.
        ctl = 0L;
        ctl |= 0x00080000;
        ctl |= 0x00040000;
        ctl |= 0x00020000;
        ctl |= 0x00010000;
        setLong(WCI_RA_ESR_MASK, ctl );

        ctl = 0L;
        ctl |= 0x800L;
        ctl |= 0x400L;
        ctl |= 0x20L;
        ctl |= 0x10L;
        ctl |= 0x8L;
        setLong(WCI_HA_ESR_MASK, ctl);

        ctl = 0L;
        ctl |= 0x40L;
        ctl |= 0x20L;
        ctl |= 0x10L;
        setLong(WCI_SA_ESR_MASK, ctl);

        ctl = 0L;
        ctl |= 0x20000L;
        ctl |= 0x4000L;
        ctl |= 0x2000L;
        ctl |= 0x1000L;
        ctl |= 0x800L;
        ctl |= 0x200L;
        ctl |= 0x80L;
        ctl |= 0x40L;
        ctl |= 0x20L;
        ctl |= 0x2L;
        setLong(WCI_CA_ESR_MASK, ctl);

        ctl = 0L;
        ctl |= 0x40L;
        ctl |= 0x8L;
        ctl |= 0x4L;
        setLong(WCI_CSRA_ESR_MASK, ctl);

        ctl = 0L;
        ctl |= 0x100L;
        ctl |= 0x4L;
        setLong(WCI_DC_ESR_MASK, ctl);

        setLong(WCI_SFI_ESR_MASK, 0L);
        setLong(WCI_SFQ_ESR_MASK, 0L);

        // link ESR
        ctl = 0L;
        ctl |= 0x100L;        // bit 8
        ctl |= 0x80L;         // bit 7
        ctl |= 0x40L;         // bit 6
        ctl |= 0x10L;         // bit 4
        ctl |= 0x8L;          // bit 3
        ctl |= 0x2L;          // bit 1
        ctl |= 0x1L;          // bit 0
        setLong(WCI_LINK_ESR_MASK, ctl);

        ctl = 0L;
        ctl |= 0x800L;        // bit 11
        ctl |= 0x400L;        // bit 10
        ctl |= 0x200L;        // bit  9
        ctl |= 0x8L;          // bit  3
        setLong(WCI_SW_ESR_MASK, ctl);
    }


    public void clearLinkErrors(int link) throws JtagException {
        long ctl = 0L;
        long mask;

        // Each link owns four SW_ESR bits, and each mask is the previous one shifted left by one
        // bit. Link 0 is bits 4, 9, 20 and 25 (0x2100210); link 1 is 0x4200420; link 2 is
        // 0x8400840. Any other link throws before any register access.
        switch (link) {
            case 0: mask = 0x2100210L;  break;
            case 1: mask = 0x4200420L;  break;
            case 2: mask = 0x8400840L;  break;
            default:
                    throw new IllegalArgumentException(Msg.getMessage("WciAsic.invalidLink",
                                new Object[] { new Integer(link) }));
        }

        synchronized (linkLock) {
            ctl = getLong(WCI_SW_ESR);
            // Only this link's bits survive the AND. The bits of the other links are written back
            // as 0.
            ctl = ctl & mask;
            setLong(WCI_SW_ESR, ctl);
        }
    }

    public void clearLinkRexmit(int link) throws JtagException {
        int port;

	    // The offset is computed before the range check, but it is used only after the check
	    // passes. For example, link 1 targets 0x20070B20.
	    port = WCI_REGISTER_STRIDE * link;
	    if (link < 0 || link > 2){
            throw new IllegalArgumentException(Msg.getMessage("WciAsic.invalidLink",
                        new Object[] { new Integer(link) }));
        }

        // A JTAG failure while reading the version or writing the register is swallowed. The
        // method then returns normally even though it declares JtagException.
        try {
            int version = getWciVersion();
            if (version != UNSUPPORTED_WCI_VERSION){ 
                   setLong( WCI_SW_LINK_REXMIT+port, 0);
            }
        } catch (JtagException e) {
            return;
        }
    }

    /** Sets the SSM timeout registers. */
    public void setWci3TimeoutConfig() 
             throws JtagException {
        // Public, so it can be called without the version check that setSsmTimeouts performs
        // first.
        long ctl;

        //RA Timeout Config
        ctl = 0x2000000000dL;
        setLong(WCI_RA_TIMEOUT_CONFIG,ctl);

        //HA Timeout Config
        ctl = 0xcL;
        setLong(WCI_HA_TIMEOUT_CONFIG, ctl);

        //SA Timeout Config
        ctl = 0xbL;
        setLong(WCI_SA_TIMEOUT_CONFIG, ctl);

        ctl = 0xc00000L;
        setLong(WCI_CA_TIMEOUT_CONFIG_2, ctl);

        ctl = 0x200000020004000L;
        setLong(WCI_CA_TIMEOUT_CONFIG, ctl);

        //CSRA Timeout Config
        ctl = 0x80808L;
        setLong(WCI_CSRA_TIMEOUT_CONFIG, ctl);

        // Writes 7 to the error pause timer hold, where wci3RsmTimeouts writes 0. Whichever method
        // runs last decides the value.
        ctl = 0x7L;
        setLong(WCI_ERROR_PAUSE_TIMER_HOLD, ctl);
    }


    public void setDomainConfig(int domainConfig) 
            throws JtagException {
        // Keeps only the low 16 bits. For example, 0x12345 becomes 0x2345, and -1 becomes 0xffff.
        long ctl = domainConfig & 0xffffL;
        setLong(WCI_DOMAIN_CONFIG, ctl);
    }

    /** Returns the SAFARI AID from the parent safari group. */
    public int getAid() throws SramException {
        WciCpciIoSafariGroup wg = getParent();
        // The AID comes from the parent safari group's WCI port.
        return wg.getAid(WciCpciIoSafariGroup.WCI_PORT);        
    }

    public WciCpciIoSafariGroup getParent() {
        // The parent tree node's user object must be a WciCpciIoSafariGroup, or this cast throws.
        return (WciCpciIoSafariGroup) getNode().getParent().getUserObject();
    }

    /**
     * Returns the Sierra/SFI portion of the AID of the WCI
     */
    public int getSfiPort() throws SramException {
        return getAid() & 0x1F;
    }

    /**
     * Registers a remote non-existent (missing) SRAM slice with an NC2NID entry.
     * @param sfiPort the SFI/AID port number on the Wci/Sierra which the SRAM is connected
     * @param slot the slot of the SRAM/slot in the domain
     * @throws JtagException if we cannot write to the NC2NID register.
     */
    public void registerSramSlice(int sfiPort, int slot) 
            throws JtagException {
        int port = 0;
        // Example: slot 3, port 5 gives (96 + 5) / 2 = 50. That is entry 128|50 = 178 at
        // 0x20061640, with value 0 | 16. Integer division makes ports 4 and 5 of the same slot
        // share one entry.
        port = sfiPort & 0x1F; /* port within Sierra for which to register SRAM slot */
        registerSlice( ((slot*32 + port)/2), WCI_NC2NID_UNREFERENCED_SLICE, 16L /*sys_data_stripe*/);
    }

    /**
     * Registers a remote device with an NC2NID entry.
     * @param id the remote device id of the remote device
     * @param sg the "stripe group" of the NC2NID entry
     */
    public void registerRemoteDevice(int id, int sg) 
            throws JtagException {
         // The stripe group is OR'd with 32. For example, id 7 and group 3 write 0x23 to entry 135
         // at 0x200610E0.
         registerSlice(id, sg, 32L /*sys_data_stripe*/);
    }

    private void registerSlice(int sliceNumber, int sliceGroup, long type) 
            throws JtagException {
        // entries are written in the upper half of the NC2NID table
        setLong(WCI_NC2NID_ARRAY + ((128|sliceNumber)*WCI_REGISTER_STRIDE), sliceGroup | type);
    }

    public boolean paroliPresent(int port){    //port for safari 0, 1, and 2
        // The port is ignored; the result is always true.
        return true; 
    }				 

    public void linkUp(Paroli parolit){

        int i;

        // A Paroli already held in any slot is ignored, so repeated linkUp calls do not inflate
        // numLinksUp. Otherwise getPort() must be 0-2 to index the array.
        for( i = 0; i < MAX_NUM_PAROLIS_PER_WCI; i++)
            if(parolisUp[i] == parolit) return;

        parolisUp[parolit.getPort()] = parolit;
        numLinksUp++;
    }

    public void linkDown(Paroli parolit){
        int i;

        // Clears every slot holding this Paroli and decrements the count for each one. A Paroli
        // not present changes nothing.
        for( i = 0; i < MAX_NUM_PAROLIS_PER_WCI; i++) {
            if(parolisUp[i] == parolit) {  //port for safari 0, 1, and 2
                numLinksUp--;
                parolisUp[i] = null;
            }
        }
    }

    /** Print the name, link status of the devices this Wci is connected to.*/
    public void printParoliLinkStatus(){
        int i;
        String s;

        // Logs one notice per link slot, 0 to 2. An up link is named by its Paroli's tree name,
        // and a down link by its number.
        for( i = 0; i < MAX_NUM_PAROLIS_PER_WCI; i++){
            if(parolisUp[i] != null){
                s = parolisUp[i].toTreeName() + " is UP";
                Chassis.logNoticeSC(s);
            } 
            else{
                s = "Link " + i + " " +  " is DOWN";
                Chassis.logNoticeSC(s);
            }
        }
    }

    public int getNumLinksUp() { 
        return numLinksUp; 
    }

    public void setLocalSafariPort (boolean enable) 
        throws FailedHwException {
        WciCpciIoSafariGroup wg = getParent();
        // The parent group performs the change, selecting this WCI by its instance number.
        wg.setWciLocalSafariPort(instance, enable);
    }

    /** Maps the SRAM size field to 4, 8 or 16; 0 for an unknown size. */

    public int getTotalMem(){
        int memsIn = 0;
        int v = 0;

        // The size field has two bits: 0 maps to 4, 1 to 8, 2 to 16, and 3 falls to the default,
        // 0. A failed read in getSramSize counts as field 0 and gives 4.
        v = (int)getSramSize();
        switch(v){
            case 1:
            case 5:
                memsIn = 8;
                break;
            case 2:
            case 6: 
                memsIn = 16;
                break;
            case 0: 
            case 4: 
                memsIn = 4;
                break;
            default:
                break;
        }  

        return memsIn;
    }


    /** Returns whether this Wci is running in mode 1 or 2 */
    public int getMode(){
        // RSM until registerInit has found this WCI in the member set, SSM from then on.
        return (wcMember ? Wci.SSM : Wci.RSM);
    }

    public int getDeviceIdCode(){
        return deviceId;
    }

    public void setRouteMap(long[] map) {
        // jnk route maps
        try {
            // map must hold at least two values. map[0] goes to the JNK0 and LC0 maps and map[1]
            // to JNK1 and LC1. A JTAG failure is logged and skips the remaining writes.
            setLong(WCI_JNK_ROUTE_MAP0, map[0]);
            setLong(WCI_JNK_ROUTE_MAP1, map[1]);
            setLong(WCI_LC_ROUTE_MAP0, map[0]);
            setLong(WCI_LC_ROUTE_MAP1, map[1]);
        } catch (JtagException e) {
            Chassis.logErrorSCProc(new StringBuffer().append("WciAsic.setRouteMap: ")
                        .append(e.toString()).toString());
        }
    }

    /** Set striping bits, if Safari slaves */
    public void setStripeBits(Domain dom) {
        // NVCI array parallel to nSfis: itemp[i] selects the stripe pattern for the WCI whose SFI
        // port is nSfis[i]. It must be at least as long as nSfis.
        int itemp[] = NvciHelper.getIntArray(dom, "wci-striping-network");
        int nSfis[] = null;
        int wciStripeLevel = 1;
        int os = 0;

        long wci = 0L;
	    long config = 0L;

        try {
			// If the AID cannot be read, os stays 0. Matching then proceeds as if this were port
			// 0.
			os = getAid() & 0x1F ;
		} catch (SramException e) {
			Chassis.logErrorSC(e.toString());
		}

        try {
            // If either lookup fails, nSfis stays null, and the null check below then skips every
            // write.
            wciStripeLevel = WciNvciHelper.getWcStripingLevel(dom.getTag()+".");
            nSfis = WciNvciHelper.getSsmWcis(dom);
        } catch (InvalidNvciValueException e) {
            Chassis.logErrorSC(e.toString());
        }

        try {
            wci = getLong(WCI_CONFIG);
            config = getLong(WCI_SRAM_CONFIG);
        } catch (JtagException e) {
            Chassis.logErrorSCProc(e.toString());
            return;
        }
        // Nothing is written unless both NVCI arrays and both registers were read.
        if (nSfis != null && itemp != null) {
            // Both fields are cleared before rebuilding: bits 20-23 of WCI_CONFIG and bits 7-8 of
            // the SRAM config. If os matches no entry, both fields are written back as zero.
            wci &= STRIPE_BITS_MASK;
            config &= DIR_STRIPE_MASK;
            // Level 1 ignores the per-WCI table and sets all four stripe bits (0xf00000) with bit
            // 7 clear.
            if (wciStripeLevel == 1) { // we're completely striped
                wci |= 0xf << STRIPE_SHIFT;
                config &= ~(0x1 << DIR_STRIPE_SHIFT);
                // set the registers:
                try {
                    setLong(WCI_CONFIG, wci);
                    setLong(WCI_SRAM_CONFIG, config);
                } catch(JtagException e) {
                    Chassis.logErrorSCProc(e.toString());
                } 		
                return;
            }
            for (int i = 0; i < nSfis.length; i++) {
                // Every entry that matches this port is applied, and repeated matches OR their
                // bits together.
                if (nSfis[i] != os)
                    continue;
                switch(itemp[i]) {
                    case 0:
                        // Level 2 uses two stripe bits, and other levels use one. For example,
                        // level 2 with value 1 sets 0xc << 20 = 0xc00000 and directory bit 7
                        // (0x80).
                        wci |= (wciStripeLevel == 2 ? 0x3L : 0x1L) << STRIPE_SHIFT;
                        config |= 0x1 << DIR_STRIPE_SHIFT;
                        break;
                    case 1:
                        wci |= (wciStripeLevel == 2 ? 0xc : 0x2) << STRIPE_SHIFT;
                        config |= 0x1 << DIR_STRIPE_SHIFT;
                        break;
                    case 2: 
                        // Values 2 and 3 give patterns 0x4 and 0x9 and set directory bit 8 (0x100)
                        // instead of bit 7.
                        wci |= 0x4 << STRIPE_SHIFT;
                        config |= 0x2 << DIR_STRIPE_SHIFT;
                        break;
                    case 3:
                        wci |= 0x9 << STRIPE_SHIFT;
                        config |= 0x2 << DIR_STRIPE_SHIFT;
                        break;
                    default:
                        // no stripe
                        wci |= 0xf << STRIPE_SHIFT;
                        config &= ~(0x1 << DIR_STRIPE_SHIFT);
                        break;
                }
				 
            }
            // set the registers:
            try {
                setLong(WCI_CONFIG, wci);
                setLong(WCI_SRAM_CONFIG, config);
            } catch(JtagException e) {
                Chassis.logErrorSCProc(e.toString());
            } 		
        }
    }

    public void printNc2Nid() {
       try {
          // Prints entries 0x0 through 0xfe as the hex index and hex value. The first JTAG failure
          // stops the listing and is logged.
          for (int i = 0; i < 0xFF; i++) {
             long l;
             l = getLong(WCI_NC2NID_ARRAY + (i * WCI_REGISTER_STRIDE));
	     StdIO.println("0x" + Integer.toHexString(i) + "  " + Long.toHexString(l));
          }
       } catch (JtagException e) {
          Chassis.logErrorSCProc(e.toString());
       }

    }
    /**
     * Get the SRAM size field of the SRAM config register.
     * @return the two low bits of the SRAM config register.
     */
    public long getSramSize() {
        long size = 0;
        
        try {
            // Only the low two bits are kept. On a JTAG failure it logs and returns 0, the same as
            // size field 0.
            size = getLong(WCI_SRAM_CONFIG);
            size = size & 0x3;
        } catch (JtagException e) {
            Chassis.logErrorSCProc(e.getMessage());
        }
        return size;
    }

 
    /** Returns the path referring uniquely to this WCI */
    public String componentPathname() {
        Place place = getParent().hpu.place;
        int     instance = getInstance();
	
        // For instance 1 this gives "/" + the Hpu's place + "/WCI1".
        return "/" + place + "/WCI" + instance;
    }

	/**
	 * Sets/assigns device-id for this wci
	 * @param gnid 
	 * @param cnid 
	 */

	public void setWciLocalDeviceId(long gnid, long cnid) {

		long newval = 0;
        try {
            // gnid fills bits 32 and up, and cnid is OR'd into the low word without masking. For
            // example, gnid 2 and cnid 5 give 0x200000005. generalRegisterInit leaves 0xffffffff
            // here until this is called.
            newval = newval | (gnid << 32) | cnid;
			setLong(WCI_LOCAL_DEVICE_ID, newval);
		} catch (JtagException e) {
			Chassis.logErrorSCProc(e.toString()
					+ " cannot set wci_local_device");
		}
	}

    public void setArbHalt(boolean stall) throws CommException {
    }
    
    public void clearWciLocalDeviceId() {
         
        try {
	    // Writes 0, where generalRegisterInit writes 0xffffffff. A failure is logged, not thrown.
	    setLong(WCI_LOCAL_DEVICE_ID, 0);
        } catch (JtagException e) {
	    Chassis.logErrorSCProc(e.toString() 
			+ " cannot clear wci_local_device"); 
        }
    }
}

/*
 * Describes a JTAG device with an eight-bit instruction register and int-valued registers spread
 * over six scan chains. Each register entry pairs a name and offset with its chain code, a main
 * mask and a last mask that the error registers fill with R1C bits. The chain codes in the entries
 * must match the arChains list. The static block feeds both tables to JtagHelper.computeLengths
 * once at class load, and the constructor hands those shared arrays to the JtagDB fields. No
 * scan-vector or signature data is given for this device, so those fields are zero or null.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

/*
 * database for AR.B, Marvel II
 */

public class Device1146b extends JtagDB
        implements JtagDefine,  RegisterOffset {

    /**
     * All-ones value passed as the last argument of each register with no R1C bits; the error
     * entries on chain 0x41 pass their own R1C masks instead.
     */
    protected static final int NOBITS_R1C_MASK      = 0xFFFFFFFF;
    protected static final int DEV_CONFIG_MASK      = 0xCF7FFFCF;
    protected static final int RESET_CONTROL_MASK   = 0xCC0011FD;
    /**
     * 0xCC000000 sets bits 31, 30, 27 and 26. The two shifts pick out the pairs: 0x1a is 26 for
     * bits 26 to 27, and 0x1e is 30 for bits 30 to 31, all inside RESET_CONTROL_MASK.
     */
    protected static final int RESET_CONTROL_EN_RESET_MASK   = 0xCC000000;
    protected static final int RESET_CONTROL_EN_RESET_A_SHIFT = 0x1a;
    protected static final int RESET_CONTROL_EN_RESET_B_SHIFT = 0x1e;
    protected static final int RESET_STATUS_MASK    = 0x000013FF;
    protected static final int SAF_PORT_CONF_MASK = 0x83000831;
    protected static final int CONS_BUS_CONFIG_MASK 	= 0x00010301;

    /**
     * Mask for the L1L1 Config entry, which sits on chain 0x40 with the global registers but at
     * offset 0x6130.
     */
    protected static final int L1_L1_CONF_MASK	= 0x7FFF33FF;

    /* W1C fields */
    protected static final int SAF_PORT_ERR_MASK     = 0x00078007;
    /**
     * Main masks for the error registers on chain 0x41; five of them share 0x1FFF9FFF.
     */
    protected static final int CONS_PORT_ERR_MASK    = 0x1FFF9FFF;
    protected static final int XACT_CNT_OVF_MASK     = 0x1FFF9FFF;
    protected static final int XACT_CNT_UDF_MASK     = 0x1FFF9FFF;
    protected static final int LCK_STEP_ERR_MASK     = 0x1FFF9FFF;
    protected static final int L2_CHECK_ERR_MASK     = 0x1FFF9FFF;
    protected static final int LCK_STEP_ERR_R1C_MASK = 0xE000600C;
    protected static final int L2_CHECK_ERR_R1C_MASK = 0xE0006000;
    /**
     * For the SAF_PORT pair the main and R1C masks are exact complements: 0x00078007 | 0xFFF87FF8
     * = 0xFFFFFFFF, with no shared bit. The console, count and L2 check pairs do the same with
     * 0x1FFF9FFF and 0xE0006000.
     */
    protected static final int SAF_PORT_ERR_R1C_MASK = 0xFFF87FF8;
    protected static final int CONS_PORT_ERR_R1C_MASK = 0xE0006000;
    protected static final int XACT_CNT_OVF_R1C_MASK  = 0xE0006000;
    protected static final int XACT_CNT_UDF_R1C_MASK  = 0xE0006000;

    /**
     * Masks for the monitor and transaction-count registers on chains 0x42 and 0x43; XACT_CNT_MASK
     * keeps the low five bits, so a count reads as 0 to 31.
     */
    protected static final int MCCR_MASK                 = 0x01FF1F1F;
    protected static final int ATRANS_ID_MASK            = 0x000001FF;
    protected static final int XACT_CNT_MASK             = 0x0000001F;

    protected static final int INTERCON_SCRATCH_MASK     = 0xFFFFFFFF;
    protected static final int INTERCON_L1MSTR_MASK			= 0x3FF1FFFF;
    protected static final int INTERCON_ERR_MASK			   = 0xFFFFFFFF;

    /**
     * Masks for the L1 and L2 slave entries at offsets 0x6160 and 0x6170 on chain 0x4F.
     */
    protected static final int INTERCON_L1SLV_MASK			= 0x3FF10007;
    protected static final int INTERCON_L2SLV_MASK			= 0x3FF13FF1;

    /**
     * Zero, unlike the all-ones NOBITS value given to the other registers that have no R1C bits.
     */
    protected static final int INTERCON_ERR_R1C_MASK			= 0x00000000;

    /**
     * Nine bits, 0x1FF, for the temperature register that sits alone on chain 0x50.
     */
    protected static final int DEV_TEMP_MASK                = 0x1FF;

    /* Registers and their associated Chain Selects */
    static JtagReg[] arJregs = {
        // Global Regs
        new JtagIntReg  ("Device Config"                        , 0x50                    , 0x40    , 0      , DEV_CONFIG_MASK      , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Reset Control"                        , 0x60                    , 0x40    , 0      , RESET_CONTROL_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Reset Status"                         , 0x70                    , 0x40    , 0      , RESET_STATUS_MASK    , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(0)+" Configuration"  , 0x100                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(1)+" Configuration"  , 0x110                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(2)+" Configuration"  , 0x120                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(3)+" Configuration"  , 0x130                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(4)+" Configuration"  , 0x140                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(5)+" Configuration"  , 0x150                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(6)+" Configuration"  , 0x160                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(7)+" Configuration"  , 0x170                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(8)+" Configuration"  , 0x180                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(9)+" Configuration"  , 0x190                 , 0x40    , 0      , SAF_PORT_CONF_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Console Bus Config"                   , 0x300                   , 0x40    , 0      , CONS_BUS_CONFIG_MASK , 0    , NOBITS_R1C_MASK),

        new JtagIntReg  ("L1L1 Config" 		                , 0x6130, 0x40   ,	    0	   , L1_L1_CONF_MASK 	  , 0    , NOBITS_R1C_MASK),

        new JtagIntReg  ("Fireplane Port "+(0)+" Error"          , 0x200                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(1)+" Error"          , 0x210                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(2)+" Error"          , 0x220                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(3)+" Error"          , 0x230                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(4)+" Error"          , 0x240                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(5)+" Error"          , 0x250                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(6)+" Error"          , 0x260                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(7)+" Error"          , 0x270                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(8)+" Error"          , 0x280                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(9)+" Error"          , 0x290                   , 0x41    , 0      , SAF_PORT_ERR_MASK    , 0    , SAF_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("Console Port Error"                   , 0x400                   , 0x41    , 0      , CONS_PORT_ERR_MASK   , 0    , CONS_PORT_ERR_R1C_MASK),
        new JtagIntReg  ("XACT Count Overflow Error"            , 0x6100                  , 0x41    , 0      , XACT_CNT_OVF_MASK    , 0    , XACT_CNT_OVF_R1C_MASK),
        new JtagIntReg  ("XACT Count Underflow Error"           , 0x6110                  , 0x41    , 0      , XACT_CNT_UDF_MASK    , 0    , XACT_CNT_UDF_R1C_MASK),
        new JtagIntReg  ("LockStep Error"                       , 0x6140                  , 0x41    , 0      , LCK_STEP_ERR_MASK    , 0    , LCK_STEP_ERR_R1C_MASK),
        new JtagIntReg  ("L2 Check Error"                       , 0x6150                  , 0x41    , 0      , L2_CHECK_ERR_MASK    , 0    , L2_CHECK_ERR_R1C_MASK),

        new JtagIntReg  ("Monitor and CTR CTL"                  , 0x6300                  , 0x42    , 0      , MCCR_MASK    , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("ATrans ID Match"                      , 0x6310                  , 0x42    , 0      , ATRANS_ID_MASK  , 0  , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 0 XACT Count"                    , 0x6000                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 1 XACT Count"                    , 0x6010                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 2 XACT Count"                    , 0x6020                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 3 XACT Count"                    , 0x6030                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 4 XACT Count"                    , 0x6040                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 5 XACT Count"                    , 0x6050                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 6 XACT Count"                    , 0x6060                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 7 XACT Count"                    , 0x6070                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 8 XACT Count"                    , 0x6080                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Slot 9 XACT Count"                    , 0x6090                  , 0x43    , 0      , XACT_CNT_MASK        , 0    , NOBITS_R1C_MASK),

        //Global Setup Chain
        new JtagIntReg  ("Interconnect Scratch"                 , 0x20                    , 0x4F    , 0      , INTERCON_SCRATCH_MASK, 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Interconnect L1 Master"               , 0x30                    , 0x4F    , 0      , INTERCON_L1MSTR_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Interconnect Error"                   , 0x40                    , 0x4F    , 0      , INTERCON_ERR_MASK   , 0    , INTERCON_ERR_R1C_MASK),

        new JtagIntReg  ("Interconnect L1 Slave"                , 0x6160                   , 0x4F    , 0      , INTERCON_L1SLV_MASK   , 0    , NOBITS_R1C_MASK),
        new JtagIntReg  ("Interconnect L2 Slave"                , 0x6170                   , 0x4F    , 0      , INTERCON_L2SLV_MASK   , 0    , NOBITS_R1C_MASK),

        new JtagIntReg  ("Device Temperature"                   ,0x10                     , 0x50    , 0      , DEV_TEMP_MASK        , 0    , NOBITS_R1C_MASK),
    };

    /**
     * One chain for each instruction code used in arJregs: 0x40, 0x41, 0x42, 0x43, 0x4F and 0x50,
     * with the trailing comments giving array indices. Register entries are grouped by these
     * codes, and the port registers step by 0x10. For example, port 9 config is at 0x100 + 9*0x10
     * = 0x190 and its error register at 0x290, while slot n's count sits at 0x6000 + n*0x10.
     */
    static final JtagChain[] arChains = {
        new JtagChain ( 0x40,           0x00),  // 0
        new JtagChain ( 0x41,           0x00),  // 1
        new JtagChain ( 0x42,           0x00),  // 2
        new JtagChain ( 0x43,           0x00),  // 3
        new JtagChain ( 0x4F,           0x00),  // 4
        new JtagChain ( 0x50,           0x00),  // 5
    };

    /**
     * Eight-bit instruction register; each chain code, the largest being 0x50, fits in it, as does
     * the high-Z code 0xFD.
     */
    static final byte   arIrLen  = 8;
    static {
        // Runs once at class initialization over both tables together, before the constructor can
        // hand them to any instance.
        JtagHelper.computeLengths(arChains, arJregs);
    }

    /**
     * Points the JtagDB fields at the shared static tables rather than copies. vectorLen and
     * sigDefault are zero and signatureSamples is null, so code reading them gets no signature
     * data for this device rather than an empty table.
     */
    protected Device1146b() {

        chains   = arChains;
        regs     = arJregs;
        irLen    = arIrLen;
        highzCode = 0xFD;           // any near zero number which not matching anything
        vectorLen = 0;
        sigDefault = 0;
        signatureSamples = null;
        vendorIds.add(VENDOR_SUNMICROSYSTEMS);
    }
}

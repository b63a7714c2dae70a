/*
 * Describes a device with the same chain-and-register layout as the related tables, but with five
 * chains and RW1C masks in place of R1C masks. Register entries carry a name, an offset, a chain
 * code, a main mask and an RW1C mask. The static block hands both tables to
 * JtagHelper.computeLengths once at class load, and the constructor shares them with each
 * instance. It has no scan vectors, so it leaves vector length and default signature zero and
 * signature samples null.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

/*
 * database for AR.C, Marvel II
 */

public class Device1146c extends JtagDB
        implements JtagDefine, RegisterOffset {

    /**
     * All-ones value passed as the last argument of entries with no RW1C bits.
     */
    protected static final int NOBITS_RW1C_MASK     = 0xFFFFFFFF;
    protected static final int DEV_CONFIG_MASK      = 0xFFF7007F;
    protected static final int RESET_STATUS_MASK    = 0x000001FB;
    protected static final int SAF_PORT_CONF_MASK   = 0xC3031EFF;
    protected static final int CONS_BUS_CONFIG_MASK = 0x001F071F;

    // R W 1C fields
    protected static final int RESET_STATUS_RW1C_MASK = 0xFFFFFFF4;
    /**
     * Main masks for the error entries on chain 0x41, each paired with an RW1C mask below.
     */
    protected static final int SAF_PORT_ERR_MASK      = 0x03FF83FF;
    protected static final int CONS_PORT_ERR_MASK     = 0x031F831F;
    protected static final int LCK_STEP_ERR_MASK      = 0x000F800F;
    protected static final int L2_CHECK_ERR_MASK      = 0x00FF80FF;
    protected static final int ECC_STATUS_MASK        = 0xE3FFE3FF;

    /**
     * LCK_STEP, L2_CHECK and CONS_PORT have RW1C masks that are exact complements of their main
     * masks, e.g. 0x000F800F | 0xFFF07FF0 = 0xFFFFFFFF with no shared bit.
     */
    protected static final int SAF_PORT_ERR_RW1C_MASK = 0xFF007F00;
    protected static final int LCK_STEP_ERR_RW1C_MASK = 0xFFF07FF0;
    protected static final int L2_CHECK_ERR_RW1C_MASK = 0xFF007F00;
    protected static final int ECC_STATUS_RW1C_MASK   = 0x7FFF7FFF;
    protected static final int CONS_PORT_ERR_RW1C_MASK = 0xFCE07CE0;

    /**
     * Full 32-bit masks for the three event counters and the monitor control entry on chain 0x42,
     * plus the interconnect scratch entry on 0x4F.
     */
    protected static final int EVT_COUNTER_MASK       = 0xFFFFFFFF;
    protected static final int MCCR_MASK              = 0xFFFFFFFF;
    protected static final int INTERCON_SCRATCH_MASK  = 0xFFFFFFFF;

    protected static final int INTERCON_L1MSTR_MASK = 0x0001FFFF;
    protected static final int INTERCON_L2SLV_MASK  = 0x00013FF0;
    protected static final int INTERCON_ERR_MASK       = 0xFFFFFFFF;
    /**
     * Zero, where the entries without RW1C bits use the all-ones NOBITS value.
     */
    protected static final int INTERCON_ERR_RW1C_MASK  = 0x00000000;

    /**
     * Nine bits, 0x1FF, for the lone register on chain 0x50.
     */
    protected static final int DEV_TEMP_MASK        = 0x000001FF;

    /* Registers and their associated Chain Selects */
    static final JtagReg[] sdcJregs = {
        // Global Regs
        new JtagIntReg  ("Device Config",           0x50,                 0x40, 0, DEV_CONFIG_MASK,      0,    NOBITS_RW1C_MASK),
        new JtagIntReg  ("Reset Status",            0x70,                 0x40, 0, RESET_STATUS_MASK,    0,    RESET_STATUS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(0)+" Configuration" , 0x100,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(1)+" Configuration" , 0x110,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(2)+" Configuration" , 0x120,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(3)+" Configuration" , 0x130,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(4)+" Configuration" , 0x140,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(5)+" Configuration" , 0x150,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(6)+" Configuration" , 0x160,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(7)+" Configuration" , 0x170,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(8)+" Configuration" , 0x180,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Fireplane Port "+(9)+" Configuration" , 0x190,    0x40, 0, SAF_PORT_CONF_MASK,   0, NOBITS_RW1C_MASK),
        new JtagIntReg  ("Console Bus Config",      0x300, 		  0x40, 0, CONS_BUS_CONFIG_MASK, 0,    NOBITS_RW1C_MASK),

        new JtagIntReg    ("Fireplane Port "+(0)+" Error"    , 0x200  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(1)+" Error"    , 0x210  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(2)+" Error"    , 0x220  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(3)+" Error"    , 0x230  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(4)+" Error"    , 0x240  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(5)+" Error"    , 0x250  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(6)+" Error"    , 0x260  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(7)+" Error"    , 0x270  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(8)+" Error"    , 0x280  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Fireplane Port "+(9)+" Error"    , 0x290  , 0x41, 0, SAF_PORT_ERR_MASK,      0,    SAF_PORT_ERR_RW1C_MASK),

        new JtagIntReg    ("Console Port 0 Error"  , 0x400  , 0x41, 0, CONS_PORT_ERR_MASK,      0,    CONS_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Console Port 1 Error"  , 0x410  , 0x41, 0, CONS_PORT_ERR_MASK,      0,    CONS_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Console Port 2 Error"  , 0x420  , 0x41, 0, CONS_PORT_ERR_MASK,      0,    CONS_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Console Port 3 Error"  , 0x430  , 0x41, 0, CONS_PORT_ERR_MASK,      0,    CONS_PORT_ERR_RW1C_MASK),
        new JtagIntReg    ("Console Port 4 Error"  , 0x440  , 0x41, 0, CONS_PORT_ERR_MASK,      0,    CONS_PORT_ERR_RW1C_MASK),
        new JtagIntReg   ("LockStep Error"                   , 0x6140                 , 0x41, 0, LCK_STEP_ERR_MASK,      0,    LCK_STEP_ERR_RW1C_MASK),
        new JtagIntReg   ("L2 Check Error"                   , 0x6150                 , 0x41, 0, L2_CHECK_ERR_MASK,      0,    L2_CHECK_ERR_RW1C_MASK),
        new JtagIntReg   ("ECC Status"                       , 0x6180                 , 0x41, 0, ECC_STATUS_MASK,        0,    ECC_STATUS_RW1C_MASK),

        // Event counters on chain 0x42
        new JtagIntReg (  "Event Counter 0",      0x6200,  0x42, 0, EVT_COUNTER_MASK,         0,  NOBITS_RW1C_MASK),
        new JtagIntReg (  "Event Counter 1",      0x6210,  0x42, 0, EVT_COUNTER_MASK,         0,  NOBITS_RW1C_MASK),
        new JtagIntReg (  "Event Counter 2",      0x6220,  0x42, 0, EVT_COUNTER_MASK,         0,  NOBITS_RW1C_MASK),

        new JtagIntReg  ("Monitor and CTR CTL",     0x6300,                   0x42, 0, MCCR_MASK,   0, NOBITS_RW1C_MASK),

        //Global Setup Chain
        new JtagIntReg   ("Interconnect Scratch"             , 0x20                      ,     0x4F    , 0, INTERCON_SCRATCH_MASK, 0, NOBITS_RW1C_MASK),
        new JtagIntReg   ("Interconnect L1 Master"         , 0x30                      ,     0x4F    , 0, INTERCON_L1MSTR_MASK,  0, NOBITS_RW1C_MASK),
        new JtagIntReg   ("Interconnect Error"             , 0x40                      ,     0x4F    , 0, INTERCON_ERR_MASK,     0, INTERCON_ERR_RW1C_MASK),

        new JtagIntReg  ("Interconnect L2 Slave"                , 0x6170                   , 0x4F    , 0      , INTERCON_L2SLV_MASK   , 0    , NOBITS_RW1C_MASK),

        new JtagIntReg  ("Device Temperature",      0x10,             0x50, 0, DEV_TEMP_MASK,        0,    NOBITS_RW1C_MASK),
    };

    /**
     * One chain per code used in sdcJregs, with the trailing numbers giving array indices; 0x4F is
     * index 3 here because there is no 0x43 chain. Port entries step by 0x10: Fireplane port 9
     * error is at 0x200 + 9*0x10 = 0x290, and console port 4 error is at 0x400 + 4*0x10 = 0x440.
     */
    static final JtagChain[] sdcChains = {
        new JtagChain ( 0x40,           0x00),  // 0
        new JtagChain ( 0x41,           0x00),  // 1
        new JtagChain ( 0x42,           0x00),  // 2
        new JtagChain ( 0x4F,           0x00),  // 3
        new JtagChain ( 0x50,           0x00),  // 4
    };

    /**
     * Eight-bit instruction register; chain codes up to 0x50 and the high-Z code 0xFD fit in it.
     */
    static byte    sdcIrLen = 8;

    static {
        // Runs once at class initialization over both tables, before any instance receives them.
        JtagHelper.computeLengths(sdcChains, sdcJregs);
    }

    /**
     * Assigns references to the shared static tables, not copies, so a change to an element of an
     * instance's arrays shows in every instance; signatureSamples is null, not empty.
     */
    protected Device1146c() {

        chains   = sdcChains;
        regs     = sdcJregs;
        irLen    = sdcIrLen;
        highzCode = 0xFD;           // any near zero number which not matching anything
        vectorLen = 0;
        sigDefault = 0;
        signatureSamples = null;
        vendorIds.add(VENDOR_SUNMICROSYSTEMS);
    }
}

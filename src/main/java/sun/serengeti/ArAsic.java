/*
 * Drives one address-arbiter ASIC by reading and writing registers through a ConsoleComm built
 * from the board slot. It covers domain setup, port configuration, reset and error-pause control,
 * and the interconnect test. Most setters read a register, change one field and write it back; on
 * a CommException they mark the ASIC FAILED_TEST and throw FailedHwException, while a few only
 * log. setDomain ties several of these together: it programs the console bus, the ArDom field, the
 * reset-enable and error-pause fields, and, on an L1 HPU, every port's domain. The interconnect
 * test is armed through the master and slave registers, then read back from 0x40 and decoded
 * against the static arDecode table, which has one row per failure group. A static RegisterDB,
 * filled by registerSetup on the first construction, is shared by every instance, and the static
 * setL2Master reprograms the pause and reset enables of every powered L2 arbiter.
 */
package sun.serengeti;

import sun.serengeti.diag.Diagnostics;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.register.RegisterDB;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.Panic;

//=============================================================================
/**
 * Class representing a WildCAT Centralized Address Arbiter ASIC.  ArAsic is
 * a concrete realization of the WildCAT specific Asic class.  An ArAsic is
 * present on each L1Board and on each L2P half of a L2Board.
 *
 * @see Asic
 * @see ConsoleComm
 *
 */
//=============================================================================

public class ArAsic extends LBistAsic
    implements ConsoleBusAddress, HasDomain, HasConsoleComm
{
    /**
     * Console-bus base address of this arbiter, computed once by the constructor from the slot and
     * handed to the ConsoleComm that serves every register access in the class.
     */
    int baseAddr;
    /**
     * Partition last passed to setDomain; in L1 mode setDomain uses it to choose which
     * reset-enable field to program.
     */
    int partition;
    /**
     * Domain last passed to setDomain and returned by getDomainId without any hardware read; it
     * stays 0 until setDomain runs.
     */
    int domain=0;

    /**
     * ASIC handed to the ConsoleComm in the constructor; setDomain, getErrPause and setL2Master
     * query ScSbbcAsic.getInstance() rather than this field.
     */
    ScSbbcAsic sbbc;
    /**
     * JTAG controller kept only so initJtag can pass it to the superclass.
     */
    JtagController jtc;

    public boolean analyzerMode;

    /**
     * Signal names used as the first argument of the DecodeElement entries in arDecode; each
     * element pairs one of these names with a bit label.
     */
    static final String delayPauseIn = "DLY_PAUSE_IN";
    static final String l1L1CmdIn    = "L1_L1_CMDIN";
    static final String l1L1CmdOut   = "L1_L1_CMDOUT";

    // Decodes for the various mux groups neded
    static final String p3CmdValid   = "P3_CMD_VLD";
    /**
     * The P3_* names label rows 0x3 to 0x8 of arDecode and the L2_* names label rows 0x9 to 0xe;
     * on each side the address bits run from 4 to 42 across three rows, with parity,
     * command-valid, prereq and incoming bits filling the row ends.
     */
    static final String p3BidiPar    = "P3_BIDIPAR";
    static final String p3Addr       = "P3_ADDR";
    static final String p3Cmd        = "P3_CMD";
    static final String p3Incoming   = "P3_INCOMING";
    static final String p3PreReq     = "P3_PREREQ";
    static final String p3AddrPar    = "P3_ADDRPAR";
    static final String p3Mask       = "P3_MASK";
    static final String p3AtransId   = "P3_ATRANSID";
    static final String l2CmdValid   = "L2_CMD_VLD";
    static final String l2BidiPar    = "L2_BIDIPAR";
    static final String l2Addr       = "L2_ADDR";
    static final String l2Incoming   = "L2_INCOMING";
    static final String l2Prereq     = "L2_PREREQ";
    static final String l2AddrPar    = "L2_ADDRPAR";
    static final String l2Mask       = "L2_MASK";
    static final String l2Cmd        = "L2_CMD";
    static final String l2AtransId   = "L2_ATRANSID";


    /**
     * Covers both reset-enable fields of ResetControl (0x60), bits 31:30 and 27:26, and equals
     * EN_RESET_B_MASK | EN_RESET_A_MASK; the two shifts move a 2-bit value to the low bit of field
     * A (26) or field B (30).
     */
    private static final int RESET_CONTROL_EN_RESET_MASK    = 0xcc000000;
    private static final int RESET_CONTROL_EN_RESET_A_SHIFT = 26;
    private static final int RESET_CONTROL_EN_RESET_B_SHIFT = 30;
    /**
     * Offsets of the registers cleared by clearErrors and printed by dumpErrors. The entries 0x200
     * to 0x290 are the ten per-port error registers registered as SafariPortError. The array runs
     * parallel to errorRegistersId, so both must keep the same length and order.
     */
    public static int[] errorRegisters = {
                                            0x6140,
                                            0x6150,
                                            0x40,
                                            0x200,
                                            0x210,
                                            0x220,
                                            0x230,
                                            0x240,
                                            0x250,
                                            0x260,
                                            0x270,
                                            0x280,
                                            0x290,
                                            0x400,
                                            0x6100,
                                            0x6110
    };

    /**
     * Returns the shared static array itself, so a caller that changes an element changes it for
     * every ArAsic.
     */
    public int[] getErrorRegs() {
        return errorRegisters;
    }


    /**
     * Group number for each entry of errorRegisters, matched by position: all ten port error
     * registers share group 4, and every other register has its own number from 1 to 7.
     */
    public static int[] errorRegistersId = {
                                            1,
                                            2,
                                            3,
                                            4,
                                            4,
                                            4,
                                            4,
                                            4,
                                            4,
                                            4,
                                            4,
                                            4,
                                            4,
                                            5,
                                            6,
                                            7
    };

    /**
     * Like getErrorRegs, hands out the shared static array rather than a copy.
     */
    public int[] getErrorRegsId() {
        return errorRegistersId;
    }

    /**
     * Interconnect-test decode table with one row per failure group, rows 0x0 to 0xe.
     * decodeICTError selects the row whose index is the highest set bit of the upper half of
     * register 0x40, so row 0x3 is used when bit 19 is the top failing bit. A null bit label marks
     * a single-bit parity signal. Rows hold 10, 11 or 12 elements. The constructor installs this
     * table as asicDecode.
     */
    static DecodeElement[][] arDecode =
    {
        // 0x0
        {new DecodeElement(delayPauseIn,"0"),
         new DecodeElement(delayPauseIn,"1"),
         new DecodeElement(delayPauseIn,"2"),
         new DecodeElement(delayPauseIn,"3"),
         new DecodeElement(delayPauseIn,"4"),
         new DecodeElement(delayPauseIn,"5"),
         new DecodeElement(delayPauseIn,"6"),
         new DecodeElement(delayPauseIn,"7"),
         new DecodeElement(delayPauseIn,"8"),
         new DecodeElement(delayPauseIn,"9")},

        // 0x1
        {new DecodeElement(l1L1CmdIn,"0"),
         new DecodeElement(l1L1CmdIn,"1"),
         new DecodeElement(l1L1CmdIn,"2"),
         new DecodeElement(l1L1CmdIn,"3"),
         new DecodeElement(l1L1CmdIn,"4"),
         new DecodeElement(l1L1CmdIn,"5"),
         new DecodeElement(l1L1CmdIn,"6"),
         new DecodeElement(l1L1CmdIn,"7"),
         new DecodeElement(l1L1CmdIn,"8"),
         new DecodeElement(l1L1CmdIn,"9")},

        // 0x2
        {new DecodeElement(l1L1CmdOut,"0"),
         new DecodeElement(l1L1CmdOut,"1"),
         new DecodeElement(l1L1CmdOut,"2"),
         new DecodeElement(l1L1CmdOut,"3"),
         new DecodeElement(l1L1CmdOut,"4"),
         new DecodeElement(l1L1CmdOut,"5"),
         new DecodeElement(l1L1CmdOut,"6"),
         new DecodeElement(l1L1CmdOut,"7"),
         new DecodeElement(l1L1CmdOut,"8"),
         new DecodeElement(l1L1CmdOut,"9")},

        // 0x3
        {new DecodeElement(p3Addr, "4"),
         new DecodeElement(p3Addr, "5"),
         new DecodeElement(p3Addr, "6"),
         new DecodeElement(p3Addr, "7"),
         new DecodeElement(p3Addr, "8"),
         new DecodeElement(p3Addr, "9"),
         new DecodeElement(p3Addr, "10"),
         new DecodeElement(p3Addr, "11"),
         new DecodeElement(p3Addr, "12"),
         new DecodeElement(p3BidiPar, null),
         new DecodeElement(p3CmdValid, "0")},

        // 0x4
        {new DecodeElement(p3Addr, "13"),
         new DecodeElement(p3Addr, "14"),
         new DecodeElement(p3Addr, "15"),
         new DecodeElement(p3Addr, "16"),
         new DecodeElement(p3Addr, "17"),
         new DecodeElement(p3Addr, "18"),
         new DecodeElement(p3Addr, "19"),
         new DecodeElement(p3Addr, "20"),
         new DecodeElement(p3Addr, "21"),
         new DecodeElement(p3Addr, "22"),
         new DecodeElement(p3PreReq, "0"),
         new DecodeElement(p3Incoming, "0")},

        // 0x5
        {new DecodeElement(p3Addr, "23"),
         new DecodeElement(p3Addr, "24"),
         new DecodeElement(p3Addr, "25"),
         new DecodeElement(p3Addr, "26"),
         new DecodeElement(p3Addr, "27"),
         new DecodeElement(p3Addr, "28"),
         new DecodeElement(p3Addr, "29"),
         new DecodeElement(p3Addr, "30"),
         new DecodeElement(p3Addr, "31"),
         new DecodeElement(p3Addr, "32"),
         new DecodeElement(p3Addr, "33")},

        // 0x6
        {new DecodeElement(p3Addr, "34"),
         new DecodeElement(p3Addr, "35"),
         new DecodeElement(p3Addr, "36"),
         new DecodeElement(p3Addr, "37"),
         new DecodeElement(p3Addr, "38"),
         new DecodeElement(p3Addr, "39"),
         new DecodeElement(p3Addr, "40"),
         new DecodeElement(p3Addr, "41"),
         new DecodeElement(p3Addr, "42"),
         new DecodeElement(p3AddrPar, null),
         new DecodeElement(p3CmdValid, "1")},

        // 0x7
        {new DecodeElement(p3Mask, "0"),
         new DecodeElement(p3Mask, "1"),
         new DecodeElement(p3Mask, "2"),
         new DecodeElement(p3Mask, "3"),
         new DecodeElement(p3Mask, "4"),
         new DecodeElement(p3Mask, "5"),
         new DecodeElement(p3Mask, "6"),
         new DecodeElement(p3Mask, "7"),
         new DecodeElement(p3Mask, "8"),
         new DecodeElement(p3Mask, "9"),
         new DecodeElement(p3PreReq, "1"),
         new DecodeElement(p3Incoming, "1")},

        // 0x8
        {new DecodeElement(p3AtransId, "0"),
         new DecodeElement(p3AtransId, "1"),
         new DecodeElement(p3AtransId, "2"),
         new DecodeElement(p3AtransId, "3"),
         new DecodeElement(p3AtransId, "4"),
         new DecodeElement(p3AtransId, "5"),
         new DecodeElement(p3AtransId, "6"),
         new DecodeElement(p3AtransId, "7"),
         new DecodeElement(p3AtransId, "8"),
         new DecodeElement(p3Cmd, "0"),
         new DecodeElement(p3Cmd, "1")},

        // 0x9
        {new DecodeElement(l2Addr, "4"),
         new DecodeElement(l2Addr, "5"),
         new DecodeElement(l2Addr, "6"),
         new DecodeElement(l2Addr, "7"),
         new DecodeElement(l2Addr, "8"),
         new DecodeElement(l2Addr, "9"),
         new DecodeElement(l2Addr, "10"),
         new DecodeElement(l2Addr, "11"),
         new DecodeElement(l2Addr, "12"),
         new DecodeElement(l2BidiPar, null),
         new DecodeElement(l2CmdValid, "0")},

        // 0xa
        {new DecodeElement(l2Addr, "13"),
         new DecodeElement(l2Addr, "14"),
         new DecodeElement(l2Addr, "15"),
         new DecodeElement(l2Addr, "16"),
         new DecodeElement(l2Addr, "17"),
         new DecodeElement(l2Addr, "18"),
         new DecodeElement(l2Addr, "19"),
         new DecodeElement(l2Addr, "20"),
         new DecodeElement(l2Addr, "21"),
         new DecodeElement(l2Addr, "22"),
         new DecodeElement(l2Prereq, "0"),
         new DecodeElement(l2Incoming, "0")},

        // 0xb
        {new DecodeElement(l2Addr, "23"),
         new DecodeElement(l2Addr, "24"),
         new DecodeElement(l2Addr, "25"),
         new DecodeElement(l2Addr, "26"),
         new DecodeElement(l2Addr, "27"),
         new DecodeElement(l2Addr, "28"),
         new DecodeElement(l2Addr, "29"),
         new DecodeElement(l2Addr, "30"),
         new DecodeElement(l2Addr, "31"),
         new DecodeElement(l2Addr, "32"),
         new DecodeElement(l2Addr, "33")},

        // 0xc
        {new DecodeElement(l2Addr, "34"),
         new DecodeElement(l2Addr, "35"),
         new DecodeElement(l2Addr, "36"),
         new DecodeElement(l2Addr, "37"),
         new DecodeElement(l2Addr, "38"),
         new DecodeElement(l2Addr, "39"),
         new DecodeElement(l2Addr, "40"),
         new DecodeElement(l2Addr, "41"),
         new DecodeElement(l2Addr, "42"),
         new DecodeElement(l2AddrPar, null),
         new DecodeElement(l2CmdValid, "1")},

        // 0xd
        {new DecodeElement(l2Mask, "0"),
         new DecodeElement(l2Mask, "1"),
         new DecodeElement(l2Mask, "2"),
         new DecodeElement(l2Mask, "3"),
         new DecodeElement(l2Mask, "4"),
         new DecodeElement(l2Mask, "5"),
         new DecodeElement(l2Mask, "6"),
         new DecodeElement(l2Mask, "7"),
         new DecodeElement(l2Mask, "8"),
         new DecodeElement(l2Mask, "9"),
         new DecodeElement(l2Prereq, "1"),
         new DecodeElement(l2Incoming, "1")},

        // 0xe
        {new DecodeElement(l2AtransId, "0"),
         new DecodeElement(l2AtransId, "1"),
         new DecodeElement(l2AtransId, "2"),
         new DecodeElement(l2AtransId, "3"),
         new DecodeElement(l2AtransId, "4"),
         new DecodeElement(l2AtransId, "5"),
         new DecodeElement(l2AtransId, "6"),
         new DecodeElement(l2AtransId, "7"),
         new DecodeElement(l2AtransId, "8"),
         new DecodeElement(l2Cmd, "0"),
         new DecodeElement(l2Cmd, "1")}

    };


    /**
     * Device ids that getDeviceIdList reports for this ASIC type; the list accepts two values.
     */
    static final int[] deviceIdList = new int[] {0x1146b07d, 0x216c007d};

    /**
     * Register descriptions shared by every ArAsic; registerSetup fills them on the first
     * construction and later instances reuse the same object.
     */
    public static RegisterDB myRegisterDB = null;

    /**
     * Masks for the Configuration register at 0x50, laid out as registerSetup lists it:
     * error-pause enables at 31 and 30, lock-step at 25 and 24, DualDomain at 23, MaxGrantIRQ at
     * 15:12, MaxGrantL2 at 11:8 and RepLevel at 7.
     */
    public static final int EN_ERPAUSE_B = 0x80000000;
    public static final int EN_ERPAUSE_A = 0x40000000;
    public static final int EN_ERPAUSE_MASK = 0xc0000000;
    public static final int EN_ERPAUSE_SHIFT = 30;
    public static final int ADR_REQ_CPU1 = 0x20000000;
    public static final int ADR_REQ_CPU0 = 0x10000000;
    public static final int LOCKSTEP_23 = 0x02000000;
    public static final int LOCKSTEP_01 = 0x01000000;
    public static final int DUAL_DOMAIN = 0x00800000;
    public static final int MAXGRANT_IRQ = 0x0000f000;
    public static final int MAXGRANT_IRQ_SHIFT = 12;
    public static final int MAXGRANT_L2 = 0x00000f00;
    public static final int MAXGRANT_L2_SHIFT = 8;
    public static final int REP_LEVEL = 0x00000080;
    /**
     * Masks for L1L1Configuration (0x6130): L1L1SlotEn is bits 9:0 and L1Domain is bits 25:16,
     * whose lowest bit is L1L1_DOMAIN_BIT_BASE (0x10 = 16).
     */
    public static final int L1L1_SLOT_EN_MASK = 0x000003ff;
    public static final int DIS_L2_CHECK = 0x00000400;
    public static final int L1L1_DOMAIN_MASK = 0x03ff0000;
    public static final int L1L1_DOMAIN_BIT_BASE = 0x10;

    /**
     * ResetControl (0x60) masks: two enable bits per reset side, PauseInMode at 12, ResetBrd at
     * 8:4, ARB_SYNC0 and ARB_SYNC1 at bits 2 and 3 as used by setArbSync, and SyncPause at bit 0.
     */
    public static final int EN_RESET_B_1 = 0x80000000;
    public static final int EN_RESET_B_0 = 0x40000000;
    public static final int EN_RESET_B_MASK = 0xc0000000;
    public static final int EN_RESET_A_1 = 0x08000000;
    public static final int EN_RESET_A_0 = 0x04000000;
    public static final int EN_RESET_A_MASK = 0x0c000000;
    public static final int PAUSEIN_MODE = 0x00001000;
    public static final int RESET_BRD_MASK = 0x000001f0;
    public static final int RESET_BRD_SHIFT = 4;
    public static final int ARB_SYNC1 = 0x00000008;
    public static final int ARB_SYNC0 = 0x00000004;
    public static final int SYNC_PAUSE = 0x00000001;

    /**
     * ResetStatus (0x70) bits. getErrPause tests the VAL_PAUSE bits: there is one pair per side,
     * and within a pair one bit per slot.
     */
    public static final int VAL_RESET_B_1 = 0x80000000;
    public static final int VAL_RESET_B_0 = 0x40000000;
    public static final int VAL_PAUSE_B_1 = 0x20000000;
    public static final int VAL_PAUSE_B_0 = 0x10000000;
    public static final int VAL_RESET_A_1 = 0x08000000;
    public static final int VAL_RESET_A_0 = 0x04000000;
    public static final int VAL_PAUSE_A_1 = 0x02000000;
    public static final int VAL_PAUSE_A_0 = 0x01000000;
    public static final int CONS_BUSY     = 0x00001000;
    public static final int SAF_BUSY_MASK = 0x000003ff;


    /**
     * Both names refer to bit 16, which is DrvSync in the master register 0x30 and SetSynch in the
     * slave registers 0x6160 and 0x6170.
     */
    private static final int INTERCONNECT_DRV_SYNC = 0x10000;
    private static final int INTERCONNECT_SETSYNCH = 0x10000;
    /**
     * Bit 0 of the slave registers (DPEchoEn); pass4SetSlaveSync sets it when disabling sync.
     */
    private static final int DP_ECHO_EN = 0x1;
    /**
     * Lowest bit of the 29:20 port-enable field. Shifting it left by a slot from 0 to 9 selects
     * that slot's bit; for example, slot 3 gives 0x800000.
     */
    private static final int L1L1_PORT_EN = 1 << 20;
    /**
     * Lowest bit of the L2Echo field (bits 13:4) in 0x6170; startL2SlaveICT shifts it left by the
     * slot.
     */
    private static final int L2_ECHO   = 1 << 4;

    /**
     * L1 slots run from 0 to 9, so 10 is both the first L2 slot and the bound of the per-board
     * loops. The four L2 halves occupy slots 10 to 13.
     */
    protected static final int L2_MIN_BOARD = 10;
    protected static final int L2_A0_SLOT = 10;
    protected static final int L2_A1_SLOT = 11;
    protected static final int L2_B0_SLOT = 12;
    protected static final int L2_B1_SLOT = 13;

// Board Group
    private static final int GROUP_ENABLEMASK = 0x0ffff;

    /**
     * Masks over the 16 group bits. Groups 1 and 2 are the L1-to-L1 command rows and group 0 is
     * row 0x0 of arDecode. Each three-bit run covers one port side's rows: side 6 is groups 3-5,
     * side 7 is 6-8, side 8 is 9-11 and side 9 is 12-14. Shifting PORT_9_GROUPS or PORT_7_GROUPS
     * right by 3 gives PORT_8_GROUPS or PORT_6_GROUPS.
     */
    private static final int L1_L1_AR_GROUPS = 0x6;
    private static final int L1_L1_AR_DX_GROUPS = 0x1;
    private static final int PORT_8_GROUPS = 0xe00;
    private static final int PORT_9_GROUPS = 0x7000;

    private static final int PORT_6_GROUPS = 0x38;
    private static final int PORT_7_GROUPS = 0x1c0;

    // Monitor Counter Control register mask and shift bits
    private static final int MON_MOD_MASK = 0x01f00000;
    private static final int MON_MOD_SHIFT= 20;
    private static final int MON_SEL_MASK = 0xf0000;
    private static final int MON_SEL_SHIFT= 16;

    // Monitor Counter Module Select bits
    private static final int MOD_PASS_THRU = 0x01f00000;

    private static final int MAX_SAFARI_SIDE_PORT = 5;
    // Safari Port Error bits that should be masked off
    private static final int MASK_SAFARI_PORT_ERRORS = 0x31;

    /**
     * Bits 18:15 and 2:0 of a port error register, which registerSetup lists as the three error
     * flags, FE and the three accumulated flags; clearSafariPortErrors writes exactly this value.
     */
    private static final int SAFARI_PORT_ERRORS_MASK = 0x78007;

//---------------------------------------------------------------------------//
 //  BEGIN PUBLIC METHODS
//---------------------------------------------------------------------------//
/**
 * Base class constructor.  Defines the basic set of device properties.
 */
    public ArAsic(
                   ScSbbcAsic sbbc,
                   JtagController jtc,
                   int slot)
    {
        // Slot 3 gives 0x12000000 + 0x600000 + 0x80000 = 0x12680000, and slot 10 gives 0x13480000;
        // each slot step adds 0x200000.
        baseAddr = 0x12000000 + (0x200000 * slot) + 0x80000;
        this.sbbc = sbbc;
        this.jtc = jtc;
        this.instance = 0;
        // All register access in the class goes through this ConsoleComm. getPartitionId and
        // setConsoleBusDomain cast regs back to ConsoleComm, and that cast holds because regs is
        // set here.
        this.regs = new ConsoleComm(sbbc,baseAddr,0,0);
        // decodeICTError indexes asicDecode, so it must refer to arDecode before any decode runs.
        this.asicDecode = arDecode;
        setTestStatus(NOT_TESTED);
        // Only the first instance builds the shared register table; every later instance reuses
        // it.
        if(myRegisterDB == null) {
            myRegisterDB = new RegisterDB();
            registerSetup(myRegisterDB);
        }

        registerDB = myRegisterDB;
        // Slots 0 to 9 count as L1 positions; in l1Mode, setDomain picks the reset-enable field
        // from the partition instead of the SC slot.
        l1Mode = slot >=0 && slot <=9;
    }

    //-------------------------------------------------------------------------
    public int[] getDeviceIdList() {
        // Returns the shared static array, not a copy.
        return deviceIdList;
    }

    //-------------------------------------------------------------------------

    /***************************** error handling ***************************/

    /*
     * clearErrors - Clears error registers in Fireplane config space
     * of the AR.
     */
    //-------------------------------------------------------------------------
    public void clearErrors(Domain dom) throws HpuFailedException {
        // Ignores the domain and delegates to the no-argument form, which hands errorRegisters to
        // the inherited clearErrors(int[]).
        clearErrors();
    }


    //-------------------------------------------------------------------------
    public void clearErrors() {
        // Works over the whole errorRegisters list, including all ten port error registers.
        clearErrors(errorRegisters);
    }


    //-------------------------------------------------------------------------
    public void displayErrors(Domain dom) throws HpuFailedException {
        // Ignores the domain and dumps the full errorRegisters list.
        dumpErrors();
    }


    //-------------------------------------------------------------------------
    public void dumpErrors() {
        // Uses the same register list as clearErrors, so the dump covers exactly what gets
        // cleared.
        dumpErrors(errorRegisters);
    }

    /**
     *  maskSafariPortErrors Mask/UnMask the Safari Port Queue Error bits
     *
     * @param port Safari Port number
     * @param set boolean indicating if these error bits should be set, if
     *        the parameter is set to false, un-mask
     */
    //-------------------------------------------------------------------------
    public void maskSafariPortErrors(int port, boolean set) {
        // Port configuration registers start at 0x100 with a 0x10 stride, so port 2 is at 0x120;
        // the port number is not range-checked here. MASK_SAFARI_PORT_ERRORS (0x31) covers bits 5,
        // 4 and 0, the MaskQUnf, MaskQOvf and MaskParAdr fields, and the other bits are kept.
        int reg = 0x100 + (port * 0x10);
        int value;
        try {
            value = regs.getInt(reg);
            if (set) {
                value |= MASK_SAFARI_PORT_ERRORS;
            }
            else {
                value &= ~MASK_SAFARI_PORT_ERRORS;
            }
            regs.setInt(reg, value);
        }
        catch(CommException e) {
          // A failure is only logged: the test status stays as it was and no exception reaches the
          // caller.
          Chassis.logErrorSCProc(e.toString());
        }
    }

    //-------------------------------------------------------------------------
    public void clearSafariPortErrors(int port) {
        // Port error registers sit 0x100 above the configuration registers (0x200 + port * 0x10).
        // Failures are logged rather than thrown, so clearDomainSafariPort keeps looping.
        int reg = 0x200 + (port * 0x10);
        try {
            regs.setInt(reg, SAFARI_PORT_ERRORS_MASK);
        }
        catch(CommException e) {
          Chassis.logErrorSCProc(e.toString());
        }
    }


    //-------------------------------------------------------------------------
    public int checkInterConnectTest() throws FailedHwException {
        try {
            // Returns the raw InterconnectTestError register, with failing groups in bits 31:16
            // and failing bits in 15:0, which is the layout decodeICTError expects.
            return regs.getInt(0x40);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void clearInterConnectErr() throws FailedHwException {
        try {
            // Writes all ones to 0x40; stopInterConnectTest repeats this same write at its end.
            regs.setInt(0x40, 0xffffffff);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void decodeICTError(L1Hpu hpu, int value) {
        int index = 0;
        // The group bits are the upper 16 bits; the unsigned shift keeps a set bit 31 from
        // sign-extending into a negative number.
        int returnValue = value >>> 16;
        int shiftedValue = returnValue;

        // A value with no group bit set cannot pick a decode row and is reported as bad input.
        if (shiftedValue == 0) {
            logErrorSCiShell(Msg.getMessage("Interconnect.badInput",
                                            new Object[] {
                                                Msg.getMessage("Interconnect.ARHeader"),
                                                Format.padx(value)
                                            }));
            return;
        }

        // Index of the highest failing group bit
        while (shiftedValue > 0) {
            // Counts shifts until the value reaches zero, which gives one more than the highest
            // set bit. For returnValue 0x6 the loop runs three times and index ends at 2, so row
            // 0x2 of the table is used.
            shiftedValue = shiftedValue >>> 1;
            index++;
        }
        index--;

        // Only group bit 15 yields index 15, which lies beyond the fifteen rows 0x0 to 0xe.
        if (index > asicDecode.length - 1) {
            logErrorSCiShell(Msg.getMessage("Interconnect.illegalGroup",
                                            new Object[] {
                                                Msg.getMessage("Interconnect.ARHeader"),
                                                Integer.toString(index)
                                             }));
            return;
        }

        // Should never happen
        if(asicDecode[index] == null) {
            // arDecode has no null rows, so this branch guards only against a replaced asicDecode.
            logErrorSCiShell(Msg.getMessage("Interconnect.stringProblem",
                                            new Object[] {
                                                Msg.getMessage("Interconnect.ARHeader"),
                                                Integer.toString(index)
                                             }));
            return;
        }

        // Groups 1 or 2 mean an L1-to-L1 link failed. The low 16 bits then hold one bit per L1
        // board, and each set bit among boards 0 to 9 is logged and turned into a link error; with
        // value 0x00040009, boards 0 and 3 are reported.
        if ((returnValue & (L1_L1_AR_GROUPS)) != 0) {
            int mask = value & GROUP_ENABLEMASK;
            int movingMask = mask;

            for (int b = 0; b < L2_MIN_BOARD; b++) {
                if ((movingMask & 1) != 0) {
                    logErrorSCiShell(Msg.getMessage("Interconnect.boardConFailed",
                                                    new Object[] {
                                                        Msg.getMessage("Interconnect.ARHeader"),
                                                        getDeviceName(),
                                                        PlaceHelper.findL1Place(b)
                                                    }));
                    createL1L1LinkError(hpu, value, b);
                }
                movingMask = movingMask >>> 1;
            }
        }

        // Group 0 is reported as not possible, and decoding still continues past it.
        if ((returnValue & L1_L1_AR_DX_GROUPS) != 0) {
            logErrorSCiShell(Msg.getMessage("Interconnect.notPossible",
                                            new Object[] {
                                                Msg.getMessage("Interconnect.ARHeader")
                                             }));
        }


        // Later tests override earlier ones, so when several port sides failed, side 7 wins over
        // 6, 6 over 9 and 9 over 8. If no port group is set, the offset stays -1 and is still
        // passed to the Diagnostics lookups.
        int portOffset = -1;

        if ((returnValue & PORT_8_GROUPS) != 0) {
            portOffset = 8;
        }
        if ((returnValue & PORT_9_GROUPS) != 0) {
            portOffset = 9;
        }
        if ((returnValue & PORT_6_GROUPS) != 0) {
            portOffset = 6;
        }
        if ((returnValue & PORT_7_GROUPS) != 0) {
            portOffset = 7;
        }

        // Both the peer's place and the peer ASIC are looked up from this HPU's slot and the port
        // offset; the ICT error is reported only when a peer ASIC is found.
        Place otherSide = PlaceHelper.findPlace(3, Diagnostics.getOtherSide(getHpu().slot, this, portOffset));
        Asic otherSideAsic = Diagnostics.getOtherSideAsic(getHpu().slot, this, portOffset);

        if(otherSideAsic != null) {
            reportICTError(Msg.getMessage("Interconnect.ARFailed",
                                          new Object [] {
                                              Msg.getMessage("Interconnect.ARHeader"),
                                              getDeviceName(),
                                              otherSideAsic.getDeviceName()
                                          }),
                           hpu,
                           value,
                           otherSide,
                           portOffset);
        }
        // The base class decodes the chosen row on every path that gets past the early returns, L1
        // link failures included.
        super.decodeICTError(index, value);
    }


    //-------------------------------------------------------------------------
    public int getOtherL1Board(int hpuMap) {
        // Returns the position of the lowest set bit among bits 0 to 9 of hpuMap, so 0x28 gives 3;
        // the result is -1 when none of those bits is set, whatever the higher bits hold.
        int hpuMask = 1;

        for (int i = 0; i < L2_MIN_BOARD; i++) {

            if ((hpuMask & hpuMap) != 0) {
                return i;
            }
            hpuMask = hpuMask << 1;
        }
        return -1;
    }


    //-------------------------------------------------------------------------
    public void drainQueues(int [] queueId) throws FailedHwException {

            // Each queue id selects a TransactionCount register at 0x6000 + 0x10 * id. That
            // register is polled with no delay, up to 50 reads, until it reads zero.
            for (int q = 0 ; q < queueId.length; q++) {
                // Don't quit the test, just report the queue is not draining
                try {
                    int loopCount = 0;

                    while ((loopCount < 50) &&
                            (regs.getInt(0x6000+(0x10 * queueId[q])) != 0)) {
                        loopCount++;
                    }

                    // loopCount reaches 50 only after 50 nonzero reads, because the read is
                    // skipped once the bound check fails; the number logged is the position q
                    // within queueId.
                    if (loopCount == 50) {
                        logErrorSC(TreeHelper.getPathForObject(this) +
                                             " did not drain queue " +
                                             q + ","+ " Domain is failed.");
                    }
                }
                catch(CommException e) {
                    // A comm failure stops the whole drain and fails the ASIC, whereas an
                    // ObjectNotFoundException only prints a trace and moves on to the next queue.
                    setTestStatus(FAILED_TEST);
                    throw new FailedHwException(e.getMessage());
                }
                catch(ObjectNotFoundException ee) {
                    StdIO.printStackTrace(ee);
                }
            }
    }

    //-------------------------------------------------------------------------
    public void enableErrors(Domain dom, boolean set) throws HpuFailedException { }

    /****************************** Fireplane *******************************/


    /*
     * enableSafariPort -  Sets Safari port enable flag
     */
    //-------------------------------------------------------------------------
    public void enableSafariPort(int portNo, boolean enable)
      throws FailedHwException
    {

        try {
          // The read-modify-write keeps the domain and mask bits. Enabling ORs in SAF_PORT_ENABLE
          // and disabling clears bit 31, the Enable field. portNo is not range-checked here,
          // unlike in getSafariPort.
          int valueToSet = regs.getInt(0x100 + (portNo * 0x10));

          if (enable) {
              valueToSet = valueToSet | SAF_PORT_ENABLE;
          }
          else {
              valueToSet = valueToSet & 0x7fffffff;
          }

          regs.setInt(0x100 + (portNo * 0x10),valueToSet);
        }
        catch(CommException e) {
          setTestStatus(FAILED_TEST);
          throw new FailedHwException(e.getMessage());
        }
    }


    /*
     *  Gets the domain value last programmed by setDomain
     */
    //-------------------------------------------------------------------------
    public int getDomainId() throws FailedHwException
    {
        // Returns the cached field, not a register value, so it reflects only setDomain calls made
        // on this object.
        return domain;
    }


    //-------------------------------------------------------------------------
    public boolean getErrPause(int slotNo) throws FailedHwException {

        // The pause bits in register 0x70 are checked as bit 24 for SC slot 0 and bit 28 for any
        // other SC slot. Slot 1 then moves up one bit, to 25 or 29.
        int valueToSet = VAL_PAUSE_A_0;
        try {

            // Any SC slot other than 0 uses the B pair, and a failed slot lookup fails the ASIC
            // and throws.
            if(ScSbbcAsic.getInstance().getScSlotId() != 0)
                valueToSet = VAL_PAUSE_B_0;

            // Only slotNo 1 shifts the bit; every other slotNo tests the slot-0 bit. For example,
            // SC slot 1 with slotNo 1 tests 0x20000000.
            if (slotNo == 1)
                valueToSet = valueToSet << 1;
            int value = regs.getInt(0x70);

            if ((value & valueToSet) != 0)
                return true;
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }

        return false;
    }


    //-------------------------------------------------------------------------
    public int getErrPauseEnable() throws FailedHwException  {
        try {
            // Returns the two EnErPause bits as a number from 0 to 3: 0xC0000000 gives 3, and
            // 0x40000000 (side A only) gives 1.
            return (regs.getInt(0x50) & EN_ERPAUSE_MASK) >>> EN_ERPAUSE_SHIFT;
        }
        catch(CommException e) {
          setTestStatus(FAILED_TEST);
          throw new FailedHwException(e.getMessage());
        }
    }

    //-------------------------------------------------------------------------
    /*
     *  Gets the partition value from hardware
     */
    public int getPartitionId() throws FailedHwException
    {
        // Reads the partition held by the ConsoleComm, not the partition field that setDomain
        // stores.
        return ((ConsoleComm)regs).getPartition();
    }


    //-------------------------------------------------------------------------
    /*
     *  Get Safari Port register value
     */
    public int getSafariPort(int portNo)
      throws FailedHwException, IllegalParameterException
    {
        // MAX_SAFARI_PORT is inherited. Ports outside 0 to MAX_SAFARI_PORT raise
        // IllegalParameterException before any bus access.
        if ((portNo < 0) || (portNo > MAX_SAFARI_PORT)) {
            throw new IllegalParameterException("Illegal Fireplane port number "+
                                                portNo);
        }

        try {
            return regs.getInt(0x100 + (portNo * 0x10));
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    /*
     * getSafariPortEnable - Gets Safari port enable flag
     */
    public boolean getSafariPortEnable(int portNo)
      throws FailedHwException, IllegalParameterException
    {
        // Takes on the range check and failure handling of getSafariPort.
        int result = getSafariPort(portNo);

        if ((result & SAF_PORT_ENABLE) != 0) {
            return(true);
        }
        else {
            return(false);
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Prepares the configuration register for a bringup.
     *
     * @param theHpu Hpu that is at the center of the bringup
     * @exception FailedHwException Fatal fireplane failure
     */
    public void prepare(Hpu theHpu) throws FailedHwException {

        try {
            // Clears bits 15:8, the MaxGrantIRQ and MaxGrantL2 fields, then sets MaxGrantL2 to 8
            // (0x800). An L2Hpu gets MaxGrantIRQ 8 (0x8000) and any other Hpu gets 5 (0x5000); for
            // example, 0x1234ff12 becomes 0x12345812 for an L1 bringup.
            int reg = regs.getInt(0x50) & ~0xff00;
            int valueForReg = reg | 0x800;

            if ( theHpu instanceof L2Hpu) {
                valueForReg = valueForReg | 0x8000;
            }
            else {
                valueForReg = valueForReg | 0x5000;
            }

            regs.setInt(0x50, valueForReg);
        }
        catch (CommException ee)
        {
          setTestStatus(FAILED_TEST);
          throw new FailedHwException(ee.getMessage());
        }
    }

    /*************************** Initialization *****************************/

    /*
     *  Initialize the jtag (start ICE) for the brims engine execution
     */
    public void initJtag(int engineId) throws FailedHwException
    {
        // Hands the superclass the controller given to the constructor.
        super.initJtag(jtc, engineId);
    }

    /**
     * Programs the partition and domain into the ConsoleComm; the cast relies on the constructor
     * having set regs to a ConsoleComm.
     */
    public void setConsoleBusDomain(int partition, int domain)
      throws FailedHwException, IllegalParameterException
    {
        ((ConsoleComm)regs).setDomain(partition, domain);
    }

    //-------------------------------------------------------------------------
    public void setDomain(int partition, int domain)
      throws FailedHwException, IllegalParameterException
    {
        // Caches the values that getDomainId returns and that the reset-enable choice below reads.
        this.partition = partition;
        this.domain = domain;

        // Program the domain in the console bus
        setConsoleBusDomain(partition, domain);

        // Program the domain in the AR's config register
        int valueToSet;
        // Domains 0 to 3 map onto the ArDom field, bits 9:8 of ConsoleBusConfiguration (0x300), so
        // domain 2 gives 0x200; any other value throws.
        switch (domain) {
            case 0: valueToSet = 0;
                    break;
            case 1: valueToSet = 0x100;
                    break;
            case 2: valueToSet = 0x200;
                    break;
            case 3: valueToSet = 0x300;
                    break;
            default:
                    throw new IllegalParameterException("Illegal domain "+
                                            Format.padx(domain));
        }

        try {
            // & binds tighter than |, so the old ArDom bits are cleared before the new ones are
            // ORed in, and ErrorMask and PortEn are kept.
            valueToSet =
                regs.getInt(0x300) & ~(0x300) | valueToSet;
            regs.setInt(0x300, valueToSet);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }

        // Turns SC slot id 0 or 1 into pair number 1 or 2; if the lookup fails, the error is
        // logged and 1 is used.
        int scSlotId = 1;
        int arCpuPairId;

        ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
        try {
            scSlotId = (sbbc.getScSlotId() == 0)?1:2;
        }
        catch(CommException e) {
            Chassis.logErrorSC(Msg.getMessage("SC.Failure"));
        }

        // In L1 mode, partition 1 selects pair 2 (side B) and any other partition selects pair 1
        // (side A); outside L1 mode the SC slot decides.
        if(l1Mode)
            arCpuPairId = (partition == 1) ? 2:1;
        else
            arCpuPairId = scSlotId;

        // Reset enable receives the domain value, while error-pause enable receives the SC slot
        // number, so the pause side always follows the SC slot.
        setResetEnable(arCpuPairId, domain);
        setErrPauseEnable(scSlotId);

        // Port domains are set only on an L1Hpu, where setAllSafariPorts accepts domains 0 to 2.
        if(getHpu() instanceof L1Hpu)
            setAllSafariPorts(domain);
    }

    /*
     *  Set the reset enable bits with the domain. Both reset enable fields
     *  are cleared first; the other bits of the register are kept.
     */
    //-------------------------------------------------------------------------
    public void setResetEnable(int cpuPair, int domain) throws FailedHwException {
        try {
            // Both enable fields are cleared first, so only one side stays enabled. Pair bit 0
            // places the domain at bits 27:26; otherwise pair bit 1 places it at 31:30. Pair 3
            // therefore counts as side A, and pair 0 leaves both fields cleared. Domain 3 with
            // pair 2 gives 0xC0000000.
            int value = regs.getInt(0x60) & ~RESET_CONTROL_EN_RESET_MASK;

            if ((cpuPair & 1) != 0) {
                domain = domain << RESET_CONTROL_EN_RESET_A_SHIFT;
                value = value | domain;
            }
            else if ((cpuPair & 2) != 0) {
                domain = domain << RESET_CONTROL_EN_RESET_B_SHIFT;
                value = value | domain;
            }
            regs.setInt(0x60, value);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    /*
     *  Set the error pause enable bits for the given SC slot
     */
    public void setErrPauseEnable(int slot) throws FailedHwException {

        // Slot 1 gives 0x40000000 (EnErPauseA), slot 2 gives 0x80000000 (EnErPauseB) and 3 sets
        // both; only these two bits of 0x50 change.
        int value =  (slot<<EN_ERPAUSE_SHIFT) & EN_ERPAUSE_MASK;

        try {
            value = (regs.getInt(0x50) & ~EN_ERPAUSE_MASK) | value;
            regs.setInt(0x50,value);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    /**
     * setAllSafariPorts - Set the domain of all Safari ports to the one
     *                     given as a param.
     */
    public void setAllSafariPorts(int domain)
      throws FailedHwException, IllegalParameterException
    {
        // Covers the ten port registers 0x100 to 0x190. An illegal domain throws on the first
        // port, before any write.
        for (int i = 0 ; i < 10 ; i++)
        {
            try {
                int valueToSet = regs.getInt(0x100 + ( i* 0x10));
                // Set the other domain and domain tie -
                valueToSet = valueToSet & 0xfcffffff;
                // 0xfcffffff clears bits 25:24, the Domain field. Domain 0 leaves the field zero,
                // 1 sets SAF_DOMAIN_0 and 2 sets SAF_DOMAIN_1.
                switch (domain) {
                    case 0:
                            break;
                    case 1:
                            valueToSet = valueToSet | SAF_DOMAIN_0;
                            break;

                    case 2:
                            valueToSet = valueToSet | SAF_DOMAIN_1;
                            break;
                    default:
                            throw new IllegalParameterException(
                                            "AR bad input paramters (domain=0x" +
                                                Format.padx(domain) + ")");
                }

                regs.setInt(0x100 + (i * 0x10),valueToSet);
            }
            catch(CommException e) {
                setTestStatus(FAILED_TEST);
                throw new FailedHwException(e.getMessage());
            }
        }
    }


    //-------------------------------------------------------------------------
    public void clearDomainSafariPort(int domain) throws FailedHwException {
        int valueToTest;

        // Domain 0 matches ports holding SAF_DOMAIN_0; any other value matches SAF_DOMAIN_1, so
        // domain 5 behaves like domain 1.
        if (domain == 0) {
            valueToTest = SAF_DOMAIN_0;
        }
        else {
            valueToTest = SAF_DOMAIN_1;
        }

        for (int port = 0; port < 10; port++) {
            try {
                // Clears errors only on ports whose Domain field equals the chosen value; a read
                // failure fails the ASIC and ends the loop.
                if((regs.getInt(0x100 + (port * 0x10)) & SAF_DOMAIN_MASK) ==
                        valueToTest) {
                    clearSafariPortErrors(port);
                }
            }
            catch(CommException e) {
                setTestStatus(FAILED_TEST);
                throw new FailedHwException(e.getMessage());
            }
        }
    }


    //-------------------------------------------------------------------------
    public void setBOnlyMode(boolean set) throws FailedHwException {
        for (int i = 0 ; i < 10 ; i++)
        {
            try {
                int valueToSet = regs.getInt(0x100 + ( i* 0x10));

                // Only disabled ports are changed, and enabled ports keep their domain. set=true
                // moves the disabled ports to SAF_DOMAIN_1, while false leaves their Domain field
                // zero.
                if ((valueToSet & SAF_PORT_ENABLE) == 0) {
                      // Set the other domain and domain tie -
                      valueToSet = valueToSet & 0xfcffffff;
                      if (set) {
                          valueToSet = valueToSet | SAF_DOMAIN_1;
                      }

                      regs.setInt(0x100 + (i * 0x10),valueToSet);
                }
            }
            catch(CommException e) {
                setTestStatus(FAILED_TEST);
                throw new FailedHwException(e.getMessage());
            }
        }
    }


    /*
     * Set Safari ports per the given domain
     */
    //-------------------------------------------------------------------------
    public void setSafariPort(int port, int domain, boolean enable)
      throws FailedHwException, IllegalParameterException
    {
        try {
            // Sets domain and enable in a single write, using the same domain mapping as
            // setAllSafariPorts; an illegal domain throws before the write, so the port is left
            // unchanged.
            int value = regs.getInt(0x100 + ( port* 0x10));

            // Set the other domain and domain tie -
            value = value & 0xfcffffff;

            switch (domain) {
                case 0:
                        break;
                case 1:
                        value = value | SAF_DOMAIN_0;
                        break;

                case 2:
                        value = value | SAF_DOMAIN_1;
                        break;
                default:
                        throw new IllegalParameterException("AR bad input paramters (domain=0x" +
                                            Format.padx(domain) + ")");
            }

            // Set the enable
            if (enable)
                value = value | SAF_PORT_ENABLE;
            else
                value = value & 0x7fffffff;

            // Program the Safari port
            regs.setInt(0x100 + (port * 0x10),value);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void setSafariPort(int port, boolean enable)
      throws FailedHwException, IllegalParameterException
    {
        try {
            // Changes only the enable bit and keeps the domain and mask fields.
            int value = regs.getInt(0x100 + (port * 0x10));

            if (enable)
                value = value | SAF_PORT_ENABLE;
            else
                value = value & 0x7fffffff;

            regs.setInt(0x100 + (port * 0x10) ,value);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    /**
     *  Sets or clears the arbiter sync bit of the given domain.
     */
    //-------------------------------------------------------------------------
    public void setArbSync(Domain domain, boolean enable)
      throws FailedHwException
    {
        try {
            int value = regs.getInt(0x60);
            // Domain 0 uses ARB_SYNC0 (bit 2), and any other domain number uses ARB_SYNC1 (bit 3).
            int bit = (domain.getDomain() == 0) ? ARB_SYNC0 : ARB_SYNC1;

            if (enable)
                regs.setInt(0x60,value | bit);
            else
                regs.setInt(0x60,value & ~bit);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void setDualDomain(boolean enable) throws FailedHwException
    {
        try {
            // Read-modify-write of bit 23 of Configuration; all other fields stay as read.
            int value = regs.getInt(0x50);

            if (enable)
                regs.setInt(0x50,value | DUAL_DOMAIN);
            else
                regs.setInt(0x50,value & ~DUAL_DOMAIN);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public boolean getDualDomain() throws FailedHwException {
        try {
            // True only when bit 23 is set, whatever the other fields hold.
            if ((regs.getInt(0x50) & DUAL_DOMAIN) == DUAL_DOMAIN) {
                return(true);
            }
            else {
                return(false);
            }
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    /*
     * Enable/Disable the Sync pause bit.
     */
    public void setSyncPause(boolean enable)
        throws FailedHwException
    {
        try {
            // Toggles bit 0 of ResetControl and keeps the reset-enable and ArbSync fields.
            int value = regs.getInt(0x60);

            if (enable)
                regs.setInt(0x60,value | SYNC_PAUSE);
            else
                regs.setInt(0x60,value & ~SYNC_PAUSE);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }
    /*
     * Programs the L1 to L1 Configuration register
     */
    public void setL1L1Config(int enable)
            throws FailedHwException
    {
        try {
           // Writes the whole L1L1Configuration register (0x6130) without masking, so the caller
           // must supply every field, L1Domain and the mask bits included.
           regs.setInt(0x6130,enable);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }

    public int getL1L1Config()
        throws FailedHwException
    {
        try {
           // Returns the raw register, laid out with L1L1SlotEn at 9:0 and L1Domain at 25:16.
           return(regs.getInt(0x6130));
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
   }


    //-------------------------------------------------------------------------
    /*
     * Enable/Disable Lock Step mode
     */
    public void setLockStepMode(int cpuPair, boolean enable)
        throws FailedHwException, IllegalParameterException
    {
        int bit;

        // Pair 0 maps to LockStep01 (bit 24) and pair 1 to LockStep23 (bit 25); any other pair
        // throws before the register is read.
        if (cpuPair == 0)
            bit = LOCKSTEP_01;
        else if (cpuPair == 1)
            bit = LOCKSTEP_23;
        else
            throw new IllegalParameterException("invalid Cpu pair "+cpuPair);

        try {
            int value = regs.getInt(0x50);
            int valueToSet;

            if (enable)
                valueToSet = value | bit;
            else
                valueToSet = value & ~bit;

            regs.setInt(0x50,valueToSet);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    /*
     * Gets lock step mode for a given CPU pair
     */
    public boolean getLockStepMode(int cpuPair)
        throws FailedHwException, IllegalParameterException
    {
        int bit;

        // Uses the same pair-to-bit mapping as setLockStepMode, and the result is true only when
        // that bit reads 1.
        if (cpuPair == 0)
            bit = LOCKSTEP_01;
        else if (cpuPair == 1)
            bit = LOCKSTEP_23;
        else {
            throw new IllegalParameterException("invalid Cpu pair "+cpuPair);
        }

        try {
            if ((regs.getInt(0x50) & bit) == bit) {
                return(true);
            }
            else {
                return(false);
            }
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }

    //-------------------------------------------------------------------------
    /*
     * Enable/Disable the master sync bit.
     */
    public void setMasterSync(L1Hpu slaveHpus[],boolean enable)
        throws FailedHwException
    {
        try {
            int valueToSet = 0;

            // Overwrites the whole master register 0x30, so disabling writes 0 and also clears the
            // group enables. Enabling sets DrvSync plus one port bit per slave slot; slaves in
            // slots 2 and 5 give 0x10000 | 0x400000 | 0x2000000 = 0x2410000.
            if (enable) {
                valueToSet = INTERCONNECT_DRV_SYNC;
                if (slaveHpus != null) {
                    for (int ii = 0; ii < slaveHpus.length; ii++) {
                        valueToSet |= (L1L1_PORT_EN << slaveHpus[ii].slot);
                    }
                }
            }

            regs.setInt(0x30,valueToSet);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void pass1SetSlaveSync(int slot, boolean enable)
        throws FailedHwException
    {
        int valueToSet = 0;

        valueToSet = (L1L1_PORT_EN << slot);

        try {
            // RepLevel (bit 7 of 0x50) clear selects the L1 slave register 0x6160, which gets
            // SetSynch plus the slot's port bit. RepLevel set selects the L2 slave register
            // 0x6170, which gets only bit 16, and slot is then unused. Disabling zeroes whichever
            // register was chosen.
            if ((regs.getInt(0x50) &  REP_LEVEL) == 0) { // Reg
                // Disable
                if (!enable) {
                    regs.setInt(0x6160,0);
                }
                else {
                    regs.setInt(0x6160,INTERCONNECT_SETSYNCH |(valueToSet));
                }
            }
            else {
               if (!enable) {
                    regs.setInt(0x6170,0);
               }
               else {
                    regs.setInt(0x6170,INTERCONNECT_DRV_SYNC);
               }
            }
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void pass4SetSlaveSync(int slot, boolean enable)
        throws FailedHwException
    {
        int valueToSet = 0;

        valueToSet = (L1L1_PORT_EN << slot);

        try {
            // Chooses the register the same way as pass1SetSlaveSync, but the L2 side also gets
            // the port bit. Disabling keeps the register's other bits, clearing only SetSynch and
            // setting DPEchoEn (bit 0).
            if ((regs.getInt(0x50) &  REP_LEVEL) == 0) { // Reg
                if (enable) {
                    regs.setInt(0x6160,INTERCONNECT_SETSYNCH |(valueToSet));
                } else {
                    regs.setInt(0x6160,(regs.getInt(0x6160) &
                                        ~INTERCONNECT_SETSYNCH) |
                                        DP_ECHO_EN);

                }
            }
            else {
                if (enable) {
                    regs.setInt(0x6170,INTERCONNECT_SETSYNCH |(valueToSet));
                } else {
                    regs.setInt(0x6170,(regs.getInt(0x6170) &
                                        ~INTERCONNECT_SETSYNCH) |
                                        DP_ECHO_EN);
                }
            }
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }



    //-------------------------------------------------------------------------
    public void startMasterICT(L1Hpu masterL1s[],
                               L2Hpu masterL2s[], int go_bit)
        throws FailedHwException
    {
        int groupMask = 0;
        int masterHpuMap = 0;
        int i = 0;
        // The chassis type decides, through the switch fall-through below, whether an L2 master's
        // partner half is enabled too.
        boolean TenSlotSystem = Chassis.getInstance().isTenSlotChassis();

        // Each L1 master adds its own port bit and enables groups 1 and 2.
        if (masterL1s != null) {
            for ( i = 0; i < masterL1s.length; i++) {
                masterHpuMap |= (L1L1_PORT_EN << masterL1s[i].slot);
                groupMask |= L1_L1_AR_GROUPS;
            }
        }

        if (masterL2s != null) {
            for ( i = 0; i < masterL2s.length; i++) {
                switch (masterL2s[i].slot) {

                    // A0 enables 0x7000 >> 3 = 0xe00. Except on a ten-slot chassis, it falls
                    // through and also enables A1's 0x7000, giving 0x7e00.
                    case L2_A0_SLOT:
                         groupMask |= (PORT_9_GROUPS >> 3);
                         if (TenSlotSystem) break;

                    case L2_A1_SLOT:
                         groupMask |= PORT_9_GROUPS;
                         break;

                    // B0 and B1 follow the same pattern with 0x38 and 0x1c0, and together they
                    // give 0x1f8.
                    case L2_B0_SLOT:
                         groupMask |= (PORT_7_GROUPS >> 3);
                         if (TenSlotSystem) break;

                    case L2_B1_SLOT:
                         groupMask |= PORT_7_GROUPS;
                         break;

                    // An L2 outside slots 10 to 13 is logged, and the method returns without
                    // writing either register.
                    default:
                       logErrorSC("Illegal L2 "+masterL2s[i].place);
                       return;
                }
           }
        }

        try {
            // Writes the pattern to 0x20 before writing the enables to 0x30.
            regs.setInt(0x20,go_bit);
            regs.setInt(0x30, groupMask | masterHpuMap);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void startL1SlaveICT(int slot)
      throws FailedHwException
    {
        try {
            // 0x6 sets L1CMDInEn and L1CMDOutEn (bits 1 and 2) plus the slot's port bit, so slot 3
            // gives 0x800006; the whole register is replaced.
            regs.setInt(0x6160,L1_L1_AR_GROUPS |(L1L1_PORT_EN << slot));
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void selectICTGroup(int group) throws FailedHwException {
        try {
            // Keeps bits 31:16 (port enables and DrvSync) and replaces the 16 group-enable bits
            // with the single bit for group; group must be 0 to 15 for the bit to land in that
            // field.
            int value = regs.getInt(0x30) &  ~GROUP_ENABLEMASK;
            regs.setInt(0x30, value | (0x1 << group));
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void startL2SlaveICT(int slot) throws FailedHwException {
        // L2_ECHO << slot selects one bit of the L2Echo field. Outside a ten-slot chassis the next
        // slot's bit is added as well, so slot 2 gives 0x40 | 0x80 = 0xc0.
        int valueToSet = (L2_ECHO << slot);

        if (!Chassis.getInstance().isTenSlotChassis()) {
            valueToSet |= (L2_ECHO << (slot + 1));
        }

        try {
            regs.setInt(0x6170,valueToSet);
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    // Arb Interconnect Test -
    public void stopInterConnectTest() throws FailedHwException {
        try {
            // Zeroes the master register and both slave registers, then writes all ones to 0x40 as
            // clearInterConnectErr does.
            regs.setInt(0x30,0);
            regs.setInt(0x6160,0); // L1 Slave
            regs.setInt(0x6170,0); // L2 Slave

            regs.setInt(0x40,0xffffffff); // clear -
        }
        catch(CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    public void test() throws FailedHwException
    {
        try {
            // Runs the inherited pattern-register test with 0x5; a failure marks the ASIC
            // FAILED_TEST and is rethrown with the same message.
            testPatternReg((byte) 0x5);
        }
        catch(FailedHwException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.getMessage());
        }

        // testPauseLines and testResetLines have empty bodies here, so unless a subclass overrides
        // them, only the pattern test does any work.
        testPauseLines();
        testResetLines();
    }

    /**
     * Empty hook; a subclass can override it to add a pause-line check to test().
     */
    public void testPauseLines()
            throws FailedHwException
    {
    }

    public void testResetLines()
            throws FailedHwException
    {
    }


    /**
     * setup the registerDataBase
     */
    //-------------------------------------------------------------------------

    public static void registerSetup(RegisterDB rdb)
    {
        // Adds the common Asic registers first, then the arbiter registers. Each addField names a
        // bit range from high to low, or a single bit; the four-argument form adds one more number
        // per error flag.
        Asic.registerSetup(rdb);

        String reg = "InterconnectScratchAndPattern";
        // These offsets must agree with the literals used by the accessors above; 0x20, 0x30 and
        // 0x40 carry the interconnect test pattern, enables and result.
        rdb.add(reg,0x20);
            rdb.addField(reg,"Pattern1",31,16);
            rdb.addField(reg,"Pattern0",15,0);

        reg = "InterconnectTestL1Master";
        rdb.add(reg,0x30);
            // L1MPortEnable 29:20 is the field that L1L1_PORT_EN shifted by a slot lands in, and
            // Enable 15:0 is the group field that selectICTGroup replaces.
            rdb.addField(reg,"L1MPortEnable",29,20);
            rdb.addField(reg,"DrvSync",16);
            rdb.addField(reg,"Enable",15,0);

        reg = "InterconnectTestError";
        rdb.add(reg,0x40);
            rdb.addField(reg,"FailGroup",31,16);
            rdb.addField(reg,"FailBit",15,0);

        reg = "DTLCalibration";
        rdb.add(reg,0x6320);
            rdb.addField(reg,"CMPUp",7,4);
            rdb.addField(reg,"CMPDn",3,0);

        reg = "ATransIdMatch";
        rdb.add(reg,0x6310);
            rdb.addField(reg,"ATransId",8,0);

        reg = "Configuration";
        // Fields match the public Configuration masks above; prepare writes MaxGrantIRQ and
        // MaxGrantL2, and setErrPauseEnable writes EnErPause.
        rdb.add(reg,0x50);
            rdb.addField(reg,"EnErPauseB",31);
            rdb.addField(reg,"EnErPauseA",30);
            rdb.addField(reg,"AdrReqCPU1",29);
            rdb.addField(reg,"AdrReqCPU0",28);
            rdb.addField(reg,"SelCoreClk",27);
            rdb.addField(reg,"EnClkMon",26);
            rdb.addField(reg,"LockStep23",25);
            rdb.addField(reg,"LockStep01",24);
            rdb.addField(reg,"DualDomain",23);
            rdb.addField(reg,"MaxConsec",22,16);
            rdb.addField(reg,"MaxGrantIRQ",15,12);
            rdb.addField(reg,"MaxGrantL2",11,8);
            rdb.addField(reg,"RepLevel",7);
            rdb.addField(reg,"HalfWidth",6);
            rdb.addField(reg,"SlotID",3,0);

        reg = "ResetControl";
        // EnResetB and EnResetA are the two fields that setResetEnable and setL2Master clear and
        // refill.
        rdb.add(reg,0x60);
            rdb.addField(reg,"EnResetB",31,30);
            rdb.addField(reg,"EnResetA",27,26);
            rdb.addField(reg,"PauseInMode",12);
            rdb.addField(reg,"ResetBrd",8,4);
            rdb.addField(reg,"ArbSync",3,2);
            rdb.addField(reg,"SyncPause",0);

        reg = "ResetStatus";
        rdb.add(reg,0x70);
            rdb.addField(reg,"ValResetB",31,30);
            rdb.addField(reg,"ValPauseB",29,28);
            rdb.addField(reg,"ValResetA",27,26);
            rdb.addField(reg,"ValPauseA",25,24);
            rdb.addField(reg,"ConsBusy",12);
            rdb.addField(reg,"SafBusy",9,0);

        reg = "SafariPortConfiguration";
        // Registered with base 0x100, step 0x10 and count 10, matching the 0x100 + port * 0x10
        // addressing of the port methods; the error registers at 0x200 and the counts at 0x6000
        // follow the same pattern.
        rdb.add(reg,0x100,0x10,10);
            rdb.addField(reg,"Enable",31);
            rdb.addField(reg,"Domain",25,24);
            rdb.addField(reg,"ParityAdrFlip",11);
            rdb.addField(reg,"MaskQUnf",5);
            rdb.addField(reg,"MaskQOvf",4);
            rdb.addField(reg,"MaskParAdr",0);

        reg = "SafariPortError";
        rdb.add(reg,0x200,0x10,10);
            // The low error flags and FE match SAFARI_PORT_ERRORS_MASK together with these three
            // accumulated bits.
            rdb.addField(reg,"AccQUnf",18,18,0x1015);
            rdb.addField(reg,"AccQOvf",17,17,0x1016);
            rdb.addField(reg,"AccAdrPErr",16,16,0x1017);
            rdb.addField(reg,"FE",15);
            rdb.addField(reg,"QUnfErr",2,2,0x1004);
            rdb.addField(reg,"QOvfErr",1,1,0x1005);
            rdb.addField(reg,"AdrPErr",0,0,0x1206);

        reg = "ConsoleBusConfiguration";
        // ArDom 9:8 is the field that setDomain programs from the domain number.
        rdb.add(reg,0x300);
            rdb.addField(reg,"ErrorMask", 16);
            rdb.addField(reg,"ArDom", 9, 8);
            rdb.addField(reg,"PortEn", 0);

        reg = "ConsolePortError";
        rdb.add(reg,0x400);
            rdb.addField(reg,"AccDummy",28,21);
            rdb.addField(reg,"AccCsILL",20);
            rdb.addField(reg,"AccCsDPEr",19);
            rdb.addField(reg,"AccCsAPEr",18);
            rdb.addField(reg,"AccCsPErr",17);
            rdb.addField(reg,"AccCsPREr",16);
            rdb.addField(reg,"FE",15);
            rdb.addField(reg,"Dummy",12,5);
            rdb.addField(reg,"CsILL",4,4,0x1007);
            rdb.addField(reg,"CsDPEr",3,3,0x1008);
            rdb.addField(reg,"CsAPEr",2,2,0x1009);
            rdb.addField(reg,"CsPErr",1,1,0x100a);
            rdb.addField(reg,"CsPREr",0,0,0x100b);

        reg = "TransactionCount";
        // drainQueues polls the Count field of these ten registers until it reads zero.
        rdb.add(reg,0x6000,0x10,10);
            rdb.addField(reg,"Count",4,0);

        reg = "TransactionCountOVFError";
        rdb.add(reg,0x6100);
            rdb.addField(reg,"AccDummy",28,26);
            rdb.addField(reg,"AccSlotOVF",25,16);
            rdb.addField(reg,"FE",15);
            rdb.addField(reg,"Dummy",12,10);
            rdb.addField(reg,"SlotOVF",9,0,0x110c);

        reg = "TransactionCountUNFError";
        rdb.add(reg,0x6110);
            rdb.addField(reg,"AccDummy",28,26);
            rdb.addField(reg,"AccSlotUNF",25,16);
            rdb.addField(reg,"FE",15);
            rdb.addField(reg,"Dummy",12,10);
            rdb.addField(reg,"SlotUNF",9,0,0x100d);

        reg = "L1L1Configuration";
        // setL1L1Config replaces this register as a whole.
        rdb.add(reg,0x6130);
            rdb.addField(reg,"MaskDiffErr",30);
            rdb.addField(reg,"MaskSyncErr",29,26);
            rdb.addField(reg,"L1Domain",25,16);
            rdb.addField(reg,"MaskL1L1OVF",13);
            rdb.addField(reg,"MaskL1L1UNF",12);
            rdb.addField(reg,"L1L1SlotEn",9,0);

        reg = "LockStepError";
        rdb.add(reg,0x6140);
            rdb.addField(reg,"Dummy",28,22);
            rdb.addField(reg,"AccARLSErrP12",21);
            rdb.addField(reg,"AccCPULSErrP12",20);
            rdb.addField(reg,"Dummy",19,18);
            rdb.addField(reg,"AccARLSErrP0",17);
            rdb.addField(reg,"AccCPULSErrP0",16);
            rdb.addField(reg,"FE",15);
            rdb.addField(reg,"Dummy",12,6);
            rdb.addField(reg,"ARLSErrP12",5,5,0x100e);
            rdb.addField(reg,"CPULSErrP12",4,4,0x100f);
            rdb.addField(reg,"Dummy",3,2);
            rdb.addField(reg,"ARLSErrP0",1,1,0x1010);
            rdb.addField(reg,"CPULSErrP0",0,0,0x1011);

        reg = "L2CheckError";
        rdb.add(reg,0x6150);
            rdb.addField(reg,"AccCMDVSyncErr",28,25,0x1012);
            rdb.addField(reg,"AccIncSyncErr",24,21,0x1013);
            rdb.addField(reg,"AccPreqSyncErr",20,17,0x1014);
            rdb.addField(reg,"AccDiffErr",16);
            rdb.addField(reg,"FE",15);
            rdb.addField(reg,"CMDVSyncErr",12,9,0x1000);
            rdb.addField(reg,"INCSyncErr",8,5,0x1001);
            rdb.addField(reg,"PreqSyncErr",4,1,0x1002);
            rdb.addField(reg,"DiffErr",0,0,0x1003);

        reg = "InterconnectTestL1Slave";
        // SetSynch at 16 and DPEchoEn at 0 are the bits that pass1SetSlaveSync and
        // pass4SetSlaveSync write, and L1L1PortEn uses the same 29:20 layout as L1MPortEnable.
        rdb.add(reg,0x6160);
            rdb.addField(reg,"L1L1PortEn",29,20);
            rdb.addField(reg,"SetSynch",16);
            rdb.addField(reg,"L1CMDOutEn",2);
            rdb.addField(reg,"L1CMDInEn",1);
            rdb.addField(reg,"DPEchoEn",0);

        reg = "InterconnectTestL2Slave";
        rdb.add(reg,0x6170);
            rdb.addField(reg,"L1L1PortEn",29,20);
            rdb.addField(reg,"SetSynch",16);
            rdb.addField(reg,"L2Echo",13,4);
            rdb.addField(reg,"DPEchoEn",0);

        reg = "MonitorCounterControl";
        // ModSel 24:20 and MonSel 19:16 have the same ranges as MON_MOD_MASK and MON_SEL_MASK.
        rdb.add(reg,0x6300);
            rdb.addField(reg,"ModSel", 24, 20);
            rdb.addField(reg,"MonSel", 19, 16);
            rdb.addField(reg,"Cnt1",15,8);
            rdb.addField(reg,"Cnt0",7,0);
    }


    //-------------------------------------------------------------------------
    /*
     * Sets the error pause and reset enable bits of every powered L2
     * arbiter for the current SC slot.
     */
    public static void setL2Master() {

        // Get the array of L2 boards.
        L2Hpu[] l2Array = (L2Hpu[])TreeHelper.getTypeArray("L2Hpu");

        // Visits every L2Hpu in the tree and skips those without power; finally still drops the
        // read permit for skipped boards.
        for(int i=0;i<l2Array.length;i++) {
            L2Hpu l2 = l2Array[i];
            try {
                l2.getReadPermit();
                if(!l2.getPower())
                    continue;

                // Clears both error-pause enables, then sets only the one for the current SC slot:
                // side A for slot 0, side B otherwise.
                int current =
                  l2.ar.regs.getInt(0x50);

                int next = current & ~(ArAsic.EN_ERPAUSE_B |
                                   ArAsic.EN_ERPAUSE_A);

                int scSlotId = ScSbbcAsic.getInstance().getScSlotId();

                if(scSlotId == 0)
                    next |= ArAsic.EN_ERPAUSE_A;
                else
                    next |= ArAsic.EN_ERPAUSE_B;

                // Writes only when the value changes, so a board that is already correct sees only
                // reads.
                if(current != next)
                    l2.ar.regs.setInt(0x50,next);

                current =
                  l2.ar.regs.getInt(0x60);

                next = current & ~(ArAsic.EN_RESET_B_MASK |
                                       ArAsic.EN_RESET_A_MASK);

                int shift =
                  scSlotId == 0 ? ArAsic.RESET_CONTROL_EN_RESET_A_SHIFT :
                    ArAsic.RESET_CONTROL_EN_RESET_B_SHIFT;

                // 0x3 sets both enable bits of one side, giving 0x0c000000 for SC slot 0 and
                // 0xc0000000 otherwise, with the other side left cleared.
                next |= 0x3 << shift;

                if(current != next)
                    l2.ar.regs.setInt(0x60,next);

            }
            catch(InterruptedException e) {
                // Failures are logged through Panic.log, and the loop continues with the next
                // board.
                Panic.log(e,Msg.get("ArAsic.failoverHardwareFailure"));
            }
            catch(CommException e) {
                Panic.log(e,Msg.get("ArAsic.failoverHardwareFailure"));
            }
            finally {
                // Runs after continue as well as after a failure, so each board's permit is
                // dropped on every path.
                l2.dropReadPermit();
            }
        }
    }
}

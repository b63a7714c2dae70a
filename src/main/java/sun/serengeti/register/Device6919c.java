/*
 * Builds the register table for one device type by adding named registers at numeric codes and
 * describing the bit fields inside each one. registerSetup is the entry point: it sets the
 * inherited DACSettings and featuresMask values, then calls the group builders in a fixed order
 * (serial id, mask id, integer unit, EMU, EMU mask, impedance). Each builder calls add for a
 * register name before the addField calls that use that name. Fields are given by bit positions: a
 * high and low bit, a single bit, or a bit range plus a further hex code. Subclasses either reuse
 * this setup unchanged or adjust it after calling it.
 */
package sun.serengeti.register;

import sun.serengeti.jtag.CheetahJtagRegs_1;

/**
 * Declares no fields of its own; every value it sets and every add or addField call goes to
 * RegisterDB.
 */
public class Device6919c extends RegisterDB
{
    /**
     * Splits the serial id over two registers at consecutive codes 0x202 and 0x203, so lot-high
     * (bits 7..0 of the high word) and lot-low (bits 31..16 of the low word) together span 8 + 16
     * = 24 bits.
     */
    public void addSerialId()
    {
        String register = "Serial Id (high)";
        // Add the register to the database
        add(register, 0x202);
        // Construct register definition
        addField(register, "reserved", 31, 9);
        // The single-bit form takes one position instead of a high/low pair.
        addField(register, "bin", 8);
        addField(register, "lot-high", 7, 0);
        // add the second half of serial
        register = "Serial Id (low)";
        // The local variable is reassigned, so every addField call after this line attaches to the
        // low word, not the high one.
        add(register, 0x203);
        // Construct register definition
        addField(register, "lot-low", 31, 16);
        // wafer (6 bits), col (5) and row (5) fill bits 15..0 exactly, so with lot-low the whole
        // low word is covered.
        addField(register, "wafer", 15, 10);
        addField(register, "col", 9, 5);
        addField(register, "row", 4, 0);
    }

    /**
     * Only bits 11..0 are described; anything above bit 11 has no field.
     */
    public void addMaskId()
    {
        String register = "Revision/Mask Id";
        // Add the register to the database
        add(register, 0x301);
        // Construct register definition
        addField(register, "jtagid", 11, 8);
        addField(register, "v9_maskmajor", 7, 0);
    }

    /**
     * Single-word registers use codes ending in 1, while registers split into high and low halves
     * use consecutive codes ending in 2 and 3 (for example TPC at 0x482/0x483). CWP, ASI, TL, TT,
     * TPC, TNPC and PC are added with no fields at all.
     */
    public void addIu() {
        // CWP
        add("CWP", 0x401);
        // PSTATE
        String register = "PSTATE";
        add(register, 0x421);
        addField(register, "IG", 11);
        addField(register, "MG", 10);
        addField(register, "CLE", 9);
        addField(register, "TLE", 8);
        // MM is the only two-bit field in PSTATE; every other PSTATE field is a single bit.
        addField(register, "MM", 7, 6);
        addField(register, "RED", 5);
        addField(register, "PEF", 4);
        addField(register, "AM", 3);
        addField(register, "PRIV", 2);
        addField(register, "IE", 1);
        addField(register, "AG", 0);
        // CCR
        register = "CCR";
        add(register, 0x431);
        addField(register, "xn", 7);
        addField(register, "xz", 6);
        addField(register, "xv", 5);
        addField(register, "xc", 4);
        addField(register, "in", 3);
        addField(register, "iz", 2);
        addField(register, "iv", 1);
        addField(register, "ic", 0);
        // ASI
        add("ASI", 0x441);
        // TL
        add("TL", 0x461);
        // TPC
        add("TPC (high)", 0x482);
        add("TPC (low)", 0x483);
        // TNPC
        add("TNPC (high)", 0x472);
        add("TNPC (low)", 0x473);
        // TSTATE
        register = "TSTATE (high)";
        add(register, 0x492);
        // The high word repeats the CCR layout: the one-letter-pair fields sit at the same bits
        // 7..0 as on the CCR register. The leading space keeps their names different strings from
        // CCR's own field names.
        addField(register, "CCR", 8, 0);
        addField(register, " xn", 7);
        addField(register, " xz", 6);
        addField(register, " xv", 5);
        addField(register, " xc", 4);
        addField(register, " in", 3);
        addField(register, " iz", 2);
        addField(register, " iv", 1);
        addField(register, " ic", 0);
        register = "TSTATE (low)";
        add(register, 0x493);
        addField(register, "ASI", 31, 24);
        // PSTATE appears here shifted up by 8: bit n of the PSTATE register is bit n + 8 in this
        // word, so IG goes from 11 to 19, AG from 0 to 8 and MM from 7..6 to 15..14.
        addField(register, "PSTATE", 20, 8);
        addField(register, " IG", 19);
        addField(register, " MG", 18);
        addField(register, " CLE", 17);
        addField(register, " TLE", 16);
        addField(register, " MM", 15, 14);
        addField(register, " RED", 13);
        addField(register, " PEF", 12);
        addField(register, " AM", 11);
        addField(register, " PRIV", 10);
        addField(register, " IE", 9);
        addField(register, " AG", 8);
        // Bits 23..21 and 7..5 of the low word have no field.
        addField(register, "CWP", 4, 0);
        // TT
        add("TT", 0x451);
        // PC
        add("PC (high)",0x4a2);
        add("PC (low)",0x4a3);
    }

    /**
     * Adds six registers at codes 0x501 to 0x561, 0x10 apart. Each field takes a fourth hex
     * argument. These values rise by one from 0x7000 through EMU A, B and C up to 0x704C, then
     * jump to 0x7054 for AFAR and to 0x705C for AFSR. Unlike the other builders, the EMU A, B and
     * C fields are listed from the low bit upward.
     */
    public void addEmu() {
        // EMU-A
        String register = "EMU A";
        add(register, 0x501);
        // Every bit from 0 to 31 gets its own one-bit field, given with equal high and low
        // positions.
        addField(register, "M_ECC", 0, 0, 0x7000);
        addField(register, "MQ_OV", 1, 1, 0x7001);
        addField(register, "CANCL_NH", 2, 2, 0x7002);
        addField(register, "PRB_MH", 3, 3, 0x7003);
        addField(register, "MT_ECC", 4, 4, 0x7004);
        addField(register, "S_PERR", 5, 5, 0x7005);
        addField(register, "ST_MH", 6, 6, 0x7006);
        addField(register, "NO_REFSH", 7, 7, 0x7007);
        addField(register, "E_ECC", 8, 8, 0x7008);
        addField(register, "UTT", 9, 9, 0x7009);
        addField(register, "UTG", 10, 10, 0x700A);
        addField(register, "UDG", 11, 11, 0x700B);
        addField(register, "MTARG", 12, 12, 0x700C);
        addField(register, "LWQ_OV", 13, 13, 0x700D);
        addField(register, "WRD_UE", 14, 14, 0x700E);
        addField(register, "DROB_WER", 15, 15, 0x700F);
        addField(register, "LWARB_UF", 16, 16, 0x7010);
        addField(register, "C2MS_IR", 17, 17, 0x7011);
        addField(register, "S2M_WER", 18, 18, 0x7012);
        addField(register, "M2SARB_OV", 19, 19, 0x7013);
        addField(register, "FRDQ_OV", 20, 20, 0x7014);
        addField(register, "DROB_IR", 21, 21, 0x7015);
        addField(register, "FRDQ_UF", 22, 22, 0x7016);
        addField(register, "RDR_UE", 23, 23, 0x7017);
        addField(register, "C2MS_WER", 24, 24, 0x7018);
        addField(register, "LWQ_UF", 25, 25, 0x7019);
        addField(register, "FRARB_OV", 26, 26, 0x701A);
        addField(register, "UDT", 27, 27, 0x701B);
        addField(register, "LWARB_OV", 28, 28, 0x701C);
        addField(register, "FRARB_UF", 29, 29, 0x701D);
        addField(register, "M2SARB_UF", 30, 30, 0x701E);
        addField(register, "CAM_OV", 31, 31, 0x701F);
        //
        // EMU-B Register
        //
        register = "EMU B";
        add(register, 0x511);
        // The fourth values carry on at 0x7020, right after EMU A's last value, 0x701F.
        addField(register, "AID_ILL", 0, 0, 0x7020);
        addField(register, "WB_FSM_ILL", 1, 1, 0x7021);
        addField(register, "MRET", 2, 2, 0x7022);
        addField(register, "RTOV", 3, 3, 0x7023);
        addField(register, "MPT_ERR", 4, 4, 0x7024);
        addField(register, "AID_UD", 5, 5, 0x7025);
        addField(register, "AID_ERR", 6, 6, 0x7026);
        addField(register, "MPF", 7, 7, 0x7027);
        addField(register, "CWBB_UE", 8, 8, 0x7028);
        addField(register, "USB_OV", 9, 9, 0x7029);
        addField(register, "WBE_UF", 10, 10, 0x702A);
        addField(register, "CUSB_UE", 11, 11, 0x702B);
        addField(register, "WBAR_OV", 12, 12, 0x702C);
        addField(register, "MRQ_ERR", 13, 13, 0x702D);
        addField(register, "RTO_WDE", 14, 14, 0x702E);
        addField(register, "RTSR_ER", 15, 15, 0x702F);
        addField(register, "NCPQ_OV", 16, 16, 0x7030);
        addField(register, "RTOR_ER", 17, 17, 0x7031);
        addField(register, "RSR_ER", 18, 18, 0x7032);
        addField(register, "PTA_UDS", 19, 19, 0x7033);
        addField(register, "TID_TO", 20, 20, 0x7034);
        addField(register, "WQ_TO", 21, 21, 0x7035);
        addField(register, "AID_LK", 22, 22, 0x7036);
        addField(register, "NCPQ_TO", 23, 23, 0x7037);
        addField(register, "ORQ_UF", 24, 24, 0x7038);
        addField(register, "CPBK_MH", 25, 25, 0x7039);
        addField(register, "RTO_ER", 26, 26, 0x703A);
        addField(register, "RS_ER", 27, 27, 0x703B);
        addField(register, "HBM_ERR", 28, 28, 0x703C);
        addField(register, "WB_ER", 29, 29, 0x703D);
        addField(register, "ORQ_OV", 30, 30, 0x703E);
        addField(register, "CPQ_UF", 31, 31, 0x703F);
        //
        // EMU-C Register
        //
        register = "EMU C";
        add(register, 0x521);
        // Only bits 0..12 are defined here, using 0x7040 to 0x704C.
        addField(register, "CPQ_TO", 0, 0, 0x7040);
        addField(register, "NCPQ_UF", 1, 1, 0x7041);
        addField(register, "RTS_ER", 2, 2, 0x7042);
        addField(register, "CPQ_OV", 3, 3, 0x7043);
        addField(register, "HBM_CON", 4, 4, 0x7044);
        addField(register, "RTO_NDE", 5, 5, 0x7045);
        addField(register, "PTA_OV", 6, 6, 0x7046);
        addField(register, "SSM_MT", 7, 7, 0x7047);
        addField(register, "SSM_URE", 8, 8, 0x7048);
        addField(register, "SSM_IMT", 9, 9, 0x7049);
        addField(register, "RTS_SE", 10, 10, 0x704A);
        addField(register, "SSM_URT", 11, 11, 0x704B);
        addField(register, "USC", 12, 12, 0x704C);
        //
        // AFAR (high)
        //
        register = "AFAR (high)";
        add(register, 0x531);
        // AFAR (high) and AFAR (low) take the consecutive values 0x7054 and 0x7055.
        addField(register, "AFAR [42:32]", 10, 0, 0x7054);
        //
        // AFAR (low)
        //
        register = "AFAR (low)";
        add(register, 0x541);
        addField(register, "AFAR [31:0]", 32, 0, 0x7055);
        //
        // AFSR (high)
        //
        register = "AFSR (high)";
        add(register, 0x551);
        // Fields run from bit 21 down to bit 1, and bit 0 has none. Their fourth values run from
        // 0x705C to 0x7070, and AFSR (low) continues with 0x7071 and 0x7072.
        addField(register, "ME", 21, 21, 0x705C);
        addField(register, "PRIV", 20, 20, 0x705D);
        addField(register, "PERR", 19, 19, 0x705E);
        addField(register, "IERR", 18, 18, 0x705F);
        addField(register, "ISAP", 17, 17, 0x7060);
        addField(register, "EMC", 16, 16, 0x7061);
        addField(register, "EMU", 15, 15, 0x7062);
        addField(register, "IVC", 14, 14, 0x7063);
        addField(register, "IVU", 13, 13, 0x7064);
        addField(register, "TO", 12, 12, 0x7065);
        addField(register, "BERR", 11, 11, 0x7066);
        addField(register, "UCC", 10, 10, 0x7067);
        addField(register, "UCU", 9, 9, 0x7068);
        addField(register, "CPC", 8, 8, 0x7069);
        addField(register, "CPU", 7, 7, 0x706A);
        addField(register, "WDC", 6, 6, 0x706B);
        addField(register, "WDU", 5, 5, 0x706C);
        addField(register, "EDC", 4, 4, 0x706D);
        addField(register, "EDU", 3, 3, 0x706E);
        addField(register, "UE", 2, 2, 0x706F);
        addField(register, "CE", 1, 1, 0x7070);
        //
        // AFSR (low)
        //
        register = "AFSR (low)";
        add(register, 0x561);
        // Bits 15..9, between the two syndrome fields, have no field.
        addField(register, "M_SYND", 19, 16, 0x7071);
        addField(register, "E_SYND", 8, 0, 0x7072);
    }

    /**
     * Uses one single-bit field for each position from 18 down to 0, with each bit used exactly
     * once and no fourth code.
     */
    public void addEmuMask() {
        String register = "EMU Mask";
        add(register, 0x601);
        addField(register, "M_ECC", 18);
        addField(register, "M_PARITY", 17);
        addField(register, "M_WCU", 16);
        addField(register, "M_MCU", 15);
        addField(register, "M_UG", 14);
        addField(register, "M_UID", 13);
        addField(register, "M_DPCTL", 12);
        addField(register, "M_ECU", 11);
        addField(register, "M_TOB", 10);
        addField(register, "M_TO", 9);
        addField(register, "M_CCE", 8);
        addField(register, "M_HBM", 7);
        addField(register, "M_ORQ", 6);
        addField(register, "M_PENDQ", 5);
        addField(register, "M_UF", 4);
        addField(register, "M_USC", 3);
        addField(register, "M_MTE", 2);
        addField(register, "M_OV", 1);
        addField(register, "M_SRE", 0);
    }

    /**
     * Adds eight registers at codes 0x701 to 0x771, 0x10 apart, in source order. Each gets a field
     * over bits 7..0 named the same as the register, plus a one-bit Freeze at bit 8. The name
     * Freeze repeats, but each one belongs to the register named in its own call.
     */
    public void addImpedance() {
        String register = "IOR Pullup";
        add(register, 0x701);
        // Passing register as the field name makes the 8-bit field carry the register's own name.
        addField(register, register, 7, 0);
        addField(register, "Freeze", 8);

        register = "IOT Pulldown";
        add(register, 0x711);
        addField(register, register, 7, 0);
        addField(register, "Freeze", 8);

        register = "IOT Pullup";
        add(register, 0x721);
        addField(register, register, 7, 0);
        addField(register, "Freeze", 8);

        register = "IOL Pulldown";
        add(register, 0x731);
        addField(register, register, 7, 0);
        addField(register, "Freeze", 8);

        register = "IOL Pullup";
        add(register, 0x741);
        addField(register, register, 7, 0);
        addField(register, "Freeze", 8);

        register = "IOB Pulldown";
        add(register, 0x751);
        addField(register, register, 7, 0);
        addField(register, "Freeze", 8);

        register = "IOB Pullup";
        add(register, 0x761);
        addField(register, register, 7, 0);
        addField(register, "Freeze", 8);

        register = "IOR Pulldown";
        add(register, 0x771);
        addField(register, register, 7, 0);
        addField(register, "Freeze", 8);
    }

    /**
     * Subclasses that change a setting call this first and then overwrite the field, because this
     * method assigns DACSettings and featuresMask unconditionally.
     */
    public void registerSetup()
    {
        // Set before the register builders run; Devicec919c replaces this value after
        // super.registerSetup returns.
        DACSettings = CheetahJtagRegs_1.DACDefines_0;
        // The L suffix is required because 0x1000000FB needs more than 32 bits and so cannot be an
        // int literal.
        featuresMask = 0x1000000FBL;
        // Construct Serial Id registers (high and low)
        addSerialId();
        // Construct Revision/Mask Id register
        addMaskId();
        // IU
        addIu();
        // EMU
        addEmu();
        // EMU Mask
        addEmuMask();
        // Impedance
        addImpedance();
    }
}

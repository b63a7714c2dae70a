/*
 * Builds the register and bit-field map for this device into a RegisterDB supplied by the caller,
 * on top of what Asic.registerSetup puts there. The single static method runs that shared setup
 * first and then repeats a fixed pattern: add a register name at an offset, then call addField for
 * each named bit or bit range under that name. Four error-status registers come first, followed by
 * configuration, reset, error-control, JTAG, I2C, console bus, timing, I/O, interrupt and mapping
 * registers. The class holds no instance state, and every entry goes through the registerDB
 * argument.
 */
package sun.serengeti.register;

import sun.serengeti.Asic;
import sun.serengeti.RegisterOffset;

public class Device216c4 implements RegisterOffset {

    /**
     * Static, so it works on whatever database is passed in. Every add and addField call below
     * writes to that argument.
     */
    public static void registerSetup(RegisterDB registerDB) {
        // Runs the Asic setup first, so its entries are in the database before the device-specific
        // registers below are added.
        Asic.registerSetup(registerDB);
        String register = "ErrorStatus";
        registerDB.add(register, 0x80);

        // ErrSum at bit 31 has no counterpart. Bits 30 to 16 mirror bits 14 to 0, with each Acc
        // field sitting 16 bits above its plain field, for example AccSysErrP1 at 29-28 over
        // SysErrP1 at 13-12. FE takes bit 15, between the halves.
        registerDB.addField(register, "ErrSum"              , 31);
        registerDB.addField(register, "AccLockstepErr"      , 30);
        registerDB.addField(register, "AccSysErrP1"         , 29, 28);
        registerDB.addField(register, "AccSysErrP0"         , 27, 26);
        registerDB.addField(register, "AccSafErr"           , 25, 24);
        registerDB.addField(register, "AccBBTO"             , 23, 22);
        // The name Reserved is used twice in this register, at bit 21 and at bit 5, each in its
        // own addField call.
        registerDB.addField(register, "Reserved"               , 21);
        registerDB.addField(register, "AccDcdsErr"          , 20);
        registerDB.addField(register, "AccBBIll"            , 19, 18);
        registerDB.addField(register, "AccBBErr"            , 17, 16);
        registerDB.addField(register, "FE"                  , 15 );
        // Only the plain, non-Acc fields pass a fourth value. These run from 20480 to 20487 in
        // call order here and continue without gaps through the next three error registers, ending
        // at 20504 on P0D0Err, for 25 values in all.
        registerDB.addField(register, "LockstepErr"         , 14, 14, 20480);
        registerDB.addField(register, "SysErrP1"            , 13, 12, 20481);
        registerDB.addField(register, "SysErrP0"            , 11, 10, 20482);
        registerDB.addField(register, "SafErr"              , 9, 8, 20483);
        registerDB.addField(register, "BBTO"                , 7, 6, 20484);
        registerDB.addField(register, "Reserved"            , 5);
        registerDB.addField(register, "DcdsErr"             , 4, 4, 20485);
        registerDB.addField(register, "BBIll"               , 3, 2, 20486);
        registerDB.addField(register, "BBErr"               , 1, 0, 20487);

        // Same mirrored layout as ErrorStatus: AccSIll at 21 over SIll at 5 and AccMPerr at 16
        // over MPerr at 0. The Reserved gap at 19-18 mirrors the one at 3-2.
        register = "PCIErrorStatus";
        registerDB.add(register, 0xE0);

        registerDB.addField(register, "Reserved"               , 31, 22);
        registerDB.addField(register, "AccSIll"             , 21);
        registerDB.addField(register, "AccSPerr"            , 20);
        registerDB.addField(register, "Reserved"            , 19, 18);
        registerDB.addField(register, "AccMSerr"            , 17);
        registerDB.addField(register, "AccMPerr"            , 16);
        registerDB.addField(register, "FE"                  , 15 );
        registerDB.addField(register, "Reserved"            , 14, 6);
        registerDB.addField(register, "SIll"                , 5, 5, 20488);
        registerDB.addField(register, "SPerr"               , 4, 4, 20489);
        registerDB.addField(register, "Reserved"            , 3, 2);
        registerDB.addField(register, "MSerr"               , 1, 1, 20490);
        registerDB.addField(register, "MPerr"               , 0, 0, 20491);

        // Console port errors split into Cm fields (Acc at 27-24, plain at 11-8) and Cs fields
        // (Acc at 20-16, plain at 4-0). Each pair is again 16 bits apart.
        register = "ConsolePortError";
        registerDB.add(register, 0x400);

        registerDB.addField(register, "Reserved"               , 31, 28);
        registerDB.addField(register, "AccCmEack"           , 27);
        registerDB.addField(register, "AccCmTO"             , 26);
        registerDB.addField(register, "AccCmPerr"           , 25);
        registerDB.addField(register, "AccCmPrer"           , 24);
        registerDB.addField(register, "Reserved"            , 23, 21);
        registerDB.addField(register, "AccCsIll"            , 20);
        registerDB.addField(register, "AccCsDper"           , 19);
        registerDB.addField(register, "AccCsAper"           , 18);
        registerDB.addField(register, "AccCsPerr"           , 17);
        registerDB.addField(register, "AccCsPrer"           , 16);
        registerDB.addField(register, "FE"                  , 15 );
        registerDB.addField(register, "Reserved"            , 14, 12);
        registerDB.addField(register, "CmEack"              , 11, 11, 20492);
        registerDB.addField(register, "CmTO"                , 10, 10, 20493);
        registerDB.addField(register, "CmPerr"              , 9, 9, 20494);
        registerDB.addField(register, "CmPrer"              , 8, 8, 20495);
        registerDB.addField(register, "Reserved"            , 7, 5);
        registerDB.addField(register, "CsIll"               , 4, 4, 20496);
        registerDB.addField(register, "CsDper"              , 3, 3, 20497);
        registerDB.addField(register, "CsAper"              , 2, 2, 20498);
        registerDB.addField(register, "CsPerr"              , 1, 1, 20499);
        registerDB.addField(register, "CsPrer"              , 0, 0, 20500);

        // Four partition/domain bits, P0D0 through P1D1, sit at 3-0, with Acc copies at 19-16.
        register = "Console Partition and Domain Error Status";
        registerDB.add(register, 0x4F0);

        registerDB.addField(register, "Reserved"               , 31, 20);
        registerDB.addField(register, "AccP1D1Err"          , 19);
        registerDB.addField(register, "AccP1D0Err"          , 18);
        registerDB.addField(register, "AccP0D1Err"          , 17);
        registerDB.addField(register, "AccP0D0Err"          , 16);
        registerDB.addField(register, "Reserved"            , 15, 4);
        registerDB.addField(register, "P1D1Err"             , 3, 3, 20501);
        registerDB.addField(register, "P1D0Err"             , 2, 2, 20502);
        registerDB.addField(register, "P0D1Err"             , 1, 1, 20503);
        registerDB.addField(register, "P0D0Err"             , 0, 0, 20504);

        // Offsets are not added in ascending order, since 0x50 follows 0x4F0. Bits 30-29, 26-24,
        // 22-11 and 7-6 of Configuration are left without fields.
        register = "Configuration";
        registerDB.add(register, 0x50);

        registerDB.addField(register, "LockStep"            , 31);
        registerDB.addField(register, "HBM"                 , 28);
        registerDB.addField(register, "SnoopDelay"          , 27);
        registerDB.addField(register, "SSM"                 , 23);
        registerDB.addField(register, "Partition"           , 10);
        registerDB.addField(register, "Domain"              , 9, 8);
        registerDB.addField(register, "ScMode"              , 5);
        registerDB.addField(register, "DevID"               , 4, 0);

        register = "ResetControl";
        registerDB.add(register, 0x60);

        // ResetControl mixes single bits and two-bit pairs. Bits 31-30, 27-26, 23-22, 19 and 3
        // have no field.
        registerDB.addField(register, "EnSCRstWatch"        , 29);
        registerDB.addField(register, "ResetSC"             , 28);
        registerDB.addField(register, "XIRBrcst"            , 25, 24);
        registerDB.addField(register, "RstBrcst"            , 21, 20);
        registerDB.addField(register, "StStickBrcst"        , 18);
        registerDB.addField(register, "SyncBrcst"           , 17, 16);
        // ResetSys covers 15-12, the same bits as ResetSysP1 (15-14) and ResetSysP0 (13-12)
        // together, so the same bits have a whole view and a per-half view. For example, 0b1001 in
        // ResetSys corresponds to 0b10 in ResetSysP1 and 0b01 in ResetSysP0. PauseSaf overlaps
        // PauseSafP1 and PauseSafP0 over 11-8 in the same way.
        registerDB.addField(register, "ResetSys"            , 15, 12);
        registerDB.addField(register, "ResetSysP1"          , 15, 14);
        registerDB.addField(register, "ResetSysP0"          , 13, 12);
        registerDB.addField(register, "PauseSaf"            , 11, 8);
        registerDB.addField(register, "PauseSafP1"          , 11, 10);
        registerDB.addField(register, "PauseSafP0"          , 9, 8);
        registerDB.addField(register, "XIRSaf"              , 7, 6);
        registerDB.addField(register, "ResetSaf"            , 5, 4);
        registerDB.addField(register, "StopStick"           , 2);
        registerDB.addField(register, "Sync"                , 1, 0);

        register = "ResetStatus";
        registerDB.add(register, 0x70);

        // ResetSaf and XIRSaf appear here as well, but at 6-5 and 4-3 rather than at 5-4 and 7-6
        // as in ResetControl.
        registerDB.addField(register, "ConsNotIdle"         , 12);
        registerDB.addField(register, "BBIdle"              , 11);
        registerDB.addField(register, "SysReset"            , 10, 9);
        registerDB.addField(register, "POR"                 , 8);
        registerDB.addField(register, "PciReset"            , 7);
        registerDB.addField(register, "ResetSaf"            , 6, 5);
        registerDB.addField(register, "XIRSaf"              , 4, 3);
        registerDB.addField(register, "ButtonSC"            , 2);
        registerDB.addField(register, "ResetSC"             , 1);
        registerDB.addField(register, "ResetTOD"            , 0);

        register = "ErrorControl";
        registerDB.add(register, 0x90);

        // The P1 and P0 pairs occupy 27-24 and 23-20. Each field at bit 14 or lower is a Mask;
        // SafErrMask and BBErrMask are two bits wide.
        registerDB.addField(register, "SysIntP1"            , 27, 26);
        registerDB.addField(register, "SysPauseP1"          , 25, 24);
        registerDB.addField(register, "SysIntP0"            , 23, 22);
        registerDB.addField(register, "SysPauseP0"          , 21, 20);
        registerDB.addField(register, "BBSafRst"            , 17, 16);
        registerDB.addField(register, "DcdsErrMask"         , 14);
        registerDB.addField(register, "SafErrMask"          , 13, 12);
        registerDB.addField(register, "PciMErrMask"         , 9);
        registerDB.addField(register, "PciSErrMask"         , 8);
        registerDB.addField(register, "ConMErrMask"         , 5);
        registerDB.addField(register, "ConSErrMask"         , 4);
        registerDB.addField(register, "BBErrMask"           , 1, 0);

        register = "JtagControl";
        registerDB.add(register, 0xA0);

        // Only bits 31 and 30 of JtagControl are named.
        registerDB.addField(register, "MasterEn"            , 31);
        registerDB.addField(register, "MasterNPres"         , 30);


        // I2C registers
        register = "I2cAddressAndCommand";
        registerDB.add(register, 0xC0);

        // RingNum takes three bits (31-29) and SlaveID ten (25-16). Bits 28-26, 10-9 and 6-4 are
        // left unnamed. The blank line separates the fields at bit 8 and above from those in the
        // low byte.
        registerDB.addField(register, "RingNum"             , 31, 29);
        registerDB.addField(register, "SlaveID"             , 25, 16);
        registerDB.addField(register, "Go"                  , 15);
        registerDB.addField(register, "RW"                  , 14);
        registerDB.addField(register, "RsReq"               , 13);
        registerDB.addField(register, "Sbyte"               , 12);
        registerDB.addField(register, "Tbit"                , 11);
        registerDB.addField(register, "ClrErr"              , 8);

        registerDB.addField(register, "I2cErr"              , 7);
        registerDB.addField(register, "RsStat"              , 3);
        registerDB.addField(register, "Wrdy"                , 2);
        registerDB.addField(register, "Rrdy"                , 1);
        registerDB.addField(register, "Busy"                , 0);

        register = "I2cData";
        registerDB.add(register, 0XD0);

        // The field covers only the low eight bits, so its values run from 0 to 255.
        registerDB.addField(register, "I2cData"                , 7, 0);

        register = "ConsoleBusConfiguration";
        registerDB.add(register, 0x300);

        // Only bit 14 of this register is named.
        registerDB.addField(register, "TimeoutSel"          , 14);

        register = "ConsoleErrorAddress";
        registerDB.add(register, 0x310);

        // One field spans the whole 32-bit word, from 31 down to 0.
        registerDB.addField(register, "ErrAddr"             , 31, 0);

        register = "ConsoleErrorAck";
        registerDB.add(register, 0x320);

        // ErrorAckCode takes the low byte, 0 to 255.
        registerDB.addField(register, "ErrorAckCode"        , 7, 0);

        register = "Synchronization";
        registerDB.add(register, 0x1000);

        // SynchIndex is four bits wide (4 to 1), so it holds 0 to 15. SynchTaken uses bit 0 below
        // it.
        registerDB.addField(register, "SynchIndex"          , 4, 1);
        registerDB.addField(register, "SynchTaken"          , 0);

        register = "AccessTiming";
        // This four-argument add passes 0x10 and 6 after the base offset 0X1100. 0x1100 + 6 × 0x10
        // = 0x1160, which stays below the next register at 0x1200.
        registerDB.add(register, 0X1100, 0x10, 6);

        registerDB.addField(register, "TSU"                 , 13, 12);
        registerDB.addField(register, "THold"               , 9, 8);
        registerDB.addField(register, "TStrobe"             , 7, 3);
        registerDB.addField(register, "TRecov"              , 2, 0);

        register = "SpareInputOutput";
        registerDB.add(register, 0x1200);

        // IO control
        registerDB.addField(register, "DtlOen"              , 28);
        registerDB.addField(register, "HstlOen"             , 24);
        registerDB.addField(register, "LvttlOen"            , 22, 20);
        registerDB.addField(register, "DataOd"              , 17, 16);
        registerDB.addField(register, "DataDtl"             , 12);
        registerDB.addField(register, "DataHstl"            , 8);
        registerDB.addField(register, "DataLvttlBi"         , 6, 4);
        registerDB.addField(register, "DataLvttlIn"         , 1, 0);

        register = "MonitorControl";
        registerDB.add(register, 0x1800);

        // No fields defined

        register = "PortInterruptGeneration";
        // Like AccessTiming, this uses the four-argument add. The next register's offset, 0x2020,
        // equals 0x2000 + 2 × 0x10.
        registerDB.add(register, 0x2000, 0x10, 2);

        registerDB.addField(register, "Int"                 , 0);

        register = "SystemControllerInterruptGeneration";
        registerDB.add(register, 0x2020);

        // No fields defined

        register = "SystemInterruptStatus";
        registerDB.add(register, 0x2300);

        // Each status flag sits at the bottom of a four-bit nibble (24, 20, 16, 12, 8, 4 and 0).
        // Each lines up with the low bit of the matching four-bit field in SystemInterruptEnable
        // below.
        registerDB.addField(register, "ScInt"               , 24 );
        registerDB.addField(register, "AcFail"              , 20 );
        registerDB.addField(register, "Watchdog"            , 16);
        registerDB.addField(register, "Alarm"               , 12);
        registerDB.addField(register, "Err"                 , 8);
        registerDB.addField(register, "Spare1"              , 4);
        registerDB.addField(register, "Spare0"              , 0);

        register = "SystemInterruptEnable";
        registerDB.add(register, 0x2310);

        // Each enable field is four bits wide, so each takes values 0 to 15.
        registerDB.addField(register, "ScIntEn"             , 27, 24);
        registerDB.addField(register, "AcFailEn"            , 23, 20);
        registerDB.addField(register, "Watchdog"            , 19, 16);
        registerDB.addField(register, "AlarmEn"             , 15, 12);
        registerDB.addField(register, "ErrEn"               , 11, 8);
        registerDB.addField(register, "Spare1En"            , 7, 4);
        registerDB.addField(register, "Spare0En"            , 3, 0);

        register = "PciInterruptStatus";
        registerDB.add(register, 0x2320);

        // Same pairing as the system interrupts: status bits 4 and 0 match the low bits of Pint1En
        // (7-4) and Pint0En (3-0).
        registerDB.addField(register, "Pint1Status"         , 4);
        registerDB.addField(register, "Pint0Status"         , 0);

        register = "PciInterruptEnable";
        registerDB.add(register, 0x2330);

        registerDB.addField(register, "Pint1En"             , 7, 4);
        registerDB.addField(register, "Pint0En"             , 3, 0);

        register = "PciConsoleBusMapping";
        registerDB.add(register, 0x4000);

        // Partition and Part both name bit 26, and ConsAddr and ConsoleAddr both name bits 5-0, so
        // each pair gives two names to the same bits. The six address bits give values 0 to 63.
        registerDB.addField(register, "Valid"               , 31);
        registerDB.addField(register, "Partition"               , 26);
        registerDB.addField(register, "Part"                , 26);
        registerDB.addField(register, "Domain"              , 25, 24);
        registerDB.addField(register, "ConsAddr"            , 5, 0);
        registerDB.addField(register, "ConsoleAddr"         , 5, 0);

        register = "ConsoleBusPciMapping";
        registerDB.add(register, 0x4010);

        // The reverse of the previous mapping: a six-bit PciAddr (0 to 63), with ConsSeg at 29-28
        // and Valid at 31 as before.
        registerDB.addField(register, "Valid"               , 31);
        registerDB.addField(register, "ConsSeg"             , 29, 28);
        registerDB.addField(register, "PciAddr"             , 5, 0);
    }
}

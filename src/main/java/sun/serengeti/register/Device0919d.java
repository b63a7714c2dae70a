/*
 * Builds one device's register map by adding registers and their bit fields to the database this
 * class inherits. registerSetup first sets the DAC settings table and the feature mask. It then
 * calls a chain of add methods, most of them inherited; addEmu is the only one defined here.
 * addEmu adds each register by name and offset, then attaches that register's fields using the
 * same name string. Each field passes its high bit, its low bit and a per-field number.
 */
package sun.serengeti.register;

import sun.serengeti.jtag.CheetahJtagRegs_1;

/**
 * Gets add, addField and the other add helpers called in registerSetup through Device6919c.
 */
public class Device0919d extends Device6919c {

	/**
	 * Adds eleven registers. The fifth addField argument does not follow bit order, so it cannot
	 * be worked out from the bit position: in EMU B, bit 1 uses 28707 while bit 2 uses 28710.
	 */
	public void addEmu() {
		String regName = "EMU A";
		// EMU A, B and C sit 0x10 apart at 0x501, 0x511 and 0x521. A and B define every bit from 0
		// to 31 as a one-bit field.
		add(regName, 0x501);
		addField(regName, "PRB_MH", 0, 0, 28675);
		addField(regName, "EC_MH", 1, 1, 28749);
		addField(regName, "EC_ILL_WAY", 2, 2, 28750);
		addField(regName, "CANCL_NH", 3, 3, 28674);
		addField(regName, "ST_MH", 4, 4, 28678);
		addField(regName, "NO_REFSH", 5, 5, 28679);
		addField(regName, "EC_ILL_CAM_HIT", 6, 6, 28751);
		addField(regName, "MQ_OV", 7, 7, 28673);
		addField(regName, "TSNPU", 8, 8, 28752);
		addField(regName, "THUE", 9, 9, 28753);
		addField(regName, "TSUE", 10, 10, 28754);
		addField(regName, "UTT", 11, 11, 28681);
		addField(regName, "UTG", 12, 12, 28682);
		addField(regName, "UDG", 13, 13, 28683);
		addField(regName, "MTARG", 14, 14, 28684);
		addField(regName, "LWQ_OV", 15, 15, 28685);
		addField(regName, "WRD_UE", 16, 16, 28686);
		addField(regName, "DROB_WER", 17, 17, 28687);
		addField(regName, "LWARB_UF", 18, 18, 28688);
		addField(regName, "C2MS_IR", 19, 19, 28689);
		addField(regName, "S2M_WER", 20, 20, 28690);
		addField(regName, "M2SARG_OV", 21, 21, 28755);
		addField(regName, "FRDQ_OV", 22, 22, 28692);
		addField(regName, "DROB_IR", 23, 23, 28693);
		addField(regName, "FRDQ_UF", 24, 24, 28694);
		addField(regName, "RDR_UE", 25, 25, 28695);
		addField(regName, "C2MS_WER", 26, 26, 28696);
		addField(regName, "LWQ_UF", 27, 27, 28697);
		addField(regName, "FRARB_OV", 28, 28, 28698);
		addField(regName, "UDT", 29, 29, 28699);
		addField(regName, "LWARB_OV", 30, 30, 28700);
		addField(regName, "FRARB_UF", 31, 31, 28701);

		regName = "EMU B";
		add(regName, 0x511);
		addField(regName, "M2SARB_UF", 0, 0, 28702);
		addField(regName, "RTOV", 1, 1, 28707);
		addField(regName, "AID_ERR", 2, 2, 28710);
		addField(regName, "MPT_ERR", 3, 3, 28708);
		addField(regName, "WBE_UF", 4, 4, 28714);
		addField(regName, "WB_FSM_ILL", 5, 5, 28705);
		addField(regName, "CAM_OV", 6, 6, 28703);
		addField(regName, "MRQ_ERR", 7, 7, 28717);
		addField(regName, "WBAR_OV", 8, 8, 28716);
		addField(regName, "CWBB_UE", 9, 9, 28712);
		addField(regName, "AID_ILL", 10, 10, 28704);
		addField(regName, "AID_UD", 11, 11, 28709);
		addField(regName, "MPF", 12, 12, 28711);
		addField(regName, "MRET", 13, 13, 28706);
		addField(regName, "USB_OV", 14, 14, 28713);
		addField(regName, "CUSB_UE", 15, 15, 28715);
		addField(regName, "RTO_WDE", 16, 16, 28718);
		addField(regName, "RTSR_ER", 17, 17, 28719);
		addField(regName, "NCPQ_OV", 18, 18, 28720);
		addField(regName, "RTOR_ER", 19, 19, 28721);
		addField(regName, "RSR_ER", 20, 20, 28722);
		addField(regName, "PTA_UDS", 21, 21, 28723);
		addField(regName, "TID_TO", 22, 22, 28724);
		addField(regName, "WQ_TO", 23, 23, 28725);
		addField(regName, "AID_LK", 24, 24, 28726);
		addField(regName, "NCPQ_TO", 25, 25, 28727);
		addField(regName, "ORQ_UF", 26, 26, 28728);
		addField(regName, "CPBK_MH", 27, 27, 28729);
		addField(regName, "RTO_ER", 28, 28, 28730);
		addField(regName, "RS_ER", 29, 29, 28731);
		addField(regName, "HBM_ERR", 30, 30, 28732);
		addField(regName, "WB_ER", 31, 31, 28733);

		regName = "EMU C";
		add(regName, 0x521);
		// EMU C defines only bits 0 to 14; bits 15 to 31 get no field.
		addField(regName, "ORQ_OV", 0, 0, 28734);
		addField(regName, "CPQ_UF", 1, 1, 28735);
		addField(regName, "CPQ_TO", 2, 2, 28736);
		addField(regName, "NCPQ_UF", 3, 3, 28737);
		addField(regName, "RTS_ER", 4, 4, 28738);
		addField(regName, "CPQ_OV", 5, 5, 28739);
		addField(regName, "HBM_CON", 6, 6, 28740);
		addField(regName, "RTO_NDE", 7, 7, 28741);
		addField(regName, "PTA_OV", 8, 8, 28742);
		addField(regName, "SSM_MT", 9, 9, 28743);
		addField(regName, "SSM_URE", 10, 10, 28744);
		addField(regName, "SSM_IMT", 11, 11, 28745);
		addField(regName, "RTS_SE", 12, 12, 28746);
		addField(regName, "SSM_URT", 13, 13, 28747);
		addField(regName, "USC", 14, 14, 28748);

		regName = "AFAR (high)";
		add(regName, 0x531);
		// The bit positions are given high first, here bits 10 down to 0.
		addField(regName, "AFAR [42:32]", 10, 0, 28756);

		regName = "AFAR (low)";
		add(regName, 0x541);
		addField(regName, "AFAR [31:0]", 32, 0, 28757);

		// Each _2 register sits 0x40 above its first-set twin: AFAR 0x531 becomes 0x571, and AFSR
		// 0x551 becomes 0x591. They are added here, before AFSR, rather than in offset order.
		regName = "AFAR_2 (high)";
		add(regName, 0x571);
		addField(regName, "AFAR_2 [42:32]", 10, 0, 28787);

		regName = "AFAR_2 (low)";
		add(regName, 0x581);
		addField(regName, "AFAR_2 [31:0]", 32, 0, 28788);

		regName = "AFSR (high)";
		add(regName, 0x551);
		// AFSR (high) lists bits from 27 down to 1; bit 0 has no field.
		addField(regName, "DTO", 27, 27, 28758);
		addField(regName, "DBERR", 26, 26, 28759);
		addField(regName, "THCE", 25, 25, 28760);
		addField(regName, "TSCE", 24, 24, 28761);
		addField(regName, "TUE", 23, 23, 28762);
		addField(regName, "DUE", 22, 22, 28763);
		addField(regName, "ME", 21, 21, 28764);
		addField(regName, "PRIV", 20, 20, 28765);
		addField(regName, "PERR", 19, 19, 28766);
		addField(regName, "IERR", 18, 18, 28767);
		addField(regName, "ISAP", 17, 17, 28768);
		addField(regName, "EMC", 16, 16, 28769);
		addField(regName, "EMU", 15, 15, 28770);
		addField(regName, "IVC", 14, 14, 28771);
		addField(regName, "IVU", 13, 13, 28772);
		addField(regName, "TO", 12, 12, 28773);
		addField(regName, "BERR", 11, 11, 28774);
		addField(regName, "UCC", 10, 10, 28775);
		addField(regName, "UCU", 9, 9, 28776);
		addField(regName, "CPC", 8, 8, 28777);
		addField(regName, "CPU", 7, 7, 28778);
		addField(regName, "WDC", 6, 6, 28779);
		addField(regName, "WDU", 5, 5, 28780);
		addField(regName, "EDC", 4, 4, 28781);
		addField(regName, "EDU", 3, 3, 28782);
		addField(regName, "UE", 2, 2, 28783);
		addField(regName, "CE", 1, 1, 28784);

		regName = "AFSR (low)";
		add(regName, 0x561);
		// M_SYND spans four bits, 19 to 16, and E_SYND spans nine bits, 8 to 0; bits 15 to 9 get
		// no field.
		addField(regName, "M_SYND", 19, 16, 28785);
		addField(regName, "E_SYND", 8, 0, 28786);

		regName = "AFSR_2 (high)";
		add(regName, 0x591);
		// These are the same names and bits as AFSR (high). Each fifth argument is the AFSR value
		// plus 31, so DTO's 28758 becomes 28789 and CE's 28784 becomes 28815.
		addField(regName, "DTO", 27, 27, 28789);
		addField(regName, "DBERR", 26, 26, 28790);
		addField(regName, "THCE", 25, 25, 28791);
		addField(regName, "TSCE", 24, 24, 28792);
		addField(regName, "TUE", 23, 23, 28793);
		addField(regName, "DUE", 22, 22, 28794);
		addField(regName, "ME", 21, 21, 28795);
		addField(regName, "PRIV", 20, 20, 28796);
		addField(regName, "PERR", 19, 19, 28797);
		addField(regName, "IERR", 18, 18, 28798);
		addField(regName, "ISAP", 17, 17, 28799);
		addField(regName, "EMC", 16, 16, 28800);
		addField(regName, "EMU", 15, 15, 28801);
		addField(regName, "IVC", 14, 14, 28802);
		addField(regName, "IVU", 13, 13, 28803);
		addField(regName, "TO", 12, 12, 28804);
		addField(regName, "BERR", 11, 11, 28805);
		addField(regName, "UCC", 10, 10, 28806);
		addField(regName, "UCU", 9, 9, 28807);
		addField(regName, "CPC", 8, 8, 28808);
		addField(regName, "CPU", 7, 7, 28809);
		addField(regName, "WDC", 6, 6, 28810);
		addField(regName, "WDU", 5, 5, 28811);
		addField(regName, "EDC", 4, 4, 28812);
		addField(regName, "EDU", 3, 3, 28813);
		addField(regName, "UE", 2, 2, 28814);
		addField(regName, "CE", 1, 1, 28815);

		regName = "AFSR_2 (low)";
		add(regName, 0x5A1);
		// Same rule as above: M_SYND 28785 plus 31 gives 28816.
		addField(regName, "M_SYND", 19, 16, 28816);
		addField(regName, "E_SYND", 8, 0, 28817);
	}

	/**
	 * The two fields are set before any add call runs. A subclass that wants other values must
	 * assign them after calling this method, or they would be overwritten here.
	 */
	public void registerSetup() {
		DACSettings = CheetahJtagRegs_1.DACDefines_1;
		// The L suffix is required because 0x3000000FB does not fit in an int. The mask sets bits
		// 0, 1, 3 to 7, 32 and 33.
		featuresMask = 0x3000000FBL;

		addSerialId();
		addMaskId();
		addIu();
		// addEmu runs between addIu and addEmuMask, so its registers enter the database in that
		// position.
		addEmu();
		addEmuMask();
		addImpedance();
	}
}

package sun.serengeti.errors;

import java.util.ListResourceBundle;

/**
 * Short-form error strings, looked up by hex key. Keys come from Integer.toHexString, so they are
 * lowercase and have no leading zeros: 0x100A becomes "100a", 0x700a becomes "700a" and 0x1
 * becomes "1". A caller must build its lookup key the same way. A key padded to four digits
 * ("0001") or written in uppercase ("100A") finds nothing, and ResourceBundle.getString then
 * throws MissingResourceException. The same short text may sit under several keys: "EPLD" is
 * stored under both "8" and "9", and "CS_ILL" under "1007", "5010" and "601a". Callers therefore
 * cannot map a string back to a single code.
 */
public class ErrorStringsShort extends ListResourceBundle {
    static final Object[][] contents =
    {
	// LOCATIONS
        {Integer.toHexString(1), "AR"},
        {Integer.toHexString(2), "CBH"},
        {Integer.toHexString(3), "DX"},
        {Integer.toHexString(4), "DCDS"},
        {Integer.toHexString(5), "BBC"},
	{Integer.toHexString(6),  "SDC"},
	{Integer.toHexString(7),  "CHEETAH"},
	{Integer.toHexString(8),  "EPLD"},
	{Integer.toHexString(9),  "EPLD"},

	// ERRORS FROM THE PCISMCTCHIP EXCEPTION HANDLER
	// "data1", "data2", "data3" refer to the DXSMCxxxx, SCDMCxxxx, and
	// PCIMCxxxx registers respectively 

	// PCISMCTCHIP ICT ERROR
	{Integer.toHexString(0x100),  "ICT"},	
	
	// PCISMCTCHIP EXCEPTION
	{Integer.toHexString(0x200),  "ICT"},	

	// PCISMCTCHIP SYSCON ERRORS
	// data1: DXSMCxxxx, data2: SCDMCxxxx
	{Integer.toHexString(0x1000),  "CMDV_SYNC_ERR"},
	{Integer.toHexString(0x1001),  "INC_SYNC_ERR"},
	{Integer.toHexString(0x1002),  "PREQ_SYNC_ERR"},
	{Integer.toHexString(0x1003),  "DIFF_ERR"},
	{Integer.toHexString(0x1004),  "QUNF"},
	{Integer.toHexString(0x1005),  "QOVF"},
	{Integer.toHexString(0x1206),  "ADR_PERR"},
	{Integer.toHexString(0x1007),  "CS_ILL"},
	{Integer.toHexString(0x1008),  "CS_DPER"},
	{Integer.toHexString(0x1009),  "CS_APER"},
	{Integer.toHexString(0x100A),  "CS_PERR"},
	{Integer.toHexString(0x100B),  "CS_PRER"},
	{Integer.toHexString(0x110C),  "SLOT_OVF"},
	{Integer.toHexString(0x100D),  "SLOT_UNF"},
	{Integer.toHexString(0x100E),  "LSERR_P12"},
	{Integer.toHexString(0x100F),  "CPU_LSERR_P12"},
	{Integer.toHexString(0x1010),  "LSERR_P0"},
	{Integer.toHexString(0x1011),  "CPU_LSERR_P0"},

	{Integer.toHexString(0x1012),  "ACC_CMDV_SYNC_ERR"},
	{Integer.toHexString(0x1013),  "ACC_INC_SYNC_ERR"},
	{Integer.toHexString(0x1014),  "ACC_PREQ_SYNC_ERR"},
	{Integer.toHexString(0x1015),  "ACC_QUNF"},
	{Integer.toHexString(0x1016),  "ACC_QOVF"},
	{Integer.toHexString(0x1017),  "ACC_ADR_PERR"},

	// PCISMCTCHIP SCDS A/B AND SCXSYS ERRORS
	// data1: SAFxxxx data2: SCHxxxx
	{Integer.toHexString(0x3000),  "SAF_IN_FIFO_OVF"},	
	{Integer.toHexString(0x3201),  "SAF_IN_PAR_ERR"},
	{Integer.toHexString(0x3202),  "SCH_IN_PAR_ERR"},
	{Integer.toHexString(0x3203),  "SCH_U0_OUT_ERR"},
	{Integer.toHexString(0x3204),  "SCH_U1_OUT_ERR"},
	{Integer.toHexString(0x3205),  "SCH_U2_OUT_ERR"},
	{Integer.toHexString(0x3206),  "SCH_U3_OUT_ERR"},
	{Integer.toHexString(0x3007),  "SCH_OUT_FIFO_OVF"},
	{Integer.toHexString(0x3008),  "SCH_OUT_FIFO_UNF"},
	{Integer.toHexString(0x3009),  "SCH_U0_IN_ERR"},
	{Integer.toHexString(0x300A),  "SCH_U1_IN_ERR"},
	{Integer.toHexString(0x300B),  "SCH_U2_IN_ERR"},
	{Integer.toHexString(0x300C),  "SCH_U3_IN_ERR_OR_IPAR"},
	{Integer.toHexString(0x300D),  "SCH_IN_FIFO_OVF"},
	{Integer.toHexString(0x300E),  "SCH_IN_FIFO_UNF"},
	{Integer.toHexString(0x300F),  "PTIMEOUT"},
	{Integer.toHexString(0x3010),  "LOCKSTEP_23"},
	{Integer.toHexString(0x3011),  "LOCKSTEP_01"},
	{Integer.toHexString(0x3012),  "MOWN_MAPB"},
	{Integer.toHexString(0x3013),  "MOWN_MAPA"},
	{Integer.toHexString(0x3014),  "CPERR"},
	{Integer.toHexString(0x3015),  "ECC_ERR"},

	// PCISMCTCHIP PSM A AND PSM B ERRORS
	// data1: SCDSxxxx data2: PSMxxxx
	{Integer.toHexString(0x4000),  "MDATA_LS_ERR"},
	{Integer.toHexString(0x4001),  "CDATA_LS_ERR"},
	{Integer.toHexString(0x4002),  "SSEL_LS_ERR"},
	{Integer.toHexString(0x4003),  "MSEL_LS_ERR"},
	{Integer.toHexString(0x4004),  "CSEL_LS_ERR"},
	{Integer.toHexString(0x4005),  "C0_DPERR"},
	{Integer.toHexString(0x4006),  "C1_DPERR"},
	{Integer.toHexString(0x4007),  "SAF0_DPERR"},
	{Integer.toHexString(0x4008),  "SAF1_DPERR"},
	{Integer.toHexString(0x4009),  "S2C0_BYPASS"},
	{Integer.toHexString(0x400A),  "S2C1_BYPASS"},
	{Integer.toHexString(0x400B),  "M02C_BYPASS"},
	{Integer.toHexString(0x400C),  "M12C_BYPASS"},
	{Integer.toHexString(0x400D),  "M02S_FIFO_OFLO"},
	{Integer.toHexString(0x400E),  "M12S_FIFO_OFLO"},
	{Integer.toHexString(0x400F),  "S2C0_FIFO_OFLO"},
	{Integer.toHexString(0x4010),  "S2C1_FIFO_OFLO"},
	{Integer.toHexString(0x4011),  "M02C_FIFO_OFLO"},
	{Integer.toHexString(0x4012),  "M12C_FIFO_OFLO"},
	{Integer.toHexString(0x4013),  "M02S_FIFO_UFLO"},
	{Integer.toHexString(0x4014),  "M12S_FIFO_UFLO"},
	{Integer.toHexString(0x4015),  "S2C0_FIFO_UFLO"},
	{Integer.toHexString(0x4016),  "S2C1_FIFO_UFLO"},
	{Integer.toHexString(0x4017),  "M02C_FIFO_UFLO"},
	{Integer.toHexString(0x4018),  "M12C_FIFO_UFLO"},
	{Integer.toHexString(0x4019),  "SBUF0_UNFO_ERR"},
	{Integer.toHexString(0x401A),  "SBUF1_UNFO_ERR"},
	{Integer.toHexString(0x401B),  "SBUF0_OVFO_ERR"},
	{Integer.toHexString(0x401C),  "SBUF1_OVFO_ERR"},
	{Integer.toHexString(0x401D),  "CHEETAH0_RAS_PRTY_ERR"},
	{Integer.toHexString(0x401E),  "CHEETAH1_RAS_PRTY_ERR"},
	{Integer.toHexString(0x401F),  "CHEETAH0_SEL_PRTY_ERR"},
	{Integer.toHexString(0x4020),  "CHEETAH1_SEL_PRTY_ERR"},
	{Integer.toHexString(0x4021),  "S0SEL_ERR"},
	{Integer.toHexString(0x4022),  "S1SEL_ERR"},
	{Integer.toHexString(0x4023),  "M0SEL_ERR"},
	{Integer.toHexString(0x4024),  "M1SEL_ERR"},
	{Integer.toHexString(0x4025),  "C0SEL_ERR"},
	{Integer.toHexString(0x4026),  "C1SEL_ERR"},

	// PCISMCTCHIP MISC ERRORS
	// "data1" refers to the SINASYS register, "data2" refers to 
	// the SINASTATx register, SINASDLP0, SINASDLP1,
	// or MDMSEVR, depending on the error - See SAF or PCI Shared Memory PITS
	// "data3" refers to MCType register
	{Integer.toHexString(0x5000),  "LOCKSTEP_ERR"},
	{Integer.toHexString(0x5001),  "SYS_ERR_P1"},
	{Integer.toHexString(0x5002),  "SYS_ERR_P0"},
	{Integer.toHexString(0x5003),  "SAF_ERR"},
	
	// PCISMCTCHIP BB ERRORS
	// "data1" refers to the BBERR regsiter, "data2" is the BBIST register
	// "data3" refers to MCType register
	{Integer.toHexString(0x5004),  "BB_TO"},
	{Integer.toHexString(0x5005),  "DCDS_ERR"},
	{Integer.toHexString(0x5006),  "BB_ILL"},
	{Integer.toHexString(0x5007),  "BB_ERR"},

	// PCISMCTCHIP PCI ERRORS
	// "data1" refers to the PCISERR regsiter, "data2" is the PCIMSERR register
	// "data3" refers to MCType register
	{Integer.toHexString(0x5008),  "PCI_S_ILL"},
	{Integer.toHexString(0x5009),  "PCI_S_PERR"},
	{Integer.toHexString(0x500A),  "PCI_M_SERR"},
	{Integer.toHexString(0x500B),  "PCI_M_PERR"},

	// PCISMCTCHIP CPQ ERRORS
	// "data1" refers to the CM_ERR regsiter, "data2" is the CE_ERR register
	// "data3" refers to MCType register
	{Integer.toHexString(0x500C),  "CM_EACK"},
	{Integer.toHexString(0x500D),  "CM_TO"},
	{Integer.toHexString(0x500E),  "CM_PERR"},
	{Integer.toHexString(0x500F),  "CM_PRER"},

	// PCISMCTCHIP CS ERRORS
	{Integer.toHexString(0x5010),  "CS_ILL"},
	{Integer.toHexString(0x5011),  "CS_DPER"},
	{Integer.toHexString(0x5012),  "CS_APER"},
	{Integer.toHexString(0x5013),  "CS_PERR"},
	{Integer.toHexString(0x5014),  "CS_PRER"},

	// PCISMCTCHIP CHEETAH ERRORS
	{Integer.toHexString(0x5015),  "P1D1_ERR"},
	{Integer.toHexString(0x5016),  "P1D0_ERR"},
	{Integer.toHexString(0x5017),  "P0D1_ERR"},
	{Integer.toHexString(0x5018),  "P0D0_ERR"},

	// FROM ERROR DESCRIPTOR CLASSES
	{Integer.toHexString(0x6000),  "FAILGROUP"},
	{Integer.toHexString(0x6001),  "FAILBIT"},

	// CPQ CONTROLLER ERRORS - data1 and data2 are the contents 
	// of the SINA_ERR and SINA_SEV_ERR, respectively
	{Integer.toHexString(0x6002),  "ARB_ERR_DT"},
	{Integer.toHexString(0x6003),  "ARB_ERR_TT"},
	{Integer.toHexString(0x6004),  "ID_ERR_DT"},
	{Integer.toHexString(0x6005),  "ID_ERR_TT"},
	{Integer.toHexString(0x6006),  "QOVF_ERR_DT"},
	{Integer.toHexString(0x6007),  "QOVF_ERR_TT"},

	// CPQ PARITY ERRORS - data1 and data2 are the values of the 
	// L2_DSYND_DT, AND L2_DSYND_TT REGISTERS
	{Integer.toHexString(0x6208),  "PAR_L2_ERR_DT"},
	{Integer.toHexString(0x6209),  "PAR_L2_ERR_TT"},
	{Integer.toHexString(0x620A),  "PAR_SGL_ERR"},
	{Integer.toHexString(0x620B),  "PAR_BIDI_ERR"},

	// SDC ERRORS
	// data1 and data2 refer to the values of the SDC_ERR_STAT and SDC_ERR_SEV
	// registers, respectively
	{Integer.toHexString(0x600C),  "SDC_LSERR_P23"},
	{Integer.toHexString(0x600D),  "CPU_LSERR_P23"},
	{Integer.toHexString(0x600E),  "SDC_LSERR_P01"},
	{Integer.toHexString(0x600F),  "CPU_LSERR_P01"},

	// DIFF ERRORS
	{Integer.toHexString(0x6010),  "A1B1_DIFF_ERR_DT"},
	{Integer.toHexString(0x6011),  "A1B1_DIFF_ERR_TT"},
	{Integer.toHexString(0x6012),  "A0B0_DIFF_ERR_DT"},
	{Integer.toHexString(0x6013),  "A0B0_DIFF_ERR_TT"},
	{Integer.toHexString(0x6014),  "B0B1_DIFF_ERR_DT"},
	{Integer.toHexString(0x6015),  "B0B1_DIFF_ERR_TT"},
	{Integer.toHexString(0x6016),  "A0A1_DIFF_ERR_DT"},
	{Integer.toHexString(0x6017),  "A0A1_DIFF_ERR_TT"},

	// PCIMX ERRORS
	{Integer.toHexString(0x6018),  "CM_PERR"},
	{Integer.toHexString(0x6019),  "CM_PRER"},
	{Integer.toHexString(0x601A),  "CS_ILL"},
	{Integer.toHexString(0x601B),  "CS_DPER"},
	{Integer.toHexString(0x601C),  "CS_APER"},
	{Integer.toHexString(0x601D),  "CS_PERR"},
	{Integer.toHexString(0x601E),  "CS_PRER"},

	// CHEETAH ERRORS GENERATED BY HE ERROR DETECTION CODE
	// EVERY HE CODE IS PREFACED WITH a "1"
	// data1 refers to CRRs, data2 refers to PADs
	// data1 = 0x34, data2 = 0x6 - EMU_M_ECC
	// data1 = 0x38, data2 = 0x7 - EMU_MQ_OV
	// data1 = 0xf5, data2 = 0xb - EMU_CANCL_NH
	// data1 = 0xf6, data2 = 0xb - EMU_PRB_MH
	// data1 = 0x35, data2 = 0x8 - EMU_MT_ECC
	// data1 = 0x36, data2 = 0x8 - EMU_S_PERR
	// data1 = 0xf7, data2 = 0xa - EMU_ST_MH
	// data1 = 0xf8, data2 = 0x9 - EMU_NO_REFSH
	// data1 = 0x28, data2 = 0x2 - EMU_E_ECC
	// data1 = 0xf1, data2 = 0x1 - EMU_UTT
	// data1 = 0xf2, data2 = 0x2 - EMU_UTG
	// data1 = 0xf3, data2 = 0x2 - EMU_UDG
	// data1 = 0xf4, data2 = 0x1 - EMU_MTARG
	// data1 = 0xfc, data2 = 0x5 - EMU_LWQ_OV
	// data1 = 0x3c, data2 = 0x1 - EMU_WRD_UE
	// data1 = 0xfb, data2 = 0x4 - EMU_DROB_WER
	// data1 = 0x2d, data2 = 0x5 - EMU_LWARB_UF
	// data1 = 0xdd, data2 = 0x1 - EMU_C2MS_IR
	// data1 = 0xfa, data2 = 0x4 - EMU_S2M_WER
	// data1 = 0x29, data2 = 0x3 - EMU_M2SARB_OV
	// data1 = 0x2c, data2 = 0x3 - EMU_FRDQ_OV
	// data1 = 0xde, data2 = 0x1 - EMU_DROB_IR
	// data1 = 0x2f, data2 = 0x6 - EMU_FRDQ_UF
	// data1 = 0x3b, data2 = 0x1 - EMU_RDR_UE
	// data1 = 0xef, data2 = 0x3 - EMU_C2MS_WER
	// data1 = 0xfd, data2 = 0x6 - EMU_LWQ_UF
	// data1 = 0x9, data2 = 0x1 - EMU_FRARB_OV
	// data1 = 0xf0, data2 = 0x1 - EMU_UDT
	// data1 = 0x2e, data2 = 0x5 - EMU_LWARB_OV
	// data1 = 0x8, data2 = 0x1 - EMU_FRARB_UF
	// data1 = 0x2a, data2 = 0x3 - EMU_M2SARB_UF
	// data1 = 0x2b, data2 = 0x3 - EMU_CAM_OV
	// data1 = 0xdf, data2 = 0x9 - EMU_AID_ILL
	// data1 = 0x11, data2 = 0x4 - EMU_WB_FSM_ILL
	// data1 = 0x32, data2 = 0x5 - EMU_MRET
	// data1 = 0x33, data2 = 0x3 - EMU_RTOV
	// data1 = 0x31, data2 = 0x3 - EMU_MPT_ERR
	// data1 = 0x1e, data2 = 0x7 - EMU_AID_UD
	// data1 = 0x3d, data2 = 0x1 - EMU_AID_ERR
	// data1 = 0x1b, data2 = 0x5 - EMU_MPF
	// data1 = 0x10, data2 = 0x1 - EMU_CWBB_UE
	// data1 = 0x16, data2 = 0x5 - EMU_USB_OV
	// data1 = 0x10, data2 = 0xc - EMU_WBE_UF
	// data1 = 0x12, data2 = 0x2 - EMU_CUSB_UE
	// data1 = 0x3e, data2 = 0x1 - EMU_WBAR_OV
	// data1 = 0x1a, data2 = 0x5 - EMU_MRQ_ERR
	// data1 = 0xdc, data2 = 0x1 - EMU_RTO_WDE
	// data1 = 0x19, data2 = 0x1 - EMU_RTSR_ER
	// data1 = 0x20, data2 = 0x5 - EMU_NCPQ_OV
	// data1 = 0x18, data2 = 0x1 - EMU_RTOR_ER
	// data1 = 0x17, data2 = 0x1 - EMU_RSR_ER
	// data1 = 0x2, data2 = 0x1 - EMU_PTA_UDS
	// data1 = 0xf9, data2 = 0x3 - EMU_TID_TO
	// data1 = 0xda, data2 = 0xe - EMU_WQ_TO
	// data1 = 0xdf, data2 = 0x7 - EMU_AID_LK
	// data1 = 0x1f, data2 = 0x5 - EMU_NCPQ_TO
	// data1 = 0x2d, data2 = 0x1 - EMU_ORQ_UF
	// data1 = 0x21, data2 = 0x5 - EMU_CPBK_MH
	// data1 = 0xdb, data2 = 0x1 - EMU_RTO_ER
	// data1 = 0x15, data2 = 0x1 - EMU_RS_ER
	// data1 = 0x3a, data2 = 0x1 - EMU_HBM_ERR
	// data1 = 0xd7, data2 = 0x2 - EMU_WB_ER
	// data1 = 0x30, data2 = 0x3 - EMU_ORQ_OV
	// data1 = 0xd9, data2 = 0x5 - EMU_CPQ_UF
	// data1 = 0x1c, data2 = 0xc - EMU_CPQ_TO
	// data1 = 0x30, data2 = 0x5 - EMU_NCPQ_UF
	// data1 = 0x13, data2 = 0x1 - EMU_RTS_ER
	// data1 = 0x1d, data2 = 0x5 - EMU_CPQ_OV
	// data1 = 0xd8, data2 = 0x8 - EMU_HBM_CON
	// data1 = 0x22, data2 = 0x1 - EMU_RTO_NDE
	// data1 = 0xf, data2 = 0x1 - EMU_PTA_OV
	// data1 = 0xd5, data2 = 0x1 - EMU_SSM_MT
	// data1 = 0x2d, data2 = 0x6 - EMU_SSM_URE
	// data1 = 0x56, data2 = 0x5 - EMU_SSM_IMT
	// data1 = 0x14, data2 = 0x5 - EMU_RTS_SE
	// data1 = 0x25, data2 = 0x1 - EMU_SSM_URT
	// data1 = 0x24, data2 = 0xc - EMU_USC
	// data1 = 0x27, data2 = 0x1 - EMU_EC_MH
	// data1 = 0xd3, data2 = 0xb - EMU_EC_ILL_WAY
	// data1 = 0x26, data2 = 0x2 - EMU_EC_ILL_CAM_HIT
	// data1 = 0xd4, data2 = 0x1 - EMU_TSNPU
	// data1 = 0x28, data2 = 0x1 - EMU_THUE
	// data1 = 0x56, data2 = 0x1 - EMU_TSUE
	// data1 = 0x5b, data2 = 0x9 - EMU_M2SARG_OV
// PASS 4 CHEETAH PRODUCTION SPECIFIC ERROR CODES
	// data1 = 0x1, data2 = 0x1 - AFAR_HI
	// data1 = 0x1, data2 = 0x2 - AFAR_LO
	// data1 = 0x1, data2 = 0x3 - AFSR_HI_DTO
	// data1 = 0x1, data2 = 0x4 - AFSR_HI_DBERR
	// data1 = 0x1, data2 = 0x5 - AFSR_HI_THCE
	// data1 = 0x1, data2 = 0x6 - AFSR_HI_TSCE
	// data1 = 0x1, data2 = 0x7 - AFSR_HI_TUE
	// data1 = 0x1, data2 = 0x8 - AFSR_HI_DUE
	// data1 = 0x1, data2 = 0x9 - AFSR_HI_ME
	// data1 = 0x1, data2 = 0xa - AFSR_HI_PRIV
	// data1 = 0x1, data2 = 0xb - AFSR_HI_PERR
	// data1 = 0x1, data2 = 0xc - AFSR_HI_IERR
	// data1 = 0x1, data2 = 0xd - AFSR_HI_ISAP
	// data1 = 0x1, data2 = 0xe - AFSR_HI_EMC
	// data1 = 0x1, data2 = 0xf - AFSR_HI_EMU
	// data1 = 0x1, data2 = 0x10 - AFSR_HI_IVC
	// data1 = 0x1, data2 = 0x11 - AFSR_HI_IVU
	// data1 = 0x1, data2 = 0x12 - AFSR_HI_TO
	// data1 = 0x1, data2 = 0x13 - AFSR_HI_BERR
	// data1 = 0x1, data2 = 0x14 - AFSR_HI_UCC
	// data1 = 0x1, data2 = 0x15 - AFSR_HI_UCU
	// data1 = 0x1, data2 = 0x16 - AFSR_HI_CPC
	// data1 = 0x1, data2 = 0x17 - AFSR_HI_CPU
	// data1 = 0x1, data2 = 0x18 - AFSR_HI_WDC
	// data1 = 0x1, data2 = 0x19 - AFSR_HI_WDU
	// data1 = 0x1, data2 = 0x1a - AFSR_HI_EDC
	// data1 = 0x1, data2 = 0x1b - AFSR_HI_EDU
	// data1 = 0x1, data2 = 0x1c - AFSR_HI_UE
	// data1 = 0x1, data2 = 0x1d - AFSR_HI_CE
	// data1 = 0x1, data2 = 0x1e - AFSR_LO_M_SYND
	// data1 = 0x1, data2 = 0x1f - AFSR_LO_E_SYND
	{Integer.toHexString(0x7000),  "EMU_M_ECC"},
	{Integer.toHexString(0x7001),  "EMU_MQ_OV"},
	{Integer.toHexString(0x7002),  "EMU_CANCL_NH"},
	{Integer.toHexString(0x7003),  "EMU_PRB_MH"},
	{Integer.toHexString(0x7004),  "EMU_MT_ECC"},
	{Integer.toHexString(0x7005),  "EMU_S_PERR"},
	{Integer.toHexString(0x7006),  "EMU_ST_MH"},
	{Integer.toHexString(0x7007),  "EMU_NO_REFSH"},
	{Integer.toHexString(0x7008),  "EMU_E_ECC"},
	{Integer.toHexString(0x7009),  "EMU_UTT"},
	{Integer.toHexString(0x700a),  "EMU_UTG"},
	{Integer.toHexString(0x700b),  "EMU_UDG"},
	{Integer.toHexString(0x700c),  "EMU_MTARG"},
	{Integer.toHexString(0x700d),  "EMU_LWQ_OV"},
	{Integer.toHexString(0x700e),  "EMU_WRD_UE"},
	{Integer.toHexString(0x700f),  "EMU_DROB_WER"},
	{Integer.toHexString(0x7010),  "EMU_LWARB_UF"},
	{Integer.toHexString(0x7011),  "EMU_C2MS_IR"},
	{Integer.toHexString(0x7012),  "EMU_S2M_WER"},
	{Integer.toHexString(0x7013),  "EMU_M2SARB_OV"},
	{Integer.toHexString(0x7014),  "EMU_FRDQ_OV"},
	{Integer.toHexString(0x7015),  "EMU_DROB_IR"},
	{Integer.toHexString(0x7016),  "EMU_FRDQ_UF"},
	{Integer.toHexString(0x7017),  "EMU_RDR_UE"},
	{Integer.toHexString(0x7018),  "EMU_C2MS_WER"},
	{Integer.toHexString(0x7019),  "EMU_LWQ_UF"},
	{Integer.toHexString(0x701a),  "EMU_FRARB_OV"},
	{Integer.toHexString(0x701b),  "EMU_UDT"},
	{Integer.toHexString(0x701c),  "EMU_LWARB_OV"},
	{Integer.toHexString(0x701d),  "EMU_FRARB_UF"},
	{Integer.toHexString(0x701e),  "EMU_M2SARB_UF"},
	{Integer.toHexString(0x701f),  "EMU_CAM_OV"},
	{Integer.toHexString(0x7020),  "EMU_AID_ILL"},
	{Integer.toHexString(0x7021),  "EMU_WB_FSM_ILL"},
	{Integer.toHexString(0x7022),  "EMU_MRET"},
	{Integer.toHexString(0x7023),  "EMU_RTOV"},
	{Integer.toHexString(0x7024),  "EMU_MPT_ERR"},
	{Integer.toHexString(0x7025),  "EMU_AID_UD"},
	{Integer.toHexString(0x7026),  "EMU_AID_ERR"},
	{Integer.toHexString(0x7027),  "EMU_MPF"},
	{Integer.toHexString(0x7028),  "EMU_CWBB_UE"},
	{Integer.toHexString(0x7029),  "EMU_USB_OV"},
	{Integer.toHexString(0x702a),  "EMU_WBE_UF"},
	{Integer.toHexString(0x702b),  "EMU_CUSB_UE"},
	{Integer.toHexString(0x702c),  "EMU_WBAR_OV"},
	{Integer.toHexString(0x702d),  "EMU_MRQ_ERR"},
	{Integer.toHexString(0x702e),  "EMU_RTO_WDE"},
	{Integer.toHexString(0x702f),  "EMU_RTSR_ER"},
	{Integer.toHexString(0x7030),  "EMU_NCPQ_OV"},
	{Integer.toHexString(0x7031),  "EMU_RTOR_ER"},
	{Integer.toHexString(0x7032),  "EMU_RSR_ER"},
	{Integer.toHexString(0x7033),  "EMU_PTA_UDS"},
	{Integer.toHexString(0x7034),  "EMU_TID_TO"},
	{Integer.toHexString(0x7035),  "EMU_WQ_TO"},
	{Integer.toHexString(0x7036),  "EMU_AID_LK"},
	{Integer.toHexString(0x7037),  "EMU_NCPQ_TO"},
	{Integer.toHexString(0x7038),  "EMU_ORQ_UF"},
	{Integer.toHexString(0x7039),  "EMU_CPBK_MH"},
	{Integer.toHexString(0x703a),  "EMU_RTO_ER"},
	{Integer.toHexString(0x703b),  "EMU_RS_ER"},
	{Integer.toHexString(0x703c),  "EMU_HBM_ERR"},
	{Integer.toHexString(0x703d),  "EMU_WB_ER"},
	{Integer.toHexString(0x703e),  "EMU_ORQ_OV"},
	{Integer.toHexString(0x703f),  "EMU_CPQ_UF"},
	{Integer.toHexString(0x7040),  "EMU_CPQ_TO"},
	{Integer.toHexString(0x7041),  "EMU_NCPQ_UF"},
	{Integer.toHexString(0x7042),  "EMU_RTS_ER"},
	{Integer.toHexString(0x7043),  "EMU_CPQ_OV"},
	{Integer.toHexString(0x7044),  "EMU_HBM_CON"},
	{Integer.toHexString(0x7045),  "EMU_RTO_NDE"},
	{Integer.toHexString(0x7046),  "EMU_PTA_OV"},
	{Integer.toHexString(0x7047),  "EMU_SSM_MT"},
	{Integer.toHexString(0x7048),  "EMU_SSM_URE"},
	{Integer.toHexString(0x7049),  "EMU_SSM_IMT"},
	{Integer.toHexString(0x704a),  "EMU_RTS_SE"},
	{Integer.toHexString(0x704b),  "EMU_SSM_URT"},
	{Integer.toHexString(0x704c),  "EMU_USC"},
	{Integer.toHexString(0x704d),  "EMU_EC_MH"},
	{Integer.toHexString(0x704e),  "EMU_EC_ILL_WAY"},
	{Integer.toHexString(0x704f),  "EMU_EC_ILL_CAM_HIT"},
	{Integer.toHexString(0x7050),  "EMU_TSNPU"},
	{Integer.toHexString(0x7051),  "EMU_THUE"},
	{Integer.toHexString(0x7052),  "EMU_TSUE"},
	{Integer.toHexString(0x7053),  "EMU_M2SARG_OV"},
	{Integer.toHexString(0x7054),  "AFAR_HI"},
	{Integer.toHexString(0x7055),  "AFAR_LO"},
	{Integer.toHexString(0x7056),  "AFSR_HI_DTO"},
	{Integer.toHexString(0x7057),  "AFSR_HI_DBERR"},
	{Integer.toHexString(0x7058),  "AFSR_HI_THCE"},
	{Integer.toHexString(0x7059),  "AFSR_HI_TSCE"},
	{Integer.toHexString(0x705a),  "AFSR_HI_TUE"},
	{Integer.toHexString(0x705b),  "AFSR_HI_DUE"},
	{Integer.toHexString(0x705c),  "AFSR_HI_ME"},
	{Integer.toHexString(0x705d),  "AFSR_HI_PRIV"},
	{Integer.toHexString(0x705e),  "AFSR_HI_PERR"},
	{Integer.toHexString(0x705f),  "AFSR_HI_IERR"},
	{Integer.toHexString(0x7060),  "AFSR_HI_ISAP"},
	{Integer.toHexString(0x7061),  "AFSR_HI_EMC"},
	{Integer.toHexString(0x7062),  "AFSR_HI_EMU"},
	{Integer.toHexString(0x7063),  "AFSR_HI_IVC"},
	{Integer.toHexString(0x7064),  "AFSR_HI_IVU"},
	{Integer.toHexString(0x7065),  "AFSR_HI_TO"},
	{Integer.toHexString(0x7066),  "AFSR_HI_BERR"},
	{Integer.toHexString(0x7067),  "AFSR_HI_UCC"},
	{Integer.toHexString(0x7068),  "AFSR_HI_UCU"},
	{Integer.toHexString(0x7069),  "AFSR_HI_CPC"},
	{Integer.toHexString(0x706a),  "AFSR_HI_CPU"},
	{Integer.toHexString(0x706b),  "AFSR_HI_WDC"},
	{Integer.toHexString(0x706c),  "AFSR_HI_WDU"},
	{Integer.toHexString(0x706d),  "AFSR_HI_EDC"},
	{Integer.toHexString(0x706e),  "AFSR_HI_EDU"},
	{Integer.toHexString(0x706f),  "AFSR_HI_UE"},
	{Integer.toHexString(0x7070),  "AFSR_HI_CE"},
	{Integer.toHexString(0x7071),  "AFSR_LO_M_SYND"},
	{Integer.toHexString(0x7072),  "AFSR_LO_E_SYND"},
	{Integer.toHexString(0x7073),  "AFAR_2_HI"},
	{Integer.toHexString(0x7074),  "AFAR_2_LO"},
	{Integer.toHexString(0x7075),  "AFSR_2_HI_DTO"},
	{Integer.toHexString(0x7076),  "AFSR_2_HI_DBERR"},
	{Integer.toHexString(0x7077),  "AFSR_2_HI_THCE"},
	{Integer.toHexString(0x7078),  "AFSR_2_HI_TSCE"},
	{Integer.toHexString(0x7079),  "AFSR_2_HI_TUE"},
	{Integer.toHexString(0x707a),  "AFSR_2_HI_DUE"},
	{Integer.toHexString(0x707b),  "AFSR_2_HI_ME"},
	{Integer.toHexString(0x707c),  "AFSR_2_HI_PRIV"},
	{Integer.toHexString(0x707d),  "AFSR_2_HI_PERR"},
	{Integer.toHexString(0x707e),  "AFSR_2_HI_IERR"},
	{Integer.toHexString(0x707f),  "AFSR_2_HI_ISAP"},
	{Integer.toHexString(0x7080),  "AFSR_2_HI_EMC"},
	{Integer.toHexString(0x7081),  "AFSR_2_HI_EMU"},
	{Integer.toHexString(0x7082),  "AFSR_2_HI_IVC"},
	{Integer.toHexString(0x7083),  "AFSR_2_HI_IVU"},
	{Integer.toHexString(0x7084),  "AFSR_2_HI_TO"},
	{Integer.toHexString(0x7085),  "AFSR_2_HI_BERR"},
	{Integer.toHexString(0x7086),  "AFSR_2_HI_UCC"},
	{Integer.toHexString(0x7087),  "AFSR_2_HI_UCU"},
	{Integer.toHexString(0x7088),  "AFSR_2_HI_CPC"},
	{Integer.toHexString(0x7089),  "AFSR_2_HI_CPU"},
	{Integer.toHexString(0x708a),  "AFSR_2_HI_WDC"},
	{Integer.toHexString(0x708b),  "AFSR_2_HI_WDU"},
	{Integer.toHexString(0x708c),  "AFSR_2_HI_EDC"},
	{Integer.toHexString(0x708d),  "AFSR_2_HI_EDU"},
	{Integer.toHexString(0x708e),  "AFSR_2_HI_UE"},
	{Integer.toHexString(0x708f),  "AFSR_2_HI_CE"},
	{Integer.toHexString(0x7090),  "AFSR_2_LO_M_SYND"},
	{Integer.toHexString(0x7091),  "AFSR_2_LO_E_SYND"},

	// LAST ELEMENT        
	{"", ""}
    };

    /**
     * ListResourceBundle calls this once, on the first lookup, and caches the result. Edits to the
     * array after that point are not seen. This returns the shared static array itself, not a
     * copy, so a caller that writes into it before the first lookup changes what every user of the
     * bundle sees.
     */
    public Object[][] getContents() { return contents; };
}

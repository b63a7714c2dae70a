/*
 * Defines the integer error codes used by the error descriptors, and turns a code into either a
 * message or a descriptor object. A code holds its ASIC type in the upper hex digit, so 0x3015 >>
 * 12 gives 3, the DX value, and it may also carry the L1_ICT (0x100) or L2_ICT (0x200) flag bit.
 * getErrMsg and getErrMsgShort look the code up, as a lowercase hex key, in one of two resource
 * bundles, and fall back to the key itself. createNewError reads the flag bits to choose between
 * an L1LinkError, an L2LinkError and a plain ErrorDescriptor.
 */
package sun.serengeti.errors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import sun.serengeti.ArAsic;
import sun.serengeti.Asic;
import sun.serengeti.diag.Diagnostics;

/**
 * An enumeration of error codes and a way to retrieve error messages
 * at runtime.
 */
public final class ErrorCodes {
    // Upper nibble of a 16-bit error code is the ASIC type
    public static final int AR = 1;
    /**
     * CBH, SYSTEM_EPLD and REPEATER_EPLD have no codes defined in this class; each other type
     * matches the leading hex digit of one group below, such as 5 for the 0x50xx BBC codes.
     */
    public static final int CBH = 2;
    public static final int DX = 3;
    public static final int DCDS = 4;
    public static final int BBC = 5;
    public static final int SDC = 6;
    public static final int CHEETAH = 7;
    public static final int SYSTEM_EPLD = 8;
    public static final int REPEATER_EPLD = 9;

    // Flag bits marking level 1 / level 2 interconnect errors
    public static final int L1_ICT = 0x100;
    /**
     * Both flag bits lie below the type digit, so a flagged code keeps its ASIC type: 0x1206 is
     * still AR (1), with L2_ICT set. createNewError tests L1_ICT first, so a code with both bits
     * would take the L1 path.
     */
    public static final int L2_ICT = 0x200;
	/**
	 * AR codes use the low byte as a running index from 0x00 to 0x17, and any flag bits sit
	 * between that index and the type digit.
	 */
	public static final int AR_CMDV_SYNC_ERR = 0x1000;
	public static final int AR_INC_SYNC_ERR = 0x1001;
	public static final int AR_PREQ_SYNC_ERR = 0x1002;
	public static final int AR_DIFF_ERR = 0x1003;
	public static final int AR_QUNF = 0x1004;
	public static final int AR_QOVF = 0x1005;
	/**
	 * 0x1206 is index 0x06 plus L2_ICT, so createNewError looks up the far-side slot and, when one
	 * is found, returns an L2LinkError.
	 */
	public static final int AR_ADR_PERR = 0x1206;
	public static final int AR_CS_ILL = 0x1007;
	public static final int AR_CS_DPER = 0x1008;
	public static final int AR_CS_APER = 0x1009;
	public static final int AR_CS_PERR = 0x100A;
	public static final int AR_CS_PRER = 0x100B;
	/**
	 * 0x110C is index 0x0C plus L1_ICT, so createNewError casts the source ASIC to ArAsic and
	 * returns an L1LinkError.
	 */
	public static final int AR_SLOT_OVF = 0x110C;
	public static final int AR_SLOT_UNF = 0x100D;
	public static final int AR_LSERR_P12 = 0x100E;
	public static final int AR_CPU_LSERR_P12 = 0x100F;
	public static final int AR_LSERR_P0 = 0x1010;
	public static final int AR_CPU_LSERR_P0 = 0x1011;
	/**
	 * The ACC_ variants take the indices after AR_CPU_LSERR_P0 and carry no interconnect flag, so
	 * createNewError builds them as plain ErrorDescriptors.
	 */
	public static final int AR_ACC_CMDV_SYNC_ERR = 0x1012;
	public static final int AR_ACC_INC_SYNC_ERR = 0x1013;
	public static final int AR_ACC_PREQ_SYNC_ERR = 0x1014;
	public static final int AR_ACC_QUNF = 0x1015;
	public static final int AR_ACC_QOVF = 0x1016;
	public static final int AR_ACC_ADR_PERR = 0x1017;


	// DX errors
	public static final int DX_SAF_IN_FIFO_OVF = 0x3000; // bit 0x800 in srf reg
	/**
	 * DX codes 0x3201 to 0x3206 are indices 1 to 6 plus L2_ICT, so createNewError handles these
	 * six as level 2 link errors. The rest of the DX block carries no flag.
	 */
	public static final int DX_SAF_IN_PAR_ERR =  0x3201;
	public static final int DX_SCH_IN_PAR_ERR =  0x3202;
	public static final int DX_SCH_U0_OUT_ERR =  0x3203;
	public static final int DX_SCH_U1_OUT_ERR =  0x3204;
	public static final int DX_SCH_U2_OUT_ERR =  0x3205;
	public static final int DX_SCH_U3_OUT_ERR =  0x3206;
	public static final int DX_SCH_OUT_FIFO_OVF = 0x3007;
	public static final int DX_SCH_OUT_FIFO_UNF = 0x3008;
	public static final int DX_SCH_U0_IN_ERR =   0x3009;
	public static final int DX_SCH_U1_IN_ERR =   0x300A;
	public static final int DX_SCH_U2_IN_ERR =   0x300B;
	// This one has two possible causes. You have to check SRF bits.
	public static final int DX_SCH_U3_IN_ERR_OR_IPAR = 0x300C;
	public static final int DX_SCH_IN_FIFO_OVF =   0x300D;
	public static final int DX_SCH_IN_FIFO_UNF =   0x300E;
	public static final int DX_PTIMEOUT =          0x300F;
	public static final int DX_LOCKSTEP_23 =       0x3010;
	public static final int DX_LOCKSTEP_01 =       0x3011;
	
	public static final int DX_MOWN_MAPB =         0x3012; // signalled with DIDn
	public static final int DX_MOWN_MAPA =		   0x3013; // signalled with DIDn
    public static final int DX_CPERR =             0x3014;
    /**
     * The EccError constructor passes this code to its superclass, so every EccError carries
     * 0x3015.
     */
    public static final int DX_ECC_ERR =           0x3015; 

	// ERRORS FROM DATA CONTROLLERS

	public static final int DCDS_MDATA_LS_ERR = 0x4000;	 // STS0[22] (MDQLU)
	public static final int DCDS_CDATA_LS_ERR = 0x4001;  // STS0[23] (CDLU)
	public static final int DCDS_SSEL_LS_ERR =  0x4002;  // STS0[24] (SSLS)
	public static final int DCDS_MSEL_LS_ERR =  0x4003;  // STS0[25] (MSLS)
   	public static final int DCDS_CSEL_LS_ERR =  0x4004;  // STS0[26] (CSLS)
    public static final int DCDS_C0_DPERR =     0x4005;  // STS0[27] (CFI0)
    public static final int DCDS_C1_DPERR =     0x4006;  // STS0[28] (CFI1)
    public static final int DCDS_SAF0_DPERR =   0x4007;  // STS0[29] (SBI0)
    public static final int DCDS_SAF1_DPERR =   0x4008;  // STS0[30] (SBI1)
 
    public static final int DCDS_S2C0_BYPASS =     0x4009; // STS1[16] (ASAFC0)
    public static final int DCDS_S2C1_BYPASS =     0x400A; // STS1[17] (ASAFC1)
   	public static final int DCDS_M02C_BYPASS =     0x400B; // STS1[18] (ADQ02C)
   	public static final int DCDS_M12C_BYPASS =     0x400C; // STS1[19] (ADQ12C)
	/**
	 * The overflow codes read STS1 bits 24 to 29 and the underflow codes read bits 8 to 13, in the
	 * same channel order, so each underflow bit is the matching overflow bit minus 16 (M02S: 24
	 * and 8).
	 */
	public static final int DCDS_M02S_FIFO_OFLO =  0x400D; // STS1[24]
   	public static final int DCDS_M12S_FIFO_OFLO =  0x400E; // STS1[25]
   	public static final int DCDS_S2C0_FIFO_OFLO =  0x400F; // STS1[26]
   	public static final int DCDS_S2C1_FIFO_OFLO =  0x4010; // STS1[27]
   	public static final int DCDS_M02C_FIFO_OFLO =  0x4011; // STS1[28]
   	public static final int DCDS_M12C_FIFO_OFLO =  0x4012; // STS1[29]
   	public static final int DCDS_M02S_FIFO_UFLO =  0x4013; // STS1[8]
   	public static final int DCDS_M12S_FIFO_UFLO =  0x4014; // STS1[9]
   	public static final int DCDS_S2C0_FIFO_UFLO =  0x4015; // STS1[10]
   	public static final int DCDS_S2C1_FIFO_UFLO =  0x4016; // STS1[11]
   	public static final int DCDS_M02C_FIFO_UFLO =  0x4017; // STS1[12]
  	public static final int DCDS_M12C_FIFO_UFLO =  0x4018; // STS1[13]

   	/**
   	 * SBUF underflow and overflow use STS2 bits 24 to 27: two bits for each condition, buffer 0
   	 * before buffer 1.
   	 */
   	public static final int DCDS_SBUF0_UNFO_ERR =  0x4019; // STS2[24] (SBUF0UFLO)
   	public static final int DCDS_SBUF1_UNFO_ERR =  0x401A; // STS2[25] (SBUF1UFLO)
   	public static final int DCDS_SBUF0_OVFO_ERR =  0x401B; // STS2[26] (SBUF0OFLO)
    public static final int DCDS_SBUF1_OVFO_ERR =  0x401C; // STS2[27] (SBUF1OFLO)

	/**
	 * These pairs read STS3 bits in falling order, 11 and 8 for RAS parity and 10 and 7 for select
	 * parity, so the code order does not follow the bit order.
	 */
	public static final int DCDS_CHEETAH0_RAS_PRTY_ERR = 0x401D; // STS3[11] (CRAP0)
	public static final int DCDS_CHEETAH1_RAS_PRTY_ERR = 0x401E; // STS3[8]  (CRAP1)

	public static final int DCDS_CHEETAH0_SEL_PRTY_ERR = 0x401F; // STS3[10] (CSP0)
	public static final int DCDS_CHEETAH1_SEL_PRTY_ERR = 0x4020; // STS3[7]  (CSP1)

	/**
	 * The S, M and C select errors take consecutive STS3 bits 16 to 21; each 0 code has the even
	 * bit and each 1 code the odd bit.
	 */
	public static final int DCDS_S0SEL_ERR =        0x4021;  // STS3[16]
	public static final int DCDS_S1SEL_ERR = 		0x4022;  // STS3[17]

	public static final int DCDS_M0SEL_ERR = 		0x4023;  // STS3[18]
	public static final int DCDS_M1SEL_ERR =        0x4024;  // STS3[19]

	public static final int DCDS_C0SEL_ERR =		0x4025;  // STS3[20]
	public static final int DCDS_C1SEL_ERR = 		0x4026;  // STS3[21]

	// BBC errors

	public static final int BBC_LOCKSTEP_ERR = 0x5000; // STS0[14]
	public static final int BBC_SYS_ERR_P1 =   0x5001; // STS0[12]  (SYSERRp1)
	public static final int BBC_SYS_ERR_P0 =   0x5002; // STS0[10]  (SYSERRp0)
	public static final int BBC_SAF_ERR =      0x5003; // STS0[9]
	public static final int BBC_BB_TO =        0x5004; // STS0[8]
	public static final int BBC_DCDS_ERR =     0x5005; // STS0[7]
	public static final int BBC_BB_ILL =       0x5006; // STS0[6]
	public static final int BBC_BB_ERR =       0x5007; // STS0[5]

	public static final int BBC_PCI_S_ILL =    0x5008; // STS1[4]
	public static final int BBC_PCI_S_PERR =   0x5009; // STS1[3]
	public static final int BBC_PCI_M_SERR =   0x500A; // STS1[2]
	public static final int BBC_PCI_M_PERR =   0x500B; // STS1[1]

	/**
	 * The CM codes read STS2 bits spaced four apart, from 20 down to 8.
	 */
	public static final int BBC_CM_EACK =      0x500C; // STS2[20]
	public static final int BBC_CM_TO =        0x500D; // STS2[16]
	public static final int BBC_CM_PERR =      0x500E; // STS2[12]
	public static final int BBC_CM_PRER =      0x500F; // STS2[8]

	/**
	 * These codes read STS3 bits 4 down to 0. The SDC block repeats the same five names on STS5
	 * bits 4 down to 0, under its own codes.
	 */
	public static final int BBC_CS_ILL =       0x5010; // STS3[4]
	public static final int BBC_CS_DPER =      0x5011; // STS3[3]
	public static final int BBC_CS_APER =      0x5012; // STS3[2]
	public static final int BBC_CS_PERR =      0x5013; // STS3[1]
	public static final int BBC_CS_PRER =      0x5014; // STS3[0]

	/**
	 * Though named BBS_, these codes have upper digit 5 and so count as BBC errors. They read
	 * BBSTS_D0 bits spaced four apart: 17, 13, 9 and 5.
	 */
	public static final int BBS_P1D1_ERR =     0x5015; // BBSTS_D0[17]
	public static final int BBS_P1D0_ERR =     0x5016; // BBSTS_D0[13]
	public static final int BBS_P0D1_ERR =     0x5017; // BBSTS_D0[9]
	public static final int BBS_P0D0_ERR =     0x5018; // BBSTS_D0[5]

	// SDC errors
	public static final int SDC_FAILGROUP =    0x6000; // STS0[11]
	public static final int SDC_FAILBIT =      0x6001; // STS0[10]

	public static final int SDC_ARB_ERR_DT =   0x6002; // STS1[15]
	public static final int SDC_ARB_ERR_TT =   0x6003; // STS1[14]
	public static final int SDC_ID_ERR_DT =    0x6004; // STS1[10]
	public static final int SDC_ID_ERR_TT =    0x6005; // STS1[9]
	public static final int SDC_QOVF_ERR_DT =  0x6006; // STS1[7]
	public static final int SDC_QOVF_ERR_TT =  0x6007; // STS1[6]

	/**
	 * These four are indices 0x08 to 0x0B plus L2_ICT; for example, 0x6208 is 0x6008 plus 0x200.
	 * createNewError handles them as level 2 link errors, and their message keys are 6208 to 620b.
	 */
	public static final int SDC_PAR_L2_ERR_DT =   0x6208; // STS1[3]
	public static final int SDC_PAR_L2_ERR_TT =   0x6209; // STS1[2]
	public static final int SDC_PAR_SGL_ERR =     0x620A; // STS1[1]
	public static final int SDC_PAR_BIDI_ERR =    0x620B; // STS1[0]

	/**
	 * Lowercase hex digits do not change the value. Message keys are lowercase in any case, so
	 * 0x600C is found under 600c.
	 */
	public static final int SDC_SDC_LSERR_P23 =   0x600c; // STS2[13]
	public static final int SDC_CPU_LSERR_P23 =   0x600d; // STS2[12]
	public static final int SDC_SDC_LSERR_P01 =   0x600e; // STS2[11]
	public static final int SDC_CPU_LSERR_P01 =   0x600f; // STS2[10]

	public static final int SDC_A1B1_DIFF_ERR_DT = 0x6010; // STS3[15]
	public static final int SDC_A1B1_DIFF_ERR_TT = 0x6011; // STS3[14]
	public static final int SDC_A0B0_DIFF_ERR_DT = 0x6012; // STS3[13]
	public static final int SDC_A0B0_DIFF_ERR_TT = 0x6013; // STS3[12]

	public static final int SDC_B0B1_DIFF_ERR_DT = 0x6014; // STS3[11]
	public static final int SDC_B0B1_DIFF_ERR_TT = 0x6015; // STS3[10]
	public static final int SDC_A0A1_DIFF_ERR_DT = 0x6016; // STS3[9]
	public static final int SDC_A0A1_DIFF_ERR_TT = 0x6017; // STS3[8]

	public static final int SDC_CM_PERR =        0x6018; // STS4[12]
	public static final int SDC_CM_PRER =        0x6019; // STS4[8]

	public static final int SDC_CS_ILL =         0x601A; // STS5[4]
	public static final int SDC_CS_DPER =        0x601B; // STS5[3]
	public static final int SDC_CS_APER =        0x601C; // STS5[2]
	public static final int SDC_CS_PERR =        0x601D; // STS5[1]
	public static final int SDC_CS_PRER =        0x601E; // STS5[0]

	// Cheetah EMU errors
	public static final int CHEETAH_EMU_M_ECC =          0x7000; // 0
	public static final int CHEETAH_EMU_MQ_OV =          0x7001; // 1
	public static final int CHEETAH_EMU_CANCL_NH =       0x7002; // 2
	public static final int CHEETAH_EMU_PRB_MH =         0x7003; // 3
	public static final int CHEETAH_EMU_MT_ECC =         0x7004; // 4
	public static final int CHEETAH_EMU_S_PERR =         0x7005; // 5
	public static final int CHEETAH_EMU_ST_MH =          0x7006; // 6
	public static final int CHEETAH_EMU_NO_REFSH =       0x7007; // 7

	public static final int CHEETAH_EMU_E_ECC =          0x7008; // 8
	public static final int CHEETAH_EMU_UTT =            0x7009; // 9

	public static final int CHEETAH_EMU_UTG =			0x700A; // 10
	public static final int CHEETAH_EMU_UDG = 			0x700B; // 11
	public static final int CHEETAH_EMU_MTARG =			0x700C; // 12
	public static final int CHEETAH_EMU_LWQ_OV =		0x700D; // 13
	public static final int CHEETAH_EMU_WRD_UE =		0x700E; // 14

	public static final int CHEETAH_EMU_DROB_WER =		0x700F; // 15
	public static final int CHEETAH_EMU_LWARB_UF =		0x7010; // 16
	public static final int CHEETAH_EMU_C2MS_IR =		0x7011; // 17
	public static final int CHEETAH_EMU_S2M_WER =		0x7012; // 18
	public static final int CHEETAH_EMU_M2SARB_OV =		0x7013; // 19

	public static final int CHEETAH_EMU_FRDQ_OV =		0x7014; // 20
	public static final int CHEETAH_EMU_DROB_IR =		0x7015; // 21
	public static final int CHEETAH_EMU_FRDQ_UF =		0x7016; // 22
	public static final int CHEETAH_EMU_RDR_UE =		0x7017; // 23
	public static final int CHEETAH_EMU_C2MS_WER =		0x7018; // 24

	public static final int CHEETAH_EMU_LWQ_UF =		0x7019; // 25
	public static final int CHEETAH_EMU_FRARB_OV =		0x701A; // 26
	public static final int CHEETAH_EMU_UDT =			0x701B; // 27
	public static final int CHEETAH_EMU_LWARB_OV =		0x701C; // 28
	public static final int CHEETAH_EMU_FRARB_UF = 		0x701D; // 29
	public static final int CHEETAH_EMU_M2SARB_UF =		0x701E; // 30
	public static final int CHEETAH_EMU_CAM_OV =		0x701F; // 31

	public static final int CHEETAH_EMU_AID_ILL =		0x7020; // 32
	public static final int CHEETAH_EMU_WB_FSM_ILL =	0x7021; // 33
	public static final int CHEETAH_EMU_MRET =			0x7022; // 34
	public static final int CHEETAH_EMU_RTOV =			0x7023; // 35
	public static final int CHEETAH_EMU_MPT_ERR =		0x7024; // 36
	public static final int CHEETAH_EMU_AID_UD =		0x7025; // 37
	public static final int CHEETAH_EMU_AID_ERR =		0x7026; // 38
	public static final int CHEETAH_EMU_MPF = 			0x7027; // 39
	public static final int CHEETAH_EMU_CWBB_UE =		0x7028; // 40
	public static final int CHEETAH_EMU_USB_OV =		0x7029; // 41
	public static final int CHEETAH_EMU_WBE_UF =		0x702A; // 42
	public static final int CHEETAH_EMU_CUSB_UE =		0x702B; // 43
	public static final int CHEETAH_EMU_WBAR_OV = 		0x702C; // 44
	public static final int CHEETAH_EMU_MRQ_ERR =		0x702D; // 45
	public static final int CHEETAH_EMU_RTO_WDE =		0x702E; // 46
	public static final int CHEETAH_EMU_RTSR_ER =		0x702F; // 47
	public static final int CHEETAH_EMU_NCPQ_OV =		0x7030; // 48
	public static final int CHEETAH_EMU_RTOR_ER =		0x7031; // 49
	public static final int CHEETAH_EMU_RSR_ER =		0x7032; // 50
	public static final int CHEETAH_EMU_PTA_UDS =		0x7033; // 51

	public static final int CHEETAH_EMU_TID_TO =		0x7034; // 52
	public static final int CHEETAH_EMU_WQ_TO =			0x7035; // 53
	public static final int CHEETAH_EMU_AID_LK =		0x7036; // 54
	public static final int CHEETAH_EMU_NCPQ_TO =		0x7037; // 55
	public static final int CHEETAH_EMU_ORQ_UF =		0x7038; // 56

	public static final int CHEETAH_EMU_CPBK_MH =		0x7039; // 57
	public static final int CHEETAH_EMU_RTO_ER = 		0x703A; // 58
	public static final int CHEETAH_EMU_RS_ER =			0x703B; // 59
	public static final int CHEETAH_EMU_HBM_ERR =		0x703C; // 60
	public static final int CHEETAH_EMU_WB_ER =			0x703D; // 61

	public static final int CHEETAH_EMU_ORQ_OV =		0x703E; // 62
	public static final int CHEETAH_EMU_CPQ_UF =		0x703F; // 63
	public static final int CHEETAH_EMU_CPQ_TO =		0x7040; // 64
	public static final int CHEETAH_EMU_NCPQ_UF =		0x7041; // 65
	public static final int CHEETAH_EMU_RTS_ER =		0x7042; // 66
	public static final int CHEETAH_EMU_CPQ_OV =		0x7043; // 67
	public static final int CHEETAH_EMU_HBM_CON =		0x7044; // 68

	public static final int CHEETAH_EMU_RTO_NDE =		0x7045; // 69
	public static final int CHEETAH_EMU_PTA_OV = 		0x7046; // 70
	public static final int CHEETAH_EMU_SSM_MT =		0x7047; // 71
	public static final int CHEETAH_EMU_SSM_URE =		0x7048; // 72
	public static final int CHEETAH_EMU_SSM_IMT =		0x7049; // 73

	public static final int CHEETAH_EMU_RTS_SE =		0x704A; // 74
	public static final int CHEETAH_EMU_SSM_URT =		0x704B; // 75
	public static final int CHEETAH_EMU_USC =			0x704C; // 76
	public static final int CHEETAH_EMU_EC_MH =			0x704D; // 77
	public static final int CHEETAH_EMU_EC_ILL_WAY =	0x704E; // 78

	public static final int CHEETAH_EMU_EC_ILL_CAM_HIT = 0x704F; // 79
	public static final int CHEETAH_EMU_TSNPU =         0x7050; // 80
	public static final int CHEETAH_EMU_THUE =          0x7051; // 81
	public static final int CHEETAH_EMU_TSUE =          0x7052; // 82
	public static final int CHEETAH_EMU_M2SARG_OV =	    0x7053; // 83


	// Cheetah errors
	public static final int CHEETAH_AFAR_HI =       0x7054;
	public static final int CHEETAH_AFAR_LO =       0x7055;
	public static final int CHEETAH_AFSR_HI_DTO =		0x7056;
	public static final int CHEETAH_AFSR_HI_DBERR =	0x7057;
	public static final int CHEETAH_AFSR_HI_THCE =		0x7058;
	public static final int CHEETAH_AFSR_HI_TSCE =		0x7059;
	public static final int CHEETAH_AFSR_HI_TUE =		0x705a;
	public static final int CHEETAH_AFSR_HI_DUE =		0x705b;
	public static final int CHEETAH_AFSR_HI_ME =		0x705c;
	public static final int CHEETAH_AFSR_HI_PRIV =		0x705d;
	public static final int CHEETAH_AFSR_HI_PERR =		0x705e;
	public static final int CHEETAH_AFSR_HI_IERR =		0x705f;
	public static final int CHEETAH_AFSR_HI_ISAP =		0x7060;
	public static final int CHEETAH_AFSR_HI_EMC =		0x7061;
	public static final int CHEETAH_AFSR_HI_EMU =		0x7062;
	public static final int CHEETAH_AFSR_HI_IVC =		0x7063;
	public static final int CHEETAH_AFSR_HI_IVU =		0x7064;
	public static final int CHEETAH_AFSR_HI_TO =		0x7065;
	public static final int CHEETAH_AFSR_HI_BERR =		0x7066;
	public static final int CHEETAH_AFSR_HI_UCC =		0x7067;
	public static final int CHEETAH_AFSR_HI_UCU =		0x7068;
	public static final int CHEETAH_AFSR_HI_CPC =		0x7069;
	public static final int CHEETAH_AFSR_HI_CPU =		0x706a;
	public static final int CHEETAH_AFSR_HI_WDC =		0x706b;
	public static final int CHEETAH_AFSR_HI_WDU =		0x706c;
	public static final int CHEETAH_AFSR_HI_EDC =		0x706d;
	public static final int CHEETAH_AFSR_HI_EDU =		0x706e;
	public static final int CHEETAH_AFSR_HI_UE =		0x706f;
	public static final int CHEETAH_AFSR_HI_CE =		0x7070;
	public static final int CHEETAH_AFSR_LO_M_SYND =	0x7071;
	public static final int CHEETAH_AFSR_LO_E_SYND =	0x7072;

	// 2nd afsrs
	public static final int CHEETAH_AFAR_2_HI =       0x7073;
	public static final int CHEETAH_AFAR_2_LO =       0x7074;
	public static final int CHEETAH_AFSR_2_HI_DTO =		0x7075;
	public static final int CHEETAH_AFSR_2_HI_DBERR =	0x7076;
	public static final int CHEETAH_AFSR_2_HI_THCE =		0x7077;
	public static final int CHEETAH_AFSR_2_HI_TSCE =		0x7078;
	public static final int CHEETAH_AFSR_2_HI_TUE =		0x7079;
	public static final int CHEETAH_AFSR_2_HI_DUE =		0x707a;
	public static final int CHEETAH_AFSR_2_HI_ME =		0x707b;
	public static final int CHEETAH_AFSR_2_HI_PRIV =		0x707c;
	public static final int CHEETAH_AFSR_2_HI_PERR =		0x707d;
	public static final int CHEETAH_AFSR_2_HI_IERR =		0x707e;
	public static final int CHEETAH_AFSR_2_HI_ISAP =		0x707f;
	public static final int CHEETAH_AFSR_2_HI_EMC =		0x7080;
	public static final int CHEETAH_AFSR_2_HI_EMU =		0x7081;
	public static final int CHEETAH_AFSR_2_HI_IVC =		0x7082;
	public static final int CHEETAH_AFSR_2_HI_IVU =		0x7083;
	public static final int CHEETAH_AFSR_2_HI_TO =		0x7084;
	public static final int CHEETAH_AFSR_2_HI_BERR =		0x7085;
	public static final int CHEETAH_AFSR_2_HI_UCC =		0x7086;
	public static final int CHEETAH_AFSR_2_HI_UCU =		0x7087;
	public static final int CHEETAH_AFSR_2_HI_CPC =		0x7088;
	public static final int CHEETAH_AFSR_2_HI_CPU =		0x7089;
	public static final int CHEETAH_AFSR_2_HI_WDC =		0x708a;
	public static final int CHEETAH_AFSR_2_HI_WDU =		0x708b;
	public static final int CHEETAH_AFSR_2_HI_EDC =		0x708c;
	public static final int CHEETAH_AFSR_2_HI_EDU =		0x708d;
	public static final int CHEETAH_AFSR_2_HI_UE =		0x708e;
	public static final int CHEETAH_AFSR_2_HI_CE =		0x708f;
	public static final int CHEETAH_AFSR_2_LO_M_SYND =	0x7090;
	public static final int CHEETAH_AFSR_2_LO_E_SYND =	0x7091;


	/**
	 * Returns a default error message corresponding to the passed in
	 * error code.
	 *
	 * @param errorCode the error code
	 */
	public static String getErrMsg(int errorCode) {
		// Uses the full message bundle. A missing bundle or key yields the code in hex instead,
		// for example 3015 for DX_ECC_ERR.
		return getErrMsg("sun.serengeti.errors.ErrorStrings", errorCode);
	}

	/**
	 * Returns a short error message corresponding to the passed in
	 * error code.
	 *
	 * @param errorCode the error code
	 */
	public static String getErrMsgShort(int errorCode) {
		// Same lookup as getErrMsg, but against the short message bundle, with the same hex-string
		// fallback.
		return getErrMsg("sun.serengeti.errors.ErrorStringsShort", errorCode);
	}

	/* Gets a different set of error messages depending on the passed in
	 * property String.
	 */
	private static String getErrMsg(String propName, int errorCode) {
		// Integer.toHexString gives lowercase digits with no 0x prefix and no leading zeros, so
		// 0x300A becomes 300a, and the bundle keys must use that form.
		String errKey = Integer.toHexString(errorCode);

		ResourceBundle rb;
		try {
			// If the bundle cannot be loaded, the failure is reported and the hex key returned, so
			// the caller gets text instead of a MissingResourceException.
			rb = ResourceBundle.getBundle(propName);
		} catch (MissingResourceException mre) {
			// Only the bundle name is reported here; the code itself goes back to the caller as
			// text.
			System.err.println("Could not find "+propName);
			return errKey;
		}
		try {
			// getString throws MissingResourceException for an absent key, and the handler below
			// turns that into the same hex fallback.
			return rb.getString(errKey);
		} catch (MissingResourceException mre) {
			System.err.println("Could not find error key:"+errKey);
			return errKey;
		}
	}

	/**
	 * Creates a new error descriptor from the error code passed in.
	 */
	public static ErrorDescriptor createNewError(int errorCode, Asic fromAsic,
			int fromAsicPortNum, int physicalSlot, int toLogicalAgent,
			int rxBReg, int rxSpareBReg) {

        // The interconnect flags are tested before anything else, L1_ICT first, so a code carrying
        // both bits becomes an L1LinkError; AR_SLOT_OVF (0x110C) takes this branch.
        if ((errorCode & L1_ICT) != 0) {
            // The cast needs fromAsic to be an ArAsic; any other Asic throws ClassCastException
            // here. A caller passing a code with L1_ICT set must therefore pass an ArAsic.
            int otherBoard = ((ArAsic)fromAsic).getOtherL1Board(toLogicalAgent);
            // Both receive registers are masked to their low byte, so 0x1234 becomes 0x34. The
            // same masking applies on every return path.
            return new L1LinkError(errorCode, physicalSlot, rxBReg & 0xFF, rxSpareBReg & 0xFF, fromAsic, otherBoard);
        } else if ((errorCode & L2_ICT) != 0) {
            // convert slot id to target physical board
            int toPhysicalSlot = Diagnostics.getOtherSide(fromAsic.getHpu().slot, fromAsic, fromAsicPortNum);
            // A result of -1 skips the L2LinkError and falls through to the generic descriptor, so
            // an L2-flagged code can still yield a plain ErrorDescriptor. fromAsicPortNum is used
            // only in this lookup.
            if (toPhysicalSlot != -1) {
                // The far-side slot found above takes the place of toLogicalAgent, which only the
                // L1 path uses.
                return new L2LinkError(errorCode, physicalSlot, rxBReg & 0xFF, rxSpareBReg & 0xFF, fromAsic, toPhysicalSlot);
            } 
        }
        
		// Generic error.  No to/from information
		return new ErrorDescriptor(errorCode, physicalSlot, rxBReg&0xFF,
								   rxSpareBReg&0xFF);
	}
	
	
}

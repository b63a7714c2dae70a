package sun.serengeti.spost;

import sun.serengeti.Comm;
import sun.serengeti.CommException;

/**
 * Platform-specific DCB structure offsets.
 */
public class DcbOffsets {
    /**
     * 0xa8 is 168 bytes: the last field, RSVD3 at 0xa0, is an 8-byte long read with getLong, and
     * 0xa0 + 8 = 0xa8.
     */
    protected static final int	DCB_SIZE			= 0xa8;
    protected static final int	MAGIC_OFFSET			= 0;
    /**
     * Version, CPU status, command and acknowledgement are single bytes packed at 4 through 7
     * after the 4-byte magic, so the width of each getter must match these gaps.
     */
    protected static final int	VERSION_OFFSET			= 4;
    protected static final int	CPU_STATUS_OFFSET		= 5;
    protected static final int	DIAG_CMD_OFFSET			= 6;
    protected static final int	DIAG_CMD_ACK_OFFSET		= 7;
    /**
     * The command argument is an int at 8 through 11, followed by the test return code at 0x0c
     * through 0x0f.
     */
    protected static final int	DIAG_CMD_ARG_OFFSET		= 8;
    protected static final int	TEST_RC_OFFSET			= 0x0c;
    /**
     * Three level bytes sit at 0x10 through 0x12; 0x13 is read by no getter here, and tcflags
     * starts at the next 4-byte boundary, 0x14.
     */
    protected static final int	DIAG_LEVEL_OFFSET		= 0x10;
    protected static final int	VERBOSITY_LEVEL_OFFSET		= 0x11;
    protected static final int	ERROR_LEVEL_OFFSET		= 0x12;
    protected static final int	TCFLAGS_OFFSET			= 0x14;
    /**
     * pv is read as an int at 0x18 through 0x1b, but the next field begins at 0x20, so bytes 0x1c
     * through 0x1f are read by no getter here.
     */
    protected static final int	PV_OFFSET			= 0x18;
    /**
     * From here to TP6 every field is an 8-byte long placed 8 bytes apart: 0x20, 0x28, and so on
     * up to 0x68 ending at 0x6f.
     */
    protected static final int	PREC_OFF_OFFSET			= 0x20;
    protected static final int	TREC_OFF_OFFSET			= 0x28;
    protected static final int	SREC_OFF_OFFSET			= 0x30;
    protected static final int	HEARTBEAT_OFFSET		= 0x38;
    protected static final int	TP1_OFFSET			= 0x40;
    protected static final int 	TP2_OFFSET			= 0x48;
    protected static final int	TP3_OFFSET			= 0x50;
    protected static final int	TP4_OFFSET			= 0x58;
    protected static final int	TP5_OFFSET			= 0x60;
    protected static final int	TP6_OFFSET			= 0x68;
    /**
     * A run of single-byte fields starts at 0x70; the short at 0x76 takes two bytes, so the next
     * byte field follows at 0x78.
     */
    protected static final int	SSM_OFFSET			= 0x70;
    protected static final int	HBM_OFFSET			= 0x71;
    protected static final int	SLOW_OFFSET			= 0x72;
    protected static final int	CBASE_OFFSET			= 0x73;
    protected static final int	CBND_OFFSET			= 0x74;
    protected static final int	CLK_OFFSET			= 0x75;
    /**
     * aid is a 2-byte short at 0x76 and 0x77, so DBG_OFFSET must stay at 0x78.
     */
    protected static final int	AID_OFFSET			= 0x76;
    protected static final int	DBG_OFFSET			= 0x78;
    protected static final int	E_CLK_OFFSET			= 0x79;
    protected static final int	DEAD_OFFSET			= 0x7a;
    protected static final int	TOL_OFFSET			= 0x7b;
    protected static final int	TOF_OFFSET			= 0x7c;
    protected static final int	MT_OFFSET			= 0x7d;
    protected static final int	MR_OFFSET			= 0x7e;
    protected static final int	DTL_1_OFFSET			= 0x7f;
    protected static final int	DTL_2_OFFSET			= 0x80;
    protected static final int	DTL_3_OFFSET			= 0x81;
    protected static final int	DTL_4_OFFSET			= 0x82;
    protected static final int	DTL_5_OFFSET			= 0x83;
    protected static final int	DTL_6_OFFSET			= 0x84;
    protected static final int	PLATFORM_OFFSET			= 0x85;
    protected static final int	INTLV_SCOPE_OFFSET		= 0x86;
    protected static final int	INTLV_MODE_OFFSET		= 0x87;
    protected static final int	ISRM_BD_NUM_OFFSET		= 0x88;
    protected static final int	ISRM_BD_TYPE_OFFSET		= 0x89;
    /**
     * The constant name says mask but the getter reads only one byte at 0x8a; 0x8b is read by no
     * getter here, and the testee AID follows at 0x8c.
     */
    protected static final int	PORT_PRESENCE_MASK_OFFSET	= 0x8a;
    /**
     * The testee AID is a short at 0x8c and 0x8d, and CHEETAH_FEATURES begins at 0x90, so 0x8e and
     * 0x8f are read by no getter here.
     */
    protected static final int	TESTEE_AID_OFFSET		= 0x8c;
    /**
     * An 8-byte long at 0x90 through 0x97, followed by two ints at 0x98 and 0x9c.
     */
    protected static final int	CHEETAH_FEATURES_OFFSET		= 0x90;
    protected static final int	GET_MEM_1MB_SLICE_OFFSET	= 0x98;
    protected static final int	GET_MEM_MBYTES_OFFSET		= 0x9c;
    /**
     * The 8-byte long ending at 0xa7 is the final field and fixes DCB_SIZE.
     */
    protected static final int	RSVD3_OFFSET			= 0xa0;

    /**
     * Retrieves the DCB magic.
     * @param	aResource	The resource.
     * @return			The magic.
     * @exception CommException	if unable to read the resource.
     */
    public int getdcbMagic(Comm aResource) throws CommException {
	// All offsets are relative to the start of the DCB, so aResource must be positioned at the DCB
	// base.
	return(aResource.getInt(MAGIC_OFFSET));
    }

    /**
     * Retrieves the DCB version.
     * @param	aResource	The resource.
     * @return			The version.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbVersion(Comm aResource) throws CommException {
	// The version is one byte here, unlike the 4-byte version in the console buffer header.
	return(aResource.getByte(VERSION_OFFSET));
    }

    /**
     * Retrieves the DCB CPU status.
     * @param	aResource	The resource.
     * @return			The CPU status.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbCpuStatus(Comm aResource) throws CommException {
	return(aResource.getByte(CPU_STATUS_OFFSET));
    }

    /**
     * Retrieves the DCB diagnostic command.
     * @param	aResource	The resource.
     * @return			The diagnostic command.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDiagCmd(Comm aResource) throws CommException {
	return(aResource.getByte(DIAG_CMD_OFFSET));
    }

    /**
     * Retrieves the DCB diagnostic command acknowledged.
     * @param	aResource	The resource.
     * @return			The diagnostic command acknowledged.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDiagCmdAck(Comm aResource) throws CommException {
	return(aResource.getByte(DIAG_CMD_ACK_OFFSET));
    }

    /**
     * Retrieves the DCB diagnostic command argument.
     * @param	aResource	The resource.
     * @return			The diagnostic command argument.
     * @exception CommException	if unable to read the resource.
     */
    public int getdcbDiagCmdArg(Comm aResource) throws CommException {
	return(aResource.getInt(DIAG_CMD_ARG_OFFSET));
    }

    /**
     * Retrieves the DCB test return code.
     * @param	aResource	The resource.
     * @return			The test return code.
     * @exception CommException	if unable to read the resource.
     */
    public int getdcbTestRc(Comm aResource) throws CommException {
	return(aResource.getInt(TEST_RC_OFFSET));
    }

    /**
     * Retrieves the DCB diagnostic level.
     * @param	aResource	The resource.
     * @return			The diagnostic level.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDiagLevel(Comm aResource) throws CommException {
	return(aResource.getByte(DIAG_LEVEL_OFFSET));
    }

    /**
     * Retrieves the DCB verbosity level.
     * @param	aResource	The resource.
     * @return			The verbosity level.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbVerbosityLevel(Comm aResource) throws CommException {
	return(aResource.getByte(VERBOSITY_LEVEL_OFFSET));
    }

    /**
     * Retrieves the DCB error level.
     * @param	aResource	The resource.
     * @return			The error level.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbErrorLevel(Comm aResource) throws CommException {
	return(aResource.getByte(ERROR_LEVEL_OFFSET));
    }


    /**
     * Retrieves the DCB tcflags.
     * @param	aResource	The resource.
     * @return			The tcflags.
     * @exception CommException	if unable to read the resource.
     */
    public int getdcbTcflags(Comm aResource) throws CommException {
	return(aResource.getInt(TCFLAGS_OFFSET));
    }

    /**
     * Retrieves the DCB pv.
     * @param	aResource	The resource.
     * @return			The pv.
     * @exception CommException	if unable to read the resource.
     */
    public int getdcbPv(Comm aResource) throws CommException {
	return(aResource.getInt(PV_OFFSET));
    }

    /**
     * Retrieves the DCB PREC offset.
     * @param	aResource	The resource.
     * @return			The PREC offset.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbPrecOff(Comm aResource) throws CommException {
	return(aResource.getLong(PREC_OFF_OFFSET));
    }

    /**
     * Retrieves the DCB TREC offset.
     * @param	aResource	The resource.
     * @return			The TREC offset.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbTrecOff(Comm aResource) throws CommException {
	return(aResource.getLong(TREC_OFF_OFFSET));
    }

    /**
     * Retrieves the DCB SREC offset.
     * @param	aResource	The resource.
     * @return			The SREC offset.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbSrecOff(Comm aResource) throws CommException {
	return(aResource.getLong(SREC_OFF_OFFSET));
    }

    /**
     * Retrieves the DCB heartbeat.
     * @param	aResource	The resource.
     * @return			The heartbeat.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbHeartbeat(Comm aResource) throws CommException {
	return(aResource.getLong(HEARTBEAT_OFFSET));
    }

    /**
     * Retrieves the DCB tp1.
     * @param	aResource	The resource.
     * @return			The tp1.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbTp1(Comm aResource) throws CommException {
	return(aResource.getLong(TP1_OFFSET));
    }

    /**
     * Retrieves the DCB tp2.
     * @param	aResource	The resource.
     * @return			The tp2.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbTp2(Comm aResource) throws CommException {
	return(aResource.getLong(TP2_OFFSET));
    }

    /**
     * Retrieves the DCB tp3.
     * @param	aResource	The resource.
     * @return			The tp3.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbTp3(Comm aResource) throws CommException {
	return(aResource.getLong(TP3_OFFSET));
    }

    /**
     * Retrieves the DCB tp4.
     * @param	aResource	The resource.
     * @return			The tp4.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbTp4(Comm aResource) throws CommException {
	return(aResource.getLong(TP4_OFFSET));
    }

    /**
     * Retrieves the DCB tp5.
     * @param	aResource	The resource.
     * @return			The tp5.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbTp5(Comm aResource) throws CommException {
	return(aResource.getLong(TP5_OFFSET));
    }

    /**
     * Retrieves the DCB tp6.
     * @param	aResource	The resource.
     * @return			The tp6.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbTp6(Comm aResource) throws CommException {
	return(aResource.getLong(TP6_OFFSET));
    }

    /**
     * Retrieves the DCB ssm.
     * @param	aResource	The resource.
     * @return			The ssm.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbSsm(Comm aResource) throws CommException {
	return(aResource.getByte(SSM_OFFSET));
    }

    /**
     * Retrieves the DCB hbm.
     * @param	aResource	The resource.
     * @return			The hbm.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbHbm(Comm aResource) throws CommException {
	return(aResource.getByte(HBM_OFFSET));
    }

    /**
     * Retrieves the DCB slow.
     * @param	aResource	The resource.
     * @return			The slow.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbSlow(Comm aResource) throws CommException {
	return(aResource.getByte(SLOW_OFFSET));
    }

    /**
     * Retrieves the DCB cbase.
     * @param	aResource	The resource.
     * @return			The cbase.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbCbase(Comm aResource) throws CommException {
	return(aResource.getByte(CBASE_OFFSET));
    }

    /**
     * Retrieves the DCB cbnd.
     * @param	aResource	The resource.
     * @return			The cbnd.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbCbnd(Comm aResource) throws CommException {
	return(aResource.getByte(CBND_OFFSET));
    }

    /**
     * Retrieves the DCB clk.
     * @param	aResource	The resource.
     * @return			The clk.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbClk(Comm aResource) throws CommException {
	return(aResource.getByte(CLK_OFFSET));
    }

    /**
     * Retrieves the DCB aid.
     * @param	aResource	The resource.
     * @return			The aid.
     * @exception CommException	if unable to read the resource.
     */
    public short getdcbAid(Comm aResource) throws CommException {
	// Read as a 2-byte short, matching the two-byte gap before DBG_OFFSET.
	return(aResource.getShort(AID_OFFSET));
    }

    /**
     * Retrieves the DCB dbg flag.
     * @param	aResource	The resource.
     * @return			The debug flag.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDbg(Comm aResource) throws CommException {
	return(aResource.getByte(DBG_OFFSET));
    }

    /**
     * Retrieves the DCB e_clk.
     * @param	aResource	The resource.
     * @return			The e_clk.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbEClk(Comm aResource) throws CommException {
	return(aResource.getByte(E_CLK_OFFSET));
    }

    /**
     * Retrieves the DCB dead flag.
     * @param	aResource	The resource.
     * @return			The dead flag.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDead(Comm aResource) throws CommException {
	return(aResource.getByte(DEAD_OFFSET));
    }

    /**
     * Retrieves the DCB tol.
     * @param	aResource	The resource.
     * @return			The tol.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbTol(Comm aResource) throws CommException {
	return(aResource.getByte(TOL_OFFSET));
    }

    /**
     * Retrieves the DCB tof.
     * @param	aResource	The resource.
     * @return			The tof.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbTof(Comm aResource) throws CommException {
	return(aResource.getByte(TOF_OFFSET));
    }

    /**
     * Retrieves the DCB mt.
     * @param	aResource	The resource.
     * @return			The mt.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbMt(Comm aResource) throws CommException {
	return(aResource.getByte(MT_OFFSET));
    }

    /**
     * Retrieves the DCB mr.
     * @param	aResource	The resource.
     * @return			The mr.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbMr(Comm aResource) throws CommException {
	return(aResource.getByte(MR_OFFSET));
    }

    /**
     * Retrieves the DCB dtl_1.
     * @param	aResource	The resource.
     * @return			The dtl_1.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDtl1(Comm aResource) throws CommException {
	return(aResource.getByte(DTL_1_OFFSET));
    }

    /**
     * Retrieves the DCB dtl_2.
     * @param	aResource	The resource.
     * @return			The dtl_2.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDtl2(Comm aResource) throws CommException {
	return(aResource.getByte(DTL_2_OFFSET));
    }

    /**
     * Retrieves the DCB dtl_3.
     * @param	aResource	The resource.
     * @return			The dtl_3.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDtl3(Comm aResource) throws CommException {
	return(aResource.getByte(DTL_3_OFFSET));
    }

    /**
     * Retrieves the DCB dtl_4.
     * @param	aResource	The resource.
     * @return			The dtl_4.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDtl4(Comm aResource) throws CommException {
	return(aResource.getByte(DTL_4_OFFSET));
    }

    /**
     * Retrieves the DCB dtl_5.
     * @param	aResource	The resource.
     * @return			The dtl_5.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDtl5(Comm aResource) throws CommException {
	return(aResource.getByte(DTL_5_OFFSET));
    }

    /**
     * Retrieves the DCB dtl_6.
     * @param	aResource	The resource.
     * @return			The dtl_6.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbDtl6(Comm aResource) throws CommException {
	return(aResource.getByte(DTL_6_OFFSET));
    }

    /**
     * Retrieves the DCB platform.
     * @param	aResource	The resource.
     * @return			The platform.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbPlatform(Comm aResource) throws CommException {
	return(aResource.getByte(PLATFORM_OFFSET));
    }

    /**
     * Retrieves the DCB interleaving scope.
     * @param	aResource	The resource.
     * @return			The interleaving scope.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbIntlvScope(Comm aResource) throws CommException {
	return(aResource.getByte(INTLV_SCOPE_OFFSET));
    }

    /**
     * Retrieves the DCB interleaving mode.
     * @param	aResource	The resource.
     * @return			The interleaving mode.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbIntlvMode(Comm aResource) throws CommException {
	return(aResource.getByte(INTLV_MODE_OFFSET));
    }

    /**
     * Retrieves the DCB ISRM board number.
     * @param	aResource	The resource.
     * @return			The ISRM board number.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbIsrmBdNum(Comm aResource) throws CommException {
	return(aResource.getByte(ISRM_BD_NUM_OFFSET));
    }

    /**
     * Retrieves the DCB ISRM board type.
     * @param	aResource	The resource.
     * @return			The ISRM board type.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbIsrmBdType(Comm aResource) throws CommException {
	return(aResource.getByte(ISRM_BD_TYPE_OFFSET));
    }

    /**
     * Retrieves the DCB port presence mask.
     * @param	aResource	The resource.
     * @return			The port presence mask.
     * @exception CommException	if unable to read the resource.
     */
    public byte getdcbPortPresenceMask(Comm aResource) throws CommException {
	// Only one byte is read, so a mask wider than 8 bits would be truncated.
	return(aResource.getByte(PORT_PRESENCE_MASK_OFFSET));
    }

    /**
     * Retrieves the DCB testee AID.
     * @param	aResource	The resource.
     * @return			The testee AID.
     * @exception CommException	if unable to read the resource.
     */
    public short getdcbTesteeAid(Comm aResource) throws CommException {
	return(aResource.getShort(TESTEE_AID_OFFSET));
    }

    /**
     * Retrieves the DCB Cheetah features.
     * @param	aResource	The resource.
     * @return			The Cheetah features.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbCheetahFeatures(Comm aResource) throws CommException {
	// Read as an 8-byte long at 0x90 through 0x97.
	return(aResource.getLong(CHEETAH_FEATURES_OFFSET));
    }

    /**
     * Retrieves the DCB get memory 1 MB slice.
     * @param	aResource	The resource.
     * @return			The get memory 1 MB slice.
     * @exception CommException	if unable to read the resource.
     */
    public int getdcbGetMem1MBSlice(Comm aResource) throws CommException {
	return(aResource.getInt(GET_MEM_1MB_SLICE_OFFSET));
    }

    /**
     * Retrieves the DCB get memory MB.
     * @param	aResource	The resource.
     * @return			The get memory MB.
     * @exception CommException	if unable to read the resource.
     */
    public int getdcbGetMemMbytes(Comm aResource) throws CommException {
	return(aResource.getInt(GET_MEM_MBYTES_OFFSET));
    }

    /**
     * Retrieves the DCB rsvd3.
     * @param	aResource	The resource.
     * @return			The rsvd3.
     * @exception CommException	if unable to read the resource.
     */
    public long getdcbRsvd3(Comm aResource) throws CommException {
	return(aResource.getLong(RSVD3_OFFSET));
    }
}

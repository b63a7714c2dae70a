/*
 * Describes a second device type in the same pattern: static chain and register tables, signature
 * samples and scalars that the protected constructor hands to the inherited JtagDB fields.
 * Compared with Device215c0 it adds three chain codes outside the ...FFFA family. Its register
 * entries also use a second constructor form, which takes the chain code first, then a name, a
 * number and a code. It also sets stdVectorCnt. JtagHelper.computeLengths processes both tables
 * once, at class initialization, before any instance exists.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

public class Device216c0
	extends JtagDB
	implements JtagDefine,RegisterOffset
{
	/**
	 * Becomes irLen. highzCode and every chain code here, the largest being 0x001FFFFE, are below
	 * 0x200000, so each fits in 21 bits.
	 */
	protected static final byte arIrLen = 21;
	protected static final int arVectorLength = 168;

	// below is just the sample signature value and is also returned by default
	protected static final int arSignatureDefault = 740713450;

	/**
	 * Flat count/signature pairs, with the count at each even index. There are 17 pairs, counts
	 * rising from 2 to 65536; 30720 is among them and matches arVectorCnt.
	 */
	protected static final int[] arSignatureSamples = {
		2,721411087,
		4,1205873665,
		8,1960043938,
		15,-777550215,
		30,222832216,
		60,1673941671,
		120,1602842019,
		240,808346703,
		480,379408021,
		960,1730886405,
		1920,2047571952,
		3840,570944769,
		7680,-457398172,
		15360,-870752772,
		30720,615147067,
		61440,-644380845,
		65536,-818586424};
	/**
	 * The constructor copies this into stdVectorCnt. It equals one of the counts in
	 * arSignatureSamples, so a signature exists for it.
	 */
	protected static final int arVectorCnt	   = 30720;


	/**
	 * There are nine chain codes, matching exactly the set used in arJregs. 0x001FFFFE carries
	 * only the Device Id entry, 0x0018FFFA only Pll Mode, and 0x001FD8C2 the nine LBIST entries.
	 */
	static final JtagChain[] arChains =
		{
		  new JtagChain(0x001FFFFE,0),
		  new JtagChain(0x0000FFFA,0),
		  new JtagChain(0x0001FFFA,0),
		  new JtagChain(0x0002FFFA,0),
		  new JtagChain(0x0003FFFA,0),
		  new JtagChain(0x000FFFFA,0),
		  new JtagChain(0x0010FFFA,0),
		  new JtagChain(0x0018FFFA,0),
		  new JtagChain(0x001FD8C2,0) };

	protected static final int NOBITS_R1C_MASK	    = 0xffffffff;
	protected static final int DEV_CONFIG_MASK	    = 0xf3ffffcf;
	protected static final int RESET_CONTROL_MASK	    = 0xcc0011fd;
	/**
	 * The set bits of 0xcc000000 are 26, 27, 30 and 31, all inside RESET_CONTROL_MASK 0xcc0011fd.
	 * The A shift (26) and B shift (30) each land on the low bit of one pair. For example, (v &
	 * 0xcc000000) >>> 30 leaves bits 30-31 as a value from 0 to 3, while >>> 26 also needs & 3.
	 */
	protected static final int RESET_CONTROL_EN_RESET_MASK = 0xcc000000;
	protected static final int RESET_CONTROL_EN_RESET_A_SHIFT = 26;
	protected static final int RESET_CONTROL_EN_RESET_B_SHIFT = 30;
	protected static final int RESET_STATUS_MASK		= 0xff0013ff;
	protected static final int SAF_PORT_CONF_MASK		= 0x83000831;

	protected static final int CONS_BUS_CONFIG_MASK	    = 0x00010301;
	protected static final int L1_L1_CONF_MASK	    = 0x7fff3fff;
	protected static final int SAF_PORT_ERR_MASK	    = 0x00078007;
	protected static final int CONS_PORT_ERR_MASK	    = 0x1fff9fff;
	/**
	 * These four masks alias CONS_PORT_ERR_MASK, so changing that one value changes the mask of
	 * five registers in arJregs.
	 */
	protected static final int XACT_CNT_OVF_MASK	    = CONS_PORT_ERR_MASK;
	protected static final int XACT_CNT_UDF_MASK	    = CONS_PORT_ERR_MASK;
	protected static final int LCK_STEP_ERR_MASK	    = CONS_PORT_ERR_MASK;
	protected static final int L2_CHECK_ERR_MASK	    = CONS_PORT_ERR_MASK;

	protected static final int LCK_STEP_ERR_R1C_MASK    = 0xe000600c;
	protected static final int L2_CHECK_ERR_R1C_MASK    = 0xe0006000;
	/**
	 * This is the complement of SAF_PORT_ERR_MASK: ~0x00078007 = 0xfff87ff8, so the two masks
	 * share no bit.
	 */
	protected static final int SAF_PORT_ERR_R1C_MASK    = 0xfff87ff8;
	protected static final int CONS_PORT_ERR_R1C_MASK   = 0xe0006000;
	protected static final int XACT_CNT_OVF_R1C_MASK    = 0xe0006000;
	protected static final int XACT_CNT_UDF_R1C_MASK    = 0xe0006000;

	protected static final int MCCR_MASK		    = 0x01ff1f1f;

	protected static final int ATRANS_ID_MASK	    = 0x000001ff;
	protected static final int XACT_CNT_MASK	    = 0x0000001f;
	protected static final int INTERCON_SCRATCH_MASK    = 0xffffffff;
	protected static final int INTERCON_L1MSTR_MASK	    = 0x3FF1FFFF;
	protected static final int INTERCON_ERR_MASK	    = 0xffffffff;
	protected static final int INTERCON_L1SLV_MASK	    = 0x3FF10007;
	protected static final int INTERCON_L2SLV_MASK	    = 0x3FF13FF1;
	/**
	 * Zero, which puts no bit of the Interconnect Error entry in its R1C mask. Most other entries
	 * use the all-ones NOBITS_R1C_MASK instead.
	 */
	protected static final int INTERCON_ERR_R1C_MASK    = 0x00000000;
	protected static final int DEV_TEMP_MASK	    = 0x000001ff;


	/**
	 * Long-form entries take name, number, chain code, 0, mask, 0 and R1C mask; short-form ones
	 * take chain code, name, a number and a code. Within a group, numbers step by 16: config port
	 * n is at 256 + 16*n, error port n at 512 + 16*n, and slot n at 24576 + 16*n, so slot 9 is
	 * 24576 + 144 = 24720. The LBIST codes run from 0x711 to 0x791 in steps of 0x10, and their
	 * numbers sum to 125.
	 */
	static final JtagReg[] arJregs =
		{
		  new JtagIntReg(0x001FFFFE,"Device Id",32,0),
		  new JtagIntReg("Device Config",80,0x0000FFFA,0,DEV_CONFIG_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Reset Control",96,0x0000FFFA,0,RESET_CONTROL_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Reset Status",112,0x0000FFFA,0,RESET_STATUS_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 0 Configuration",256,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 1 Configuration",272,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 2 Configuration",288,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 3 Configuration",304,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 4 Configuration",320,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 5 Configuration",336,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 6 Configuration",352,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 7 Configuration",368,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 8 Configuration",384,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 9 Configuration",400,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Console Bus Config",768,0x0000FFFA,0,CONS_BUS_CONFIG_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("L1L1 Config",24880,0x0000FFFA,0,L1_L1_CONF_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Fireplane Port 0 Error",512,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 1 Error",528,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 2 Error",544,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 3 Error",560,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 4 Error",576,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 5 Error",592,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 6 Error",608,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 7 Error",624,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 8 Error",640,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Fireplane Port 9 Error",656,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port Error",1024,0x0001FFFA,0,CONS_PORT_ERR_MASK,0, CONS_PORT_ERR_R1C_MASK),
		  new JtagIntReg("XACT Count Overflow Error",24832,0x0001FFFA,0,XACT_CNT_OVF_MASK,0, XACT_CNT_OVF_R1C_MASK),
		  new JtagIntReg("XACT Count Underflow Error",24848,0x0001FFFA,0,XACT_CNT_UDF_MASK,0, XACT_CNT_UDF_R1C_MASK),
		  new JtagIntReg("LockStep Error",24896,0x0001FFFA,0,LCK_STEP_ERR_MASK,0,LCK_STEP_ERR_R1C_MASK),
		  new JtagIntReg("L2 Check Error",24912,0x0001FFFA,0,L2_CHECK_ERR_MASK,0,L2_CHECK_ERR_R1C_MASK),
		  new JtagIntReg("Monitor and CTR CTL",25344,0x0002FFFA,0,MCCR_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("ATrans ID Match",25360,0x0002FFFA,0,ATRANS_ID_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 0 XACT Count",24576,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 1 XACT Count",24592,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 2 XACT Count",24608,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 3 XACT Count",24624,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 4 XACT Count",24640,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 5 XACT Count",24656,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 6 XACT Count",24672,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 7 XACT Count",24688,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 8 XACT Count",24704,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Slot 9 XACT Count",24720,0x0003FFFA,0,XACT_CNT_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Interconnect Scratch",32,0x000FFFFA,0,INTERCON_SCRATCH_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Interconnect L1 Master",48,0x000FFFFA,0,INTERCON_L1MSTR_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Interconnect Error",64,0x000FFFFA,0,INTERCON_ERR_MASK,0, INTERCON_ERR_R1C_MASK),
		  new JtagIntReg("Interconnect L1 Slave",24928,0x000FFFFA,0,INTERCON_L1SLV_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Interconnect L2 Slave",24944,0x000FFFFA,0,INTERCON_L2SLV_MASK,0, NOBITS_R1C_MASK),
		  new JtagIntReg("Device Temperature",16,0x0010FFFA,0,DEV_TEMP_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg(0x0018FFFA,"Pll Mode",6,0x00000811),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.Misc1",15,0x00000711),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.scanEnable",3,0x00000721),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.chainCount",11,0x00000731),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.Misc2",3,0x00000741),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.chainLoad",8,0x00000751),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.vcnt",18,0x00000761),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.prpg1",32,0x00000771),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.MISR",32,0x00000781),
		  new JtagIntReg(0x001FD8C2,"LBIST go/done/bypass",3,0x00000791)
		};



	/**
	 * Static initializers run in textual order, so arChains and arJregs are already filled when
	 * computeLengths receives them. It runs once per class load.
	 */
	static
	{
		JtagHelper.computeLengths(arChains,arJregs);
	}

	/**
	 * Stores references to the shared static tables, so all instances see the same arrays. The
	 * assignment order does not matter, because nothing here reads the fields back.
	 */
	protected
	Device216c0()
	{
		chains = arChains;
		regs = arJregs;
		irLen = arIrLen;
		highzCode = 0x001fffcf;
		vectorLen = arVectorLength;
		sigDefault = arSignatureDefault;
		signatureSamples = arSignatureSamples;
		stdVectorCnt = arVectorCnt;
		vendorIds.add(VENDOR_SUNMICROSYSTEMS);
	}
}

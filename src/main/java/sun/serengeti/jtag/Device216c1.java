/*
 * Describes a third device type in the same pattern as Device216c0. It has nine static chains, a
 * register table in long and short forms, count/signature pairs and scalars, all assigned by the
 * protected constructor to inherited JtagDB fields. Its masks are named with RW1C rather than R1C,
 * and some register numbers and masks differ. JtagHelper.computeLengths runs over both tables
 * once, at class initialization, before the constructor can use them.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

public class Device216c1
	extends JtagDB
	implements JtagDefine,RegisterOffset
{


	/**
	 * Becomes irLen. This one is package-private, unlike the protected IR length fields of the
	 * other two classes. Every chain code and highzCode here is below 0x200000, so each fits in 21
	 * bits.
	 */
	static final byte sdcIrLen = 21;
	protected static final int sdcVectorLength = 168;

	// below is just the sample signature value and is also returned by default
	protected static final int sdcSignatureDefault = -141003445;

	/**
	 * Flat count/signature pairs, with the count at each even index. There are 16 pairs, counts
	 * rising from 2 to 32768, and 30720 is among them.
	 */
	protected static final int[] sdcSignatureSamples = {
		2,1116999322,
		4,451856876,
		8,351412573,
		15,-923399540,
		30,-1249742999,
		60,-1734056283,
		120,-1671467343,
		240,-1181479297,
		480,-1615192920,
		960,376437167,
		1920,-578729891,
		3840,-1451175446,
		7680,1557340596,
		15360,-1108425959,
		30720,552784964,
		32768,-916180067};
	/**
	 * The constructor copies this into stdVectorCnt. It equals one of the counts in
	 * sdcSignatureSamples.
	 */
	static final int sdcVectorCount = 30720;

	/**
	 * All ones. Most entries use this as their RW1C mask.
	 */
	protected static final int NOBITS_RW1C_MASK		      = 0xffffffff;
	protected static final int DEV_CONFIG_MASK		      = 0xfff7007f;
	protected static final int RESET_STATUS_MASK		      = 0x000001fb;
	protected static final int SAF_PORT_CONF_MASK		      = 0xc3003fff;
	protected static final int RESET_STATUS_RW1C_MASK	      = 0xfffffff4;
	protected static final int SAF_PORT_ERR_MASK		      = 0x03ff83ff;
	protected static final int LCK_STEP_ERR_MASK		      = 0x000f800f;
	protected static final int L2_CHECK_ERR_MASK		      = 0x00ff80ff;
	protected static final int ECC_STATUS_MASK		      = 0xe3ffe3ff;
	protected static final int SAF_PORT_ERR_RW1C_MASK	      = 0xff007f00;
	/**
	 * Complement pairs: ~0x000f800f = 0xfff07ff0 here. L2_CHECK_ERR_RW1C_MASK = ~0x00ff80ff and
	 * CONS_PORT_ERR_RW1C_MASK = ~0x031f831f, so within each pair the two masks share no bit.
	 */
	protected static final int LCK_STEP_ERR_RW1C_MASK	      = 0xfff07ff0;
	protected static final int L2_CHECK_ERR_RW1C_MASK	      = 0xff007f00;
	protected static final int ECC_STATUS_RW1C_MASK 	      = 0x7fff7fff;
	protected static final int CONS_PORT_ERR_RW1C_MASK 	      = 0xfce07ce0;

	protected static final int EVT_COUNTER_MASK		      = 0xffffffff;
	protected static final int MCCR_MASK			      = 0xffffffff;
	protected static final int CONS_BUS_CONFIG_MASK		      = 0x001f071f;
	protected static final int CONS_PORT_ERR_MASK		      = 0x031f831f;
	protected static final int INTERCON_SCRATCH_MASK	      = 0xffffffff;
	protected static final int INTERCON_L1MSTR_MASK 	      = 0x0001ffff;
	protected static final int INTERCON_ERR_MASK		      = 0xffffffff;
	protected static final int INTERCON_L2SLV_MASK		      = 0x00013ff0;
	/**
	 * Zero, unlike the all-ones NOBITS_RW1C_MASK that most entries use.
	 */
	protected static final int INTERCON_ERR_RW1C_MASK	      = 0x00000000;
	protected static final int DEV_TEMP_MASK		      = 0x000001ff;

	/**
	 * Entry forms match Device216c0. Table order does not follow the names: console ports are
	 * listed 3, 4, 0, 1, 2, yet port n still sits at 1024 + 16*n, so port 4 is at 1088. Event
	 * counter n is at 25088 + 16*n. The LBIST vcnt number is 17 here, so the nine LBIST numbers
	 * sum to 124.
	 */
	static final JtagReg[] sdcJregs =
		{
		  new JtagIntReg(0x001FFFFE,"Device Id",32,0),
		  new JtagIntReg("Device Config",80,0x0000FFFA,0,DEV_CONFIG_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Reset Status",112,0x0000FFFA,0,RESET_STATUS_MASK,0,RESET_STATUS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 0 Configuration",256,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 1 Configuration",272,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 2 Configuration",288,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 3 Configuration",304,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 4 Configuration",320,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 5 Configuration",336,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 6 Configuration",352,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 7 Configuration",368,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 8 Configuration",384,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 9 Configuration",400,0x0000FFFA,0,SAF_PORT_CONF_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 0 Error",512,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 1 Error",528,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 2 Error",544,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 3 Error",560,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 4 Error",576,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 5 Error",592,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 6 Error",608,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 7 Error",624,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 8 Error",640,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Fireplane Port 9 Error",656,0x0001FFFA,0,SAF_PORT_ERR_MASK,0,SAF_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("LockStep Error",24896,0x0001FFFA,0,LCK_STEP_ERR_MASK,0,LCK_STEP_ERR_RW1C_MASK),
		  new JtagIntReg("L2 Check Error",24912,0x0001FFFA,0,L2_CHECK_ERR_MASK,0,L2_CHECK_ERR_RW1C_MASK),
		  new JtagIntReg("ECC Status",24960,0x0001FFFA,0,ECC_STATUS_MASK,0,ECC_STATUS_RW1C_MASK),

		  new JtagIntReg("Event Counter 0",25088,0x0002FFFA,0,EVT_COUNTER_MASK,0, NOBITS_RW1C_MASK),
		  new JtagIntReg("Event Counter 1",25104,0x0002FFFA,0,EVT_COUNTER_MASK,0, NOBITS_RW1C_MASK),
		  new JtagIntReg("Event Counter 2",25120,0x0002FFFA,0,EVT_COUNTER_MASK,0, NOBITS_RW1C_MASK),
		  new JtagIntReg("Monitor and CTR CTL",25344,0x0002FFFA,0,MCCR_MASK,0, NOBITS_RW1C_MASK),

		  new JtagIntReg("Console Bus Config",768,0x0003FFFA,0,CONS_BUS_CONFIG_MASK,0, NOBITS_RW1C_MASK),
		  new JtagIntReg("Console Port 3 Error",1072,0x0003FFFA,0,CONS_PORT_ERR_MASK,0, CONS_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Console Port 4 Error",1088,0x0003FFFA,0,CONS_PORT_ERR_MASK,0, CONS_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Console Port 0 Error",1024,0x0003FFFA,0,CONS_PORT_ERR_MASK,0, CONS_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Console Port 1 Error",1040,0x0003FFFA,0,CONS_PORT_ERR_MASK,0, CONS_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Console Port 2 Error",1056,0x0003FFFA,0,CONS_PORT_ERR_MASK,0, CONS_PORT_ERR_RW1C_MASK),
		  new JtagIntReg("Interconnect Scratch",32,0x000FFFFA,0,INTERCON_SCRATCH_MASK,0, NOBITS_RW1C_MASK),
		  new JtagIntReg("Interconnect L1 Master",48,0x000FFFFA,0,INTERCON_L1MSTR_MASK,0, NOBITS_RW1C_MASK),
		  new JtagIntReg("Interconnect Error",64,0x000FFFFA,0,INTERCON_ERR_MASK,0, INTERCON_ERR_RW1C_MASK),
		  new JtagIntReg("Interconnect L2 Slave",24944,0x000FFFFA,0,INTERCON_L2SLV_MASK,0, NOBITS_RW1C_MASK),
		  new JtagIntReg("Device Temperature",16,0x0010FFFA,0,DEV_TEMP_MASK,0,NOBITS_RW1C_MASK),
		  new JtagIntReg(0x0018FFFA,"Pll Mode",6,0x00000811),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.Misc1",15,0x00000711),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.scanEnable",3,0x00000721),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.chainCount",11,0x00000731),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.Misc2",3,0x00000741),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.chainLoad",8,0x00000751),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.vcnt",17,0x00000761),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.prpg1",32,0x00000771),
		  new JtagIntReg(0x001FD8C2,"LBIST Config.MISR",32,0x00000781),
		  new JtagIntReg(0x001FD8C2,"LBIST go/done/bypass",3,0x00000791)
		};


	/**
	 * There are nine chain codes, matching exactly the set used in sdcJregs. A register on any
	 * other code would have no chain entry.
	 */
	static final JtagChain[] sdcChains =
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

	/**
	 * Runs after sdcJregs and sdcChains are initialized, because static initializers execute in
	 * textual order.
	 */
	static
	{
		JtagHelper.computeLengths(sdcChains,sdcJregs);
	}

	/**
	 * Points the inherited fields at the shared static tables, without copying them, and sets
	 * stdVectorCnt to 30720 along with the other scalars.
	 */
	protected
	Device216c1()
	{
		chains = sdcChains;
		regs = sdcJregs;
		irLen = sdcIrLen;
		highzCode = 0x001fffcf;
		vectorLen = sdcVectorLength;
		sigDefault = sdcSignatureDefault;
		signatureSamples = sdcSignatureSamples;
		stdVectorCnt = sdcVectorCount;
		vendorIds.add(VENDOR_SUNMICROSYSTEMS);
	}

}

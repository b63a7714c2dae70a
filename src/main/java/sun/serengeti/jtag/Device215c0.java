/*
 * Describes one device type as static tables that a JtagDB instance points at: the register
 * entries, the chains they sit on, the signature samples and a few scalars. The static block runs
 * JtagHelper.computeLengths over the chain and register tables once, when the class initializes,
 * which is before any constructor can run. The protected constructor then assigns those shared
 * tables and constants to the inherited JtagDB fields and adds one vendor id.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

public class Device215c0
	extends JtagDB
	implements JtagDefine,RegisterOffset
{

	/**
	 * Becomes irLen. highzCode 0x001fffcf and every chain code in this file are below 0x200000, so
	 * each fits in these 21 bits.
	 */
	protected static final byte cbhIrLen = 21;

	protected static final int NOBITS_R1C_MASK	  = 0xffffffff;
	protected static final int DEV_CONFIG_MASK	  = 0x00003fff;

	protected static final int RESET_STATUS_MASK	  = 0x07fff960;
	protected static final int DOMAIN_CONFIG_MASK	  = 0x0fffffff;
	protected static final int CONS_BUS_CONFIG_MASK	  = 0xffffffff;
	protected static final int CONS_ADDR_MAP_MASK	  = 0x0000003f;
	protected static final int RESET_STATUS_R1C_MASK  = 0xfffffe9f;
	protected static final int SLV_PORT_ERR_MASK	  = 0x007f807f;
	protected static final int MST_PORT_ERR_MASK	  = 0x03008300;
	protected static final int MST_SLV_PORT_ERR_MASK  = 0x031f831f;
	protected static final int PART_DMN_SLV_ERR_MASK  = 0x000f000f;
	/**
	 * This is the bitwise complement of MST_PORT_ERR_MASK: ~0x03008300 = 0xfcff7cff, so the two
	 * masks share no bit. PART_DMN_SLV_ERR_R1C_MASK is likewise ~0x000f000f = 0xfff0fff0.
	 */
	protected static final int MST_PORT_ERR_R1C_MASK  = 0xfcff7cff;
	protected static final int PART_DMN_SLV_ERR_R1C_MASK = 0xfff0fff0;
	protected static final int CBH_MCCR_MASK	  = 0x001f0000;

	protected static final int CONSOLE_BUS_ERR_INJECT_0_MASK = 0xffffffff;
	protected static final int CONSOLE_BUS_ERR_INJECT_1_MASK = 0x0fffffff;
	protected static final int INTERCON_SCRATCH_MASK	 = 0xffffffff;
	protected static final int DEV_TEMP_MASK		 = 0x000001ff;



	/**
	 * Each entry gives a name, a number, a chain code, 0, a mask, 0 and an R1C mask. Every chain
	 * code used here appears once in cbhChains. Port error numbers step by 16, with port n at 1024
	 * + 16*n, so port 14 is 1024 + 224 = 1248.
	 */
	static final JtagReg[] cbhJregs =
		{ new JtagIntReg("Device Config",80,0x0000FFFA,0,DEV_CONFIG_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Reset Status",112,0x0000FFFA,0,RESET_STATUS_MASK,0,RESET_STATUS_R1C_MASK),
		  new JtagIntReg("Domain Configuration",240,0x0000FFFA,0,DOMAIN_CONFIG_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Console Bus Config",768,0x0000FFFA,0,CONS_BUS_CONFIG_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Console Address Mapping",16416,0x0000FFFA,0,CONS_ADDR_MAP_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Console Port 0 Error",1024,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 1 Error",1040,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 2 Error",1056,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 3 Error",1072,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 4 Error",1088,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 5 Error",1104,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 6 Error",1120,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 7 Error",1136,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 8 Error",1152,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 9 Error",1168,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 10 Error",1184,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 11 Error",1200,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 12 Error",1216,0x0001FFFA,0,MST_PORT_ERR_MASK,0,MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 13 Error",1232,0x0001FFFA,0,MST_SLV_PORT_ERR_MASK,0, MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Console Port 14 Error",1248,0x0001FFFA,0,SLV_PORT_ERR_MASK,0, MST_PORT_ERR_R1C_MASK),
		  new JtagIntReg("Part and Domain Error Status",1264,0x0001FFFA,0,PART_DMN_SLV_ERR_MASK,0,PART_DMN_SLV_ERR_R1C_MASK),
		  new JtagIntReg("Monitor and Counter Control",25344,0x0002FFFA,0,CBH_MCCR_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Console Bus Error Inject 0",816,0x0003FFFA,0,CONSOLE_BUS_ERR_INJECT_0_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Console Bus Error Inject 1",832,0x0003FFFA,0,CONSOLE_BUS_ERR_INJECT_1_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Interconnect Scratch",32,0x000FFFFA,0,INTERCON_SCRATCH_MASK,0,NOBITS_R1C_MASK),
		  new JtagIntReg("Device Temperature",16,0x0010FFFA,0,DEV_TEMP_MASK,0,NOBITS_R1C_MASK)
		};

	/**
	 * There is one entry for each of the six distinct chain codes used in cbhJregs. A register
	 * added on a new code has no partner here unless a chain is added too.
	 */
	static final JtagChain[] cbhChains =
		{ new JtagChain(0x0000FFFA,0),
		  new JtagChain(0x0001FFFA,0),
		  new JtagChain(0x0002FFFA,0),
		  new JtagChain(0x0003FFFA,0),
		  new JtagChain(0x000FFFFA,0),
		  new JtagChain(0x0010FFFA,0)
		};


	static final int cbhVectorLength = 75;

	// below is just the sample signature value and is also returned by default
	static final int cbhSignatureDefault = 847711465;

	/**
	 * Flat pairs: each even index holds a count and the next index holds the signature for that
	 * count. There are 16 pairs, with counts rising from 2 to 32768, so the array length must stay
	 * even.
	 */
	static final int[] cbhSignatureSamples = {
		2,-876452037,
		4,1749135035,
		8,-628057131,
		15,456264106,
		30,1935739181,
		60,1959907750,
		120,858884426,
		240,1386576018,
		480,975763484,
		960,2119642933,
		1920,-943124320,
		3840,1389585337,
		7680,-1212063873,
		15360,-1941606116,
		30720,-606824063,
		32768,1628047836};


	/**
	 * Static initializers run in textual order, so both tables are already built when this runs.
	 * Placed above their declarations, it would see null fields.
	 */
	static
	{
		JtagHelper.computeLengths(cbhChains,cbhJregs);
	}

	/**
	 * Assigns references, not copies, so every instance shares the same static arrays.
	 * stdVectorCnt is not assigned here, whereas Device216c0 and Device216c1 do assign it.
	 */
	protected
	Device215c0()
	{
		irLen = cbhIrLen;
		chains = cbhChains;
		highzCode = 0x001fffcf;
		regs = cbhJregs;
		vectorLen = cbhVectorLength;
		sigDefault = cbhSignatureDefault;
		signatureSamples = cbhSignatureSamples;

		vendorIds.add(VENDOR_SUNMICROSYSTEMS);
	}

}

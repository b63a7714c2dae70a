/*
 * Defines the CPU SRAM table of contents. Each region name is turned into a long key by
 * SramToc.stringToKey and paired with a length. The pairs are listed in cpuKeyConstraints, which
 * the constructor hands to SramToc together with the comm, the SRAM size, a byte value of 1 and
 * layout version 3. cpuKeys and cpuKeyConstraints hold the same 23 keys; the constraints list puts
 * COPYREN and POSTBSS last, the two entries that carry extra alignment or address settings.
 */
package sun.serengeti;

/**
 * CPU SRAM table of contents
 */
public class CpuSramToc extends SramToc {

	// Defines for CPU SRAM TOC keys
	public static final long BDSLCIN = SramToc.stringToKey("BDSLCIN");
	public static final long BDSTATE = SramToc.stringToKey("BDSTATE");
	public static final long COPYREN = SramToc.stringToKey("COPYREN");
	public static final long CPU0CON = SramToc.stringToKey("CPU0CON");
	public static final long CPU0DBG = SramToc.stringToKey("CPU0DBG");
	public static final long CPU0DCB = SramToc.stringToKey("CPU0DCB");
	public static final long CPU0STK = SramToc.stringToKey("CPU0STK");
	public static final long CPU0XIR = SramToc.stringToKey("CPU0XIR");
	public static final long CPU1CON = SramToc.stringToKey("CPU1CON");
	public static final long CPU1DBG = SramToc.stringToKey("CPU1DBG");
	public static final long CPU1DCB = SramToc.stringToKey("CPU1DCB");
	public static final long CPU1STK = SramToc.stringToKey("CPU1STK");
	public static final long CPU1XIR = SramToc.stringToKey("CPU1XIR");
	public static final long CPUBSPD = SramToc.stringToKey("CPUBSPD");
	public static final long DLDBUFR = SramToc.stringToKey("DLDBUFR");
	public static final long JTAGDAT = SramToc.stringToKey("JTAGDAT");
	public static final long POSTBSS = SramToc.stringToKey("POSTBSS");
	public static final long PRT0SPD = SramToc.stringToKey("PRT0SPD");
	public static final long PRT1SPD = SramToc.stringToKey("PRT1SPD");
	public static final long PST0MBX = SramToc.stringToKey("PST0MBX");
	public static final long PST1MBX = SramToc.stringToKey("PST1MBX");
	public static final long XIR0CMD = SramToc.stringToKey("XIR0CMD");
	public static final long XIR1CMD = SramToc.stringToKey("XIR1CMD");

	/**
	 * Aliases with the same key values as XIR0CMD and XIR1CMD, so a lookup under either name
	 * reaches the same region.
	 */
	public static final long CPU0XIRCMD = XIR0CMD;
	public static final long CPU1XIRCMD = XIR1CMD;

	/**
	 * Same key values as PST0MBX and PST1MBX, so either name selects the same post mailbox region.
	 */
	public static final long POSTCPU0MBX = PST0MBX;
	public static final long POSTCPU1MBX = PST1MBX;

	// Lengths for CPU SRAM TOC keys	
	public static final int BDSLCIN_SIZE = 24;
	/**
	 * Lengths paired with each key in cpuKeyConstraints; for example, each CPU's DCB region is 168
	 * and the download buffer is 16384.
	 */
	public static final int BDSTATE_SIZE = 4;
	public static final int COPYREN_SIZE = 8192;
	public static final int CPU0CON_SIZE = 4096;
	public static final int CPU0DBG_SIZE = 8192;
	public static final int CPU0DCB_SIZE = 168;
	public static final int CPU0STK_SIZE = 8192;
	public static final int CPU0XIR_SIZE = 8192;
	public static final int CPU1CON_SIZE = 4096;
	public static final int CPU1DBG_SIZE = 8192;
	public static final int CPU1DCB_SIZE = 168;
	public static final int CPU1STK_SIZE = 8192;
	public static final int CPU1XIR_SIZE = 8192;
	public static final int CPUBSPD_SIZE = 456;
	public static final int DLDBUFR_SIZE = 16384;
	public static final int JTAGDAT_SIZE = 64;
	public static final int POSTBSS_SIZE = 4096;
	public static final int PRT0SPD_SIZE = 112;
	public static final int PRT1SPD_SIZE = 112;
	public static final int PST0MBX_SIZE = 1024;
	public static final int PST1MBX_SIZE = 1024;
	public static final int XIR0CMD_SIZE = 56;
	public static final int XIR1CMD_SIZE = 56;

	// List of all CPU SRAM keys
	public static final long[] cpuKeys = {
		BDSLCIN,
		BDSTATE,
		COPYREN,
		CPU0CON,
		CPU0DBG,
		CPU0DCB,
		CPU0STK,
		CPU0XIR,
		CPU1CON,
		CPU1DBG,
		CPU1DCB,
		CPU1STK,
		CPU1XIR,
		CPUBSPD,
		DLDBUFR,
		JTAGDAT,
		POSTBSS,
		PRT0SPD,
		PRT1SPD,
		PST0MBX,
		PST1MBX,
		XIR0CMD,
		XIR1CMD
	};

	private static final short CPU_SRAM_VERSION = (short) 3;
	private static final int SOLARIS_PAGESIZE = 8 * 1024;
	/**
	 * 8 * 1024 - 1 = 8191, the low 13 bits; it fills the same argument slot where POSTBSS passes
	 * DEFAULT_ALIGNMENT_MASK, so COPYREN's offset must be a multiple of 8192.
	 */
	private static final int COPYREN_MASK = SOLARIS_PAGESIZE - 1;
	/**
	 * 124 * 1024 = 126976; adding POSTBSS_SIZE 4096 gives 131072, exactly CpuSram.CPU_SRAM_SIZE,
	 * so POSTBSS fills the last 4096 of the CPU SRAM.
	 */
	private static final int POSTBSS_ADDRESS = (124 * 1024);

	/**
	 * Per-key constraints given to SramToc. COPYREN adds an alignment mask. POSTBSS gives the
	 * default mask and then its fixed address.
	 */
	private static final SramToc.KeyConstraints[] cpuKeyConstraints = {
		new SramToc.KeyConstraints(BDSLCIN, BDSLCIN_SIZE),
		new SramToc.KeyConstraints(BDSTATE, BDSTATE_SIZE),
		new SramToc.KeyConstraints(CPU0CON, CPU0CON_SIZE),
		new SramToc.KeyConstraints(CPU0DBG, CPU0DBG_SIZE),
		new SramToc.KeyConstraints(CPU0DCB, CPU0DCB_SIZE),
		new SramToc.KeyConstraints(CPU0STK, CPU0STK_SIZE),
		new SramToc.KeyConstraints(CPU0XIR, CPU0XIR_SIZE),
		new SramToc.KeyConstraints(CPU1CON, CPU1CON_SIZE),
		new SramToc.KeyConstraints(CPU1DBG, CPU1DBG_SIZE),
		new SramToc.KeyConstraints(CPU1DCB, CPU1DCB_SIZE),
		new SramToc.KeyConstraints(CPU1STK, CPU1STK_SIZE),
		new SramToc.KeyConstraints(CPU1XIR, CPU1XIR_SIZE),
		new SramToc.KeyConstraints(CPUBSPD, CPUBSPD_SIZE),
		new SramToc.KeyConstraints(DLDBUFR, DLDBUFR_SIZE),
		new SramToc.KeyConstraints(JTAGDAT, JTAGDAT_SIZE),
		new SramToc.KeyConstraints(PRT0SPD, PRT0SPD_SIZE),
		new SramToc.KeyConstraints(PRT1SPD, PRT1SPD_SIZE),
		new SramToc.KeyConstraints(PST0MBX, PST0MBX_SIZE),
		new SramToc.KeyConstraints(PST1MBX, PST1MBX_SIZE),
		new SramToc.KeyConstraints(XIR0CMD, XIR0CMD_SIZE),
		new SramToc.KeyConstraints(XIR1CMD, XIR1CMD_SIZE),
		new SramToc.KeyConstraints(COPYREN, COPYREN_SIZE, COPYREN_MASK),
		new SramToc.KeyConstraints(POSTBSS, POSTBSS_SIZE,
			DEFAULT_ALIGNMENT_MASK, POSTBSS_ADDRESS)
	};

	public CpuSramToc(Comm comm, int size) {
		// The size comes from CpuSram's constructor as CPU_SRAM_SIZE; the last argument is
		// CPU_SRAM_VERSION, 3.
		super(comm, size, cpuKeyConstraints,
			(byte) 1, CPU_SRAM_VERSION);
	}
}

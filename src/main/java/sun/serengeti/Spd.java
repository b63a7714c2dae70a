/*
 * Keeps one port's SPD status record in Java fields and moves it between those fields and console
 * SRAM through native calls. spdInit works out each field from the hardware tree, the blacklists,
 * the test mode and values already in SRAM, then hands the finished record to spdStoreStructure.
 * The many get and update wrappers read or change single entries directly in SRAM. Every wrapper
 * that passes a console handle holds the process-wide consoleLock from ScSbbcAsic, and spdInit and
 * spdDumpContent also lock this object first, so their lock order is this, then consoleLock.
 * getTestStatus and isUsable turn the stored statuses into test outcomes.
 */
package sun.serengeti;

import java.io.Serializable;

import sun.serengeti.api.TestBoard;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

public class Spd implements Serializable {

    /**
     * spdInit sets this to SPD_MAGIC and spd_version to SPD_VERSION every time it runs;
     * spdDumpContent prints the four bytes of the magic as characters, most significant byte
     * first.
     */
    private int spd_magic;
    private byte spd_version;
    /**
     * Port status, one of the SPD_* status codes; each spdInit branch that assigns it also assigns
     * spd_agent, so the two change together.
     */
    private byte spd_pstat;
    private byte spd_ptype;
    /**
     * Total e-cache size for the port, held in a byte: for a CPU group it is the smallest cache
     * size times the number of caches, for a WCI group with cache 0 present it is that cache's
     * size, otherwise 0. The dump prints it with an MB suffix.
     */
    private byte spd_cache;
    private long spd_ver_reg;
    /**
     * Rated frequency, copied from the DCB's cpuSpeed; it is 0 when the group is not a CPU group
     * or no DCB is found, and spd_afreq is derived from it.
     */
    private short spd_rfreq;
    private short spd_afreq;
    private byte spd_agent;
    private byte spd_bdtype;
    private byte spd_sbbc;
    /**
     * Four logical banks per port: entries b and b+2 come from the two logical halves of physical
     * bank b, so physical bank 0 fills entries 0 and 2 and bank 1 fills 1 and 3.
     */
    private byte[] spd_log_bank_stat;
    private short[] spd_log_bank_size;
    private byte[] spd_upadev;
    private byte[] spd_iobus;
    private byte[] spd_iocard;
    private byte[] spd_iocard_obp;
    private byte[] spd_wic_links;
    private byte[] spd_jdec;
    /**
     * DIMM statuses indexed 2*dimm+bank, so the DIMMs of the two physical banks interleave: dimm 2
     * of bank 1 sits at index 5.
     */
    private byte[] spd_dimm;
    private byte[] spd_ecdimm;
    private byte spd_ar;
    private byte spd_sdc;
    private byte[] spd_dx;
    private byte[] spd_dcds;
    private byte spd_bootbus;
    private byte spd_prombus;
    private byte spd_sram;
    private byte spd_prom;
    private long spd_checksum;
    /**
     * Both of these are transient, so a deserialized instance has sram and safariGroup set to null
     * and each SRAM wrapper would fail until they are set again; the status arrays and scalars are
     * serialized.
     */
    private transient ConsoleComm sram;
    private transient SafariGroup safariGroup;
    /**
     * Port index within the safari group, passed to every native call; getPortName adds twice the
     * SBBC instance to it for display.
     */
    private int port;
    /**
     * Shared by all instances; spdInit reads it only to decide whether to log an error when the
     * ISRM board's L1Hpu is absent or below STANDBY.
     */
    private static boolean debug = false;

    /**
     * Status codes stored in SRAM; each value is also the index of its label in
     * SPD_STATUS_STRINGS, so the constants and that array must stay in the same order.
     */
    public static final byte SPD_UNKNOWN = 0;
    public static final byte SPD_PASS = 1;
    public static final byte SPD_FAIL = 2;
    public static final byte SPD_UNPOP = 3;
    public static final byte SPD_MISSING = 4;
    public static final byte SPD_CONFIG_ERR = 5;
    public static final byte SPD_SPARE = 6;
    public static final byte SPD_NC = 7;
    public static final byte SPD_BLACKLISTED = 8;
    public static final byte SPD_REDLISTED = 9;
    public static final byte SPD_CRUNCHED = 10;
    public static final byte SPD_FATAL = 11;
    public static final byte SPD_CODDISABLED = 12;
    public static final byte SPD_CHSDISABLED = 13;

    public static final String SPD_UNKNOWN_STRING = "Unknown";
    public static final String SPD_PASS_STRING = "Passed";
    public static final String SPD_FAIL_STRING = "Failed";
    public static final String SPD_UNPOP_STRING = "Unpopulated";
    public static final String SPD_MISSING_STRING = "Missing";
    public static final String SPD_CONFIG_ERR_STRING = "Configuration error";
    public static final String SPD_SPARE_STRING = "Spared";
    public static final String SPD_NC_STRING = "Not connected";
    /**
     * SPD_BLACKLISTED and SPD_CHSDISABLED both carry the label "Disabled", so a dump prints the
     * two codes alike.
     */
    public static final String SPD_BLACKLISTED_STRING = "Disabled";
    public static final String SPD_REDLISTED_STRING = "Redlisted";
    public static final String SPD_CRUNCHED_STRING = "Crunched";
    public static final String SPD_FATAL_STRING = "Fatal";
    public static final String SPD_CODDISABLED_STRING = "Cod-dis";
    public static final String SPD_CHSDISABLED_STRING = "Disabled";

    static {
	// Runs when the class initializes. Static initializers run in textual order, so this call
	// comes before the static arrays declared below it are assigned.
	initFieldID();
    }

    /**
     * Labels in status-code order, indices 0..13; spdGetStatusString indexes it with the raw code.
     */
    public static final String[] SPD_STATUS_STRINGS
	    = new String[] {
	SPD_UNKNOWN_STRING,
	SPD_PASS_STRING,
	SPD_FAIL_STRING,
	SPD_UNPOP_STRING,
	SPD_MISSING_STRING,
	SPD_CONFIG_ERR_STRING,
	SPD_SPARE_STRING,
	SPD_NC_STRING,
	SPD_BLACKLISTED_STRING,
	SPD_REDLISTED_STRING,
	SPD_CRUNCHED_STRING,
	SPD_FATAL_STRING,
	SPD_CODDISABLED_STRING,
	SPD_CHSDISABLED_STRING
    };

    /**
     * Board and port type codes as returned by getSpdBrdType and getSpdPortType; spdGetTypeString
     * uses each code as an index into SPD_BOARD_TYPE_STRINGS.
     */
    public static final byte SPD_NULL_TYPE = 0;
    public static final byte SPD_CPU_TYPE = 1;
    public static final byte SPD_PCI_TYPE = 2;
    public static final byte SPD_CPCI6_TYPE = 3;
    public static final byte SPD_CPCI4_TYPE = 4;
    public static final byte SPD_SP_CPCI6_TYPE = 5;
    public static final byte SPD_SP_CPCI4_TYPE = 6;
    public static final byte SPD_CPU_WIB_TYPE = 7;
    public static final byte SPD_IO_WIB_TYPE = 8;
    public static final byte SPD_SP_IO_WIB_TYPE = 9;
    public static final byte SPD_WCI_TYPE = 10;
    public static final byte SPD_GRAPHICS_TYPE = 11;
    public static final byte SPD_CPU_CPCI_TYPE = 12;
    public static final byte SPD_CPCI6_WCI_TYPE = 13;
    public static final byte SPD_CPCI4_WCI_TYPE = 14;
    public static final byte SPD_XMITS_TYPE = 15;

    public static final String SPD_NULL_TYPE_STRING = "Null type";
    public static final String SPD_CPU_TYPE_STRING = "Cpu type";
    public static final String SPD_PCI_TYPE_STRING = "Pci type";
    public static final String SPD_CPCI6_TYPE_STRING =
	"Compact Pci with 6 Pci Slots type";
    public static final String SPD_CPCI4_TYPE_STRING =
	"Compact Pci with 4 Pci Slots type";
    public static final String SPD_SP_CPCI6_TYPE_STRING =
	"Sun Fire 3800 Compact Pci with 6 Pci Slots type";
    public static final String SPD_SP_CPCI4_TYPE_STRING =
	"Sun Fire 3800 Compact Pci with 4 Pci Slots type";
    public static final String SPD_CPU_WIB_TYPE_STRING = "Cpu WIB type";
    public static final String SPD_IO_WIB_TYPE_STRING = "Io WIB type";
    public static final String SPD_SP_IO_WIB_TYPE_STRING =
	"Sun Fire 3800 Io WIB type";
    public static final String SPD_WCI_TYPE_STRING = "Wci type";
    public static final String SPD_GRAPHICS_TYPE_STRING = "Graphics type";
    public static final String SPD_CPU_CPCI_TYPE_STRING = "Cpu Compact Pci type";
    public static final String SPD_PCI_PLUS_TYPE_STRING = "Pci+ type";

    /**
     * Labels in index order, fourteen entries covering indices 0..13; spdGetTypeString gives "Null
     * type" for any index outside that range.
     */
    public static final String[] SPD_BOARD_TYPE_STRINGS
	    = new String[] {
	SPD_NULL_TYPE_STRING,
	SPD_CPU_TYPE_STRING,
	SPD_PCI_TYPE_STRING,
	SPD_CPCI6_TYPE_STRING,
	SPD_CPCI4_TYPE_STRING,
	SPD_SP_CPCI6_TYPE_STRING,
	SPD_SP_CPCI4_TYPE_STRING,
	SPD_CPU_WIB_TYPE_STRING,
	SPD_IO_WIB_TYPE_STRING,
	SPD_SP_IO_WIB_TYPE_STRING,
	SPD_WCI_TYPE_STRING,
	SPD_GRAPHICS_TYPE_STRING,
	SPD_CPU_CPCI_TYPE_STRING,
	SPD_PCI_PLUS_TYPE_STRING
    };

    /**
     * Per-port counts that size the arrays in the constructor and bound the loops over them in
     * spdInit, spdGetEntry, spdDumpContent and the status scans.
     */
    public static final byte BANKS_PER_PORT = 4;
    public static final byte UPADEV_PER_PORT = 2;
    public static final byte IOBUS_PER_PORT = 2;
    public static final byte IOCARD_PER_PORT = 8;
    public static final byte LINKS_PER_PORT = 5;
    public static final byte DIMMS_PER_PORT = 8;
    public static final byte ECDIMMS_PER_PORT = 2;
    public static final byte DCDS_PER_PORT = 8;
    public static final byte DX_PER_PORT = 4;
    public static final byte SPD_VERSION = 1;
    /**
     * Written into spd_magic by spdInit.
     */
    public static final int SPD_MAGIC = 1397769216;


    /* native methods */
    native private static void initFieldID();
    /**
     * Size in bytes of the native SPD entry; spdGetEntry divides it by 4 to size its int buffer.
     */
    native private static int spdGetSize();
    /**
     * Each of these natives takes the console handle returned by setupWindow together with this
     * object's port; each public wrapper below supplies both while holding consoleLock.
     */
    native private void spdGetEntry(int console, int port,
	int[] entries) throws SramException;
    native private void spdLoadStructure(int console, int port)
	throws SramException;
    native private void spdStoreStructure(int console, int port)
	throws SramException;
    native private byte spdGetECStatus(int console, int port, int ecache)
	throws SramException;
    native private void spdUpdateECStatus(int console, int port, int ecache,
	byte status) throws SramException;
    native private void spdUpdateECStatusToPass(int console, int port)
	throws SramException;
    native private byte spdGetMemDimmStatus(int console, int port, byte dimm)
	throws SramException;
    native private void spdUpdateMemDimmStatus(int console, int port,
	byte dimm, byte status) throws SramException;
    native private byte spdGetMemBankStatus(int console, int port, byte bank)
	throws SramException;
    native private short spdGetValidMemBankSize(int console, int port,
	byte bank) throws SramException;
    native private short spdGetMemBankSize(int console, int port, byte bank)
	throws SramException;
    native private void spdUpdateMemBankStatus(int console, int port,
	byte bank, byte status) throws SramException;
    native private void spdUpdateMemStatusToPass(int console, int port)
	throws SramException;
    native private byte spdGetLinkStatus(int console, int port, int link)
	throws SramException;
    native private void spdUpdateLinkStatus(int console, int port,
	int link, byte status) throws SramException;
    native private void spdUpdatePortStatus(int console, int port,
	byte status) throws SramException;
    native private void spdUpdateAgentStatus(int console, int port,
	byte status) throws SramException;
    native private byte spdGetPortStatus(int console, int port)
				throws SramException;
    native private byte spdGetAgentStatus(int console, int port)
				throws SramException;
    native private void spdUpdateSbbcStatus(int console, int port,
	byte status) throws SramException;
    native private byte spdGetSbbcStatus(int console, int port)
				throws SramException;
    native private void spdUpdateCpuVersion(int console, int port,
	long version) throws SramException;
    native private byte spdGetIoCardOBP(int console, int port, int card)
	throws SramException;
    native private void spdUpdateIoCardOBP(int console, int port, int card,
	byte status) throws SramException;
    native private byte spdGetEcacheSize(int console, int port)
	throws SramException;
    native private short spdGetCpuFreq(int console, int port)
	throws SramException;
    native private byte spdGetIobusStatus(int console, int port, byte bus)
	throws SramException;
    native private void spdUpdateIobusStatus(int console, int port,
	byte bus, byte status) throws SramException;
    native private byte spdGetIocardStatus(int console, int port, byte card)
	throws SramException;
    native private void spdUpdateIocardStatus(int console, int port,
	int card, byte status) throws SramException;


    /**
     * Returns the value it just stored, so the result always equals flag.
     */
    public static boolean setDebug(boolean flag) {
	debug = flag;
	return debug;
    }

    public static boolean isDebugMode() {
	return debug;
    }

    /**
     * Takes the SRAM channel from the group's SBBC, cast to ConsoleComm, and allocates each status
     * array at its per-port size. Fields stay at Java defaults until spdInit runs, and a byte
     * default of 0 reads as SPD_UNKNOWN.
     */
    public Spd(SafariGroup safariGroup, int port) {
	sram = (ConsoleComm)safariGroup.sbbcGroup.sbbc.sram;
	this.safariGroup = safariGroup;
	this.port = port;
	spd_log_bank_stat = new byte[BANKS_PER_PORT];
	spd_log_bank_size = new short[BANKS_PER_PORT];
	spd_upadev = new byte[UPADEV_PER_PORT];
	spd_iobus = new byte[IOBUS_PER_PORT];
	spd_iocard = new byte[IOCARD_PER_PORT];
	spd_iocard_obp = new byte[IOCARD_PER_PORT];
	spd_wic_links = new byte[LINKS_PER_PORT];
	spd_jdec = new byte[DIMMS_PER_PORT];
	spd_dimm = new byte[DIMMS_PER_PORT];
	spd_ecdimm = new byte[ECDIMMS_PER_PORT];
	spd_dx = new byte[DX_PER_PORT];
	spd_dcds = new byte[DCDS_PER_PORT];
    }

    /**
     * Initialize to default state.
     */
    public void spdInit() throws SramException {
	// The steps run in a fixed order: port and agent status, port blacklist, types, memory and
	// e-cache for CPU groups, WCI cache and links, frequencies, fixed defaults, I/O buses and
	// cards, zeroed arrays, then the store. Later steps test values set by earlier ones, for
	// example the bank and I/O overrides read spd_agent, so reordering changes results. An
	// SramException from any read or from the store propagates, and in that case this object is
	// left partly rebuilt.
	synchronized (this) {
	    Domain domain = safariGroup.getDomain();
	    String prefix = safariGroup.getPrefix(port);

	    spd_magic = SPD_MAGIC;
	    spd_version = SPD_VERSION;
	    L1Hpu hpu = (L1Hpu)safariGroup.sbbcGroup.hpu;
	    // Any SBBC instance other than 0 maps to 1, so instance 0 gives 0 and instance 2 gives 1.
	    int sbbcnum = 
		(safariGroup.sbbcGroup.instance == 0) ?  0 : 1;

	    try {
		// A port counts as unpopulated when its ASIC is absent, or when its SBBC runs in lock-step
		// mode and this is port 1.
		if (!safariGroup.asicPresent(port)
		|| (safariGroup.sbbcGroup.sbbc.getLockStepMode(sbbcnum)
		    && port == 1)) {
                    spd_pstat = SPD_UNPOP;
                    spd_agent = SPD_UNPOP;
		} else if (TestBoard.isRebootMode(hpu.getTestMode())) {
                    if ((spdGetPortStatus() == SPD_FAIL) ||
                            (spdGetAgentStatus() == SPD_FAIL)) {
                        spd_pstat = spdGetPortStatus();
                        spd_agent = spdGetAgentStatus();
                    } else {
                        spd_pstat = SPD_UNKNOWN;
                        spd_agent = SPD_UNKNOWN;
                    }
                } else {
                    spd_pstat = SPD_UNKNOWN;
                    spd_agent = SPD_UNKNOWN;
                }
            } catch (FailedHwException e) {
                StdIO.println("Spd.spdInit: " + e);
                StdIO.printStackTrace();
            }

	    // Port blacklists are consulted only for UNKNOWN or FAIL ports, so an unpopulated port
	    // never becomes disabled. An NVCI entry maps to SPD_BLACKLISTED and a CHS entry to
	    // SPD_CHSDISABLED, each with a logged warning; any other result leaves the status
	    // unchanged.
	    if (spd_pstat == SPD_UNKNOWN ||
		spd_pstat == SPD_FAIL) {
		switch (safariGroup.portInBlackList(port)) {
		case PostChs.NOT_BLACKLISTED:
		    break;
		case PostChs.NVCI_BLACKLISTED:
		    spd_pstat = SPD_BLACKLISTED;
		    spd_agent = SPD_BLACKLISTED;
		    domain.logWarningPOST("Agent " + prefix + " is disabled.");
		    break;
		case PostChs.CHS_BLACKLISTED:
		    spd_pstat = SPD_CHSDISABLED;
		    spd_agent = SPD_CHSDISABLED;
		    domain.logWarningPOST("Agent " + prefix + " is CHS disabled.");
		    break;
		default:
		    break;
		}
	    }

	    spd_bdtype = safariGroup.getSpdBrdType(port);
	    spd_ptype = safariGroup.getSpdPortType(port);
    
	    // Memory and e-cache state is taken from the CPU agent at this port in the group's cheetah
	    // array.
	    if (safariGroup instanceof CpuSafariGroup) {
		CpuSafariAgent cpu =
		    ((CpuSafariGroup)safariGroup).cheetah[port];

		// Each physical bank supplies two logical banks, at b and b+2. memGroups must have at most
		// two entries, or b+2 runs past the four-entry arrays.
		for (int bank = 0; bank < cpu.memGroups.length; bank++) {
		    MemGroup memGroup = cpu.memGroups[bank];
		    spd_log_bank_stat[bank] = memGroup.logicalBankStatus[0];
		    spd_log_bank_size[bank] = memGroup.logicalBankSize[0];
		    spd_log_bank_stat[bank + 2] 
			= memGroup.logicalBankStatus[1];
		    spd_log_bank_size[bank + 2]
			= memGroup.logicalBankSize[1];
		    // A configuration error in either half of a physical bank is logged once for that bank
		    // and marks each present DIMM of the bank as SPD_CONFIG_ERR.
		    if (memGroup.logicalBankStatus[0] == SPD_CONFIG_ERR ||
                        memGroup.logicalBankStatus[1] == SPD_CONFIG_ERR) {
			domain.logWarningPOST("WARNING: cpu " + prefix + " has improper dimm seprom data on physical bank " + bank);
			domain.logWarningPOST("Logical banks " + bank + " and " + (bank+2) + " won't be used.");
		    }

		    for (int dimm = 0; dimm < memGroup.dimms.length; dimm++) {
			if (memGroup.dimms[dimm] != null) {
			    if (memGroup.logicalBankStatus[0] == SPD_CONFIG_ERR ||
                                memGroup.logicalBankStatus[1] == SPD_CONFIG_ERR) {
				spd_dimm[2 * dimm + bank] = SPD_CONFIG_ERR;
			    } else {
				spd_dimm[2 * dimm + bank] = SPD_UNKNOWN;
			    }

			    // Only DIMMs still UNKNOWN are checked against the SEPROM blacklist. A hit
			    // disables the DIMM and both logical banks of its physical bank; for example, bank
			    // 0 dimm 1 sets spd_dimm[2] and logical banks 0 and 2.
			    if ((spd_dimm[2 * dimm + bank] == SPD_UNKNOWN) &&
				(cpu.dimmInSepromBlackList(port, 2 * dimm + bank))) {
				spd_dimm[2 * dimm + bank] = SPD_CHSDISABLED;
				spd_log_bank_stat[bank] = SPD_CHSDISABLED;
				spd_log_bank_stat[bank + 2] = SPD_CHSDISABLED;
				domain.logWarningPOST(cpu.componentPathname() + "/B" + bank + "/D" + dimm + " is CHS disabled.");
			    }
			} else {
			    // An empty DIMM slot is marked missing whatever the bank's configuration state.
			    spd_dimm[2 * dimm + bank] = SPD_MISSING;
			}
		    }
		}

		// NVCI bank blacklisting leaves CONFIG_ERR banks alone, but it can replace an
		// SPD_CHSDISABLED set by the DIMM step above.
		for  (int bank = 0;
                     bank < BANKS_PER_PORT;
                     bank++) {
		    if (spd_log_bank_stat[bank] != SPD_CONFIG_ERR &&
                        ((CpuSafariGroup)safariGroup).bankInNvciBlackList(port, bank)) {
			spd_log_bank_stat[bank] = SPD_BLACKLISTED;
			domain.logWarningPOST("Logical bank " + bank + " on cpu " + prefix + " is disabled.");
		    }
		}

		// The agent-level overrides run after the per-bank steps and overwrite all four logical
		// banks, CONFIG_ERR ones included, so the agent status wins.
		if (spd_agent == SPD_BLACKLISTED) {
                    for (int bank = 0;
                         bank < BANKS_PER_PORT;
                         bank++) {
			spd_log_bank_stat[bank] = SPD_BLACKLISTED;
		    }
		}

		if (spd_agent == SPD_CHSDISABLED) {
                    for (int bank = 0;
                         bank < BANKS_PER_PORT;
                         bank++) {
			spd_log_bank_stat[bank] = SPD_CHSDISABLED;
		    }
		}


		// setallec stays true only when every e-cache slot is filled. A single empty slot makes
		// the total cache size unknown, while the filled slots stay UNKNOWN.
		boolean setallec = true;
		for (int ec = 0; ec < cpu.ecache.length; ec++) {
		    if (cpu.ecache[ec] == null) {
			setallec = false;
			spd_ecdimm[ec] = SPD_MISSING;
		    } else {
			spd_ecdimm[ec] = SPD_UNKNOWN;
		    }
		}

		if (setallec == false) {
		    spd_cache = SPD_UNKNOWN;
		} else {
		    // Example: cache sizes 8 and 4 give eccache 4 and allecsame false, so both e-caches
		    // become CONFIG_ERR and spd_cache is 4 * 2 = 8.
		    byte eccache = (byte)cpu.ecache[0].size;
		    boolean allecsame = true;
		    // eccache tracks the smallest size seen. allecsame turns false when any later cache
		    // differs in size from the first.
		    for (int ec = 1; ec < cpu.ecache.length; ec++) {
			if (cpu.ecache[0].size != cpu.ecache[ec].size) {
			    allecsame = false;
			}
			if (eccache > cpu.ecache[ec].size) {
			    eccache = (byte)cpu.ecache[ec].size;
			}
		    }

		    // When the sizes differ, every e-cache is marked CONFIG_ERR and the CHS blacklist
		    // check below is skipped.
		    if (allecsame == false) {
			for (int ec = 0; ec < cpu.ecache.length; ec++) {
			    spd_ecdimm[ec] = SPD_CONFIG_ERR;
			}
		    } else {
			for (int ec = 0; ec < cpu.ecache.length; ec++) {
			    // A CHS-blacklisted e-cache disables the whole port and agent, not just that
			    // cache. This runs after the bank steps, so the banks keep the statuses they
			    // already had.
			    if (cpu.eCacheInSepromBlackList(port, ec)) {
				spd_ecdimm[ec] = SPD_CHSDISABLED;
				spd_pstat = SPD_CHSDISABLED;
				spd_agent = SPD_CHSDISABLED;
				domain.logWarningPOST("E-Cache " + ec
                                        + " on cpu " + prefix + " is disabled.");
			    }
			}
		    }
		    // The product is cast to a byte, so a total above 127 wraps; two caches of 64 would
		    // give -128.
		    spd_cache =
			(byte)(eccache * cpu.ecache.length);
		}
	    } else {
		// Groups other than CPU groups get no memory or e-cache: banks are unpopulated with size
		// 0, and every DIMM and e-cache slot is missing.
		for (int bank = 0;
                     bank < BANKS_PER_PORT;
                     bank++) {
		    spd_log_bank_stat[bank] = SPD_UNPOP;
		    spd_log_bank_size[bank] = 0;
		}
		spd_cache = 0;
		for (int dimm = 0;
                     dimm < DIMMS_PER_PORT;
                     dimm++) {
		    spd_dimm[dimm] = SPD_MISSING;
		}
		for (int dimm = 0;
                     dimm < ECDIMMS_PER_PORT;
                     dimm++) {
		    spd_ecdimm[dimm] = SPD_MISSING;
		}
	    }

	    // This runs after the non-CPU defaults, so a present WCI e-cache sets ecdimm 0 back to
	    // UNKNOWN and replaces the 0 total with that cache's size.
	    if (safariGroup instanceof WciCpciIoSafariGroup) {
		WciAsic wci =
		    ((WciCpciIoSafariGroup)safariGroup).getWci();
		if (wci.ecache[0] != null) {
		    spd_ecdimm[0] = SPD_UNKNOWN;
		    spd_cache = (byte)wci.ecache[0].size;
		}

		// the first three links may carry a Paroli module
		for (int link = 0;
                     link < 3;
                     link++) {
		    spd_wic_links[link] = SPD_UNPOP;
		}
		// Each present Paroli marks the link numbered by its instance as UNKNOWN; links without
		// one stay UNPOP.
		Paroli[] paroli = (Paroli[])TreeHelper.getTypeArray(
			"Paroli", wci.getNode());
		for (int i = 0; i < paroli.length; i++) {
		    if (paroli[i].isPresent()) {
			spd_wic_links[paroli[i].getInstance()]
			    = SPD_UNKNOWN;
		    }
		}

		// This loop runs after the Paroli loop, so links 3 and 4 always end UNPOP.
		for (int link = 3;	
                     link < LINKS_PER_PORT;
                     link++) {
		    spd_wic_links[link] = SPD_UNPOP;
		}
	    }

	    if (safariGroup instanceof CpuSafariGroup) {
                // Example: dcbGetClk() of 2 gives a multiplier of 6, and with a system frequency
                // of 150 spd_afreq becomes 900. The default multiplier of 4 never reaches
                // spd_afreq, because a null DCB also sets spd_rfreq to 0.
                int clkFreq =  ScSbbcAsic.getInstance().getSystemFrequency();
		byte multiplier = 4;

                Dcb d = ((CpuSafariGroup)safariGroup).sram.sramGetDcb(port);
		if (d != null) {
                    multiplier = (byte)(d.dcbGetClk() + 4);
		    spd_rfreq = (short)d.cpuSpeed;
		} else {
		    spd_rfreq = 0;
		}

                // A rated frequency of 0, including a DCB whose cpuSpeed is 0, forces the actual
                // frequency to 0.
                if (spd_rfreq == 0) {
                    spd_afreq = 0;
                } else {
                    spd_afreq  = (short) (multiplier * clkFreq);
                }
	    } else {
		spd_rfreq = 0;
		spd_afreq = 0;
	    }

	    // These fields get the same values on every spdInit, whatever the group type or earlier
	    // state.
	    spd_ver_reg = 0;
	    spd_sbbc = SPD_UNKNOWN;
	    spd_ar = SPD_UNKNOWN;
	    spd_sdc = SPD_UNKNOWN;
	    spd_bootbus = SPD_UNKNOWN;
	    spd_prombus = SPD_UNKNOWN;
	    spd_sram = SPD_UNKNOWN;
	    spd_prom = SPD_UNKNOWN;
	    spd_checksum = 0;

	    for (int i = 0; i < UPADEV_PER_PORT; i++) {
		spd_upadev[i] = SPD_UNKNOWN;
	    }

	    for (int i = 0; i < IOBUS_PER_PORT; i++) {
		spd_iobus[i] = SPD_UNKNOWN;
	    }

	    for (int i = 0; i < IOCARD_PER_PORT; i++) {
		spd_iocard[i] = SPD_UNKNOWN;
	    }

	    // OBP card statuses are carried over card by card from what SRAM already holds, for every
	    // group type; the reboot branch below may then replace them from the ISRM board's PDA.
	    for (int i = 0; i < IOCARD_PER_PORT; i++) {
		spd_iocard_obp[i] = spdGetIoCardOBP(i);
	    }

	    // I/O groups: bus and card statuses are built from the agent status first, then refined by
	    // the blacklists.
	    if (safariGroup instanceof IoSafariGroup) {
		// Bus statuses follow the agent when it is unpopulated or disabled. Otherwise each bus is
		// checked against the blacklist only if the agent is UNKNOWN, so a PASS or FAIL agent
		// leaves every bus UNKNOWN.
		if (spd_agent == SPD_UNPOP) {
		    for (int i = 0; i < IOBUS_PER_PORT; i++) {
			spd_iobus[i] = SPD_UNPOP;
		    }
		} else if (spd_agent == SPD_BLACKLISTED) {
		    for (int i = 0; i < IOBUS_PER_PORT; i++) {
			spd_iobus[i] = SPD_BLACKLISTED;
		    }
		} else if (spd_agent == SPD_CHSDISABLED) {
		    for (int i = 0; i < IOBUS_PER_PORT; i++) {
			spd_iobus[i] = SPD_CHSDISABLED;
		    }
		} else {
		    for (int i = 0; i < IOBUS_PER_PORT; i++) {
			if (spd_agent == SPD_UNKNOWN) {
			    switch (safariGroup.busInBlackList(port, i)) {
			    case PostChs.NOT_BLACKLISTED:
				break;
			    case PostChs.NVCI_BLACKLISTED:
				spd_iobus[i] = SPD_BLACKLISTED;
				domain.logWarningPOST("IO bus " + i + " on IO " + prefix + " is disabled.");
				break;
			    case PostChs.CHS_BLACKLISTED:
				spd_iobus[i] = SPD_CHSDISABLED;
				domain.logWarningPOST("IO bus " + i + " on IO " + prefix + " is CHS disabled.");
				break;
			    default:
				break;
			    }
			}
		    }
		}

		// i is declared outside the loop so that the next loop carries on from getSlotCount() and
		// marks the remaining card indices NC; with 6 slots, cards 6 and 7 become NC. Slots wired
		// to another port are NC as well.
		int i = 0;
		for (i = 0; i < ((IoSafariGroup)safariGroup).getSlotCount(); i++) {
		    if (((IoSafariGroup)safariGroup).getPortOfCard(i) == port) {
			spd_iocard[i] = SPD_UNKNOWN;
		    } else {
			spd_iocard[i] = SPD_NC;
		    }
		}

		for (; i < IOCARD_PER_PORT; i++) {
		    spd_iocard[i] = SPD_NC;
		}

		// A blacklisted bus disables each card whose bus and port both match it. The later
		// per-card pass skips these cards because they are no longer UNKNOWN.
		if (spd_agent == SPD_UNKNOWN) {
		    for (int bus = 0;
                         bus < IOBUS_PER_PORT;
                         bus++) {
			switch (safariGroup.busInBlackList(port, bus)) {
			case PostChs.NOT_BLACKLISTED:
			    break;
			case PostChs.NVCI_BLACKLISTED:
			    for (i = 0; i < ((IoSafariGroup)safariGroup).getSlotCount(); i++) {
				int ibus = ((IoSafariGroup)safariGroup).getBusOfCard(i);
				int iport = ((IoSafariGroup)safariGroup).getPortOfCard(i);
				if ((ibus == bus) && (iport == port)) {
				    spd_iocard[i] = SPD_BLACKLISTED;
				}
			    }
			    break;
			case PostChs.CHS_BLACKLISTED:
			    for (i = 0; i < ((IoSafariGroup)safariGroup).getSlotCount(); i++) {
				int ibus = ((IoSafariGroup)safariGroup).getBusOfCard(i);
				int iport = ((IoSafariGroup)safariGroup).getPortOfCard(i);
				if ((ibus == bus) && (iport == port)) {
				    spd_iocard[i] = SPD_CHSDISABLED;
				}
			    }
			    break;
			default:
			    break;
			}
		    }
		}

		// An unpopulated or disabled agent overrides every card on this port and rebuilds the NC
		// marks for the rest. Only in the final branch does each still-UNKNOWN card get its own
		// blacklist check.
		if (spd_agent == SPD_UNPOP) {
		    for (i = 0; i < ((IoSafariGroup)safariGroup).getSlotCount(); i++) {
			if (((IoSafariGroup)safariGroup).getPortOfCard(i) == port) {
			    spd_iocard[i] = SPD_UNPOP;
			} else {
			    spd_iocard[i] = SPD_NC;
			}
		    }
		    for (; i < IOCARD_PER_PORT; i++) {
			spd_iocard[i] = SPD_NC;
		    }
		} else if (spd_agent == SPD_BLACKLISTED) {
		    for (i = 0; i < ((IoSafariGroup)safariGroup).getSlotCount(); i++) {
			if (((IoSafariGroup)safariGroup).getPortOfCard(i) == port) {
			    spd_iocard[i] = SPD_BLACKLISTED;
			} else {
			    spd_iocard[i] = SPD_NC;
			}
		    }
		    for (; i < IOCARD_PER_PORT; i++) {
			spd_iocard[i] = SPD_NC;
		    }
		} else if (spd_agent == SPD_CHSDISABLED) {
		    for (i = 0; i < ((IoSafariGroup)safariGroup).getSlotCount(); i++) {
			if (((IoSafariGroup)safariGroup).getPortOfCard(i) == port) {
			    spd_iocard[i] = SPD_CHSDISABLED;
			} else {
			    spd_iocard[i] = SPD_NC;
			}
		    }
		    for (; i < IOCARD_PER_PORT; i++) {
			spd_iocard[i] = SPD_NC;
		    }
		} else {
		    for (i = 0; i < IOCARD_PER_PORT; i++) {
			if (spd_iocard[i] == SPD_UNKNOWN) { 
			    // The card blacklist is looked up by card index alone, without the port.
			    switch (safariGroup.cardInBlackList(i)) {
			    case PostChs.NOT_BLACKLISTED:
				break;
			    case PostChs.NVCI_BLACKLISTED:
				spd_iocard[i] = SPD_BLACKLISTED;
				domain.logWarningPOST("IO card " + i + " on IO " + prefix + " is disabled.");
				break;
			    case PostChs.CHS_BLACKLISTED:
				spd_iocard[i] = SPD_CHSDISABLED;
				domain.logWarningPOST("IO card " + i + " on IO " + prefix + " is CHS disabled.");
				break;
			    default:
				break;
			    }
			}
		    }
		}

		// in reboot mode, take the I/O card OBP status from the
		// PDA of the domain's ISRM board
		if (TestBoard.isRebootMode(hpu.getTestMode()) && hpu.getState() == Hpu.STANDBY) {
		    int isrmBoard = domain.getIsrmBoard();
		    L1Hpu l1Hpu = (L1Hpu)TreeHelper.getInstance("L1Hpu", domain.getNode(), isrmBoard);

		    // The PDA is read only from an ISRM L1Hpu at STANDBY or above. Otherwise the
		    // carried-over OBP statuses stay, and an error is logged only in debug mode.
		    if ((l1Hpu != null) && (l1Hpu.getState() >= Hpu.STANDBY)) {
			Pda pda = ((IoSafariGroup)l1Hpu.sbbcGroup[0].safariGroup)
			    .sram.sramGetPda();
			// The agent ID is split with the SafariGroup masks into a row and a column, which
			// together with the card index address this port's OBP entries in the PDA.
			int aid = safariGroup.getAid(port);
			int aidCol = aid & SafariGroup.SAF_ID_MASK;
			int aidRow = (aid >> SafariGroup.NODE_SHIFT) & SafariGroup.NODE_MASK;

			for (int card = 0; card < IOCARD_PER_PORT; card++) {
			    byte statusObpStatus = pda.pdaGetIoCardOBP(aidRow, aidCol, card);
			    spd_iocard_obp[card] = statusObpStatus;
			}
		    } else {
			if (debug) {
			    domain.logErrorPOST(Msg.getMessage("Spd.InvalidIOBoard"));
			}
		    }
		}
	    }
	    // The JEDEC, DX and DCDS arrays are cleared to 0 on every init, whatever the group type.
	    for (int i = 0; i < DIMMS_PER_PORT; i++) {
		spd_jdec[i] = 0;
	    }

	    for (int i = 0; i < DX_PER_PORT; i++) {
		spd_dx[i] = 0;
	    }

	    for (int i = 0; i < DCDS_PER_PORT; i++) {
		spd_dcds[i] = 0;
	    }

	    // The store runs last, after every field above has been assigned, while this object is
	    // still locked.
	    spdStoreStructure();
	} // synchronized
    } // spdInit method


    /**
     * Every SRAM wrapper follows this pattern: under consoleLock, open window 0 to get a console
     * handle, run the native call, then check for errors with the handle masked to its low 26 bits
     * (0x3ffffff). A CommException from opening or checking becomes an SramException with a fixed
     * message and no cause; an SramException thrown by the native call passes through unchanged.
     */
    public void spdLoadStructure() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdLoadStructure(console, port);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdLoadStructure");
	    }
	}
    } // spdLoadStructure method


    /**
     * spdInit calls this at its end while also holding the lock on this object, so there the order
     * is this, then consoleLock.
     */
    public void spdStoreStructure() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdStoreStructure(console, port);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdStoreStructure");
	    }
	}
    } // spdStoreStructure method

    /**
     * Indexes SPD_STATUS_STRINGS by the raw code and falls back to "Unknown" for any index outside
     * 0..13, negative bytes included; codes -1 and 14 both give "Unknown".
     */
    private String spdGetStatusString(byte status) {
	String statusString = "";
	try {
	    statusString = SPD_STATUS_STRINGS[status];
	} catch (ArrayIndexOutOfBoundsException e) {
	    statusString = "Unknown";
	}
	return statusString;
    }

    /**
     * Works the same way for type codes: any byte outside 0..13, negative ones included, gives
     * "Null type".
     */
    private String spdGetTypeString(byte status) {
	String statusString = "";
	try {
	    statusString = SPD_BOARD_TYPE_STRINGS[status];
	} catch (ArrayIndexOutOfBoundsException e) {
	    statusString = "Null type";
	}
	return statusString;
    }

    /**
     * Labels the port status read from SRAM, not the spd_pstat field.
     */
    public String spdGetPortStatusString() throws SramException {
	return spdGetStatusString(spdGetPortStatus());
    }

    /**
     * Returns the raw SRAM entry as ints, but first shows each CHS-disabled item as BLACKLISTED,
     * and a COD-disabled port as a BLACKLISTED port and agent. Original statuses are captured
     * before any rewrite, so the finally block below knows which entries to put back.
     */
    public int[] spdGetEntry() throws SramException {
	// The buffer holds the entry as 4-byte words, using integer division; an entry of 128 bytes
	// gives 32 ints.
	int[] data = new int[spdGetSize() / 4];
	byte statusPort = spdGetPortStatus();
	byte statusAgent = spdGetAgentStatus();
	byte[] statusBank = new byte[BANKS_PER_PORT];
	byte[] statusIobus = new byte[IOBUS_PER_PORT];
	byte[] statusIocard = new byte[IOCARD_PER_PORT];
	boolean blacklisted = false;

	if (statusPort == SPD_CHSDISABLED) {
	    spdUpdatePortStatus(SPD_BLACKLISTED);
	}

	if (statusAgent == SPD_CHSDISABLED) {
	    spdUpdateAgentStatus(SPD_BLACKLISTED);
	}

	for (int i = 0; i < BANKS_PER_PORT; i++) {
	    statusBank[i] = spdGetMemBankStatus((byte)i);
	    if (statusBank[i] == SPD_CHSDISABLED) {
		spdUpdateMemBankStatus((byte)i, SPD_BLACKLISTED);
	    }
	}

	for (int i = 0; i < IOBUS_PER_PORT; i++) {
	    statusIobus[i] = spdGetIobusStatus((byte)i);
	    if (statusIobus[i] == SPD_CHSDISABLED) {
		spdUpdateIobusStatus((byte)i, SPD_BLACKLISTED);
	    }
	}

	for (int i = 0; i < IOCARD_PER_PORT; i++) {
	    statusIocard[i] = spdGetIocardStatus((byte)i);
	    if (statusIocard[i] == SPD_CHSDISABLED) {
		spdUpdateIocardStatus(i, SPD_BLACKLISTED);
	    }
	}

	// For a COD-disabled port, both port and agent are written as BLACKLISTED, whatever the agent
	// held.
	if (statusPort == SPD_CODDISABLED) {
	    blacklisted = true;
	    spdUpdatePortStatus(SPD_BLACKLISTED);
	    spdUpdateAgentStatus(SPD_BLACKLISTED);
	 }


	// consoleLock is reentrant, so the restore calls in finally can take it again. The restores
	// run whether or not the read succeeded, COD before CHS; for a COD port with a CHS agent, the
	// agent ends as SPD_CHSDISABLED.
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		try {
		    int console = sram.setupWindow(0);
		    spdGetEntry(console, port, data);
		    sram.checkForErrors(console & 0x3ffffff);
		} catch (CommException e) {
		    throw new SramException("setupWindow failed in spdGetEntry");
		}
	    } finally {
		if (blacklisted == true) {
		    spdUpdatePortStatus(SPD_CODDISABLED);
		    spdUpdateAgentStatus(SPD_CODDISABLED);
		}

		if (statusPort == SPD_CHSDISABLED) {
		    spdUpdatePortStatus(SPD_CHSDISABLED);
		}
	    
		if (statusAgent == SPD_CHSDISABLED) {
		    spdUpdateAgentStatus(SPD_CHSDISABLED);
		}

		for (int i = 0; i < BANKS_PER_PORT; i++) {
		    if (statusBank[i] == SPD_CHSDISABLED) {
			spdUpdateMemBankStatus((byte)i,
			    SPD_CHSDISABLED);
		    }
		}

		for (int i = 0; i < IOBUS_PER_PORT; i++) {
		    if (statusIobus[i] == SPD_CHSDISABLED) {
			spdUpdateIobusStatus((byte)i,
			    SPD_CHSDISABLED);
		     }
		}
	
		for (int i = 0; i < IOCARD_PER_PORT; i++) {
		    if (statusIocard[i] == SPD_CHSDISABLED) {
			spdUpdateIocardStatus(i, SPD_CHSDISABLED);
		    }
		}
	    }
	}


	return data;
    } // spdGetEntry method

    public void spdDumpContent() throws SramException {
	// Loads from SRAM first, under the same lock on this that spdInit holds, so a dump cannot
	// interleave with an init of the same object.
	synchronized (this) {
	    spdLoadStructure();
	    StdIO.println("Dumping SPD for " + safariGroup.getPrefix(port));
	    byte temp[] = new byte[4];
	    // The magic is split into its four bytes, lowest first, then printed from temp[3] down to
	    // temp[0], so the characters appear most significant first.
	    temp[0] = (byte)(spd_magic & 0xff);
	    temp[1] = (byte)((spd_magic >> 8) & 0xff);
	    temp[2] = (byte)((spd_magic >> 16) & 0xff);
	    temp[3] = (byte)((spd_magic >> 24) & 0xff);
	    StdIO.println("magic = " + (char)temp[3] + (char)temp[2]
		    + (char)temp[1] + (char)temp[0]);
	    StdIO.println("version = " + spd_version);
	    StdIO.println("pstat = " + spdGetStatusString(spd_pstat));
	    StdIO.println("ptype = " + spdGetTypeString(spd_ptype));
	    StdIO.println("cache = " + spd_cache + "MB");
	    StdIO.println("ver_reg = 0x"
		+ Long.toHexString(spd_ver_reg));
	    StdIO.println("rfreq = " + spd_rfreq + "MHz");
	    StdIO.println("afreq = " + spd_afreq + "MHz");
	    StdIO.println("agent = " + spdGetStatusString(spd_agent));
	    StdIO.println("bdtype = " + spdGetTypeString(spd_bdtype));
	    StdIO.println("sbbc = " + spdGetStatusString(spd_sbbc));
	    for (int i = 0; i < BANKS_PER_PORT; i++) {
		StdIO.println("log_bank_stat["
		    + i + "] = " + spdGetStatusString(spd_log_bank_stat[i]));
		StdIO.println("log_bank_size["
		    + i + "] = " + spd_log_bank_size[i] + "MB");
	    }
	    for (int i = 0; i < UPADEV_PER_PORT; i++) {
		StdIO.println("upadev[" + i + "] = "
		    + spdGetStatusString(spd_upadev[i]));
	    }
	    for (int i = 0; i < IOBUS_PER_PORT; i++) {
		StdIO.println("iobus[" + i + "] = "
		    + spdGetStatusString(spd_iobus[i]));
	    }
	    for (int i = 0; i < IOCARD_PER_PORT; i++) {
		StdIO.println("iocard[" + i + "] = "
		    + spdGetStatusString(spd_iocard[i]));
	    }
	
	    for (int i = 0; i < IOCARD_PER_PORT; i++) {
		StdIO.println("iocard_obp[" + i + "] = "
		    + spdGetStatusString(spd_iocard_obp[i]));
	    }

	    for (int i = 0; i < LINKS_PER_PORT; i++) {
		StdIO.println("wic_links[" + i + "] = "
		    + spdGetStatusString(spd_wic_links[i]));
	    }
	    for (int i = 0; i < DIMMS_PER_PORT; i++) {
		StdIO.println("jdec[" + i + "] = " + spd_jdec[i]);
	    }
	    for (int i = 0; i < DIMMS_PER_PORT; i++) {
		StdIO.println("dimm[" + i + "] = "
		    + spdGetStatusString(spd_dimm[i]));
	    }
	    for (int i = 0; i < ECDIMMS_PER_PORT; i++) {
		StdIO.println("ecdimm[" + i + "] = "
		    + spdGetStatusString(spd_ecdimm[i]));
	    }
	    StdIO.println("ar = " + spdGetStatusString(spd_ar));
	    StdIO.println("sdc = " + spdGetStatusString(spd_sdc));
	    for (int i = 0; i < DX_PER_PORT; i++) {
		StdIO.println("dx[" + i + "] = "
		    + spdGetStatusString(spd_dx[i]));
	    }
	    for (int i = 0; i < DCDS_PER_PORT; i++) {
		StdIO.println("dcds[" + i + "] = "
		    + spdGetStatusString(spd_dcds[i]));
	    }
	    StdIO.println("bootbus = " + spdGetStatusString(spd_bootbus));
	    StdIO.println("prombus = " + spdGetStatusString(spd_prombus));
	    StdIO.println("sram = " + spdGetStatusString(spd_sram));
	    StdIO.println("prom = " + spdGetStatusString(spd_prom));
	    StdIO.println("checksum = 0x"
		+ Long.toHexString(spd_checksum));

	} // synchronized
    } // spdDumpContent method

    /**
     * Writes the agent status for this port; spdGetEntry uses it to rewrite and restore COD and
     * CHS states.
     */
    public void spdUpdateAgentStatus(byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateAgentStatus(console, port, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateAgentStatus");
	    }
	}
    } // spdUpdateAgentStatus method

    /**
     * Reads the agent status for this port; spdInit, isUsable, spdGetEntry and getTestStatus all
     * rely on it.
     */
    public byte spdGetAgentStatus() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetAgentStatus(console, port);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetAgentStatus");
	    }
	}
    } // spdGetAgentStatus method

    /**
     * this method determines if this ASIC agent is usable, based on the
     * SPD's agent and port status.
     */
    public boolean isUsable() {

        // An agent that did not PASS, or any SramException, gives false. A passing agent counts as
        // usable when its port is at PASS or FAIL, so a failed port alone does not rule it out.
        try {
            if (spdGetAgentStatus() == SPD_PASS) {
                byte portStatus = spdGetPortStatus();
                return (portStatus == SPD_PASS)
                        || (portStatus == SPD_FAIL);
            }
        } catch (SramException e) {
        }
        return false;
    } // isUsable method

    /**
     * Returns the most severe disabled status of the memory banks,
     * or 0 if none is disabled.
     */
    private byte getBanksDisabledStatus() throws SramException {
	// Scans banks 0..3 in order: the first CHSDISABLED or FAIL is returned at once, while
	// BLACKLISTED is only remembered and returned if nothing stronger follows. [PASS, BLACKLISTED,
	// FAIL, BLACKLISTED] returns FAIL; [BLACKLISTED, PASS, PASS, PASS] returns BLACKLISTED.
	byte status = 0;
	int i = 0;

	for (i = 0; i < BANKS_PER_PORT; i++) {
	    byte tmpStatus;
	    tmpStatus = spdGetMemBankStatus((byte)i);
	    switch (tmpStatus) {
	    case SPD_BLACKLISTED:
		if (status == 0) {
		    status = tmpStatus;
		}
		break;
	    case SPD_CHSDISABLED:
	    case SPD_FAIL:
		return tmpStatus;
	    default:
		break;
	    }
	}
	return status;
    }

    /**
     * Returns true when any bank reports SPD_CONFIG_ERR; no other status counts here.
     */
    private boolean areBanksMissing() throws SramException {
	for (int i = 0; i < BANKS_PER_PORT; i++) {
	    if (spdGetMemBankStatus((byte)i) == SPD_CONFIG_ERR) {
		return true;
	    }
	}
	return false;
    }

    private byte getCardsDisabledStatus() throws SramException {
	// Uses the same precedence as the bank scan, except that FAIL is ignored and the buses are
	// scanned before the cards. A CHS-disabled card is still returned even when a bus was only
	// blacklisted.
	byte status = 0;
	int i = 0;

	for (i = 0; i < IOBUS_PER_PORT; i++) {
	    byte tmpStatus = spdGetIobusStatus((byte)i);
	    switch (tmpStatus) {
	    case SPD_BLACKLISTED:
		if (status == 0) {
		    status = tmpStatus;
		}
		break;
	    case SPD_CHSDISABLED:
		return tmpStatus;
	    default:
		break;
	    }
	}

	for (i = 0; i < IOCARD_PER_PORT; i++) {
	    byte tmpStatus = spdGetIocardStatus((byte)i);
	    switch (tmpStatus) {
	    case SPD_BLACKLISTED:
		if (status == 0) {
		    status = tmpStatus;
		}
		break;
	    case SPD_CHSDISABLED:
		return tmpStatus;
	    default:
		break;
	    }
	}

	return status;
    }


    /**
     * Fill in degradedReason in L1Hpu
     */
    private void setDegradedReason(byte status) {
	// BLACKLISTED fills the reason only while it is still 0, while CHSDISABLED and FAIL always
	// overwrite it, so the stronger reasons win whatever the call order. Any other code is
	// ignored.
	switch (status) {
	case SPD_BLACKLISTED:
	    if (safariGroup.hpu.degradedReason == 0) {
		safariGroup.hpu.degradedReason = status;
	    }
	    break;
	case SPD_CHSDISABLED:
	case SPD_FAIL:
	    safariGroup.hpu.degradedReason = status;
	    break;
	default:
	    break;
	}
    }

    // returns 0 (unknown), 2 (working), 3 (degraded) or 5 (not working)
    public int getTestStatus() throws SramException {
	byte status;

	// The agent status decides first: a disabled agent fails, an unpopulated, COD-disabled or
	// unknown agent is untested, and any code not listed, such as FAIL, falls through to a failed
	// result.
	switch (spdGetAgentStatus()) {
	case SPD_BLACKLISTED:
	    setDegradedReason(SPD_BLACKLISTED);
	    return TestStates.FAILED_TEST;

	case SPD_CHSDISABLED:
	    setDegradedReason(SPD_CHSDISABLED);
	    return TestStates.FAILED_TEST;


	case SPD_UNPOP:
	case SPD_CODDISABLED:
	case SPD_UNKNOWN:
	    return TestStates.NOT_TESTED;

	case SPD_PASS:
	    // For a passing agent, a failed port means degraded and any port status other than PASS or
	    // FAIL means failed. A passing port is degraded by disabled banks, then by disabled buses
	    // or cards, then by CONFIG_ERR banks, in that order; only the first two record a reason.
	    switch(spdGetPortStatus()) {
	    case SPD_PASS:
		if ((status = getBanksDisabledStatus())
			!= 0) {
		    setDegradedReason(status);
		    return TestStates.DEGRADED_TEST;
		} else if ((status = getCardsDisabledStatus())
				!= 0) {
		    setDegradedReason(status);
		    return TestStates.DEGRADED_TEST;
		} else if (areBanksMissing()) {
		    return TestStates.DEGRADED_TEST;
		}
		return TestStates.PASSED_TEST;

	    case SPD_FAIL:
		setDegradedReason(SPD_FAIL);
		return TestStates.DEGRADED_TEST;
		
	    default:
		return TestStates.FAILED_TEST;
		
	    }
	}
	return TestStates.FAILED_TEST;
    } // getTestStatus method

    /**
     * Writes the SBBC status entry for this port.
     */
    public void spdUpdateSbbcStatus(byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateSbbcStatus(console, port, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateSbbcStatus");
	    }
	}
    } // spdUpdateSbbcStatus method


    /**
     * Reads the SBBC status entry for this port.
     */
    public byte spdGetSbbcStatus() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetSbbcStatus(console, port);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetSbbcStatus");
	    }
	}
    } // spdGetSbbcStatus method


    /**
     * ecache is an index chosen by the caller; nothing on the Java side checks its range.
     */
    public void spdUpdateECStatus(int ecache, byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateECStatus(console, port, ecache, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateECStatus");
	    }
	}
    } // spdUpdateECStatus method


    /**
     * Reads the status of one e-cache by index.
     */
    public byte spdGetECStatus(int ecache) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetECStatus(console, port, ecache);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetECStatus");
	    }
	}
    } // spdGetECStatus method


    /**
     * Takes no index: only the console handle and port reach the native call.
     */
    public void spdUpdateECStatusToPass() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateECStatusToPass(console, port);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateECStatusToPass");
	    }
	}
    } // spdUpdateECStatusToPass method


    /**
     * dimm is passed straight through; the Java side does no range check against DIMMS_PER_PORT.
     */
    public void spdUpdateMemDimmStatus(byte dimm, byte status)
	    throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateMemDimmStatus(console, port, dimm, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateMemDimmStatus");
	    }
	}
	
    } // spdUpdateMemDimmStatus method


    /**
     * Reads one DIMM's status by index.
     */
    public byte spdGetMemDimmStatus(byte dimm) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetMemDimmStatus(console, port, dimm);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetMemDimmStatus");
	    }
	}
    } // spdGetMemDimmStatus method


    /**
     * The parameter named dimm is passed as the bank argument of the native call; spdGetEntry and
     * getBanksDisabledStatus call it with bank indices 0..3.
     */
    public byte spdGetMemBankStatus(byte dimm) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetMemBankStatus(console, port, dimm);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetMemBankStatus");
	    }
	}
    } // spdGetMemBankStatus method


    /**
     * spdGetEntry and getCardsDisabledStatus call this for cards 0..7.
     */
    public byte spdGetIocardStatus(byte card) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetIocardStatus(console, port, card);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetIocardStatus");
	    }
	}
    } // spdGetIocardStatus method


    /**
     * Takes the card as an int, while spdGetIocardStatus takes a byte.
     */
    public void spdUpdateIocardStatus(int card, byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateIocardStatus(console, port, card, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateIocardStatus");
	    }
	}
    } // spdUpdateIocardStatus method


    /**
     * spdGetEntry and getCardsDisabledStatus call this for buses 0 and 1.
     */
    public byte spdGetIobusStatus(byte bus) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetIobusStatus(console, port, bus);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetIobusStatus");
	    }
	}
    } // spdGetIobusStatus method


    /**
     * spdGetEntry calls this to rewrite a CHS-disabled bus and then restore it.
     */
    public void spdUpdateIobusStatus(byte bus, byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateIobusStatus(console, port, bus, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateIobusStatus");
	    }
	}
    } // spdUpdateIobusStatus method

    /**
     * Reads through the native valid-size call for the given bank.
     */
    public short spdGetValidMemBankSize(byte bank) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		short size = spdGetValidMemBankSize(console, port, bank);
		sram.checkForErrors(console & 0x3ffffff);
		return size;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetValidMemBankSize");
	    }
	}
    } // spdGetValidMemBankSize method

    /**
     * Checks errors through checkConsoleErrors with the full console handle.
     */
    public short spdGetMemBankSize(byte bank) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		short size = spdGetMemBankSize(console, port, bank);
		sram.checkConsoleErrors(console);
		return size;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetMemBankSize");
	    }
	}
    } // spdGetMemBankSize method

    /**
     * spdGetEntry calls this to rewrite a CHS-disabled bank and then restore it.
     */
    public void spdUpdateMemBankStatus(byte bank, byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateMemBankStatus(console, port, bank, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateMemBankStatus");
	    }
	}

    } // spdUpdateMemBankStatus method


    /**
     * Passes only the console handle and port, with no bank index.
     */
    public void spdUpdateMemStatusToPass() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateMemStatusToPass(console, port);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateMemStatusToPass");
	    }
	}
    } // spdUpdateMemStatusToPass method


    /**
     * Reads one link status by index, for links such as those spdInit fills from the Paroli
     * modules.
     */
    public byte spdGetLinkStatus(int link) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetLinkStatus(console, port, link);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetLinkStatus");
	    }
	}
    } // spdGetLinkStatus method


    /**
     * Writes one link status by index; there is no range check on the Java side.
     */
    public void spdUpdateLinkStatus(int link, byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateLinkStatus(console, port, link, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateLinkStatus");
	    }
	}
    } // spdUpdateLinkStatus method


    /**
     * spdGetEntry calls this to rewrite and restore the COD and CHS port states.
     */
    public void spdUpdatePortStatus(byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdatePortStatus(console, port, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdatePortStatus");
	    }
	}
    } // spdUpdatePortStatus method


    /**
     * spdInit, isUsable, spdGetPortStatusString and getTestStatus all read the port status through
     * this.
     */
    public byte spdGetPortStatus() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetPortStatus(console, port);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetPortStatus");
	    }
	}
    } // spdGetPortStatus method

    /**
     * Returns the stored e-cache size byte for this port.
     */
    public byte spdGetEcacheSize() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetEcacheSize(console, port);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetEcacheSize");
	    }
	}
    } // spdGetEcacheSize method

    /**
     * Returns the stored CPU frequency as a short.
     */
    public short spdGetCpuFreq() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		short status = spdGetCpuFreq(console, port);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetCpuFreq");
	    }
	}
    } // spdGetCpuFreq method

    /**
     * Passes the whole long version through to SRAM for this port.
     */
    public void spdUpdateCpuVersion(long version) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateCpuVersion(console, port, version);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateCpuVersion");
	    }
	}
    } // spdUpdateCpuVersion method

    /**
     * spdInit calls this for cards 0..7 to carry the existing OBP statuses over.
     */
    public byte spdGetIoCardOBP(int card) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		byte status = spdGetIoCardOBP(console, port, card);
		sram.checkForErrors(console & 0x3ffffff);
		return status;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdGetIoCardOBP");
	    }
	}
    } // spdGetIoCardOBP method


    /**
     * Writes one card's OBP status; spdInit does not call it.
     */
    public void spdUpdateIoCardOBP(int card, byte status) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int console = sram.setupWindow(0);
		spdUpdateIoCardOBP(console, port, card, status);
		sram.checkForErrors(console & 0x3ffffff);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in spdUpdateIoCardOBP");
	    }
	}
    } // spdUpdateIoCardOBP method

    public String getPortName() {
        Place place = safariGroup.hpu.place;
        // This local shadows the field: ports are numbered across SBBC instances, two per
        // instance, so instance 1 port 0 gives P2.
        int port = (safariGroup.sbbcGroup.instance * 2) + this.port;
        // Concatenating with an empty string turns the Place into a string through its toString.
        return "" + place + "/P" + port;
    }

} // class Spd

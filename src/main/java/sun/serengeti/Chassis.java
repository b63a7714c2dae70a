/*
 * Models the platform's top-level chassis: it builds a hardware unit (Hpu) for each board place
 * from the FRU type read out of that place's seprom, adds it to the hardware tree and power
 * manager, and removes it again on unplug. The arLinks, sdcLinks and dxLinks tables describe each
 * link between a level-1 board and a repeater. registerAsic fills in their ASIC references, and
 * the attach and detach methods walk one board's row to enable or disable Safari ports, so a
 * board's ASICs must be registered before the board is attached. setPartitionMode rebinds
 * repeaters between the two partitions while holding both partitions' write permits, and
 * testInterConnect runs four interconnect passes in a fixed order. Shared static state includes
 * the last constructed instance, its PlatformManager observer, the bootCompleted flag and the
 * sync-pause barriers, and static helpers route log messages by source and kind.
 */
package sun.serengeti;

import java.util.Observable;
import java.util.Vector;

import sun.serengeti.cod.ManageCod;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.errors.ErrorManagement;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.ReadWriteBarrier;

// Chassis class: manages the top-level structure of the platform
public abstract class Chassis extends Observable
	implements ConsoleBusAddress, TestStates, ComponentNames {

	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently constructed
	 * chassis, or null before any exists; testLeds dereferences it directly.
	 */
	private static Chassis instance;
	
// allow access to the Chassis instance
	public static Chassis getInstance() {
		return instance;
	}

	/**
	 * Barrier ids; each value indexes syncPauseBarriers, so only 0 through 4 are valid arguments
	 * to the permit methods.
	 */
	public static final int SYNC_PAUSE_0_SYNC_PAUSE		= 0;
    public static final int SYNC_PAUSE_1_SC_TIMERS		= 1;
    public static final int SYNC_PAUSE_2_ENV_DFRU		= 2;
    public static final int SYNC_PAUSE_3_TESTBOARD		= 3;
    public static final int SYNC_PAUSE_4_POWER_CTL		= 4;

	/**
	 * One barrier per id above, in the same order. Readers hold a single barrier, while
	 * getAllSyncPauseWritePermits takes every barrier in ascending order and
	 * dropAllSyncPauseWritePermits releases them in descending order.
	 */
	private static final ReadWriteBarrier[] syncPauseBarriers = new ReadWriteBarrier[] {
		new ReadWriteBarrier("SyncPause0SyncPause"),
		new ReadWriteBarrier("SyncPause1ScTimers"),
		new ReadWriteBarrier("SyncPause2EnvAndDfru"),
		new ReadWriteBarrier("SyncPause3TestBoards"),
		new ReadWriteBarrier("SyncPause4PowerCtlBd")
	};

	/**
	 * An id outside 0..4 throws ArrayIndexOutOfBoundsException; each successful call is meant to
	 * be matched by dropSyncPauseReadPermit with the same id.
	 */
	public static void getSyncPauseReadPermit(int bid) throws InterruptedException {
		syncPauseBarriers[bid].getReadPermit();
	}

	public static void dropSyncPauseReadPermit(int bid) {
		syncPauseBarriers[bid].dropReadPermit();
	}

	/**
	 * Takes the write permits from index 0 upward; because every writer uses the same order, two
	 * writers cannot each hold part of the set while waiting on the other.
	 */
	public static void getAllSyncPauseWritePermits() throws InterruptedException {
		for (int i = 0; i < syncPauseBarriers.length; i++) {
			syncPauseBarriers[i].getWritePermit();
		}
	}

	/**
	 * Releases in the reverse of the acquisition order used above, last barrier first.
	 */
	public static void dropAllSyncPauseWritePermits() {
		for (int i = syncPauseBarriers.length - 1; i >= 0; i--) {
			syncPauseBarriers[i].dropWritePermit();
		}
	}

	/**
	 * Reapplies the map currently stored in the id prom if there is one; otherwise the no-argument
	 * IdProm.setHostidMap builds one. setPartitionMode calls this after removing the old map.
	 */
	public void setHostidMap() {
		int[] map = IdProm.getHostidMap();
	
		if (map != null) {
			IdProm.setHostidMap(map);
		} else {
			IdProm.setHostidMap();
		}
	}

	/**
	 * Packs the four values into one array in argument order, h0 first.
	 */
	public static void setHostidMap(int h0, int h1, int h2, int h3) {
		IdProm.setHostidMap(new int[] { h0, h1, h2, h3 });
	}

	// manager of control board resources: fans, temps, etc.
	static PlatformManager monitor;

    /**
     * Set by buildHpu when a class-7 board is built and reset to null by pruneHpu when that unit
     * is removed.
     */
    public IdBoardHpu getIdBoard() {
        return idBoard;
    }

    public int getType() {
    	return type;
    }

    /**
     * Maps the chassis type code to a small id: 0x701 gives 1, 0x702 gives 4, 0x703 gives 3, 0x704
     * gives 2, and any other code, including the initial 0, gives 0.
     */
    public int getTypeId() {
    	switch (type) {
    		case 0x701:
    		   return 1;
    		case 0x702:
    		   return 4;
    		case 0x703:
    		   return 3;
    		case 0x704:
    		   return 2;
    		default:
    		   return 0;
    	}
    }

    /**
     * Unknown type codes return a fixed placeholder label here, whereas getDescription returns an
     * empty string for them.
     */
    public String getShortDescription() {
    	switch (type) {
    		case 0x701:
    		   return "SF3800";
    		case 0x702:
    		   return "SF6800";
    		case 0x703:
    		   return "SF4810";
    		case 0x704:
    		   return "SF4800";
    		default:
    		   return "SF????";
    	}
    }

    public String getDescription() {
    	switch (type) {
    		case 0x701:
    		   return "Sun Fire 3800";
    		case 0x702:
    		   return "Sun Fire 6800";
    		case 0x703:
    		   return "Sun Fire 4810";
    		case 0x704:
    		   return "Sun Fire 4800";
    		default:
    		   return "";
    	}
    }

    public abstract int getNumIoSlots();
    public abstract int getNumCpuSlots();

    public abstract boolean isTenSlotChassis();

    /**
     * Converts a board number into the row index of the link tables; here the identity, so board 5
     * uses row 5. Every link-table access in this class goes through it, so an override changes
     * every lookup consistently.
     */
    public int getSlotIndex(int board) {
		return board;
	}

    public abstract int buildDxMask(L1Hpu l1a, L1Hpu l1b);


// protected fields
	public int type = 0;

	/**
	 * false for a single partition, true for two; setPartitionMode is the only writer, and with
	 * true it binds the partition-1 repeaters to partition 1.
	 */
	private boolean partitionMode;
	/**
	 * Static flag set through setAnnouncements. Before it is true, detectHpu posts no hot-plug
	 * event, probeHpu reads repeater state from SRAM, and fan-tray LEDs are initialized with
	 * false.
	 */
	public static boolean bootCompleted;
	public int id;

	/**
	 * Starts as NOT_TESTED; setTestStatus ignores values outside MIN_TEST_STATE..MAX_TEST_STATE,
	 * so it always holds an in-range state.
	 */
	private int testState = NOT_TESTED;
	public int maxGridIndex = 0;

	protected int minFansReqd = 2;
	protected IdBoardHpu idBoard;
	protected boolean[] fanDirection;

// static fields and magic numbers
	// interconnect test patterns
	static final int[] ictTable = {
		0xffff0000, 0xa5a5a5a5,
		0x10001, 0x20002, 0x40004, 0x80008,
		0x100010, 0x200020, 0x400040, 0x800080,
		0x1000100, 0x2000200, 0x4000400, 0x8000800,
		0x10001000, 0x20002000, 0x40004000, 0x80008000,
		0xffffffff, 0xffff
	};

	/**
	 * Boards 6 through 9 are I/O boards and boards below 6 count as CPU boards in isCpuBoard;
	 * setNvciDomain sizes its default list as MAX_IO_BOARD + 1, which gives ten entries for slots
	 * 0 to 9.
	 */
	public static final int MIN_IO_BOARD = 6; //Board number assignment
	private static final int MAX_IO_BOARD = 9;
	
	public static final int MIN_L2_BOARD = 10;
	
	public static final int MIN_CPU_PORT = 0; //Safari port number assignment
	public static final int MAX_CPU_PORT = 3;
	public static final int MIN_IO_PORT = 0;
	public static final int MAX_IO_PORT = 1;
	
	/**
	 * bOnlyAction values for attachAddress and detachAddress: OFF and ON leave the repeaters'
	 * b-only mode untouched, CLEAR sets it to false and SET sets it to true.
	 */
	public static final int B_ONLY_OFF = 0;
	public static final int B_ONLY_ON = 1;
	public static final int B_ONLY_CLEAR = 2;
	public static final int B_ONLY_SET = 3;
	
	public static final int MIN_COMPONENT_NUM = 0;
	public static final int MAX_POWER_SUPPLY_NUM = 5;
	public static final int MAX_FAN_TRAY_NUM = 3;
	public static final int MAX_REPEATER_NUM = 3;
	public static final int MAX_SYSTEM_CONTROLLER_NUM = 1;
	public static final int MAX_REPEATER_PORT_NUM = 9;


	/**
	 * Maps a board slot to its entry in the system error array
	 * and to its epld mask bit.
	 */
	final static int[] board2Bit = {9, 10, 11, 1, 2, 3, 12, 13, 4, 5, 14, 15, 8, 0};
	/**
	 * board2Mask[i] always equals 1 << board2Bit[i], for example slot 10 maps to bit 14 and mask
	 * 0x4000. Both arrays are indexed by slot 0..13. probeHpu and pruneHpu use board2Bit to pick a
	 * repeater's entry in sysErrorArray, and the table never yields 6 or 7, the entries reserved
	 * for the controller ASICs.
	 */
	final static short[] board2Mask =
		{0x200, 0x400, 0x800, 0x2, 0x4, 0x8, 0x1000, 0x2000, 0x10, 0x20, 0x4000, (short)0x8000, 0x100, 0x1};
	/**
	 * Sixteen entries: the constructor fills 6 and 7, and probeHpu/pruneHpu set and clear repeater
	 * entries through board2Bit.
	 */
	public ErrorManagement[] sysErrorArray;

	
	/**
	 * Each row, reached through getSlotIndex of a level-1 board, lists PortPair links naming the
	 * l1 board, instance and port and the l2 board, instance and port; the l1Asic and l2Asic
	 * references stay null until registerAsic sets them.
	 */
	public PortPair[][] arLinks; //Static properties of the connections between the various ASICs in the system.
	public PortPair[][] sdcLinks;
	public PortPair[][] dxLinks;

	/**
	 * Read by probeHpus, pruneHpus and updateLeds; probeHpus and pruneHpus cast every entry to
	 * HpuPlace without a null check, so the list must be assigned and fully populated before they
	 * run.
	 */
	public Place[] placeList = null;

	/**
	 * Indexes into l2PlaceArray: repeater places of partition 0, of partition 1, and of all
	 * repeaters.
	 */
	public static final int PART_0_RPTRS = 0;//Id of repeaters assigned to partition 0
	public static final int PART_1_RPTRS = 1; 
	public static final int ALL_RPTRS = 2; 
	/**
	 * Three rows, null until assigned; getL2PlaceList returns these arrays themselves, and
	 * l2PlaceCheck and isL2Required assume the requested row is set.
	 */
	public Place[][] l2PlaceArray = {null, null, null};

	// System board places
	public static final Place C0_PLACE =
		new GlobalI2cPlace(0, "SB0", 0x10000, 2, 0, 0);
	public static final Place C1_PLACE =
		new GlobalI2cPlace(2, "SB1", 0x20000, 2, 1, 1);
	public static final Place C2_PLACE =
		new GlobalI2cPlace(4, "SB2", 0x40000, 2, 2, 0);
	public static final Place C3_PLACE =
		new GlobalI2cPlace(6, "SB3", 0x80000, 2, 3, 1);
	public static final Place C4_PLACE =
		new GlobalI2cPlace(8, "SB4", 0x100000, 2, 4, 0);
	public static final Place C5_PLACE =
		new GlobalI2cPlace(10, "SB5", 0x200000, 2, 5, 1);

	// I/O board places
	public static final Place IB6_PLACE = 
		new GlobalI2cPlace(12, "IB6", 0x400000, 5, 6, 0);
	public static final Place IB7_PLACE = 
		new GlobalI2cPlace(14, "IB7", 0x800000, 5, 7, 1);
	public static final Place IB8_PLACE = 
		new GlobalI2cPlace(16, "IB8", 0x1000000, 5, 8, 0);
	public static final Place IB9_PLACE = 
		new GlobalI2cPlace(18, "IB9", 0x2000000, 5, 9, 1);

	// Power supply places
	public static final Place PS0_PLACE =
		new GlobalI2cPlace(5, "PS0", 0x100, 6, 0, 0);
	public static final Place PS1_PLACE =
		new GlobalI2cPlace(7, "PS1", 0x200, 6, 1, 0);
	public static final Place PS2_PLACE =
		new GlobalI2cPlace(9, "PS2", 0x400, 6, 2, 0);
	public static final Place PS3_PLACE =
		new GlobalI2cPlace(11, "PS3", 0x800, 6, 3, 1);
	public static final Place PS4_PLACE =
		new GlobalI2cPlace(13, "PS4", 0x1000, 6, 4, 1);
	public static final Place PS5_PLACE =
		new GlobalI2cPlace(15, "PS5", 0x2000, 6, 5, 1);

	// Repeater places
	public static final String RP0_PLACE_NAME = "RP0";
	public static final String RP1_PLACE_NAME = "RP1";
	public static final String RP2_PLACE_NAME = "RP2";
	public static final String RP3_PLACE_NAME = "RP3";
	public static final Place RP0_PLACE =
		new GlobalI2cPlace(17, RP0_PLACE_NAME, 0x4000000, 3, 10, 0);
	public static final Place RP1_PLACE =	
		new GlobalI2cPlace(21, RP1_PLACE_NAME, 0x8000000, 3, 11, 0);
	/**
	 * Not final and not initialized here, so it is null until assigned; cbhPortName(12) calls
	 * toString on it.
	 */
	public static Place RP2_PLACE;
	public static final Place RP3_PLACE =	
		new GlobalI2cPlace(23, RP3_PLACE_NAME, 0x20000000, 3, 13, 1);
	
	public static final Place AC0_PLACE =
		new GlobalI2cPlace(20, "AC0", 0x8000, 9, 0, 4);
	public static final Place AC1_PLACE =
		new GlobalI2cPlace(22, "AC1", 1, 9, 1, 4);

	// System controller places
	public static Place LOCALSC_PLACE =
		new GlobalI2cPlace(24, "localSC", 0, 1, -1, 3);
	public static Place OTHERSC_PLACE =
		new GlobalI2cPlace(29, "otherSC", 0x40000000, 1, -1, 3);
	
	public static final Place ID0_PLACE =
		new GlobalI2cPlace(25, "ID0", 0x4000, 7, 0, 3);
	public static final Place FT0_PLACE =
		new GlobalI2cPlace(26, "FT0", 2, 4, 0, 2);
	public static final Place FT1_PLACE =
		new GlobalI2cPlace(30, "FT1", 4, 4, 1, 2);
	public static final Place FT2_PLACE =
		new GlobalI2cPlace(27, "FT2", 8, 4, 2, 2);
	public static final Place FT3_PLACE =
		new GlobalI2cPlace(31, "FT3", 16, 4, 3, 2);

	/**
	 * Shared by all instances and handed out by getFrames as-is, so callers see later changes.
	 */
	protected static Vector frames = new Vector (2);

	/**
	 * Registers itself as the static instance, reserves the sixteen error slots with the two
	 * controller ASICs at 6 and 7, and attaches a new PlatformManager as observer so postEvent
	 * reaches it. The manager is stored in the static field, so a second chassis replaces the
	 * first one's.
	 */
	public Chassis() {	
		instance = this;
		sysErrorArray = new ErrorManagement [16];
		sysErrorArray[6] = ScSbbcAsic.getInstance();
		sysErrorArray[7] = CbhAsic.getInstance();
		
		this.monitor = new PlatformManager(this);
		this.addObserver(monitor);
	}

	public PlatformManager getPlatformManager() {
		return monitor;
	}

	/**
	 * ORs the per-pair masks of l1a against every board in bArray; a null or empty array yields 0.
	 */
	public int buildDxMask(L1Hpu l1a, L1Hpu[] bArray) {
	    int ret = 0;
	    if (bArray == null) return 0;
	    for (int i = 0; i < bArray.length; i++) {
			ret |= buildDxMask(l1a, bArray[i]);
	    }
	    return ret;
	}

	/**
	 * Returns a bit for l1b relative to l1a: when l1a sits above l1b the bit is l1b.slot itself,
	 * otherwise it is moved down by shift. With shift 1, l1a.slot 5 and l1b.slot 2 give 1 << 2 =
	 * 0x4, while l1a.slot 2 and l1b.slot 5 give 1 << 4 = 0x10; equal slots take the shifted
	 * branch.
	 */
	protected int calcDxOring(L1Hpu l1a, L1Hpu l1b, int shift) {
	    if (l1a.slot > l1b.slot) {
		return 1 << l1b.slot;
	    } else {
		return 1 << (l1b.slot - shift);
	    }

	}

	public int maxGrid() {
		return maxGridIndex;
	}

	public abstract int[] decodeGlobalOring(L1Hpu l1a, int oring) throws IllegalParameterException;
	
	/**
	 * Take a mask of slot bits and return an int array of the set bit
	 * positions; positions at or above the local slot are offset by s.
 	 * @throws IllegalParameterException
	 */
	protected int[] decodeGlobalOrBits(L1Hpu l1a, int bits, int s) throws IllegalParameterException {

		// Only the low nine bits are examined, first to size the result and then to fill it. For
		// bits 0x9 with l1a.slot 2 and s 1, bit 0 stays 0 and bit 3 becomes 4, giving {0, 4}; a
		// mask with none of those nine bits set throws.
		int i;
		int slotCount = 0;
		int bit;
		for (i=0, bit=1 ; i< 9; i++, bit <<= 1) {
			if( (bit & bits) != 0 ) { slotCount++; }
		}		
		if( slotCount == 0 ) {
			throw new IllegalParameterException("Chassis.getBrdOring: No bits set in input");
		}

		int[] slots = new int[slotCount];
		int pos;
		for (i= 0, bit = 1, pos = 0; i<9; i++, bit <<= 1) {
			if( (bit & bits) != 0 ) {
				if (i < l1a.slot) {
					slots[pos++] = i;
				} else {
					slots[pos++] = i+s;
				}
			}
		}
		return slots;
	}

	/**
	 * Return the local port numbers connecting the passed l1 board to the passed l2 board
	 * Instance is used to determine which set of links between the l1 and the l2 are to be returned
	 */
	public int[] getDxL1Ports(int s, int inst, int l2board) throws IllegalParameterException {
	    // Scans only the dxLinks row of board s for pairs matching the board, instance and target
	    // repeater. Matches fill the array in the order found, and any unfilled entry stays -1.
	    int[] ports = new int[] {-1, -1};
	    int index = 0;
		PortPair pairs[] = dxLinks[getSlotIndex(s)];
	    for (int j = 0; j < pairs.length; j++) {
		if( (pairs[j].l1Board == s) && (pairs[j].l2Board == l2board) && (pairs[j].l1Inst == inst)) {
		    ports[index++] = pairs[j].l1Port;
		}
		if( index > 2 )
		    throw new IllegalParameterException("chassis.getDxSigGrp: too many port matches");
	    }
	    return ports;
	}

    public abstract int[] getDxL2Ports(int l2board);

	/**
	 * Collects the l1 port of each sdc link from l1Board to l2Board, stopping once two are stored;
	 * zero matches throws SoftwareError, and the result is trimmed to the number found, so it
	 * holds one or two ports.
	 */
	public int[] getSdcSigGrps(int l1Board, int l2Board) throws IllegalParameterException {
		int[] ret = new int[2];
		int count = 0;

		PortPair[] pairs = sdcLinks[getSlotIndex(l1Board)];

		for (int i = 0; i < pairs.length; i++) {
			if( (pairs[i].l1Board == l1Board) && (pairs[i].l2Board == l2Board)) {
				if (count > 1) break;
				ret[count++] = pairs[i].l1Port;
			}
		}

		if ((count < 1) || (count > 2)) {
			throw new SoftwareError("Chassis.getSdcSigGrps: illegal port count: "+count);
		}

		int[] ret2 = new int[count];
		for (int i = 0; i < count; i++) ret2[i] = ret[i];

		return ret2;
	}


	/**
	 *  Verify that the RP boards represent the needed resources
	 *  @param RP_Places
	 */
	public boolean isL2Adequate(Place[] RP_Places, Domain dom) {
		// Three checks in order: the list must exist, exactly getL2Req places must hold an Hpu
		// (more or fewer both fail), and every unit must be neither FAILED_TEST nor anything other
		// than ON_PREPPED. The first failure is logged to the domain and returns false.
		int i, count = 0;

		int l2Req = getL2Req();

		if( RP_Places == null) {
			dom.logErrorSC("No RP boards found for attach");
			return false;
		}

		for (i = 0; i < RP_Places.length; i++) {
			if( RP_Places[i].getHpu() != null ) count++;
		}
		if ( count != l2Req ) {
			dom.logErrorSC("Insufficient RP resources: Need " + l2Req + " have " + count);
			return false;
		}

		for (i = 0; i < RP_Places.length; i++) {
			if( RP_Places[i].getHpu().getTestStatus() == FAILED_TEST ) {
				dom.logErrorSC(RP_Places[i]+" failed");
				return false;
			} else if(RP_Places[i].getHpu().getState() != Hpu.ON_PREPPED ) {
				dom.logErrorSC(RP_Places[i]+" not prepared");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when boardNum equals the slot of any place in partition row partId; partId must be 0, 1
	 * or 2 and that row must already be assigned.
	 */
	public boolean isL2Required(int boardNum, int partId) {
		boolean isL2Req = false;
		Place[] reqL2Boards = l2PlaceArray[partId];
		for (int i = 0; i < reqL2Boards.length; i++) {
			if (boardNum == reqL2Boards[i].getSlot()) {
				isL2Req = true;
				break;
			}
		} 
		return isL2Req;
	}

	/**
	 * @returns the number of RP repeaters required to be present for attachAddress to succeed
	 */
	public abstract int getL2Req();

	public abstract void l2Configure(int board, int mode) throws HpuFailedException;

    /**
     * The base chassis always reports node 0.
     */
    public int getPlatformNodeID() {
        return 0;
    }


    public boolean getPartitionMode() {
    	return partitionMode;
    }


	/**
	 * Same as the two-argument form with domain checking on, so the change is persisted and
	 * refused while any board is in use.
	 */
	public void setPartitionMode(boolean mode) throws HpuFailedException, InterruptedException,
															InvalidOperationException {
		setPartitionMode(mode,true);
	}

	public void setPartitionMode(boolean mode, boolean ckDomain) 
								throws HpuFailedException, InterruptedException,
									InvalidOperationException {

		Partition part0 = null;
		Partition part1 = null;

		// Both partitions are looked up and locked together, because repeaters move from one to
		// the other.
		part0 = (Partition) TreeHelper.getInstance("Partition", 0);
		part1 = (Partition) TreeHelper.getInstance("Partition", 1);
		part0.getNode();
		part1.getNode();

		// The write permits of both partitions are held for the whole change, taken 0 then 1 and
		// released 1 then 0 in the finally block, which also runs on the early return below.
		try {
			part0.getWritePermit();
			part1.getWritePermit();

			// With checking on, an unchanged mode returns at once and any level-1 board at STANDBY
			// or above aborts the change. With checking off, the mode is applied even when
			// unchanged and is not written to NVCI.
			if( ckDomain ) {
				if( mode == partitionMode ) {
					return; // we are done
				}
	
				// cant set partition while any board is in use by a domain
				L1Hpu[] allBoards = (L1Hpu[])TreeHelper.getTypeArray("L1Hpu");
				for (int i=0; i<allBoards.length; i++) {
					if( allBoards[i].getState() >= Hpu.STANDBY ) {
						throw new InvalidOperationException(InvalidOperationException.EXR_PARTITION_DR,
																allBoards[i],null);
					}
				}
	
			}
			partitionMode = mode;
			if (ckDomain) {
				NvciHelper.putObject("partition-mode", partitionMode);
			}
			// An absent hostid-map-auto-mode property counts as true, so the host id map is
			// rebuilt unless the property is explicitly false.
			Boolean mapSet = NvciHelper.getBoolean("hostid-map-auto-mode");
			if (mapSet == null || mapSet.booleanValue()) { 
				IdProm.removeHostidMap();
				setHostidMap();
			}
	
			TreeNode parentNode;
			Partition partition;
	
			// Dual mode binds the partition-1 repeaters to partition 1, single mode binds them to
			// partition 0.
			if( partitionMode == true ) {
				partition = part1;
			} else { 
				partition = part0;
			}
			parentNode = partition.getNode();

			// recover initialization of dual mode first.
			boolean isDualDomain = partition.recoverDualDomain();

	
			// bind the partition 1 repeaters to the selected partition
			Place[] repeaters = getL2PlaceList(PART_1_RPTRS);
			L2Hpu rptr;
			// For each partition-1 repeater place holding a unit: its tree node is moved under the
			// chosen partition if needed, and a powered repeater is told its partition; in single
			// mode it also receives the dual-domain setting recovered above. Hardware failures
			// become HpuFailedException and parameter errors become SoftwareError, which ends the
			// change with both permits still released.
			for(int i = 0; i < repeaters.length; i++) {
				rptr = (L2Hpu)repeaters[i].getHpu();
				if ( rptr != null ) {
					TreeNode childNode = rptr.getNode();
					if ( childNode.getParent() != parentNode ) {
						logNoticeSC("Moving "+repeaters[i]+" to partition "+partition.instance);
						childNode.changeParent(parentNode);
					}
					try {
						if( rptr.getPower() ) {
							rptr.setPartition(partition);
						}
					} catch(FailedHwException he){
						throw new HpuFailedException("Chassis.setPartitionMode: "+he);
					} catch(IllegalParameterException ipe){
						throw new SoftwareError("Chassis.setPartitionMode: "+ipe);
					}

					// in single partition mode restore the dual domain setting
					if( ! partitionMode ) {
						try {
							if( rptr.getPower() ) {
								rptr.setDualDomain(isDualDomain);
							}
						} catch(HpuFailedException e){
							throw new HpuFailedException("Chassis.setPartitionMode: "+e);
						}
					}
				}
			}
	
			//reset pumps
			Place[] pumps = getL2PlaceList(ALL_RPTRS);
			L2Hpu pump;
			// Pump mode is set on every powered repeater of either partition; a failure is only
			// logged, so one repeater cannot stop the others from being updated.
			for(int i=0; i < pumps.length; i++){
				pump = (L2Hpu)pumps[i].getHpu();
				if ( pump != null ) {
					try {
						if( pump.getPower() ) {
							pump.setPumpMode(partitionMode);
						}
					} catch(HpuFailedException e) {
						//Just Log it and proceed
						logErrorSC("Chassis.setPartitionMode: " + e, 3, true,true);
					}
				}
			}
	
			// In dual mode partition 1's duality is recomputed from its active keyswitches, while
			// partition 0 recovers its own setting.
			if( partitionMode ) {
				updatePartitionDuality(part1);
				part0.recoverDualDomain();
			}
	
			if (partitionMode == true) {
				logNoticeSC(Msg.getMessage("Chassis.dual"));
			} else {
				logNoticeSC(Msg.getMessage("Chassis.single"));
			}
		} finally {
			part1.dropWritePermit();
			part0.dropWritePermit();
		}
	}

	/**
	 * Counts the domains under the partition's node whose keyswitch is in an active position and
	 * sets dual-domain only when more than one is active: two active domains give true, one or
	 * none give false.
	 */
	public static void updatePartitionDuality(Partition part) {
		Domain[] domains = (Domain[]) TreeHelper.getTypeArray("Domain",part.getNode());
		int active = 0;

		// count active domains
        for (int i = 0; i < domains.length; i++) {
			if( Keyswitch.positionIsActive(Keyswitch.get(domains[i])) ) active++;
        }
		part.setDualDomain(active>1);
	} // end 'updatePartitionDuality'


	public static void setAnnouncements(boolean flag) {
		bootCompleted = flag;
	}

	/***
	 * announce() will print the message if bootCompleted is true
	 * else call is dropped
	 */
	private void announce(String message) {
		// Prints only once setAnnouncements(true) has been called; earlier messages are dropped,
		// not queued.
		if( bootCompleted == true ) {
			StdIO.println(message);
		}
	}

	/**
	 * static construction method. return a SepromOp object that encapsulates the interface to the seprom
	 * for this particular place.
	 * @param place defines how we access the seprom device.
	 */
	public static SepromOps buildSops(Place place) {
		// The seprom access path depends on the place's FRU class: class 6 reads through a Pcf8574
		// expander into a PsAt24C64, class 12 uses the place's own SBBC ASIC and i2c address, and
		// every other class reads an At24C64 at base 0 on the controller's bus. The device is
		// stored in the place before the SepromOps wrapper is built, so the place must be an
		// HpuPlace, and for class 12 a LocalI2cPlace.
		ScSbbcAsic sc = ScSbbcAsic.getInstance();
		int bus = place.getI2cBus();
		int base;
		int etype = place.getFruClass();

		if( etype == 6 ) {
			// power supply seproms are read through a pcf8574 expander
			Pcf8574 pcf = new Pcf8574(sc, bus, (byte) 1);
        	At24C64 sprm = new PsAt24C64(sc,bus,pcf,(byte) 71,(byte) 2);
        	((HpuPlace)place).setSeprom(sprm);
        } else if( etype == 12 ) { 
			SbbcAsic sbbc = ((LocalI2cPlace)place).getSbbcAsic();
          	At24C64 sprm = new At24C64(sbbc,(byte)bus,((LocalI2cPlace)place).getI2cAddr());
        	((HpuPlace)place).setSeprom(sprm);
		} else {
			base  = 0;
			At24C64 sprm = new At24C64(sc, bus, (byte) base);
			((HpuPlace)place).setSeprom(sprm);
		}
		return new SepromOps(place);
	}

	/**
	 * build the Hpu for the board found at the passed place, according
	 * to the fru type read from its seprom
	 */
	public Hpu buildHpu(Place place) {
		SepromOps sops = buildSops(place);
		Hpu hpu = null; 
		int myEtype = sops.place.getFruClass();
		int fruType = sops.getFruType();
		// The board class is the second byte of the FRU type; for example 0x504 gives class 5,
		// matching an I/O place.
		int etype = (fruType >>> 8) & 0xff;

		// A mismatch yields null; only a non-zero class read from the seprom is warned about, so a
		// class of 0 returns null silently.
		if( etype != myEtype ) {
			// the board class does not match the place
			if( etype != 0 ) {
				String pathname = sops.place + ": " + "Chassis.buildHpu: ";
				String msgtxt = "WARNING: Found board of wrong class "
					+ etype + " expected " + myEtype;
				logWarningSC(pathname+msgtxt);
			}
			return null;
		}
		// Classes 2, 3, 5 and 6 pick a subclass by the full FRU type; unknown types are logged for
		// classes 2, 3 and 5 but silently give null for class 6. Class 4 always gives a FanHpu
		// whatever the low byte, class 7 also becomes idBoard, and any other class returns null.
		switch( myEtype ) {
			case 2:
				switch(fruType){
					case 0x201:
					case 0x204:
						hpu = new CpuHpu(sops,fruType);
						break;
					// Outside manufacturing mode this type yields null without any log entry.
					case 0x206:
						// only allowed in manufacturing mode
						if ( ScApp.isManufacturingMode() ) {
							hpu = new CpuHpu(sops,fruType);
						}
						break;
					default:
						logErrorSC(Msg.getMessage("Chassis.unkSysBoard",
							new Object[] {sops.place.getLabel(),Integer.toHexString(fruType)}));
						break;
				}
				break;
			case 3:
				switch(fruType){
					case 0x301:
					case 0x303:
						hpu = new L2Hpu(sops,fruType);
						break;
					default:
						logErrorSC(Msg.getMessage("Chassis.unkRepeaterBoard",
							new Object[] {sops.place.getLabel(),Integer.toHexString(fruType)}));
						break;
				}
				break;
			case 4:
				hpu = new FanHpu(sops,fruType);
				break;
			case 5:
				switch(fruType){
					case 0x501 :
						hpu = new SchizoPciIoHpu(sops,fruType);
						break;
					case 0x502 :
						hpu = new SchizoCpciIoHpu(sops,fruType);
						break;
					case 0x503 :	
						hpu = new SchizoSpCpciIoHpu(sops,fruType);
						break;
					case 0x504:
						hpu = new WciCpciIoHpu(sops,fruType);
						break;
					case 0x505:
						hpu = new WciSpCpciIoHpu(sops,fruType);
						break;
					case 0x507:
						hpu = new XmitsPciIoHpu(sops,fruType);
						break;
					default:
						logErrorSC(Msg.getMessage("Chassis.unkIOBoard",
							new Object[] {sops.place.getLabel(),Integer.toHexString(fruType)}));
						break;
				}
				break;
			case 6:
				switch(fruType){
					case 0x601 :
						hpu = new A123PsHpu(sops,fruType);
						break;
					case 0x602 :
						hpu = new A138PsHpu(sops,fruType);
						break;
					case 0x603 :
						hpu = new A145PsHpu(sops,fruType);
						break;
					case 0x604 :
						hpu = new A152PsHpu(sops,fruType);
						break;
					case 0x605 :
						hpu = new A153PsHpu(sops,fruType);
						break;
					case 0x606 :
						hpu = new A145EPsHpu(sops,fruType);
						break;
					case 0x609 :
						hpu = new A184PsHpu(sops,fruType);
						break;
					case 0x60a :
						hpu = new A185PsHpu(sops,fruType);
						break;
				}
				break;
			case 7:
				idBoard = new IdBoardHpu(sops,fruType);
				hpu = idBoard;
				break;
		}
		return hpu;
    }

    /**
	 * build and initialize an Hpu placed at
	 * the passed Place in the platform
	 * @param place
	 * @return Hpu
	 */
	public Hpu detectHpu(Place place) {
		// An occupied place is logged and its existing unit returned unchanged. Otherwise the
		// place is marked present before any check, so it stays marked even when null is returned
		// later.
		Hpu hpu = place.getHpu();
		int etype = place.getFruClass();

		if( hpu != null ) {
			String pathname = place + ": " + "Chassis.detectHpu: ";
			String msgtxt   = "already populated";
			logErrorSC(pathname+msgtxt);
			return hpu;
		}
		
		((HpuPlace)place).setPresent(true);
		// A class-1 place only triggers the other-controller hot-plug handling and never gets a
		// unit here.
		if (etype == 1) { 
			OtherSC.hotPlug(true);
			return null;
		}

		// Unpowered places are skipped, except power supplies, which are looked for whatever the
		// power state.
		if(!PowerManager.hasPower(place) && etype != 6) {
			//look for power_supply irregardless of power state
			return null;
		}

		ScSbbcAsic sc = ScSbbcAsic.getInstance();
		int bus = place.getI2cBus();
		// The i2c switch must be taken and unlocked before buildHpu can read the seprom behind it.
		I2cSwitch i2cSwitch =  new I2cSwitch(sc, bus, (byte) 7);
		((HpuPlace)place).setSwitch(i2cSwitch);

		try {
			i2cSwitch.takeControl();
			i2cSwitch.unlock();
		} catch(CommException cex) {
			// A power supply that cannot be reached is queued with the hot-plug monitor so it is
			// retried later; any other class is only logged.
			if (etype == 6) {
				//add to HotPlug handler
				HotPlugMonitor.addCheckPS(((HpuPlace)place).getPresenceMask(), place.toString());
			} else {
				logErrorSC(place+": Could not get i2cSwitch");
			}
			return null;
		}

		hpu = buildHpu(place);

		// A power supply whose unit cannot be built is also queued for retry; one that is built is
		// removed from that queue just below.
		if ( hpu == null ) {
			if (etype == 6) {
				//add to HotPlug monitor
				HotPlugMonitor.addCheckPS(((HpuPlace)place).getPresenceMask(), place.toString());
			}
			return null;
		}
		if (etype == 6) {
			//remove from HotPlug monitor
			HotPlugMonitor.endCheckPS(((HpuPlace)place).getPresenceMask());
		}

		// The unit is observed by the platform monitor before probing, so events posted during
		// probe and the hot-plug event below reach it.
		hpu.addObserver(monitor);
		probeHpu(hpu.getParentNode(place),hpu);

		// Hot-plug events and dynamic FRU record updates are only produced after boot; during
		// startup units are probed silently.
		if ( bootCompleted == true ) {
			// generate an event that announces a new fru
			hpu.postEvent(new SysEvent(place, SysEvent.EVENT_HOTPLUG, 17));
			hpu.updateDynFruRec(1);
		}
		return hpu;
	}

/**
 * Call detectHpu on every place matching the presence mask.
 * @param loc PresenceMask describing location of Hpu(s) to probe
 */

	public void probeHpus(int loc) {
		// A place is probed when loc shares any bit with its presence mask, so a place with mask
		// 0x2 is selected by loc 0x6 but not by 0x4. All fans are rechecked once, after the loop,
		// and only when at least one fan-tray unit was actually built.
		boolean hasFanProbed = false;
		Place place;
		for (int i = 0; i < placeList.length; i++) {
			place = placeList[i];
			if ( (loc & ((HpuPlace)place).getPresenceMask()) != 0 ) {
				if(place.getFruClass() == 4) {
					if (detectHpu(place) != null) {
						hasFanProbed = true;
					}
				} else {
					detectHpu(place);
				}
			}
		}
		if(hasFanProbed) {
			FanHpu.checkAllFans();
		}
	}

	/**
	 * Does nothing at this level; updateLeds and testLeds reach the chassis LEDs only through this
	 * method.
	 */
	public void setLeds(int r, int y, int g) {
	}

	/**
	 * Lights the LEDs of every powered unit, then of each CompactPCI LED device, then of the other
	 * controller through the first entry found under I2cSwitchOther, and finally of this chassis.
	 * Errors from the LED devices and the other controller are ignored so one unreachable device
	 * does not stop the rest.
	 */
	public static void testLeds() {
		//send msg to ALL boards turn LEDs on
		Place[] boards = PlaceHelper.findPlaces(0xffff, true);
		Hpu hpu;
		for(int i = 0; i < boards.length; i++) {
			hpu = boards[i].getHpu();
			if( hpu != null ) {
				hpu.setLeds(1,1,1);
			}
		}

		//broadcast to I2C boards
		CpciLed[] cpciBoards = (CpciLed[])TreeHelper.getTypeArray("CpciLed");
		if( cpciBoards != null ) {
			for(int i=0; i < cpciBoards.length; i++) {
				try {
					cpciBoards[i].write((byte)0x0);
				} catch(I2cException iex) {
					// do nothing
				}
			}
		}
		//send to other SC
		I2cSwitch[] switchArray =(I2cSwitch[])TreeHelper.getTypeArray("I2cSwitchOther");
		I2cSwitch oscs = null;
		if( switchArray != null && switchArray.length > 0) {
			oscs = switchArray[0];
			try {
				oscs.takeControl();
				ScCsr scCsr = 	
					new ScCsr(ScSbbcAsic.getInstance(),
					OTHERSC_PLACE.getI2cBus(), 
					(byte) 2);
				scCsr.setLeds(1,1,1);
			} catch(CommException ce) {
				// ignored
			} catch(FailedHwException he) {
				// ignored
			}
		}
		// set self from last
		instance.setLeds(1,1,1);
	}

	/**
	 * Starts with bit 0x4 set and ORs in the LED bits of each powered unit, stopping early once
	 * the low three bits are all set. The first LED is always lit, the second follows bit 0x2 and
	 * the third bit 0x1; a single unit reporting 0x1 gives val 0x5 and setLeds(1, 0, 1).
	 */
	public void updateLeds() {
        //loop thru all boards and read led value.
        //sum to yellow initial
        int val = 0x4;
		Hpu hpu = null;
		Place place;
		for (int i=0; i < placeList.length; i++) {
			place = placeList[i];
			if( place != null ) {
				hpu = place.getHpu();
				if( hpu != null  && hpu.hasPower() ) {
					val |= hpu.getLeds();
					if( ((val&7) == 7) ) {
						//fully allocated, break
						break;
					}
				}
			}	
		}
		int yellow = (val & 0x2) != 0 ? 1 : 0;
		int green = (val & 0x1) != 0 ? 1 : 0;
		setLeds(1,yellow,green);
	}

	/**
	 * set the error pause enable on all AR ASICs
	 * @param enable value passed to each AR ASIC
	 */
	public void setErrorPauseEnable(int enable) {
		// Each AR ASIC is set independently; a hardware failure is printed and the remaining ASICs
		// are still updated.
		ArAsic[] ar = (ArAsic[]) TreeHelper.getTypeArray("ArAsic");
		for (int i = 0; i < ar.length; i++) {
			try { 
				ar[i].setErrPauseEnable(enable);
			} catch(FailedHwException fhex) {
				StdIO.printStackTrace(fhex);
			}
		}
	}


	/**
	 *  remove the Hpus at all places matching the presence mask
	 */
	public void pruneHpus(int loc) {
		// The other controller's hot-plug handling is told of the removal before any board is
		// pruned.
		if((loc & ((HpuPlace)OTHERSC_PLACE).getPresenceMask()) != 0 ) OtherSC.hotPlug(false);

		int etype;
		Hwdb hwdb = Hwdb.getInstance();
		Place place;

		for (int i = 0; i < placeList.length; i++) {
			place = placeList[i];
			etype = place.getFruClass();

			if( (loc & ((HpuPlace)place).getPresenceMask()) != 0 ) {
				// Only for chassis type 0x701: when removing a fan tray leaves cooling short, the
				// message is a notice if hasPower(2) is false and a warning otherwise.
				if( etype == 4 ) {
					if ((this.type == 0x701) && (!FanHpu.checkFanCooling(place.getSlot())) ) {
							Object[] args = { place };
							if (!PowerManager.hasPower(2)) {
								logNoticeSC(Msg.getMessage("share.notInstalledNotice", args));
								logNoticeSC(Msg.getMessage("share.redundantCoolingNotAvail"));
							} else {
								logWarningSC(Msg.getMessage("share.notInstalledWarning", args));
								logWarningSC(Msg.getMessage("share.redundantCoolingNotAvail"));
							}
					} 
				}

				// LEDs are recomputed after each removal, so the chassis LED reflects the
				// remaining units even partway through the loop.
				pruneHpu(hwdb, place);
				updateLeds();
			}
		} 
	}

	public void registerAsic(Asic device,int board,int inst,int etype) {
		boolean match = false;
		// For class 3 (repeater side) every row of the chosen table is searched for matching l2
		// board and instance; otherwise only the row of this board is searched on the l1 side.
		// Every matching link is updated, not just the first.
		if( etype == 3 ) {
			PortPair[][] links;
			if(device instanceof ArAsic) {
				links = arLinks;
			} else if(device instanceof SdcAsic) {
				links = sdcLinks;
			} else if (device instanceof DxAsic) {
				links = dxLinks;
			} else {
				throw new SoftwareError("Chassis.registerAsic: Illegal ASIC type");
			}
			for(int i = 0; i < links.length; i++) {
				PortPair[] pairs = links[i];
				for(int j = 0; j < pairs.length; j++) {
					if( (pairs[j].l2Board == board) && (pairs[j].l2Inst == inst) ) {
						pairs[j].l2Asic = device;
						match = true;
					}
				}
			}
		} else {
			PortPair[] links;
			if(device instanceof ArAsic) {
				links = arLinks[getSlotIndex(board)];
			} else if(device instanceof SdcAsic) {
				links = sdcLinks[getSlotIndex(board)];
			} else if (device instanceof DxAsic) {
				links = dxLinks[getSlotIndex(board)];
			} else {
				throw new SoftwareError("Chassis.registerAsic: Illegal ASIC type");
			}
			for(int i = 0; i < links.length; i++) {
				if( (links[i].l1Board == board) && (links[i].l1Inst == inst) ) {
					links[i].l1Asic = device;
					match = true;
				}
			}
		}
		// A device that matched no link throws SoftwareError naming the board, instance, class and
		// device.
		if (match == false) {
			String eol = Msg.eol;
			String msg = eol+"Did not register device correctly: ";
			msg += "Board " + board + ", instance " + inst + " type, "+etype + eol ;
			msg += "Device = " + device.toString()+eol;
			throw new SoftwareError("Chassis.registerAsic: "+msg);
		}
	}

	/**
	 * Links are cleared by identity with the given device; a device not found anywhere is silently
	 * ignored.
	 */
	public void unregisterAsic(int board, Asic device, int etype) {
		if( etype == 3 ) {
			PortPair[][] links;
			if(device instanceof ArAsic) {
				links = arLinks;
			} else if(device instanceof SdcAsic) {
				links = sdcLinks;
			} else if (device instanceof DxAsic) {
				links = dxLinks;
			} else {
				throw new SoftwareError("Chassis.unregisterAsic: Illegal ASIC type");
			}
			for(int i = 0; i < links.length; i++) {
				PortPair[] pairs = links[i];
				for(int j = 0; j < pairs.length; j++) {
					if( (pairs[j].l2Asic == device) ) {
						pairs[j].l2Asic = null;
					}
				}
			}
		} else {
			PortPair[] links;
			if(device instanceof ArAsic) {
				links = arLinks[getSlotIndex(board)];
			} else if(device instanceof SdcAsic) {
				links = sdcLinks[getSlotIndex(board)];
			} else if (device instanceof DxAsic) {
				links = dxLinks[getSlotIndex(board)];
			} else {
				throw new SoftwareError("Chassis.unregisterAsic: Illegal ASIC type");
			}
			for(int i = 0; i < links.length; i++) {
				if( (links[i].l1Asic == device) ) {
					links[i].l1Asic = null;
				}
			}
		}
	}

	/**
	 * funct 1 prints every field of each link and funct 2 only the slots and ASICs; any other
	 * value prints an empty buffer. The printed index is the position within the row, so it
	 * restarts at 0 for each row.
	 */
	public void dumpLinks(PortPair[][] links, int funct) {
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < links.length; i++) {
			PortPair[] pairs = links[i];
			for(int j = 0; j < pairs.length; j++) {
				switch (funct){
					case 1:
						buffer.append("\tlinks["+j+"].l1Asic: ");
						buffer.append( pairs[j].l1Asic + Msg.eol);
						buffer.append("\tlinks["+j+"].l1Board: ");
						buffer.append( "" +pairs[j].l1Board + Msg.eol);
						buffer.append("\tlinks["+j+"].l1Inst: ");
						buffer.append( "" +pairs[j].l1Inst + Msg.eol);
						buffer.append("\tlinks["+j+"].l1Port: ");
						buffer.append( "" +pairs[j].l1Port + Msg.eol);
						buffer.append("\tlinks["+j+"].l2Asic: ");
						buffer.append( pairs[j].l2Asic + Msg.eol);
						buffer.append("\tlinks["+j+"].l2Board: ");
						buffer.append( "" +pairs[j].l2Board + Msg.eol);
						buffer.append("\tlinks["+j+"].l2Inst: ");
						buffer.append( "" +pairs[j].l2Inst + Msg.eol);
						buffer.append("\tlinks["+j+"].l2Port: ");
						buffer.append( "" +pairs[j].l2Port + Msg.eol);
						break;
					case 2:
						buffer.append("\tlinks["+j+"]: slot:  ");
						buffer.append(pairs[j].l1Board);
						buffer.append(", asic: "+pairs[j].l1Asic+Msg.eol);
						buffer.append("\tlinks["+j+"]: slot: ");
						buffer.append(pairs[j].l2Board);
						buffer.append(", asic: "+pairs[j].l2Asic+Msg.eol);
				}
			}
		}
		StdIO.println(buffer.toString());
	}

	/**
	 * flags selects tables by bit: 0x1 AR, 0x2 SDC, 0x4 DX; for example 5 dumps the AR and DX
	 * tables.
	 */
	public void dumpLinks(int flags, int funct) {
		if ((flags & 0x1) != 0) {
			StdIO.println("Dumping arLinks table:");
			dumpLinks(arLinks, funct);
		}
		if ((flags & 0x2) != 0) {
			StdIO.println("Dumping sdcLinks table:");
			dumpLinks(sdcLinks, funct);
		}
		if ((flags & 0x4) != 0) {
			StdIO.println("Dumping dxLinks table:");
			dumpLinks(dxLinks, funct);
		}
	}

   public void attachAddress(L1Hpu board, L2Hpu[] rptrs, int bOnlyAction) throws HpuFailedException {

		// Every AR link of the board must have its l1 ASIC registered, otherwise SoftwareError.
		// Links whose repeater ASIC is registered are enabled on both ends with the board's domain
		// mask only when the repeater is at ON_PREPPED or later and shares the board's partition
		// or is in analyzer mode; other links are skipped without a message.
		PortPair[] links = arLinks[getSlotIndex(board.slot)];
		ArAsic l1Ar, l2Ar;
		RepeaterHpu rptrHpu;
		for( int i = 0; i < links.length; i++ ) {
	  		l1Ar = (ArAsic)links[i].l1Asic;
	  		l2Ar = (ArAsic)links[i].l2Asic;
			int domainMask = board.getDomainMask();
	  		if( l1Ar == null ) {
				throw new SoftwareError("Chassis.attachAddress: Incomplete AR link table for board "
					+board.slot);
			}
			if (l2Ar != null) {
				// check prerequisites before attempting connection
				rptrHpu = (RepeaterHpu)l2Ar.getHpu();
				if ( rptrHpu == null) {
					throw new SoftwareError("Chassis.attachAddress: No parent Hpu for ASIC: "+l2Ar);
				}
				if (rptrHpu.getState() >= Hpu.ON_PREPPED) {
					try {
						if (l2Ar.getPartition()==board.getPartition() || l2Ar.analyzerMode) {
	  						l1Ar.setSafariPort(links[i].l1Port, domainMask, true);
	  						l2Ar.setSafariPort(links[i].l2Port, domainMask, true);
						}
	  				} catch(FailedHwException hex) {
	  					throw new HpuFailedException("Chassis.attachAddress: "+hex);
					} catch(IllegalParameterException ipe) {
						throw new SoftwareError("Chassis.attachAddress: "+ipe);
					}
				}
			}
		}

		// The b-only mode is changed between the AR and SDC steps and applied to every repeater in
		// rptrs.
		if(bOnlyAction != B_ONLY_OFF && bOnlyAction != B_ONLY_ON) {//do not change b-only mode if 0 or 1
			boolean bOnlyMode;
			if( bOnlyAction == B_ONLY_CLEAR) {
				bOnlyMode = false;
			} else {
				bOnlyMode = true;
			}
			for(int i = 0; i < rptrs.length; i++) {
				rptrs[i].setBOnlyMode(bOnlyMode);
			}
		}

		// now do sdc
		links = sdcLinks[getSlotIndex(board.slot)];
		SdcAsic l1Sdc, l2Sdc;
		// Same rules as the AR loop, except that analyzer mode does not allow a cross-partition
		// SDC link.
		for( int i = 0; i < links.length; i++ ) {
	  		l1Sdc = (SdcAsic)links[i].l1Asic;
	  		l2Sdc = (SdcAsic)links[i].l2Asic;
			int domainMask = board.getDomainMask();
	  		if( l1Sdc == null ) {
				throw new SoftwareError("Chassis.attachAddress: Incomplete SDC link table for board "
					+board.slot);
			}
			if (l2Sdc != null) {
				// check prerequisites before attempting connection
				rptrHpu = (RepeaterHpu)l2Sdc.getHpu();
				if ( rptrHpu == null) {
					throw new SoftwareError("Chassis.attachAddress: No parent Hpu for ASIC: "+l2Sdc);
				}
				if (rptrHpu.getState() >= Hpu.ON_PREPPED) {
					try {
						if (l2Sdc.getPartition()==board.getPartition()) {
	  						l1Sdc.setSafariPort(links[i].l1Port, domainMask, true);
	  						l2Sdc.setSafariPort(links[i].l2Port, domainMask, true);
						}
	  				} catch(FailedHwException hex) {
	  					throw new HpuFailedException("Chassis.attachAddress: "+hex);
					} catch(IllegalParameterException ipe) {
						throw new SoftwareError("Chassis.attachAddress: "+ipe);
					}
				}
			}
		}

   } // end 'attachAddress'

  public void attachData(L1Hpu board, L2Hpu[] rptrs) throws HpuFailedException {

		// Every l1 DX port is enabled first; communication errors there are ignored, parameter
		// errors become SoftwareError.
		PortPair[] links = dxLinks[getSlotIndex(board.slot)];
		DxAsic l1Dx, l2Dx;
		RepeaterHpu rptrHpu;
		int state;

		// first turn on every DX that we can
		for( int i = 0; i < links.length; i++ ) {
	  		l1Dx = (DxAsic)links[i].l1Asic;
	  		l2Dx = (DxAsic)links[i].l2Asic;
			int domainMask = board.getDomainMask();
	  		if( l1Dx == null ) {
				throw new SoftwareError("Chassis.attachData: Incomplete DX link table for board "
					+board.slot);
			}
			try {
	  				l1Dx.setSafariPort(links[i].l1Port, domainMask, true,true);
			} catch (CommException ce) {
				// ignored
			} catch(IllegalParameterException ipe) {
				StdIO.printStackTrace (ipe);
				throw new SoftwareError("Chassis.attachData: "+ipe);
			}
			// Input parity on the l1 port is disabled when there is no repeater ASIC, when the
			// repeater is not yet ON_PREPPED, or when the repeater is in another partition; only a
			// prepared repeater in the same partition gets its own port enabled.
			if( l2Dx == null ) {
				try {
					l1Dx.enableSafariInputParity(links[i].l1Port, false);
				} catch (FailedHwException hex) {
					throw new HpuFailedException("Chassis.attachData: "+hex);
				}
			} else {
				// check prerequisites before attempting connection
				rptrHpu = (RepeaterHpu)l2Dx.getHpu();
				if ( rptrHpu == null) {
					throw new SoftwareError("Chassis.attachData: No parent Hpu for ASIC: "+l2Dx);
				}
				state = rptrHpu.getState();
				if ( state < Hpu.ON_PREPPED) {
					// turn off in cbh asic connected to non-prepared repeaters
					try {
						l1Dx.enableSafariInputParity(links[i].l1Port, false);
					}catch (FailedHwException hex) {
						throw new HpuFailedException("Chassis.attachData: "+hex);
					}
				} else {
					try {

						if (l2Dx.getPartition()==board.getPartition()) {
		  					l2Dx.setSafariPort(links[i].l2Port, domainMask, true,true);
						} else {
		  					l1Dx.enableSafariInputParity(links[i].l1Port, false);
						}

			  		} catch(CommException hex) {
			  			throw new HpuFailedException("Chassis.attachData: "+hex);
					} catch(FailedHwException hex) {
						throw new HpuFailedException("Chassis.attachData: "+hex);
					} catch(IllegalParameterException ipe) {
						StdIO.printStackTrace (ipe);
						throw new SoftwareError("Chassis.attachData: "+ipe);
					}
				}
			}
		}
  }

	public void attachL1L1Address(L1Hpu board, L1Hpu[] allBoards, L2Hpu[] rptrs,
														boolean Init, boolean first, int domainMask) throws HpuFailedException {
		// Within the L1L1 config word, bits 16..25 are domain bits and bits 0..9 enable bits, one
		// per slot (see setL1L1Domain/setL1L1Enable). For slot 3, mask is 0x8 and the domain bit
		// is 1 << 19 = 0x80000.
		int domainBits = 0;
		int domainBits2 = 0;
		int partition = board.getDomain().instance; 
		int enableBits = 0;
		int mask = 1 << board.slot;

		// A board in domain 1 sets only its own domain bit when Init is true, otherwise all ten
		// (0x3ff0000). Any other domain clears the L1L1 domain of all boards and repeaters on the
		// first call and collects every board's domain bit.
		if( board.getDomain().instance == 1) {
			if( Init ) {
				domainBits |= 1 << (16 + board.slot);
			} else {
				domainBits |= 0x3ff << 16;
			}
		} else {
			if( first ) {
				for (int i = 0; i < allBoards.length; i++) {
					allBoards[i].clearL1L1Domain();
					domainBits |= 1 << (16+allBoards[i].slot);
				}
				for(int i = 0; i < rptrs.length; i++) {
					rptrs[i].clearL1L1Domain();
				}
			}
		}
		// Each board at STANDBY or above gets domainBits; boards in the same domain instance also
		// enable this board's slot and contribute their own enable bit, and boards in domain 1
		// contribute their domain bit to domainBits2.
		for (int i=0; i < allBoards.length; i++) {
			if (allBoards[i].getState() >= Hpu.STANDBY) {
				setL1L1Domain(allBoards[i], domainBits, true);
				if (allBoards[i].getDomain().instance==partition) {
					setL1L1Enable(allBoards[i], mask, true);
					enableBits |= 1 << allBoards[i].slot;
				}
				if( allBoards[i].getDomain().instance==1) {
					domainBits2 |= 1 << (16+allBoards[i].slot);
				}
			}
		}
		for (int i=0; i < rptrs.length; i++) {
			setL1L1Domain(rptrs[i], domainBits | domainBits2, true);
			setL1L1Enable(rptrs[i], mask, true);
		}
		// The board receives the combined domain bits and the enable bits of its same-domain peers
		// plus its own, matching what those peers were given above.
		setL1L1Domain(board, domainBits | domainBits2, true);
		setL1L1Enable(board, enableBits | mask, true);

		// verify that the settings are consistent.
		for (int i=0; i < allBoards.length; i++) {
			if (allBoards[i].getState() >= Hpu.STANDBY) {
				// check in the same domain for equivalence of l1l1 bits
				if( board.getDomain().instance == allBoards[i].getDomain().instance) {
					if(getL1L1Address(board)!=getL1L1Address(allBoards[i])) {
						logErrorSC("ASSERTION FAILED: getL1L1Address(board) != getL1L1Address(allBoards[i])", 3);
						logErrorSC("board " + board.slot + " l1l1 = " + Format.padx(getL1L1Address(board)), 3);
						logErrorSC("board " + allBoards[i].slot + " l1l1 = " + Format.padx(getL1L1Address(allBoards[i])), 3);
					}
				}
			}
		}
	} // end 'atachL1L1Address'

	public void attachL1L1Data(L1Hpu board, L1Hpu[] allBoards, L2Hpu[] rptrs) throws HpuFailedException {
		int dxMask;
		int domainMask=0;

		// domainMask is the same pause mask for the board's slot on every iteration; each active
		// board is given its DX mask toward board. The board itself then gets the OR of its masks
		// toward all boards and a pause mask built from all boards and repeaters.
		for (int i = 0; i < allBoards.length; i++) {
			if (allBoards[i].getState() >= Hpu.STANDBY) {
				dxMask = buildDxMask(allBoards[i], board);
				domainMask = L1Hpu.buildPauseMask(board.slot);
				allBoards[i].setL1L1Data(dxMask, domainMask, true);
			}
		}
		dxMask = buildDxMask(board, allBoards);
		domainMask = board.buildPauseMask(allBoards, rptrs);
		board.setL1L1Data(dxMask, domainMask, true);

	}


	public void detachAddress(L1Hpu board, L2Hpu[] rptrs, boolean retain, int bOnlyAction) throws HpuFailedException
	{
		PortPair[] links = arLinks[getSlotIndex(board.slot)];
		ArAsic l1Ar, l2Ar;
		RepeaterHpu rptrHpu;
		int state;

		for( int i = 0; i < links.length; i++ ) {
			l1Ar = (ArAsic)links[i].l1Asic;
			l2Ar = (ArAsic)links[i].l2Asic;
			if( l1Ar == null ) {
				throw new SoftwareError("Chassis.detachAddress: Incomplete Ar link table for board "
					+board.slot);
			}
			// Only links to a repeater ASIC in the board's partition, or in analyzer mode, are
			// disabled; a repeater not yet ON_PREPPED is logged and left alone. The l1 side is
			// disabled without a domain mask and the l2 side with the board's mask.
			if( (l2Ar != null) &&
			   ( (l2Ar.getPartition() == board.getPartition()) || (l2Ar.analyzerMode) ) ) {
				rptrHpu = (RepeaterHpu)l2Ar.getHpu();
				if ( rptrHpu == null) {
					throw new SoftwareError("Chassis.detachAddress: No parent Hpu for ASIC: "+l2Ar);
				}
				state = rptrHpu.getState();
				if (state < Hpu.ON_PREPPED) {
					logErrorSC("Chassis.detachAddress: L2Hpu not in proper state: "
						+Hpu.getStateString(state), 3);	
				} else {
					try {
						l1Ar.setSafariPort(links[i].l1Port, false);
						l2Ar.setSafariPort(links[i].l2Port, board.getDomainMask(), false);
					} catch(FailedHwException hex) {
						throw new HpuFailedException("Chassis.detachAddress: "+hex);
					} catch(IllegalParameterException ipe) {
						throw new SoftwareError("Chassis.detachAddress: "+ipe);
					}
				}
			}
		}

		// Each repeater drops its Safari port settings for the board's domain instance, even for
		// links skipped above.
		for(int i = 0; i < rptrs.length; i++) {
			rptrs[i].clearDomainSafariPort(board.getDomain().instance);
		}

		if(bOnlyAction != B_ONLY_OFF && bOnlyAction != B_ONLY_ON) {//do not change b-only mode if 0 or 1
			boolean bOnlyMode;
			if( bOnlyAction == B_ONLY_CLEAR) {
				bOnlyMode = false;
			} else {
				bOnlyMode = true;
			}
			for(int i = 0; i < rptrs.length; i++) {
				rptrs[i].setBOnlyMode(bOnlyMode);
			}
		}

		// now do links to sdc
		links = sdcLinks[getSlotIndex(board.slot)];
		SdcAsic l1Sdc, l2Sdc;
		for( int i = 0; i < links.length; i++ ) {
			l1Sdc = (SdcAsic)links[i].l1Asic;
			l2Sdc = (SdcAsic)links[i].l2Asic;
			// Unlike the AR loop, a missing ASIC is skipped and a missing parent unit is only
			// logged; the repeater side is disabled before the board side.
			if( (l1Sdc != null) && (l2Sdc != null)) {
				if( (l2Sdc.getPartition() == board.getPartition()) ) { 
					rptrHpu = (RepeaterHpu)l2Sdc.getHpu();
					if ( rptrHpu == null) {
						logErrorSC("Chassis.detachAddress: No parent Hpu for ASIC: "+l2Sdc, 3);
					} else {
						state = rptrHpu.getState();
						if (state < Hpu.ON_PREPPED) {
							logErrorSC("Chassis.detachAddress: L2Hpu not in proper state: "
								+Hpu.getStateString(state), 3);	
						} else {
							try {
								l2Sdc.setSafariPort(links[i].l2Port, board.getDomainMask(), false);
								l1Sdc.setSafariPort(links[i].l1Port, board.getDomainMask(), false);
							} catch(FailedHwException hex) {
								throw new HpuFailedException("Chassis.detachAddress: "+hex);
							} catch(IllegalParameterException ipe) {
								throw new SoftwareError("Chassis.detachAddress: "+ipe);
							}
						}
					}
				}
			}
		}

	}

  	public void detachData(L1Hpu board, L2Hpu[] rptrs) throws HpuFailedException
  {
		PortPair[] links = dxLinks[getSlotIndex(board.slot)];
		DxAsic l1Dx, l2Dx;
		RepeaterHpu rptrHpu;
		int state;

		// The l1 DX port is always disabled first, and here a communication error is fatal, unlike
		// in attachData.
		for( int i = 0; i < links.length; i++ ) {
			l1Dx = (DxAsic)links[i].l1Asic;
			if( l1Dx == null ) {
				throw new SoftwareError("Chassis.detachData: Incomplete Dx link table for board "
					+board.slot);
			}
			try { 
				l1Dx.setSafariPort(links[i].l1Port, board.getDomainMask(), false, false);
			} catch(CommException co) {
		  		throw new HpuFailedException("Chassis.detachData: "+co);
			} catch(IllegalParameterException ipe) {
				throw new SoftwareError("Chassis.detachData: "+ipe);
			}

			// Links without a repeater ASIC need nothing more; otherwise only a same-partition
			// repeater at ON_PREPPED or later has its port disabled, and an earlier state is only
			// logged.
			l2Dx = (DxAsic)links[i].l2Asic;
			if( l2Dx == null ) { continue; }
			// is asic in partition
			if( l2Dx.getPartition() == (board.getPartition()) ) { 
				rptrHpu = (RepeaterHpu)l2Dx.getHpu();
				if ( rptrHpu == null) {
					throw new SoftwareError("Chassis.detachData: No parent Hpu for ASIC: "+l2Dx);
				}
				state = rptrHpu.getState();
				if (state < Hpu.ON_PREPPED) {
					logErrorSC("Chassis.detachData: L2Hpu not in proper state: "
						+Hpu.getStateString(state), 3);	
				} else {
					try {
						l2Dx.setSafariPort(links[i].l2Port, board.getDomainMask(), false,false);
					} catch(CommException co) {
				  		throw new HpuFailedException("Chassis.detachData: "+co);
					} catch(IllegalParameterException ipe) {
						throw new SoftwareError("Chassis.detachData: "+ipe);
					}
				}
			}
		}
  } // end 'detachData'

	public void detachL1L1Address(L1Hpu board, L1Hpu[] allBoards, L2Hpu[] rptrs,
		boolean first, int flag) throws HpuFailedException
	{
		int domainBits, otherDomainBit;
		domainBits = otherDomainBit = 0; 

		// clear the board's l1l1 domain and enable bits
		setL1L1Address(board, -1, false, false);
		int mask = 1 << board.slot; 

		// flag 2 or 3 works on all ten domain bits, any other flag only on the board's own bit.
		if( (flag == 2) || (flag == 3)) {
			domainBits = 0x3ff << 16;
		} else {
			domainBits = 1 << (16 + board.slot);
		}

		if( allBoards.length != 0) {
			for(int i = 0; i < allBoards.length; i++) {
				// For every other board: on the first call a domain-1 board has domainBits set,
				// otherwise flags 0 and 2 clear them; same-domain boards also drop this board's
				// enable bit. otherDomainBit is left holding the bit of the last other board in
				// the array.
				if( board.slot != allBoards[i].slot ) {
					otherDomainBit = 1 << (16 + allBoards[i].slot);
					if( first && (allBoards[i].getDomain().instance == 1) ) {
						setL1L1Domain(allBoards[i], domainBits, true);
					} else if (flag == 2 || flag == 0) {
						setL1L1Domain(allBoards[i], domainBits, false);
					}
					if( (allBoards[i].getDomain().instance==board.getDomain().instance)	) {
						setL1L1Enable(allBoards[i], mask, false);
					}
				}
			}
		}

		// Repeaters: flag 3 sets domainBits, flag 2 clears them and then sets otherDomainBit, flag
		// 0 clears them, and flag 1 leaves domain bits untouched; every flag clears the board's
		// enable bit. With flag 2 and other boards at slots 1 and 4, otherDomainBit is 1 << 20.
		for(int i = 0; i < rptrs.length; i++) {
			if( flag == 3 ) {
				setL1L1Domain(rptrs[i], domainBits, true);
			} else if(  flag == 2 ) {

				setL1L1Domain(rptrs[i], domainBits, false);
				setL1L1Domain(rptrs[i], otherDomainBit, true);
			} else if(  flag == 0 ) {
				setL1L1Domain(rptrs[i], domainBits, false);
			}
			setL1L1Enable(rptrs[i], mask, false);
		}
	}

	public void detachL1L1Data(L1Hpu board, L1Hpu[] allBoards, L2Hpu[] rptrs) throws HpuFailedException
	{
		int dxMask;

		// Mirror of attachL1L1Data with false, except that the board itself is skipped in the
		// loop.
		for (int i = 0; i < allBoards.length; i++) {
			if( (board.slot != allBoards[i].slot) && (allBoards[i].getState()>=Hpu.STANDBY) ) {
				dxMask = buildDxMask(allBoards[i], board);
				int domainMask = L1Hpu.buildPauseMask(board.slot);
				allBoards[i].setL1L1Data(dxMask, domainMask, false);
			}
		}
		dxMask = buildDxMask(board, allBoards);
		int domainMask = board.buildPauseMask(allBoards, rptrs);
		board.setL1L1Data(dxMask, domainMask, false);
	}

	/**
	 * Read-modify-write of the repeater AR's L1L1 config restricted to bits 16..25, so enable bits
	 * in the same word are preserved.
	 */
	private void setL1L1Domain(RepeaterHpu rptr, int bits, boolean on) throws HpuFailedException {
		ArAsic ar = rptr.ar;

		if (ar == null ) throw new SoftwareError("Chassis.setL1L1Domain: ASSERTION FAILED: ar == null");

		try {
			int cf = ar.getL1L1Config();
			int b = bits & 0x3ff0000;
			if( on ) {
				cf |= b;
			} else {
				cf &= ~b;
			}
			ar.setL1L1Config(cf);
		} catch (FailedHwException hex) {
			throw new HpuFailedException("Chassis.setL1L1Domain: "+hex);
		}
	}

	/**
	 * Same read-modify-write but restricted to the enable bits 0..9.
	 */
	private void setL1L1Enable(RepeaterHpu rptr, int bits, boolean on)
		throws HpuFailedException
	{
		ArAsic	ar = rptr.ar;

		if (ar == null) throw new SoftwareError("Chassis.setL1L1Enable: ASSERTION FAILED: ar == null");

		try {
			int cf = ar.getL1L1Config();
			int b = bits & 0x3ff;
			if( on ) {
				cf |= b;
			} else {
				cf &= ~b;
			}
			ar.setL1L1Config(cf);
		} catch (FailedHwException hex) {
			throw new HpuFailedException("Chassis.setL1L1Enable: "+hex);
		}
	}

	/**
	 * Updates domain and enable fields in one write; each field's part of mask is set or cleared
	 * independently.
	 */
	private void setL1L1Address(RepeaterHpu rptr, int mask, boolean setDomain, boolean setEnable) throws HpuFailedException
	{
		ArAsic ar = rptr.ar;

		if( ar == null ) {
			logErrorSC("Chassis.setL1L1Address: ASSERTION FAILED: ar == null", 3);
		}

		try {
			int cfg = ar.getL1L1Config();
			if( setDomain ) {
				cfg |= (mask & 0x3ff0000);
			} else {
				cfg &= ~(mask & 0x3ff0000);
			}
			if( setEnable ) {
				cfg |= (mask & 0x3ff);
			} else {
				cfg &= ~(mask & 0x3ff);
			}
			ar.setL1L1Config(cfg);
		} catch (FailedHwException hex) {
			throw new HpuFailedException("Chassis.setL1L1Address: "+hex);
		}
	}

	/**
	 * Reads the config from the l1 AR ASIC on the first link of the board's AR row, so that row
	 * must be non-empty and registered.
	 */
	private int getL1L1Address(L1Hpu l1) throws HpuFailedException
	{
		PortPair pp[] = arLinks[getSlotIndex(l1.slot)];
		ArAsic    ar = (ArAsic)pp[0].l1Asic;

		if (ar == null) {
			logErrorSC("Chassis.getL1L1Address slot " + l1.slot + " ASSERTION FAILED: ar == null", 3);
		}

		int  r;
		try { 
			r = ar.getL1L1Config();
		} catch (FailedHwException hex) {
			String msg = "Chassis.getL1L1Address slot " + l1.slot +": ";
			throw new HpuFailedException(msg+hex);
		}

		return r;
	}

   /**
    * drains the queues of each board for the slots of all passed boards.
    * @param boards the boards to drain
    */
  public void drainQueues(L1Hpu[] boards) throws HpuFailedException
  {
	// Every board drains for all slots in the set, its own included.
	int[] slotid = new int[boards.length];
	for (int i = 0; i < boards.length; i++) {
		slotid[i] = boards[i].slot;
	}


	for( int j = 0; j < boards.length; j++ ) {
		boards[j].drainQueues(slotid);
	}

  }

		public void drainQueues(L1Hpu[] drainingBoards, L1Hpu[] queueBoards) throws HpuFailedException {
			// Only the boards in drainingBoards drain, and only for the slots of the boards in
			// queueBoards.
			int[] slotid = new int[queueBoards.length];
			for (int i = 0; i < queueBoards.length; i++) {
					slotid[i] = queueBoards[i].slot;
			}
			for(int j = 0; j < drainingBoards.length; j++) {
				drainingBoards[j].drainQueues(slotid);
			}
	}

   public void setLoopBackMode(L1Hpu board, boolean loopBackMode) throws FailedHwException, InvalidOperationException {
		// A board without a domain is treated as belonging to the isolated domain.
		int slot = board.slot;
		Domain domain = board.getDomain();
		if(domain == null)
			domain = IsolatedDomain.getInstance();
		int partId;
		// A domain with no tree node uses partition 0's repeaters if all are powered, otherwise
		// partition 1's, otherwise throws. A domain with a node must use its own partition's
		// repeaters, and those must all be powered.
		if(domain.getNode() == null){
			if(l2PlaceCheck(PART_0_RPTRS))
				partId = PART_0_RPTRS;
			else if(l2PlaceCheck(PART_1_RPTRS))
				partId = PART_1_RPTRS;
			else
				throw new InvalidOperationException(InvalidOperationException.EXR_TEST_NEED_L2_RPTR,
							board, null);
		}
		else {
			int partNum = domain.getPartition().instance;
			if( partNum == 0) {
				partId = PART_0_RPTRS;
			}
			else {
				partId = PART_1_RPTRS;
			}
			if(!l2PlaceCheck(partId))
				throw new InvalidOperationException(InvalidOperationException.EXR_TEST_NEED_L2_RPTR,
							board, null);
		}
		PortPair[] pp = arLinks[getSlotIndex(slot)];
		Place[] l2BoardList = getL2PlaceList(partId);
		ArAsic arAsic = board.ar;
		RepeaterHpu l2Hpu;
		int boardId;
		// l2PlaceCheck has confirmed each listed place holds a powered unit, so getHpu is not null
		// here. Every AR link from the board to one of those repeaters has its l1 port set with
		// domain mask 0 and the loop-back flag.
		for(int i = 0; i < l2BoardList.length; i++) {
			l2Hpu = (RepeaterHpu)l2BoardList[i].getHpu();
			boardId = l2Hpu.slot;
			for(int j = 0; j < pp.length; j++) {
				if(pp[j].l2Board == boardId)
					arAsic.setSafariPort(pp[j].l1Port, 0, loopBackMode);
			}
		}
	}

	// these methods maintain the domain each board is assigned to
	// in the assigned-list NVCI property.
	public static void setNvciDomain(Place place, Domain domain) {
		// Each entry keeps the slot in the low 8 bits and the domain id from bit 28 up; slot 3
		// with domain id 2 becomes 0x20000003, and a null domain stores 0. A missing property
		// starts from ten entries holding slots 0..9 with no domain. Only the first entry for the
		// slot is updated and written back, and an unknown slot throws without writing.
		int[] list = NvciHelper.getIntArray("assigned-list");
		int slot = place.getSlot();
		getNvciDomain(place);
		int domainId = (domain==null) ? 0 : domain.getDomainId();
		if( list == null ) {
			// assign default list of slots
			list = new int[MAX_IO_BOARD+1];
			for(int i = 0; i < list.length; i++) {
				list[i] = i;
			}
		}
		boolean found = false;
		for(int i = 0; i < list.length; i++) {
			if( (list[i] & 0xff) == slot ) {
				list[i] = domainId << 28;
				list[i] += slot;
				NvciHelper.putObject("assigned-list",list);
				found = true;
				break;
			}
		}
		if( found == false ) {
			throw new RuntimeException("Chassis.setNvciDomain: board "+slot+
				" not found in assigned-list NVCI property");
		}
	}
		
	/**
	 * The stored field minus one selects a letter from A: 0x20000003 gives id 1 and domain B,
	 * while a field of 0 gives -1 and is skipped as unassigned. A missing property or no assigned
	 * entry for the slot returns null.
	 */
	public static Domain getNvciDomain(Place place) {
		int[] list = NvciHelper.getIntArray("assigned-list");
		int slot = place.getSlot();
		Domain domain = null;
		if( list == null ) {
			return null;
		}
		for(int i = 0; i < list.length; i++) {
			// extract the word representing the slot id from it
			int slotId = list[i] & 0xff;
			// extract domain field from upper 4 bits.
			int id = (list[i] >>> 28) - 1;

			if( id >= 0 &&
				slotId == slot)
			{
				domain = Domain.getDomain(String.valueOf((char) ('A'+ id)));
				break;
			} 
		}
		return domain;
	}

    private void probeHpu(TreeNode parent,Hpu hpu){
        boolean ok = false;
        TreeNode node;

		// does the place assert membership to any domain?
		if((hpu instanceof L1Hpu) == true) { 
			Domain domain = getNvciDomain(hpu.place);
			if( domain != null ) {
				TreeNode domainNode = domain.getNode();
				if( domainNode != null ) {
					// we have a domain defined for this place.
					parent = domainNode;
				}
				hpu.setCliState(Hpu.CLI_ASSIGNED);
				hpu.addObserver(domain.monitor);
			} else {
				hpu.setCliState(Hpu.CLI_AVAILABLE);
			}
		}
        try {
			// fillHpu needs the node that add returns, and a repeater's SRAM state is read before
			// probe during startup only.
			node = TreeHelper.add(parent, hpu);
            hpu.fillHpu(node);
			// during startup, read the repeater state out of its sram
			if((hpu instanceof RepeaterHpu) && (bootCompleted == false)) {
				((RepeaterHpu)hpu).readStateFromSram();
			}
            hpu.probe();
            ok = true;
			// A successful repeater probe records it in sysErrorArray and sets its EPLD mask from
			// the slot tables.
			if (hpu instanceof RepeaterHpu) {
				RepeaterHpu rptrAbox = (RepeaterHpu)hpu;
				sysErrorArray[board2Bit[rptrAbox.slot]] = rptrAbox;
				rptrAbox.setEpldMask(board2Mask[rptrAbox.slot]);
			}
        } catch (HpuFailedException e) {
            String pathname = hpu.hwPathname() + "Chassis.probeHpu: ";
			String msgtxt   = "unit failed: "+e;
			logErrorSC(pathname + msgtxt, 3, true, true);
        } catch (Exception ex) {
			StdIO.printStackTrace (ex);
            String pathname = hpu.hwPathname() + "Chassis.probeHpu: ";
			String msgtxt   = "unit failed: " + ex;
			logErrorSC(pathname + msgtxt, 3);
        }
		if( ok == true ) {
			if( hpu.getSlotType() == 4 ) {
				hpu.initAllLeds(bootCompleted);
			} else {
				hpu.initAllLeds(false);
			}
		}
		hpu.addToPowerManager();
    }

	//prunes only one hpu

	public void pruneHpu(TreeNode parent, Place place)
	{
		// The place's Hpu reference is cleared in every case, even when no unit was found.
		Hpu hpu = TreeHelper.getInstance(parent, place);
		if (hpu == idBoard) idBoard = null;

		// Teardown order: handles invalidated, environment monitoring stopped, a fan's pending
		// status task cancelled, a repeater's ASICs unregistered and its error slot cleared, a COD
		// license released for a COD level-1 board, then the tree node removed.
		if( hpu != null ) {
			hpu.node.invalidateHandle();
        	hpu.node.destroyChildrenHandles();

			EnvironmentalDB.unRegisterHpu(hpu);
			if( hpu.getSlotType() == 4 ) {
				((FanHpu)hpu).cancelFanStatusDelayTask();
			}

			if (hpu instanceof RepeaterHpu) {
				int board = place.getSlot();
				((RepeaterHpu)hpu).unregisterAsics();
				sysErrorArray[board2Bit[board]] = null;
				if ((hpu instanceof L1Hpu) && (hpu.isCodBoard())) {
					ManageCod.releaseLicense((L1Hpu)hpu);
				}
			}
			TreeNode childNode = parent.findNode(hpu);
			childNode.removeFromParent();
		}

		((HpuPlace)place).setHpu(null);

		// The removal event is posted before deleteObservers; in the reverse order no observer
		// would receive it. Power supplies leave the power manager as supplies and all other units
		// as clients, and removing a fan tray rechecks the fans only while power 0 or 1 is on.
		if( hpu != null ) {
			// announce the removal
			hpu.postEvent(new SysEvent(place, SysEvent.EVENT_HOTPLUG, 16));
			// remove all established connections from the observer queue
			hpu.deleteObservers();
			int etype = place.getFruClass();
			if( etype == 6 ) {
				PowerManager.removePowerSupply((PsHpu)hpu);
			} else {
				PowerManager.removeClient(hpu);
			}

			// a fan tray was removed: recheck the fans
			if ( etype == 4 ) {
				if (PowerManager.hasPower(0) || PowerManager.hasPower(1)){
					FanHpu.checkAllFans();
				}
			}
		}
	}

    /**
     * The base chassis reports a margin of 0.
     */
    int getMargin() {
		return 0;
	}

	int getMargin(PowerCtl pw) throws HpuFailedException{
		return pw.getMargin();
	}

    public int getTestStatus() {
        return testState;
    }

	/*
     *  This method returns true if and only if device is not in the
     *  TESTING_FAILED state.
     */
    public boolean isAccessible() {
        // Only FAILED_TEST makes the chassis inaccessible; every other state, including
        // NOT_TESTED, counts as accessible.
        if( testState == FAILED_TEST)
            return false;
        else
            return true;
    }

    void probeBoard(L1Hpu l1) { }

/**
 * setArbSync
 * call down to the arbitration engines for specified level 1 board
 */
	public void setArbSync(L1Hpu l1, Domain domain, boolean enable)
		throws HpuFailedException
	{
		l1.setArbSync(domain, enable);
	}

	public void setArbSync(L1Hpu[] l1, Domain domain, boolean enable) throws HpuFailedException {
 		for(int i = 0; i< l1.length; i++) {
			setArbSync(l1[i], domain, enable);
		}
	}
	
	/**
	 * A null array is ignored and null entries are logged and skipped, so the remaining repeaters
	 * are still set.
	 */
	public void setArbSync(L2Hpu[] rptrs, Domain domain, boolean enable) throws HpuFailedException {
		if (rptrs != null) {
			for(int i = 0; i< rptrs.length; i++) {
				if (rptrs[i] != null) {
					rptrs[i].setArbSync(domain, enable);
				} else {
					logErrorSC("Chassis.setArbSync: L2List entry " + i + " was null", 3);
				}
			}
		}
	}

/** 
 * setLockStepMode
 * operate specified board in lock-step mode with other side.
 */
	void setLockStepMode(L1Hpu l1, boolean mode) {
		l1.setLockStepMode(mode);
	}

	void setMargin(int marg){ }
	void setMargin(PowerCtl pw, int newTemp){ }

	public void setSyncPause(L1Hpu l1, boolean mode)
		throws HpuFailedException
	{
		l1.setSyncPause(mode);
	}

	public void setSyncPause(L1Hpu[] l1, boolean mode) throws HpuFailedException {
 		for(int i = 0; i< l1.length; i++) {
			setSyncPause(l1[i], mode);
		}
	}
/**
 * setSafArbPause
 * call down to the arbitration engines for specified level 1 board
 */
	public void setSafArbPause(L1Hpu l1, boolean enable)
		throws HpuFailedException
	{
		l1.setSafArbPause(enable);
	}

	public void setSafArbPause(L1Hpu[] l1, boolean enable) throws HpuFailedException {
 		for(int i = 0; i< l1.length; i++) {
			setSafArbPause(l1[i], enable);
		}
	}
    /**
     * Out-of-range values are dropped silently, leaving the previous state in place.
     */
    public void setTestStatus(int status) {
        if(status < MIN_TEST_STATE || status > MAX_TEST_STATE) {
            return;
        }
        testState = status;
    }

  	void testLBist(L1Hpu l1) throws JtagException,HpuFailedException{
    	l1.testLBist();
  	}

/**
 * testInterConnect: run all phases of interconnect test on the indicated boards
 * between this l1 and the others.
 * @param rptr
 * @param allRptrs possible new slaves
 * @param boards repeater boards
 * @param timeout in mS
 * @param full run every pattern of the ict table
 */
	public synchronized void testInterConnect(RepeaterHpu rptr, RepeaterHpu[] allRptrs, RepeaterHpu[] boards, int timeout, boolean full)
		throws HpuFailedException, IllegalParameterException
	{
		// The parameters are cast to their concrete arrays, so a repeater array of another runtime
		// type throws ClassCastException. Being synchronized, only one interconnect test runs per
		// chassis at a time. A failing preICT or postICT only marks the unit FAILED_TEST, and all
		// four passes run in order regardless.
		L1Hpu l1 = (L1Hpu)rptr;
		L1Hpu[] allBoards = (L1Hpu[])allRptrs;
		L2Hpu[] disconnectedBoards = (L2Hpu[])boards;

		rptr.verifyInterConnect((RepeaterHpu)l1);

		try { 
			l1.preICT();
		} catch(HpuFailedException hfe) {
			rptr.setTestStatus(FAILED_TEST);
		}
		pass1ICT(l1, allBoards,disconnectedBoards, timeout,full);
		pass2ICT(l1, disconnectedBoards, timeout);
		pass3ICT(l1, allBoards, timeout);
		pass4ICT(l1, allBoards, disconnectedBoards, timeout);
		try {
			l1.postICT();
		} catch(HpuFailedException hfe) {
			rptr.setTestStatus(FAILED_TEST);
		}
	}

	/**
	 * AR and SDC pass: clear errors, synchronize slaves and then the master, start the slave
	 * generators, then run patterns from ictTable.
	 */
	private void pass1ICT(L1Hpu master, L1Hpu[] allBoards, L2Hpu[] disconnectedBoards, int timeout, boolean full)
		throws HpuFailedException, IllegalParameterException 
	{
		// setup system controller
		master.pass1ClearInterConnectErr();

		// setup slaves
		if(allBoards != null ) {
			for (int i = 0; i < allBoards.length; i++) {
				allBoards[i].pass1SetSlaveSync(master.slot, true);
			}
		}
		if(disconnectedBoards != null) {
			for (int i = 0; i < disconnectedBoards.length; i++) {
				disconnectedBoards[i].pass1SetSlaveSync(master.slot, true);
			}
		}
		// setup master
		master.pass1SetMasterSync(allBoards, disconnectedBoards, true);

		// kick off pattern generator on slaves
		int pattern = -1515890086;
		// 0xa5a5a5a5

		if (allBoards != null) {
			for (int i = 0; i < allBoards.length; i++) {
				allBoards[i].pass1StartSlaveICT(master);
			}
		}
		if (disconnectedBoards != null) {
			for (int i = 0; i < disconnectedBoards.length; i++) {
				disconnectedBoards[i].pass1StartSlaveICT(master.slot);
			}
		}

		int cDelay = timeout;

		int count = 1;
		// full runs all twenty ictTable patterns, otherwise only the first.
		if( full ) count = ictTable.length;

		// Each pattern starts the master, waits timeout milliseconds (an interrupt only shortens
		// the wait), checks, and stops the master. A non-zero AR word (index 0) or SDC word (index
		// 1) triggers a retest and ends the pattern loop early.
		for(int j = 0; j < count; j++) {
			master.pass1StartMasterICT(allBoards, disconnectedBoards, ictTable[j]);
			try {
					Thread.currentThread().sleep(cDelay);
			}catch (java.lang.InterruptedException ex) {
			}
			boolean needToRetest = false;
			int[] arSed = master.pass1CheckInterConnectTest(allBoards, disconnectedBoards);
            if(arSed[0] != 0) {
				master.pass1RetestAr(arSed[0]);
                needToRetest = true;
            }
            if(arSed[1] != 0) {
				master.pass1RetestSdc(arSed[1]);
                needToRetest = true;
            }
			master.pass1StopMasterICT(allBoards, disconnectedBoards);
			if (needToRetest) break;
		}
		// Slaves are stopped after the pattern loop, however it ended.
		if (allBoards != null) {
			for (int i = 0; i < allBoards.length; i++) {
				allBoards[i].pass1StopL1SlaveICT();
			}
		}
		if (disconnectedBoards != null) {
			for (int i = 0; i < disconnectedBoards.length; i++) {
				disconnectedBoards[i].pass1StopL2SlaveICT(master.slot);
			}
		}
	}

// ict for dx
	private void pass2ICT(L1Hpu l1, L2Hpu[] disconnectedBoards, int timeout)
		throws HpuFailedException, IllegalParameterException
	{
		int master_pattern;
		int slave_pattern;

		int[] startMatrix;
		int[] failMatrix;
		int[] triedAlready = new int[l1.getDxCount()];

		master_pattern = -1;

		// The DX pass needs repeater boards; with none it returns before touching any hardware.
		if(disconnectedBoards  == null) { return;}

		startMatrix = l1.pass2StartMasterICT(disconnectedBoards, master_pattern, triedAlready);
		failMatrix = l1.pass2CheckInterConnectTest(disconnectedBoards);
		// Every DX index is passed to pass2RetestDx whether or not it failed; only non-zero
		// entries are logged as stuck.
		for(int i = 0; i < failMatrix.length; i++) {
			if( failMatrix[i] != 0 ) {
				logErrorSC("Chassis.pass2ICT: Slot " + l1.slot +" Dx "+i+" Stuck at testing failed",3);
			}
			l1.pass2RetestDx(i, failMatrix[i],startMatrix[i]);
		}
		l1.pass2StopMasterICT(disconnectedBoards);

		slave_pattern = -1515890086; 
		// 0xa5a5a5a5

		for(int i = 0; i < disconnectedBoards.length; i++) {
			disconnectedBoards[i].pass2StartSlaveICT(l1.slot, slave_pattern);
		}

		// The second phase passes the first phase's fail matrix in place of triedAlready and waits
		// timeout before checking, unlike the first phase.
		startMatrix = l1.pass2StartMasterICT(disconnectedBoards, slave_pattern,failMatrix);

		try {
				Thread.currentThread().sleep(timeout);
		}catch (java.lang.InterruptedException ex) {
		}
		failMatrix = l1.pass2CheckInterConnectTest(disconnectedBoards);

		for(int i = 0; i < failMatrix.length; i++) {
			l1.pass2RetestDx(i, failMatrix[i], startMatrix[i]);
		}

		l1.pass2StopMasterICT(disconnectedBoards);
		for (int i = 0; i < disconnectedBoards.length; i++) {
			disconnectedBoards[i].pass2StopL2SlaveICT(l1.slot);
		}
	}

	private void pass3ICT(L1Hpu master, L1Hpu[] slaves, int timeout) throws HpuFailedException, IllegalParameterException {

		DxPortMatch [][] portMatch;
		// 0xa5a5a5a5
		int slave_pattern = -1515890086;

		int dxCt = master.getDxCount();

		// L1-to-L1 DX pass: needs at least one slave. On a system board DX 0 is skipped, so its
		// other DX instances are the ones tested.
		if (slaves == null) return;
		if (slaves.length == 0) return;

		for (int i = 0; i < dxCt; i++) {
			// dx0 of a system board is skipped
			if ( master.isSysBoard() ){
				if (i == 0)continue;
			}

			portMatch = master.buildPortMatchArray(i,slaves);


			// Slave and master sync are asserted and then released before the slaves start
			// generating.
			for(int j = 0; j < slaves.length; j++) {
				slaves[j].pass3SetSlaveSync(master.slot, portMatch[j], true);
			}
			master.pass3SetMasterSync(slaves, i, true);

			for(int j = 0; j < slaves.length; j++) {
				slaves[j].pass3SetSlaveSync(master.slot, portMatch[j], false);
			}
			master.pass3SetMasterSync(slaves, i, false);
			
			for(int j = 0; j < slaves.length; j++) {
				slaves[j].pass3StartSlaveICT(master, portMatch[j]);
			}

			int xmask;
			master.pass3SetPattern(slave_pattern, i);
			master.pass3ClearInterConnectErr(i);
// run test for first pattern

			xmask = master.pass3CheckInterConnectTest(i, " pass 3 ");

			int bitCt = slaves.length;
			boolean [] slaveFailed = new boolean[bitCt];
			for(int n =0; n <slaveFailed.length;n++) slaveFailed[n] = false;

			int failed[];

			// Error masks are turned into slot numbers by decodeGlobalOring and matched to slaves
			// by slot, so a slave is marked if either pattern flags it.
			if (xmask != 0) {
				failed = decodeGlobalOring(master, xmask);
				for(int q = 0; q < failed.length; q++) {
					for(int z = 0; z < slaves.length; z++) {
						if( failed[q] == slaves[z].slot ) {
							slaveFailed[z] = true;
						}
					}
				}
			}

			// The second pattern is the bitwise inverse of the first, so each line is driven both
			// ways.
			int pattern2 = ~slave_pattern;
			master.pass3SetPattern(pattern2, i);
			master.pass3ClearInterConnectErr(i);

			// run test for second pattern
			int enhancedModeErrMask;
			enhancedModeErrMask = master.pass3CheckInterConnectTest(i, " pass 3 ");
			if (enhancedModeErrMask != 0) {
				failed = decodeGlobalOring(master, enhancedModeErrMask);
				for(int q = 0; q < failed.length; q++) {
					for(int z = 0; z < slaves.length; z++) {
						if( failed[q] == slaves[z].slot ) {
							slaveFailed[z] = true;
						}
					}
				}
			}
			int nSlaves = 0;
			for (int q = 0; q<slaveFailed.length; q++) {
				if( slaveFailed[q] == true) {
					nSlaves++;
				}
			}

			// No flagged slave simply stops the test; otherwise the DX is resynchronized under
			// pattern 0xffff and rechecked with both patterns, and any remaining error mask goes
			// to pass3RetestDx.
			if (nSlaves == 0){
				master.pass3StopMasterICT(i);
				for(int j = 0; j < slaves.length; j++) {
					slaves[j].pass3StopL1SlaveICT(portMatch[j]);
				}
			} else {
				// resync and retest the dx
				L1Hpu[] failedSlaves = new L1Hpu[nSlaves];
				int c = 0;
				for(int z = 0; z < slaves.length; z++) {
					if( slaveFailed[z] == true ) {
						failedSlaves[c++] = slaves[z];
					}
				}
				master.pass3SetPattern(0xffff, i);
				for(int j = 0; j < slaves.length; j++) {
					slaves[j].pass3SetSlaveSync(master.slot, portMatch[j], true);
				}
				master.pass3SetMasterReSync(slaves, i, true);
				for(int j = 0; j < slaves.length; j++) {
					slaves[j].pass3SetSlaveSync(master.slot, portMatch[j], false);
				}
				master.pass3SetMasterSync(slaves, i, false);
				master.pass3SetPattern(pattern2, i);
				master.pass3ClearInterConnectErr(i);
				xmask = master.pass3CheckInterConnectTest(i, " pass 3 ");

				if (xmask != 0) { master.pass3RetestDx(i, xmask);}

				// Inverting pattern2 gives back the first pattern, so the retest covers both
				// polarities.
				pattern2 = ~pattern2;
				master.pass3SetPattern(pattern2, i);
				master.pass3ClearInterConnectErr(i);
				xmask = master.pass3CheckInterConnectTest(i, " pass 3 ");
				if (xmask != 0) { master.pass3RetestDx(i, xmask); }

				master.pass3StopMasterICT(i);
				// and for all slaves
				for(int j = 0; j < slaves.length; j++) {
					slaves[j].pass3StopL1SlaveICT(portMatch[j]);
				}
			}
		}
    } // end 'pass3ICT'

    private void pass4ICT(L1Hpu master, L1Hpu[] allBoards, L2Hpu[] l2Boards, int timeout)
		throws HpuFailedException, IllegalParameterException
	{
		// 0xa5a5a5a5
		int pattern = -1515890086;
		// Uses DX 0 on a system board and DX 1 otherwise, the opposite of the DX that pass 3
		// skips.
		int dxNumber = (master.isSysBoard())? 0 : 1;

		if(allBoards != null) {
			for(int i = 0; i < allBoards.length; i++) {
				allBoards[i].pass4SetSlaveSync(master.slot, true);
			}
		}
		if(l2Boards != null) {
			for(int i =0; i < l2Boards.length; i++) {
				l2Boards[i].pass4SetSlaveSync(master.slot, true);
			}
		}
		// The master is synchronized as one of its own slaves, and the response from the first
		// master sync is kept for both retests below.
		master.pass4SetSlaveSync(master.slot, true);

		int response = master.pass4SetMasterSync(allBoards, l2Boards, dxNumber, true);

		if(allBoards != null) {
			for(int i = 0; i < allBoards.length; i++) {
				allBoards[i].pass4SetSlaveSync(master.slot, false);
			}
		}
		if(l2Boards != null) {
			for(int i =0; i < l2Boards.length; i++) {
				l2Boards[i].pass4SetSlaveSync(master.slot, false);
			}
		}
		master.pass4SetSlaveSync(master.slot, false);
		master.pass4SetMasterSync(allBoards, l2Boards, dxNumber, false);

		int dxResp;
		master.pass3SetPattern(pattern, dxNumber);
		master.pass3ClearInterConnectErr(dxNumber);
		// Each polarity of the pattern is checked separately, and a non-zero result is retested
		// with the saved response.
		dxResp = master.pass3CheckInterConnectTest(dxNumber, " pass 4 ");
		if(dxResp != 0) {
			master.pass4RetestDx(dxNumber, dxResp, response);
		}
		master.pass3SetPattern(~pattern, dxNumber);
		master.pass3ClearInterConnectErr(dxNumber);
		dxResp = master.pass3CheckInterConnectTest(dxNumber, " pass 4 ");
		if(dxResp != 0) {
			master.pass4RetestDx(dxNumber, dxResp, response);
		}

		master.pass3StopMasterICT(dxNumber);

		if(allBoards != null) {
			for(int i = 0; i < allBoards.length; i++) {
				allBoards[i].pass4StopL1SlaveICT();
			}
		}
		if(l2Boards != null) {
			for(int i =0; i < l2Boards.length; i++) {
				l2Boards[i].pass4StopL2SlaveICT();
			}
		}
		master.pass4StopL1SlaveICT();
		
	}

	/**
	 * return the system serial from the id prom, or null if there is none
	 */
	public String getSysSerial() {
		// Returns null when no id prom is available.
		IdProm idprom = IdProm.getIdProm();

		if( idprom == null ) return null;
		return idprom.getSysSerial();
	}

	public abstract int getPowerGrid(int slot, int slotType);

    /**
     * Every log helper ends here with a source tag. The overload chains fill defaults: severity 7,
     * message prefix on, post-processing off. The Proc variants turn post-processing on.
     */
    private static void logMessage(String message, int type, int severity, boolean msgPrefix, String source, boolean postProc) {
		Logger.logMessage(message, type, severity, msgPrefix, source, postProc);
    }

    public static void logMessageSC(String message, int type, int severity, boolean msgPrefix, boolean postProc) {
		logMessage(message, type, severity, msgPrefix, "SC", postProc);
    }

    public static void logMessagePOST(String message, int type, int severity, boolean msgPrefix, boolean postProc) {
		logMessage(message, type, severity, msgPrefix, "POST", postProc);
    }

    public static void logMessageOBP(String message, int type, int severity, boolean msgPrefix, boolean postProc) {
		logMessage(message, type, severity, msgPrefix, "OBP", postProc);
    }

    public static void logMessageSC(String message, int type, int severity, boolean msgPrefix) {
		logMessage(message, type, severity, msgPrefix, "SC", false);
    }

    public static void logMessagePOST(String message, int type, int severity, boolean msgPrefix) {
		logMessage(message, type, severity, msgPrefix, "POST", false);
    }

    public static void logMessageOBP(String message, int type, int severity, boolean msgPrefix) {
		logMessage(message, type, severity, msgPrefix, "OBP", false);
    }

    public static void logErrorSC(String message) {
		logErrorSC(message, 7);
    }

    /**
     * Logs at severity 6 and also prints the message to the console.
     */
    public static void logErrorSCiShell(String message) {
		logErrorSC(message, 6);
		StdIO.println(message);
    }

    public static void logErrorSCProc(String message) {
		logErrorSC(message, 7, true, true);
    }

    public static void logErrorSCiShellProc(String message) {
		logErrorSC(message, 6, true, true);
		StdIO.println(message);
    }

    public static void logErrorSC(String message, int severity) {
		logErrorSC(message, severity, true);
    }

    public static void logErrorSC(String message, int severity, boolean msgPrefix) {
		logErrorSC(message, severity, msgPrefix, false);
    }

    public static void logErrorSC(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessageSC(message, 3, severity, msgPrefix, postProc);
    }

    public static void logErrorPOST(String message) {
		logErrorPOST(message, 7);
    }

    public static void logErrorPOSTProc(String message) {
		logErrorPOST(message, 7, true, true);
    }

    public static void logErrorPOST(String message, int severity) {
		logErrorPOST(message, severity, true);
    }

    public static void logErrorPOST(String message, int severity, boolean msgPrefix) {
		logErrorPOST(message, severity, msgPrefix, false);
    }

    public static void logErrorPOST(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessagePOST(message, 4, severity, msgPrefix, postProc);
    }

    public static void logErrorOBP(String message) {
		logErrorOBP(message, 7);
    }

    public static void logErrorOBPProc(String message) {
		logErrorOBP(message, 7, true, true);
    }

    public static void logErrorOBP(String message, int severity) {
		logErrorOBP(message, severity, true);
    }

    public static void logErrorOBP(String message, int severity, boolean msgPrefix) {
		logErrorOBP(message, severity, msgPrefix, false);
    }

    public static void logErrorOBP(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessageOBP(message, 4, severity, msgPrefix, postProc);
    }

    public static void logWarningSC(String message) {
		logWarningSC(message, 7);
    }

    public static void logWarningSCProc(String message) {
		logErrorSC(message, 7, true, true);
    }

    public static void logWarningSC(String message, int severity) {
		logWarningSC(message, severity, true);
    }

    public static void logWarningSC(String message, int severity, boolean msgPrefix) {
		logWarningSC(message, severity, msgPrefix, false);
    }

    public static void logWarningSC(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessageSC(message, 4, severity, msgPrefix, postProc);
    }

    public static void logWarningPOST(String message) {
		logWarningPOST(message, 7);
    }

    public static void logWarningPOST(String message, int severity) {
		logWarningPOST(message, severity, true);
    }

    public static void logWarningPOST(String message, int severity, boolean msgPrefix) {
		logWarningPOST(message, severity, msgPrefix, false);
    }

    public static void logWarningPOST(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessagePOST(message, 4, severity, msgPrefix, postProc);
    }

    public static void logWarningOBP(String message) {
		logWarningOBP(message, 7);
    }

    public static void logWarningOBP(String message, int severity) {
		logWarningOBP(message, severity, true);
    }

    public static void logWarningOBP(String message, int severity, boolean msgPrefix) {
		logWarningOBP(message, severity, msgPrefix, false);
    }

    public static void logWarningOBP(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessageOBP(message, 4, severity, msgPrefix, postProc);
    }

    public static void logNoticeSC(String message) {
		logNoticeSC(message, 7);
    }

	public static void logNoticeSCProc(String message) {
		logErrorSC(message, 7, true, true);
	}

    public static void logNoticeSC(String message, int severity) {
		logNoticeSC(message, severity, true);
    }

    public static void logNoticeSC(String message, int severity, boolean msgPrefix) {
		logNoticeSC(message, severity, msgPrefix, false);
    }

    public static void logNoticeSC(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessageSC(message, 5, severity, msgPrefix, postProc);
    }

    public static void logNoticePOST(String message) {
		logNoticePOST(message, 7);
    }

    public static void logNoticePOST(String message, int severity) {
		logNoticePOST(message, severity, true);
    }

    public static void logNoticePOST(String message, int severity, boolean msgPrefix) {
		logNoticePOST(message, severity, msgPrefix, false);
    }

    public static void logNoticePOST(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessagePOST(message, 5, severity, msgPrefix, postProc);
    }

    public static void logNoticeOBP(String message) {
		logNoticeOBP(message, 7);
    }

    public static void logNoticeOBP(String message, int severity) {
		logNoticeOBP(message, severity, true);
    }

    public static void logNoticeOBP(String message, int severity, boolean msgPrefix) {
		logNoticeOBP(message, severity, msgPrefix, false);
    }

    public static void logNoticeOBP(String message, int severity, boolean msgPrefix, boolean postProc) {
		logMessageOBP(message, 5, severity, msgPrefix, postProc);
    }

    /**
     * Boards 0 through 5 are CPU boards; MIN_CPU_PORT doubles as the lower bound.
     */
    public static boolean isCpuBoard(int boardNum) {
    	if (boardNum >= MIN_CPU_PORT && boardNum < MIN_IO_BOARD) {
    		return true;
    	} else {
    		return false;
    	}
    }
    public static boolean isIoBoard(int boardNum) {
    	if (boardNum >= MIN_IO_BOARD && boardNum <= MAX_IO_BOARD) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public static boolean isCpuPort(int portNum) {
    	if (portNum >= MIN_CPU_PORT && portNum <= MAX_CPU_PORT) {
    		return true;
    	} else {
    		return false;
    	}
    }
    public static boolean isIoPort(int portNum) {
    	if (portNum >= MIN_IO_PORT && portNum <= MAX_IO_PORT) {
    		return true;
    	} else {
    		return false;
    	}
    }


	/**
	 * Board numbers 0 through 14 map to the label of their place; any other number gives
	 * "UNKNOWN".
	 */
	public static String cbhPortName(int board) {
        String boardString = "UNKNOWN";
        switch(board) {
            case 0:
				boardString = C0_PLACE.toString();
				break;
			case 1:
				boardString = C1_PLACE.toString();
	            break;
			case 2:
				boardString = C2_PLACE.toString();
	            break;
			case 3:
				boardString = C3_PLACE.toString();
	            break;
			case 4:
				boardString = C4_PLACE.toString();
	           break;
			case 5:
				boardString = C5_PLACE.toString();
	            break;
			case 6:
				boardString = IB6_PLACE.toString();
	            break;
			case 7:
				boardString = IB7_PLACE.toString();
	            break;
			case 8:
				boardString = IB8_PLACE.toString();
	            break;
			case 9:
				boardString = IB9_PLACE.toString();
				break;
			case 10:
				boardString = RP0_PLACE.toString();
	            break;
			case 11:
				boardString = RP1_PLACE.toString();
	            break;
			case 12:
				boardString = RP2_PLACE.toString();
	            break;
			case 13:
				boardString = RP3_PLACE.toString();
				break;
			case 14:
				boardString = LOCALSC_PLACE.toString();
				break;
			default:
	           	break;
		}
		return boardString;
	}


	public Place[] getPlaceList() {
		return placeList;
	}

	/**
	 * Returns the stored row itself, so changes by the caller alter the chassis's view; partTyp
	 * must be 0, 1 or 2.
	 */
	public Place[] getL2PlaceList(int partTyp) {
		return l2PlaceArray[partTyp];
	}

	/**
	 * True only when every place in the row holds a powered repeater unit; an empty row returns
	 * true.
	 */
	public boolean l2PlaceCheck(int partTyp) {
		L2Hpu l2Hpu;
		for(int i = 0; i < l2PlaceArray[partTyp].length; i++) {
			l2Hpu = (L2Hpu)l2PlaceArray[partTyp][i].getHpu();
			if (l2Hpu == null || !l2Hpu.getPower()) {
				return false;
			}
		}
		return true;
	}


/** 
 * return the Vector of frames
 * @return Vector
 */
	public static Vector getFrames() {
		return frames;
	}

	/**
 *  post event to all attached observers.
 */
	public void postEvent(SysEvent event){
		// Observable.notifyObservers delivers nothing unless setChanged has been called first, and
		// it clears the flag again after delivery.
		setChanged();
		notifyObservers(event);
	}

}

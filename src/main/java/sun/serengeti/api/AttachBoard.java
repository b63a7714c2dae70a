package sun.serengeti.api;

import sun.serengeti.Chassis;
import sun.serengeti.CodConfigDomain;
import sun.serengeti.CpuHpu;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.Partition;
import sun.serengeti.Place;
import sun.serengeti.Util;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 *  <p>
 *  This implements the attach board command.  It is responsible for
 *  taking an assigned board into its domain and making it active.
 *  The hardware work is done in the sequence method.
 *
 *  <p>
 *  @see sun.serengeti.CpuHpu
 *  @see sun.serengeti.L1Hpu
 *  @see sun.serengeti.L2Hpu
 */
class AttachBoard {
	private static final boolean debugSync = false;

/**
 * This is the routine that attaches the board to its domain.  It is the entry
 * point from the CLI.
 *
 * @param board is the slot number of the L1 board to attach.
 * @param reset is not used.
 * @exception sun.serengeti.FailedHwException when hardware part of the operation failed.
 * @exception sun.serengeti.HpuFailedException when the command failed.
 * @exception sun.serengeti.IllegalParameterException when the board is missing,
 * not assigned or in the wrong state.
 * @see sun.serengeti.CpuHpu
 */
    static void invoke(int board, boolean reset)
        throws FailedHwException,
               HpuFailedException,
               java.lang.InterruptedException,
               IllegalParameterException
    {
	// Called for its side effect of making sure the hardware database singleton exists before the
	// tree lookup below.
	Hwdb.getInstance();
	L1Hpu hpu = (L1Hpu)TreeHelper.getInstance( "L1Hpu", board );
        if (hpu == null) {
            throw new IllegalParameterException( "AttachBoard.invoke: board=" + board +
                        " not found" );
        }

	int state = hpu.getState();
        int cliState = hpu.getCliState();
        // A cliState of 0 means the board has no domain assignment, so there is no domain to
        // attach it to.
        if (cliState == Hpu.CLI_AVAILABLE) {
            throw new IllegalParameterException( "AttachBoard.invoke: board=" + board + " not assigned" );
        }

	Domain domain = hpu.getDomain();

	// Only boards in states 3 through 5 can be attached; anything below or at 6 and above is
	// rejected and the domain keyswitch is halted.
	if (state < Hpu.ON_PREPPED ||
	    state >= Hpu.STANDBY) {
	    domain.haltKeyswitch = true;
            throw new IllegalParameterException( "AttachBoard.invoke: board=" + board + " state=" + state +
                         " " + Hpu.getStateString(state) );
	}

	Partition partition = domain.getPartition();

	// Records whether a license was taken, so that each failure path below gives it back exactly
	// once.
	boolean playingCOD = false;
	boolean syncPaused = false;
	boolean partitionLocked = false;
	try {
            // License system boards unless the keyswitch is in transition
            if (!Keyswitch.positionIsTransitional(Keyswitch.getPos(domain))) {
                if (hpu.isSysBoard()) {
                    CodConfigDomain.invoke( domain, (CpuHpu)hpu );
                    playingCOD = true;
                }
            }
	    // Take the chassis-wide sync-pause permits before the partition permit; the finally block
	    // releases them in the reverse order.
	    syncPaused = true; // set first: an interrupt part way still drops the permits taken
	    Chassis.getAllSyncPauseWritePermits();
	    partition.getWritePermit();
	    partitionLocked = true;

	    sequence( hpu );

	} catch (FailedHwException fhe) {
	    if (playingCOD) ManageCod.releaseLicense( hpu );
	    throw fhe;
	} catch (HpuFailedException hf) {
	    if (playingCOD) ManageCod.releaseLicense( hpu );
	    throw hf;
	} catch (java.lang.InterruptedException ie) {
	    if (playingCOD) ManageCod.releaseLicense( hpu );
	    throw ie;
	} catch (IllegalParameterException ill) {
	    if (playingCOD) ManageCod.releaseLicense( hpu );
	    throw ill;
	} finally {
	    if (partitionLocked) partition.dropWritePermit();
	    if (syncPaused) Chassis.dropAllSyncPauseWritePermits();
	}
    } // invoke

    /**
     * Concatenates two board lists into a new array.
     */
    static L1Hpu[] mergeLists( L1Hpu[] boardsa, L1Hpu[] boardsb ) {
        // The result holds all of boardsa followed by all of boardsb; for example, lengths 2 and 3
        // give 5 entries with boardsb starting at index 2.
        L1Hpu[] boards = new L1Hpu[boardsa.length + boardsb.length];
        int i;

        for (i = 0; i < boardsa.length; i++) {
            boards[i] = boardsa[i];
        }
        for (i = 0; i < boardsb.length; i++) {
            boards[i + boardsa.length] = boardsb[i];
        }

        return boards;
    } // mergeLists

    /**
     * <p>
     * Sets up the data paths for the board, then pauses the domain(s)
     * while the address maps are updated, and finally marks the board
     * as active.
     *
     */
    private static void sequence( L1Hpu hpu )
        throws FailedHwException,
	       HpuFailedException,
               java.lang.InterruptedException
    {
        Hwdb hw = Hwdb.getInstance();
	Chassis chassis = Chassis.getInstance();

	Domain domain = hpu.getDomain();
	Domain other  = domain.getOtherDomain();

	Partition partition = domain.getPartition();
	TreeNode pnode   = partition.getNode();
	TreeNode macNode = domain.getNode();
	TreeNode othNode = other.getNode();

	boolean dualDomain = false;

	// boards1 and boards2 hold the boards of this domain and of the other domain, each collected
	// relative to this slot.
	L1Hpu[] boards1  = TreeHelper.collectBoards( macNode, hpu.slot );
	L1Hpu[] boards2  = TreeHelper.collectBoards( othNode, hpu.slot );
	L1Hpu[] boards   = mergeLists( boards1, boards2 );
	L2Hpu[] shBoards = partition.getL2List();
	Place[] places   = partition.getL2Places();

        boolean partitionMode = chassis.getPartitionMode();
	boolean phase2        = partition.getDualDomain();
	// The partition becomes or stays dual-domain once the other domain has any boards.
	boolean nextPhase2    = phase2 || (boards2.length > 0);

	// Pump mode
	int domainMode = 0;
	// A partitioned chassis uses pump mode 1 for partition 0 and mode 2 for the other partitions;
	// an unpartitioned chassis uses 0.
	if (partitionMode && partition.instance == 0) {
	    domainMode = 1;
	} else if (partitionMode) {
	    domainMode = 2;
	}

	// Interleaving mode
	int interleaving = 0;
	// The interleaving code depends on which domain this is and which domains already hold boards;
	// it must be the reverse of the code chosen in DetachBoard.
	if (domain.instance == 0) {
	    
	    if (boards2.length != 0 && boards1.length == 0) {
		interleaving = 2;
	    }
	} else {
	    if (boards2.length == 0 && boards1.length == 0) {
		interleaving = 3;
	    } else if (boards2.length == 0) {
		interleaving = 1;
	    }
	}

	// Check that we will not be exceeding available L2's
	if (!chassis.isL2Adequate( places, domain )) {
	    domain.haltKeyswitch = true;
	    return;
	}

	for (int j = 0; j < shBoards.length; j++) {
	    shBoards[j].enableErrors( domain, true );
	}
	hpu.setArResetEnable( true );

	hpu.setDomain( domain );

	// The data paths are set up before the pause, so the domain only stays stopped while the
	// address maps change.
	try {
	    hpu.setDualDomain( nextPhase2 );
	    hpu.setPumpMode( domainMode );

	    chassis.attachData( hpu, shBoards );
	    chassis.attachL1L1Data( hpu, boards1, shBoards );
	} catch (HpuFailedException hf) {
	    domain.haltKeyswitch = true;
	    throw hf;
	}

	long acc1 = 0;
	long acc2 = 0;

	// The thread priority is raised to keep the paused window short; the finally block always
	// restores the original value.
	Thread prcThread = Thread.currentThread();
	int prcPriority  = prcThread.getPriority();

	try {
	    prcThread.setPriority( Thread.MAX_PRIORITY - 3 );

	    // Collect garbage before taking the task lock, so that a collection is less likely to run
	    // while the domains are paused.
	    System.gc();
	    Util.taskLock();

	    try {
		domain.setDomainPause( true, hpu );

		// The other domain has to be paused as well only when this attach turns the partition into
		// a dual domain.
		if (!phase2 && (boards2.length > 0)) {
		    other.setDomainPause( true, null );
		}

		// Arbiter sync is turned on for every affected board before the addresses change and
		// turned off after, in the same grouping.
		chassis.setArbSync( hpu,      domain, true );
		chassis.setArbSync( boards1,  domain, true );
		chassis.setArbSync( shBoards, domain, true );

		if (!phase2 && (boards2.length > 0)) {
		    chassis.setArbSync( boards2,  other, true );
		    chassis.setArbSync( shBoards, other, true );
		}

		// The partition becomes dual domain with this board.
		if (!phase2 && (boards2.length > 0)) {
		    dualDomain = true;
		    partition.setDualDomain(true);

		    for (int i = 0; i < boards2.length; i++) {
		        boards2[i].setDualDomain( true );
		    }
		}

		chassis.attachAddress( hpu, shBoards, interleaving);

		chassis.attachL1L1Address( hpu,
					   boards,
					   shBoards,
					   (boards2.length > 0),
					   dualDomain,
					   interleaving);

		chassis.setArbSync(hpu, domain, false);
		chassis.setArbSync(boards1, domain, false);
		chassis.setArbSync(shBoards, domain, false);

		if (!phase2 && (boards2.length > 0)) {
		    chassis.setArbSync(boards2, other, false);
		    chassis.setArbSync(shBoards, other, false);
		}

		domain.setDomainPause( false, hpu );
		if (!phase2 && (boards2.length > 0)) {
		    other.setDomainPause( false, null );
		}

	    } catch (HpuFailedException hf) {
		domain.haltKeyswitch = true;
		throw hf;
	    }

	} finally {

	    Util.taskUnlock();

	    prcThread.setPriority( prcPriority );
	}

	// The board is only marked active (state 6, cliState 2) after the domain has been resumed and
	// errors have been enabled.
	hpu.enableErrors( domain, true );
	hpu.setState( Hpu.STANDBY );
	hpu.setCliState( Hpu.CLI_ACTIVE ); // Active

	// Refresh the Safari id lists before reading the IO and CPU ids used to program the WCI device
	// register.
	domain.updateSafariIdLists( hpu, true );

	java.util.Vector ioIds = domain.getIoIds();
	java.util.Vector cpuIds = domain.getCpuIds();
	WciCpciIoSafariGroup.setWciDeviceReg( domain, ioIds, cpuIds);

    } // sequence

} /* END CLASS */

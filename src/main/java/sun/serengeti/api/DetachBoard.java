package sun.serengeti.api;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.Partition;
import sun.serengeti.SafariGroup;
import sun.serengeti.Util;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 *  <p>
 *  This implements the detach board command.  It is responsible for
 *  taking an active board out of its domain and moving it back to
 *  the assigned state.
 *  The hardware work is done in the sequence() method.
 *
 *  <p>
 *  @see sun.serengeti.CpuHpu
 *  @see sun.serengeti.L1Hpu
 *  @see sun.serengeti.L2Hpu
 */
class DetachBoard {
	private static final boolean debugSync = false;

    /**
     * This is the routine that detaches the board from its domain.  It
     * is the entry point from the CLI.
     *
     * @param board is the slot number of the L1 board to detach.
     * @param reset allows boards in states beyond active to be detached.
     * @exception sun.serengeti.HpuFailedException when the command failed.
     * @exception sun.serengeti.FailedHwException when hardware part of the operation failed.
     * @see sun.serengeti.CpuHpu
     */
    static void invoke( int board, boolean reset )
        throws HpuFailedException,
	       FailedHwException,
               java.lang.InterruptedException
    {
	L1Hpu hpu = null;

	hpu = (L1Hpu)TreeHelper.getInstance( "L1Hpu", board );
        if (hpu == null) {
            throw new IllegalParameterException( "DetachBoard.invoke: board=" + board +
                        " not found" );
        }
	int state = hpu.getState();
        int cliState = hpu.getCliState();

	// A board below state 6 is not active, so there is nothing to detach and the call returns
	// quietly.
	if (state < Hpu.STANDBY) {
	    return;
	}

        // Unless reset is set, only a board in exactly state 6 may be detached.
        if (!reset && state > Hpu.STANDBY) {
            throw new IllegalParameterException( "DetachBoard.invoke: board=" + board + " state=" + state +
                         " " + Hpu.getStateString(state) );
        } 

	Domain domain = hpu.getDomain();
        boolean detachOK = false;
        // The reboot check is made before the sequence runs, and it decides whether the CoD
        // license is kept.
        if (Keyswitch.positionIsReboot( Keyswitch.getPos(domain) )) {
            detachOK = true;
        }

	Partition partition = domain.getPartition();
	try {
	    Chassis.getAllSyncPauseWritePermits();
	    partition.getWritePermit();

	    sequence( hpu, reset );

	} finally {
	    partition.dropWritePermit();
	    Chassis.dropAllSyncPauseWritePermits();
        }

        // Keep the license when the keyswitch is rebooting
        if (!detachOK && hpu.isCodBoard()) {
            ManageCod.releaseLicense( hpu );
        }
    } // invoke


    /**
     * Pauses the domain(s) while the board is removed from the address
     * maps, then tears down its data paths and marks it as assigned.
     */
    private static void sequence( L1Hpu hpu, boolean exitSync )
        throws HpuFailedException,
	       FailedHwException,
               java.lang.InterruptedException
    {
	Domain domain = hpu.getDomain();
	if (domain == null) {
	    throw new IllegalParameterException( "DetachBoard.sequence: domain == null" );
	}

	Chassis chassis = Chassis.getInstance();

	Partition partition = domain.getPartition();
	Domain other    = domain.getOtherDomain();
	TreeNode pnode  = partition.getNode();
	TreeNode node   = domain.getNode();
	TreeNode onode  = other.getNode();

	L2Hpu[] l2Boards = (L2Hpu[])TreeHelper.getTypeArray( "L2Hpu", pnode );
	L1Hpu[] boardsa = TreeHelper.collectBoards( node,  hpu.slot );
	L1Hpu[] boardsb = TreeHelper.collectBoards( onode, hpu.slot );

	L1Hpu[] boards = AttachBoard.mergeLists( boardsa, boardsb );

	//
	// Boards of this domain plus the board being detached.
	//
	L1Hpu[] boardsc = new L1Hpu[ boardsa.length + 1 ];
	// boardsc is this domain's boards with the detached board added last, so arbiter sync also
	// covers the board being removed.
	for (int i = 0; i < boardsa.length; i++) {
	    boardsc[i] = boardsa[i];
	}
	boardsc[ boardsa.length ] = hpu;

	// True when the partition stops being dual domain
	boolean nextPhase2 = partition.getDualDomain() && (boardsa.length == 0);

	// Interleaving mode
	int interleaving = 0;
	// The interleaving codes are the reverse of those chosen in AttachBoard for the same board
	// layout.
	if (domain.instance == 0) {
	    
	    if (boardsb.length != 0 && boardsa.length == 0) {
		interleaving = 3;
	    }

	} else {

	    if (boardsb.length == 0 && boardsa.length == 0) {
		interleaving = 2;
	    } else if (boardsb.length == 0) {
		interleaving = 1;
	    }

	}

	Thread prcThread = Thread.currentThread();
	int prcPriority  = prcThread.getPriority();
	long acc1 = 0;
	long acc2 = 0;

	 try {
	     prcThread.setPriority( Thread.MAX_PRIORITY - 3 );

	     System.gc();
	     Util.taskLock();

	    domain.setDomainPause( true, null );

	    // The other domain is only paused when the partition is leaving dual-domain mode.
	    if (nextPhase2) {
		other.setDomainPause( true, null );
	    }

	    chassis.setArbSync( boardsc, domain, true );
	    chassis.setArbSync( l2Boards, domain, true );

	    if (nextPhase2) {
		chassis.setArbSync( l2Boards, other, true );
		chassis.setArbSync( boardsb, other, true );
	    }

	    if (nextPhase2) {
		partition.setDualDomain(false);

		for (int i = 0; i < boardsb.length; i++) {
		    boardsb[i].setDualDomain( false );
		}
	    }

	    chassis.detachAddress( hpu, l2Boards, nextPhase2, interleaving );
	    chassis.detachL1L1Address( hpu, boards, l2Boards, nextPhase2, interleaving);

	    if (nextPhase2) {
		chassis.setArbSync( boardsb, other, false );
		chassis.setArbSync( l2Boards, other, false );
	    }

	    chassis.setArbSync( boardsc, domain, false );
	    chassis.setArbSync( l2Boards, domain, false );

	    if (nextPhase2) {
		other.setDomainPause( false, null );
	    }

	    domain.setDomainPause( false, null );

	} finally {
	    Util.taskUnlock();

	 // now release the priority and return...
	    prcThread.setPriority(prcPriority);
	 } // try/finally

	 // The data paths are torn down only after the domains resume, so the pause covers just the
	 // address map change.
	 chassis.detachData( hpu, l2Boards );
	 chassis.detachL1L1Data( hpu, boardsa, l2Boards);

	 hpu.enableErrors( domain, false );
	 hpu.setState( Hpu.TESTED );
	 hpu.setCliState( Hpu.CLI_ASSIGNED );      // Assigned

	 domain.updateSafariIdLists( hpu, false );
         java.util.Vector ioIds = domain.getIoIds();
         java.util.Vector cpuIds = domain.getCpuIds();
         WciCpciIoSafariGroup.setWciDeviceReg(domain, ioIds, cpuIds);

	// Only the first SBBC group's Safari group is checked; if it is WCI-backed, its local device
	// id is cleared.
	SafariGroup safariGroup = hpu.sbbcGroup[0].safariGroup;

	if (safariGroup instanceof WciCpciIoSafariGroup) {
	    ((WciCpciIoSafariGroup) safariGroup).getWci().clearWciLocalDeviceId();
	}

    } // sequence

} /* END CLASS */

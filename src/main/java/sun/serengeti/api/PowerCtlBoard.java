package sun.serengeti.api;

import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.FanHpu;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.InvalidStateException;
import sun.serengeti.IsolatedDomain;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.Reboot;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.SystemEpld;
import sun.serengeti.TestStates;
import sun.serengeti.power.PowerManager;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;

/**
 * Implementation class for power-up/power-down of a board.
 *
 */
class PowerCtlBoard {

    /**
     * @param slot the slot of the board to be powered up/down
     * @param powerUp <b>true</b> - power up, <b>false</b> - power down
     * @param force ignore the rules and do it anyway
     * @throws CommException Thrown on a communication failure with the board.
     * @throws InterruptedException Thrown when the thread is interrupted
     * while waiting.
     * @throws InvalidOperationException Thrown if the operation is not
     * allowed in the current state of the board.
     * @throws IllegalKeyException Thrown when the domain keyswitch is in
     * a transitional position.
     */
    static void invoke (int slot, boolean powerUp, boolean force)
            throws CommException, InterruptedException,
            InvalidOperationException, IllegalKeyException {

        Hwdb.getInstance();
        // A missing board is reported as an unchecked IllegalParameterException, which is not
        // among the declared exceptions.
        RepeaterHpu board = (RepeaterHpu)TreeHelper.getInstance("RepeaterHpu", slot);
        if (board == null) {
            throw new IllegalParameterException("PowerCtlBoard.invoke:  board=" + slot);
        }

        Domain domain = null;
        int held = 0;

        try {

            // Permits are taken in the order reboot, sync-pause and then board, and are released
            // in the reverse order in the finally block.
            Reboot.getReadPermit();
            held++;
            Chassis.getSyncPauseReadPermit(4);
            held++;
            board.getWritePermit(); 
            held++;

            // Set the owner lock on this board; fail if another
            // client already holds it.
            switch ( board.setOwnerLock(Hpu.POWER, true) )
            {
            // Result 4 means another client already holds the owner lock. The finally block still
            // calls setOwnerLock(1, false) even in this case.
            case Hpu.FLASHUPDATE:
                throw new InvalidOperationException(
                    14, board, new Boolean(powerUp) );

            default:
                // The following method throws an exception if the
                // validation fails
                validate (board, powerUp, force);

                sequence (board, powerUp);
            }

        } catch ( HpuFailedException e1 ) {
            if ((domain=board.getDomain())!= null) 
		domain.logErrorSCProc(e1.toString());
	    else
		Chassis.logErrorSCProc(e1.toString());
            // A hardware failure during the sequence is logged and marks the board as failed
            // instead of propagating.
            board.setTestStatus(TestStates.FAILED_TEST);
        } finally {
            if (held > 2) {
                board.setOwnerLock(Hpu.POWER, false);
                board.dropWritePermit(); 
            }
            if (held > 1) Chassis.dropSyncPauseReadPermit(4);
            if (held > 0) Reboot.dropReadPermit();
        }

	// This runs after every lock has been released. The memory slice info of a powered-down L1
	// board is invalidated, and boards with no domain use the isolated domain.
	if (!powerUp && board instanceof L1Hpu) {
		domain = board.getDomain();
		if (domain==null) domain = IsolatedDomain.getInstance();
		domain.getMemSliceInfo().invalidate(board.slot);
	}	     
    }


    /**
     * Validates whether the operation can be performed on this board.
     * @param board the board to power up or down
     * @param powerUp <b>true</b> to power up the board,
     *        <b>false</b> to power down the board
     * @param force <b>true</b> to force the operation
     * @throws InvalidOperationException Thrown if the attempted operation is 
     * invalid.
     * @throws InterruptedException Thrown when the thread is interrupted
     * while waiting for the domain permit.
     * @throws IllegalKeyException Thrown when the domain keyswitch is in
     * a transitional position.
     * @see Domain
     */
    private static 
            void validate (RepeaterHpu board, boolean powerUp, boolean force)
            throws IllegalKeyException, InterruptedException,
                InvalidOperationException, CommException {

        int bdStat   = board.getState();
        board.getTestStatus();
        Domain domain = board.getDomain();

        //    Test presence args
        if (powerUp) {
            if (bdStat>=2) {
                throw new InvalidOperationException(
                    8, board, new Boolean(powerUp) );
            }
        } else {
            boolean hpuIsOn = true;
            try {
                hpuIsOn = board.readPower();
            } catch ( HpuFailedException hfe ) {
                Chassis.logErrorSCProc(
                    "PowerCtlBoard.validate: " + hfe.toString());
                board.setTestStatus(TestStates.FAILED_TEST);
            }
            // If readPower fails, hpuIsOn stays true, so the already-off check cannot reject the
            // request.
            if ( bdStat==1 && hpuIsOn==false ) {
                throw new InvalidOperationException(
                    9, board, new Boolean(powerUp) );
            }
        }

        // Refuse power down while the keyswitch position is unknown
        if (!powerUp && domain!=null && Keyswitch.getPos(domain)==Keyswitch.SECURE) {
            throw new InvalidOperationException(
                3, board, new Boolean(powerUp) );
        }

        if ( force == false ) {
	    if (domain!=null) {
		domain.getReadPermit();
		try {
		    if (Keyswitch.positionIsTransitional(Keyswitch.getPos(domain))) {
			Object[] args = { board.getSlotString() };
			if (powerUp) {
			    throw new IllegalKeyException(Msg.getMessage("PowerCtlBoard.onKeyswitch", args));
			} else {
			    throw new IllegalKeyException(Msg.getMessage("PowerCtlBoard.offKeyswitch", args));
			}
		    }
		} finally {
		    // The domain read permit is always released here, including when an
		    // IllegalKeyException is thrown above.
		    domain.dropReadPermit();
		}
	    }
            //   - any testing active
            if ( board.hasTestRunning() == true ) {
                throw new InvalidOperationException(
                    10, board, null );
            }
            // The state limit and the test-running check are skipped when force is set. The hard
            // failure checks below still apply.
            if ( bdStat > 5 ) {
                throw new InvalidOperationException(
                    2, board, new Boolean(powerUp) );
            }
        }

        // Hard failure conditions
        if ( powerUp ) {
            //   - power supply fails
            if ( board.hasPower() == false ) {
                throw new InvalidOperationException(
                    4, board, new Boolean(powerUp) );
            }
            //   - insufficient fan cooling
            if ( FanHpu.checkFanCooling() == false ) {
                throw new InvalidOperationException(
                    5, board, new Boolean(powerUp) );
            }
        } else if ( board instanceof L2Hpu ) {
            checkForAttached((L2Hpu)board, force);
        }
    }


    /**
     * Carries out the sequence of events to power up or power down 
     * the specified board.
     * @param board the board to power up or power down
     * @param powerUp <b>true</b> to power up the board, 
     *        <b>false</b> to power down the board
     * @throws CommException Thrown on a communication failure with the board.
     * @throws InterruptedException Thrown when the thread is interrupted
     * while terminating the POST threads.
     * @throws InvalidOperationException Thrown if attempt to power up or power 
     * down a board is invalid.
     * @throws IllegalKeyException Thrown when the keyswitch cannot be changed.
     */
    private static void sequence (RepeaterHpu board, boolean powerUp)
        throws CommException, InterruptedException,
            InvalidOperationException, IllegalKeyException,
            HpuFailedException {

        int i;
	Chassis.getInstance();
        SystemEpld sysEpld = SystemEpld.getInstance();
        Domain domain = board.getDomain();

        // The board's error mask is written into all four EPLD mask registers (0 to 3) before
        // power changes.
        for (i = 0; i<=3; i++) {
            sysEpld.setErrorMaskBits(i, board.epldMask);
        }

        int bdStat   = board.getState();
        board.getTestStatus();

        if ( powerUp == false && board.hasTestRunning() == true ) {
            try {
		((L1Hpu)board).terminatePostThreads();
            } catch ( InterruptedException ie ) {
                throw ie;
	    }
        }

        if ( powerUp == false && bdStat >= 6 ) {
	    if (domain != null) {
		domain.terminateDomainPost();
	    }
	    if ( bdStat < 10 ) {
		// The board and sync-pause permits are released around the detach and are taken back in
		// the same order afterwards. DetachBoard is passed the board slot, and a failure there is
		// logged without aborting the power down.
		board.dropWritePermit(); // preemptively
		Chassis.dropSyncPauseReadPermit(4);
		try {
		    DetachBoard.invoke(board.slot, true);
		} catch ( Exception e3 ) {
		    Chassis.logErrorSC("Inconsistent machine state. Machine may not be stable: " + e3.toString(), 3);
		    board.setTestStatus(TestStates.FAILED_TEST);
		} 
		Chassis.getSyncPauseReadPermit(4);
		board.getWritePermit();
	    } else if (domain!=null && !(domain instanceof IsolatedDomain) &&
			    Keyswitch.positionIsActive(Keyswitch.getPos(domain))) {
		// put the active domain's keyswitch to standby
		Object[] args = { board.getSlotString(), domain.getTag() };
		domain.logWarningSC(Msg.getMessage("PowerCtlBoard.activeOff", args));
		domain.logWarningSC(Msg.getMessage("PowerCtlBoard.keyToStandby", args));
		// The permits are also released while the keyswitch is moved to standby (1). A keyswitch
		// error only logs a warning.
		board.dropWritePermit();
		Chassis.dropSyncPauseReadPermit(4); 
		try {
		    Keyswitch.set(domain, 1);
		} catch (IllegalKeyException ike3) {
		    domain.logWarningSC(ike3.getMessage());
		}
		Chassis.getSyncPauseReadPermit(4); 
		board.getWritePermit();
	    }
        }

	// Powering down a partition board: put every active domain
	// in the same partition to standby.
	if ( powerUp == false && board instanceof L2Hpu) {
	    Domain d;
	    Enumeration e = Domain.getDomains();
	    while ( e.hasMoreElements() ) {
	        d = (Domain) e.nextElement();
                // Every active domain in the same partition as this L2 board is put to standby,
                // one at a time, with the permits released around each Keyswitch.set.
                if (d.getPartition()==board.getPartition() && Keyswitch.positionIsActive(Keyswitch.getPos(d))) {
			Object[] args = { board.getSlotString(), d.getTag() };
			d.logWarningSC(Msg.getMessage("PowerCtlBoard.activeOff", args));
			d.logWarningSC(Msg.getMessage("PowerCtlBoard.keyToStandby", args));

			board.dropWritePermit();
			Chassis.dropSyncPauseReadPermit(4); 
			try {
				Keyswitch.set(d, 1);
			} catch (IllegalKeyException ike3) {
				d.logWarningSC(ike3.getMessage());
			}
			Chassis.getSyncPauseReadPermit(4); 
			board.getWritePermit();
		}
	    }
	}

        if ( powerUp ) {
	    // Result 0 means powered up. Result 1 is a hardware failure and 2 is refused. Any other
	    // value falls through to board preparation.
	    switch ( PowerManager.powerupClient(board) ) {
	    case PowerManager.NOERROR:
		break;

	    case PowerManager.HWFAILURE:
		throw new HpuFailedException(board);
    
	    case PowerManager.NEEDPOWER:
		throw new InvalidOperationException(
		6, board, new Boolean(powerUp) );
	    }


	    // The board is prepared right after power on. A parameter error here is only logged and
	    // does not undo the power up.
	    Thread.yield();
	    try {
		PrepareBoard.invoke(board.slot);
	    } catch ( FailedHwException phe ) {
		throw new HpuFailedException(board, phe.toString());
	    } catch (InvalidStateException ise) {
		throw new InvalidOperationException(
			15, board, ise.getMessage() );
	    } catch (IllegalParameterException iae) {
		Chassis.logErrorSC("PowerCtlBoard.sequence: " + iae.toString());
	    }
        } else {
	    PowerManager.powerdownClient(board);
	}
    }


    /**
     * Checks whether any board of the partition is still attached.
     * @param partition the board which wants to power down
     * @param force <b>true</b> to ignore attached boards
     * @throws InvalidOperationException Thrown if attached boards exist
     * and <em>force</em> is not set.
     */
    private static void checkForAttached(L2Hpu partition, boolean force)
            throws InvalidOperationException {

        L1Hpu[] attached = (L1Hpu[])TreeHelper.getTypeArray("L1Hpu", partition.getPartition().getNode());
        Vector attachedHpus = new Vector(3, 3);
        for (int i = 0; i < attached.length; i++) {
            L1Hpu board = attached[i];
            // Boards in state 6 or above count as attached to the partition.
            if (board.getState()>=Hpu.STANDBY) {
                attachedHpus.addElement(board);
            }
        }

        // an exception if there are any attached boards.
        if ( force == false && attachedHpus.size() > 0 ) {
            throw new InvalidOperationException(
                1, partition, attachedHpus );
        }
    }
}

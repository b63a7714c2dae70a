package sun.serengeti.api;

import java.util.Enumeration;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.Hpu;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.SysEvent;
import sun.serengeti.TestStates;
import sun.serengeti.errors.ScappError;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.snmp.SlotEntryImpl;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeNode;

/**
 *  <p>
 *  This implements the delete command.  It is responsible for
 *  removing a board that is not active from its domain.
 *  <p>
 *  @see sun.serengeti.CpuHpu
 *  @see sun.serengeti.L1Hpu
 *  @see sun.serengeti.L2Hpu
 */
class DeleteBoard {
    /**
     * This is the routine that deletes the board from its domain.  It
     * is the entry point from the CLI.
     *
     * @param slot is the slot position for the board that is being deleted
     * from the domain.
     * @param domain is the Domain the caller belongs to, or null for no
     * ownership checks.
     * @exception sun.serengeti.IllegalKeyException when the key switch is
     * in the wrong state for the command to function.
     * @exception sun.serengeti.errors.SoftwareError when the software error code path occurs.
     * @exception sun.serengeti.errors.ScappError when the slot cannot be deleted.
     */
    static void invoke( int slot, Domain domain ) throws IllegalKeyException,
                                                         SoftwareError,
							 ScappError
    {
	L1Hpu hpu = null;
	TreeNode node;

        Place place = PlaceHelper.findL1Place( slot );
	if (place == null) {
	    throw new ScappError( 2, slot + ": no such slot" );
	}

	boolean placeHeld = false;
	try {
            // The place permit is taken first and then the owner domain's permit; each is released
            // in its own finally block.
            place.getWritePermit();
            placeHeld = true;
            Domain ownerDomain = Chassis.getNvciDomain( place );
            if (ownerDomain == null) {
                throw new ScappError( 3, ": not assigned to any domain" );
            }
            Hwdb hwdb = Hwdb.getInstance();

            boolean ownerHeld = false;
            try {
                ownerDomain.getWritePermit();
                ownerHeld = true;
                // When domain is null, the ownership and access control checks are skipped.
                if (domain != null) {
                    if (ownerDomain != domain) {
                        throw new ScappError( 3, ": belongs to another domain" );
                    }
                    if (!domain.isControllable(slot)) {
                        throw new ScappError( 3, ": is not in access control list for your domain" );
                    }
                }

                // Don't delete the board while the keyswitch is in a
                // transitional position.
                if (Keyswitch.positionIsTransitional( Keyswitch.getPos(ownerDomain)) ) {
                    throw new IllegalKeyException( Msg.getMessage( "CliAddDelBoard.delKeyswitch"));
                }

                hpu  = (L1Hpu) place.getHpu();
                if (hpu == null) {
                    // An empty slot only has its domain assignment cleared.
                    Chassis.setNvciDomain( place, null );
                } else {
                    int state = hpu.getState();
                    int test  = hpu.getTestStatus();
                    if (hpu.hasTestRunning()) {
                        throw new ScappError( 3, ": cannot delete board running POST" );
                    }

                    int cliState = hpu.getCliState();
                    // A board at cliState 2 or above is active and has to be detached before it
                    // can be deleted.
                    if (cliState >= Hpu.CLI_ACTIVE) {
                        throw new ScappError( 3, ": cannot delete active board" );
                    }

                    node = hpu.getNode();
                    TreeNode parent = node.getParent();
                    if (parent == null) {
                        throw new SoftwareError( "DeleteBoard.invoke: parent == null" );
                    } else {
                        Chassis.setNvciDomain( place, null );
                        ownerDomain.getMemSliceInfo().invalidate( slot );
                        ownerDomain.clearPanicCount();

                        // A node that is already under hwdb is unassigned, so the method returns
                        // without posting slot events.
                        if (parent != hwdb) {
                            node.changeParent( hwdb );

                            hpu.setCliState(Hpu.CLI_AVAILABLE);
                            hpu.deleteObserver( ownerDomain.monitor );

                            try {
                                // The domain is only unset on a board in state 3 or higher; if the
                                // hardware call fails, the board gets test status 5 and the
                                // failure is logged.
                                if (hpu.getState() >= Hpu.ON_PREPPED) {
                                    hpu.setDomain( null );
                                }
                            } catch (FailedHwException fhe) {
                                hpu.setTestStatus( TestStates.FAILED_TEST );
                                Chassis.logErrorSCProc( fhe.toString());
                            }
                        } else { // already an nvci
                            return;
                        }
                    }
                }
            } finally {
                if (ownerHeld) {
                    ownerDomain.dropWritePermit();
                }
            }

            postSlotAvailabilityEvents( ownerDomain, place );
	} catch (InterruptedException ie) {
	    // Interrupted; give up and keep the interrupt status for the caller.
	    Thread.currentThread().interrupt();
	} finally {
	    if (placeHeld) {
		place.dropWritePermit();
	    }
        }

    } /* invoke */


    private static void postSlotAvailabilityEvents( Domain domain, Place place )
    {
        domain.postEvent(new SysEvent(place, 10, 48));

        domain.postEvent( new SysEvent(place,
				       2002,
				       SlotEntryImpl.getSlotState(place)));

        // Now tell the other domains that have this slot assigned that it is available
        for (Enumeration e = Domain.getDomains(); e.hasMoreElements(); ) {
            Domain d = (Domain) e.nextElement();
            if (d.equals(domain))
                continue;
            if (d.getAcl().isAssigned(place.getSlot())) 
                d.postEvent(new SysEvent(place, 10, 49));
        }
    } // postSlotAvailabilityEvents

} /* END CLASS */

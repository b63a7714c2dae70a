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
import sun.serengeti.snmp.SlotEntryImpl;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeNode;

/**
 * Adds boards to a domain.
 * <p>
 * This operation will do nothing if the specified board
 * is already assigned to the target domain.
 *
 * @see Chassis#setNvciDomain
 * @see Chassis#getNvciDomain
 */

class AddBoard
{
    /**
     * Add a domain slot to the target domain. The keyswitch must not be in a transitional position.
     *
     * @param slot The slot to add (2, 3, 4, ...).
     * @param domain The target domain
     * @param asDomain The domain giving the request
     * @exception ScappError If an error occurs:
     * @exception IllegalKeyException If the keyswitch for the domain is in an illegal position.
     * <p><ul>
     * <li> ScappError  2: The slot or the domain does not exist.
     * <li> ScappError  3: No permission for the slot, or the slot is already assigned to another domain.
     * <li> ScappError  4: DTN is null -- internal error.
     * </ul>
     */

    static void invoke (int slot, Domain domain, Domain asDomain)
        throws IllegalKeyException, ScappError
    {

        // Called only for its effect of making sure the hardware database instance exists.
        Hwdb.getInstance();

    Place place = PlaceHelper.findL1Place (slot);

        if (place == null)
            throw new ScappError(2,
                 slot + ": no such slot");

	boolean placeHeld = false;
	try {
	    // The place permit is always taken before the domain permit; taking them in the other
	    // order elsewhere could deadlock.
	    place.getWritePermit (); // must acquire first; always in this order!
	    placeHeld = true;
	    if (domain == null)
		throw new ScappError (2,
				      ": no such domain");
	    
	    boolean domainHeld = false;
	    try {
		// If this wait is interrupted, no domain permit is held and the inner finally drops
		// nothing.
		domain.getWritePermit ();
		domainHeld = true;
		if (asDomain != null) {
		    if (asDomain != domain)
			throw new ScappError (3,	
					      "domain " + asDomain + " cannot request for another domain");
		    if (! domain.isControllable (slot)) {
			throw new ScappError (3,
					      ": is not in access control list for your domain.");
		    }
		}
		if (Keyswitch.positionIsTransitional(Keyswitch.getPos (domain))) {
		    throw new IllegalKeyException(Msg.getMessage("CliAddDelBoard.addKeyswitch"));
	    }
	    
		Domain dom = Chassis.getNvciDomain (place);

		if (dom != null && dom != domain)
		    throw new ScappError (3,
					  ": already assigned to another domain");
		// Adding a board that is already assigned to the same domain does nothing and posts no
		// events.
		if (dom == domain) {
		    return;
		}

		TreeNode dtn = domain.getNode();
		
		if (dtn == null)
		    throw new ScappError (4,
					  "AddBoard.invoke: dtn == null");
		
		Chassis.setNvciDomain (place, domain);

		L1Hpu hpu  = (L1Hpu) place.getHpu();
		
		if (hpu != null) {
		    hpu.getNode().changeParent (dtn);
		    hpu.addObserver (domain.monitor); // add to this domain
		    hpu.setCliState (Hpu.CLI_ASSIGNED);
		    try {
			// The domain is set on the hardware only once the board has reached state 3. A failure
			// sets test status 5 and is logged, but does not stop the add.
			if (hpu.getState() >= Hpu.ON_PREPPED)
			    hpu.setDomain (domain);
		    }
		    catch (FailedHwException e) {
			hpu.setTestStatus (TestStates.FAILED_TEST);
			Chassis.logErrorSCProc (e.toString());
		    }
		    
		    domain.clearPanicCount ();
		}
	    }
	    finally {
		if (domainHeld)
		    domain.dropWritePermit ();
	    }
	    
	    // Automatically generate slot events for any boards that were
	    // newly added to any domain
	    postSlotAvailabilityEvents(domain, place);

	}
	catch (InterruptedException e) {
	    // interrupted; give up and keep the interrupt status for the caller
	    Thread.currentThread ().interrupt ();
	}
	finally {
	    if (placeHeld)
		place.dropWritePermit ();
	}
    }

    private static void postSlotAvailabilityEvents(Domain domain, Place place) {
	// Automatically generate slot events for any boards that were
	// newly added to any domain.  For the domain adding the board,
	//    1. board is available for use
	//    2. change slot state event
	// For other domains with (possibly) access to the slot,
	//    1. slot no longer available notification.

        // Send event to other domains, saying that the slot is no longer available
	for (Enumeration domains = Domain.getDomains(); domains.hasMoreElements(); ) {
	    Domain dom = (Domain) domains.nextElement();
	    
	    // Other domains receive code 48 (slot no longer available) only if their access list
	    // covers the slot.
	    if (! dom.equals(domain) &&   // Don't send event to current domain yet
                dom.getAcl().isAssigned(place.getSlot()))
		dom.postEvent(new SysEvent(place, 
            10,
            48));
	}

	// The owning domain gets code 49, then a 2002 state-change event carrying the current slot
	// state.
	domain.postEvent(new SysEvent(place, 
        10,
        49));

	domain.postEvent(new SysEvent(place, 
        2002,
        SlotEntryImpl.getSlotState(place)));
    }
}

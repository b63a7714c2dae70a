package sun.serengeti.api;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.InvalidNvciValueException;
import sun.serengeti.LinkController;
import sun.serengeti.LinkMonitor;
import sun.serengeti.LinkOwner;
import sun.serengeti.Paroli;
import sun.serengeti.WciNvciHelper;
import sun.serengeti.errors.ScappError;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreePrune;
import sun.serengeti.vxworks.Clock;

/**
 * The activate links method brings up the SSM links of the
 * specified domain.
 * <p>
 * "Activate links" does nothing for single-node domains.
 *
 */
class ActivateLinks implements LinkOwner
{
    /**
     * Activates the SSM links on the parolis that
     * are part of the domain.
     *
     * @param domainTag The domain name (0,...).
     * @exception ScappError If the wait for the links is interrupted.
     */

    static void invoke (String domainTag)
	throws ScappError
    {
	// Find the domain
	
	Domain domain = Domain.getDomain (domainTag);

        
        // Nothing to do for a single-node domain.
	try {
	    // A single-node domain has no links to bring up. If the node list cannot be read, the
	    // error is logged and activation continues.
	    if (WciNvciHelper.getWcNodeIds (domainTag + ".").length == 1) {
		return;
	    }
	} catch (InvalidNvciValueException e) {
	    Chassis.logErrorSC (Msg.getMessage("ActivateLinks.invokeError") + domainTag + ".");
	}
	// Get links for this domain
	
	Paroli[] parolis = (Paroli[]) TreeHelper.getTypeArray
	    ("Paroli", domain.getNode(), new TreePrune () {
        // Keeps only the parolis that carry SSM links.
        public boolean keep (Object node) { return ((Paroli) node).isSsmLink (); }});

	LinkController lc = LinkController.getInstance();
	LinkMonitor    lm = new LinkMonitor (domain);
	
	// The monitor is registered before any link is reset, so it can see every bringup.
	lc.addLinkMonitor (lm);
	
	for (int i=0; i<parolis.length; i++) {
	    parolis[i].reset ();
	    parolis[i].bringup (3);
	}
	
	// Wait for everybody to finish -- or till a timeout
	
	long now = Clock.getTick ();
	
	if (domain.isMaster()) {
        Chassis.logNoticeSC (Msg.getMessage("ActivateLinks.startMaster"));
    } else {
        Chassis.logNoticeSC (Msg.getMessage("ActivateLinks.startSlave"));
    }

	try {
	    // The loop polls once per second until the monitor reports done or Paroli.getTimeout()
	    // milliseconds have passed. A timeout is not an error here.
	    while (Clock.ticks2ms (Clock.getTick() - now) < Paroli.getTimeout() && // timeout
		   ! lm.isDone()) // finished setup
		Thread.sleep (1000);
	}
	catch (InterruptedException e) {
	    throw new ScappError (0, Msg.getMessage("ActivateLinks.interrupted"));
	}
	
	if (domain.isMaster()) {
        Chassis.logNoticeSC (Msg.getMessage("ActivateLinks.stopMaster"));
    } else {
        Chassis.logNoticeSC (Msg.getMessage("ActivateLinks.stopSlave"));
    }
        
	// The links are released even when the wait ended by timeout. An interrupt skips this step,
	// because the exception is thrown first.
	lc.clearParolis (parolis);
    }
}

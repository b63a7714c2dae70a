package sun.serengeti.failover;

import sun.serengeti.Chassis;
import sun.serengeti.ClockManager;
import sun.serengeti.CommException;
import sun.serengeti.ComponentNames;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.ScApp;
import sun.serengeti.ScEpld;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.SelectPll;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

public
class ClockFailover
    implements ComponentNames
{
    /**
     * Returns null on success, otherwise a localized message. An id of 0 names SSC0 and any other
     * value SSC1.
     */
    public static
    String forceClock (int id)
    {
	SelectPll selectPll = ScApp.getScHpu().getSelectPll();
	RepeaterHpu[] racks = (RepeaterHpu[])TreeHelper.getTypeArray("RepeaterHpu");
	// Power state is sampled once under the read permits, so every later loop acts on the same set
	// of racks.
	boolean[] sledsOn = new boolean[racks.length];
	int i = 0;
	// acquire read permits for all racks
	try {
	    for (i=0; i<racks.length; ++i) {
		racks[i].getReadPermit();
		sledsOn[i] = racks[i].isBoardOn();
	    }
	}
	catch (InterruptedException e) {
	    // Only racks 0 to i-1 got a permit before the interrupt, so only those are released.
	    for (int j=0; j<i; ++j)
		racks[j].dropReadPermit();
	    return Msg.get("share.Exception", new Object[] { e.getMessage() });
	}

	try {
	    // if sleds are all pointing to the right clock and ssc is
	    // pointing to the right clock, we are done
	    boolean found = true;
	    // Stops at the first powered rack that points elsewhere. Racks that are off are never
	    // checked.
	    for (i=0; i<racks.length && found; ++i)
		if (sledsOn[i])
		    found &= (racks[i].getSelectPll().getSelectClock() == id);
	    found &= (selectPll.getSelectClock() == id);
	    if (found) {
		// enable manual override
		for (i=0; i<racks.length; ++i)
		    if (sledsOn[i])
			racks[i].getSelectPll().setManOverride(true);
		selectPll.setManOverride (true);
		// we are all done
		return null;
	    }

	    // we need to point the SSC to the right clock - request the
	    // clock on every powered rack first, then on this SC
	    if (!ScEpld.getInstance().areClocksPhaseAligned())
		return Msg.get("ClockFailover.phaseAligned");
	    // Every powered rack is switched before this SC. A refusal on any rack returns at once,
	    // leaving racks already switched without manual override.
	    for (i=0; i<racks.length; ++i)
		if (sledsOn[i])
		    if (!racks[i].getSelectPll().requestClock(id)) {
			// can't point to the current SSC, abort
			String selected = (id==0) ? "SSC0" : "SSC1";
			String current = (id==0) ? "SSC1" : "SSC0";
			return Msg.get
			    ("ClockFailover.notSelected",
			     new Object[] { racks[i].getSlotString(), 
					    current, selected });
		    }
	    // all sleds are interlocked, now deal with this SC
	    if (!selectPll.requestClock(id)) {
		// can't point to the current SSC, abort
		String selected = (id==0) ? "SSC0" : "SSC1";
		String current = (id==0) ? "SSC1" : "SSC0";
		return Msg.get
		    ("ClockFailover.notSelected",
		     new Object[] { "This SC", current, selected });
	    }
	    
	    // force all devices to go manual
	    for (i=0; i<racks.length; ++i)
		if (sledsOn[i])
		    racks[i].getSelectPll().setManOverride(true);
	    selectPll.setManOverride (true);
	}
	catch (CommException e) {
	    return Msg.get("share.CommException", new Object[] { e.getMessage() });
	}
	finally {
	    // Runs on every exit, including the early returns, so each permit taken above is dropped
	    // exactly once.
	    for (i=0; i<racks.length; ++i)
 		racks[i].dropReadPermit();
	}

	return null;
    }

    /** Forces the clock selection to the other SC's clock source.
     **/

    public static
    boolean forceClockToOtherSC()
    {
	int me = 0;
	try {
	    me = ScSbbcAsic.getInstance().getScSlotId();
	}
	catch (CommException e) {
	    Chassis.logErrorSC
		(Msg.get ("share.CommException", new Object[] { e.getMessage() }));
	    return false;
	}

	// halt the clock monitor during the failover so it does not try to
	// "correct" the select pll while it is in its off state

	ClockManager.setClockMonitor (false);

	// Slot 0 requests clock 1 and slot 1 requests clock 0.
	String ret = ClockFailover.forceClock (1 - me);
	if (ret == null)
	    return true;
	else {
	    Chassis.logErrorSC (ret);
	    return false;
	}
    }

    /**
     * Clears manual override on every SelectPll in the tree. A comms failure on one is logged and
     * the rest are still cleared.
     */
    public static
    void releaseClock()
    {
	SelectPll[] selectPlls = (SelectPll[])TreeHelper.getTypeArray("SelectPll");
	if (selectPlls == null || selectPlls.length == 0) return;
	for (int i = 0; i < selectPlls.length; i++) {
	    try {
		selectPlls[i].setManOverride(false);
	    } catch (CommException e) {
		Chassis.logErrorSC(Msg.getMessage("share.CommException", 
	      					  new Object[] {e.toString()}));
	    }
	}
    }

}

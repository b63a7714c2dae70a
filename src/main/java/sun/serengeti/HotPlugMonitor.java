package sun.serengeti;

import java.util.Hashtable;

import sun.serengeti.api.ProbeHpus;
import sun.serengeti.api.PruneHpus;
import sun.serengeti.power.PowerCheck;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ScTimerTask;

/**
 * Timer task that checks the SBBC presence bits for hot-plug of boards.
 */
public class HotPlugMonitor extends ScTimerTask {

    /**
     * Starts at 0, so boards present at the first run count as newly added.
     */
    static int presentShadow;   /* last presence value read by run() */
    /* These are used and modified by other objects too */
    private static int hotplugPS;

    private static Hashtable hashPS = new Hashtable(6);
    private ScSbbcAsic  sbbc;

    public HotPlugMonitor() {
        sbbc = ScSbbcAsic.getInstance();
    }

    /**
     * If reading presence fails, this run is skipped and the last presence value is kept.
     */
    public void run() {
        int value = 0;
        try {
            value = sbbc.getPresence();
        } catch (CommException KEEP_LINT_QUIET) {
            KEEP_LINT_QUIET.printStackTrace();
            return;
        }
        hotplugCheck(presentShadow, value);
        presentShadow = value;
    }

    /**
     * Called by run
     * Triggers a reprobe of all HPU's that are suspect
     */
    public void hotplugCheck(int presenceOld, int value) {
        // For example, old 0b0110 and new 0b0011 give diff 0b0101, added 0b0001 and cleared
        // 0b0100.
        int diffPresence  = presenceOld ^ value;
        int addPresence   = diffPresence & value;
        int diffPresence0 = diffPresence & presenceOld;

        // Cleared bits and suspect supply bits are reprobed together, after a delay so the
        // hardware can settle.
        if (diffPresence0 != 0 || hotplugPS != 0) {
            // Bits that were set and are now cleared, or suspect power supplies.
            // Sleep for a while to allow components to stabilize.
            Util.sleep(200);
            try {
                ProbeHpus.invoke(diffPresence0 | hotplugPS);
            } catch (Exception KEEP_LINT_QUIET) {
                StdIO.println("HotPlugMonitor.hotplugCheck: " + KEEP_LINT_QUIET);
                KEEP_LINT_QUIET.printStackTrace();
            }
        }

        if (addPresence != 0) {
            // Bits that were cleared and are now set.
            // No sleep required.
            try {
                // Newly set bits are pruned right away. Exceptions are only logged, so the monitor
                // keeps running.
                PruneHpus.invoke(addPresence);
            } catch (Exception KEEP_LINT_QUIET) {
                StdIO.println("HotPlugMonitor.hotplugCheck: " + KEEP_LINT_QUIET);
                KEEP_LINT_QUIET.printStackTrace();
            }
        }
    }

    /**
     * Makes HotPlugMonitor aware of suspect power supply
     */
    public static void addCheckPS(int mask, String spsName) {
        // Each mask keys one PowerCheck; a repeat report for the same mask increments its count
        // and logs once increment returns true.
        Integer maskKey = new Integer(mask);
        if ((hotplugPS & mask) == 0) {
	    hotplugPS |= mask;
	    hashPS.put(maskKey, new PowerCheck(spsName));
	} else {
	    // If the mask overlaps a stored mask without matching it exactly, the get returns null and
	    // this throws.
	    PowerCheck PowerCheckObj = (PowerCheck)hashPS.get(maskKey);
	    if (PowerCheckObj.increment() == true)
		Chassis.logErrorSC(Msg.getMessage("CliPower.checkPS",
		    new Object[] { PowerCheckObj.getString() }));
	}
    }

    /**
     * Remove the power supply from the suspect list
     */
    public static void endCheckPS(int mask) {
	// Entries are removed only when the exact mask is given; a partial overlap clears the bits but
	// leaves the table entry in place.
	if ((hotplugPS & mask) != 0 ){
	    hotplugPS = hotplugPS & ~mask;
	    Integer maskKey = new Integer(mask);
	    hashPS.remove(maskKey);
	}
    }

    /**
     * Check whether the power supply is suspect
     */
    public static boolean isSuspectPowerSupply(int mask) {
	if ((hotplugPS & mask) != 0){
	    return true;
	}
	return false;
    }
} // HotPlugMonitor

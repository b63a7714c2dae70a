/*
 * Hands pruning of the slot's hpus to the chassis singleton.
 */
package sun.serengeti.api;

import sun.serengeti.Chassis;

/**
 * Removes hpus
 */
public class PruneHpus {

	public static void invoke(int slotno) {
		Chassis c = Chassis.getInstance();
		c.pruneHpus(slotno);
	}
}

/*
 * Hands probing of the slot's hpus to the chassis singleton.
 */
package sun.serengeti.api;

import sun.serengeti.Chassis;

/**
 * Probes new hpus
 */
public class ProbeHpus {

	public static void invoke(int slotno) {
		Chassis c = Chassis.getInstance();
		c.probeHpus(slotno);
	}
}

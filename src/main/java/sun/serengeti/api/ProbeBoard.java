package sun.serengeti.api;

/**
 * Board probing; not implemented.
 */
class ProbeBoard {

	/**
	 * Always throws, whatever the slot.
	 */
	static void invoke(int slotno) {
		throw new IllegalArgumentException("Operation not implemented");
	}
}

/*
 * Treats the whole fixed-length shadow chain under its instruction code as a single register, so
 * highBit and countBits both report the chain length.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

public class JtagWciShadowReg extends JtagReg implements RegisterOffset {
	public static final int ADDRESS_LENGTH = 24;

	public static final int ADDRESS_SIZE = 29;

	public JtagWciShadowReg() {
		super("", 0, 29884413, 0, 0);
		// This is set after super, which was passed 0. Because countBits returns it,
		// computeLengths writes back 98 when this is the only register for its code.
		chainLength = 98;
	}

	/**
	The whole shadow chain counts as the register.
	*/
	public void calcHighBit() {
		highBit = chainLength;
	}

	/** @see JtagReg#countBits */
	public int countBits() {
		return chainLength;
	}

	public String toString(short[] buffer) {
		return toString();
	}

	public String toString() {
		return "JtagWciShadowReg.toString: not implemented";
	}

	/** @see JtagReg#r1cMask */
	public void r1cMask(short[] buffer, int chainLength) throws JtagException {
	}
}

package sun.serengeti.jtag;

import sun.serengeti.Format;

/**
 * 32 bit Jtag register accessed through the LBIST shadow 1 scan code.
 */

public class DxJtagReg extends JtagIntReg {
	/*
	 * cstr with reqdfield values: name, offset, R1CMask.
	 * the irCode is always the LBIST shadow 1 scan code
	 */
	public DxJtagReg(String name, int offset, int mask) {
		// The superclass gets the complement of the caller's mask, so R1CMask holds the bits that
		// r1cMask keeps. A mask of 0 therefore keeps all 32 bits.
		super(name, offset, JtagDefine.LBIST_SHAD_1_SCAN, 32, -1, 0, ~mask);
	}

	public DxJtagReg(String name, int offset) { this(name, offset, 0); }

	/**
	 * Clears the mask bits in place in the first two shorts of the vector. chainLength is ignored,
	 * and the register always sits at index 0.
	 */
	public void r1cMask(short[] vector, int chainLength) throws JtagException {
		// vector[0] is the high half word and vector[1] the low one. The low half is masked with
		// 0xFFFF so that sign extension of the short does not spill into the upper 16 bits.
		int x = (vector[0] << 16) | (vector[1] & 0xFFFF);
		x &= R1CMask;
		vector[0] = (short)(x >>> 16);
		vector[1] = (short)(x & 0xFFFF);
		return;
	}
	/* ---
	 * The most significant half word is the left most short
	 * (word stored in MSB order).
	 */
        public int countBits() { return 0; }
	/**
	 * Example: {0x1234, (short)0xABCD} gives 0x1234ABCD.
	 */
	public int extract(short[] vector) { return (vector[0] << 16) | (vector[1] & 0xFFFF); }
	public void insert(short[] vector, int v) { vector[0] =(short)(v >>> 16); vector[1] = (short)(v & 0xFFFF); }
	/* ---
	 * The register is always 32 bits wide
	 */
	public void calcHighBit() { highBit = 31; }

	public String toString() {
		return "sun.serengeti.jtag.DxJtagReg: name=" + Format.pad(-24, "\"" + name + "\"") +
			" offset=" + Format.padx(2, offset) +
			" irCode=" + Format.padx(6, irCode) +
			" R1CMask=" + Format.padx(8, R1CMask);
	}

}

package sun.serengeti.jtag;

/**
 * Common data of a register in a JTAG data chain: start and chainLength place its bits in the
 * shift buffer, and highBit must be set by calcHighBit before bits are moved.
 */
public abstract class JtagReg {

    public String name;
    public int offset;
    public int irCode;
    public int chainLength;
    public int start;
    public int highBit;         /* most-significant bit in mask */

    /** Constructor
     * @param regName Symbolic instance name for the register.
     * @param regOffset The register offset in the protocol address.
     * @param regIrCode The instruction register JTAG code.
     * @param regChainLength The data shift chain length in bits.
     * @param regStart The bit position of the register within the chain.
     */
    public JtagReg (String regName, int regOffset, int regIrCode, int regChainLength, int regStart) {
	super();
        name = regName;
        offset = regOffset;
        irCode = regIrCode;
        start = regStart;
        chainLength = regChainLength;
    }

    public abstract void r1cMask(short[] buffer, int chainLength) throws JtagException;
    public abstract int countBits();
    public abstract void calcHighBit();
    public abstract String toString(short[] buffer);

}

package sun.serengeti.jtag;

import sun.serengeti.Format;

/**
 * Register whose field bits are selected by a 32-bit mask; set mask bits need not be contiguous.
 */
public class JtagIntReg extends JtagReg {

    public int mask;
    public int R1CMask;                /* used for R1C (write and clear) */

    public JtagIntReg(String regName, int regOffset, int regIrCode,
        int regChainLength, int regMask, int regStart, int regR1CMask) {
        super(regName, regOffset, regIrCode, regChainLength, regStart);
        mask = regMask;
        R1CMask = regR1CMask;                /* used for R1C (write and clear) */
    }

    public JtagIntReg(String regName, int regIrCode, int regOffset, int regMask) {
        // Clearing mask bits: with mask 0x0F, R1CMask is 0xFFFFFFF0, so r1cMask zeroes exactly the
        // field bits.
        this(regName, regOffset, regIrCode, 0, regMask, 0, ~regMask);
    }

    JtagIntReg(int regIrCode, String regName, int regWidth, int regOffset) {
        // A width of 32 is special-cased because 1 << 32 is 1 in Java, which would give a mask of
        // 0. Width 8 gives mask 0xFF.
        this(regName, regOffset, regIrCode, 0, (regWidth == 32) ? -1 :
		((1 << regWidth) - 1), 0, -1);
    }

    JtagIntReg(int regIrCode, String regName, int regWidth,
		int regR1CMask, int regOffset) {
        this(regName, regOffset, regIrCode, 0, (regWidth == 32) ? -1 :
		((1 << regWidth) - 1), 0, regR1CMask);
    }

    /**
     * R1CMask of -1 makes r1cMask rewrite the field unchanged.
     */
    JtagIntReg(int regIrCode, int regMask, int regOffset, String regName) {
        this(regName, regOffset, regIrCode, 0, regMask, 0, -1);
    }

    /**
     * This routine deposits bits from an int value into the
     * buffer according to the register bit mask.
     * @param buffer The buffer to deposit the bits into.
     * @param value The bit data for this register.
     */
    public void insert(short[] buffer, int value) {
        /* data is left justified within 16 bit words.  If necessary
        ** shift the value by a subfield offset  */
        int rem = (16 - (chainLength % 16)) % 16;
        // rem pads the chain up to a multiple of 16 so the chain ends on a word boundary;
        // chainLength 20 gives rem 12, so bit 0 of the chain is buffer bit 12.
        int finger = start + rem;

        /* for each bit in the register specified by mask */
        for (int bit = (1 << highBit); (bit != 0); bit >>>= 1) {
            if ((mask & bit) != 0) {
                // Bits fill each 16-bit word from its most significant bit: finger 0 is bit 15 of
                // word 0.
                int position = 15 - (finger % 16);
                int word = finger / 16;
                int data = (1 << position);
                if (word >= buffer.length) {
                    String msg = "Internal Error: (word >= buffer.length) word=" + word +
                        " buffer.length=" + buffer.length + " start=" + start +
                        " rem=" + rem +
                        " finger= " + finger +
                        " position=" + position;
                    throw new RuntimeException("JtagIntReg.insert: " + msg);
                }
                /* if the bit in the value is set then set the corresponding
                ** bit in the buffer. */
                if ((value & bit) != 0) {
                    buffer[word] |= data;
                } else {
                    buffer[word] &= ~data;
                }
                finger++;
            }
        }
    }

    /**
     * Inverse of insert: gathers the masked buffer bits back into their mask positions, so clear
     * mask bits read as 0.
     */
    public int extract(short[] buffer) {
        /* data is left justified within 16 bit words.  If necessary
        ** shift the value by a subfield offset  */
        int rem = (16 - (chainLength % 16)) % 16;
        int finger = start + rem;
        int bit;
        int value = 0;

        for (bit = (1 << highBit); (bit != 0); bit >>>= 1) {
            if ((mask & bit) != 0) {
                int position = 15 - (finger % 16);
                int word = finger / 16;
                int data = (1 << position);

                if (word >= buffer.length) {
                    String msg = "Internal Error: (word >= buffer.length) word=" + word +
                        " buffer.length=" + buffer.length + " start=" + start +
                        " rem=" + rem + " finger= " + finger + " chainlen= " + chainLength +
                        " highBit = " + highBit + " filter = " + Format.padx(bit) +
                        " mask = " + Format.padx(mask) + " name = " + name +
                        " position=" + position;
                    throw new RuntimeException("JtagIntReg.extract: " + msg);
                }

                if ((buffer[word] & data) != 0) {
                    value |= bit;
                }
                finger++;
            }
        }
        return value;
    }

    public void r1cMask(short[] buffer, int chainLength) throws JtagException {
        // Read, mask, then write back into the buffer only; nothing is shifted to hardware here,
        // and chainLength is not used.
        int value = extract(buffer) & R1CMask;

        insert(buffer, value);
    }

    /**
     * Number of set mask bits, which is the field's width in the chain.
     */
    public int countBits() {
        int m = mask;
        int count = 0;

        while (m != 0) {
            if ((m & 1) == 1) {
                count += 1;
            }
            m >>>= 1;
        }
        return (count);
    }

    /**
     * Binary search for the index of the highest set bit, e.g. 0x00F0 gives 7. A zero mask leaves
     * highBit unchanged.
     */
    public void calcHighBit() {
        int bit = 0;
        int msk = mask;

        if (msk == 0) {
            return;
        }

        if ((msk & 0xFFFF0000) != 0) {
            bit += 16;
            msk >>>= 16;
        }
        if ((msk & 0xFF00) != 0) {
            bit += 8;
            msk >>>= 8;
        }
        if ((msk & 0xF0) != 0) {
            bit += 4;
            msk >>>= 4;
        }
        if ((msk & 0xC) != 0) {
            bit += 2;
            msk >>>= 2;
        }
        if ((msk & 2) != 0) {
            bit += 1;
        }
        highBit = bit;
    }

    public String toString(short[] buffer) {
        int val = extract(buffer);
        // Hex digit count rounds up: highBit 7 gives 8 bits, 2 digits.
        int width = highBit + 4;

        return (name + " " + Format.padx(width / 4, val));
    }

    public String toString() {
        return "sun.serengeti.JtagIntReg: name=" +
                        Format.pad(-24, ("\"" + name + "\"")) +
                        " offset=" + Format.padx(2, offset) +
                        " irCode=" + Format.padx(6, irCode) +
                        " chainLength=" + Format.pad(3, chainLength) +
                        " mask=" + Format.padx(8, mask) +
                        " start=" + Format.pad(3, start) +
                        " R1CMask=" + Format.padx(8, R1CMask);
    }
}

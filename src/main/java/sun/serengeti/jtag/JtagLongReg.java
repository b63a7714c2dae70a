package sun.serengeti.jtag;

import sun.serengeti.Format;

/**
 * 64-bit counterpart of JtagIntReg with the same buffer layout.
 */
public class JtagLongReg extends JtagReg {

    public long mask;
    public long R1CMask;                /* used for R1C (write and clear) */

    public JtagLongReg(String regName, int regOffset, int regIrCode,
		int regChainLength, long regMask, int regStart, long regR1CMask) {
        super(regName, regOffset, regIrCode, regChainLength, regStart);
        mask = regMask;
        R1CMask = regR1CMask;
    }

    public JtagLongReg(int regIrCode, long regMask, int regOffset, String regName) {
        this(regName, regOffset, regIrCode, 0, regMask, 0, -1L);
    }

    public JtagLongReg(int regIrCode, String regName, int regWidth, int regOffset) {
        // A width of 64 is special-cased because 1L << 64 is 1L, which would give a mask of 0.
        this(regName, regOffset, regIrCode, 0,
            (regWidth == 64) ? -1L : (1L << regWidth) - 1L, 0, -1L);
    }

    /**
     * This routine deposits bits from a long value into the
     * buffer according to the register bit mask.
     * @param buffer The buffer to deposit the bits into.
     * @param value The bit data for this register.
     */
    public void insert(short[] buffer, long value) {
        /* data is left justified within 16 bit words.  If necessary
        ** shift the value by a subfield offset  */
        int rem = (16 - (chainLength % 16)) % 16;
        int finger = start + rem;

        /* for each bit in the register specified by mask */
        for (long bit = (1L << highBit); (bit != 0); bit >>>= 1) {
            if ((mask & bit) != 0) {
                int position = 15 - (finger % 16);
                int word = finger / 16;
                // Without the bound check of JtagIntReg.insert, a too-short buffer ends in
                // ArrayIndexOutOfBoundsException.
                int data = (1 << position);

                /* if the bit in the value is set then set the corresponding
                 * bit in the buffer. */
                if ((value & bit) != 0) {
                    buffer[word] |= data;
                } else {
                    /* otherwise clear the corresponding bit in the buffer */
                    buffer[word] &= ~data;
                }
                finger++;
            }
        }
    }

    /**
     * This routine extracts bits from the buffer and returns
     * a long value according to the register bit mask.
     * @param buffer The buffer for the extracted bits.
     * @return The bit data for this register.
     */
    public long extract(short[] buffer) {
        /* data is left justified within 16 bit words.  If necessary
        ** shift the value by a subfield offset  */
        int rem = (16 - (chainLength % 16)) % 16;
        int finger = start + rem;
        long bit, value = 0L;

        for (bit = (1L << highBit); (bit != 0); bit >>>= 1) {
            if ((mask & bit) != 0) {
                int position = 15 - (finger % 16);

                // Bit 15 of each word is read first, matching the layout that insert writes.
                if ((buffer[finger / 16] & (1 << position)) != 0) {
                    value |= bit;
                }
                finger++;
            }
        }
        return value;
    }

    public void r1cMask(short[] buffer, int chainLength) throws JtagException {
        long value = extract(buffer) & R1CMask;

        insert(buffer, value);
    }

    public int countBits() {
        long m = mask;
        int count = 0;

        while (m != 0) {
            if ((m & 1) == 1) {
                count += 1;
            }
            m >>>= 1;
        }
        return (count);
    }

    public void calcHighBit() {
        int bit = 0;
        long msk = mask;

        if (msk == 0) {
            return;
        }

        if ((msk & 0xFFFFFFFF00000000L) != 0) {
            bit += 32;
            msk >>>= 32;
        }

        // Run after the 32-bit shift, so only bits 16 to 31 are still tested here.
        if ((msk & 0xFFFFFFFFFFFF0000L) != 0) {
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
        long val = extract(buffer);
        int width = highBit + 4;

        return (name + " " + Format.padx(width / 4, val));
    }

    public String toString() {
        return "sun.serengeti.JtagLongReg: name=" +
                        Format.pad(-24, ("\"" + name + "\"")) +
                        " offset=" + Format.padx(2, offset) +
                        " irCode=" + Format.padx(6, irCode) +
                        " chainLength=" + Format.pad(3, chainLength) +
                        " mask=" + Format.padx(16, mask) +
                        " start=" + Format.pad(3, start) +
                        " R1CMask=" + Format.padx(16, R1CMask);
    }
}

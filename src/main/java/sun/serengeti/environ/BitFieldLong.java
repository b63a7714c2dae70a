package sun.serengeti.environ;

import sun.serengeti.StdIO;

//========
// A bit-field in an int64_t.
// The least significant bit is bit number 0.
//========
public class BitFieldLong {

    //========
    // Bit numbering of a long:
    //========
    public static final int NUM_BITS = 64;	// number of bits in a long
    public static final int LO_ORDER_BIT = 0;
    public static final int HI_ORDER_BIT = NUM_BITS - 1;	    // 2^63

    //========
    // The number of this BitField's low-order bit.
    //========
    public final int LoBit;

    //========
    // The number of this BitField's high-order bit.
    //========
    public final int HiBit;

    //========
    // The number of bits in this BitField.
    //========
    public final int nBits;

    //========
    // The field's bits in place within the word, as getField returns them.
    //========
    public final long BitMask;

    //========
    // The field's bits right-justified, as getValue returns them.
    //========
    public final long ShiftedMask;

    //========
    // The constructor. Requires that the field is fully contained in the
    // int64_t.
    //========
    BitFieldLong(int nBits, int loBit)
    {
        // First complain if we can't fit the requested bits in an int64_t.
        if (nBits <= 0 // if null or negative bits,
                || loBit < 0 // or the low-order bit is outrageously low,
                || // or, when we number the bits consecutively
                NUM_BITS - 1 < loBit + nBits - 1) // the HI order bit is too big,
        {		// tell the world.
            throw new IllegalArgumentException("Impossible " + toString(nBits, loBit));
        }

        // Remember the new field's vital statistics.
        this.LoBit = loBit;
        this.nBits = nBits;
        this.HiBit = loBit + (nBits - 1);

        // nBits one-bits, right-justified (a shift by 64 would be a no-op):
        this.ShiftedMask = (nBits == NUM_BITS) ? -1L : ~(-1L << nBits);

        // The same one-bits, moved up to the field's position:
        this.BitMask = (this.ShiftedMask << loBit);
    }

    //========
    // Describes a field of nBits bits starting at loBit.
    //========
    static String toString(int nBits, int loBit)
    {
        return new String("int64_t " + nBits + "-bit field " + "[" + loBit + "," + (loBit
                + nBits - 1) + "]");
    }

    //========
    // toString()
    //========
    public String toString()
    {
        return toString(nBits, LoBit);
    }

    //========
    // encodeableValue(int64_t value)
    //========
    boolean encodeableValue(long value) {
        // True only when value has no bits above nBits; a negative value is never encodeable
        // unless the field is all 64 bits.
        return (value & ~ShiftedMask) == 0 ? true : false;
    }

    //========
    // encodedField(int64_t field)
    //========
    boolean encodedField(long field) {
        // True only when field has no bits outside this field's position, i.e. it is already in
        // place.
        return (field & ~BitMask) == 0 ? true : false;
    }

    //========
    // getValue(int64_t word)
    // gets the value of this BitField in word. The value is right justified, in
    // other words, it has bit 0 of the result set if this BitField's low-order
    // value bit is set: the value it encodes, in other words. Must be unsigned
    // shift because there are no unsigned int64_t s in Java and negative
    // numbers would bring in sign bits in an int64_t-shift right.
    //========
    long getValue(long word) {
        // Unsigned shift so a field holding bit 63 does not drag sign bits into the result; the
        // mask then drops bits above the field.
        return (word >>> LoBit) & ShiftedMask;
    }

    //========
    // return the field in word, left in place
    //========
    long getField(long word) {
        return word & BitMask;
    }

    //========
    // setValue(int64_t word, int64_t value)
    //========
    long setValue(long word, long value) {
        if (!encodeableValue(value)) {
            throw new IllegalArgumentException("Value " + value
                    + " does not fit in " + this.toString());
        }
        // The value is shifted up only after encodeableValue has rejected any bit outside
        // ShiftedMask, so no bit can spill into neighbouring fields; the old field bits are
        // cleared first so the result is a replacement, not an or.
        return (word & ~BitMask) | (value << LoBit);
    }

    //========
    // setField(int64_t word, int64_t field)
    //========
    long setField(long word, long field) {
        if (!encodedField(field)) {
            throw new IllegalArgumentException("Field " + field
                    + " does not fit in " + this.toString());
        }
        // The field must already be positioned at LoBit; it is or-ed in without shifting.
        return (word & ~BitMask) | field;
    }

    //========
    // valueToField(int64_t value)
    //========
    long valueToField(long value) {
        return setValue(0, value);
    }

    //========
    // valueOf(int64_t word)
    //========
    long valueOf(long word) {
        // Unlike getValue this does not shift, so it answers the field's value only when LoBit is
        // 0.
        return word & ShiftedMask;
    }

    //========
    // main(String[])
    // Packs one value into each byte of a long and checks the result.
    //========
    public static void main(String[] argv) {
        // byte 0 -- the low-order byte
        BitFieldLong b0 = new BitFieldLong(8, BitFieldLong.LO_ORDER_BIT);

        // byte 1 -- the next byte
        BitFieldLong b1 = new BitFieldLong(8, (b0.HiBit + 1));

        // byte 2 -- the next byte
        BitFieldLong b2 = new BitFieldLong(8, (b1.HiBit + 1));

        // byte 3 -- the next byte
        BitFieldLong b3 = new BitFieldLong(8, (b2.HiBit + 1));

        // byte 4 -- the next byte
        BitFieldLong b4 = new BitFieldLong(8, (b3.HiBit + 1));

        // byte 5 -- the next byte
        BitFieldLong b5 = new BitFieldLong(8, (b4.HiBit + 1));

        // byte 6 -- the next byte
        BitFieldLong b6 = new BitFieldLong(8, (b5.HiBit + 1));

        // byte 7 -- the high order byte
        BitFieldLong b7 = new BitFieldLong(8, (b6.HiBit + 1));

        // build up a result:
        long v = b0.valueToField(8) | b1.valueToField(7) | b2.valueToField(6)
                | b3.valueToField(5) | b4.valueToField(4) | b5.valueToField(3)
                | b6.valueToField(2) | b7.valueToField(1);

        // check against the expected hex constant:
        if (v == 0x0102030405060708L) {
            StdIO.println("Ok     v = 0x" + Long.toHexString(v));
        } else {
            StdIO.println("ERROR! v = 0x" + Long.toHexString(v) + " but expected 0x" + Long.toHexString(
                    0x0102030405060708L));
        } // end if
    }
}

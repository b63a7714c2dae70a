/*
 * Classifies 64-bit tags by the leading bits of their top byte and splits the remaining tag bits
 * into a dense number and a sparse number. Each tag is left-aligned in a long. The class prefix,
 * the dense field and the sparse field together fill exactly length octets, and every bit below
 * them must be zero. Both lookup methods match the top byte against encodingTable. getTagName,
 * getRecordLength, getRecordDense and checkPad all derive their shifts from the matched row's
 * length and denseShift.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Format;
import sun.serengeti.seprom.SepromException;

// Stores tag encoding information
public class TagEncoding {
    /**
     * Bits of the tag's top byte that identify the class; a row matches when the masked byte
     * equals pattern.
     */
    public int mask;
    public int pattern;
    public char tagClass;
    /**
     * Tag size in octets; the low 8*(8-length) bits of the long are padding below the tag.
     */
    public int length;
    /**
     * Width in bits of the sparse field, which sits just above the padding; the dense field sits
     * directly above it.
     */
    public int denseShift;
    public int denseMask;

    // One octet tag format
    private static final int tagLengthA = 1;
    private static final int denseMaskA = 0xf;
    private static final int denseShiftA = 3;

    // Two octet tag format
    private static final int tagLengthB = 2;
    private static final int denseMaskB = 0x7ff;
    private static final int denseShiftB = 3;

    private static final int tagLengthC = 2;
    private static final int denseMaskC = 0xff;
    private static final int denseShiftC = 5;

    // Three octet tag format
    private static final int tagLengthD = 3;
    private static final int denseMaskD = 0x1ffff;
    private static final int denseShiftD = 3;

    private static final int tagLengthE = 3;
    private static final int denseMaskE = 0xfff;
    private static final int denseShiftE = 7;

    // Four octet tag format
    private static final int tagLengthF = 4;
    private static final int denseMaskF = 0x3fff;
    private static final int denseShiftF = 12;

    // Six octet tag format
    private static final int tagLengthG = 6;
    private static final int denseMaskG = 0x1ff;
    private static final int denseShiftG = 32;

    /**
     * The rows form a prefix code: each mask adds one more leading one-bit, so at most one row
     * matches a byte, and 0xFE or 0xFF match none. In every row the prefix, dense and sparse
     * widths sum to 8*length. For class F that is 6 + 14 + 12 = 32.
     */
    static final TagEncoding encodingTable[] = {
        new TagEncoding(0x80, 0x00, 'A', tagLengthA, denseShiftA, denseMaskA),
        new TagEncoding(0xC0, 0x80, 'B', tagLengthB, denseShiftB, denseMaskB),
        new TagEncoding(0xE0, 0xC0, 'C', tagLengthC, denseShiftC, denseMaskC),
        new TagEncoding(0xF0, 0xE0, 'D', tagLengthD, denseShiftD, denseMaskD),
        new TagEncoding(0xF8, 0xF0, 'E', tagLengthE, denseShiftE, denseMaskE),
        new TagEncoding(0xFC, 0xF8, 'F', tagLengthF, denseShiftF, denseMaskF),
        new TagEncoding(0xFE, 0xFC, 'G', tagLengthG, denseShiftG, denseMaskG),
    };

    public TagEncoding(int mask, int pattern, char tagClass, 
                       int length, int denseShift, int denseMask) {
        this.mask = mask;
        this.pattern = pattern;
        this.tagClass = tagClass;
        this.length = length;
        this.denseShift = denseShift;
        this.denseMask = denseMask;
    }

    public static TagEncoding lookup(byte tagId) {
        for (int i = 0; i < encodingTable.length; i++) {
            TagEncoding te = encodingTable[i]; 
            // The byte is sign-extended to int, but every mask fits in the low eight bits, so the
            // extension is cleared. For example, (byte)0x80 & 0xC0 gives 0x80, which is class B.
            if ((tagId & te.mask) == te.pattern) {
                return te;
            }
        }
        return null;
    }
    
/**
    Determine encoding based on the first byte of the tag
    @param  tag     tag to look up
    @return         Encoding of the tag
    @throws SepromException if the tag has no valid encoding
*/
    public static TagEncoding lookup(long tag) throws SepromException {
        // The unsigned shift brings the top byte down to the low bits before the cast to byte.
        TagEncoding te = lookup((byte)(tag >>> 56));

        if (te == null) {
            throw new SepromException( "TagEncoding.lookup: Invalid tag " + Format.padx(16, tag));
        }
        return te;
    }
    
/**
    Determine encoding based on tagId and return encoded ascii string
    @param  tag     tag associated with tagId
    @return         Encoded tag name
*/
    public static String getTagName(long tag) {
        // Determine tag class and number
        TagEncoding te = lookup((byte)(tag >>> 56));
        // An unknown prefix falls back to the raw tag formatted by Format.padx instead of
        // throwing, unlike lookup(long).
        if (te == null) {
            return Format.padx(16, tag);
        }

        int  len        = te.length;
        char tagClass   = te.tagClass;
        int  denseShift = te.denseShift;
        int  denseMask  = te.denseMask;
        
        // This mask spans only the sparse field, not the padding below it.
        long sparseMask =  (1L << denseShift) - 1L;
        int sparseShift = (8 * (8 - len));
        
        // Worked example for tagChecksum 0x0C00000000000000: class A gives sparseShift 56, sparse
        // = 0x0C & 7 = 4, and dense = (0x0C >> 3) & 0xf = 1, so the name is A_1_4.
        long sparse     = (tag >> sparseShift) & sparseMask;
        // The arithmetic shift copies the sign bit into high positions for tags whose top bit is
        // set, but denseMask keeps only bits inside the tag.
        int dense       = (int)(tag >> (sparseShift + denseShift)) & denseMask;
        
        return "" + tagClass + "_" + dense + "_" + sparse;
    }

    /**
     * Returns the sparse field as an int. lookup(tag) throws SepromException for an unknown
     * prefix, so te is never null here.
     */
    public static int getRecordLength(long tag) throws SepromException {
        TagEncoding te = lookup(tag);
        
        // Get sparse field 
        int denseShift   = te.denseShift;
        int sparseShift  = (8 * (8 - te.length));
        long sparseMask  = (1L << denseShift) - 1L;

        return (int)((tag >> sparseShift) & sparseMask);
    }

    /**
     * Returns the dense field, using the same shifts as getTagName but throwing instead of falling
     * back.
     */
    public static int getRecordDense(long tag) throws SepromException {
        TagEncoding te = lookup(tag);
        
        // Get dense field 
        int denseShift   = te.denseShift;
        int sparseShift  = (8 * (8 - te.length));
        
        return (int)(tag >> (sparseShift + denseShift)) & te.denseMask;
    }

/**
    Validates padding section of tag
    @throws SepromException if pad != 0
*/
    public static void checkPad(long tag) throws SepromException { 
        TagEncoding te = lookup(tag);

        int sparseShift    = (8 * (8 - te.length));
        // This mask covers every bit below the tag's octets, not the sparse field. The largest
        // length is 6, so the shift is at least 16 and never 64. For example, tagCpuSpeed is class
        // E with length 3, so its low 40 bits must be zero.
        long sparseMask    = (1L << sparseShift) - 1L;
        if ((tag & sparseMask) != 0L) {
            throw new SepromException( "TagEncoding.checkPad: Invalid tag " 
                                       + Format.padx(16, tag));
        }
    }
}

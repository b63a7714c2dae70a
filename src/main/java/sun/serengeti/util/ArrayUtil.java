// Big-endian packing of ints, shorts and longs into byte arrays and back, array joining, and hex
// dumps of byte arrays.
package sun.serengeti.util;

import java.lang.reflect.Array;

import sun.serengeti.text.Msg;

public class ArrayUtil {
    private static final int BYTES_PER_LINE = 16;

    /**
     * Big-endian: b[off] is the most significant byte, so bytes 12 34 56 78 give 0x12345678. Each
     * byte is masked with 0xff so a byte such as 0x80 does not sign-extend over the higher bytes.
     */
    public static int makeInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
            | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    public static short makeShort(byte[] b, int off) {
        // The cast keeps the sign, so bytes ff ff give -1.
        return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
    }

    public static long makeLong(byte[] b, int off) {
        // The low half is masked to 32 bits so a negative low int does not set the high 32 bits.
        return ((long) makeInt(b, off) << 32) | (makeInt(b, off + 4) & 0xffffffffL);
    }

    public static void makeBytes(byte[] b, int off, int value) {
        // Only the low 8 bits survive each byte cast, so a negative value packs correctly.
        b[off]     = (byte) (value >>> 24);
        b[off + 1] = (byte) (value >>> 16);
        b[off + 2] = (byte) (value >>> 8);
        b[off + 3] = (byte) value;
    }

    public static void makeBytes(byte[] b, int off, short value) {
        b[off]     = (byte) (value >>> 8);
        b[off + 1] = (byte) value;
    }

    public static void makeBytes(byte[] b, int off, long value) {
        makeBytes(b, off, (int) (value >>> 32));
        makeBytes(b, off + 4, (int) value);
    }

    /**
     * A new array of the first array's element type holding the elements of a, then those of b.
     * A null array counts as empty; if one is null the other is returned.
     */
    public static Object[] arrayCat(Object[] a, Object[] b) {
        if (a == null)
            return b;
        if (b == null)
            return a;
        // The result takes a's element type. If an element of b does not fit that type, arraycopy
        // throws ArrayStoreException. When one argument is null, the other array itself is
        // returned, not a copy.
        Object[] r = (Object[]) Array.newInstance(a.getClass().getComponentType(),
                                                  a.length + b.length);
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * The bytes as two-digit hex numbers separated by blanks, on one line.
     */
    public static String displayBytes(byte[] b) {
        // A null array gives an empty string.
        if (b == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            if (i > 0)
                sb.append(' ');
            appendHex(sb, b[i] & 0xff, 2);
        }
        return sb.toString();
    }

    /**
     * The column heading that goes above dumpBytes lines.
     */
    public static String dumpBytesHeader() {
        // Ten blanks match the "xxxxxxxx: " address prefix, so the column heads line up over the
        // bytes.
        StringBuffer sb = new StringBuffer("          ");
        for (int i = 0; i < BYTES_PER_LINE; i++) {
            appendHex(sb, i, 2);
            sb.append(' ');
        }
        return sb.toString();
    }

    public static String dumpBytes(byte[] b) {
        // A null array throws NullPointerException here.
        return dumpBytes(b, 0, b.length, 0);
    }

    public static String dumpBytes(byte[] b, int address) {
        return dumpBytes(b, 0, b.length, address);
    }

    /**
     * Hex dump of len bytes from b[off], sixteen a line, each line led by the address of its
     * first byte counted from address, and followed by the printable characters.
     */
    public static String dumpBytes(byte[] b, int off, int len, int address) {
        StringBuffer sb = new StringBuffer();
        for (int line = 0; line < len; line += BYTES_PER_LINE) {
            if (line > 0)
                sb.append(Msg.eol);
            // Each line is labelled with address plus its offset. With address 0x100, the third
            // line shows 00000120.
            appendHex(sb, address + line, 8);
            sb.append(": ");
            // The last line may be short. Its missing bytes are padded with blanks so the
            // character column still lines up.
            int n = Math.min(BYTES_PER_LINE, len - line);
            for (int i = 0; i < BYTES_PER_LINE; i++) {
                if (i < n)
                    appendHex(sb, b[off + line + i] & 0xff, 2);
                else
                    sb.append("  ");
                sb.append(' ');
            }
            sb.append(' ');
            for (int i = 0; i < n; i++) {
                int c = b[off + line + i] & 0xff;
                // Only 0x20 to 0x7e are shown as characters. Every other byte appears as '.'.
                sb.append((c >= 0x20 && c < 0x7f) ? (char) c : '.');
            }
        }
        return sb.toString();
    }

    private static void appendHex(StringBuffer sb, long value, int digits) {
        // The value is masked to the given number of digits, so -1 in 2 digits prints "ff". digits
        // must stay below 16, because in Java 1L << 64 wraps to 1 and the mask becomes 0.
        String s = Long.toHexString(value & ((1L << (4 * digits)) - 1));
        for (int i = s.length(); i < digits; i++)
            sb.append('0');
        sb.append(s);
    }
}

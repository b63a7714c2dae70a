package sun.serengeti.seprom.records;

// SepromData provides static helpers to read and write Seprom data
// at the offset which is passed, such as getShort or putVar.


public class SepromData {

	/**
	 * Big-endian; an out-of-range offset returns 0 instead of throwing.
	 */
	public static short getShort(byte[] buff, int offset) {
		if (offset < 0 || offset > buff.length - 2)
			return 0;
		int len = 2;
		short s = 0;
		for (int i = 0; i < len; ++i)
			s = (short)((s << 8) | ((int)buff[offset + i] & 0xFF));
		return s;
	}

	public static int getInt(byte[] buff, int offset) {
		if (offset < 0 || offset > buff.length - 4)
			return 0;
		int len = 4;
		int s = 0;
		for (int i = 0; i < len; ++i)
			s = (s << 8) | ((int)buff[offset + i] & 0xFF);
		return s;
	}

	// stores 4 bytes integer to Seprom Buffer
	public static void putInt(int value, byte[] sepromBuff, int offset) {
		putVar(value, sepromBuff, offset, 4);
	}

	// stores 2 bytes integer to Seprom Buffer
	public static void putShort(short value, byte[] sepromBuff, int offset) {
		putVar(value, sepromBuff, offset, 2);
	}

	// gets array of bytes from Seprom Buffer
	public static byte[] getByteArray(byte[] buff, int offset, int len) {
		// Returns null when the range falls outside the buffer.
		if (offset < 0 || offset > buff.length - len)
			return null;
		byte	byteArray[] = new byte[len];
		System.arraycopy(buff, offset, byteArray, 0 , len);
		return byteArray;
	}

	// stores integer of Length "len" into Seprom
	public static void putVar(long value, byte[] sepromBuff, int offset, int len) {
		// Silently writes nothing if the range doesn't fit.
		if (offset < 0 || offset > sepromBuff.length - len)
			return;
		int end = offset + len - 1;
		for (int i = 0; i < len; ++i) {
			// Writes from the last byte back, making it big-endian; 0x1234 with len 2 gives 0x12
			// 0x34, and higher bits beyond len are dropped.
			sepromBuff[end - i] = (byte)(value & 0xFF);
			value = value >> 8;
		}
		if (value != 0) {
			// value didn't fit into len bytes
		}
		return;
	}

	// stores variable length string  into Seprom buffer
	public static void putString(String s, byte[] sepromBuff, int offset, int len) {
		if (offset < 0 || offset > sepromBuff.length - len)
			return;
		int sLen = s.length();
		if (sLen > len)
			sLen = len;
		// Characters are cut to their low byte, and the string is truncated to len.
		for (int i = 0; i < sLen; ++i)
		  	sepromBuff[offset+i] = (byte)s.charAt(i);
		// null pad string
		for (int i = sLen; i < len; ++i)
			sepromBuff[offset+i] = '\0';
	}


	// gets a variable length integer from Seprom buffer of the length len,
	// unlike getInt it also calculate integers of only length 1 and 2
	public static long getVarLong(byte[] buff, int offset, int len) {
		if (offset < 0 || offset > buff.length -len)
			return 0;
		long value = 0;
		// Reads len bytes big-endian without sign extension, so 6 bytes give a 48-bit address.
		for (int i = 0; i < len; ++i)
			value = (value << 8) | ((long)buff[offset + i] & 0xFF);
		return value;
	}

	public static long getLong(byte[] buff, int offset) {
		if (offset < 0 || offset > buff.length -8)
			return 0;
		long value = 0;
		for (int i = 0; i < 8; ++i)
			value = (value << 8) | ((long)buff[offset + i] & 0xFF);
		return value;
	}

	// gets a null terminated string from seprom buffer
	public static String getString(byte[] buff, int offset)
	{
		String value = "";
		int off = offset;

		// Reads to a zero byte or the buffer end, each byte taken as a signed char.
		while ( off < buff.length && buff[off] != '\0') {
			value += (char)buff[off];
			++off;
		}
		return value;
	}
	public static String getString(byte[] buff, int offset, int maxlen)
	{
		String value = "";
		int off = offset;
		int len = 0;

		// Stops after maxlen bytes even if no terminator was found.
		while (len < maxlen && off < buff.length && buff[off] != '\0') {
			value += (char)buff[off];
			++off;
			++len;
		}
		return value;

	}


}

/*
 * Computes a CRC-8, a CRC-32 or a 32-bit word sum over a byte range, chosen by the type constants;
 * the array form covers the whole array, and any other type yields 0.
 */
package sun.serengeti.seprom;

import sun.serengeti.seprom.records.SepromData;

public class CalcCRC {
	public static final int CRC8 = 0;
	public static final int CRC32 = 1;
	public static final int CHECKSUM32 = 2;

	public static long calculate(int type, byte[] data) {
		return calculate(type, data, 0, data.length);
	}

	/**
	 * Adds 4-byte words read by SepromData.getVarLong, then reads whatever remains (up to 4 bytes)
	 * as one value; for l = 10 the loop reads words at 0 and 4, the tail reads 2 bytes at 8, and
	 * the total is reduced modulo 0xFFFFFFFF.
	 */
	public static long checksum32(byte[] data, int o, int l) {
		long i = 0;
		long sum = 0;
		for (i = 0; i < l - 4; i += 4)
			sum += SepromData.getVarLong(data, o + (int) i, 4);
		sum += SepromData.getVarLong(data, o + (int) i, l - (int) i);
		sum = sum % 0xFFFFFFFFL;
		return sum;
	}

	public static long calculate(int type, byte[] data, int o, int l) {
		long init, crc;
		long poly, mask, topBit;
		int width, init_val;
		boolean ref_in = true, ref_out = true;

		if (type == CHECKSUM32)
			return checksum32(data, o, l);

		if (type == CRC8) {
			init = 0x0;
			width = 8;
			poly = 0x107;
			mask = 0xFF;
			init_val = 0;
		} else if (type == CRC32) {
			init = 0xFFFFFFFF;
			mask = 0xFFFFFFFFL;
			width = 32;
			poly = 0x4C11DB7;
			init_val = 0xFFFFFFFF;
		} else
			return 0;
		crc = init & mask;

		for (int i = 0; i < l; i++) {
			long val = (long) ((data[o + i]) & 0x000000FF);

			topBit = 1L << (width - 1);
			if (ref_in)
				val = reflect(val, 8);
			crc ^= val << (width - 8);

			for (int j = 0; j < 8; j++) {
				if ((crc & topBit) != 0)
					crc = (crc << 1) ^ poly;
				else
					crc = (crc << 1);
				crc = crc & mask;
			}
		}

		if (ref_out)
			crc = init_val ^ reflect(crc, width);
		else
			crc = init_val & crc;
		return crc & mask;
	}

	/**
	 * Reverses the low width bits of val, so reflect(0x01, 8) is 0x80; bits above width are kept
	 * as they were.
	 */
	private static long reflect(long val, int width) {
		int i;
		long tmp = val;

		for (i = 0; i < width; i++) {
			if ((tmp & 0x01) != 0)
				val |= (1L << (width - 1 - i));
			else
				val &= ~(1L << (width - 1 - i));

			tmp = tmp >> 1;

		}
		return val;
	}

}

// Checks the SEPROM checksums that section and segment reads verify.
package sun.serengeti.seprom;

import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;
import org.junit.Test;

public class CalcCRCTest {
	@Test
	public void crc32IsTheStandardCrc() {
		byte[] data = "123456789 read-only section".getBytes();
		CRC32 crc = new CRC32();
		// Offset 3 and length 20 check that only that range is summed, not the array from its
		// start.
		crc.update(data, 3, 20);
		assertEquals(crc.getValue(), CalcCRC.calculate(CalcCRC.CRC32, data, 3, 20));
	}

	@Test
	public void checksum32AddsBigEndianWordsAndTheTail() {
		// 10 bytes: two whole big-endian words and a 2-byte tail, which is added as a big-endian
		// 0x0203.
		byte[] data = { 0, 0, 0, 1, 0, 0, 1, 0, 2, 3 };
		// 0x00000001 + 0x00000100 + 0x0203
		assertEquals(0x304L, CalcCRC.calculate(CalcCRC.CHECKSUM32, data));
	}
}

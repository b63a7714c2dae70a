/*
 * Holds a 4-byte checksum read from or written to a segment. Its display label depends on the
 * segment's protection flags. RecordInfo does not cache records of this class when it builds their
 * info.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.FruIdProtections;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

public class SepromChecksum extends SepromRecord {
	public	long readCRC;

	public SepromChecksum(long crc) throws SepromException {
		super(TagRegistry.tagChecksum);
		readCRC = crc;
	}

	public SepromChecksum(Place place, long tag, byte[] data, int offset)
		throws SepromException {
		super(place, tag, data, offset);
		if (tag != TagRegistry.tagChecksum)
			throw new SepromException("SepromChecksum(constructor): Invalid record " +
									  SpFmtPrint.printLong("%02x", tag));
	}


	/**
	 * Reads 4 bytes big-endian into the low bits of the long.
	 */
	public void recover(byte[] buff, int offset) {
		readCRC = SepromData.getVarLong(buff, offset, 4);
	}

	public String display() {
		return Msg.eol + "    " + name() + " = " + SpFmtPrint.printLong("%08x", readCRC);
	}

	public void flush(byte[] sepromBuff, int offset) {
		SepromData.putVar(readCRC, sepromBuff, offset, 4);
	}


	/**
	 * A segment with the ignore-checksum bit set labels the value "Trailer"; otherwise a protected
	 * section gives "CRC" and an unprotected one "Checksum".
	 */
	public String name() {
		try {
			if (segment() != null && segment().section() != null) {
				if ((segment().segProt() & FruIdProtections.protIgnCks) != 0)
					return "Trailer";
				else
					return segment().section().getProtect() ?
						"CRC" : "Checksum";
			}
			else
				return "Unknown Checksum";
		}
		catch (SepromException ex) {
			// A failed segment lookup yields a label instead of an exception.
			return "Checksum for unknown segment";
		}
	}
}

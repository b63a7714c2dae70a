/*
 * Carries an SPD version and a FRU type as two two-byte values at body offsets 0 and 2, decoded by
 * recover, encoded by flush and shown by display.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Format;
import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 * There is no no-argument constructor, so instances come only from a buffer or from a RecordInfo.
 */
public class SepromSpdVersion extends SepromRecord	{

    public short spdVersion;
    public short spdFruType;

    private static final int SPD_VER_OFF      = 0; // Diff is
    private static final int SPD_FRU_TYPE_OFF = 2; // 2 bytes

    public SepromSpdVersion(
	Place place,
	long tag,
	byte buf[],
	int offset
	) throws SepromException {

	super(place, tag, buf, offset);
	if (tag != TagRegistry.tagSpdVersion) {
	    throw new SepromException("SepromSpdVersion(constructor): " +
				 "Invalid record " + SpFmtPrint.printLong("%02x",
				 tag));
	}
    }

    public SepromSpdVersion(RecordInfo info) {
	super(info);
    }

    public void recover(byte[] buf, int offset) {
	spdVersion = SepromData.getShort(buf, offset+SPD_VER_OFF);
	spdFruType = SepromData.getShort(buf, offset+SPD_FRU_TYPE_OFF);
    }

    public String display() {
	String temp = "";
	temp += Msg.eol;
	temp += "    SpdVersion = ";
	// The high byte is the major number and the low byte the minor, so 0x0102 displays as 1.2. The
	// shift binds tighter than the mask, and the mask drops any sign extension.
	temp += (spdVersion >> 8 & 0xff);
	temp += ".";
	temp += (spdVersion & 0xff);
	temp += "  SpdFruType = ";
	temp += Format.padx(4,spdFruType);
	return temp;
    }

    public void flush(byte[] buf, int offset) {
	SepromData.putVar((long)spdVersion,buf,(offset + SPD_VER_OFF),2);
	SepromData.putVar((long)spdFruType,buf,(offset + SPD_FRU_TYPE_OFF),2);
    }

}

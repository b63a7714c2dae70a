/*
 * Holds a single two-byte JEDEC ID at body offset 0, read by recover and written back by flush,
 * and marks itself as part of the startup read.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Format;
import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 *  Manufacturer's JEDEC ID for AMB SRAM.
 */
public class SepromSramManufacturer extends SepromRecord {

    public short  jedec;

    private static final int JEDEC_OFFSET = 0;

    public SepromSramManufacturer(
	Place place,
	long tag,
	byte buf[],
	int offset
	) throws SepromException {

	super(place, tag, buf, offset);
	if (tag != TagRegistry.tagSramManufacturer) {
	    throw new SepromException("SepromSramManufacturer(constructor): " +
				 "Invalid record " + SpFmtPrint.printLong("%02x",
				 tag));
	}
    }

    public SepromSramManufacturer(RecordInfo info) {
	super(info);
    }

    public void recover(byte buf[], int offset) {
	jedec  = SepromData.getShort(buf, offset+JEDEC_OFFSET);
    }

    public SepromSramManufacturer() throws SepromException {
	super(TagRegistry.tagSramManufacturer);
    }

    public String display() {
	String temp = "";
	temp += Msg.eol;
	temp += "    jedec = ";
	// Masking with 0xffff turns a negative short into its unsigned value, so -32767 prints as hex
	// 8001 rather than with a sign.
	temp += Format.padx(4, jedec & 0xffff);
	return temp;
    }

    public void flush(byte buf[], int offset) {
	SepromData.putShort(jedec, buf, offset+JEDEC_OFFSET);
    }

    /**
     * Overrides the base class's false so this record counts among those read from chassis and
     * shelf SEPROMs at startup.
     */
    boolean isPartOfStartup() {
	return true;
    }

    public void dispose() {
	// On dispose, the cache held in the record's info is cleared.
	info.clearCache();
    }

}

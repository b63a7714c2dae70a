/*
 * Gives the CPU speed fields inherited from SepromCpuSpeed a record class of its own under
 * TagRegistry.tagCpuSpeed, with the same three construction paths as the other records.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;

/**
 * CPU speed record with its own tag; the fields are those of
 * SepromCpuSpeed.
 */
public class SepromSgCpuSpeed extends SepromCpuSpeed {

    public SepromSgCpuSpeed() throws SepromException {

	super(TagRegistry.tagCpuSpeed);
    }

    public SepromSgCpuSpeed(
	Place place,
	long tag,
	byte[] buf,
	int offset
	) throws SepromException {

	super(place, tag, buf, offset);
	// Rejects any record whose stored tag differs from tagCpuSpeed, after the superclass
	// constructor has already run.
	if (tag() != TagRegistry.tagCpuSpeed) {
	    throw new SepromException("SepromSgCpuSpeed(constructor): " +
				 "Invalid record " + SpFmtPrint.printLong("%02x",
				 tag));
	}
    }

    public SepromSgCpuSpeed(RecordInfo info) {
	super(info);
    }

}

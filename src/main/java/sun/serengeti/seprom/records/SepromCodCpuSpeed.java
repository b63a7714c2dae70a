/*
 * Binds the CPU speed layout of its superclass to the COD CPU speed tag, rejecting any other tag
 * after the data constructor runs.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;

public class SepromCodCpuSpeed extends SepromCpuSpeed {
	public SepromCodCpuSpeed() throws SepromException {
		super(TagRegistry.tagCodCpuSpeed);
	}

	public SepromCodCpuSpeed(Place place, long tag, byte[] data, int offset)
		throws SepromException {
		super(place, tag, data, offset);
		if (tag() != TagRegistry.tagCodCpuSpeed)
			throw new SepromException("SepromCodCpuSpeed(constructor): Invalid record " +
									  SpFmtPrint.printLong("%02x", tag));
	}

	public SepromCodCpuSpeed(RecordInfo info) {
		super(info);
	}
}

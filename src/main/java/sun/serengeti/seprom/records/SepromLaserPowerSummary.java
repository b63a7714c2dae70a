/*
 * Stores the same power summary counters in the same layout as SepromPowerSummary, but under the
 * laser power summary tag, which it passes to the tagged superclass constructor.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;

public
class SepromLaserPowerSummary extends SepromPowerSummary{
	public SepromLaserPowerSummary() throws SepromException {
		super(TagRegistry.tagLaserPowerSummary);
	}

	public
	SepromLaserPowerSummary(Place place, long tag, byte bb[], int off)
		  throws SepromException
	{
		super(place, tag, bb, off);
	}

	public
	SepromLaserPowerSummary(RecordInfo info) {
		super(info);
	}
}

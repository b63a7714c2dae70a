/*
 * Holds a one-byte enable flag for the COD record, decoded by recover and encoded by flush. It is
 * marked as part of startup, and dispose drops its cached copy.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

public class SepromCod extends SepromRecord {
	boolean	enabled;

	final public static int ENABLE_OFFS = 0; // byte	

	public SepromCod() throws SepromException {
		super(TagRegistry.tagCod);
		enabled = false;
	}

	public SepromCod(Place place, long tag, byte[] data, int offset)
		throws SepromException {
		super(place, tag, data, offset);
		if (tag != TagRegistry.tagCod) {
			throw new SepromException("SepromCod(constructor): Invalid record " +
									  SpFmtPrint.printLong("%02x", tag));
		}
	}

	public SepromCod(RecordInfo info) {
		super(info);
	}


	public void recover(byte[] buff, int offset) {
		// Only the byte value 1 reads as enabled; 0 or any other value reads as disabled.
		enabled =  buff[offset + ENABLE_OFFS]  ==   1;
	}

	public String display() {
		return Msg.eol + "    COD " + (enabled ? "Enabled" : "Disabled");
	}

	public void flush(byte[] sepromBuff, int offset) {
		// Writes back the canonical 1 or 0, so an odd stored byte becomes 0 after a round trip.
		sepromBuff[offset + ENABLE_OFFS] = enabled? (byte) 1: (byte)0;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean getEnabled() {
    	return enabled;
    }
	
	boolean isPartOfStartup() {
		return true;
	}
	
	/**
	 * Clearing the cache makes the next getRecord reload the flag from the segment.
	 */
	public void dispose() {
		info.clearCache();
	}

};

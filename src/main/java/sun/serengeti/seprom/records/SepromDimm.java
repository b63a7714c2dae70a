/*
 * Holds a DIMM record of speed and size as two 2-byte values, speed at offset 0 and size at offset
 * 2. recover and flush use the same offsets, and display reports them in MHz and MB.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

public class SepromDimm extends SepromRecord {
	public short	dimmSpeed;
	public short	dimmSize;

	final static private int DM_SPEED_OFF	= 0;
	final static private int DM_SIZE_OFF 	= DM_SPEED_OFF + 2;

	public	SepromDimm(short dimmSpeed, short dimmSize) throws SepromException {
		super(TagRegistry.tagDimm);
		this.dimmSpeed	= dimmSpeed;
		this.dimmSize	= dimmSize;
	}

	/**
	 * Only the tag is checked here; the fields are filled by recover.
	 */
	public SepromDimm(Place place, long tag, byte[] data, int offset)
		throws SepromException
	{
		super(place, tag, data, offset);
		if (tag != TagRegistry.tagDimm)
			throw  new SepromException("SepromDimm(constructor): Invalid record " +
									   SpFmtPrint.printLong("%02x", tag));
	}

	public SepromDimm(RecordInfo info) {
		super(info);
	}


	public void recover(byte[] buff, int offset) {
		// getShort returns 0 when fewer than 2 bytes remain, so a short buffer yields zeros rather
		// than an exception.
		dimmSpeed =  SepromData.getShort(buff, offset + DM_SPEED_OFF);
		dimmSize  =  SepromData.getShort(buff, offset + DM_SIZE_OFF);
		return ;
	}

	public String display() {
		return Msg.eol + "    DimmSpeed = " + dimmSpeed + "MHz"
			+ " size = " + dimmSize + "MB";
	}

	public void flush(byte[] sepromBuff, int offset) {
		// putVar writes nothing when the slot would run past the buffer end.
		SepromData.putVar(dimmSpeed, sepromBuff, offset + DM_SPEED_OFF, 2);
		SepromData.putVar(dimmSize, sepromBuff, offset + DM_SIZE_OFF, 2);
	}
}

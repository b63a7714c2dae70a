/*
 * Holds a board record of speed and six boot bus timings, decoded from and encoded to a 30-byte
 * body: a 2-byte speed at 0, a 4-byte field at 2, then six 4-byte timings from 6. Four board tags
 * are accepted by the tag-checked constructors, which throw SepromException for any other tag.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

public class SepromBoard extends SepromRecord {
	public short	boardSpeed;
	public int[]	bootBusTiming;

	final static private int BD_SPEED_OFF	= 0;					// short
	/**
	 * recover skips this 4-byte field, and flush writes a fixed value into it.
	 */
	final static private int BD_ITER_OFF	= BD_SPEED_OFF + 2;		// int
	final static private int BD_TIMING_OFF	= BD_ITER_OFF + 4;		// 6 integers
	final static private int BD_MAX_DEVICES	= 6;


	public SepromBoard(long tag, int boardSpeed) throws SepromException {
		super(tag);
		if (tag == TagRegistry.tagPciBoard	||
			tag == TagRegistry.tagCpciBoard	||
			tag == TagRegistry.tagScBoard	||
			tag == TagRegistry.tagCpuBoard) {
			this.boardSpeed  = (short)boardSpeed;
			// Timings start at zero until recover runs.
			this.bootBusTiming = new int[BD_MAX_DEVICES];
		}
		else
			throw new SepromException("SepromBoard(constructor): Invalid record " +
									  SpFmtPrint.printLong("%02x", tag));
	}


	/**
	 * Only validates the tag here; the fields are set by recover.
	 */
	public SepromBoard(Place place, long tag, byte[] data, int offset)
		throws SepromException {
		super(place, tag, data, offset);
		if (tag == TagRegistry.tagPciBoard	||
			tag == TagRegistry.tagCpciBoard	||
			tag == TagRegistry.tagScBoard	||
			tag == TagRegistry.tagCpuBoard) {
			return;
		}
		else
			throw new SepromException("SepromBoard(constructor): Invalid record " +
									  SpFmtPrint.printLong("%02x", tag));
	}

    /**
     * Used for loading through RecordInfo; fields stay unset until recover runs.
     */
    public SepromBoard(RecordInfo info) {
		super(info);
	}

	/**
	 * A fresh array is allocated, so a prior timings array is not changed in place.
	 */
	public void recover(byte[] buff, int offset) {
		boardSpeed = SepromData.getShort(buff, offset + BD_SPEED_OFF);
		bootBusTiming = new int[BD_MAX_DEVICES];
		for (int i = 0; i < bootBusTiming.length; ++i)
		  	bootBusTiming[i] =
				SepromData.getInt(buff, offset + BD_TIMING_OFF + (i*4));

		return ;
	}

	public String display() {
		String buff = Msg.eol + "    Board Speed = " + boardSpeed + "MHz";
		buff += Msg.eol + "    BusTimings =";
		for (int i = 0; i < bootBusTiming.length; ++i) {
			// The mask keeps the hex output to 8 digits for negative timings instead of a
			// sign-extended 16.
			long buffL = bootBusTiming[i] & 0x00000000FFFFFFFFL;
			buff += SpFmtPrint.printLong(" %08x", buffL);
		}
		return buff;
	}


	/**
	 * Writes the same layout recover reads: speed, the fixed 4-byte value, then the six timings at
	 * 4-byte steps.
	 */
	public void flush(byte[] sepromBuff, int offset) {
		int junk = 0x50606;
		SepromData.putVar(boardSpeed, sepromBuff, offset+BD_SPEED_OFF, 2);
		SepromData.putVar(junk, sepromBuff, offset+BD_ITER_OFF, 4);
		offset += BD_TIMING_OFF;
		for (int i = 0; i < bootBusTiming.length; ++i, offset += 4)
		  	SepromData.putVar(bootBusTiming[i], sepromBuff, offset, 4);
	}

  }

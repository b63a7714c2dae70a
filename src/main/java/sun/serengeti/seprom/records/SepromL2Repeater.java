/*
 * Holds a single L2 speed value as a two-byte field at offset 0 of its record. recover reads it,
 * flush writes it, and display shows it in MHz.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/*
 * typedef struct Repeater {
 * 	uint16_t l2Speed;	//off=0   len=2  "L2 Cache Speed in MHz. 
 * 				//0=off (pwr off or L2 disabled)"
 * };
 */

public class SepromL2Repeater extends SepromRecord
{
	public short l2Speed;
	private static final int L2_SPEED_OFF=0;

	public
	SepromL2Repeater(Place place, long tag, byte bb[], int ofs) throws SepromException {
		super(place, tag, bb, ofs);
		// The tag is checked only after the superclass constructor has run, and a mismatch fails
		// with a SepromException that shows the tag in hex.
		if(tag != TagRegistry.tagL2Repeater) {
			throw new SepromException("SepromL2Repeater(constructor): Invalid record "+SpFmtPrint.printLong("%02x", tag));
		}
	}

	public SepromL2Repeater(RecordInfo info){
		super(info);
	}


	public void recover(byte bb[], int ofs) {
		this.l2Speed = SepromData.getShort(bb, ofs+L2_SPEED_OFF);
		}

	public SepromL2Repeater(short speed) throws SepromException {
		super(TagRegistry.tagL2Repeater);
		this.l2Speed = speed;
	}

	public String display() {
		return Msg.eol + "       Repeater Speed = " 
			+ l2Speed + "MHz";
	}

	public void flush(byte bb[], int ofs) {
		// The value is widened to int and written as exactly two bytes, the same width recover
		// reads.
		SepromData.putVar((int)this.l2Speed, bb, ofs+L2_SPEED_OFF
			, 2);
		}
	}

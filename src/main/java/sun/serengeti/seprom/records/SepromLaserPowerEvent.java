/*
 * Reuses the power event ring, its storage and its byte handling from SepromPowerEvent under the
 * laser power event tag, changing only the label that display prints.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/*
 * typedef struct Laser_Power_Event_record {
 *	struct Circ_Buf_Ctrl iter;
 *	struct Power_Event_record data[SEFOS_PWR_EVT_LSR_MAX];
 * };
 */

public
class SepromLaserPowerEvent extends SepromPowerEvent
{
	public SepromLaserPowerEvent() throws SepromException {
		super(TagRegistry.tagLaserPowerEvent);
	}

	public
	SepromLaserPowerEvent(Place place, long tag, byte bb[], int off)
		  throws SepromException
	{
		super(place, tag, bb, off);
	}

	public
	SepromLaserPowerEvent(RecordInfo info) {
		super(info);
	}

	protected String display() {
		String s = Msg.eol + "    Laser_Power_EventR (" + iter.there + " iterations)" +
			Msg.eol;

		if (iter.there == 0) {
			return s;
		}

		int head = iter.head;
		int tail = iter.tail;

		// Same unwrap as the base class: head 48, tail 1 and possi 50 give tail 51, so slots 48,
		// 49, 0, 1 print as entries 0 to 3.
		if (tail < head) {
			tail += iter.possi;
		}

		for (int i = head; i <= tail; i++) {
			int j = i;

			if (j >= iter.possi) {
				j = j % iter.possi;
			}

			s += "    Laser_Power_EventR[" + (i - head) + "]" + Msg.eol + data[j];
			if (i != tail) {
				s += Msg.eol;
			}
		}

		return s;
	}
}

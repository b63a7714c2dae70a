/*
 * Keeps an installation history as five fixed-size entries in a ring whose position is tracked by
 * a CircularBufCtrl, and converts it to and from a byte image. recover reads a 4-byte control
 * header followed by five 219-byte entries, 1099 bytes in all, and flush writes the same layout
 * back. getNextData advances the ring before the caller fills the returned entry, and
 * getCurrentData returns the entry at tail. display walks the ring from head to tail.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.InstallationData;
import sun.serengeti.text.Msg;

public class SepromInstallation
extends SepromRecord
{
	public InstallationData data[];
	/**
	 * Ring position over data: entries run from head to tail, there counts the entries in use and
	 * possi is the slot count used for wrapping.
	 */
	private CircularBufCtrl iter;
	private static final int INSTALLATION_DATA_COUNT = 5;

	/**
	 * Creates missing storage lazily and does nothing when both objects exist. recover relies on
	 * this because the byte and info constructors here do not call it.
	 */
	private void initialize() {
		if (data == null) {
			data = new InstallationData[INSTALLATION_DATA_COUNT];
			for (int i = 0; i < INSTALLATION_DATA_COUNT; ++i) {
				data[i] = new InstallationData();
			}
		}
		if (iter == null) {
			iter = new CircularBufCtrl(INSTALLATION_DATA_COUNT);
		}
	}

	public
	SepromInstallation()
	throws SepromException
	{
		super(TagRegistry.tagInstallation);
		initialize();
	}

	public
	SepromInstallation(Place place, long tag, byte bb[], int off)
	throws SepromException
	{
		super(place, tag, bb, off);
	}

	public
	SepromInstallation(RecordInfo info) {
		super(info);
	}

	public InstallationData getCurrentData() {
		// An empty ring (there == 0) has no current entry even though tail still names a slot.
		if (iter.isValid() && iter.there != 0) {
			return data[iter.tail];
		} else {
			return null;
		}
	}

	public InstallationData getNextData() {
		if (!iter.isValid()) {
			return null;
		}
		// The control is advanced first, so the returned slot is the next one to fill and may hold
		// an older entry.
		iter.update();
		return data[iter.tail];
	}

	protected String display() {
		String s = Msg.eol + "    InstallationR ("+ iter.there + " iterations)" + Msg.eol;

		if (iter.there == 0) return s;
		int head = iter.head;
		int tail = iter.tail;
		// Unwraps the ring so the loop can count upward. With head 3, tail 1 and possi 5, tail
		// becomes 6, i runs 3 to 6, and j visits slots 3, 4, 0, 1, which are printed as entries 0
		// to 3.
		if (tail < head) tail += iter.possi;
		for (int i = head; i <= tail; ++i) {
			int j = i;
			if (j >= iter.possi) j = j % iter.possi;
			s += "    InstallationR[" + (i - head) + "]" + Msg.eol + data[j];
			if (i != tail) s += Msg.eol;
		}
		return s;
	}

	public void recover(byte bb[], int off) {
		int o = off;
		initialize();
		// The header is four single bytes in the order head, tail, there, possi, the same order
		// flush writes.
		iter.head = (int)bb[o++];
		iter.tail = (int)bb[o++];
		iter.there = (int)bb[o++];
		iter.possi = (int)bb[o++];
		for (int i = 0; i < INSTALLATION_DATA_COUNT; ++i)
		{
			// Each entry takes 4+128+7+6+2+20+2+4+4+2+40 = 219 bytes, and o must advance by
			// exactly each field's width to stay aligned with flush.
			data[i].timeStamp   = SepromData.getInt(bb, o); o+=4;
			data[i].fruPath     = SepromData.getString(bb, o, 128); o+= 128;
			data[i].parentPartNum = SepromData.getString(bb, o, 7); o += 7;			data[i].parentSerialNum = SepromData.getString(bb, o, 6); o += 6;			data[i].parentDashLevel = SepromData.getString(bb, o, 2); o+= 2;			data[i].sysId       = SepromData.getString(bb, o, 20); o+= 20;			data[i].sysTz       = SepromData.getShort(bb, o); o+= 2;
			data[i].geoNorth  = SepromData.getInt(bb, o); o+= 4; 			data[i].geoEast   = SepromData.getInt(bb, o); o+= 4; 			data[i].geoAlt    = SepromData.getShort(bb, o); o+= 2;
			data[i].geoLocation = SepromData.getString(bb, o, 40); o+=40;
		}
		// If the header does not fit a five-slot ring, the bad values are logged and everything
		// read is replaced with fresh empty entries and control.
		if (!iter.isConsistent(INSTALLATION_DATA_COUNT)) {
			send2ScLog("SepromInstallation record repaired: "+iter.head+"/"+iter.tail+", "+iter.there+"/"+iter.possi, false);
			data = null;
			iter = null;
			initialize();
		}
	}

	public void flush(byte bb[], int off) {
		int o = off;
		// Nothing has been built yet, so the buffer is left untouched.
		if (data == null || iter == null) {
			return;
		}

		bb[o++] = (byte)iter.head;
		bb[o++] = (byte)iter.tail;
		bb[o++] = (byte)iter.there;
		bb[o++] = (byte)iter.possi;
		for (int i = 0; i < INSTALLATION_DATA_COUNT; ++i)
		{
			SepromData.putInt(data[i].timeStamp, bb, o); o+=4;
			SepromData.putString(data[i].fruPath, bb, o, 128); o+= 128;
			SepromData.putString(data[i].parentPartNum, bb, o, 7); o += 7;			SepromData.putString(data[i].parentSerialNum, bb, o, 6); o += 6;			SepromData.putString(data[i].parentDashLevel, bb, o, 2); o+= 2;			SepromData.putString(data[i].sysId, bb, o, 20); o+= 20;			SepromData.putShort(data[i].sysTz, bb, o); o+= 2;
			SepromData.putInt(data[i].geoNorth, bb, o); o+= 4; 			SepromData.putInt(data[i].geoEast, bb, o); 	o+= 4; 			SepromData.putShort(data[i].geoAlt, bb, o); 	o+= 2;
			SepromData.putString(data[i].geoLocation, bb, o, 40); o+=40;
		}
	}

	boolean isPartOfStartup() {
		return true;
	}
}

/*
 * class InstallationR {
 *   int32_t timeStamp;
 *   char fruPath[128];
 *   char parentPartNum[7];
 *   char parentSerialNum[6];
 *   char parentDashLevel[2];
 *   char sysId[20];
 *   int16_t sysTz;
 *   int32_t geoNorth;
 *   int32_t geoEast;
 *   int16_t geoAlt;
 *   char geoLocation[40];
 * };
 */

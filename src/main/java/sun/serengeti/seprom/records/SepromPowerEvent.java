package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.PowerEventData;
import sun.serengeti.text.Msg;

/*
typedef struct Power_Event_record {
 * 	//Logging: circular buffer data and control
 * 	struct Circ_Buf_Ctrl iter;
 * 	struct Power_Event data[SEFOS_PWR_EVT_MAX];

typedef struct Circ_Buf_Ctrl {
   uint8_t head;
   uint8_t tail;
   uint8_t there;
   uint8_t possi;
};

typedef struct Power_Event {
 	uint32_t timeStamp;
	uint8_t eventId;
};
*/


/**
*
*  this is the record which holds the event logs.
*/

public
class SepromPowerEvent extends SepromRecord
{

/**
* the data array with a mapping to a position defined in CircularBufferControl
*
*/
public PowerEventData[]	data;
/**
* The circular buffer control for the data array
*
*/
protected CircularBufCtrl iter;

private static final int POWER_EVENT_DATA_COUNT = 50;

	private void initialize() {
		if (data == null) {
			data = new PowerEventData[POWER_EVENT_DATA_COUNT];
			for (int i = 0; i < POWER_EVENT_DATA_COUNT; ++i) {
				data[i] = new PowerEventData();
			}
		}
		if (iter == null) {
			iter = new CircularBufCtrl(POWER_EVENT_DATA_COUNT);
		}
	}



/*
	Lets subclasses supply their own tag
*/

public
SepromPowerEvent(long tag)
throws SepromException
{
	super(tag);
	initialize();
}


public
SepromPowerEvent()
throws SepromException
{
	super(TagRegistry.tagPowerEvent);
	initialize();
}

public
SepromPowerEvent(Place place, long tag, byte bb[], int off)
throws SepromException
{
	super(place, tag, bb, off);
}

/**
* find the value of a PowerEventData  object which corresponds to the iter.tail which was staged to be there.
*this represents the current data.
*/

public
PowerEventData getCurrentData() 
{
	// An empty but valid buffer returns null instead of an unused slot.
	if(iter.isValid()  && iter.there!=0) {
		return data[iter.tail];
	}
	else {
		return null;
	}
}

/**
* advance the circular buffer control and return the entry at the new iter.tail,
* or null if the buffer control is not valid.
*/
public
PowerEventData getNextData() 
{
	// Advances first, then returns the slot now at tail; an invalid control returns null without
	// moving.
	if(iter.isValid()) {
		iter.update();
	}
	else {
		return null;
	}
	return data[iter.tail];
}


protected String display() {
	String s = Msg.eol + "    Power_EventR (" + iter.there + " iterations)" +
		Msg.eol;

	if (iter.there == 0) return s;

	int head = iter.head;
	int tail = iter.tail;

	// Unrolls a wrapped range; head 48, tail 2 with possi 50 walks slots 48,49,0,1,2.
	if (tail < head)
		tail += iter.possi;

	for (int i = head; i <= tail; ++i) {
		int j = i;
		if (j >= iter.possi)
			j = j % iter.possi;
		s += "    Power_EventR[" + (i - head) + "]" + Msg.eol + data[j];
		if (i != tail)
			s += Msg.eol;
	}
	return s;
}

 public
 SepromPowerEvent(RecordInfo info) {
	super(info);
}


public void recover(byte bb[], int off) {
	int o = off;
	initialize();
	iter.head = (int)bb[o++];
	iter.tail = (int)bb[o++];
	iter.there = (int)bb[o++];
	iter.possi = (int)bb[o++];
	// Each event is five bytes: a four byte time and a one byte id, after the four control bytes.
	for (int i = 0; i < POWER_EVENT_DATA_COUNT; ++i)
	{
		data[i].timeStamp = SepromData.getInt(bb, o); o+=4;
		data[i].eventId = bb[o]; o++;
	}
	// A control that does not fit 50 slots wipes all data and restarts empty, logging what was
	// found.
	if (!iter.isConsistent(POWER_EVENT_DATA_COUNT)) {
		send2ScLog("SepromPowerEvent record repaired: "+iter.head+"/"+iter.tail+", "+iter.there+"/"+iter.possi, false);
		data = null;
		iter = null;
		initialize();
	}
}

public void flush(byte bb[], int off) {
	int o = off;
	// Writes nothing if storage was never set up, so the buffer keeps its prior contents.
	if (data == null || iter == null) {
		return;
	}

	bb[o++] = (byte) iter.head;
	bb[o++] = (byte) iter.tail;
	bb[o++] = (byte) iter.there;
	bb[o++] = (byte) iter.possi;
	for (int i = 0; i < POWER_EVENT_DATA_COUNT; ++i)
	{
		SepromData.putInt(data[i].timeStamp, bb, o); o+= 4;
		// Event id is written as one byte to match the single byte read in recover.
		SepromData.putVar(data[i].eventId, bb, o,1); o++;
	}
}

public void dispose() {
	info.clearCache();
}

}

/*
 * Holds four 32-bit power counters and maps them to 16 consecutive bytes: a timestamp, time on,
 * power-on count and power-off count. recover creates the data object when needed and fills it,
 * flush writes the fields back in the same order, and display shows their text form.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.PowerSummaryData;
import sun.serengeti.text.Msg;

/*
 * struct Power_Summary_record { 
 *	//Power Up/Down duration summary data
 *  	uint32_t timeStamp;
 * 	uint32_t timeOn;	
 * 	uint32_t powerOns;	
 * 	uint32_t powerOffs;	
 */

public
class SepromPowerSummary extends SepromRecord
{
/**
 * Null until recover runs for records built from bytes or RecordInfo; the other two constructors
 * create it at once.
 */
public PowerSummaryData data;


/*
	Lets subclasses supply their own tag
*/

public
SepromPowerSummary()
throws SepromException
{
	super(TagRegistry.tagPowerSummary);
	data = new PowerSummaryData();
}


public
SepromPowerSummary(long tag)
throws SepromException
{
	super(tag);
	data = new PowerSummaryData();
}

public
SepromPowerSummary(Place place, long tag, byte bb[], int off)
throws SepromException
{
	super(place, tag, bb, off);
}


protected String display() {
	return Msg.eol +
	  data;
}


public
SepromPowerSummary(RecordInfo info){
	super(info);
}


 public void recover(byte bb[], int off) {
 	int o = off;
	// data
	if (data == null) {
		// Lets recover run on a record whose constructor did not create data.
		data = new PowerSummaryData();
	}
	data.timeStamp = SepromData.getInt(bb,o); o += 4;
	data.timeOn = SepromData.getInt(bb,o); o += 4;
	data.powerOns = SepromData.getInt(bb,o); o += 4;
	data.powerOffs = SepromData.getInt(bb,o); 		
  }

		
public  void flush(byte bb[], int off) {
	// With no data, the buffer is left as it was.
	int o = off;
	if (data == null)
		return;

	// data
	SepromData.putInt(data.timeStamp, bb,o); o += 4;
		SepromData.putInt((int)data.timeOn, bb,o); o += 4;
		SepromData.putInt(data.powerOns, bb,o); o += 4;
		SepromData.putInt(data.powerOffs, bb,o); 		
	
}

public void dispose() {
	info.clearCache();
}
}

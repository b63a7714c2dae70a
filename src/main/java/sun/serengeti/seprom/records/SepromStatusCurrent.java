/*
 * Decodes a five-byte body, a four-byte timestamp and then one status byte, into a
 * StatusCurrentData, and writes it back in the same layout.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.StatusCurrentData;
import sun.serengeti.text.Msg;

/**
 * Status_Current; holds the current status of this prom's container
 * together with a timestamp.
 */
public class SepromStatusCurrent extends SepromRecord {

    /**
     * Has no initializer: recover, called from the superclass constructor, creates it when null,
     * and an initializer would replace that decoded object.
     */
    public StatusCurrentData data;

    public SepromStatusCurrent() throws SepromException {

	super(TagRegistry.tagStatusCurrent);
	data = new StatusCurrentData();
    }

    public SepromStatusCurrent(
	Place place,
	long tag,
	byte[] buf,
	int offset
	) throws SepromException {

	super(place, tag, buf, offset);
    }

    public SepromStatusCurrent(RecordInfo info) {
	super(info);
    }

    protected String display() {

	String temp = "";
	temp += Msg.eol;
	temp += data;
	return temp;
    } 

    public void recover(byte[] buf, int offset) {

	int i = offset;
	if (data == null) {
	    data = new StatusCurrentData();
	}
	data.timeStamp = SepromData.getInt(buf, i); i += 4;
	data.status = buf[i];
    }

    public void flush(byte[] buf, int offset) {

	int i = offset;
	// Records built from a RecordInfo alone have no data, and flush then writes nothing.
	if (data == null) {
	    return;
	}
	SepromData.putInt(data.timeStamp, buf, i); i += 4;
	buf[i] = data.status;
    } 

    /**
     * Returning true includes this record in the startup read.
     */
    boolean isPartOfStartup() {
	return true;
    }
}

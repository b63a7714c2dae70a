/*
 * Keeps a ring of 20 soft-error entries, each a timestamp, component, error code and ten-byte
 * syndrome, with a CircularBufCtrl holding head, tail, count and capacity. recover reads a 4-byte
 * control header and then 20 fixed 16-byte entries (324 bytes). When the control values fail
 * isConsistent, it replaces the whole ring with an empty one. flush writes the same layout back.
 * getCurrentData and getNextData expose the tail slot, and display walks from head to tail with
 * wraparound.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Chassis;
import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.SoftErrorData;
import sun.serengeti.text.Msg;

/**
 * Soft_ErrorR:  a circular buffer of soft error entries, each with a
 * timestamp, component, error code and syndrome.
 */
public class SepromSoftError extends SepromRecord {

    /**
     * data and iter have no initializers. recover runs inside the superclass constructor, and an
     * initializer would run after it and discard what was decoded.
     */
    public SoftErrorData[] data;
    private CircularBufCtrl iter;
    private static final int SOFT_ERROR_DATA_COUNT = 20;

    /**
     * Fills in only what is still null, so recover can call it on an existing record without
     * losing its entries.
     */
    private void initialize() {

	if (data == null) {
	    data = new SoftErrorData[SOFT_ERROR_DATA_COUNT];
	    for (int i = 0; i < SOFT_ERROR_DATA_COUNT; i++) {
		data[i] = new SoftErrorData();
	    }
	}
	if (iter == null) {
	    iter = new CircularBufCtrl(SOFT_ERROR_DATA_COUNT);
	}
    }

    public SepromSoftError() throws SepromException {

	super(TagRegistry.tagSoftError);
	initialize();
    }

    public SepromSoftError(
	Place place,
	long tag,
	byte[] buf,
	int offset
	) throws SepromException {

	super(place, tag, buf, offset);
    }

    public SepromSoftError(RecordInfo info) {
	super(info);
    }

    /**
     * returns the current object or null.
     */
    public SoftErrorData getCurrentData() {

	// there counts the stored entries; with none, the tail slot holds no real entry, so null is
	// returned.
	if (iter.isValid() && iter.there != 0) {
	    return data[iter.tail];
	}
	return null;
    }

    /**
     * returns the next object or null if the iterator is not valid.
     */
    public SoftErrorData getNextData() {
	if (!iter.isValid()) {
	    return null;
	}
	iter.update();
	return data[iter.tail];
    }

    protected String display() {
	String temp = "";
	temp += Msg.eol;
	temp += "    Soft_ErrorR (";
	temp += iter.there;
	temp += " iterations)";
	temp += Msg.eol;
	if (iter.there == 0) {
	    return temp;
	}

	int first = iter.head;
	int last = iter.tail;
	int possi = iter.possi;
	// Unwraps a ring that has wrapped: with head 18, tail 1 and possi 20, last becomes 21, j runs
	// 18, 19, 0, 1 and index runs 0 to 3.
	if (last < first) {
	    last += possi;
	}
	int j;
	for (int i = first; i <= last; i++) {
	    j = i;    // avoid confusing the scope of the loop var
	    if (j >= possi) {
	       j %= possi;
	    }
	    temp += "    Soft_ErrorR[";
	    int index = (i - first);
	    temp += index;
	    temp += "]";
	    temp += Msg.eol;
	    temp += data[j];
	    if (i != last) {
		temp += Msg.eol;
	    }
	}
	return temp;
    } 

    public void recover(byte[] buf, int offset) {

	int i = offset;
	initialize();
	// Control bytes are signed, so a stored value above 127 arrives negative; the isConsistent
	// check below decides whether these values are kept.
	iter.head = buf[i++];
	iter.tail = buf[i++];
	iter.there = buf[i++];
	iter.possi = buf[i++];
	for (int j = 0; j < SOFT_ERROR_DATA_COUNT; j++) {
	    data[j].timeStamp = SepromData.getInt(buf, i); i += 4;
	    data[j].component = buf[i++];
	    data[j].errCode = buf[i++];
	    data[j].syndrome = SepromData.getByteArray(buf, i, 10); i += 10;
	}

	/*
	 * Check container for consistency, reinitialize if needed.
	 */
	 if (!iter.isConsistent(SOFT_ERROR_DATA_COUNT)) {

	    send2ScLog(  "SepromSoftError record repaired: "
			+ iter.head + "/" + iter.tail
			+ ", " + iter.there + "/" + iter.possi,
		false);
	    // Both are nulled so initialize builds a fresh, empty ring rather than keeping the decoded
	    // entries.
	    data = null;
	    iter = null;
	    initialize();
	 }
    }

    public void flush(byte[] buf, int offset) {

	int i = offset;
	// A record built from a RecordInfo alone has neither, and then nothing is written.
	if (data == null || iter == null) {
	    return;
	}
	buf[i++] = (byte) iter.head;
	buf[i++] = (byte) iter.tail;
	buf[i++] = (byte) iter.there;
	buf[i++] = (byte) iter.possi;

	try {
	    for (int j = 0; j < SOFT_ERROR_DATA_COUNT; j++) {
		SepromData.putInt(data[j].timeStamp, buf, i); i += 4;
		buf[i++] = data[j].component;
		buf[i++] = data[j].errCode;
		System.arraycopy(data[j].syndrome, 0, buf, i, 10); i += 10;
	    }
	}
	catch (IllegalArgumentException iae) {
	    // The exception stops the loop, leaving later entries unwritten, and is logged instead of
	    // propagated.
	    Chassis.logErrorSC(iae.getMessage());
	}

    } 

}

package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.text.Msg;

/**
 * Contains a circular array of StatusEventData instances.
 */
public class SepromStatusEvent extends SepromRecord {

    public StatusEventData[] data;
    public CircularBufCtrl iter;
        // null until initialize() is called (by the no-argument
        // constructor or by recover())

    public static final int STATUS_EVENT_DATA_COUNT = 10;

    /**
     * Creates only what is still null, so recover() can call this on a record built from a buffer
     * without replacing arrays already set up.
     */
    private void initialize() {
        if (data == null) {
            data = new StatusEventData[STATUS_EVENT_DATA_COUNT];
            for (int i = 0; i < STATUS_EVENT_DATA_COUNT; i++) {
                data[i] = new StatusEventData();
            }
        }
        if (iter == null) {
            iter = new CircularBufCtrl(STATUS_EVENT_DATA_COUNT);
        }
    }

    public SepromStatusEvent() throws SepromException {
        super(TagRegistry.tagStatusEvent);
        initialize();
    }

    public SepromStatusEvent(Place p, long tag, byte[] buf, int offset)
        throws SepromException {

        super(p, tag, buf, offset);
    }

    public SepromStatusEvent(RecordInfo record) {
        super(record);
    }

    public StatusEventData getCurrentData() {
        // With no entries recorded, tail may point at an empty slot, so null is returned instead
        // of a default entry.
        if (!iter.isValid() || (iter.there == 0)) {
            return null;
        }
        return data[iter.tail];
    }


    /**
     * Advances the circular control before returning the slot, so callers get a fresh entry to
     * fill in; the oldest entry is overwritten once all slots are used.
     */
    public StatusEventData getNextData() {
        if (!iter.isValid()) {
            return null;
        }
        iter.update();
        return data[iter.tail];
    }


    protected String display() {
        String result = Msg.eol +
            "    Status_EventR (" + iter.there + " iterations)" + Msg.eol;

        if (iter.there == 0) {
            return result;
        }

        int head = iter.head;
        int tail = iter.tail;

        // in case of rollover condition...
        if (tail < head) {
            tail += iter.possi;
        }

        // from head -> tail
        for (int i = head; i <= tail; i++) {
            // adjust index
            int idx = i;
            if (idx >= iter.possi) {
                idx %= iter.possi;
            }

            // display data
            result +=
                "    Status_EventR[" + (i-head) + "]" + Msg.eol +
                data[idx];
            if (i != tail) {
                result += Msg.eol;
            }
        }

        return result;
    }

    /**
     * Loads a record from the SEPROM, and populates data fields.
     *
     * @param buf Array of data to populate fields from.
     * @param offset Offset in the buffer of the beginning of the data.
     */
    public void recover(byte[] buf, int offset) {
        // Layout: 4 control bytes, then 10 entries of 142 bytes each (4 stamp, 4 single bytes, 4
        // code, 128 message), 1424 bytes in all.
        int i = offset;

        initialize();

        // Control bytes are read signed, so a stored value above 127 comes back negative.
        iter.head = buf[i++];
        iter.tail = buf[i++];
        iter.there = buf[i++];
        iter.possi = buf[i++];

        for (int n = 0; n < STATUS_EVENT_DATA_COUNT; n++) {
            data[n].timeStamp = SepromData.getInt(buf, i);  i += 4;
            data[n].oldStatus = buf[i++];
            data[n].newStatus = buf[i++];
            data[n].initiator = buf[i++];
            data[n].component = buf[i++];
            data[n].eventCode = SepromData.getInt(buf, i);  i += 4;
            // Assumes each message array holds at least 128 bytes.
            System.arraycopy(buf, i, data[n].message, 0, 128);
            i += 128;
        }
    }


    /**
     * Writes the contents of the record's fields to data[].
     *
     * @param buf Array of data to write into.
     * @param offset Offset in the buffer to begin writing data at.
     */
    public void flush(byte[] buf, int offset) {
        int i = offset;

        // A record built from a buffer or RecordInfo before recover() has no fields, so nothing is
        // written.
        if ((data == null) || (iter == null)) {
            return;
        }

        buf[i++] = (byte) iter.head;
        buf[i++] = (byte) iter.tail;
        buf[i++] = (byte) iter.there;
        buf[i++] = (byte) iter.possi;

        for (int n = 0; n < STATUS_EVENT_DATA_COUNT; n++) {
            SepromData.putInt(data[n].timeStamp, buf, i);  i += 4;
            SepromData.putVar(data[n].oldStatus, buf, i, 1);  i++;
            SepromData.putVar(data[n].newStatus, buf, i, 1);  i++;
            SepromData.putVar(data[n].initiator, buf, i, 1);  i++;
            SepromData.putVar(data[n].component, buf, i, 1);  i++;
            SepromData.putInt(data[n].eventCode, buf, i);  i += 4;
            // A shorter or null message leaves the rest of its 128-byte slot as it was in buf; the
            // cursor still moves a full 128 bytes so later entries stay aligned.
            if (data[n].message != null) {
                if (data[n].message.length < 128) {
                    System.arraycopy(
                        data[n].message, 0, buf, i, data[n].message.length);
                } else {
                    System.arraycopy(
                        data[n].message, 0, buf, i, 128);
                }
            }
            i += 128;
        }
    }
}

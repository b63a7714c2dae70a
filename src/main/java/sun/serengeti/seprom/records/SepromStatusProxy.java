package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromContainer;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.StatusProxyData;
import sun.serengeti.text.Msg;

/**
 * A StatusProxyData instance, that records the status of the
 * components in the system.
 */
public abstract class SepromStatusProxy extends SepromRecord {

    public StatusProxyData data;

    /**
     * Passes the tag on to the data so the map size can follow the record type.
     */
    protected SepromStatusProxy(long tag) throws SepromException {
        super(tag);
        data = new StatusProxyData(tag);
    }

    public SepromStatusProxy(Place place, long tag, byte[] buf, int offset)
        throws SepromException {

        super(place, tag, buf, offset);
    }

    public SepromStatusProxy(RecordInfo record) {
        super(record);
    }

    protected String display() {
        return Msg.eol + data;
    }

    //
    // Status proxy records carry a time stamp; older records don't.
    //
    public void recover(byte[] buf, int offset) {
        int i = offset;

        if (data == null) {
            data = new StatusProxyData(tag());
        }

        // A leading zero byte is taken as the old layout only when the workaround level is at
        // least 2; otherwise it is read as part of a time stamp.
        if ((buf[i] == 0) && (SepromContainer.allowWorkaround >= 2)) {
            // record stored old version of proxy record (no time stamp)

            data.version = 1;
            i++;
        } else {
            data.timeStamp = SepromData.getInt(buf, i);  i += 4;
            data.version = buf[i++];
        }
        System.arraycopy(buf, i, data.statusMap, 0, data.mapSize);
    }


    public void flush(byte[] buf, int offset) {
        int i = offset;

        if (data == null) {
            return;
        }

        // Always writes the new layout with a time stamp, even for data recovered from the old
        // layout.
        SepromData.putInt(data.timeStamp, buf, i);  i += 4;
        buf[i++] = data.version;
        System.arraycopy(data.statusMap, 0, buf, i, data.mapSize);
    }
}

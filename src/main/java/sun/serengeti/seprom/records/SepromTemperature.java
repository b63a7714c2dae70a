package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.TemperatureData;
import sun.serengeti.text.Msg;

/**
 * This record represents a temperature sensor's history and statistics.
 * <p>
 * Note that this record contains two sets of data. The flush() and
 * recover() methods should be altered if more types of data are to be
 * added.
 *
 * @see TemperatureData
 */
public class SepromTemperature extends SepromRecord {

    public TemperatureData data;
    public float[] histogram;           // number of hours in a temp. range

    private LinearBufCtrl iter;

    //
    // histogram layout
    static private final int HISTOGRAM_SIZE = 10;
    static private final int USHORT_MAX = 65535;

    static private final int[] histogramLimits = {
        // the following are the ranges between histogramLimits[i-1] and
        // histogramLimits[i] units, in degrees celcius
        20,                     // [0] in [   0, 20) range
        30,                     // [1] in [  20, 30) range
        40,                     // [2] in [  30, 40) range
        50,                     // [3] in [  40, 50) range
        60,                     // [4] in [  50, 60) range
        70,                     // [5] in [  60, 70) range
        80,                     // [6] in [  70, 80) range
        90,                     // [7] in [  80, 90) range
        100,                    // [8] in [  90, 100) range
        Integer.MAX_VALUE,      // [9] in [  100, ...) range
    };

    /**
     * Creates any fields that are still missing.
     */
    private void initialize() {
        if (data == null) {
            data = new TemperatureData();
        }
        if (histogram == null) {
            histogram = new float[HISTOGRAM_SIZE];
        }
        // The control always spans all ten bins; display() depends on it covering 0..9.
        if (iter == null) {
            // head = 0, tail = 9, there = 10, possi = 10
            iter = new LinearBufCtrl(0, HISTOGRAM_SIZE-1,
                HISTOGRAM_SIZE, HISTOGRAM_SIZE);
        }
    }

    public SepromTemperature() throws SepromException {
        super(TagRegistry.tagTemperature);
        data = new TemperatureData();
        histogram = new float[HISTOGRAM_SIZE];
        iter = new LinearBufCtrl(0, HISTOGRAM_SIZE-1,
            HISTOGRAM_SIZE, HISTOGRAM_SIZE);
    }

    public SepromTemperature(byte sensor) throws SepromException {
        super(TagRegistry.tagTemperature);
        data = new TemperatureData(sensor);
        histogram = new float[HISTOGRAM_SIZE];
        iter = new LinearBufCtrl(0, HISTOGRAM_SIZE-1,
            HISTOGRAM_SIZE, HISTOGRAM_SIZE);
    }

    public SepromTemperature(Place p, long tag, byte[] buf, int offset)
        throws SepromException {

        super(p, tag, buf, offset);
    }

    public SepromTemperature(RecordInfo record) {
        super(record);
    }

    protected String display() {
        String result =
            Msg.eol + data +
            Msg.eol + "    Histogram (" + iter.there + " iterations)";

        int h = iter.head;
        int t = iter.tail;

        // The first and last bins are shown open-ended, e.g. bin 2 prints "30C - 39C".
        for (int i = h; i <= t; i++) {
            result += Msg.eol + "    Histogram[" + i + "] (";
            if (i == h) {
                result += "    - ";
            } else {
                result += histogramLimits[i-1] + "C - ";
            }
            if (i != t) {
                result += histogramLimits[i]-1 + "C): ";
            } else {
                result += "  ): ";
            }
            result += (int) histogram[i] + " hours";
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
        int i = offset;

        initialize();

        data.timeStamp = SepromData.getInt(buf, i);  i += 4;
        data.sensor = buf[i++];
        // Temperatures are stored as unsigned bytes, so 0..255 are kept without going negative.
        data.lowest = (short) (buf[i++] & 0xff);
        data.highest = (short) (buf[i++] & 0xff);
        data.latest = (short) (buf[i++] & 0xff);

        iter.head = buf[i++];
        iter.tail = buf[i++];
        iter.there = buf[i++];
        iter.possi = buf[i++];

        for(int index=0; index<HISTOGRAM_SIZE; index++) {
            // unsigned value
            histogram[index] = SepromData.getShort(buf, i) & 0xffff;
            i+=2;
        }

        //
        // verify that the buffer control is consistent; if not, warn,
        // and reset to defaults
        //
        if (!iter.isConsistent(HISTOGRAM_SIZE)) {
            send2ScLog("SepromTemperature record repaired: " +
                iter.head + "/" + iter.tail + ", " +
                iter.there + "/" + iter.possi, false);
            data = null;
            histogram = null;
            iter = null;
            initialize();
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

        if ((data == null) || (histogram == null) || (iter == null)) {
            return;
        }

        SepromData.putInt(data.timeStamp, buf, i);  i += 4;
        buf[i++] = data.sensor;
        buf[i++] = (byte) data.lowest;
        buf[i++] = (byte) data.highest;
        buf[i++] = (byte) data.latest;

        buf[i++] = (byte) iter.head;
        buf[i++] = (byte) iter.tail;
        buf[i++] = (byte) iter.there;
        buf[i++] = (byte) iter.possi;

        //
        // If a value exceeds USHORT_MAX, reduce value to USHORT_MAX.
        //
        for(int index=0; index<HISTOGRAM_SIZE; index++) {
            int tmpval = 0;

            // Counts at or above 65535 are saturated instead of wrapping in the 16-bit field.
            if( histogram[index] >= USHORT_MAX) {
                tmpval = USHORT_MAX;
            } else {
                tmpval = (int)histogram[index];
            }
            SepromData.putShort((short)tmpval, buf, i);
            i+=2;
        }
    }

    /*
     *	getHistogramIndex
     *	Returns the histogram bin for a temperature in degrees celcius.
     */
    static public final int getHistogramIndex(int temperature) {
        // Returns the first bin whose upper limit is above the temperature, e.g. 45 gives 3 and a
        // negative value gives 0.
        for(int tempbin=0; tempbin<histogramLimits.length; tempbin++) {
            if(temperature < histogramLimits[tempbin]) {
                return(tempbin);
            }
        }
        return(histogramLimits.length - 1);
    }
}

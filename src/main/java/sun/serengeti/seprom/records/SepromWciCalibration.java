/*
 * Holds two one-byte calibration values, a two-byte calibration value and a 4-byte time stamp in
 * an 8-byte layout, with the time stamp at 0, the byte values at 4 and 5, and the short at 6.
 * recover and flush use those offsets, display shows the time stamp both as a date and in hex, and
 * the buffer-reading constructor rejects any other tag.
 */
package sun.serengeti.seprom.records;

import java.util.Date;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 * Contains the WCI calibration values and the
 * time stamp of the last calibration.
 */
public class SepromWciCalibration extends SepromRecord {
    public int time_stamp;
    public byte wci_a_rcalibrated;
    public byte wci_b_rcalibrated;
    public short wci_tcalibrated;

    private static final int TIME_STAMP_OFF 	= 0;
    private static final int WCI_A_RCALIBRATED_OFF  = 4;
    private static final int WCI_B_RCALIBRATED_OFF  = 5;
    private static final int WCI_TCALIBRATED_OFF    = 6;

    public SepromWciCalibration(Place p, long tag, byte[] buf, int offset)
        throws SepromException {

        super(p, tag, buf, offset);

        if (tag != TagRegistry.tagWciCalibrationR) {
            throw new SepromException("SepromWciCalibration(constructor): Invalid record " +
                SpFmtPrint.printLong("%02x", tag));
        }
    }

    public SepromWciCalibration(RecordInfo record) {
        super(record);
    }

    public void recover(byte[] buf, int offset) {
	// The fields are read in a different order from the byte layout, but each read uses its own
	// fixed offset, so the order does not matter.
	wci_a_rcalibrated = buf[offset+WCI_A_RCALIBRATED_OFF];
	wci_b_rcalibrated = buf[offset+WCI_B_RCALIBRATED_OFF];
	wci_tcalibrated = SepromData.getShort(buf, offset+WCI_TCALIBRATED_OFF);
        time_stamp = SepromData.getInt(buf, offset+TIME_STAMP_OFF);
    }

    /**
     * The fields stay zero until they are set or recovered.
     */
    public SepromWciCalibration() throws SepromException {
        super(TagRegistry.tagWciCalibrationR);
    }

    public String display() {
        // time_stamp holds seconds since the epoch and is scaled to the milliseconds Date expects;
        // a negative stored int gives a date before 1970.
        Date date = new Date(
            ((long) time_stamp) * 1000L);

        return
	    Msg.eol + "    WCI_A_Rcalibrated = " + wci_a_rcalibrated + Msg.eol +
	    "    WCI_B_Rcalibrated = " + wci_b_rcalibrated + Msg.eol +
	    "    WCI_Tcalibrated = " + wci_tcalibrated + Msg.eol +
	    "    Time_Stamp = " + date + " (0x" + Integer.toHexString(time_stamp) + ")";
    }


    public void flush(byte[] buf, int offset) {
    	SepromData.putVar(wci_a_rcalibrated, buf, offset+WCI_A_RCALIBRATED_OFF, 1);
    	SepromData.putVar(wci_b_rcalibrated, buf, offset+WCI_B_RCALIBRATED_OFF, 1);
    	SepromData.putVar(wci_tcalibrated, buf, offset+WCI_TCALIBRATED_OFF, 2);
        SepromData.putVar(time_stamp, buf, offset+TIME_STAMP_OFF, 4);
    }
}

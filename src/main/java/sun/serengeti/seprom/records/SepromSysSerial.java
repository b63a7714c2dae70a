/*
 * Holds the system serial number as one fixed-width text field and converts it to and from record
 * bytes; recover and flush both use the 20-byte field at offset 0, and the buffer-reading
 * constructor rejects any tag other than the system serial tag.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 * Contains the serial number of the entire system.
 */
public class SepromSysSerial extends SepromRecord {

    public String systemSerialNum;

    public static final int SSN_OFFS = 0;
    public static final int SSN_LEN = 20;

    public SepromSysSerial() throws SepromException {
        super(TagRegistry.tagSysSerial);
        systemSerialNum = "";
    }

    public SepromSysSerial(Place p, long tag, byte[] buf, int offset)
        throws SepromException {

        super(p, tag, buf, offset);

        // The check comes after the superclass constructor call, because Java requires that call
        // to be the first statement.
        if (tag != TagRegistry.tagSysSerial) {
            throw new SepromException("SepromSysSerial(constructor): Invalid record " +
                SpFmtPrint.printLong("%02x", tag));
        }
    }

    public SepromSysSerial(RecordInfo record) {
        super(record);
    }

    public void recover(byte[] buf, int offset) {
        systemSerialNum = SepromData.getString(buf, offset+SSN_OFFS, SSN_LEN);
    }

    public String display() {
        return
            Msg.eol +
            "    System Serial Number = " + systemSerialNum;
    }


    public void flush(byte[] buf, int offset) {
        SepromData.putString(systemSerialNum, buf, offset+SSN_OFFS, SSN_LEN);
    }

    boolean isPartOfStartup() { return true; }
    public void dispose() { info.clearCache(); }
}

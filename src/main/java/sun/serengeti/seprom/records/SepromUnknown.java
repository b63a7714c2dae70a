/*
 * Keeps a record's body as raw bytes without interpreting them: recover copies length() bytes out
 * of the buffer, display prints them as hex, and flush copies them back unchanged.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

public class SepromUnknown extends SepromRecord {

    /**
     * Raw bytes of the record.
     */
    byte[] recData;

    public SepromUnknown(){
    }

    public SepromUnknown(long tag) throws SepromException {
        super(tag);
    }

    public SepromUnknown(Place p, long tag, byte[] buf, int offset)
        throws SepromException {

        super(p, tag, buf, offset);
    }

    public SepromUnknown(RecordInfo record) {
        super(record);
    }

    public void recover(byte[] buf, int offset) {
        // A new array is made on each call, sized from the record's length, so a later recover
        // replaces any earlier bytes.
        recData = new byte[length()];
        System.arraycopy(buf, offset, recData, 0, length());
    }

    public String display() {
        String result = "";
        int len = length();
        if (recData != null) {
            for (int i = 0; i < len; i++) {
                // A new indented line starts every 16 bytes.
                if ((i % 16) == 0) {
                    result += Msg.eol + "    ";
                }
                // Masking with 0xff prints negative bytes as 80-ff instead of sign-extended
                // values.
                result += SpFmtPrint.printInt("%02x ", recData[i] & 0xff);
            }
        }
        return result;
    }

    public void flush(byte[] buf, int offset) {
        // Before any recover there are no bytes, so nothing is written.
        if (recData != null) {
            System.arraycopy(recData, 0, buf, offset, length());
        }
    }
}

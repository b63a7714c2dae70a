/*
 * Holds up to 10 lot code strings of 12 bytes each, after a 4-byte iterator packed as head, tail,
 * entry count and capacity from the high byte down. recover unpacks and validates the iterator,
 * then reads entry-count strings starting at slot head; flush rewrites from slot 0 with head 0.
 * The no-argument constructor fills all 10 slots with numbered placeholder strings.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 * Holds the lot codes of Wildcat IO DIMMs.
 */

public class SepromWciDimmLot extends SepromRecord {

    String lotCode[];

    /*
        Layout: a 4-byte iterator (head, tail, entry count, capacity)
        followed by up to WD_MAX_LOTS lot codes of WD_LOT_LENGTH bytes.
    */

    private static final int WD_ITER_OFF     = 0;
    private static final int WD_LOTS_OFF     = 4;
    private static final int WD_LOT_LENGTH   = 12;
    private static final int WD_MAX_LOTS     = 10;

    public SepromWciDimmLot(Place p, long tag, byte[] buf, int offset) throws SepromException {

        super(p, tag, buf, offset);

        if(tag != TagRegistry.tagWciDimmLot)
            throw new SepromException("SepromWciDimmLot(constructor): Invalid record " + SpFmtPrint.printLong("%02x", tag));
    }

    public SepromWciDimmLot(RecordInfo record) {
        super(record);
    }

    public SepromWciDimmLot() throws SepromException {
        super(TagRegistry.tagWciDimmLot);
        lotCode = new String[WD_MAX_LOTS];
        for(int i = 0; i < lotCode.length; i++)
            lotCode[i] = new StringBuffer().append("LabLot #").append(i).toString();
    }

    public void recover(byte[] buf, int offset) throws SepromException {

        /*
            the iterator should be a 0+ populated range within 0-9,
            and the range <= the maximum number of lots.
        */

        int  iter = SepromData.getInt(buf, offset +WD_ITER_OFF);
        // Example: iterator 0x0205030A gives head 2, tail 5, entry count 3 and capacity 10; it
        // passes the check below, and slots 2, 3 and 4 are read.
        int  head = ((iter >>> 24) & 0xff);
        int  tail = ((iter >>> 16) & 0xff);
        int  tent = ((iter >>>  8) & 0xff);
        int  possi = iter & 0xff;

        lotCode = new String[tent];

        // Capacity must be exactly 10, and the entry count must fit both the capacity and the
        // head-to-tail span. Because head + count - 1 <= tail < 10, every read stays within the 10
        // slots.
        if((head < WD_MAX_LOTS) && (tail < WD_MAX_LOTS) && (head <= tail) &&
            ((tail-head)+1 >= tent) && (tent <= possi) && (possi == WD_MAX_LOTS)) {

            offset += WD_LOTS_OFF;

            int translate = head;
            for(int entry=0; entry<lotCode.length; entry++) {
                // Slot n lies n*12 bytes past the start of the lot area at offset 4.
                lotCode[entry] = SepromData.getString(buf, offset+(translate*WD_LOT_LENGTH), WD_LOT_LENGTH);
                translate++;
            }

        } else {
            throw new SepromException("SepromWciDimmLot(recover): Improper iteration data " + SpFmtPrint.printInt("%08x", iter));
        }
    }


    public String display() {
        String result ="";

        result += Msg.eol + "    Wildcat IO DIMM Lot:";

        for(int i=0; i<lotCode.length; i++) {
            result += Msg.eol + "        " + lotCode[i];
        }

        return result;
    }


    public void flush(byte[] buf, int offset) {

        int head = 0x00;
        int tail = lotCode.length-1;
        int tent = lotCode.length;
        int possi = WD_MAX_LOTS;

        // Packs head into the top byte and capacity into the low byte, the same order recover
        // unpacks them in; with 10 codes the value is 0x00090A0A.
        SepromData.putVar(((((((head << 8) + tail) << 8) + tent) << 8) + possi), buf, offset+WD_ITER_OFF, 4);

        offset += WD_LOTS_OFF;
        for(int i=0; i< lotCode.length; i++) {
            SepromData.putString(lotCode[i], buf, offset, WD_LOT_LENGTH);
            offset += WD_LOT_LENGTH;
        }
    }

    boolean isPartOfStartup() { return true; }
}

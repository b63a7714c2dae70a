package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.text.Msg;

/**
 *
 * A data class that represents the Ecache module ID information.
 *
 */

public class SepromEcacheID extends SepromRecord {

  /**
   * Lot codes
   */
  String lotCode[];

  /**
   * Date codes
   */
  String dateCode[];

  /**
   * The first 4 bytes pack four one-byte counts; lot and date pairs follow, each 20 bytes (12 lot
   * and 8 date).
   */
  static private final int ED_ITER_OFF  = 0;
  static private final int ED_LOTS_OFF  = 4;
  static private final int ED_LOT_LENGTH = 12;
  static private final int ED_DATE_LENGTH = 8;
  static private final int ED_MAX_LOTS = 4;

  public SepromEcacheID() throws SepromException {
    super (TagRegistry.tagEcacheID);

    lotCode = new String[ED_MAX_LOTS];
    dateCode = new String[ED_MAX_LOTS];

    //
    // Use time stamp to set our probably not legal module IDs
    //

    for (int i = 0; i < lotCode.length; i++) {
      lotCode[i] = "LabLot #" + i;
      // All entries get the same kind of time stamp text; eight hex digits fill the 8-byte date
      // field exactly.
      dateCode[i] = SpFmtPrint.printInt("%08x", DynFruData.getTimeStamp());
    }
  }

  /**
   * Constructs a new SepromEcacheID from raw record data.
   */
  public SepromEcacheID(Place place, long tag, byte d[], int off)
  throws SepromException {
    super(place, tag, d, off);

    if (tag != TagRegistry.tagEcacheID) {
      throw new SepromException("SepromEcacheID(constructor): " +
				"Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }
  }


  public SepromEcacheID(RecordInfo info) {
    super(info);
  }


  /**
   * Converts an irrevocably opaque byte array into something we can actually
   * use.
   */
  public void recover(byte d[], int off) throws SepromException {
    // Top to bottom byte: os is the first slot, ns the last slot, ds the count to read, ms the
    // slot capacity.
    int iteration = SepromData.getInt(d, off + ED_ITER_OFF);
    int os        = (iteration >>> 24) & 0xff;
    int ns        = (iteration >>> 16) & 0xff;
    int ds        = (iteration >>>  8) & 0xff;
    int ms        = (iteration       ) & 0xff;

    // The arrays are sized before validation, so on a throw both fields hold empty arrays of
    // length ds.
    lotCode = new String[ds];
    dateCode = new String[ds];
    // Requires 0 <= os <= ns < 4, at least ds slots from os to ns, and ms exactly 4; for example
    // 0x00030404 gives slots 0 to 3 and four entries.
    if ((os >= ED_MAX_LOTS) ||
	(ns >= ED_MAX_LOTS) ||
	(os > ns) || (((ns - os) + 1) < ds) ||
	(ds > ms) || (ms != ED_MAX_LOTS)) {
      throw new SepromException("SepromEcacheID(recover): " +
				"Improper iteration data " +
				SpFmtPrint.printInt("%08x", iteration));
    }
    int i = os;
    // Slot i gives a pair at 4 + i*20, with the lot text first and the date 12 bytes later.
    for (int j = 0; j < ds; j++) {
      lotCode[j] = SepromData.getString(d, off + ED_LOTS_OFF
					+ i * (ED_LOT_LENGTH + ED_DATE_LENGTH),
					ED_LOT_LENGTH);
      dateCode[j] = SepromData.getString(d, off + ED_LOTS_OFF
					 + ED_LOT_LENGTH + i *
					 (ED_LOT_LENGTH + ED_DATE_LENGTH),
					 ED_DATE_LENGTH);
      i++;
    }
  }

  public String display() {
    String report = Msg.eol + "    Ecache Module ID Information:";

    for (int j=0; j < lotCode.length; ++j) {
      report += Msg.eol + "        " + lotCode[j] + " " + dateCode[j];
    }
    return report;
  }


  /**
   * Converts all parameters of this record to raw data, so it can be
   * written to hardware.
   */
  public void flush(byte d[], int off) {

    // Writes os=0, ns=length-1 (0 when empty), ds=length, ms=4; for four lots this is 0x00030404,
    // which recover accepts. Any length above 4 fails on recover.
    SepromData.putVar(
		      (((((0 << 8)
			  + Math.max(lotCode.length-1, 0)) << 8)
			+ lotCode.length) << 8)
		      + ED_MAX_LOTS,
		      d, off + ED_ITER_OFF, 4);

    // Pairs are written from slot 0 in order, matching os=0 in the header.
    off += 4;
    for (int j=0; j < lotCode.length; ++j) {
      SepromData.putString(lotCode[j], d, off, ED_LOT_LENGTH);
      off += ED_LOT_LENGTH;
      SepromData.putString(dateCode[j], d, off, ED_DATE_LENGTH);
      off += ED_DATE_LENGTH;
    }
  }
}

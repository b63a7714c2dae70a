package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 *
 * A data class that represents the hardware level. It is fully implemented.
 *
 */

public class SepromHwlevel extends SepromRecord {

  /**
   * Dash level represents major HW changes
   */
  public String hwDashLevel;

  /**
   * Rev level represents minor dash-level compatible changes
   */
  public String hwRevLevel;

  static private final int HW_HWDASH_OFF = 0;

  // For compatibility with systems that store level in the old format:
  static private final int HW_OLD_HWREV_OFF = 1;

  // For systems that store level in alpha instead of numeric format:
  static private final int HW_HWREV_OFF = 2;

  public SepromHwlevel(String dashLevel, String revLevel)
    throws SepromException {
    super(TagRegistry.tagHwlevel);
    hwDashLevel = dashLevel;
    hwRevLevel = revLevel;
  }

  /**
   * Constructs a new SepromHwlevel from raw record data.
   */
  public SepromHwlevel(Place place, long tag, byte d[], int off)
  throws SepromException {
    super(place, tag, d, off);

    // Tag 792633534417207296L marks the old numeric layout; the other marks the two-character text
    // layout.
    if ((tag != TagRegistry.tagHwlevel) &&
	(tag != TagRegistry.tagOldHwlevel)) {
      throw new SepromException("SepromHwlevel(constructor): " +
				"Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }
  }

  public SepromHwlevel(RecordInfo info) {
    super(info);
  }

  /**
   * Converts an irrevocably opaque byte array into something we can actually
   * use.
   */
  public void recover(byte d[], int off) {
    if (tag() == TagRegistry.tagOldHwlevel) { // old numeric format
      // In the old layout the dash level is one signed byte and the rev level is a short at offset
      // 1, both turned into decimal text.
      hwDashLevel = "" + d[off + HW_HWDASH_OFF];
      hwRevLevel = "" + SepromData.getShort(d, off + HW_OLD_HWREV_OFF);
    } else {
      hwDashLevel = SepromData.getString(d, off + HW_HWDASH_OFF, 2);
      hwRevLevel = SepromData.getString(d, off + HW_HWREV_OFF, 2);
    }
  }

  public String display() {
    return Msg.eol +
      "    " + "hwLevel " +
      hwDashLevel + "." +
      hwRevLevel;
  }

  /**
   * Converts all parameters of this record to raw data, so it can be
   * written to hardware.
   */
  public void flush(byte d[], int off) {
    // Each tag is written back in the layout it was read in; in the old format the dash level is
    // one numeric byte and the rev level a numeric short.
    if (tag() == TagRegistry.tagOldHwlevel) {
      d[off + HW_HWDASH_OFF] = Byte.parseByte(hwDashLevel);
      SepromData.putShort(Short.parseShort(hwRevLevel), d, off + HW_OLD_HWREV_OFF);
    } else {
      SepromData.putString(hwDashLevel, d, off + HW_HWDASH_OFF, 2);
      SepromData.putString(hwRevLevel, d, off + HW_HWREV_OFF, 2);
    }
  }

}

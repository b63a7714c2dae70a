package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/*
 * Class for Ecache Mode information.
 */
public class SepromEcacheMode extends SepromRecord {

  /**
   * The MC Ecache mode
   */
  public byte ecacheMode;

  // I/O Buffer offsets and data sizes for all the fields we use
  private static final int ECM_MODE_OFF = 0;

  /**
   * display names only these two values; any other byte is shown as Unknown with its number.
   */
  public static final int ECM_MODE_LATE_WRITE = 0;
  public static final int ECM_MODE_LATE_SELECT = 1;

  /**
   * Creates a new SepromEcacheMode with the given mode.
   */
  public SepromEcacheMode(byte mode) throws SepromException {
    super(TagRegistry.tagEcacheMode);
    this.ecacheMode = mode;
  }

  /**
   * Creates a new SepromEcacheMode and populates it with information recovered
   * from I/O data.
   */
  public SepromEcacheMode(Place place, long tag, byte d[], int off)
      throws SepromException {
    super(place, tag, d, off);
    if (tag != TagRegistry.tagEcacheMode) {
      throw new SepromException("SepromEcacheMode(constructor): " +
				"Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }
  }

  public SepromEcacheMode(RecordInfo info) {
    super(info);
  }

  public void recover(byte d[], int off) {
    ecacheMode  = d[off + ECM_MODE_OFF];
  }

  public String display() {
    return Msg.eol + "    Ecache Mode = " + (ecacheMode == 0 ? "Late Write" : (ecacheMode == 1 ? "Late Select" : "Unknown " + ecacheMode));
  }

  public void flush(byte d[], int off) {
    SepromData.putVar(ecacheMode, d, off + ECM_MODE_OFF,  1);
  }

  /**
   * Yes, this is part of the startup SEPROM.
   * @return true
   */
  boolean isPartOfStartup() {
    return true;
  }

}

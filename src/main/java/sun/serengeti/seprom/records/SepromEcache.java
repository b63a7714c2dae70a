package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/*
 * Class for Ecache information -- speed and size.
 */
public class SepromEcache extends SepromRecord {

  /**
   * The speed of this system's Ecache, in MHz
   */
  public short speed;

  /**
   * The size of this system's Ecache, in MB
   */
  public byte  size;

  // I/O Buffer offsets and data sizes for all the fields we use
  private static final int EC_SPEED_OFF = 0;
  /**
   * Speed takes two bytes at 0, so size begins at 2; the record uses three bytes.
   */
  private static final int EC_SIZE_OFF = 2;


  /**
   * Creates a new SepromEcache and populates it with information recovered
   * from I/O data.
   */
  public SepromEcache(Place place, long tag, byte d[], int off)
      throws SepromException {
    super(place, tag, d, off);
    if (tag != TagRegistry.tagEcache) {
      throw new SepromException("SepromEcache(constructor): Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }
  }

  public SepromEcache(RecordInfo info) {
    super(info);
  }

  public void recover(byte d[], int off) {
    // The cast keeps the low 16 bits, so a speed above 32767 MHz reads back as a negative short.
    speed = SepromData.getShort(d, off + EC_SPEED_OFF);
    size  = d[off + EC_SIZE_OFF];
  }

  /**
   * Creates a new, empty SepromEcache and assigns the given speed and size
   * information to it.
   */
  public SepromEcache(short speed, byte size) throws SepromException {
    super(TagRegistry.tagEcache);
    this.speed = speed;
    this.size = size;
  }

  public String display() {
    return Msg.eol + "    Speed = " + speed + "MHz, size = " + size + "MB";
  }

  public void flush(byte d[], int off) {
    SepromData.putVar(speed, d, off + EC_SPEED_OFF, 2);
    SepromData.putVar(size,  d, off + EC_SIZE_OFF,  1);
  }

  /**
   * Yes, this is part of the startup SEPROM.
   * @return true
   */
  boolean isPartOfStartup() {
    return true;
  }

}

package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/*
 * Class for Fan assoc. information.
 */
public class SepromFanTray extends SepromRecord {

  /**
   * The mask of fans present
   */
  public byte fanMask;
  /**
   * The mask of fan pairs present
   */
  public byte fanPairMask;
  /**
   * The fan spin up delay time (ms)
   */
  public int startUpDelay;

  // I/O Buffer offsets and data sizes for all the fields we use
  private static final int FT_PRESENT_OFF = 0;
  /**
   * The mask bytes sit at 0 and 1; the delay is two bytes at 2, so the record takes four bytes.
   */
  private static final int FT_PAIR_OFF    = 1;
  private static final int FT_DELAY_OFF   = 2;

  /**
   * Creates a new SepromFanTray and populates it with information recovered
   * from I/O data.
   */
  public SepromFanTray(Place place, long tag, byte d[], int off)
      throws SepromException {
    super(place, tag, d, off);
    // Seven accepted tags, one for each fan tray position; the list is the same in the other
    // constructor and must be changed in both.
    if ((tag != TagRegistry.tagK12_I_FanTray) &&
	(tag != TagRegistry.tagK12_C_FanTray) &&
	(tag != TagRegistry.tagR12_FanTray) &&
	(tag != TagRegistry.tagR24_C_FanTray) &&
	(tag != TagRegistry.tagR24_I_FanTray) &&
	(tag != TagRegistry.tagSP_FanTray) &&
	(tag != TagRegistry.tagMD_Top_FanTray)) {
      throw new SepromException("SepromFanTray(constructor): Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }
  }

  public SepromFanTray(RecordInfo info) {
    super(info);
  }
  
  public void recover(byte d[], int off) {
    fanMask       = d[off + FT_PRESENT_OFF];
    fanPairMask   = d[off + FT_PAIR_OFF];
    // Only two bytes are stored, so a delay over 16 bits is truncated on flush and does not
    // survive a round trip.
    startUpDelay  = (int)   SepromData.getShort(d, off + FT_DELAY_OFF);
  }

  public SepromFanTray(long tag, byte mask, byte t_mask, int up_delay)
      throws SepromException {
    super(tag);
    if ((tag != TagRegistry.tagK12_I_FanTray) &&
	(tag != TagRegistry.tagK12_C_FanTray) &&
	(tag != TagRegistry.tagR12_FanTray) &&
	(tag != TagRegistry.tagR24_C_FanTray) &&
	(tag != TagRegistry.tagR24_I_FanTray) &&
	(tag != TagRegistry.tagSP_FanTray) &&
	(tag != TagRegistry.tagMD_Top_FanTray)) {
      throw new SepromException("SepromFanTray(constructor): Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }
    fanMask       = mask;
    fanPairMask   = t_mask;
    startUpDelay  = up_delay;
  }

  public String display() {
    return Msg.eol + "    Fan Mask = 0x" + SpFmtPrint.printInt("%02x", fanMask) +
	   " Pair Mask = 0x" + SpFmtPrint.printInt("%02x", fanPairMask) +
	   " delay = " + startUpDelay + "ms";
  }

  public void flush(byte d[], int off) {
    SepromData.putVar(fanMask, d, off + FT_PRESENT_OFF, 1);
    SepromData.putVar(fanPairMask, d, off + FT_PAIR_OFF, 1);
    SepromData.putVar(startUpDelay, d, off + FT_DELAY_OFF, 2);
  }

  public int getFanMask() {
    // Sign-extended: a mask with bit 7 set returns a negative int.
    return fanMask;
  }

  /**
   * Returns the positions of the set bits in fanPairMask, lowest first; for 0x05 the result is {0,
   * 2}, and for zero it is an empty array.
   */
  public int[] getFanBanks() {
    int mask;
    int i;
    int array_len = 0;
    /*
     * figure out the number of fan banks present 
     */
    for (mask = fanPairMask&0xff; mask != 0; mask = mask >>> 1) {
      if ((mask & 1) == 1) {
        array_len++;
      }
    }
    /*
     * build and return the int array 
     */
    int[] fans = new int[array_len];
    array_len = 0;
    for (mask = fanPairMask&0xff, i=0; mask != 0; mask = mask >>> 1) {
      if ((mask & 1) == 1) {
        fans[array_len++] = i;
      }
      i++;
    }
    return fans;
  }
}

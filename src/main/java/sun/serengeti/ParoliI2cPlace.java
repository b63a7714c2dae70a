/*
 * Seprom place for a Paroli card that takes its power state from the WCI safari group, using 1024
 * in slot 2 and 512 otherwise; a failure is logged and reads as unpowered.
 */
package sun.serengeti;

public class ParoliI2cPlace extends LocalI2cPlace {
  private WciCpciIoSafariGroup wciSafGroup;

  public ParoliI2cPlace(WciCpciIoSafariGroup s, SbbcAsic sbbc, byte bus, byte addr, String label, int hpuType, int slot, int num) {
    super(sbbc, bus, addr, label, hpuType, slot, num);
    wciSafGroup = s;
  }

  public boolean hasSepromPower() {
    try {
      if (wciSafGroup.getPower(getSlot() == 2 ? 1024 : 512)) {
        return true;
      }
    } catch (HpuFailedException e) {
      Chassis.logWarningSCProc(e.getMessage());
    }
    return false;
  }
}

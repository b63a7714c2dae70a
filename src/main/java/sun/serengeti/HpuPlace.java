/*
 * Contract for a board slot: presence, power group and grid power, its I2C switch and SEPROM,
 * label and slot number, and the Hpu it holds. Hpu's constructor registers itself through setHpu,
 * and takeControl gets its bus through getSwitch.
 */
package sun.serengeti;

import sun.serengeti.seprom.Descr;
import sun.serengeti.seprom.HandleOps;
import sun.serengeti.seprom.Seprom;

public interface HpuPlace {

    public int   getPowerGroup();
    public int getPresenceMask();

    public I2cSwitch getSwitch();
    public Seprom	getSeprom();

    public void setLabel(String label);
    public void setSlot(int slot);
    public void setPresent(boolean present);
    public void setHpu(Hpu hpu);
    public void setSwitch(I2cSwitch sw);
    public void setSeprom(Seprom seprom);

    public boolean isPresent();
    public boolean isReady();

    public boolean hasGridPower();

    public Integer getHandle();

    public Descr getDescr(HandleOps handleOps);
}

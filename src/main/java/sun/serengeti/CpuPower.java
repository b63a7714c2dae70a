/*
 * Switches CPU power through bit 0x80 of a Pcf8574 port, where a clear bit means power is on.
 */
package sun.serengeti;

import sun.serengeti.tree.TreeName;

/**
 * PCF8574 on CPU commands power direct to CPU.
 */
public class CpuPower extends Pcf8574 implements TreeName {

    private static final int POWER_BIT = 0x80;

    public CpuPower(SbbcAsic sbbc, byte device, byte addr) {
        super(sbbc, device, addr);
    }

    public String toTreeName() {
	return toTreeName(true);
    }
    public String toTreeName(boolean type) {
	return "cpuPower";
    }

    public void setPower(boolean b) throws I2cException {
        // The & 0xff stops sign extension of the byte read. The other seven bits are written back
        // unchanged; for example, 0x81 with b=true writes 0x01.
        int temp = read() & 0xff;
        if (b) {
            temp = temp & ~POWER_BIT;
        } else {
            temp = temp | POWER_BIT;
        }
        write((byte)temp);
    }

    public boolean getPower() throws I2cException {
        int temp = read() & 0xff;
	return (temp & POWER_BIT) == 0;
    }
}

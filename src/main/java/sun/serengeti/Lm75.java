/*
 * Reads an I2C temperature sensor on an SBBC ASIC's bus and reports hundredths of a degree
 * Celsius.
 */
package sun.serengeti;

import sun.serengeti.tree.TreeHelper;

public class Lm75 implements Temperature
{
    public int instance;

    I2cComm i2cControl;

    protected static final int ADC_TYPE = 0x48;

    public Lm75(SbbcAsic a, int bus, byte dev)
    {
        // The device byte is ADC_TYPE combined by OR with dev.
        i2cControl = new I2cComm(a, bus, (byte) (ADC_TYPE | dev), 0);
    }

    // get temperature in deg C x 100
    public int getTemp() throws FailedHwException
    {
        return getTemp(0);
    }

    public int getTemp(int prec) throws FailedHwException
    {
        byte[] block = new byte[2];
        try {
            i2cControl.getBytes(0, block, 0, block.length);
        } catch (I2cException e) {
            throw new FailedHwException("Lm75 getTemp: " + e.getMessage());
        }

        // The first byte is sign-extended and the top bit of the second adds a half step; the
        // shift leaves half degrees, and times 50 gives hundredths. Example: 0x19, 0x80 give
        // 0x1980 >> 7 = 51, so 2550; 0xFF, 0x80 give -1, so -50.
        return (((block[0] << 8) | (block[1] & 0x80)) >> 7) * 50;
    }

    public void probe() throws I2cException
    {
        // Reads one byte so an absent device surfaces as an I2cException.
        i2cControl.getByte(0);
    }

    /**
     * Falls back to toString when the object is not found in the hardware tree.
     */
    public String hwPathname()
    {
        String s;
        try {
            s = TreeHelper.getPathForObject(this);
            return s + ": ";
        } catch (ObjectNotFoundException e) {
            return toString();
        }
    }
}

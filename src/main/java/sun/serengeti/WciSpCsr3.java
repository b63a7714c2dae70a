package sun.serengeti;

import sun.serengeti.text.Msg;

//
// WciSpCsr3 class
//

/**
 * A class that provides methods to access the PCF8574 chip and
 * perform wciCsr specific operations on the SP's PCF8574 CSR register
 */
class WciSpCsr3 implements WciCsrControl 
{
    private Pcf8574 csr;

    public static final int POWER_2_5_MODULE_PRESENT = 0x20;
    private static final byte SP_ON = (byte) 0xef;
    private static final byte SP_OFF = (byte) 0xff;
    /**
     * Clears the two margin bits and keeps the other six when a new margin is merged in.
     */
    private static final byte MARGIN_BITS = ~0x03;
    private static final byte MARGIN_MASK = (byte) 0x03;

    public WciSpCsr3(Pcf8574 csr) {
        this.csr = csr;
    }

    /**
     * Set the power for the 3V3_2V5 module.
     *
     * @param power if true, turn the bit on, else turn it off
     *
     * @throws FailedHwException if the read or write operation to the
     *	 PCF8574 fails.
     */
    public void setPower25(boolean power) throws FailedHwException {
        try {
            byte val = csr.read();
            // don't do this if no module is installed
            if((val & POWER_2_5_MODULE_PRESENT) == 0){
                csr.write(power?SP_ON:SP_OFF);
                // pause for 500 ms
                Thread.sleep(500);
            }
        }
        catch (I2cException ie) {
            ie.printStackTrace();
            throw new FailedHwException(Msg.getMessage("WciCsr.writeFailed") + ie.getMessage());
        }
        // ignore ie
        catch (InterruptedException ie) {
        }
    }

    public void setMargin25(int margin) throws HpuFailedException
    {
        // set margining to this value
        try {
            byte val = (byte) (csr.read() & MARGIN_BITS);
            // margin is not masked, so a value above 3 also sets bits outside the margin field.
            val = (byte) (val | margin);
            csr.write(val);
        }
        catch (I2cException e) {
            throw new HpuFailedException(Msg.getMessage("WciCsr.writeFailed") + ": " + e.getMessage());
        }
    }
	
    public int getMargin25() throws HpuFailedException
    {
        // the margin bits are read back where setMargin25 writes them
        byte val = 0;
        try {
            val = (byte) (csr.read() & MARGIN_MASK);
        }
        catch (I2cException e) {
            throw new HpuFailedException(Msg.getMessage("WciCsr.writeFailed") + e.getMessage());
        }
        return (int) val;
    }
}

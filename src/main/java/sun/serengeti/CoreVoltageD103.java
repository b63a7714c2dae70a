package sun.serengeti;

/**
 * Implements control of CPU core voltage on D103.
 * pcf8574 on i2c is associated to the DAC devices to set
 * CPU core voltages.
 *
 */

public class CoreVoltageD103
extends CoreVoltageCtl {

    /**
     * access to 8574 used for DAC control 
     */
    private Pcf8574 reg;
    
    // core voltage DAC stepping in 1/100 V for D103
    private static final int D103_DAC_TABLE[] = 
    {
        (int) (1.90f*100), 
        (int) (1.85f*100), 
        (int) (1.81f*100), 
        (int) (1.76f*100), 
        (int) (1.71f*100), 
        (int) (1.66f*100), 
        (int) (1.62f*100), 
        (int) (1.57f*100), 
        (int) (1.52f*100), 
        (int) (1.47f*100), 
        (int) (1.43f*100), 
        (int) (1.38f*100), 
        (int) (1.33f*100), 
        (int) (1.28f*100), 
        (int) (1.24f*100), 
        (int) (1.19f*100) 
    };

    // bit mask for DAC data
    private static final int D103_DAC_MASK = 0xF;
    // bit shift for DAC data
    private static final int D103_DAC_SHIFT = 4;
    // bits wide for DAC data
    private static final int D103_DAC_BITS = 4;
    // pad bits for DAC data
    private static final int D103_PAD_BITS = 17;

    /**
     * Instantiate a D103 core voltage controller.
     */
    public CoreVoltageD103(SbbcAsic agent,byte busNo,byte busAdr)
    {
        this.reg = new Pcf8574(agent,busNo,busAdr);
        // Sixteen entries for a 4-bit DAC code, falling from 1.90 V at code 0 to 1.19 V at code 15
        // in roughly 0.05 V steps.
        this.dacTable = D103_DAC_TABLE;
        // Two 4-bit DAC fields share the 8-bit expander register: the low nibble for device 0, the
        // high nibble for device 1.
        this.dacShift = D103_DAC_SHIFT;
        this.dacMask = D103_DAC_MASK;
        this.dacBits = D103_DAC_BITS;
        this.padBits = D103_PAD_BITS;
    }

    /**
     * Get the value of the core voltage control register.
     */
    public int get() throws I2cException{
        // Masks the expander byte to 0..255 so sign extension cannot set bits above the two
        // fields.
        return reg.read() & 0xff;
    }

    /**
     * Set the value of the core voltage control register.
     */
    public void set(int data) throws I2cException{
        // Only the low byte is written, as the register holds exactly the two DAC nibbles.
        reg.write((byte)(data & 0xff));
    }
}

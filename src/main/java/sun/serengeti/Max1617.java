package sun.serengeti;

/**
    Accessor For Max1617 accessible through I2c.

    <P>Reads the internal temperature of a Max1617 chip.
*/
public class Max1617 extends Max1617Base {

    /** Main constructor is in base class */
    public Max1617(SbbcAsic asic, int addrBit16,
            byte i2cAddr) {
        super(asic, addrBit16, i2cAddr);
        // The given address is ORed with 0x48 before use, so the caller passes only the low
        // address bits.
        this.i2cControl = new
            I2cComm(asic, addrBit16, (byte)(i2cAddr|ADC_TYPE), 1);
    }
}

package sun.serengeti;

/**
 * This Csr class is for IoBrd.  This class controls Csr1 on IoBrd,
 * including the flash write protect bit.
 */

public class IoCsr extends SysCsr {

    /**
     * Flash write protect bit.
     */
     public static final byte FLASH_WDIS = (byte)0x10;

     public IoCsr(ScSbbcAsic scSbbc,
                int bus, byte devAddr,
                Hpu hpu) {

        // define onLogic defaults early..
        if (Csr.hardwareRevLevel < 12) {
            // Hardware below revision 12 uses a different LED on-logic value, set before the power
            // CSR is created.
            ledHwLogicForOn = 3;
        } else {
            ledHwLogicForOn = 1;
        }

        pcsr1 = new PowerCsr(scSbbc, bus, devAddr, (byte)0x03, (byte)0x03);
    	this.hpu = hpu;
    }

    /**
     * Sets or clears the flash write protect bit.
     */
    public void setWriteProtect(boolean protect) throws I2cException {

        // Read-modify-write so only the write-protect bit changes and the other CSR bits are kept.
        byte csr = pcsr1.read();

          if(protect) {  // protect high
            csr |= FLASH_WDIS;
          } else {
            csr &= (~FLASH_WDIS);
          }

         pcsr1.write(csr);
    }


    public boolean getWriteProtect() throws I2cException {

        byte csr = pcsr1.read();

        // Write protect is on when bit 0x10 is set.
        if ((csr & FLASH_WDIS) == FLASH_WDIS) return (true);
        else return (false);
    }

}

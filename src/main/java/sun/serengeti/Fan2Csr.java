/*
 * Drives a fan tray whose first register holds three active-low bank power bits (0x8, 0x4, 0x2)
 * and a low-speed bit (0x1), with status taken from the second register through fanMask. The fan
 * counts as off only when all three bank bits are set. setFanSpeed only flips the speed bit if
 * some bank is already powered; from all-off it powers the banks one by one in bankArray order,
 * sleeping startUpDelay milliseconds after each. lastSpeed holds the last non-off speed, which
 * setPower(true) from FanCsr reuses.
 */
package sun.serengeti;

public class Fan2Csr extends FanCsr
{
    /**
     * Entries must be 0, 1 or 2; any other value throws during power-up, after the earlier banks
     * in the array have already been switched on.
     */
    private int[] bankArray;
    /**
     * Milliseconds passed to Thread.sleep after each bank is powered.
     */
    private int startUpDelay;

    /**
     * A set bit means that bank is unpowered, so clearing it turns the bank on.
     */
    private static final byte BANK_0_POWER = 0x8;
    private static final byte BANK_1_POWER = 0x4;
    private static final byte BANK_2_POWER = 0x2;
    private static final byte BANK_POWER_MASK =
        (byte) (BANK_0_POWER | BANK_1_POWER | BANK_2_POWER);

    private static final byte LOW_SPEED = 1;

    public Fan2Csr(ScSbbcAsic csr, int csraddrIndex, byte csrAddr,
                   byte csr2Addr, int[] bA, int fM, int sUD)
    {
        super(csr, csraddrIndex, csrAddr, csr2Addr, fM);
        bankArray = bA;
        // Starts at off, so setPower(true) before any non-off speed has been set passes SPEED_OFF
        // and leaves the fan off.
        lastSpeed = FanCsr.SPEED_OFF;
        startUpDelay = sUD;
    }

    /**
     * With all banks off it returns SPEED_OFF without reading csr2; otherwise it returns the
     * fanMask bits of csr2. An I2C failure marks the test failed before throwing.
     */
    public int getFanStatus() throws FailedHwException
    {
        try
        {
            if( (csr1.read() & BANK_POWER_MASK) == BANK_POWER_MASK )
            {
                return (FanCsr.SPEED_OFF);
            }
        }
        catch (I2cException e)
        {
            setTestStatus (FAILED_TEST);
            throw new FailedHwException(
                "Fan2Csr.getFanStatus: " + e.getMessage());
        }
        try
        {
            return (csr2.read() & fanMask);
        }
        catch (I2cException e)
        {
            setTestStatus (FAILED_TEST);
            throw new FailedHwException(
                "Fan2Csr.getFanStatus: " + e.getMessage());
        }
    }

    /**
     * Off is checked against the bank bits only, so the low-speed bit keeps its value. Example:
     * csr1 reads 0x0E (all banks off) and LOW is requested, giving 0x0F; with bankArray {0, 1, 2}
     * the values 0x07, 0x03 and 0x01 are written in turn, with a delay after each.
     */
    public void setFanSpeed(int speed) throws FailedHwException, IllegalParameterException
    {
        byte b = 0;

        if( speed < FanCsr.SPEED_OFF || speed > FanCsr.SPEED_HIGH )
        {
            throw new IllegalParameterException(
                "Fan2Csr.setFanSpeed: Invalid argument: " + speed);
        }
        else if( speed != FanCsr.SPEED_OFF )
        {
            lastSpeed = speed;
        }

        try
        {
            b = csr1.read();
        }
        catch (I2cException e)
        {
            setTestStatus (FAILED_TEST);
            throw new FailedHwException(
                "Fan2Csr.setFanSpeed: " + e.getMessage());
        }

        switch(speed)
        {
        case FanCsr.SPEED_OFF:
            b = (byte) (b | BANK_POWER_MASK);
            try
            {
                csr1.write(b);
            }
            catch (I2cException e)
            {
                setTestStatus (FAILED_TEST);
                throw new FailedHwException(
                    "Fan2Csr.setFanSpeed: " + e.getMessage());
            }
            return;

        case FanCsr.SPEED_LOW:
            b = (byte) (b | LOW_SPEED);
            if ((b & BANK_POWER_MASK) != BANK_POWER_MASK )
            {
                // some bank is already powered: just change the speed
                try
                {
                    csr1.write(b);
                }
                catch (I2cException e)
                {
                    setTestStatus (FAILED_TEST);
                    throw new FailedHwException(
                        "Fan2Csr.setFanSpeed: " + e.getMessage());
                }
                return;
            }
            break;

        case FanCsr.SPEED_HIGH:
        default:
            // High speed is the low-speed bit cleared, with the bank bits left as read.
            b = (byte) (b & (~LOW_SPEED));
            if((b & BANK_POWER_MASK ) != BANK_POWER_MASK )
            {
                // some bank is already powered: just change the speed
                try
                {
                    csr1.write(b);
                }
                catch (I2cException e)
                {
                    setTestStatus (FAILED_TEST);
                    throw new FailedHwException(
                        "Fan2Csr.setFanSpeed: " + e.getMessage());
                }
                return;
            }
         }

        // All banks are off: power them up one after another
        for (int i = 0; i < bankArray.length; i++)
        {
            switch(bankArray[i])
            {
            case 0:
                b = (byte) (b & (~BANK_0_POWER));
                break;

            case 1:
                b = (byte) (b & (~BANK_1_POWER));
                break;

            case 2:
                b = (byte) (b & (~BANK_2_POWER));
                break;

            default:
                throw new IllegalParameterException("Fan2Csr.setFanSpeed: Illegal fan bank number");
            }
            try
            {
                csr1.write(b);
            }
            catch (I2cException e)
            {
                setTestStatus (FAILED_TEST);
                throw new FailedHwException(
                    "Fan2Csr.setFanSpeed: " + e.getMessage());
            }
            try
            {
                // An interrupt only cuts this delay short; the remaining banks are still powered.
                Thread.sleep(startUpDelay);
            }
            catch (InterruptedException e){}
        }
    }

    /**
     * Reads the bank bits first: all set means off, and only an on fan updates lastSpeed, from the
     * low-speed bit.
     */
    public int getFanSpeed() throws FailedHwException
    {
        byte b = 0;

        try
        {
            // Keeping the low five bits covers the three bank bits and the speed bit.
            b = (byte) (csr1.read() & 0x1f);
        }
        catch (CommException e)
        {
             throw new FailedHwException(
                 "Fan2Csr.getFanSpeed: " + e.getMessage());
        }

        if ((b & BANK_POWER_MASK) == BANK_POWER_MASK)
        {
            return (FanCsr.SPEED_OFF);
        }
        if( (b & LOW_SPEED) != 0)
        {
            return (lastSpeed = FanCsr.SPEED_LOW);
        }

        return (lastSpeed = FanCsr.SPEED_HIGH);
    }

    /**
     * Reads speed and status after the base probe, so an unreachable device surfaces as
     * FailedHwException.
     */
    public void probe() throws FailedHwException
    {
        super.probe();
        getFanSpeed();
        getFanStatus();
    }
}

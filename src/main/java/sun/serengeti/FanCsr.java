/*
 * Controls a fan through two Pcf8574 expanders on an ScSbbcAsic. The low two bits of csr1 hold the
 * speed code (00 off, 10 low, 11 high), and csr2 masked by fanMask gives the fan status.
 * setFanSpeed keeps the other csr1 bits, writes the new code and then updates the LEDs. lastSpeed
 * holds the last non-off speed so that setPower(true) can restore it. Fan2Csr overrides the speed
 * and status methods for a bank-based layout.
 */
package sun.serengeti;

public class FanCsr extends Csr
{
    /**
     * Selects the csr2 bits that report fan status; a masked result of zero is treated like off in
     * setFanSpeed.
     */
    protected int fanMask;
    /**
     * Only non-off speeds are stored here, so setPower(true) never restores off.
     */
    protected int lastSpeed = FanCsr.SPEED_HIGH;

    public static final int SPEED_UNKNOWN = -1;
    public static final int SPEED_OFF  = 0;
    public static final int SPEED_LOW  = 1;
    public static final int SPEED_HIGH = 2;

    public FanCsr(ScSbbcAsic csr, int csraddrIndex, byte csr1Addr, byte csr2Addr, int fM)
    {
        ledHwLogicForOn = 3;

        csr1 = new Pcf8574(csr, csraddrIndex, csr1Addr);
        csr2 = new Pcf8574(csr, csraddrIndex, csr2Addr);
        fanMask = fM;
    }

    public void setPower(boolean on) throws FailedHwException, IllegalParameterException
    {
        if( on == true )
        {
            setFanSpeed(lastSpeed);
        }
        else
        {
            setFanSpeed(FanCsr.SPEED_OFF);
        }
    }

    /**
     * Bit 1 of csr1 clear means speed code 00 or 01, and either one counts as off without reading
     * csr2.
     */
    public int getFanStatus() throws FailedHwException
    {
        try
        {
            if((csr1.read() & 0x02) == 0)
            {
                return (FanCsr.SPEED_OFF);
            }
        }
        catch (I2cException e)
        {
            setTestStatus (FAILED_TEST);
            throw new FailedHwException(
                "FanCsr.getFanStatus: " + e.getMessage());
        }
        try
        {
            return (csr2.read() & fanMask);
        }
        catch (I2cException e)
        {
            setTestStatus (FAILED_TEST);
            throw new FailedHwException(
                "FanCsr.getFanStatus: " + e.getMessage());
        }
    }

    public void setFanSpeed(int speed) throws FailedHwException, IllegalParameterException
    {
        byte b = 0;

        // Only codes 0 to 2 pass, so the default branch below is reached only by SPEED_HIGH.
        if (speed < FanCsr.SPEED_OFF || speed > FanCsr.SPEED_HIGH)
        {
            throw new IllegalParameterException(
                "FanCsr.setFanSpeed: Invalid argument: " + speed);
        }
        else if (speed != FanCsr.SPEED_OFF)
        {
           lastSpeed = speed;
        }

        try
        {
            b = (byte) (csr1.read() & 0xfc); // Keep current bits 2...7
        } catch (I2cException e)
        {
            setTestStatus (FAILED_TEST);
            throw new FailedHwException(
                    "FanCsr.setFanSpeed: " + e.getMessage());
        }

        switch(speed)
        {
        case FanCsr.SPEED_OFF:
            b |= 0x00; // speed control bits off
            break;
        case FanCsr.SPEED_LOW:
            b |= 0x02; // speed control bit 1 high, b0 low
            break;
         default:
        case FanCsr.SPEED_HIGH:
            b |= 0x03; // speed control bits high
            break;
        }

        try
        {
            csr1.write(b);
            // Off sets the first LED off and the third on and keeps the second; any other speed
            // lights the first LED and sets the second from a new status read.
            if (speed==SPEED_OFF)
            setLeds(LED_OFF, LED_KEEP, LED_ON);
            else
            setLeds(LED_ON, (getFanStatus() == SPEED_OFF ? LED_OFF : LED_ON), LED_OFF);
        } catch (I2cException e)
        {
            setTestStatus (FAILED_TEST);
            throw new FailedHwException(
                    "FanCsr.setFanSpeed: " + e.getMessage());
        }
    }

    public int getFanSpeed() throws FailedHwException
    {
        byte b = 0;

        try
        {
            b = (byte) (csr1.read() & 0x03);
        } catch (CommException e)
        {
            throw new FailedHwException(
                    "FanCsr.getFanSpeed: " + e.getMessage());
        }

        // Code 0x01 matches no case and gives SPEED_UNKNOWN.
        switch(b)
        {
        case 0x00:              // speed control bits low
            return FanCsr.SPEED_OFF;
        case 0x03:              // speed control bits high
            return FanCsr.SPEED_HIGH;
        case 0x02:              // speed control bit 1 high, b0 low
            return FanCsr.SPEED_LOW;
        }
        return FanCsr.SPEED_UNKNOWN;
    }

   /**
    * Any code outside the three known speeds, SPEED_UNKNOWN included, is shown as "Unknown" with
    * its number.
    */
   public static String getFanSpeedString(int speed)
   {
        switch(speed)
        {
        case FanCsr.SPEED_OFF:   return "Off";
        case FanCsr.SPEED_HIGH:  return "High";
        case FanCsr.SPEED_LOW:   return  "Low";
        default: return "Unknown ("+speed+")";
        }
   }

}

package sun.serengeti;

import sun.serengeti.seprom.Seprom;
import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.Clock;

/**
 * This CSR provides the client interface to the Switching Power
 * Supply firmware. As such, it has two libraries:
 * <ol>
 * <li>PCF8574 Control and
 * <li>Power Supply Communication Controller
 * </ol>
 * Control of PCF8574 is  used as a library. Actual
 * communication with the Switching Power Supply micro is handled via 8 bit
 * data transfer
 */
public class PsCsr extends Csr{
  /**
   * Holds the mux expander, the byte-wide link to the supply micro, the SEPROM used for aux and
   * limit readings, and the ASIC whose i2cLock serialises every select-then-read sequence below.
   */
  protected 	  Hpu		hpu;
  protected       Pcf8574       fcr;
  protected       I2cComm       micro;
  protected       Seprom        seprom;
  protected       ScSbbcAsic    sbbc;
  /**
   * Peak scaled currents seen by getCurrentOutput, in dA; they only ever grow and nothing here
   * resets them.
   */
  public int maxEncounteredCurrentMain;
  public int maxEncounteredCurrentAux;

  private static boolean  debug_powerbit = false;

  /**
   * Turns on logging of sensor settle time in setPower and returns the previous setting so a
   * caller can restore it.
   */
  public static boolean setPowerbitDebug(boolean onoff){
    boolean  retval = debug_powerbit;
    debug_powerbit = onoff;

    return retval;
  }

  /* These select one of the byte-reads */
  static final byte SEL_ACR                    = (byte)0x01;
  static final byte SEL_PSR                    = (byte)0x02;
  static final byte SEL_SSR                    = (byte)0x04;
  static final byte SEL_VLT                    = (byte)0x08;
  static final byte SEL_CUR                    = (byte)0x10;
  static final byte SEL_AMB                    = (byte)0x20; /* read ambient temp */
  static final byte SEL_SMR                    = (byte)0x40; /* subminor revision */
  static final byte SEL_EEPROM                 = (byte)0x80;

  /* Bit defs for Alert Control Register in SSD48x enclosure*/
  static final byte ACR_V1E                    = (byte)0x01; /* main power enabled */
  static final byte ACR_V2E                    = (byte)0x02; /* aux power enabled */
  static final byte ACR_MARGIN_DN              = (byte)0x04;
  static final byte ACR_PFI                    = (byte)0x08;
  static final byte ACR_LED_OVERR              = (byte)0x10; /* enable LED control */
  static final byte ACR_LED_SRVC               = (byte)0x20;
  static final byte ACR_LED_FAULT              = (byte)0x40;
  static final byte ACR_LED_PWR                = (byte)0x80;

  /* Bitdefs for Primary Status Reg. (can mask SSD400 bits with 0xf8) */
  static final int PSR_MNA                     = (byte)0x01; /* main volt alert  */
  static final int PSR_AXA                     = (byte)0x02; /* aux volt alert  */
  static final int PSR_LAC                     = (byte)0x04; /* low line condition*/
  static final int PSR_ACF                     = (byte)0x08; /* AC input fault*/
  static final int PSR_FLT_S                   = (byte)0x10; /* fault on sec side */
  static final int PSR_FLT_P                   = (byte)0x20; /* fault on pri side */
  static final int PSR_OTF_S                   = (byte)0x40; /* sec side overtemp*/
  static final int PSR_OTF_P                   = 0x80; /* pri side overtemp */
  static final int PSR_MASK                    = 0xf8;

  /* Bitdefs for Secondary Status Reg.  (can mask with 0x1f for SSD400*/
  static final int SSR_MCL                     =(byte)0x01; /* main curr limit in lo power mode*/
  static final int SSR_MHV                     = (byte)0x02; /* main high voltage */
  static final int SSR_MLV                     = (byte)0x04; /* main low voltage */
  static final int SSR_RSO                     = (byte)0x08; /* resistor sense out of range */
  static final int SSR_ACL                     = (byte)0x10; /* aux curr limit in lo power mode */
  static final int SSR_AHV                     = (byte)0x20; /* aux high voltage */
  static final int SSR_ALV                     = (byte)0x40; /* aux low voltage */
  static final int SSR_MPL                     = 0x80; /* main pwr limit lo pwr mode */

  static final int ADDR_SHUTDOWN               = 0x1f06;

  public static final int CHANNEL_ALL = -1;
  public static final int CHANNEL_MAIN = 0;
  public static final int CHANNEL_AUX = 1;

  public static final int RETRIES = 5;
  public static final int TEMP_RETRIES = 3;
  /**
   * Not final, so the retry count of getVoltageOutput can be changed at run time.
   */
  public static int VOLTAGE_RETRIES = 3;

  // The power supply takes some time to respond to
  // comm requests after it has been powered on.
  // I2cComm retries RETRIES times with a comm delay of 20 ms.


  PsCsr(ScSbbcAsic sbbcChip, int bus, Pcf8574 fcr, 
			byte microAddr, Seprom s, Hpu h) {
    // Three LED bits, all active in hardware; getLeds uses this mask to turn raw ACR bits into
    // logical LED states.
    ledHwLogicForOn = (byte)0x7;
	  hpu = h;
    this.fcr = fcr;
    sbbc = sbbcChip;
    seprom = s;

    // RETRIES covers the time the supply needs before it answers after power-on; with the 20 ms
    // comm delay set below, that is roughly 100 ms of retrying.
    micro = new I2cComm(sbbcChip,
			bus,
                      microAddr,
                      0,
                      RETRIES
			);
    setCommDelay(20);
    setTestStatus(NOT_TESTED);
  }

  public void init () throws FailedHwException {
    try {
      /* The I2CMaster object  must be configured properly beforehand */
      fcr.write((byte)0xff);  // Set output to INPUTS (1)
    }
    catch (CommException e) {
      setTestStatus(FAILED_TEST);
      throw new FailedHwException("PsCsr.init(): " + e);
    }
  }

  /**
   * See if it is physically present by
   * reading from it.
   * @exception FailedHwException an exception
   */
  public void probe() throws FailedHwException {
    try {
      fcr.read();
    }
    catch (I2cException e) {
      setTestStatus(FAILED_TEST);
      throw new FailedHwException("PsCsr probe: " + e);
    }
  }

  /**
   * Displays the state of Power Supply.
   * @exception FailedHwException an exception
   */
  public boolean showState() throws FailedHwException  {
    return showState(getPriStatus(), getSecStatus());
  }


  /* This method can be invoked after reading the
   * PRIMARY STATUS and SECONDARY STATUS bits */

  public boolean showState( byte priStatus, byte secStatus) {
    // Set to true once any primary fault bit is present, so the secondary bits are logged together
    // with the primary ones instead of alone.
    boolean faultFound; /* show given fault only once; eg,
                         * SSD280 has same bus for FAULT_P and FAULT_S */
    if ((priStatus & PSR_MASK) == 0 ) return false;
    faultFound = true;
    Object[] args = new Object [] { hpu.getSlotString() };
    if ((priStatus & PSR_ACF) != 0) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.acFault", args));
    }
    if ((priStatus & PSR_FLT_S) !=0) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.secFault", args));
    }
    if ((priStatus & PSR_FLT_P) !=0) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.priFault", args));
    }
    if ((priStatus & PSR_OTF_S) !=0) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.secOvertemp", args));
    }
    if ((priStatus & PSR_OTF_P) !=0) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.priOvertemp", args));
    }
    /* Secondary status can also show more detail in 4 LSBs of priStatus.
       This is also used for SSD400 series, which sets the MSBs on fault */
    if ((secStatus & SSR_MCL) != 0 ) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.v1CurrentLimit", args));
    }
    if ((secStatus & SSR_MHV) != 0 ) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.v1HighVolts", args));
    }
    if ((secStatus & SSR_MLV) != 0 ) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.v1LowVolts", args));
    }
    if ((secStatus & SSR_RSO) != 0 ) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.v1DiodeFault", args));
    }
    if ((secStatus & SSR_ACL) != 0 ) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.v2CurrentLimit", args));
    }
    if ((secStatus & SSR_AHV) != 0 ) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.v2HighVolts", args));
    }
    if ((secStatus & SSR_ALV) != 0 ) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.v2LowVolts", args));
    }
    if ((secStatus & SSR_MPL) != 0 ) {
      Chassis.logNoticeSC(Msg.getMessage("PsCsr.v1PowerLimit", args));
    }

    return faultFound;
  }

  /**
   * Clears the power supply of errors, if present, so that they
   * are not remembered when the power supply is later powered up.
   * This is to ensure power supplies are always powered up by default
   * on the next iteration (chassis not taken down).
   * Note: Needed for SSD400.
   * Throws I2cException
   */
  public  void clearErrors() throws I2cException, FailedHwException {
    boolean errorExisted;
    byte acrBits;
        // Callers already hold this lock (setPower calls in while holding it), so the synchronized
        // block re-enters on the same monitor.
        synchronized (sbbc.i2cLock) {
          // Must be read before the pwrdis select below, because getPriStatus switches the mux to
          // the pwr line.
          errorExisted = (getPriStatus() & PSR_MASK) != 0;
          fcr.write((byte)0xfe); // Set pwrdis (0)
          acrBits = micro.getByte(0);
          if (errorExisted) {
            /* guarantee master/main on bit set, then do a pulse to PFI */
            if ((acrBits & ACR_V1E) == 0 ) {
              acrBits = (byte)(acrBits | ACR_V1E | ACR_V2E);
              micro.setByte(0,acrBits);
              Util.sleep(100);
            }
            // Dropping V1E gives the pulse that clears latched faults; the supply is left with
            // main output off afterwards.
            acrBits = (byte)(acrBits & (~ACR_V1E));
                /*don't do this when coming up to prevent pwr fail alert*/
            micro.setByte(0,acrBits);
            Util.sleep(100);
          }
        } /* end of sync block */
  }

  /**
   * Sets power on or off. Will wait
   * until volts stable before returning.
   * @param onOff power on if true, off if false
   * @throws FailedHwException if sensors below default thresholds within
   * a certain time period.
   */

  public void setPower(boolean onOff) throws FailedHwException {
    long startTime;
    long maxTime;
    long currentTime;
    int  status;
    int  volts;

    // Runs before the lock is taken, so any wait it imposes does not block other I2C users.
    powerDelay(onOff);

    try  {
        synchronized (sbbc.i2cLock) {
          fcr.write((byte)0xfe); // Set pwrdis (0)
          // LED override is always cleared here, which hands LED control back to the supply on
          // every power change.
          byte acrBits = (byte)(micro.getByte(0) & (~ACR_LED_OVERR) ); // read fw/power alerts

          if (onOff) { /* turn on */
            // Clears latched faults first so that a remembered error cannot keep the supply from
            // turning on.
            clearErrors();
            acrBits = (byte)(acrBits | ACR_V1E | ACR_V2E);
          }
          else { /* turn off */
            acrBits = (byte)(acrBits & (~ACR_V1E));
          }
          micro.setByte(0,acrBits);

          if (onOff) {
            // Selects the pwr line so the reads in the poll loop below return the primary status,
            // where bit 0 is the main volt alert.
            fcr.write((byte)0xfd);  // Set pwr (1) on MUX register

            startTime = Clock.getTick();
      // wait at most 10 seconds for the main voltage to
      // come up to spec.
            maxTime = startTime + Clock.ms2ticks(10000);
      // Poll the status byte until the main voltage is up.
            do {
              currentTime = Clock.getTick();
              status = ((int)micro.getByte(0))&0xff;
              // The poll ends early as soon as bit 0 is set; it also ends once 10 s of ticks have
              // passed.
              if ((status & PSR_MNA) != 0) break; // Main voltage is okay
              Util.sleep(10);
            } while (currentTime < maxTime);

            if ((status & PSR_MNA) == 0) {
              throw new FailedHwException(hpu +
                 ": 48V (V1) power did not turn on");
            }


            // Now query power supply until sensors are valid, meaning they
            // are above a certain threshold which cannot physically occur
            // if the  power supply has just been turned on.
            volts = getVoltageOutput(CHANNEL_MAIN);
            // startTime is updated after every read, so here it stands for "now" and not for when
            // the wait began.
            startTime = Clock.getTick();
            maxTime = startTime + Clock.ms2ticks(2000);
            // 5000 dV is 500 V. Each getVoltageOutput call may already retry 3 times at 100 ms
            // each, so a single pass can take longer than 300 ms.
            while (volts < 5000) {
              if (startTime > maxTime) {
                // Reports elapsed time as 2000 ms plus however far past the deadline the last
                // reading landed.
                long timeTaken = 2000 + Clock.ticks2ms(startTime - maxTime);
                throw new FailedHwException(hpu + " sensors not valid after " +
                      timeTaken + "ms" +
                      " (Voltage measured: " + volts + " dV)");
              }
              volts = getVoltageOutput(CHANNEL_MAIN);
              startTime = Clock.getTick();
            }
            if (debug_powerbit) {
              // Elapsed time is 2000 minus the ms left before the deadline; it is 0 only when the
              // first reading already passed.
              long timeTaken = 2000 - Clock.ticks2ms(maxTime - startTime);
              if (timeTaken != 0 ) {
                Chassis.logNoticeSC("Sensors stablized after " +
                    timeTaken + "ms" +
                    " (Voltage measured: " + volts + " dV)");
              }
            }
          }
        } /* end sync block */
    }
    catch (CommException e) {
          throw new FailedHwException("PsCsr.setPower: " + e);
    }

  }

   /**
    * Set the LEDs to the specified values. Will also set acrBits by
    * turning on led_s (0x10 control bit).
    * @param a number associated with one of the orange LEDs
    * @param b number associated with one of the orange LEDs
    * @param c number associated with one of the orange LEDs
    * @throws FailedHwException LED values out of range or
    * failure in setting or communicating with hardware.
    */
  public void setLeds(int a, int b, int c) throws FailedHwException {

    try {
      synchronized (sbbc.i2cLock) {
            fcr.write((byte)0xfe);  // Set pwrdis (0) on MUX register
            byte acrBits = micro.getByte(0);
            acrBits = (byte)(acrBits | ACR_LED_OVERR); // turn on led enable
            // Writes a, b and c into the LED field that starts at bit 5 of the ACR; checking their
            // range is left to setLedBits.
            acrBits = setLedBits(acrBits, 5, a,b,c);
            micro.setByte(0,acrBits);
      }
    }
    catch (Exception e) {
      throw new FailedHwException("PsCsr.setLeds: " + e);
    }
  }

  public int getLeds() throws FailedHwException {
    try {
      synchronized (sbbc.i2cLock) {
        fcr.write((byte)0xfe);  // Set pwrdis (0) on MUX register
        // The byte is sign-extended before the shift, but only the low three bits are kept.
        // Example: with ACR 0xE0, (~7)^7 gives all ones, then &7 gives 7.
        int bits = (~ledHwLogicForOn)^(micro.getByte(0) >> 5);
        return bits & 0x7;
      }
    }
    catch (Exception e) {
      throw new FailedHwException("PsCsr.getLeds: " + e);
    }
  }

  public boolean getPower(int channel) throws FailedHwException {
    byte acrByte;

    try {
      synchronized (sbbc.i2cLock) {
          // Reading the ACR here uses the pwr select, while setPower writes the ACR under the
          // pwrdis select.
          fcr.write((byte)0xfd); // Set pwr (1)
          acrByte = micro.getByte(0);
      }

      switch (channel) {
          case CHANNEL_ALL:
            // Any value of channel other than ALL or AUX is handled as MAIN.
            return (acrByte & (ACR_V1E | ACR_V2E) & 0xff) != 0;
          case CHANNEL_AUX:
            return (acrByte & ACR_V2E & 0xff) != 0;
          case CHANNEL_MAIN:
          default:
            return (acrByte & ACR_V1E & 0xff) != 0;
      }
    }
    catch (CommException e) {
          setTestStatus(FAILED_TEST);
          throw new FailedHwException("PsCsr getPower: " + e);
    }
  }


  /**
   * Return the contents of the power supply status register, which holds
   * information regarding whether the power supply is healthy.
   * @return a byte signature specified in power supply spec in CSS1.
   */
  public byte getPriStatus() throws FailedHwException {
        try {
          synchronized (sbbc.i2cLock) {
                fcr.write((byte)0xfd); // Set pwr (1)
                return micro.getByte(0);
          }
        }
        catch (I2cException e) {
          setTestStatus(FAILED_TEST);
          throw new FailedHwException("PsCsr.getPriStatus: " + e);
        }
  }

  /**
   * Returns the contents of the secondary status register of
   * the power supply.
   */
  public byte getSecStatus() throws FailedHwException {
        try {
          synchronized (sbbc.i2cLock) {
                fcr.write((byte)0xfb); // Set sec bit
                return micro.getByte(0);
          }
        }
        catch (I2cException e) {
          setTestStatus(FAILED_TEST);
          throw new FailedHwException("PsCsr.getSecStatus: " + e);
        }
  }

  /**
   * Get total power load on power supply (voltage*current).
   * @return  scaled voltage*current / 100.
   */
  public int getPowerLoad() throws FailedHwException {
        try {
          synchronized (sbbc.i2cLock) {
            // 0xe7 pulls the VLT and CUR lines low together; the two reads then return volts
            // followed by current.
            fcr.write((byte)0xe7);  // select voltage and current
            byte[] data = new byte[2];
            micro.getBytes(0, data, 0, data.length);
            int scaledVolts = scaleVoltage(data[0]&0xff);
            int scaledCurrent = scaleCurrent(data[1]&0xff);
            // Scaled voltage times scaled current divided by 100 gives hundredths of a watt.
            // Example: raw 200 and 100 become 5240 and 1770, so 92748, that is 927.48 W.
            return (scaledVolts*scaledCurrent/100);
            }
          }
          catch (I2cException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException("PsCsr.getPowerLoad: " + e);
          }
  }

  /**
   *  Get the voltage output of the power supply in dV (0.1 Volts).
   * @param channel specifies whether this is for reading main or aux
   * @return voltage output value in dV
   */
  public int getVoltageOutput(int channel) throws FailedHwException {
    int voltage;
    try {
      synchronized (sbbc.i2cLock) {
        voltage = -1;
        // Retries continue only while a reading falls outside 4000 to 6000 dV; after the last
        // attempt the value is returned even if it is still out of range.
        for (int i = 0; i < VOLTAGE_RETRIES; i++) {
          switch (channel) {
            case CHANNEL_MAIN:
              fcr.write((byte)0xf7); // Set vlt bit (0)
              voltage = (( (int)micro.getByte(0) ) & 0xff);
              break;
            case CHANNEL_AUX:
              // Aux voltage is read from SEPROM address 0x2004, not through the micro select
              // lines.
              voltage = ( (int)getSepromBytes(0x2004,1)[0] & 0xff);
              break;
            default:
                    Chassis.logErrorSC("PsCsr.getVoltageOutput: bad channel input");
                    return -1;
          }
          // Scale the voltage value
          voltage = scaleVoltage(voltage);
          // Are the voltage values within reason?
          if (voltage > 4000 && voltage < 6000) {
            // Voltage is fine. Don't retry
            break;
          }
          // Retry after 100 ms
          Util.sleep(100);
        }
      }
    }
    catch (I2cException e) {
      setTestStatus(FAILED_TEST);
      throw new FailedHwException("PsCsr.getVoltageOutput: " + e);
    }
    return voltage;
  }

  /**
   * Get the current output of power supply in dA (0.1 A).
   * @return current output
   */
  public int getCurrentOutput(int channel) throws FailedHwException {
    try {
      // Current readings are never retried; an unknown channel logs an error and the method falls
      // through to return -1.
      int current = -1;
      synchronized (sbbc.i2cLock) {
        switch (channel) {
          case CHANNEL_MAIN:
            fcr.write((byte)0xef); // Set current bit
            current = ( (int)micro.getByte(0) & 0xff);
            current = scaleCurrent(current);
            if(current > maxEncounteredCurrentMain)
              maxEncounteredCurrentMain = current;
            return current;
          case CHANNEL_AUX:
            current = ((int)getSepromBytes(0x2006,1)[0] & 0xff);
            current = scaleCurrentAux(current);
            if(current > maxEncounteredCurrentAux)
              maxEncounteredCurrentAux = current;
            return current;
          default:
            Chassis.logErrorSC("PsCsr.getCurrentOutput: bad channel input");
        }
      }
    }
    catch (I2cException e) {
      setTestStatus(FAILED_TEST);
      throw new FailedHwException("PsCsr.getCurrentOutput: " + e);
    }
    return -1;
  }

  public int getTemperature(int channel) throws FailedHwException {
    int temp;
    int tempLow = PsHpu.getTemperatureLowLimit();
    int tempHigh = PsHpu.getTemperatureHighLimit();

    try {
      synchronized (sbbc.i2cLock) {
        temp = -1;
        for (int i = 0; i < TEMP_RETRIES; i++) {
          switch (channel) {
            case CHANNEL_MAIN:
              fcr.write((byte)0xdf);
              temp = (((int)micro.getByte(0))&0xff);
              break;
            case CHANNEL_AUX:
              // The aux raw reading is inverted as 255 minus the byte before it is scaled, the
              // same as the shutdown limit below.
              temp = 255 -  (((int)getSepromBytes(0x200e,1)[0])&0xff);
              break;
            default:
              Chassis.logErrorSC("PsCsr.getTemperature: bad channel input");
              return -1;
          }
          temp = scaleTemperature(temp);
          // Both limits are exclusive; once the retries run out the last reading is returned even
          // if it is outside them.
          if ((temp > tempLow) && (temp < tempHigh)) {
            break;
          }
          Util.sleep(100);
        }
      }
    } catch (CommException e) {
      throw new FailedHwException("PsCsr.getTemperature: " + e);
    }
    return temp;
  }

  /**
   * Get the shut down temperature of power supply
   * @return shut down temperature
   */
  public int getShutdownTemperature() throws I2cException {
    int temp;
      // Reads the same SEPROM address as ADDR_SHUTDOWN, and does so without taking i2cLock.
      temp = 255 -  (((int)getSepromBytes(ADDR_SHUTDOWN,1)[0])&0xff);
      temp = scaleTemperature(temp);
    return temp;
  }

  public int getMicrocodeVersion() throws CommException {
      synchronized (sbbc.i2cLock) {
        fcr.write((byte)0xbf);
        return (micro.getByte(0)&0xff);
      }
  }

  /** True when the power supply reports a low line condition */
  public boolean isLowLine() throws FailedHwException {
    if ((getPriStatus() & PSR_LAC) == 0) return false;
    return true;
  }

  private byte[] getSepromBytes (int address, int count) throws I2cException {
    return seprom.getSepromBytes(address, count);
  }

  private void setSepromBytes(int address, byte[] data) throws I2cException {
    seprom.setSepromBytes(address, data);
  }

  public void setCommDelay(int delay) {
  micro.setCommDelay(delay);
  }

  /* Scales Voltage values as per PS Spec.*/
  private int scaleVoltage(int rawValue) {
    // Rounds to the nearest dV at 2.62 dV per count. Example: raw 191 gives (50042+5)/10 = 5004.
    return (262*rawValue+5)/10;
  }

  /* Scales Current values */
  private int scaleCurrent(int rawValue) {
    // 1.77 dA per count, rounded. Example: raw 100 gives 1770.
    return (177*rawValue+5)/10;
  }

  /* Scales AUX Current values */
  private int scaleCurrentAux(int rawValue) {
    // 1.93 dA per count, rounded, using a divisor of 100 for the extra digit of precision.
    return (193*rawValue+50)/100;
  }

  private int scaleTemperature(int rawValue) {
    double tmp = rawValue;
    // A cubic polynomial evaluated by Horner's method; the result is multiplied by 100 and then
    // truncated toward zero, not rounded.
    return (int)(((((2.69515e-08*tmp+9.56572e-07)*tmp-0.002643)*tmp +
               0.742082)*tmp-35.6624)*100);
  }

}

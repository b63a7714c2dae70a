package sun.serengeti;

/**
 * Voltage monitor built on a Pcf8591 analog to digital converter.
 */
public
class VoltageA2D extends Pcf8591 implements VoltageMonitor
{
    //
    // Input channels of the voltages being monitored

    protected static final int DC_15_CHANNEL = 0;
    protected static final int DC_33_CHANNEL = 1;
    protected static final int DC_25_CHANNEL = 2;

    VoltageA2D( SbbcAsic asic, byte bus, byte address )
  {
    super( asic, bus, address );
  }

    VoltageA2D( ScSbbcAsic asic, int bus, byte address )
  {
    super( asic, bus, address );
  }

    public int getOutputVoltage(int channel) throws HpuFailedException
  {
    // These case labels are the Power channel bits, not the DC_*_CHANNEL inputs: 1 reads 1.5V, 16
    // reads 2.5V, 2 reads 3.3V. Any other value returns -1 with no exception.
    switch (channel) {
        case CHANNEL_15:
      try {
        return get15Level();
      } catch ( I2cException ie ) {
              throw new HpuFailedException("VoltageA2D.getOutputVoltage: "+ie);
      }
      case CHANNEL_25:
      try {
        return get25Level();
      } catch ( I2cException ie ) {
         throw new HpuFailedException("VoltageA2D.getOutputVoltage: "+ie);
      }
        case CHANNEL_33:
      try {
              return get33Level();
      } catch ( I2cException ie ) {
              throw new HpuFailedException("VoltageA2D.getOutputVoltage: "+ie);
      }
        default:
      StdIO.println("Illegal voltage channel passed in");
      return -1;
    }
  }

  public int getOutputVoltage() throws HpuFailedException
  {
    // The no-argument form reads 3.3V through case 2.
    return getOutputVoltage(CHANNEL_33);
  }

    public void init() throws I2cException
  {
    // Single-channel reads, analog output off, input mode 0, so each sample() read returns just
    // the channel asked for.
    setAutoIncrement(false);
    setOutput(false);
    setInputMode(0);
  }

  // Sample the 3.3V input channel and scale the reading

    public int get33Level() throws I2cException
  {
    byte sampleVal;
      try {
            sampleVal = sample(DC_33_CHANNEL);
      } catch ( I2cException ie) {
      throw ie;
      }

    return normalize(3.3,sampleVal);
  }

  // Sample the 2.5V input channel and scale the reading

    public int get25Level() throws I2cException
  {
    byte sampleVal;
      try {
            sampleVal = sample(DC_25_CHANNEL);
      } catch ( I2cException ie) {
      throw ie;
      }

    return normalize25(2.5,sampleVal);
  }

  // Sample the 1.5V input channel and scale the reading

    public int get15Level() throws I2cException
  {
        byte sampleVal;
      try {
            sampleVal=sample(DC_15_CHANNEL);
      } catch ( I2cException ie) {
      throw ie;
      }

    return normalize(1.5,sampleVal);
  }

  // Scale the adc sample of the 2.5V channel using a fixed linear factor;
  // maxV is not used.

    protected int normalize25(double maxV,byte sampleVal)
  {
    // Result is in hundredths of a volt; sample 255 gives round(255*0.008*2.181*100) = 445.
    return (int) Math.round((sampleVal&0xFF) * 0.008 * 2.181 * 100.0);
  }

  // Scale the adc sample using a linear function of the nominal voltage.

    protected int normalize(double maxV,byte sampleVal)
  {
    // The byte is read as unsigned 0..255, one step being 0.009765625 (1/102.4), scaled by
    // maxV/1.5, in hundredths of a volt. For 3.3V, sample 153 gives round(153*0.009765625*2.2*100)
    // = 329.
    return (int) Math.round((sampleVal&0xFF) * 0.009765625 * (maxV/1.5) * 100.0);
  }

  // Probe the device by taking a sample
    public void probe() throws CommException
    {
        // A read that succeeds is enough to show the device answers; the value is not used.
        sample();
    }
}

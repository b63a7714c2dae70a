package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.tree.TreeHelper;

/**
 * This class is an abstract class that implements services common to single-board IO Hpus.
 */

public abstract class IoHpuCtl extends RepeaterHpuCtl {

    public IoHpuCtl(RepeaterHpu ioH) {
    super(ioH);
    }

    /**
     * Checks the board's 5V DC supply against its limits.
     */
    public void checkBoard() throws HpuFailedException {

        super.checkBoard(); // check parent class first

        int v5;
        try    {
        // Channel 4 of the A/D reads the 5V supply in hundredths of a volt.
        v5 = hpu.voltageAD.getOutputVoltage(Power.CHANNEL_50);
    } catch (HpuFailedException e) {
        String s = hpu.voltageAD.hwPathname() + "IoHpuCtl.checkBoard: ";
        hpu.setTestStatus(TestStates.FAILED_TEST);
        throw new HpuFailedException(s+ "5V DC failed: " + e);
    }

    // Allowed range is 4.50 to 5.50 V; for example 507 prints as "5.07 volts" and 503 as "5.03",
    // with the zero padding keeping two decimals.
    if ( ( v5 < Power.DC50V_LOW) || ( v5 > Power.DC50V_HIGH)) {
        String s = hpu.voltageAD.hwPathname() + "IoHpuCtl.checkBoard: ";
        hpu.setTestStatus(TestStates.FAILED_TEST);
        throw new HpuFailedException(s+ "5V DC failed: " + " observed: " +
                                    v5/100 + "." + (v5%100 < 10 ? "0" : "") + v5%100 + " volts" );
    }

    }

    /**
     * Fill in any communication objects found in the board.
     */
    public void fillHpuCtl() {

        ScSbbcAsic scAsic = ScSbbcAsic.getInstance();
    int i2cBus = hpu.getI2cBus();

    hpu.csr = new IoCsr(scAsic,i2cBus,(byte)0x02,hpu);
        TreeHelper.add(hpu,hpu.csr);

      hpu.voltageAD = new IoVoltageA2D(scAsic,i2cBus,(byte)0x03);
        TreeHelper.add(hpu,hpu.voltageAD);

         Lm75 temps[] = new Lm75[2];

         temps[0] = new Lm75(scAsic,i2cBus,(byte)0x04);

        temps[1] = new Lm75(scAsic,i2cBus,(byte)0x05);
        temps[1].instance = 1;

         hpu.tempSensor = temps;
    }

    /**
     * Do any operations needed to prepare the board before testing.
     */
    public void prepare()  throws HpuFailedException {
        probe();
    }

    /**
     * Probe all communication chips found on this board, ensuring that they
     * do exist in the hardware.
     */
    public void probe() throws HpuFailedException {
        super.probe();
	int environ_component = SensorTag.PART_BOARD;

        try {
        hpu.voltageAD.probe();
	    // The voltage sensor is registered only when the board is powered and did not shut down
	    // during powerup.
	    boolean power = (hpu.getPower() && ! hpu.incompletePowerupShutdown);
	    if (power)
		EnvironmentalDB.registerDevice(hpu/*Hpu*/, hpu
				       /*TreeElement*/,
				SensorTag.encodeTag(hpu, environ_component,
					    0, SensorTag.TYPE_5_VDC, 0) /*osdTag*/,
				1 /*no. instances*/, Power.CHANNEL_50 /*index*/, 
				Power.DC50V_NOM /* current reading */,
				Power.DC50V_LOW /* low limit */,
				Power.DC50V_HIGH /* high limit */);

        } catch (CommException e) {
        hpu.setTestStatus(TestStates.FAILED_TEST);
        throw new HpuFailedException("IoHpuCtl.probe: voltageAD: " + e);
        }

        // A temperature sensor that fails to probe is skipped and not registered, and the loop
        // goes on to the next one.
        for(int i = 0; i < hpu.tempSensor.length; i++) {
            try {
                hpu.tempSensor[i].probe(); // returns void
		EnvironmentalDB.registerDevice(hpu, hpu.tempSensor[i],
				SensorTag.encodeTag(hpu, environ_component, 
				0, SensorTag.TYPE_TEMPERATURE, i)/*osdTag*/, 1/*no. instances*/, 
				0/*index*/, 0/*dir*/, 0/*init*/, 9000/*low*/,
				10000/*high*/);

            } catch(CommException ce) {
            }
        }
    }

	public JtagRing[] jtagRingAllocate(SbbcGroup sbbcGroup)
	{
		// Four empty ring slots are returned, so every entry is null.
		return new JtagRing[4];
	}
}

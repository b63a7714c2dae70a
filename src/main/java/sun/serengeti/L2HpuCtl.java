/*
 * Drives the small bus devices on an L2 board: fillHpuCtl creates the CSR, voltage A/D, a Pcf8574
 * error mask and two Lm75 temperature sensors on the board's bus and adds each to the tree under
 * the board. setErrorMask and setClockMask share the one mask byte, and each does a
 * read-modify-write so that the other bits are kept. For domain bits a set bit masks errors, while
 * for clock bits a set bit enables the clock. prepare enables clock 1, and probe checks that the
 * mask device can be read before probing and registering the sensors on a powered board.
 */
package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.tree.TreeHelper;

public class L2HpuCtl extends RepeaterHpuCtl {

    // Convenience reference to child device
    Pcf8574 errorMask;

    //
    // Static Error Mask Data and Constants
    //

    public static final byte ERROR_MASK_ADDR = 0x06;

    /**
     * Bits 6 to 4; together with CLOCK_0_MASK (0x80) it fills the high nibble of the mask byte.
     */
    public static final byte DOMAIN_0_MASK = (byte) 0x70;

    /**
     * Bits 2 to 0; together with CLOCK_1_MASK (0x08) it fills the low nibble.
     */
    public static final byte DOMAIN_1_MASK = (byte) 0x07;

    public static final byte CLOCK_0_MASK = (byte) 0x80;

    public static final byte CLOCK_1_MASK = (byte) 0x08;

    public L2HpuCtl(RepeaterHpu hpu) {
        super(hpu);
    }

    /**
     * Must run before setErrorMask, setClockMask, prepare or probe, because those use the
     * errorMask and tempSensor objects created here.
     */
    public void fillHpuCtl() {
        ScSbbcAsic sc = ScSbbcAsic.getInstance();
        int bus = hpu.getI2cBus();

        hpu.csr = new L2Csr(sc, bus, (byte) 2, hpu);
        TreeHelper.add(hpu, hpu.csr);

        hpu.voltageAD = new VoltageA2D(sc, bus, (byte) 3);
        TreeHelper.add(hpu, hpu.voltageAD);

        errorMask = new Pcf8574(sc, bus, ERROR_MASK_ADDR);
        TreeHelper.add(hpu, errorMask);

        // Create two temperature sensors.
        hpu.tempSensor = new Lm75[2];
        for (int i = 0; i < hpu.tempSensor.length; i++) {
            // Sensor 0 uses address 4 and sensor 1 uses address 5 on the same bus; instance equals
            // the array index, which probe also uses as the sensor tag index.
            hpu.tempSensor[i] = new Lm75(sc, bus,
                                         (i == 0) ? (byte) 4 :
                                         (byte) 5);
            hpu.tempSensor[i].instance = i;
            TreeHelper.add(hpu, hpu.tempSensor[i]);
        }
    }

    /**
     * Domain instance 0 or 1 selects its bits, and any other instance throws an unchecked
     * RuntimeException before the device is read. Enabling clears the bits and disabling sets
     * them: with the byte at 0xFF, enabling domain 0 writes 0xFF & ~0x70 = 0x8F.
     */
    public void setErrorMask(Domain domain, boolean flag)
            throws HpuFailedException {

        byte mask = 0;
        switch (domain.instance) {
            case 0:
                mask = DOMAIN_0_MASK;
                break;
            case 1:
                mask = DOMAIN_1_MASK;
                break;
            default:
                throw new RuntimeException(new StringBuffer().append("L1HpuCtl.setErrorMask: Illegal domain instance ").
                                                   append(domain
                        .instance)
                                                   .toString());
        }

        byte currentMask = 0;
        try {
            currentMask = errorMask.read();
        } catch (CommException ce) {
            throw new HpuFailedException(new StringBuffer().append("L1HpuCtl.setErrorMask: ").
                                                 append(ce).toString());
        }

        byte newMask = 0;
        if (flag) {
            // Enable
            newMask = (byte) (currentMask & ~mask);
        } else {
            // Disable
            newMask = (byte) (currentMask | mask);
        }

        // Now update hardware
        try {
            errorMask.write(newMask);
        } catch (CommException ce) {
            throw new HpuFailedException(new StringBuffer().append("L1HpuCtl.setErrorMask: ").
                                                 append(ce).toString());
        }
    }

    /**
     * Clock bits work the other way round: enabling sets the bit. With the byte at 0x00, enabling
     * clock 1 writes 0x08. Clock numbers other than 0 and 1 throw RuntimeException.
     */
    public void setClockMask(int clock, boolean flag)
            throws HpuFailedException {

        byte mask = 0;
        switch (clock) {
            case 0:
                mask = CLOCK_0_MASK;
                break;
            case 1:
                mask = CLOCK_1_MASK;
                break;
            default:
                throw new RuntimeException(new StringBuffer().append("L1HpuCtl.setClockMask: Illegal clock ").
                                                   append(clock).toString());
        }

        byte currentMask = 0;
        try {
            currentMask = errorMask.read();
        } catch (CommException ce) {
            throw new HpuFailedException(new StringBuffer().append("L1HpuCtl.setClockMask: ").
                                                 append(ce).toString());
        }

        byte newMask = 0;
        if (flag) {
            // Enable
            newMask = (byte) (currentMask | mask);
        } else {
            // Disable
            newMask = (byte) (currentMask & ~mask);
        }

        // Now update hardware
        try {
            errorMask.write(newMask);
        } catch (CommException ce) {
            throw new HpuFailedException(new StringBuffer().append("L1HpuCtl.setClockMask: ").
                                                 append(ce).toString());
        }
    }

    public void prepare() throws HpuFailedException {
        // Enable clock 1
        setClockMask(1, true);
    }

    /**
     * A failed read of the mask device ends the probe with an exception. A sensor probe or
     * registration failure only prints the sensor's path and moves on to the next sensor. Sensors
     * are skipped when power is off or the powerup ended in an incomplete shutdown.
     */
    public void probe() throws HpuFailedException {
        super.probe();

        // Probe the error mask device
        try {
            errorMask.read();
        } catch (CommException ce) {
            throw new HpuFailedException(new StringBuffer().append("L2HpuCtl.probe").
                                                 append(ce).toString());
        }

        boolean powered = hpu.getPower() && !hpu.incompletePowerupShutdown;
        if (powered) {
            //  Register Temperature Sensor in DataBase and probe sensors
            for (int k = 0; k < hpu.tempSensor.length; k++) {
                try {
                    hpu.tempSensor[k].probe();
                    EnvironmentalDB.registerDevice(hpu, hpu.tempSensor[k],
                                                   SensorTag
                                                   .encodeTag(hpu, SensorTag.PART_BOARD, 0, SensorTag.TYPE_TEMPERATURE, k),
                                                   1,
                                                   0, 0, 0, 9000, 10000);
                } catch (CommException ce) {
                    String path = hpu.tempSensor[k].hwPathname();
                    StdIO.println(new StringBuffer().append(path).append(ce).
                                  toString());
                }
            }
        }
    }

    /**
     * Always returns a six-element array of null entries; subRows is not read.
     */
    public JtagRing[] jtagRingAllocate(SbbcGroup subRows) {
        return new JtagRing[6];
    }
}

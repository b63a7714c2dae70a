/*
 * Repeater control for a WCI CPCI I/O board. fillHpuCtl creates the board's I2C devices and must
 * run before probe, checkBoard or the 2.5V calls, because those use the fields it sets. It also
 * picks the SP or non-SP controller for the 2.5V supply based on the full board type. probe
 * registers the WCI thermal and 2.5V sensors with the environmental database, and checkBoard adds
 * a 2.5V range check to the inherited checks.
 */
package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.seprom.records.SepromWciCalibration;
import sun.serengeti.tree.TreeHelper;

public class WciIoHpuCtl extends CpciIoHpuCtl {

    private WciThermalTemp       wciTemp;
    private WciCsrControl csrControl;
    public  VoltageA2D   wciVoltage;
    private Pcf8574              wciPower;

    public static final int WCI_NOMINAL_TEMP =  0;
    public static final int WCI_LOW_WARN_TEMP = WCI_NOMINAL_TEMP; 
    public static final int WCI_LOW_TEMP = WCI_LOW_WARN_TEMP;
    public static final int WCI_HIGH_WARN_TEMP = 9500;
    public static final int WCI_OVERTEMP = 10500;
    public static final int OVEN_WCI_OVERTEMP = 11500;

    public WciIoHpuCtl(RepeaterHpu hpu) {
        super(hpu);
    }
    
    public void checkBoard() throws HpuFailedException {

        super.checkBoard();        


        // now specific verifications
        int value;
        boolean voltage2_5 = true;

        try {
            // Readings are in hundredths of a volt. For example, 248 is reported as "2.48 volts".
            value = wciVoltage.getOutputVoltage(Power.CHANNEL_25);
        } catch (HpuFailedException e) {
            throw new HpuFailedException(wciVoltage.hwPathname() +
                        "2.5V DC failed: "  + e);
        }
        
        // Any reading outside the DC25V_LOW..DC25V_HIGH range fails the board with the observed
        // value.
        if (value < Power.DC25V_LOW || value > Power.DC25V_HIGH) {
            voltage2_5 = false;
        }
        if (!voltage2_5) {
            String msg = wciVoltage.hwPathname() +
                        "2.5V DC failed: " +
                        " observed: " + (value / 100) + "." +
                        (value % 100) + " volts";
            
            throw new HpuFailedException(msg);
        }
    }


    public void fillHpuCtl() {
        
        // Get board environmentals 

        ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
        int i2cBus  = hpu.getI2cBus();

        hpu.csr          = new IoCsr(sbbc,i2cBus, (byte) 2,hpu);
        TreeHelper.add(hpu, hpu.csr);
        hpu.voltageAD    = new IoVoltageA2D(sbbc, i2cBus, (byte) 3);
        TreeHelper.add(hpu, hpu.voltageAD);
        SepromWciCalibration sepromWciCalibration = hpu.getSepromWciCalibration();
        wciTemp    = new WciThermalTemp(sepromWciCalibration, sbbc, i2cBus, 
                                  (byte) 6 );
        wciVoltage    = new VoltageA2D(sbbc, i2cBus, (byte) 6 );

        Pcf8574 wciCsr = new Pcf8574(sbbc, i2cBus, (byte) 0);


        // SP boards get WciSpCsr3, and all others get WciCsr3, on the same PCF8574.
        if (hpu.getFullHpuType() == FruTypes.WCI_SP_CPCI_BOARD) {

            csrControl = new WciSpCsr3(wciCsr);
        } else {
            csrControl = new WciCsr3(wciCsr);
        }

        Max1617Wci tempSensor[] = new Max1617Wci[2];

        tempSensor[0] = new Max1617Wci(sbbc, i2cBus, (byte) 0);
        tempSensor[1] = new Max1617Wci(sbbc, i2cBus, (byte) 1);
        // The second sensor is marked as instance 1 so the two can be told apart.
        tempSensor[1].instance = 1;

        hpu.tempSensor = tempSensor;

    }

    public void prepare() throws HpuFailedException {

        // Make sure CSR exist and are readable i.e. probe the device
        probe();

        try {

            // Any failure in the margin write is rethrown as HpuFailedException.
            hpu.csr.setMargin(2, 3 );

        } catch (Exception x) {
            throw new HpuFailedException("WciIoHpuCtl.prepare: " + x.getMessage());
        }
    }

    public void probe() throws HpuFailedException {

        super.probe();

        // An uncalibrated thermal sensor is only logged and never registered. A calibrated one is
        // registered only while the board is powered and not in an incomplete power-up shutdown.
        if (wciTemp.isCalibrated(0) == false) {
            Chassis.logErrorSC("Wci thermal sensor not calibrated, sensing disabled");
        } else if (hpu.getPower() &&
                   !hpu.incompletePowerupShutdown) {
            EnvironmentalDB.registerDevice(hpu, wciTemp,
                SensorTag.encodeTag(hpu,
                                    17, 1, 3, 0),
                1, 
                            WCI_NOMINAL_TEMP, 
                            WCI_LOW_WARN_TEMP, WCI_LOW_TEMP, 
                            WCI_NOMINAL_TEMP, 
                            WCI_HIGH_WARN_TEMP, WCI_OVERTEMP, 
                            WCI_NOMINAL_TEMP, 
                            WCI_NOMINAL_TEMP, 
                            11000, 
                            OVEN_WCI_OVERTEMP );
        }

        //...now 2.5V-DC Voltage-A2D...
        EnvironmentalDB.registerDevice(hpu, wciVoltage,
            SensorTag.encodeTag(hpu, 17,  
                                1, 12, 0),
                                1, Power.CHANNEL_25, Power.DC25V_NOM, Power.DC25V_LOW, Power.DC25V_HIGH);
                        
    }

    public void setPower25(boolean setOn) throws FailedHwException {
        csrControl.setPower25(setOn);
    }

    /**
     * The voltage argument is ignored, since the control drives only the 2.5V supply.
     */
    public void setMargin25(int voltage, int marginOp) throws HpuFailedException {
        csrControl.setMargin25(marginOp);
    }

    public int getMargin25(int voltage) throws HpuFailedException {
        return (csrControl.getMargin25());
    }

    public WciThermalTemp getWciThermal() { return wciTemp; }

}

/*
 * Sets up the control side of an Xmits PCI I/O board: fillHpuCtl builds the CSR, the voltage
 * converter and two temperature sensors on the board's I2C bus. checkBoard then reads the 2.5 V
 * rail through hpu.voltageAD, which fillHpuCtl sets. probe registers that rail for environmental
 * monitoring.
 */
package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * This class is responsible for handling the initialization of
 * an XmitsPciIo hpu.
 */
public class XmitsPciIoHpuCtl extends IoHpuCtl {
    private static int XMITS_CSR_DELAY = 1000;

    public XmitsPciIoHpuCtl(RepeaterHpu hpu) {
        super(hpu);
    }

    public void checkBoard() throws HpuFailedException {
	super.checkBoard();
	
	int value;
	try {
	    value = hpu.voltageAD.getOutputVoltage(Power.CHANNEL_XMITS_25);
	} catch (HpuFailedException e) {
	    String prefix =  hpu.voltageAD.hwPathname() + "XmitsPciIoHpuCtl.checkBoard: ";
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException(prefix + Msg.getMessage("XmitsPciIoHpuCtl.2P5VFailed") + e);  //NOI18N
	}
	// A reading outside DC25V_LOW to DC25V_HIGH marks the board failed. The value is split by 100
	// for the message, so 248 gives 2 and 48.
	if ((value < Power.DC25V_LOW) || (value > Power.DC25V_HIGH)) {
	    String prefix =  hpu.voltageAD.hwPathname() + "XmitsPciIoHpuCtl.checkBoard: ";
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    Object [] args1 = { new Integer(value / 100), new Integer(value % 100) };
	    throw new HpuFailedException(prefix + Msg.getMessage("XmitsPciIoHpuCtl.2P5VOutOfRange",args1));  //NOI18N
	}
    }

    public void fillHpuCtl() {
	// Fill in the tree nodes

	ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
	int addr = hpu.getI2cBus();
	// The CSR, converter and sensors share the board's I2C bus and differ only by device address,
	// 0x2 to 0x5.
	hpu.csr = new IoCsr(sbbc, addr, (byte) 0x2, hpu);
	hpu.csr.setPowerDelay(XMITS_CSR_DELAY);
	TreeHelper.add(hpu, hpu.csr);
	hpu.voltageAD = new XmitsIoVoltageA2D(sbbc, addr, (byte) 0x3);
	TreeHelper.add(hpu, hpu.voltageAD);

    	Lm75 ta[] = new Lm75[2];
	ta[0] = new Lm75(sbbc, addr, (byte) 0x4);
    	ta[1] = new Lm75(sbbc, addr, (byte) 0x5);
	// Only the second sensor's instance is set; the first keeps its default.
	ta[1].instance = 1;
	hpu.tempSensor = ta;
    }

    public void probe() throws HpuFailedException {
	super.probe();
	// Registration is skipped when the board is off or its power-up shutdown was left incomplete.
	if (hpu.getPower() && !hpu.incompletePowerupShutdown)
            EnvironmentalDB.registerDevice(hpu, hpu,
                        SensorTag.encodeTag(hpu, 13,
                        0, 12, 0), 1, Power.CHANNEL_XMITS_25, Power.DC25V_NOM,  Power.DC25V_LOW, Power.DC25V_HIGH);
    }

}

package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.text.Msg;

/**
 * The IO Hardware Platform Unit controller interface. Manage an I/O RepeaterHpu
 * controller.
 */
public class PciIoHpuCtl extends IoHpuCtl {

    public PciIoHpuCtl(RepeaterHpu hpu) {
	super(hpu);
    }
    /**
     * Check the board, including its 12V power supply.
     */
    public void checkBoard() throws HpuFailedException {
	super.checkBoard();
	int voltage;

	/* Check 12V power supply */
	try {
	    // The value is in hundredths of a volt, so the accepted range 1080 to 1320 is 10.80 V to
	    // 13.20 V, that is 12 V plus or minus 10 percent.
	    voltage = hpu.voltageAD.getOutputVoltage(8);
	} catch (HpuFailedException e) {
	    /* Oops, couldn't read.  Consider this to be bad. */
	    String prefix;
	    prefix = hpu.voltageAD.hwPathname() + "IoHpuCtl.checkBoard: ";
	    // Test status is set before the throw so the failure stays on the hpu after the exception
	    // leaves.
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException(prefix +
		    Msg.getMessage("PciIoHpuCtl.12VFailed") + e);
	}
	if(voltage<1080 || voltage>1320) {
	    String prefix;
	    prefix = hpu.voltageAD.hwPathname() + "IoHpuCtl.checkBoard: ";
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    // Splits the reading into whole volts and hundredths for the message; 1275 gives 12 and
	    // 75.
	    Object[] args = { new Integer(voltage/100), 
			      new Integer(voltage%100) };
	    throw new HpuFailedException(prefix +
		Msg.getMessage("PciIoHpuCtl.12VOutOfRange",args));
	}
    }

    /**
     * Probe this PCI IO Hpu controller and add environmentals.
     */
    public void probe() throws HpuFailedException {
	super.probe();
	// No sensor is registered for an unpowered board or one whose power-up was cut short.
	if (!hpu.getPower() || hpu.incompletePowerupShutdown)
	    return;

	// The last three numbers are the nominal 1200 and the limits 1080 and 1320, the same 12 V
	// window checkBoard enforces.
	EnvironmentalDB.registerDevice(hpu, hpu,
		SensorTag.encodeTag(hpu, 13, 0, 9, 0),
		1,
		8, 1200, 1080, 1320);
    }
}

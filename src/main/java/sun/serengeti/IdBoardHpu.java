package sun.serengeti;

import sun.serengeti.errors.SoftwareError;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromBoard;
import sun.serengeti.seprom.records.SepromCPlane;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * ID Board HPU.
 */
public class IdBoardHpu extends Hpu {

	/**
	 * Set only by fillHpu; probe() uses it, so fillHpu must run before probe() is called.
	 */
	Lm75 temp0;

    public IdBoardHpu(SepromOps sdb, int slot) {
        super(sdb, slot);
	setState(ON);
	// The chassis instance has to exist before this board is built, or this line throws a
	// NullPointerException.
	Chassis.getInstance().setHostidMap();
    }

	/*
	 * Add the switch, SEPROM and temperature sensor of this board
	 * to the tree.
	 */
	public void fillHpu(TreeNode tree) {
		ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
		int bus = getI2cBus();

		// Both parts belong to the board's HpuPlace; if either is missing, that counts as a
		// software error, not a hardware fault.
		I2cSwitch swtch = ((HpuPlace)place).getSwitch();
		Seprom seprom = ((HpuPlace)place).getSeprom();

		if (swtch == null)
			throw new SoftwareError(place + ": " +
			    "IdBoardHpu.fillHpu: " +
			    "ASSERTION FAILED: swtch == null");

		if (seprom == null)
			throw new SoftwareError(place + ": " +
			    "IdBoardHpu.fillHpu: " +
			    "ASSERTION FAILED: seprom == null");

		TreeHelper.add(tree, swtch);
		TreeHelper.add(tree, seprom);

		/*
		 * Add temperature devices.
		 */
		temp0 = new Lm75(sbbc, bus, (byte)(0x04));
		TreeHelper.add(tree, temp0);
	}

    /**
     * Returns true if the board should take power from the plane.
     */
    public boolean hasPower() {
        return(true);
    }

    /**
     * Returns an array containing a string description of the HPU.  Each
     * element of the array represents a column.
     */
    public String[] getHpuData() {
        String[] str = new String[6];
        str[0] = getSlotString();
        str[1] = getPowerString();
        str[2] = description;
        str[3] = "-        ";
        str[5] = "-        ";
		// Test status 5 marks failure (see probe), and only then is the test string shown in place
		// of OK.
		if (getTestStatus() == FAILED_TEST) {
			str[4] = getTestString();
		} else {
			str[4] = "OK       ";
		}
        return str;
    }

    /**
     * Probe the switch and temperature sensor of this board.
     * 
     * @throws HpuFailedException upon failure to test this board.
     */
    public void probe()
	throws HpuFailedException {

		I2cSwitch swtch = ((HpuPlace)place).getSwitch();

		try {
			swtch.probe();
			temp0.probe();
		} catch (CommException ex) {
 			// Any comm failure on the switch or the sensor fails the whole board.
 			setTestStatus(FAILED_TEST);
			throw new HpuFailedException();
		}

		// A board whose own probes pass still counts as failed if any IdProm failure has been
		// recorded.
		if (IdProm.anyFailures) {
			setTestStatus(FAILED_TEST);
		} else {
			setTestStatus(PASSED_TEST);
		}
    }

    public int getPowerLoad() {
        return 5;
    }

    public String toString() {
        return description + " Slot " + slot;
    }

	public Integer getFruBoardSpeed() {
		SepromBoard ff = getSepromBoard();
	   	// With no board SEPROM record, the speed is taken from the centerplane record, and 0 is
	   	// used if that is missing too.
	   	if (ff == null) {
			SepromCPlane cp = getCPlaneRec();
			return cp != null ? new Integer(cp.boardSpeed) : new Integer(0);
		}

		return new Integer(ff.boardSpeed);
    }
}

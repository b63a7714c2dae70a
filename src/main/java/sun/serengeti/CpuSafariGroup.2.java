package sun.serengeti;

import sun.serengeti.api.TestBoard;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeName;
import sun.serengeti.vxworks.Clock;

public class CpuSafariGroup extends SafariGroup
    implements ComponentNames, TreeName, VoltageMonitor {

    public DcdsAsic[] dcds;
    public CoreVoltageCtl coreDcDcControl;
    public CpuPower boardCsr;
    public CpuVoltageA2D coreVoltageAD;
    public Max1617[] cpuTemp;
    public CpuSafariAgent[] cheetah = new CpuSafariAgent[2];
    private SafariGroup testeeSg;

    public CpuSram sram = new CpuSram(this);

    private long max1617ValidTime;

    private void globalDomainPostSequencer() throws InterruptedException {
        ScThread t =
            new ScThread(this, "GlobalDomainPostSequencer") {

            public void serviceOn() {
            }

            public void serviceOff() {
            }
        };

        t.start();

        // If the caller is interrupted, the worker thread is interrupted and joined before the
        // exception is rethrown, so no sequencer thread is left running.
        try {
            TestBoard.waitForThread(t);
        } catch(InterruptedException ex) {
            // wait for thread to die
            t.interrupt();
            TestBoard.waitForThread(t);
            throw ex;
        }
    }

    public void setPostType() {
        postType = 1;
        postTestList.setMinPhase(0);
        postTestList.setMaxPhase(4);
    }

    public void displayPortStatus(Domain domain) {
        for (int i = 0; i < 2; i++) {
            try {
                // Power is checked before each port. If the board has lost power, the remaining
                // ports are not read.
                if (!hpu.powerState) {
                    domain.logErrorSC(Msg.getMessage("share.unexpectedlyNoPower",
                                                     new Object[] { hpu.getSlotString() }));
                    return;
                }

                super.displayPortStatus(i, domain);
                int portStatus = spd[i].spdGetPortStatus();

                if (portStatus != 1) {
                    int j;

                    for (j = 0; j < 2; j++)
                        if (spd[i].spdGetECStatus((byte)j)
                            == 2)
                            domain.logErrorPOST(getPrefix(i) +
                                                "\tE-Cache DIMM J"
                                                + cheetah[i].ecache[j].jNumber
                                                + " failed");

                    for (j = 0; j < 8; j++)
                        if (spd[i].spdGetMemDimmStatus((byte)j)
                            == 2)
                            domain.logErrorPOST(getPrefix(i) +
                                                "\tMemory DIMM J"
                                                + cheetah[i].memGroups[j % 2].dimms[j / 2].jNumber
                                                + " failed");
                }
            } catch(SramException ex) {
                // An SRAM failure is logged only while the board has power, but the port is marked
                // failed in both cases.
                if (hpu.powerState) {
                    domain.logErrorPOSTProc("CpuSafariGroup.displayPortStatus: " + ex.toString());
                }
                setPortFailed(i);
            }
        }

    }

    private void dcdsJtagInit() throws HpuFailedException {
	for (int i = 0; i < dcds.length; i++) {
	    int comp_id = getComponentId(0, i);
	    try {
		dcds[i].initJtag(comp_id);
		dcds[i].initRegDB(comp_id);
	    } catch(FailedHwException ex) {
		String failMsg =
		    Msg.getMessage("CpuSafariGroup.dcdsJtagInitFail",
				   new Object[] { dcds[i].hwPathname() });
		throw new HpuFailedException(failMsg);
	    }
	}
    }

    private void cheetahJtagInit() {
	for (int i = 0; i < cheetah.length; i++) {
	    int comp_id = getComponentId(i+4, 0);
	    // A component ID of -1 marks a CPU missing from this system. A JTAG failure also leaves
	    // the CPU marked absent instead of failing the group.
	    if (comp_id == -1) {
		/* System is missing this Cpu */
		cheetah[i].setPresent(false);
		continue;
	    }
	    try {
		cheetah[i].createCpu(comp_id);
		cheetah[i].initJtag(comp_id);
		cheetah[i].initRegDB(comp_id);
		cheetah[i].setPresent(true);
	    } catch(FailedHwException ex) {
		cheetah[i].setPresent(false);
	    }
	}
    }

    private void jtagDeviceProbe() throws HpuFailedException {

	jtagPreInitialize();
	try {
	    inspectRings();
	} catch(CommException ex) {
	    throw new HpuFailedException("CpuSafariGroup.jtagDeviceProbe: " +
					 ex);
	}

	// The CPU JTAG init covers both CPUs, so it runs once, and only when at least one CPU has good
	// core power. If neither does, no CPU JTAG state is set up.
	for (int i = 0; i < cheetah.length; i++) {
	    if (!powerGood(i)) continue;

	    cheetahJtagInit();
	    break;
	}

	dcdsJtagInit();
	jtagInitialize();
    }

    public void probeSafariGroup() throws HpuFailedException {

	for (int i = 0; i < cpuTemp.length; i++) {
	    try {
		cpuTemp[i].probe();
	    } catch(CommException ex) {
		String failMsg =
		    cpuTemp[i].hwPathname() +
		    "CpuSafariGroup.probeSafariGroup: ";
		throw new HpuFailedException(failMsg + ex);
	    }
	}

	jtagDeviceProbe();

	for (int i = 0; i < dcds.length; i++) {
	    try {
		dcds[i].probe();
	    } catch(FailedHwException ex) {
		String failMsg =
		    dcds[i].hwPathname() +
		    "CpuSafariGroup.probeSafariGroup: ";
		// Only a DCDS probe failure sets test status 5 before the group is failed.
		setTestStatus(5);
		throw new HpuFailedException(failMsg + ex);
	    }
	}

	for (int i = 0; i < cheetah.length; i++) {
            try {
                cheetah[i].probe();
            } catch (FailedHwException ex) {
                throw new HpuFailedException("CpuSafariGroup.probeSafariGroup: " + ex);
            }
	}

	try {
	    byte regVal = boardCsr.read();
	    coreDcDcControl.init(cheetah, regVal);
	} catch(I2cException ex) {
	    throw new HpuFailedException("CpuSafariGroup.probeSafariGroup: "
					 + ex);
	}
    }
    public void prepareSafariGroup() throws HpuFailedException {
        // Detect CPUs through their thermal diodes, power up the core
        // DC-DC converter if any were found, then probe and prepare the
        // JTAG devices, DCDS ASICs and CPUs.

        RepeaterHpu.printDiff("Start of CPU detection");
        boolean cpuFound = false;
        // A CPU counts as present only if its thermal diode answers. The DC-DC converter is
        // powered only when at least one is found.
        for (int i = 0; i < cpuTemp.length; i++) {
            try {
                cpuTemp[i].probe();
                if (cpuTemp[i].getThermalDiodeStatus()) {
                    cpuFound = true;
                    cheetah[i].setPresent(true);
                }
            } catch(CommException ex) {
                throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                             ex);
            }
        }
        RepeaterHpu.printDiff("End of CPU detection");

        RepeaterHpu.printDiff("Start of CPU powerup");
        byte csrValue;
        try {
            csrValue = boardCsr.read();
        } catch(CommException ex) {
            throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                         ex);
        }

        // The CSR value read here is also passed to adjustIfNecessary after the JTAG probe, so the
        // DAC setup uses the register state from before power-up.
        if (cpuFound) {
            try {
                coreDcDcControl.setToSense(csrValue);
            } catch(CommException ex) {
                throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                             ex);
            }
            setPower(true);
        }
        RepeaterHpu.printDiff("End of CPU powerup");

        RepeaterHpu.printDiff("Start of device jtag inits");
        // The sleep sits between core power-up and the JTAG probe of the devices that power feeds.
        Util.sleep(120);
        jtagDeviceProbe();
        RepeaterHpu.printDiff("End of device jtag inits");

        RepeaterHpu.printDiff("Start of CPU DAC setup");
        try {
            coreDcDcControl.adjustIfNecessary(cheetah, csrValue);
        } catch(CommException ex) {
            throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                         ex);
        }
        RepeaterHpu.printDiff("End of CPU DAC setup");

        RepeaterHpu.printDiff("Start of DCDS prepare");
        try {
            for (int i = 0; i < dcds.length; i++)
                dcds[i].prepare();
        } catch(FailedHwException ex) {
            throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                         ex);
        }

        RepeaterHpu.printDiff("End of DCDS prepare");

        RepeaterHpu.printDiff("Start of CPU prepare");
        for (int i = 0; i < cheetah.length; i++) {
            try {
                cheetah[i].prepare(hpu);
            } catch(FailedHwException ex) {
                throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                             ex);
            }

            // The prepare step may mark a CPU absent. Its Safari port on the HPU is then disabled
            // so that nothing is routed to it.
            if (!cheetah[i].isPresent()) {
                try {
                    RepeaterHpu.printDiff("Start of setLocalSafariPort(false)");
                    hpu.setLocalSafariPort(getNumericCheetahName(i),
                                           false);
                    RepeaterHpu.printDiff("End of setLocalSafariPort(false)");

                } catch(FailedHwException ex) {
                    throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                                 ex);
                }
            }
        }
        RepeaterHpu.printDiff("End of CPU prepare");
    }


    public void addEnvironmentals() {

	// Wait until MAX1617 has had a chance to calculate its temperature
        long ticks = Clock.getTick();
        if (ticks < max1617ValidTime) {
            Util.sleep((int) Clock.ticks2ms(max1617ValidTime - ticks));
        }

	// Pass 0 registers the MAX1617 local channel and pass 1 the CPU diode channel plus core
	// voltage. The first FailedHwException sets test status 5 and skips all later registrations.
	for (int i = 0; i < cpuTemp.length; i++) {
	    if (cheetah[i].isPresent()) {
		try {
		    // temperature sensors
		    if (cheetah[i].getDeviceID() !=
			152686717) {
			registerThermometer(i, 0);
		    }
		} catch(FailedHwException ex) {
		    setTestStatus(5);
		    return;
		}
	    }
	}

	for (int i = 0; i < cheetah.length; i++) {
	    if (cheetah[i].isPresent()) {
		try {
		    // temperature sensors
		    if (cheetah[i].getDeviceID() !=
			152686717) {
			registerThermometer(i, 1);
		    }

		    // voltages
		    registerCoreVoltage(i);
		} catch(FailedHwException ex) {
		    setTestStatus(5);
		    return;
		}
	    }
	}
    }

    public void setSafArbPause(boolean on)
	throws HpuFailedException {
    }

    public void registerCoreVoltage(int index)
	throws FailedHwException {

	int channel = (index == 0) ? 0 : 1;
	int mv;
	try{
	    mv = getCheetahDAC(index);
	}catch(CommException e){
	    throw new FailedHwException("CpuSafariGroup.registerCoreVoltage: " +
					e);
	}
	// Two CPUs per SBBC group. Instance 1, index 0 gives tag 2, the same number as
	// getNumericCheetahName when agent instance equals index.
	int destTag = sbbcGroup.instance * 2 + index;
	// The limits are percentages of the current DAC setting, rounded. For example, 1500 mV gives
	// 1350, 1425, 1605 and 1650.
	int critLow = (int) Math.round(((double)mv) * 0.90);
	int warnLow = (int) Math.round(((double)mv) * 0.95);
	int warnHigh = (int) Math.round(((double)mv) * 1.07);
	int critHigh = (int) Math.round(((double)mv) * 1.10);
	EnvironmentalDB.registerDevice(sbbcGroup.hpu, this,
				       SensorTag.encodeTag(sbbcGroup.hpu,
							   6,
							   getNumericCheetahName(index),
							   6,
							   destTag),
				       1,
				       channel,
				       0,
				       critLow,
				       warnLow,
				       warnHigh,
				       critHigh);
    } // registerCoreVoltage

    public void registerThermometer(int index, int monitoredObject) {

	int overtempWarnLimit;
	int overtempShutdownLimit;
	int sourceType, sourceInstance, destInstance;

	switch (monitoredObject) {
	case 0:

	    overtempWarnLimit = 9000;
	    overtempShutdownLimit = 10000;
	    sourceType = 13;
	    sourceInstance = 1;
	    destInstance = getNumericCheetahName(index);
	    break;

	case 1:

	    // For the diode channel, the warn and shutdown limits come from the CPU model instead of
	    // the fixed 9000/10000 used for the local sensor.
	    overtempWarnLimit = cheetah[index].getCpu().getMaxTemp();
	    overtempShutdownLimit = cheetah[index].getCpu().getOvenMaxTemp();
	    sourceType = 6;
	    sourceInstance = getNumericCheetahName(index);
	    destInstance = 0;
	    break;

	default:
	    throw new SoftwareError("CpuSafariGroup.registerThermometer: " +
				    "bad sensorChannel=" + monitoredObject + " for CPU " +
				    getNumericCheetahName(index));
	}
	EnvironmentalDB.registerDevice(hpu,
				       cpuTemp[index],
				       SensorTag.encodeTag(hpu,
							   sourceType,
							   sourceInstance,
							   3,
							   destInstance),
				       1,
				       monitoredObject,
				       0,
				       0,
				       overtempWarnLimit,
				       overtempShutdownLimit);
    } // registerThermometer

    public void setLockStepMode(int dataBus, boolean on)
	throws FailedHwException, IllegalParameterException {
	for (int i=0; i < dcds.length; i++) {
	    dcds[i].setLockStepMode(dataBus, on);
	}
    }

    public boolean powerGood(int cpuNum) throws HpuFailedException {
	boolean powerGood = true;
	int adcval;
	try {
	    adcval = coreVoltageAD.get18Level(cpuNum);
	} catch (CommException e) {
	    throw new HpuFailedException("CpuSafariGroup.powerGood: " + e);
	}
	int dacval;
	try {
	    dacval = getCheetahDAC(cpuNum);
	} catch (CommException e) {
	    throw new HpuFailedException("CpuSafariGroup.powerGood: " + e);
	}
	// Power is good when the measured level is within a tenth of the DAC setting, using integer
	// division. For example, a DAC of 1500 gives a tolerance of 150, so readings from 1350 to 1650
	// pass.
	if (Math.abs(dacval - adcval) > dacval/10) {
	    powerGood = false;
	}
	return powerGood;
    }

    public int getCheetahDAC(int index) throws CommException {

	return coreDcDcControl.getCheetahDAC(index);
    }

    public void setCheetahDAC(int index, boolean enable, float volts,
			      int cheetahDacNominal)
	throws CommException {

	// Only indexes 0 and 1 are valid. Bad or absent CPUs are reported on the console and ignored
	// without an exception.
	if (index < 0 || index > 1) {
	    StdIO.println("Invalid CPU instance: " + index);
	    return;
	}
	if (!cheetah[index].isPresent()) {
	    StdIO.println("Cpu " + index + "not present");
	    return;
	}
	DataPoint dp = EnvironmentalDB.getDataPoint(hpu,
						    6,
						    sbbcGroup.instance * 2 + index,
						    6,
						    sbbcGroup.instance * 2 + index);
	// The lock order is constantsChanged then the data point. The DAC change and its margin limits
	// update as one step seen by environmental readers.
	synchronized (hpu.constantsChanged) {
	    synchronized (dp) {

		coreDcDcControl.setCheetahDAC(index, enable, volts,
					      cheetahDacNominal);

		EnvironmentalDB.marginLimit(hpu, dp, 6,
					    coreDcDcControl.getCheetahDAC(index));
	    }
	}
    }

    public boolean testLBist()
	throws HpuFailedException, JtagException {
	boolean testResult = true;
	String errStr = "";
	// Every DCDS is tested even after one fails. Exception texts are collected and printed once,
	// and a false result with no exception prints an empty list.
	for (int i = 0; i < dcds.length; i++) {
	    try {
		if (!dcds[i].standardLbist()) {
		    testResult = false;
		}
	    } catch (HpuFailedException e) {
		testResult = false;
		errStr = errStr + e + Msg.eol;
	    }
	}
	if (testResult == false) {
	    StdIO.println("CpuSafariGroup.testLBist: " + errStr);
	}
	return testResult;
    }

    public void setLocalSafariPort(int port, boolean on)
	throws FailedHwException {
	setDcdsPortEnables(port, on);
    }

    //  This is used for Cheetah reset.
    public void prepareSafariReset(int port) {
	Dcb dcb = sram.sramGetDcb(port);
	try {
	    dcb.dcbSetCpuStatus((byte) 0);
	    dcb.dcbIssueCmd((byte) 0, 0);
	} catch (SramException e) {
	    hpu.getDomain().logErrorSCProc("CpuSafariGroup.prepareSafariReset: " + e);
	}
	try {
	    sram.sramGetXirSave(port).reset();
	} catch (CommException e) {
	    hpu.getDomain().logErrorSCProc("CpuSafariGroup.prepareSafariReset: " + e);
	} catch (InterruptedException e) {
	    hpu.getDomain().logErrorSC("CpuSafariGroup.prepareSafariReset: " + e);
	}
    }

    public void setDcdsPortEnables(int port, boolean on)
	throws FailedHwException {

	try {
	    for (int i = 0; i < dcds.length; i++) {
		dcds[i].cheetahEnable(port, on);
	    }

	} catch(JtagException ex) {
	    throw new FailedHwException("CpuSafariGroup.setLocalSafariPort: " +
					"DCDS: " + ex);
	}
    }

    public boolean getPower(int option) throws HpuFailedException {

	return powerGood(0);
    }

    public void setPower(int option, boolean onoff)
	throws HpuFailedException {

	// When kenhack is set, this bit is cleared in the spare I/O register before power changes and
	// set again only after every present CPU reports good power. A timeout or a power-off leaves
	// it cleared.
	int sioBit = 1048592;
	int val = 0;
	try {
	    if (hpu.kenhack) {
		val = sbbcGroup.sbbc.getSpareInputOutput();
		val = val & ~sioBit;
		sbbcGroup.sbbc.setSpareInputOutput(val);
	    }
	} catch(CommException ex) {
	    throw new HpuFailedException(ex.toString());
	}

	try {
	    boardCsr.setPower(onoff);
	} catch(I2cException ex) {
	    throw new HpuFailedException("CpuSafariGroup.setPower: " +
					 "core power write failed: " + ex);
	}

	// When power is turned off, the voltage wait and the MAX1617 settling time are skipped.
	if (!onoff) return;

	// wait for voltage to be good
	long t2 = Clock.getTick() + Clock.ms2ticks(500);
	for (int i = 0; i < cheetah.length; i++) {
	    if (cheetah[i].isPresent()) {
		long t1 = Clock.getTick();
		while (!powerGood(i)) {
		    // The check uses the tick taken before the last powerGood call, so one more 50 ms poll
		    // can run after the deadline passes. Core power is switched off before the failure is
		    // reported.
		    if (t1 > t2) {
			String failMsg =
			    hwPathname() +
			    "CpuSafariGroup.setPower: ";
			try {
			    boardCsr.setPower(false);
			} catch(I2cException ex) {
			    throw new HpuFailedException("CpuSafariGroup.setPower: " +
							 "core power write failed: ");
			}
			throw new
			    HpuFailedException(failMsg +
					       "DC-DC convertor voltage failure. " +
					       "Voltage ramp timed " +
					       " out after 500 msec. " +
					       "Safari Group being " +
					       "powered down");
		    }
		    Util.sleep(50);
		    t1 = Clock.getTick();
		}
	    }
	}

	try {
	    if (hpu.kenhack) {
		val = val | sioBit;
		sbbcGroup.sbbc.setSpareInputOutput(val);
	    }
	} catch(CommException ex) {
	    throw new HpuFailedException(ex.toString());
	}

        // Thermal reads in addEnvironmentals wait until this tick, so each MAX1617 gets 150 ms
        // after core power is good before its temperature is registered.
        max1617ValidTime = Clock.getTick() + Clock.ms2ticks(150);
    }

    static void showBankStatus(String prompt, int memConfig) {
	// Mask 0x55 keeps the even bits, one per DIMM, so the four DIMMs are bits 0, 2, 4 and 6.
	int test = memConfig & 0x55;
	if (test != 0) {
	    StdIO.println(prompt + bankStatus(test));
	}
    }
    static String bankStatus(int memConfig) {
	String retStr;
	if (memConfig == 0)
	    retStr = "unpopulated";
	else if (memConfig == 0x55)
	    retStr = "fully populated";
	else {
	    retStr = "partially populated -";
	    // Each pass checks bit 0 and then shifts by two to reach the next DIMM bit. For example,
	    // 0x51 reports dimm 1 missing.
	    for (int i = 0; i < 4; i++) {
		if ((memConfig & 1) == 0)
		    retStr = retStr + "dimm " + i + " missing";
		memConfig = (memConfig >>> 2);
	    }
	}
	return retStr;
    }

    public String getName(int index) {

	// CPU numbers 0 to 3 map to the letters A to D.
	return "cpu" + (char)('A' + getNumericCheetahName(index));
    }

    public String toTreeName() {

	return toTreeName(true);
    }

    public String toTreeName(boolean longForm) {

	if (longForm) {
	    return "cpu" + getCpuPairName();
	} else {
	    return "cpu";
	}
    }

    public String getCpuPairName() {

	return getCpuPairName(sbbcGroup);
    }

    public static String getCpuPairName(SbbcGroup sg) {

	switch (sg.instance) {
	case 0: return "AB";
	case 1: return "CD";
	// Only SBBC group instances 0 and 1 exist. Any other value is treated as a software error.
	default: throw new SoftwareError("CpuSafariGroup.getCpuPairName: " +
					 "Unknown SbbcGroup instance: " + sg.instance);
	}
    }

    public int getNumericCheetahName(int index) {

	return getNumericCheetahName(cheetah[index]);
    }

    public static int getNumericCheetahName(CpuSafariAgent agent) {

	return agent.sbbcGroup.instance * 2 + agent.instance;
    }

    public String getAgentPathname(int which) {
	String pathname = null;
	// Returns null when the index is past the array or the CPU is absent. A negative index is not
	// checked.
	if ((which < cheetah.length) && (cheetah[which].isPresent())) {
	    pathname = cheetah[which].componentPathname();
	}
	return pathname;
    }

    public CpuSafariGroup findTester() {
	setTesterFlag();
	return this;
    }

    public void setTesteeSg(SafariGroup testeeSg) {
	this.testeeSg = testeeSg;
    }
}

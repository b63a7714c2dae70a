/*
 * Models the system controller board: it builds the board's component tree, brings the hardware
 * up, and watches the power supplies. fillHpu creates the SBBC, CBH, temperature sensors, voltage
 * converter, CSR and the I2C handles to the other controller. fillHpu must run before probe,
 * because probe's jtagInitialize and the sensor probes use the objects it creates; test then
 * checks and prepares the CBH. A master controller receives ACFAIL interrupts, which checkPsStatus
 * turns into a timer-driven polling loop until every supply reads good again. Static state holds
 * the master/spare role, the other-controller handles and the registry of console connections with
 * their ids.
 */
package sun.serengeti;

import java.util.Vector;

import sun.serengeti.console.Connection;
import sun.serengeti.console.TelnetProtocol;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.failover.ClockFailover;
import sun.serengeti.failover.FailoverTodData;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.ScTimerTask;
import sun.serengeti.vxworks.Clock;
import sun.serengeti.vxworks.SbbcIntHandler;
import sun.serengeti.vxworks.SbbcInterrupts;

public class ScHpu extends Hpu implements PowerCtl, VoltageMonitor,
        ComponentNames, SbbcIntHandler {
    /**
     * Shared by all instances: true once this controller has been made master through setMaster;
     * the constructor clears it.
     */
    public static boolean isMaster;
    /**
     * Tells whether setMaster has run since the last construction, so callers can tell "spare"
     * apart from "not decided yet".
     */
    public static boolean roleSet = false;
    CbhAsic cbh;
    ScSbbcAsic sbbc;
    JtagComm rio_regs;
    Lm75 temp0;
    Lm75 temp1;
    Lm75 temp2;
    ScVoltageA2D voltage;
    ScCsr csr;
    ScSelectPll selectPll;
    ScAppFlash scFlashProm;
    RTOSFlash rtosFlashProm;
    public static final long PS_STATUS_CHECK_INTERVAL = 100L;
    private static final int MAX_PS = 6;
    private static final int ALL_PS_OK = 255;
    /**
     * When set, checkPsStatus keeps the polling task running and leaves the ACFAIL interrupt
     * disabled even after every supply reads good.
     */
    private boolean debugPollingMode = false;
    /**
     * Non-null exactly while a polling task is scheduled; start and stop are synchronized on this
     * object to keep that true.
     */
    private ScTimerTask psPollingTask;
    /**
     * Shared registry of open console connections; getAvailableConnectionId scans it to avoid
     * handing out an id that is still in use.
     */
    private static Vector connections = new Vector(18);
    /**
     * The last connection id handed out; the next search starts just after it.
     */
    private static int nextId;
    /**
     * Static handles to the other controller, set by fillHpu, so the static reset and power
     * methods work only after fillHpu has run.
     */
    private static I2cSwitchOther other;
    private static ScCsrOther csrOther;
    private static final byte CHEERIO_IR_LEN = 4;
    private static final int RIO_COMP_ID = 65392699;
    private static final byte RIO_IR_LEN = 18;
    private static final byte OTHER_ADDR = 39;
    /**
     * Added to the slot number to form the slot id; for example slot 1 gives id 15.
     */
    private static final int SC_SLOT_OFFSET = 14;
    public static final int MAX_CONNECTIONS = 12;

    public void setDebugPollingMode(boolean mode) {
        debugPollingMode = mode;
    }

    public ScHpu(SepromOps proms, int type) {
        super(proms, type);
        sbbc = ScSbbcAsic.getInstance();
        isMaster = false;
        roleSet = false;
    }

    /**
     * Works on the SBBC's own ring array in place: only entry 0 is replaced, and the same array is
     * returned. If the configuration read fails, devConf stays 0 and the CBH index becomes 0.
     */
    protected JtagRing[] jtagPreInitialize() {
        ScSbbcAsic sbbc = this.sbbc;
        JtagRing[] rings = sbbc.rings;
        int devConf = 0;
        try {
            devConf = this.sbbc.regs.getInt(DEVICE_CONFIGURATION);
        } catch (CommException ce) {
            StdIO
                    .println("ScHpu.jtagPreInitialize: sbbc.DEVICE_CONFIGURATION: "
                            + ce);
        }

        int bsc = 0;
        int cbhClock = 3;
        int cbhIndex = 0;
        // bits 1..4 of the device configuration select the CBH index
        int i = (devConf >> 1) & 0xf;
        // Moves the 4-bit field into the upper nibble; for example devConf 0x0A gives (0x0A >> 1)
        // & 0xf = 5, and 5 << 4 = 0x50.
        i <<= 4;
        cbhIndex |= i;
        rings[0] = new JtagRing(sbbc, bsc, cbhIndex, cbhClock);

        return rings;
    }

    public void fillHpu(TreeNode components) {
        sbbc = ScSbbcAsic.getInstance();
        int bus = place.getI2cBus();
        I2cSwitch swtch = ((HpuPlace) place).getSwitch();
        Seprom proms = ((HpuPlace) place).getSeprom();
        sbbc.errorEpld = new SystemEpld(sbbc.getEpldRange(), this);
        try {
            // The rings must be built and inspected before getComponentId can read component 0 on
            // ring 0 to construct the CBH.
            sbbc.rings = jtagPreInitialize();
            sbbc.inspectRings();
            int comp = sbbc.getComponentId(0, 0);
            cbh = new CbhAsic(sbbc, comp, slot);
        } catch (FailedHwException e) {
            Chassis.logWarningSCProc("FATAL: cannot initialize CBH "
                    + e.toString());
        } catch (CommException e) {
            Chassis.logWarningSCProc("FATAL: cannot initialize CBH "
                    + e.toString());
        }
        // Published statically whether or not construction succeeded, so after a failure it holds
        // whatever cbh held before.
        CbhAsic.theCbhAsic = cbh;
        // Created here with no ring assignments; jtagInitialize later puts it third on ring 0.
        rio_regs = new JtagComm(sbbc, null, null, RIO_IR_LEN);
        selectPll = new ScSelectPll(slot);
        temp0 = new Lm75(sbbc, bus, TEMP_0_ADDR);
        temp1 = new Lm75(sbbc, bus, TEMP_1_ADDR);
        temp2 = new Lm75(sbbc, bus, TEMP_2_ADDR);
        voltage = new ScVoltageA2D(sbbc, bus, VOLTAGE_AD_ADDR);
        if (swtch == null) {
            String msg = place + ": " + "ScHpu.fillHpu: ";
            throw new SoftwareError(msg + "ASSERTION FAILED"
                    + ": swtch == null");
        }
        csr = new ScCsr(sbbc, bus, CSR_1_ADDR);
        // Same CSR address as the local one, but on the other controller's I2C bus.
        csrOther = new ScCsrOther(sbbc, Chassis.OTHERSC_PLACE.getI2cBus(),
                CSR_1_ADDR);
        other = new I2cSwitchOther(sbbc, Chassis.OTHERSC_PLACE.getI2cBus(),
                OTHER_ADDR);
        scFlashProm = ScAppFlash.getInstance();
        rtosFlashProm = RTOSFlash.getInstance();
        // temp0 keeps its default instance number; the other two are numbered so the three sensors
        // can be told apart.
        temp1.instance = 1;
        temp2.instance = 2;
        // The node added for the SBBC becomes the parent of its error EPLD.
        TreeHelper.add(TreeHelper.add(components, sbbc), sbbc.errorEpld);
        TreeHelper.add(components, cbh);
        TreeHelper.add(components, TodSram.getInstance());
        TreeHelper.add(components, temp0);
        TreeHelper.add(components, temp1);
        TreeHelper.add(components, temp2);
        TreeHelper.add(components, voltage);
        TreeHelper.add(components, proms);
        TreeHelper.add(components, csr);
        TreeHelper.add(components, swtch);
        TreeHelper.add(components, other);
        TreeHelper.add(components, selectPll);
        TreeHelper.add(components, rtosFlashProm);
        TreeHelper.add(components, scFlashProm);
    }

    /**
     * Fixes the scan order on ring 0 as CBH, SBBC, then the RIO device. Needs cbh and rio_regs
     * from fillHpu.
     */
    protected void jtagInitialize() {
        JtagRing[] rings = sbbc.rings;
        JtagComm[] regs = new JtagComm[3];
        int i = 0;
        regs[i++] = cbh.jregs;
        regs[i++] = sbbc.jregs;
        regs[i++] = rio_regs;
        rings[0].setComponents(regs);
    }

    /**
     * Uses the slot id read from the SBBC, for example "SSC1". If that read fails, it falls back
     * to the role: master gives SSC0 and spare gives SSC1.
     */
    public String toScString() {
        String board = null;
        try {
            ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
            int id = sbbc.getScSlotId();
            board = "SSC" + id;
        } catch (CommException e) {
            if (isMaster())
                board = "SSC0";
            else
                board = "SSC1";
        }
        return board;
    }

    /**
     * Names the application flash as prom 1 of this controller, for example "SSC0/FP1";
     * toRtosPromString names prom 0.
     */
    public String toScPromString() {
        return toScString() + "/" + "FP" + "1";
    }

    public String toRtosPromString() {
        return toScString() + "/" + "FP" + "0";
    }

    /**
     * Six display columns: slot, power, description, role, test status and a fixed placeholder.
     */
    public String[] getHpuData() {
        String[] data = new String[6];
        data[0] = getSlotString();
        data[1] = getPowerString();
        data[2] = "System Controller";
        if (isMaster())
            data[3] = "Main";
        else
            data[3] = "Spare";
        data[5] = "-        ";
        data[4] = getTestString();

        return data;
    }

    public int getSlotId() {
        return slot + SC_SLOT_OFFSET;
    }

    public ScSelectPll getSelectPll() {
        return selectPll;
    }

    public void init() {
    }

    /**
     * Failures of the CBH or the I2C switch mark the board failed and abort the probe. Sensor,
     * voltage and CSR failures are only printed, and the affected device is left unregistered with
     * the environmental database.
     */
    public void probe() throws HpuFailedException {
        jtagInitialize();
        EnvironmentalDB.registerDevice(this, sbbc,
                SensorTag.encodeTag(this, 1, 0, 3, 0), 1, 0, 0, 0, 10500,
                11500);
        try {
            cbh.probe();
            EnvironmentalDB.registerDevice(this, cbh,
                    SensorTag.encodeTag(this, 4, 0, 3, 0), 1, 0, 0, 0,
                    10500, 11500);
        } catch (FailedHwException e) {
            setTestStatus(FAILED_TEST);
            throw new HpuFailedException("ScHpu.probe: cbh.probe: "
                    + e.toString());
        }
        I2cSwitch swtch = ((HpuPlace) place).getSwitch();
        try {
            swtch.probe();
        } catch (CommException e) {
            setTestStatus(FAILED_TEST);
            throw new HpuFailedException("ScHpu.probe: swtch.probe: "
                    + e.toString());
        }
        try {
            temp0.probe();
            EnvironmentalDB.registerDevice(this, temp0,
                    SensorTag.encodeTag(this, 21, 0, 3, 0), 1, 0, 0, 0,
                    9000, 10000);
        } catch (CommException e) {
            StdIO.println("ScHpu.probe: temp0.probe: " + e.toString());
        }
        try {
            temp1.probe();
            EnvironmentalDB.registerDevice(this, temp1,
                    SensorTag.encodeTag(this, 21, 0, 3, 1), 1, 0, 0, 0,
                    9000, 10000);
        } catch (CommException e) {
            StdIO.println("ScHpu.probe: temp1.probe: " + e.toString());
        }
        try {
            temp2.probe();
            EnvironmentalDB.registerDevice(this, temp2,
                    SensorTag.encodeTag(this, 21, 0, 3, 2), 1, 0, 0, 0,
                    9000, 10000);
        } catch (CommException e) {
            StdIO.println("ScHpu.probe: temp2.probe: " + e.toString());
        }
        try {
            voltage.probe();
            // nominal value with a window of -10% .. +10%
            EnvironmentalDB.registerDevice(this, this,
                    SensorTag.encodeTag(this, 21, 0, 5, 0), 1, 1, DC15V_NOM,
                    (int) (DC15V_NOM * 0.90000000000000002D),
                    (int) (DC15V_NOM * 1.1000000000000001D));
            EnvironmentalDB.registerDevice(this, this,
                    SensorTag.encodeTag(this, 21, 0, 7, 0), 1, 2, DC33V_NOM,
                    (int) (DC33V_NOM * 0.90000000000000002D),
                    (int) (DC33V_NOM * 1.1000000000000001D));
            EnvironmentalDB.registerDevice(this, this,
                    SensorTag.encodeTag(this, 21, 0, 8, 0), 1, 4, DC50V_NOM,
                    (int) (DC50V_NOM * 0.90000000000000002D),
                    (int) (DC50V_NOM * 1.1000000000000001D));
        } catch (CommException e) {
            StdIO.println("ScHpu.probe: voltage.probe: " + e.toString());
        }
        try {
            csr.probe();
        } catch (FailedHwException e) {
            StdIO.println("ScHpu.probe: csr.probe: " + e.toString());
        }
    }

    /**
     * The CBH is tested and then prepared; only when both succeed is the board marked passed and
     * turned on.
     */
    public void test() throws HpuFailedException {

        int count = 0;

        try {
            cbh.test();
        } catch (FailedHwException e) {
            setTestStatus(FAILED_TEST);
            throw new HpuFailedException("ScHpu.test: cbh.test: "
                    + e.toString());
        }
        try {
            cbh.prepare(this);
        } catch (FailedHwException e) {
            setTestStatus(FAILED_TEST);
            throw new HpuFailedException("ScHpu.test: cbh.prepare: "
                    + e.toString());
        }

        setTestStatus(PASSED_TEST);
        setState(ON);
    }

    /**
     * The handler is attached only while this controller is master (see setMaster). Any level
     * other than ACFAIL is just logged.
     */
    public void handle(int sbbcIntLevel, int intFlag, long timeStamp) {

        if (sbbcIntLevel == SbbcInterrupts.ACFAIL) {
            checkPsStatus(timeStamp);
        } else {
            Chassis.logWarningSC("Unexpected interrupt received: "
                    + sbbcIntLevel);
        }
    }

    public boolean needNewThread() {
        return false;
    }

    public void handleUrgentMsg(int urgentMessageType,
            int urgentMessageParameter, long timeStamp) {
        Chassis.logWarningSC("Unexpected message received: "
                + urgentMessageType + ", message " + urgentMessageParameter);
    }

    /**
     * Runs with task preemption locked; the unlock in finally releases it on every path, including
     * exceptions.
     */
    public void checkPsStatus(long timeStamp) {
        try {
            Util.taskLock();

            int psStatus = sbbc.getPsStatus();
            // Keeps the low 8 status bits so they can be compared with the all-ones value 255.
            psStatus &= 255;

            // a cleared bit marks a power supply that needs attention
            if (psStatus != ALL_PS_OK) {
                // Polling starts on any cleared bit. Only bits 0 to 5 are mapped to supplies, so a
                // cleared bit 6 or 7 keeps polling going without notifying any supply. For
                // example, status 0xFB clears bit 2, so the supply in position 2 is notified.
                startPsPolling();
                for (int psPos = 0; psPos < MAX_PS; psPos++) {
                    if ((psStatus & 1 << psPos) == 0) {
                        PsHpu hpu = (PsHpu) PlaceHelper
                                .findPlace(SlotTypes.POWER_SUPPLY_CLASS, psPos).getHpu();
                        // A position with no board gives a null Hpu and is skipped.
                        if (hpu != null) {
                            hpu.handleInterrupt(timeStamp);
                        }
                    }
                }
            } else {
                // With every supply good, the interrupt takes over from polling again.
                if (!debugPollingMode) {
                    stopPsPolling();
                    enablePsInterrupts();
                }
            }
        } catch (CommException e) {
            // If the status cannot be read, polling continues, so the read is retried at the next
            // interval.
            startPsPolling();
        } finally {
            Util.taskUnlock();
        }
    }

    /**
     * Clears the ACFAIL interrupt before enabling it.
     */
    private void enablePsInterrupts() {
        SbbcInterrupts.clear(SbbcInterrupts.ACFAIL);
        SbbcInterrupts.setEnable(SbbcInterrupts.ACFAIL, true);
    }

    /**
     * Calling this more than once schedules only one task.
     */
    public synchronized void startPsPolling() {
        if (psPollingTask == null) {
            psPollingTask = new PsStatusPollTask();
            PsHpu.addPollingTask(psPollingTask, PS_STATUS_CHECK_INTERVAL);
        }
    }

    /**
     * Resetting the field lets a later startPsPolling schedule a new task.
     */
    public synchronized void stopPsPolling() {
        if (psPollingTask != null) {
            psPollingTask.cancel();
            psPollingTask = null;
        }
    }

    public String toString() {
        return description + " Slot " + slot;
    }

    /**
     * Has no effect on this board. Because getPower always returns true here, initAllLeds and
     * getClockData always take their powered branches.
     */
    public void setPower(int which, boolean state)
            throws HpuFailedException, IllegalParameterException {
    }

    public void setPower(boolean state) throws HpuFailedException {
        setPower(CHANNEL_ALL, state);
    }

    public boolean readPower(int whichRail) throws HpuFailedException,
            IllegalParameterException {
        return true;
    }

    public boolean readPower() throws HpuFailedException {
        return true;
    }

    public boolean getPower(int whichRail) {
        return true;
    }

    public boolean getPower() {
        return getPower(CHANNEL_ALL);
    }

    public void setMargin(int whichRail, int amount) throws HpuFailedException {
    }

    public void setMargin(int amount) throws HpuFailedException {
        setMargin(CHANNEL_ALL, amount);
    }

    public int getMargin(int whichRail) throws HpuFailedException {
        // No margin is applied on this board.
        return 0;
    }

    public int getMargin() throws HpuFailedException {
        return getMargin(CHANNEL_ALL);
    }

    public int getOutputVoltage(int whichVoltage) throws HpuFailedException {
        return voltage.getOutputVoltage(whichVoltage);
    }

    /**
     * Reads voltage channel 0.
     */
    public int getOutputVoltage() throws HpuFailedException {
        return getOutputVoltage(0);
    }

    public int getStatus(int which) throws HpuFailedException {
        return 0;
    }

    public int getStatus() throws HpuFailedException {
        return 0;
    }

    /**
     * Static role switch. A master attaches the ScHpu held by ScApp as the ACFAIL handler before
     * enabling the interrupt. A spare disables the interrupt before detaching, so no interrupt
     * arrives during the detach.
     */
    public static void setMaster(boolean master) {
        isMaster = master;
        roleSet = true;
        FailoverTodData.setOldRole(master);
        if (master) {
            SbbcInterrupts.attach(SbbcInterrupts.ACFAIL,
                    ScApp.getScHpu());
            SbbcInterrupts.setEnable(SbbcInterrupts.ACFAIL, true);
        } else {
            SbbcInterrupts.setEnable(SbbcInterrupts.ACFAIL, false);
            SbbcInterrupts.detach(SbbcInterrupts.ACFAIL,
                    ScApp.getScHpu());
        }
        OtherSC.setMaster(master);
    }

    public static boolean isMaster() {
        return isMaster;
    }

    public static boolean decisionDone() {
        return roleSet;
    }

    public int getPowerLoad() {
        return 100;
    }

    /**
     * Returns 0 when the CSR is not yet created (before fillHpu) or cannot be read.
     */
    public int getLeds() {
        int color = 0;
        if (csr != null) {
            try {
                color = csr.getLeds();
            } catch (FailedHwException hwf) {
            }
        }
        return color;
    }

    /**
     * The chassis LED view is refreshed only after a successful write; write failures are ignored.
     */
    public void setLeds(int bootColor, int ready, int global) {
        if (csr != null) {
            try {
                csr.setLeds(bootColor, ready, global);
                Chassis.getInstance().updateLeds();
            } catch (FailedHwException hwf) {
            }
        }
    }

    /**
     * Arguments are boot color, ready, global. Powered gives (1,3,0); unpowered gives (0,0,1)
     * after a successful post process and (0,3,1) otherwise.
     */
    public void initAllLeds(boolean successfulPostProcess) {
        try {
            if (getPower()) {
                csr.setLeds(1, 3, 0);
            } else {
                if (successfulPostProcess)
                    csr.setLeds(0, 0, 1);
                else {
                    csr.setLeds(0, 3, 1);
                }
            }
            Chassis.getInstance().updateLeds();
        } catch (FailedHwException hwf) {
            setTestStatus(FAILED_TEST);
            String msg = csr.csrPathName() + "ScHpu.initAllLeds: ";
            StdIO.println(msg + hwf);
        }
    }

    /**
     * Returns null on success, or a message string on failure. When asserting reset, the clock is
     * forced to this controller's slot first, and the other controller's LEDs are set only if
     * forcing the clock reported no message. The returned clock message may be non-null even
     * though the reset itself went through. Any exception returns before OtherSC is notified.
     */
    public static String resetOtherSc(boolean reset) {
        try {
            other.resetOtherSc(reset);
        } catch (I2cException e) {
            return Msg.get("share.Exception", new Object[] { e.toString() });
        }
        if (reset) {

            int clockNeeded = -1;
            int scSlotId;
            try {
                scSlotId = ScSbbcAsic.getInstance().getScSlotId();
            } catch (CommException e) {
                return Msg.get("share.CommException",
                        new Object[] { e.getMessage() });
            }
            String clockMsg = ClockFailover.forceClock(scSlotId);
            try {
                other.takeControl();
                if (clockMsg == null) {
                    csrOther
                            .setLeds(0, 3, 1);
                }
            } catch (CommException e) {
                return Msg.get("share.CommException",
                        new Object[] { e.getMessage() });
            } catch (FailedHwException e) {
                return Msg.get("share.Exception", new Object[] { e.toString() });
            }
            OtherSC.reset(reset);

            return clockMsg;
        }
        OtherSC.reset(reset);
        return null;
    }

    /**
     * Any failure returns false before the forced clock is released and before OtherSC is told the
     * reset was lifted.
     */
    public static boolean unResetOtherSc() {
        try {
            other.takeControl();
            csrOther.setLeds(1, 3, 0);
            other.unResetOtherSc();
        } catch (I2cException e) {
            return false;
        } catch (CommException e) {
            return false;
        } catch (FailedHwException e) {
            return false;
        }
        ClockFailover.releaseClock();
        OtherSC.reset(false);
        return true;
    }

    /**
     * A failed I2C read reports false, so "unreadable" looks the same as "not running".
     */
    public static boolean getOtherPower() {
        boolean isOtherOn = false;
        try {
            isOtherOn = other.isOtherScRunning();
        } catch (I2cException e) {
        }
        return isOtherOn;
    }

    /**
     * Writes the fault pattern to the other controller's CSR; failures are silently ignored, as in
     * unsetFaultLed.
     */
    public void setFaultLed() {
        try {
            csrOther.setLeds(3, 1, 0);
        } catch (FailedHwException e) {
        }
    }

    public void unsetFaultLed() {
        try {
            csrOther
                    .setLeds(3, 0, 0);
        } catch (FailedHwException e) {
        }
    }

    public TimingReg[] getTimingRegs() {
        return ScSbbcAsic.getTimingRegs();
    }

    /**
     * One value per SBBC timing register, in the same order; an empty register table gives an
     * empty array.
     */
    public static int[] getSepromTimingValues() {
        TimingReg[] timingRegs = ScSbbcAsic.scSbbcTimingRegs;
        int[] timingArray = new int[timingRegs.length];
        for (int i = 0; i < timingRegs.length; i++) {
            timingArray[i] = timingRegs[i].getSepromTimingValue();
        }
        return timingArray;
    }

    /**
     * Five columns: slot, status of clock 0, status of clock 1, selected source, and automatic
     * switching. Each clock status starts as OK and is overwritten only if the read throws:
     * hardware failure gives Failed, and a board failure gives "-". A manual override is shown as
     * switching Disabled.
     */
    public String[] getClockData() {
        String[] data = new String[5];
        data[0] = getSlotString();
        if (getPower()) {
            try {
                data[1] = Msg.getMessage("share.OK");
                selectPll.getClockStatus(0);
            } catch (FailedHwException e) {
                data[1] = Msg.getMessage("share.Failed");
            } catch (HpuFailedException e) {
                data[1] = "-";
            }
            try {
                data[2] = Msg.getMessage("share.OK");
                selectPll.getClockStatus(1);
            } catch (FailedHwException e) {
                data[2] = Msg.getMessage("share.Failed");
            } catch (HpuFailedException e) {
                data[2] = "-";
            }
            try {
                if (selectPll.getSelectedClock() == 1)
                    data[3] = "SSC1";
                else
                    data[3] = "SSC0";
            } catch (FailedHwException e) {
                data[3] = "-";
            }
            if (selectPll.getManOverride()) {
                data[4] = Msg.getMessage("share.Disabled");
            } else {
                data[4] = Msg.getMessage("share.Enabled");
            }
        } else {
            data[1] = "-";
            data[2] = "-";
            data[3] = "-";
            data[4] = "-";
        }
        return data;
    }

    public ScAppFlash getScAppFlash() {
        return scFlashProm;
    }

    /**
     * Returns a copy, so callers can walk the list while connections register or unregister.
     */
    public static Vector getConnections() {
        return (Vector) connections.clone();
    }

    public static void registerConnection(Connection connection) {
        synchronized (connections) {
            connections.add(connection);
        }
    }

    public static void unregisterConnection(Connection connection) {
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    /**
     * Searches round-robin for an id from 1 to 12 that no current connection holds. For example,
     * with nextId 12 and ids 1 and 2 in use, it wraps to 1, skips 1 and 2, and returns 3. Every
     * registered connection is assumed to be a TelnetProtocol.
     */
    public static int getAvailableConnectionId() {
        int count = connections.size();
        synchronized (connections) {
            // advance round-robin through 1..12 until an unused id is found
            do {
                nextId += 1;
                if (nextId > MAX_CONNECTIONS) {
                    nextId = 1;
                }
                boolean foundFree = true;
                for (int cnt = 0; cnt < count; cnt++) {
                    if (((TelnetProtocol) connections.elementAt(cnt))
                        .getConnectionId() == nextId) {
                        foundFree = false;
                        break;
                    }
                }
                if (foundFree)
                    break;
            }while (true);
            return nextId;
        }
    }

    /**
     * Scheduled by startPsPolling every PS_STATUS_CHECK_INTERVAL until stopPsPolling cancels it.
     * Each run passes the current clock tick as the timestamp.
     */
    private class PsStatusPollTask extends ScTimerTask {

        private PsStatusPollTask() {
        }

        public void run() {
            checkPsStatus(Clock.getTick());
        }
    }

}

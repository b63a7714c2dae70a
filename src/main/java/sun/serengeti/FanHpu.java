package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SepromSection;
import sun.serengeti.seprom.dfru.DynFruEvent;
import sun.serengeti.seprom.records.SepromFanTray;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.ScTimerTask;
import sun.serengeti.vxworks.Clock;

/**
 * Class representing a Fan FRU in Serengeti. Each Fan board contains up to 6
 * rotors organized into three banks of two rotors each.
 */
public class FanHpu extends Hpu {
    /** Delay before fan status is reported after the fans are turned on (15s) */
    public static final int ENV_DELAY = 15000;

    /** Delay before checking for fan status change */
    private ScTimerTask statusDelayTask;

    /** Lock guarding statusDelayTask */
    private Object statusDelayTaskLock = new Object();

    /** CSR for the Fan FRU */
    private FanCsr csr;

    /** Fan mask for this Hpu */
    private int fanMask;

    public boolean hasFailed;

    private boolean grid0;
    private boolean grid1;

    private static boolean automaticFanControl = true;

    private static boolean debug = false;

    private static final byte EPROM_ADDR = 0;
    private static final byte STATUS1_ADDR = 1;
    private static final byte STATUS2_ADDR = 2;
    private static final byte SWITCH_ADDR = 7;

    private static final int MAX_LOAD_PER_ROTOR = 33;
    private static final int MAX_FAN_NUM = 4;

    /**
     * Fan banks of each fan tray type, indexed by HPU type.
     */
    public static final int[][] banks = //
    { //
        {}, //
            { 0, 2 }, // -> 0x33
            { 0, 1, 2 }, // -> 0x3f
            {},
            { 0, 1, 2 }, // -> 0x15
            { 2 }, // -> 0x20
            { 0, 1, 2 }, // -> 0x15
            { 0 }, // -> 0x03
            { 0 }, // -> 0x01
            { 1, 2 } // -> 0x18
    };

    /**
     * Each set bit is one rotor, and getPowerLoad() counts them. For example, 0x33 has bits 0, 1,
     * 4 and 5 set, which is 4 rotors. Keep each entry consistent with the banks row at the same
     * index.
     */
    public static final int[] fanMasks = //
    { //
            0x00, //

            0x33, // 4 Rotors
            0x3f, // 6 Rotors

            0x00,

            0x15, // 3 Rotors
            0x20, // 1 Rotor

            0x15, // 3 Rotors
            0x03, // 2 Rotors
            0x01, // 1 Rotor
            0x18 // 2 Rotors
    };

    /**
     * Start-up delay handed to Fan2Csr when the SEPROM holds no SepromFanTray record. Otherwise
     * the record's own startUpDelay is used.
     */
    public static int startUpDelay = 512;

    /**
     * Built once by getFanList() and never rebuilt, so fan places added later are not seen.
     */
    public static FanNode[] fanList = null;

    /**
     * Recovery state is shared by all fan trays. It is changed only inside the synchronized static
     * methods setRecoveryMode and adjustFanSpeed.
     */
    private static boolean recoveryMode = false;
    private static boolean countDownMode = false;
    /**
     * Tick at which the temperature was last reported back in range. Compared with FAN_COUNT_DOWN
     * in setRecoveryMode.
     */
    private static long okTempTime = Clock.getTick();
    /** countdown delay in clock ticks from ok temp until recovery mode can be turned off */
    public final static long FAN_COUNT_DOWN = Clock.ms2ticks(2 * 60 * 1000); //2 min

    /**
     * Per-place bookkeeping that survives removal of the HPU. alreadyWarned makes each problem get
     * logged once until the fan is seen running again.
     */
    static class FanNode {
        public Place place;
        public int slot;
        public boolean alreadyWarned;

        FanNode(Place place) {
            this.place = place;
            this.slot = place.getSlot();
            this.alreadyWarned = false;
        }
    }
	    
    /**
     * Indexes into the array returned by getFansInfo. INFO_SIZE must stay one more than the
     * largest index.
     */
    static final int INFO_SIZE = 5;
    static final int HAS_POWER = 0;
    static final int SPD_HIGH = 1;
    static final int SPD_LOW = 2;
    static final int SPD_UNKNOWN = 3;
    static final int FAN_COUNT = 4;
    
	public static boolean setDebug(boolean enable) {
		debug = enable;
		return enable;
	}
	
    /* enable or disable the automatic fan speed adjustment */
    public static void setAutomaticFanControll(boolean enable) {
    	automaticFanControl = enable;
    }

    /**
     * Create a representation of a platform specific Fan object
     * 
     * @param dev
     *            Seprom access associated with this Hpu
     * @param slot
     *            The slot number of this Hpu
     */
    public FanHpu(SepromOps dev, int slot) {
        super(dev, slot);
    }

    /**
     * This method is used by Hwdb to add sub-nodes to the passed in node. These
     * sub-nodes are generated by this Hpu.
     * 
     * @param parent Node to add sub-nodes to
     */
    @Override
	public void fillHpu(TreeNode parent) {
        Seprom seprom = ((HpuPlace) place).getSeprom();
        I2cSwitch swtch = ((HpuPlace) place).getSwitch();

        if (swtch == null) {
            throw new SoftwareError(
                    "FanHpu.fillHpu: ASSERTION FAILED: swtch == null");
        }
        if (seprom == null) {
            throw new SoftwareError(
                    "FanHpu.fillHpu: ASSERTION FAILED: seprom == null");
        }

        TreeHelper.add(parent, swtch);
        TreeHelper.add(parent, seprom);
    }

    /**
     * Report the HPU data
     * 
     * @return A string representation of the HPU. The strings identify the Slot
     *         number, Power status and Fan speed
     */
    public String[] getHpuData() {
        // ds[4] is always filled below, so every element is set except ds[2], ds[3] and ds[5],
        // which take fixed defaults first.
        String ds[] = new String[6];
        ds[0] = getSlotString();
        ds[1] = "Off";
        ds[2] = "Fan Tray";
        ds[3] = "-        ";
        ds[5] = "-        ";

        if (hasPower()) {
            ds[1] = getPowerString();

            try {
                // 0 means off, 1 low and 2 high. -1 comes back when the read permit wait is
                // interrupted; it falls through and keeps the "-" text.
                int fan_speed = getFanSpeed();
                if (fan_speed == FanCsr.SPEED_LOW) {
                    ds[3] = "Low Speed";
                } else if (fan_speed == FanCsr.SPEED_HIGH) {
                    ds[3] = "High Speed";
                }
            } catch (Exception e) {
                // Error while getting fan speed
                setTestStatus(FAILED_TEST); // set failed
                Chassis.logErrorSC(this + ": " + e.toString());
                ds[3] = "Unknown Speed";
            }
        } else {
            // Without power the fans are not considered failed
            setTestStatus(NOT_TESTED); // reset status to OK
            ds[3] = "-        ";
        }

        if (!isHealthy()) {
            ds[4] = getTestString();
        } else {
            ds[4] = "OK       ";
        }

        return ds;
    }

    /**
     * Reports On whenever the CSR speed is non-zero. A read failure marks the tray failed and
     * returns "Unk" instead of throwing.
     */
    @Override
	public String getPowerString() {
        try {
            if (getFanSpeed() != FanCsr.SPEED_OFF) {
                return "On";
            } else {
                return "Off";
            }
        } catch (Exception e) {
            setTestStatus(FAILED_TEST);
            Chassis.logErrorSC(this + ": " + e.toString());
            return "Unk";
        }
    }

    /**
     * Create a {@link ScTimerTask} object and schedule it for execution in
     * ENV_DELAY milliseconds. Until it expires, fan status is not read from
     * the CSR. Also registers this Hpu for environmental monitoring.
     */
    public void registerEnvironmentals() {
        final FanHpu me = this;

        // create and schedule a delayed boolean flag
        ScTimerTask s = new ScTimerTask() {
            @Override
			public void run() {
                synchronized (me.statusDelayTaskLock) {
                    me.statusDelayTask = null;
                }
            }
        };

        // The check and the store share one lock. A second call while a delay is pending returns
        // without scheduling a second task or registering the device twice.
        synchronized (statusDelayTaskLock) {
            if (statusDelayTask != null) {
                return;
            }
            statusDelayTask = s;

            FailoverThread.getInstance().getTimer().schedule(s, ENV_DELAY);

            // now start the environmental monitoring
            // Arguments are (EventSource,EnvironmentalMonitor,SensorTemplate,
            // after,warning,critical,initialDelay,samplingRate)
            EnvironmentalDB.registerDevice(this, me, SensorTag
                    .encodeTag(this, SensorTag.PART_FAN, 0, SensorTag.TYPE_COOLING, 0), 1, 0, 0,
                    0, 0);
        }
    }

    /**
     * Used to cancel a fan status delay task. Basically calls cancel() on the
     * ScTimerTask object and sets it to null.
     * 
     * @return Result of ScTimerTask.cancel(). True iff the task was scheduled
     *         to run previously and has not started executing yet
     */
    public boolean cancelFanStatusDelayTask() {
        // The task is cleared even if cancel() returns false, so a task already running only sets
        // an already null field.
        synchronized (statusDelayTaskLock) {
            if (statusDelayTask != null) {
                ScTimerTask s = statusDelayTask;
                statusDelayTask = null;
                return s.cancel();
            } else {
                return false;
            }
        }
    }

    /**
     * This call throws an exception if there is an error in programming the hw
     */
    @Override
	public void probe() throws HpuFailedException {
        I2cSwitch i2cswitch;
        final int i2cbus;
        SepromFanTray st;
        ScSbbcAsic sbbc = ScSbbcAsic.getInstance();

        i2cbus = getI2cBus();

        // Probe for the i2c switch on the Fan HPU
        i2cswitch = ((HpuPlace) place).getSwitch();
        try {
            i2cswitch.probe();
        } catch (CommException e) {
            throw new HpuFailedException();

        }

        // check dynamic section first then static
        st = null;

        // A SepromFanTray record in the dynamic section takes precedence over one in the static
        // section. With neither present, the built-in banks and fanMasks tables are used, keyed by
        // HPU type.
        SepromSection s = getSepromDynamicContents();
        if (s != null) {
            st = (SepromFanTray) s.getSepromRecord(SepromFanTray.class);
        }

        if (st == null) {
            s = getSepromStaticContents();
            if (s != null) {
                st = (SepromFanTray) s.getSepromRecord(SepromFanTray.class);
            }
        }

        int[] fan_banks;
        int start_delay, hpu_type;
        if (st == null) {
            // Only the low byte of the full type selects the table row.
            hpu_type = getFullHpuType() & 0xff;
            fan_banks = banks[hpu_type];
            fanMask = fanMasks[hpu_type];
            start_delay = startUpDelay;
        } else {
            fanMask = st.getFanMask();
            fan_banks = st.getFanBanks();
            start_delay = st.startUpDelay;
        }

        // Check if the HPU already has a CSR
        if (csr == null) {

            // ---------------------------------------------------------------
            // Add a CSR object to the FRU
            // ---------------------------------------------------------------
            // Use a Fan2Csr if the device at OUTPUT_ADDR answers, otherwise a FanCsr
            final byte OUTPUT_ADDR = 0x04;
            // The test read decides the CSR class: any I2cException at OUTPUT_ADDR falls back to
            // the older FanCsr. The CSR is created and added to the Hwdb tree only once per Hpu;
            // later probes reuse it.
            Pcf8574 pcf = new Pcf8574(sbbc, i2cbus, OUTPUT_ADDR);
            try {
                pcf.read();
                csr = new Fan2Csr(sbbc, i2cbus, STATUS2_ADDR,
                        OUTPUT_ADDR, fan_banks, fanMask, start_delay);
            } catch (I2cException e) {
                csr = new FanCsr(sbbc, i2cbus, STATUS1_ADDR, STATUS2_ADDR, fanMask);
            }

            TreeNode root = Hwdb.getInstance();

            // add test element to the board
            TreeNode tn = new TreeNode(csr);
            root.findNode(this).add(tn);
        }
        
        try {
            csr.probe();
        } catch (Exception e) {
            setTestStatus(FAILED_TEST); // set failed
            throw new HpuFailedException("FanHpu.probe: " + e.getMessage());
        }
        
        // Record the grids that currently supply power
        if (PowerManager.hasPower(0)) {
        	addGrid(0);
        }
        if (PowerManager.hasPower(1)) {
        	addGrid(1);
        }

        // now perform some initial tests
        // Check if the full HPU Type is unknown
        if (getFullHpuType() == 0) {
            setTestStatus(FAILED_TEST);
            throw new HpuFailedException(Msg.getMessage("FanHpu.unknownFru"));
        }

        // If the fan speed cannot be read, mark the tray failed and return
        int speed;
        try {
            speed = csr.getFanSpeed();
        } catch (FailedHwException e) {
            Chassis.logErrorSCProc("FanHpu.probe: " + e);
            setTestStatus(FAILED_TEST);
            return;
        }

        // Test status 0 with state 1 means off. Status 2 with state 2 means running. setState(2)
        // also sets powerState, which getFanSpeed() requires before it reads the CSR.
        if (speed == FanCsr.SPEED_OFF) { // Fans already off
            setTestStatus(NOT_TESTED);
            setState(OFF);
        } else {
            setTestStatus(PASSED_TEST);
            setState(ON);
        }
    }

    /**
     * Get the power load
     * 
     * @return power load in Watts
     */
    public int getPowerLoad() {
        // Watts are 33 per rotor bit in fanMask. For example, 0x33 gives 4 × 33 = 132 W and 0x3f
        // gives 6 × 33 = 198 W. The unsigned shift ends the loop even if bit 31 is set.
        int rotor_cnt = 0;
        int fan_mask = fanMask; // do not modify fan mask 

        while (fan_mask != 0) {
            if (0x1 == (fan_mask & 0x1)) {
                rotor_cnt++;
            }
            fan_mask = fan_mask >>> 1; // logical shift toward right by 1
        }

        return (rotor_cnt * MAX_LOAD_PER_ROTOR);
    }

    /**
     * Set the speed of the fan
     * 
     * @param speed
     *            Speed to set the fan(s)
     */
    public void setFanSpeed(int speed) throws FailedHwException {
        if (csr == null) {
            throw new FailedHwException("Uninitialized CSR");
        }

        try {
            // The write permit is released in the finally block on every path, including the early
            // return when the speed already matches.
            getWritePermit();

            int fan_speed = csr.getFanSpeed();
            if (fan_speed == speed) {
                return; // already done
            }

            if (speed == FanCsr.SPEED_OFF) { // turning fans off
                // On power off, monitoring is unregistered and the status delay is cancelled
                // before the CSR is switched. This stops the environmental monitor sampling fans
                // that are stopping.
                EnvironmentalDB.unRegisterHpu(this);
                cancelFanStatusDelayTask();
                updateDynFruRec(DynFruEvent.FRU_UPDATE_POWER_OFF_EVENT);

                csr.setFanSpeed(speed);
                setLeds(Csr.LED_OFF, Csr.LED_KEEP, Csr.LED_ON);
                setState(OFF);
				
                if (isHealthy()) {
                	setTestStatus(NOT_TESTED);
                }
            } else if (fan_speed == FanCsr.SPEED_OFF) { // turning fans on in any speed
                setLeds(Csr.LED_ON, Csr.LED_OFF, Csr.LED_OFF);

                // Set the speed and register under the lock so that only
                // one ScTimerTask exists when getFanStatus is next called
                synchronized (statusDelayTaskLock) {
                    csr.setFanSpeed(speed);
                    registerEnvironmentals();
                }
                try {
                    // Re-probing after start-up refreshes the grid flags and test status. A
                    // failure is only logged, and the state still becomes 2.
                    probe();
                } catch (HpuFailedException ex) {
                    Chassis.logErrorSCProc(place + Msg.getMessage("FanHpu.colonSpace")
                            + ex.getMessage());
                }
                setState(ON);
                updateDynFruRec(DynFruEvent.FRU_UPDATE_POWER_ON_EVENT);
            } else { // change between running speeds
                csr.setFanSpeed(speed);
            }

            setChanged();
            notifyObservers(new SysEvent(this, SysEvent.EVENT_FAN, speed));
        } catch (FailedHwException ex) {
            setTestStatus(FAILED_TEST);
            Chassis.logErrorSCProc(place + Msg.getMessage("FanHpu.colonSpace")
                    + ex.getMessage());

            throw ex;
        } catch (InterruptedException ex) {
            Chassis.logErrorSC("FanHpu.setFanSpeed: " + ex);
        } finally {
            dropWritePermit();
        }
    }

    /**
     * Get the speed of the fan
     * 
     * @return returns the speed value
     */
    public int getFanSpeed() throws FailedHwException {
        try {
            getReadPermit();
            int speed = FanCsr.SPEED_OFF;
            // While the state is not 2, the speed is reported as 0 without touching the CSR.
            if (powerState) {
                if (csr == null) {
                    throw new FailedHwException("FanHpu.getFanSpeed: Uninitialized CSR");
                }
                speed = csr.getFanSpeed();
            }
            return speed;
        } catch (FailedHwException ex) {
            setTestStatus(FAILED_TEST);
            // Any CSR failure marks the tray failed before the exception is rethrown with this
            // method's prefix.
            throw new FailedHwException("FanHpu.getFanSpeed: " + ex.toString());
        } catch (InterruptedException ex) {
            Chassis.logErrorSC("FanHpu.getFanSpeed: " + ex);
            return FanCsr.SPEED_UNKNOWN;
        } finally {
            dropReadPermit();
        }
    }

    /**
     * Get the fan status
     * 
     * @return returns the status value
     */
    public int getFanStatus() throws FailedHwException {
        int status = 0;

        if (csr == null) {
            throw new FailedHwException("Uninitialized CSR");
        } else {
            // Status is read under the same lock the timer task uses. While the ENV_DELAY window
            // after power on is open, this returns 0, so spin-up is not seen as a rotor fault.
            synchronized (statusDelayTaskLock) {
                if (statusDelayTask == null) {
                    try {
                        status = csr.getFanStatus();
                    } catch (FailedHwException e) {
                        setTestStatus(FAILED_TEST);
                        throw e;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Return the name of the FRU type in string format
     * 
     * @return String form slot number
     */
    @Override
	public String toString() {
        return (description + " Slot " + slot);
    }
    
    
    /**
     * Powerup a FanHpu Hpu (means turn on fans)<br>
     * 
     * @throws InvalidOperationException If the fans are not allowed to be powered on
     * @throws FailedHwException Initialization failed. Switch failed initialization
     */
    public void powerup() throws InvalidOperationException, 
                                 FailedHwException, 
                                 SoftwareError {
        // Signal 2 means power on is not allowed, 1 a hardware failure and -1 a software error.
        // Any other value is success.
        int signal = PowerManager.powerupClient(this);

        switch (signal){
        case PowerManager.NEEDPOWER: 
            throw new InvalidOperationException(InvalidOperationException.EXR_POWERONOFF_NEEDPOWER, this, 
                                                new Boolean(true)); 
        case PowerManager.HWFAILURE: 
            throw new FailedHwException("FanHpu.powerup: " + toString()); 
        case PowerManager.SOFTWARE_ERROR: 
            throw new SoftwareError("FanHpu.powerup: " + toString()); 
        default:
            return;
        }
    }


    /**
     * Set all powered fans to the given speed, or power them down if the
     * speed is 0. Returns a string listing the fan trays that failed.
     */
    private static String turnOnAllFans(int fanSpeed) {
        final String turnOnAllFansHeader = "FanHpu.turnOnAllFans : ";
        Chassis.getInstance();
        FanHpu[] fanList = (FanHpu[]) TreeHelper.getTypeArray("FanHpu");
        String listFailedCard = "";

        for (int i = 0; i < fanList.length; i++) {
            FanHpu fan = fanList[i];
            if (PowerManager.isFanPoweredup(fan)) {
                // means fan HPu. power is already on 
                try {
                    if (fanSpeed != FanCsr.SPEED_OFF) {    // turn on the fans 
                        // A fan that has power but is stopped is not started here. It is fully
                        // powered down and taken offline instead.
                        if (fan.getFanSpeed() == FanCsr.SPEED_OFF) { // powered but not running: take it offline
                            EnvironmentalDB.unRegisterHpu(fan);
                            fan.cancelFanStatusDelayTask();
                            fan.updateDynFruRec(DynFruEvent.FRU_UPDATE_POWER_OFF_EVENT);
                            
                            try {
                                // Errors are ignored here because the client is powered down on
                                // the next line anyway.
                                fan.csr.setFanSpeed(FanCsr.SPEED_OFF);
                            } catch (FailedHwException ex) {
                            }
                            PowerManager.powerdownClient(fan);
                            fan.setState(OFF);
                            
                            if (fan.isHealthy()) {
                                fan.setTestStatus(NOT_TESTED);
                            }
                            Chassis.logErrorSC(Msg.getMessage(
                                            "FanHpu.errorStatePowerOff", new Object[] { fan.place }));
                            fan.setChanged();
                            fan.notifyObservers(new SysEvent(fan, SysEvent.EVENT_FAN, FanCsr.SPEED_OFF));
                        } else {
                            fan.setFanSpeed(fanSpeed);
                        }
                    } else {    // turn off the fans
                        PowerManager.powerdownClient(fan);
                    }
                } catch (FailedHwException ex) {
                    fan.setTestStatus(FAILED_TEST); 
                    Chassis.logErrorSCProc(fan + ": " + ex.toString());
                    listFailedCard += fan.hwPathname() + ": " + ex.getMessage() + Msg.eol;
                }
            }
        }

        return listFailedCard;
    }


    /**
     * Check the cooling capability of fan.
     * We consider that if the, at least, essential fans are ON, cooling, in such cases, is ok
     */
    public static boolean checkFanCooling() {
    	return checkFanCooling(-1);
    }
    
    public static boolean checkFanCooling(int excludeSlot) {
        // When "aft-mode" is true, cooling is always reported as sufficient. A missing property
        // counts as false.
        Boolean b = NvciHelper.getBoolean("aft-mode");
        if (b != null && b.booleanValue()) {
            return true;
        }

        Chassis c = Chassis.getInstance();
        // excludeSlot counts that slot as not running, so this answers whether cooling would still
        // hold without it. For example, with 2 low, 1 high and minFansReqd = 3, excluding a
        // running slot gives 2 < 3, so the result is false.
        int[] info = getFansInfo(excludeSlot); 

        return (info[SPD_LOW] + info[SPD_HIGH]) >= c.minFansReqd;
    }
    
    /**
     * Get the number of rotors turning on the fan board.
     */
    private int getRotors() throws FailedHwException {
        Chassis.getInstance();
        int nRotors = 0;
        int speed = getFanSpeed();
        int status = getFanStatus();

        // Speed is checked after the status read, so a status read failure throws even when the
        // fans are off.
        if (speed == FanCsr.SPEED_OFF) return 0;
        
        // This counts the bits where fanMask and the status differ. For example, mask 0x33 with
        // status 0x01 gives 0x32, which is 3 rotors.
        int fm = fanMask ^ status;
        while (fm != 0) {
            boolean test = ((fm & 1) == 1);
            fm >>= 1;
            if (test) nRotors++;
        }
        return nRotors;
    }

    /**
     * Get this Hpu's System LED value
     * 
     * @return Current LED state
     */
    public int getLeds() {
        int value = 0;
        if (csr != null) {
            try {
                value = csr.getLeds();
            } catch (FailedHwException e) {
                // LED read failures are ignored and report 0.
                ;
            }
        }
        return value;
    }

    /**
     * Set the system LEDs of this fan Hpu
     * 
     * @param speed
     *            Constant specifying the speed of the LED blink (if blink is
     *            chosen)
     * @param blinkLedColor
     *            Constant specifying which LED to blink (if blink is chosen)
     * @param leds
     *            Constant specifying the rotation of the LEDs
     */
    public void setLeds(int speed, int blinkLedColor, int leds) {
        if (csr != null) {
            try {
                csr.setLeds(speed, blinkLedColor, leds);

                Chassis.getInstance().updateLeds();
            } catch (FailedHwException e) {
                ;
            }
        }
    }

    /**
     * Initialize the system LEDs of this Fan HPU
     * 
     * @param init
     *            selects the LED setting used when the fans are off
     */
    public void initAllLeds(boolean init) {
        boolean yellow = false;
        String str_exc;

        if (csr == null) {
            return;
        }

        try {
            // A running tray gets setLeds(1, 3, 0). A stopped tray gets (0, 0, 1) at init, and
            // otherwise (0, 3, 1), the same setting setFanSpeed(0) uses.
            yellow = (csr.getFanSpeed() != FanCsr.SPEED_OFF);

            if (yellow) {
                csr.setLeds(Csr.LED_ON, Csr.LED_KEEP, Csr.LED_OFF);
            } else {
                if (init) {
                    csr.setLeds(Csr.LED_OFF, Csr.LED_OFF, Csr.LED_ON);
                } else {
                    csr.setLeds(Csr.LED_OFF, Csr.LED_KEEP, Csr.LED_ON);
                }
            }

            Chassis.getInstance().updateLeds();
        } catch (FailedHwException e) {
            setTestStatus(FAILED_TEST); // set failed
            str_exc = csr.csrPathName() + "FanHpu.initAllLeds: ";
            Chassis.logErrorSC(str_exc + e, 3, true, true);
        }
    }
    
    /**
     * Synchronized so that concurrent first callers build the list only once.
     */
    private static synchronized FanNode[] getFanList() {
        if (fanList == null) {
            Place[] placeList = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_FAN, false);
            fanList = new FanNode[placeList.length];
            for (int ix = 0; ix < placeList.length; ix++) {
                fanList[ix] = new FanNode(placeList[ix]);
            }
        }
        return fanList;
    }
    
	    
    /**
     * Perform check of all Fans
     */
    public static void checkAllFans() {
        FanNode[] fanList = getFanList();
        FanHpu fan;
        int fanSpeed;
        
        for (int ix = 0; ix < fanList.length; ix++) {
            FanNode fanNode = fanList[ix];
            fan = (FanHpu) fanNode.place.getHpu();
            fanSpeed = FanCsr.SPEED_OFF;
            
            try {
                // getFanSpeed is only called for a present, healthy fan. So fan is non-null inside
                // the catch, and an unhealthy fan keeps fanSpeed 0.
                if ((fan != null) && (fan.isHealthy())) {
                    fanSpeed = fan.getFanSpeed();
                }
            } catch (FailedHwException ex) {
                fan.setTestStatus(FAILED_TEST); 
                Chassis.logErrorSCProc("FanHpu.checkAllFans: " + ex.toString());
            }
            
            if (fan == null) {
                if (!fanNode.alreadyWarned) {
                    fanNode.alreadyWarned = true;
                    Boolean b = NvciHelper.getBoolean("aft-mode");
                    boolean aft_mode = b != null ? b.booleanValue() : false;

                    if (!aft_mode) {
                        Object[] msg_vec = { fanNode.place };
                        // Without grid power to the slot this is only a
                        // notice condition, not a warning.
                        if (!PowerManager.hasPower(2)) {
                            // Grid 2 is asked for here, unlike the 0 and 1 used elsewhere. Without
                            // it, an absent fan is only noticed if the place still reports
                            // present.
                            if (fanNode.place.isPresent()) {
                                Chassis.logNoticeSC(Msg.getMessage("share.noGridPowerNotice", 
                                        msg_vec));
                            }
                        } else {	
                            Chassis.logWarningSC(Msg.getMessage("share.notInstalledWarning", 
                                    msg_vec));
                            Chassis.logWarningSC(Msg.getMessage("share.redundantCoolingNotAvail"));
                        }
                    }
                }
            } else if (!fan.isHealthy()) {
                if (!fanNode.alreadyWarned) {
                    fanNode.alreadyWarned = true;
                    Chassis.logErrorSC("NOTICE: " + fanNode.place +
                            " detected failure");
                }
            } else if (fanSpeed == FanCsr.SPEED_OFF) {
                if(!fanNode.alreadyWarned) {
                    fanNode.alreadyWarned = true;
                    Chassis.logWarningSC("NOTICE: " + fanNode.place + " is powered off");
                }
            } else {
                // We are back to normal; warn again on the next problem
                if (fanNode.alreadyWarned) {
                    fanNode.alreadyWarned = false;
                }
            }
        }
        // Every periodic check ends by re-evaluating the chassis fan speed from the states just
        // gathered.
        adjustFanSpeed (null); 
    }
    
    /**
     * Record that this fan has power from the given grid
     * 
     * @param gridNumber grid 0 or grid 1
     */
    public void addGrid(int gridNumber) {
        // Only grids 0 and 1 are valid. Any other number is a SoftwareError, not a silent no-op.
        if ((gridNumber == 0) || (gridNumber == 1)) {
            synchronized (this) {
                if (gridNumber == 1) {
                    this.grid1 = true;
                } else {
                    this.grid0 = true;
                }
            }
        } else {
            throw new SoftwareError("FanHpu.addGrid: Illegal Grid number " + gridNumber);
        }
    }
    
    /**
     * Record that this fan has lost power from the given grid
     * 
     * @param gridNumber grid 0 or grid 1
     */
    public void removeGrid(int gridNumber) {
        if ((gridNumber == 0) || (gridNumber == 1)) {
            synchronized (this) {
                if (gridNumber == 1) {
                    this.grid1 = false;
                } else {
                    this.grid0 = false;
                }
            }
        } else {
            throw new SoftwareError("FanHpu.removeGrid: Illegal Grid number " + gridNumber);
        }    
    }
	    
    /**
     * Is that fan Hpu has power from at least one grid
     * 
     * @return value of check, true if power is on, otherwise false
     */
    public boolean checkDependents() {
        synchronized (this) {
            // True while at least one of the two recorded grids still powers the tray.
            if (this.grid0 || this.grid1) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    
	/**
	 * enable or disable the recovery mode.
	 * If the recovery mode is true, all fans are put into high speed.
	 * Once the recovery mode is passed to false, we start a count-down defined by FAN_COUNT_DOWN;
	 * when this delay is elapsed we turn the recovery mode off and adjust the fan speed again.
	 *
     * @param enable
     *            recovery mode flag
	 */
    public static synchronized void setRecoveryMode (boolean enable) {
    	// when it comes "true" the temperature is too high in the
    	// chassis, so we cancel any count-down

        if (enable) {
            // Hot again: any pending count-down is abandoned. The fans are only switched to high
            // on the transition into recovery, not on every call.
            countDownMode = false;
	    	
            if (!recoveryMode) {
                recoveryMode = true;
                adjustFanSpeed("FULL-COOLING ENGAGED");
            }
            return;
        }

        // the temperature is back in the accepted range, so we count down;
        // this debounces short temperature spikes
        if (countDownMode) {
            // Tick difference, so the recovery period ends only after FAN_COUNT_DOWN (2 minutes)
            // of consecutive in-range reports. Another over-temperature report in between restarts
            // the count.
            if (Clock.getTick() - okTempTime > FAN_COUNT_DOWN) {
            	// count down elapsed, leave recovery mode
                recoveryMode = false;
                countDownMode = false;
                adjustFanSpeed(null);
            }
            return;
        }

        // start the count-down
        okTempTime = Clock.getTick();
        countDownMode = true;

    }

    /**
     * return the recovery mode flag state 
     */
    public static boolean isInRecoveryMode() {
    	return recoveryMode;
    }
    
    /**
     * Turns the fans to high or low speed as appropriate,
     * unless we're running in aft mode.
     *
     * @param upAdj Reason for the fan speed change, logged if not null
     */ 
    public static synchronized void adjustFanSpeed (String upAdj) {
        String adjMsg = upAdj;
		
        Boolean b = NvciHelper.getBoolean("aft-mode");
        boolean aft_mode = b != null ? b.booleanValue() : false;
        if (aft_mode) {
            return;
        }

        if (!PowerManager.hasPower(0)
                && !PowerManager.hasPower(1)) {
            // no grid power at all
            return;
        }

        int[] fansInfo = getFansInfo();
        if (fansInfo[FAN_COUNT] == 0) {
        	// No fan at all on the box
            return;
        }

        // Outside recovery mode, with every counted fan known to be running, high-speed fans are
        // dropped to low. One absent, off or unreadable fan keeps the code on the high-speed path.
        if (!recoveryMode && (fansInfo[SPD_UNKNOWN] <= 0)) {
        	// Cooling is fine: bring fans running at high speed back to low speed
        	if (fansInfo[SPD_HIGH] > 0) {
        		// Manual control blocks only the step down to low. Turning fans high still
        		// happens.
        		if (!automaticFanControl) {
        			// user disables the fan speed adjustment
        			return;
        		}
        		if (adjMsg != null) {
        			Chassis.logMessageSC(adjMsg + ": turning fans low", 
							          Logger.LOG_ALERT, 
							          Logger.TO_ALL, true);
        		}
        		turnOnAllFans(FanCsr.SPEED_LOW);
        	} else if (adjMsg != null) {
        		Chassis.logMessageSC(adjMsg + ": fans are low", 
						          Logger.LOG_ALERT, 
						          Logger.TO_ALL, true);
        	}
        	
            return;
        }

        // Index 0 is HAS_POWER.
        if (fansInfo[HAS_POWER] < 1) {
        	// no powered fan at all
        	Chassis.logMessageSC("Cannot turn fans high: no grid power", 
						          Logger.LOG_ALERT, 
						          Logger.TO_ALL, true);
            return;
        }
        
        // The fans are already all high only when none are low and none are unknown.
        if ((fansInfo[SPD_LOW] <= 0) && (fansInfo[SPD_UNKNOWN] <= 0)) {
            if (adjMsg != null) {
                Chassis.logMessageSC(adjMsg + ": fans are already high", 
							          Logger.LOG_ALERT, 
							          Logger.TO_ALL, true);
            }
            return;
        }

        if (adjMsg != null) {
        	Chassis.logMessageSC(adjMsg + ": turning fans high", 
					          Logger.LOG_ALERT, 
					          Logger.TO_ALL, true);
        }
        turnOnAllFans(FanCsr.SPEED_HIGH);
        // Going high re-enables automatic control, so a later call can bring the fans back to low.
        setAutomaticFanControll(true);
    }
    
    /**
     * Check the whole chassis and return array with fans state of the configuration.
     * 
     * @return Array containing the counters of powered, low and high speed fans 
     */
    public static int[] getFansInfo() {
        return getFansInfo(-1);
    }
    
    /**
     * Check the whole chassis and return array with fans state of the configuration.
     * 
     * @param extSlot slot to count as not running
     * @return Array containing the counters of powered,low and high speed fans 
     */
    public static int[] getFansInfo(int extSlot) {
        FanNode[] fanList = getFanList();
        FanHpu faHpu;
        int r0, r1, r2, r3;  // Answers  
        r0 = r1 = r2 = r3 = 0;  // Initialize
        int count = 0;

        // r3 collects every slot that is not counted as running: excluded, absent, unpowered,
        // unhealthy, state -1, unreadable, or stopped. count includes only present, non-excluded
        // trays.
        for (int ix = 0; ix < fanList.length; ix++) {
            // the excluded slot is counted as not running
            if (fanList[ix].slot == extSlot) {
                r3++; 
                continue;
            }
            
            int fanSpeed;
            faHpu = (FanHpu) fanList[ix].place.getHpu();
            if (faHpu == null) {
                r3++;
                continue;
            }
            count++;

            if (!faHpu.hasPower()) {
            	// no power
                r3++;
                continue;
            }

            r0++; // has power

            if (!faHpu.isHealthy()) {
            	// not healthy
                r3++;
                continue;
            }
            
            if (faHpu.getState() == -1) {
                r3++;
                continue;
            }
            
            try {
                fanSpeed = faHpu.getFanSpeed();
            } catch (FailedHwException ex) {
                faHpu.setTestStatus(FAILED_TEST); 
                r3++;

                // A read failure is logged once per place until checkAllFans sees the fan running
                // again and clears the flag.
                if (!fanList[ix].alreadyWarned) {
                    fanList[ix].alreadyWarned = true;
					Chassis.logErrorSCProc(fanList[ix].place +
                            Msg.getMessage("FanHpu.colonSpace") +
                            ex.getMessage());
                }
                continue;
            }

            switch (fanSpeed) {
                case FanCsr.SPEED_LOW : // low
                    r2++;
                    break;
				case FanCsr.SPEED_HIGH :  // high
                    r1++;
                   break;
				// This also catches -1 from an interrupted read.
				default :	//  0 (off) or unknown
                    r3++;
                } // switch
		} // for loop
		
        if (debug) {
        	System.out.println("power="  + r0 +
                               " high="  + r1 +
                               " low="   + r2 +
                               " zero="  + r3 +
                               " len="   + fanList.length +
                               " count=" + count );
        }
		
        int[] ls = new int[INFO_SIZE];
        ls[HAS_POWER] = r0;
        ls[SPD_HIGH] = r1;
        ls[SPD_LOW] = r2;
        ls[SPD_UNKNOWN] = r3;
        ls[FAN_COUNT] = count;

        return ls;
    }
    
    @Override
	public void addToPowerManager() {
        super.addToPowerManager();
        try {
			// Power on failures other than InvalidOperationException are dropped here. The speed
			// read below decides whether monitoring starts.
			powerup();
        } catch (InvalidOperationException ex) {
        	Chassis.logErrorSC(this + ": " + ex.toString());
        } catch (FailedHwException ex) {
        } catch (SoftwareError ex) {
        }
		
        // -1 stays if the read throws. The finally block then sees neither 1 nor 2 and skips
        // registration.
        int speed = FanCsr.SPEED_UNKNOWN; 
		
        try {
            speed = getFanSpeed();
        } catch (FailedHwException ex) {
        } finally {
            if ((speed == FanCsr.SPEED_LOW) || 
            		(speed == FanCsr.SPEED_HIGH)) {
				// fans are running: start monitoring
				registerEnvironmentals();
            }
        }
    }

	/**
	 * set the fan state
	 * 
     * @param state
     *            the fan state
	 * @see Hpu.setState(int) for more about the states.
	 */
    @Override
	public void setState(int state) {
		// powerState is true only in state 2, and getFanSpeed() relies on it.
		this.powerState = (state == ON);
		super.setState(state);
	}
}

/*
 * Monitors and controls one power supply through a control/status register object that fillHpu
 * builds, so fillHpu must run before probe, init or any status read. probe checks the I2C switch
 * and registers sensor limits with the environmental database when the supply is on. It then
 * initializes the CSR and picks delays from its microcode version. handleInterrupt starts a fault
 * episode: it reads the primary status register, updates latched fault masks and logs transitions.
 * The episode keeps rescheduling itself on a timer shared by all instances until
 * checkInterruptStatus reports a clean supply. setPower keeps environmental registrations, dynamic
 * FRU records and observers in step with power changes.
 */
package sun.serengeti;

import sun.serengeti.beans.PropertyChangeListener;
import sun.serengeti.beans.PropertyChangeSupport;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.dfru.DynFruEvent;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.ScTimer;
import sun.serengeti.util.ScTimerTask;
import sun.serengeti.vxworks.Clock;

/**
 * Cached powerState, slot state and test status are shared by the polling path and by
 * setPower/readPower. The fault masks and tick deadlines below persist across the polls of one
 * interrupt episode and across episodes.
 */
public class PsHpu extends Hpu
				implements CurrentMonitor, PowerCtl, Temperature, VoltageMonitor {

	I2cSwitch swtch;
	PsCsr csr;
	/**
	 * One timer shared by every instance, created lazily under the class lock by addPollingTask or
	 * schedulePollingCycle.
	 */
	private static ScTimer interruptProcessor;
	private PropertyChangeSupport propertySupport;
	/**
	 * Latched conditions from the *_MODE bits below. While this is nonzero, checkInterruptStatus
	 * runs its detailed checks even on a clean read and attempts no recovery.
	 */
	private int failureModeMask;
	/**
	 * Latched secondary-register faults in the SECOND_* bits. This is a separate bit space from
	 * failureModeMask, so equal values such as 0x01 mean different faults.
	 */
	private int secondaryFailureModeMask;
	private static final int PRIMARY_OVERTEMP_MODE = 0x01;
	private static final int SECONDARY_OVERTEMP_MODE = 0x02;
	private static final int AC_FAILURE_MODE = 0x04;
	private static final int PRIMARY_SIDE_FAULT_MODE = 0x08;
	private static final int SECONDARY_SIDE_V1_FAULT_MODE = 0x10;
	private static final int SECONDARY_SIDE_V2_FAULT_MODE = 0x20;
	/**
	 * Each bit mirrors one SSR_* register bit under a different value; for example
	 * SSR_V1_REMOTE_SENSE_OPEN_FAULT_MASK 0x08 is tracked as 0x01.
	 */
	private static final int SECOND_REMOTEOPEN_FAULT_MODE = 0x01;
	private static final int SECOND_V1CURRENT_FAULT_MODE = 0x02;
	private static final int SECOND_V1HIVOLTAGE_FAULT_MODE = 0x04;
	private static final int SECOND_V1LOVOLTAGE_FAULT_MODE = 0x08;
	private static final int SECOND_V1POWER_FAULT_MODE = 0x10;
	private static final int SECOND_V2CURRENT_FAULT_MODE = 0x20;
	private static final int SECOND_V2HIVOLTAGE_FAULT_MODE = 0x40;
	private static final int SECOND_V2LOVOLTAGE_FAULT_MODE = 0x80;
	/**
	 * True from the first accepted interrupt until a poll finds no fault; handleInterrupt ignores
	 * new interrupts while it is set.
	 */
	private boolean processingInterrupt;
	private boolean lowlineOperation;
	private boolean V1ShutdownMode;
	private boolean acfailMode;
	/**
	 * powerState as captured when the episode began. The follow-up polls never refresh it, so
	 * every check in the episode compares against that starting state.
	 */
	private boolean wasOn;
	/**
	 * All three are tick deadlines. acfailTimeout ends the brownout window and
	 * primaryOvertempTimeout ends the cooldown, with 0 meaning not started. nextPowercycleRetry is
	 * the earliest tick for another recovery attempt, with 0 allowing one at once.
	 */
	private long acfailTimeout;
	private long primaryOvertempTimeout;
	private long nextPowercycleRetry;
	/**
	 * Pause passed to Util.sleep before each dynamic FRU record update in setPower. probe sets it
	 * from the microcode version; it stays at 0 for versions other than 0x23 and 0x24.
	 */
	private int writeDelay;
	/**
	 * Per-instance copies of the static defaults, read by getCurrentLimits and getMaxOutputPower.
	 * Being protected and non-final, they can be changed per instance.
	 */
	protected int maxPower = MAX_POWER;
	protected int mainHiWarn = MAIN_HI_WARN;
	protected int mainHiLimit = MAIN_HI_LIMIT;
	protected int auxHiWarn = AUX_HI_WARN;
	protected int auxHiLimit = AUX_HI_LIMIT;
	/**
	 * Pause before a supply added after boot is activated in addToPowerManager.
	 */
	protected int hotPlugDelay = 0;
	/**
	 * Milliseconds, converted with Clock.ms2ticks both for recovery-attempt spacing and for the
	 * primary overtemp cooldown.
	 */
	private static final long POWERCYCLE_RETRY_DELAY = 30000;
	/**
	 * Bits of the primary status register, tested on the low byte after the 0xff mask in
	 * handleInterruptInner.
	 */
	private static final int PSR_V1_AVAILABLE_MASK = 0x01;
	private static final int PSR_V2_AVAILABLE_MASK = 0x02;
	private static final int PSR_LOWLINE_AC_MASK = 0x04;
	private static final int PSR_AC_FAIL_MASK = 0x08;
	private static final int PSR_SECONDARY_SIDE_FAULT_MASK = 0x10;
	private static final int PSR_PRIMARY_SIDE_FAULT_MASK = 0x20;
	private static final int PSR_SECONDARY_SIDE_OVERTEMP_MASK = 0x40;
	private static final int PSR_PRIMARY_SIDE_OVERTEMP_MASK = 0x80;
	/**
	 * 0xf8 covers AC fail, both side faults and both overtemps, and 0xfc adds low line. So psr
	 * 0x05 (V1 plus low line) counts as a fault but not a shutdown fault, while 0x09 (V1 plus AC
	 * fail) is both.
	 */
	private static final int PSR_SHUTDOWN_FAULTS_MASK = 0xf8;
	private static final int PSR_ALL_FAULTS_MASK = 0xfc;
	/**
	 * Bits of the secondary status register read by getSecondaryStatus.
	 */
	private static final int SSR_V1_CURRENT_LIMIT_FAULT_MASK = 0x01;
	private static final int SSR_V1_HIGH_VOLTAGE_FAULT_MASK = 0x02;
	private static final int SSR_V1_LOW_VOLTAGE_FAULT_MASK = 0x04;
	private static final int SSR_V1_REMOTE_SENSE_OPEN_FAULT_MASK = 0x08;
	private static final int SSR_V2_CURRENT_LIMIT_FAULT_MASK = 0x10;
	private static final int SSR_V2_HIGH_VOLTAGE_FAULT_MASK = 0x20;
	private static final int SSR_V2_LOW_VOLTAGE_FAULT_MASK = 0x40;
	private static final int SSR_V1_POWER_LIMIT_FAULT_MASK = 0x80;
	/**
	 * 0x01|0x02|0x04|0x08|0x80 = 0x8f; any of these bits makes checkSecondaryFaultStatus enter V1
	 * shutdown mode.
	 */
	private static final int SSR_ALL_V1_FAULTS = SSR_V1_CURRENT_LIMIT_FAULT_MASK |
		SSR_V1_HIGH_VOLTAGE_FAULT_MASK | SSR_V1_LOW_VOLTAGE_FAULT_MASK  |
		SSR_V1_REMOTE_SENSE_OPEN_FAULT_MASK | SSR_V1_POWER_LIMIT_FAULT_MASK;
	/**
	 * 0x10|0x20|0x40 = 0x70.
	 */
	private static final int SSR_ALL_V2_FAULTS = SSR_V2_CURRENT_LIMIT_FAULT_MASK |
		SSR_V2_HIGH_VOLTAGE_FAULT_MASK | SSR_V2_LOW_VOLTAGE_FAULT_MASK;
	/**
	 * Delay before the next poll while an episode is active. TEST_SLEEPTIME is used instead after
	 * a failed status read or when the slot state is unknown.
	 */
	private static final long POLL_SLEEPTIME = 400;
	private static final long TEST_SLEEPTIME = 4000;
	/**
	 * Milliseconds after an AC failure during which the AC failure mode bit is kept while V1 is
	 * still up.
	 */
	private static final long BROWNOUT_DELAY = 4000;
	private static final int MAX_PS_NUM = 6;
	protected static final byte FCR_ADDR = 0x01;
	/**
	 * Address handed to PsCsr in fillHpu.
	 */
	protected static final byte MICRO_ADDR = 0x47;
	public static final int MAX_READ_LENGTH = 32;
	public static final int COMM_DELAY = 20;
	/**
	 * Microcode at or above this version runs with no communication delay.
	 */
	public static final int OK_FIRMWARE_VERSION = 0x24;
	private static final int MAX_POWER = 1120;
	private static final int MAIN_HI_WARN = 2200;
	private static final int FIRMWARE_WRITEDELAY_24 = 320;
	private static final int FIRMWARE_WRITEDELAY_23 = 500;
	private static final int MAIN_HI_LIMIT = 3000;
	private static final int AUX_HI_WARN = 145;
	private static final int AUX_HI_LIMIT = 155;

	/**
	 * Timeouts print as raw tick values, comparable with the current tick printed first.
	 */
	public void dumpErrorState() {
		StdIO.println("Current tick is " + Clock.getTick());
		StdIO.println("Still processing interrupt?: " + processingInterrupt);
		StdIO.println("Low line operation mode: " + lowlineOperation);
		StdIO.println("Failure mode mask: 0x" + Format.padx(failureModeMask));
		StdIO.println("V1 Shutdown mode: " + V1ShutdownMode);
		StdIO.println("AC Fail mode: " + acfailMode);
		StdIO.println("AC fail brownout timeout: " + acfailTimeout);
		StdIO.println("Primary overtemp cool down timeout: " + primaryOvertempTimeout);
		StdIO.println("Timestamp of next power cycle attempt: "
						+ nextPowercycleRetry);
	}

	/**
	* Describes one HPU.
	*/
	public PsHpu(SepromOps ops, int type) {
		super(ops, type);
		// Listeners registered here receive the "V1 power state" events fired by
		// setV1ShutdownMode.
		propertySupport = new PropertyChangeSupport(this);
		writeDelay = 0;
	}

	/**
	 * Builds the CSR for this HPU and adds its switch, SEPROM and CSR
	 * to the given node.
	 */
	public void fillHpu(TreeNode node) {
		ScSbbcAsic asic = ScSbbcAsic.getInstance();
		int bus = getI2cBus();
		I2cSwitch swtch = ((HpuPlace) place).getSwitch();
		Seprom seprom = ((HpuPlace) place).getSeprom();
		// Both checks come before the PsAt24C64 cast below, so an unset switch or SEPROM fails
		// with a SoftwareError rather than a NullPointerException.
		if (swtch == null) {
			throw new SoftwareError
				("PsHpu.fillHpu: ASSERTION FAILED: swtch == null");
		}
		if (seprom == null) {
			throw new SoftwareError
				("PsHpu.fillHpu: ASSERTION FAILED: seprom == null");
		}
		// The SEPROM must be a PsAt24C64; its fcr expander is handed to the new PsCsr.
		Pcf8574 fcr = ((PsAt24C64) seprom).fcr;
		// Every CSR-based method in this class needs this object; only getLeds and setLeds check
		// it for null.
		csr = new PsCsr(asic, bus, fcr, MICRO_ADDR, seprom, this);
		TreeHelper.add(node, swtch);
		TreeHelper.add(node, seprom);
		TreeHelper.add(node, csr);
	}

	/** Fetches an array of Strings holding the details of this HPU. */
	public String[] getHpuData() {
		// Six display columns: slot, power, description, placeholder, test result, placeholder.
		// The padded strings keep the columns aligned.
		String[] data = new String[6];
		data[0] = getSlotString();
		data[1] = getPowerString();
		data[2] = description;
		data[3] = "-        ";
		if (getTestStatus() == FAILED_TEST) {
			data[4] = getTestString();
		} else {
			data[4] = "OK       ";
		}
		data[5] = "-        ";
		return (data);
	}

	public String getPowerString() {
		try {
			// Reports the cached powerState, not a hardware read.
			return (getPower(0) ? "On" : "Off");
		} catch (Exception exc) {
			StdIO.printStackTrace(exc);
			return ("???");
		}
	}

	public boolean hasPower() {
		// Always true, so addToPowerManager activates a supply added after boot.
		return true;
	}

	/**
	 * Initializes the PS CSR and records the test status.
	 */
	public void init() throws HpuFailedException {
		try{
			// A csr.init failure marks the test FAILED and throws without the hardware message;
			// success marks it PASSED.
			csr.init();
		}catch (FailedHwException e) {
			setTestStatus(FAILED_TEST);
			throw(new HpuFailedException());
		}
		setTestStatus(PASSED_TEST);
		return;
	}

	public void addPowerStateChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener("V1 power state", listener);
	}

	public void removePowerStateChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener("V1 power state", listener);
	}

	/**
	 * Repeating task on the shared timer with no initial delay. The lazy creation is locked, but
	 * the scheduling runs outside the lock.
	 */
	public static void addPollingTask(ScTimerTask task, long rate) {
		synchronized(PsHpu.class) {
			if (interruptProcessor == null) {
				interruptProcessor = new ScTimer();
			}
		}
		interruptProcessor.scheduleAtFixedRate(task, 0, rate);
	}

	/**
	 * Schedules a one-shot PsStatusTask after sleeptime. Each run decides whether to schedule the
	 * next, forming the polling chain of an episode.
	 */
	private void schedulePollingCycle(long sleeptime) {
		synchronized(PsHpu.class) {
			if (interruptProcessor == null) {
				interruptProcessor = new ScTimer();
			}
		}
		interruptProcessor.schedule(new PsStatusTask(), sleeptime);
	}

	public boolean isProcessingInterrupt() {
		return processingInterrupt;
	}

	public void handleInterrupt (long now) {
	// The class-wide lock lets only one supply at a time start an episode. An interrupt arriving
	// while processingInterrupt is set is dropped, since the polling chain already watches this
	// supply.
	synchronized(PsHpu.class) {
		if (processingInterrupt == false) {
			// Records the starting power state before any check can change powerState.
			wasOn = powerState;
			processingInterrupt = true;
			handleInterruptInner(now);
		}
	}
	}

	/**
	 * Runs for the first interrupt and for every PsStatusTask poll, without the class lock. It
	 * always schedules another poll unless checkInterruptStatus returns false, the only place an
	 * episode ends.
	 */
	private void handleInterruptInner (long now) {
		if (getState() != UNKNOWN_SLOT) {
			try {
				// The status arrives as a byte; the 0xff mask stops sign extension, so 0x88 stays
				// 136 instead of becoming -120.
				int status = getPrimaryStatus() & 0x00ff;
				if (checkInterruptStatus(status, now)) {
					schedulePollingCycle(POLL_SLEEPTIME);
				}else {
					processingInterrupt = false;
				}
				return;
			} catch (HpuFailedException hfe) {
				// can't read the status, maybe can't control the supply
				if (!V1ShutdownMode) setV1ShutdownMode();
				try {
					// Failures here are ignored; the poll after TEST_SLEEPTIME tries again.
					takeControl();
				} catch (HpuFailedException hfe2) {
				}
			}
		}
		// poll again after the longer test delay
		schedulePollingCycle(TEST_SLEEPTIME);
	}

	private void setV1ShutdownMode() {
		V1ShutdownMode = true;
		// Fires with the old powerState before clearing it so listeners see the transition;
		// observers then get an EVENT_PSU with value 0.
		propertySupport.firePropertyChange("V1 power state", powerState, false);
		powerState = false;
		// in shutdown mode, device reads will fail so unregister'em all
		EnvironmentalDB.unregisterBoardDevices(this);
		// report the loss of power to the observers
		setChanged();
		notifyObservers(new SysEvent(this, SysEvent.EVENT_PSU, 0));
	}

	/**
	* Returns true if another polling cycle should be scheduled.
	*/
	public boolean checkInterruptStatus (int psr, long now)
		throws HpuFailedException {

		// Logs low-line transitions, runs the detailed checks when a shutdown fault or latched
		// mode exists, then ends the episode or attempts recovery. Example: psr 0x01 with wasOn
		// true has no fault and V1 up, so it returns false. psr 0x00 with wasOn true means V1
		// vanished, so it keeps polling and, past the retry window, cycles the supply through the
		// PowerManager.
		boolean reschedule = false;
		boolean primaryV1 = (psr & PSR_V1_AVAILABLE_MASK) != 0;
		boolean isAnyFault = (psr & PSR_ALL_FAULTS_MASK) != 0;
		boolean isTotalShutdownFault =
			(psr & PSR_SHUTDOWN_FAULTS_MASK) != 0;
		String eventName = "V1 power state";
		String msg;

		// track low line AC input and log its transitions
		if ((psr & PSR_LOWLINE_AC_MASK) == 0) {
			if (lowlineOperation) {
				lowlineOperation = false;
				msg = Msg.getMessage("PsHpu.lowlineOperationEnded",
									new Object[] {getPlace()});
				Chassis.logNoticeSC(msg);
			}
		} else {
			if (lowlineOperation == false) {
				lowlineOperation = true;
				msg = Msg.getMessage("PsHpu.lowlineOperation0",
									new Object[] {getPlace()});
				Chassis.logWarningSC(msg);
			}
		}

		// Also entered on a clean read while a mode is still latched, so the checks below can
		// clear it.
		if (isTotalShutdownFault || failureModeMask != 0 || acfailMode) {
			// A supply that was on but lost V1 enters shutdown mode once. Returning right after
			// the checks gives the next poll a fresh read before any recovery attempt.
			if (wasOn && primaryV1 == false && !V1ShutdownMode) {
				setV1ShutdownMode();
				reschedule = true;
			}
			checkACFailStatus(psr, now);
			checkOvertempStatus(psr, now);
			checkPrimaryFaultStatus(psr);
			checkSecondaryFaultStatus(psr);
		}

		// A clean read with V1 present, or a clean read of a supply that was off, resets the retry
		// window and shutdown mode and ends the episode.
		if ((isAnyFault == false) && (wasOn == false || primaryV1)) {
			nextPowercycleRetry = 0;
			V1ShutdownMode = false;
			return false;
		} else {
			if (reschedule) return true;
			// Recovery applies to a shutdown fault or to a supply that was on but has no V1. A
			// low-line-only status such as 0x05 gives false here and just keeps polling.
			boolean retry = isTotalShutdownFault || !(wasOn == false || primaryV1);
			// Latched modes block recovery until they clear, and the retry window stops an attempt
			// on every poll.
			if (retry && failureModeMask == 0 && now > nextPowercycleRetry) {
				Object[] args = new Object[] {getPlace()};
				msg =  Msg.getMessage("PsHpu.attemptingClearErrors", args);
				// The recovery path depends on state: an off supply gets its errors cleared, one
				// in V1 shutdown is reactivated, and one still on is cycled off and back on.
				if (!wasOn) {
					// the supply was off, try to clear its errors
					try {
						csr.clearErrors();
					} catch (I2cException e) {
						// I2C and hardware failures both surface as HpuFailedException, which
						// sends handleInterruptInner to its shutdown-and-retake path.
						throw new HpuFailedException(e.getMessage());
					} catch (FailedHwException e) {
						throw new HpuFailedException(e.getMessage());
					}
				} else if (V1ShutdownMode) {
					// we had a total shutdown, reactivate the supply
					PowerManager.activatePowerSupply(this, false);
					// powerState after the activation call decides which notice is logged.
					if (!powerState) {

						Chassis.logNoticeSC(Msg.getMessage("PsHpu." +
								"psSwitchRemind", args));
					} else {
						Chassis.logNoticeSC(Msg.getMessage("PsHpu." +
								"psV1Restored", args));
					}
				} else {
					// cycle the supply through the power manager
					if (PowerManager.deactivatePowerSupply(this) == 2) {
						Chassis.logNoticeSC(Msg.getMessage("PsHpu." +
								"noRedundantPower", args));
						Chassis.logNoticeSC(Msg.getMessage("PsHpu." +
								"pleasePowercycle", args));
					} else {
						PowerManager.activatePowerSupply(this, true);
					}
				}

				// Example: after an attempt at tick now, the next is allowed only once the tick
				// passes now + ms2ticks(30000).
				nextPowercycleRetry = now + Clock.ms2ticks(POWERCYCLE_RETRY_DELAY);
			}

		}
		return true;
	}

	/**
	* Tracks AC failures, with a brownout delay before the failure mode is cleared.
	*/
	private void checkACFailStatus (int psr, long now){
		String msg;
		// PSR_AC_FAIL_MASK (0x08) does not include the primary-side fault bit 0x20. A primary
		// fault is handled by checkPrimaryFaultStatus.
		if ((psr & PSR_AC_FAIL_MASK) != 0) {
			// On the first poll with AC fail, this starts the brownout window and logs once;
			// acfailMode then stays set until the bit clears.
			if (acfailMode == false) {
				// count it as a failure only while V1 is still available
				if ((psr & PSR_V1_AVAILABLE_MASK) != 0) {
					failureModeMask |= AC_FAILURE_MODE;
				}
				acfailMode = true;
				acfailTimeout = now + Clock.ms2ticks(BROWNOUT_DELAY);
				msg = Msg.getMessage("PsHpu.acFailed",
									new Object[] {getPlace()});
				Chassis.logErrorSC(msg);
			} else {
				// clear the failure mode once V1 is gone or the brownout delay has passed
				if ((psr & PSR_V1_AVAILABLE_MASK) == 0 ||
											Clock.getTick() > acfailTimeout) {
					failureModeMask &= ~(AC_FAILURE_MODE);
				}
			}
		} else {
			// While the primary-side fault bit is set the AC failure is kept, so restoration is
			// logged only once both bits are clear.
			if (acfailMode && (psr & PSR_PRIMARY_SIDE_FAULT_MASK) == 0) {
				acfailMode = false;
				failureModeMask &= ~(AC_FAILURE_MODE);
				msg = Msg.getMessage("PsHpu.acRestored",
									new Object[] {getPlace()});
				Chassis.logNoticeSC(msg);
			}
		}
	}

	private void  checkOvertempStatus (int psr, long now){
		// prOn and seOn snapshot the mask before this call changes it.
		boolean prOn = (failureModeMask & PRIMARY_OVERTEMP_MODE) != 0;
		boolean seOn = (failureModeMask & SECONDARY_OVERTEMP_MODE) != 0;
		String msg;
		if ((psr & PSR_PRIMARY_SIDE_OVERTEMP_MASK) != 0) {
			if (!prOn) {
				failureModeMask |= PRIMARY_OVERTEMP_MODE;
				msg = Msg.getMessage("PsHpu.primaryOvertemp",
									new Object[] {getPlace()});
				Chassis.logErrorSC(msg);
				Chassis.logErrorSC(Msg.getMessage("PsHpu.primaryOvertempCoolOff"));
			}
			// Any poll that still sees the overtemp restarts the cooldown from zero.
			primaryOvertempTimeout = 0;
		} else {
			// The cooldown spans two polls. Example: the bit clears at tick T, the first clean
			// poll sets the deadline T+ms2ticks(30000), and the first poll after that deadline
			// clears the mode.
			if (prOn) {
				if (primaryOvertempTimeout != 0 && now > primaryOvertempTimeout) {
					failureModeMask &= ~(PRIMARY_OVERTEMP_MODE);
					msg = Msg.getMessage("PsHpu.primaryOvertempCleared",
									new Object[] {getPlace()});
					Chassis.logNoticeSC(msg);
				} else if (primaryOvertempTimeout == 0) {
					primaryOvertempTimeout = now+Clock.ms2ticks(POWERCYCLE_RETRY_DELAY);
				}
			}
		}
		// The secondary overtemp has no cooldown; it clears on the first read without the bit.
		if ((psr & PSR_SECONDARY_SIDE_OVERTEMP_MASK) != 0) {
			if (!seOn) {
				failureModeMask |= SECONDARY_OVERTEMP_MODE;
				msg = Msg.getMessage("PsHpu.secondaryOvertemp",
									new Object[] {getPlace()});
				Chassis.logErrorSC(msg);
			}
		} else {
			if (seOn) {
				failureModeMask &= ~(SECONDARY_OVERTEMP_MODE);
				msg = Msg.getMessage("PsHpu.secondaryOvertempCleared",
									new Object[] {getPlace()});
				Chassis.logNoticeSC(msg);
			}
		}
	}

	private void  checkPrimaryFaultStatus (int psr){
		String msg;
		boolean v2Off = (failureModeMask & PRIMARY_SIDE_FAULT_MODE) != 0;
		if ((psr & PSR_PRIMARY_SIDE_FAULT_MASK) != 0) {
			// Skipped while acfailMode is set. Once set, the bit stays in failureModeMask, which
			// keeps checkInterruptStatus from attempting recovery.
			if (acfailMode == false && !v2Off) {
				failureModeMask |= PRIMARY_SIDE_FAULT_MODE;
				setTestStatus(FAILED_TEST);
				msg = Msg.getMessage("PsHpu.primarySideFault",
									new Object[] {getPlace()});
				Chassis.logNoticeSC(msg);
			}
		}
	}

	/**
	* Logs secondary side faults and tracks them in secondaryFailureModeMask.
	*/
	private void checkSecondaryFaultStatus (int psr) throws HpuFailedException {
		// Snapshots of each tracked bit, taken before any change in this call.
		boolean havef1 = (secondaryFailureModeMask & SECOND_REMOTEOPEN_FAULT_MODE) != 0;
		boolean havef2 = (secondaryFailureModeMask & SECOND_V1CURRENT_FAULT_MODE) != 0;
		boolean havef3 = (secondaryFailureModeMask & SECOND_V1HIVOLTAGE_FAULT_MODE) != 0;
		boolean havef4 = (secondaryFailureModeMask & SECOND_V1LOVOLTAGE_FAULT_MODE) != 0;
		boolean havef5 = (secondaryFailureModeMask & SECOND_V1POWER_FAULT_MODE) != 0;
		boolean havef6 = (secondaryFailureModeMask & SECOND_V2CURRENT_FAULT_MODE) != 0;
		boolean havef7 = (secondaryFailureModeMask & SECOND_V2HIVOLTAGE_FAULT_MODE) != 0;
		boolean havef8 = (secondaryFailureModeMask & SECOND_V2LOVOLTAGE_FAULT_MODE) != 0;
		String msg;

		Object[] args = new Object[] {getPlace()};
		// The secondary register is read when the primary register flags a secondary fault or a
		// fault is still tracked, so tracked faults can clear.
		if ((psr & PSR_SECONDARY_SIDE_FAULT_MASK) != 0 ||
					secondaryFailureModeMask != 0) {
			// The byte is sign-extended to int, but only the low eight bits are tested, so 0x80
			// read as -128 still matches SSR_V1_POWER_LIMIT_FAULT_MASK.
			int secondary = getSecondaryStatus();
			// This tests the value read into secondary against the secondary-register V1 fault
			// masks.
			if ((secondary & SSR_ALL_V1_FAULTS) != 0) {
				// There is no V1ShutdownMode guard here, so this runs on each poll that sees such
				// a bit.
				setV1ShutdownMode();
			}
			// Each block below logs a fault when its bit first appears and silently drops it once
			// the bit is gone.
			if ((secondary & SSR_V1_REMOTE_SENSE_OPEN_FAULT_MASK) != 0) {
				if (!havef1) {
					secondaryFailureModeMask |= SECOND_REMOTEOPEN_FAULT_MODE;
					msg = Msg.getMessage("PsHpu.secFaultRemoteOpen", args);
					Chassis.logErrorSC(msg);
				}
			} else if (havef1) {
				secondaryFailureModeMask &= ~(SECOND_REMOTEOPEN_FAULT_MODE);
			}

			if ((secondary & SSR_V1_CURRENT_LIMIT_FAULT_MASK) != 0) {
				if (!havef2) {
					secondaryFailureModeMask |= SECOND_V1CURRENT_FAULT_MODE;
					msg = Msg.getMessage("PsHpu.secFaultV1Current", args);
					Chassis.logErrorSC(msg);
				}
			} else if (havef2) {
				secondaryFailureModeMask &= ~(SECOND_V1CURRENT_FAULT_MODE);
			}

			if ((secondary & SSR_V1_HIGH_VOLTAGE_FAULT_MASK) != 0) {
				if (!havef3) {
					secondaryFailureModeMask |= SECOND_V1HIVOLTAGE_FAULT_MODE;
					msg = Msg.getMessage("PsHpu.secFaultV1HiVoltage", args);
					Chassis.logErrorSC(msg);
				}
			} else if (havef3) {
				secondaryFailureModeMask &= ~(SECOND_V1HIVOLTAGE_FAULT_MODE);
			}

			if ((secondary & SSR_V1_LOW_VOLTAGE_FAULT_MASK) != 0) {
				if (!havef4) {
					secondaryFailureModeMask |= SECOND_V1LOVOLTAGE_FAULT_MODE;
					msg = Msg.getMessage("PsHpu.secFaultV1LoVoltage", args);
					Chassis.logErrorSC(msg);
				}
			} else if (havef4) {
				secondaryFailureModeMask &= ~(SECOND_V1LOVOLTAGE_FAULT_MODE);
			}

			if ((secondary & SSR_V1_POWER_LIMIT_FAULT_MASK) != 0) {
				if (!havef5) {
					secondaryFailureModeMask |= SECOND_V1POWER_FAULT_MODE;
					msg = Msg.getMessage("PsHpu.secFaultV1Power", args);
					Chassis.logErrorSC(msg);
				}
			} else if (havef5) {
				secondaryFailureModeMask &= ~(SECOND_V1POWER_FAULT_MODE);
			}

			if ((secondary & SSR_V2_CURRENT_LIMIT_FAULT_MASK) != 0) {
				if (!havef6) {
					secondaryFailureModeMask |= SECOND_V2CURRENT_FAULT_MODE;
					msg = Msg.getMessage("PsHpu.secFaultV2Current", args);
					Chassis.logErrorSC(msg);
				}
			} else if (havef6) {
				secondaryFailureModeMask &= ~(SECOND_V2CURRENT_FAULT_MODE);
			}

			if ((secondary & SSR_V2_HIGH_VOLTAGE_FAULT_MASK) != 0) {
				if (!havef7) {
					secondaryFailureModeMask |= SECOND_V2HIVOLTAGE_FAULT_MODE;
					msg = Msg.getMessage("PsHpu.secFaultV2HiVoltage", args);
					Chassis.logErrorSC(msg);
				}
			} else if (havef7) {
				secondaryFailureModeMask &= ~(SECOND_V2HIVOLTAGE_FAULT_MODE);
			}

			if ((secondary & SSR_V2_LOW_VOLTAGE_FAULT_MASK) != 0) {
				if (!havef8) {
					secondaryFailureModeMask |= SECOND_V2LOVOLTAGE_FAULT_MODE;
					msg = Msg.getMessage("PsHpu.secFaultV2LoVoltage", args);
					Chassis.logErrorSC(msg);
				}
			} else if (havef8) {
				secondaryFailureModeMask &= ~(SECOND_V2LOVOLTAGE_FAULT_MODE);
			}
		} else {
			// With neither a flagged nor a tracked fault, all tracked secondary faults are
			// forgotten.
			secondaryFailureModeMask = 0;
		}
	}

	/**
	* Reads the primary status register.
	*/
	public byte getPrimaryStatus() throws HpuFailedException {
		try{
			// Hardware failures are rewrapped with the method name for the log.
			return csr.getPriStatus();
		}catch (FailedHwException e){
			throw (new HpuFailedException
					("PsHpu getPrimaryStatus: " + e));
		}
	}

	/**
	* Reads the secondary status register.
	*/
	public byte getSecondaryStatus() throws HpuFailedException {
		try{
			return csr.getSecStatus();
		}catch (FailedHwException e){
			throw (new HpuFailedException
					("PsHpu getSecondaryStatus: " + e));
		}
	}

	/** Determines presence and operational health of this HPU. */
	public void probe() throws HpuFailedException {
		// The order is switch probe, sensor registration, CSR probe, init, then firmware settings;
		// a failure at any stage stops the rest.
		I2cSwitch swtch = ((HpuPlace)place).getSwitch();

		try{
			swtch.probe();
			int[] limits = getCurrentLimits();
			// Sensors are registered only while the main channel reads on; readPower also updates
			// powerState and the slot state.
			if (readPower()){
				// Uses limits[0] and limits[1], the main warn and limit values from
				// getCurrentLimits.
				EnvironmentalDB.registerDevice(this, this, SensorTag.encodeTag(this, 11, 0, 2, 0),
														1,
														0,
														0,
														-100,
														-100,
														limits[0],
														limits[1]);

				EnvironmentalDB.registerDevice(this, this, SensorTag.encodeTag(this, 11, 0, 10, 0),
														1,
														0,
														4800,
														4000,
														4000,
														6000,
														6000);

				int scale = 100;
				// 65*scale and 78*scale give 6500 and 7800, matching getTemperatureLowLimit and
				// getTemperatureHighLimit outside oven mode 1. The +500 pair gives 7000 and 8300,
				// their oven-mode values.
				EnvironmentalDB.registerDevice(this, this, SensorTag.encodeTag(this, 11, 0, 3, 0),
														1,
														0,
														0,
														-1 * scale,
														-1 * scale,
														65 * scale,
														78 * scale,
														-1 * scale,
														-1 * scale,
														65 * scale + 500,
														78 * scale + 500);

				// Uses limits[2] and limits[3], the aux warn and limit pair.
				EnvironmentalDB.registerDevice(this, this, SensorTag.encodeTag(this, 11, 1, 2, 0),
														1,
														1,
														0,
														-100,
														-100,
														limits[2],
														limits[3]);

				EnvironmentalDB.registerDevice(this, this, SensorTag.encodeTag(this, 11, 1, 10, 0),
														1,
														1,
														0,
														4000,
														4000,
														6000,
														6000);
			}
		}catch(CommException e){
			throw (new HpuFailedException());
		}

		try{
			csr.probe();
		}catch(FailedHwException e){
			setTestStatus(FAILED_TEST);
			throw(new HpuFailedException());
		}
		// init marks the test PASSED, or marks it FAILED and throws.
		init();

		try {
			int version = csr.getMicrocodeVersion();
			// Example: version 0x25 drops the communication delays but leaves writeDelay
			// unchanged, because only 0x24 and 0x23 pick a value. Version 0x23 keeps the delays
			// and gets 500.
			if (version >= OK_FIRMWARE_VERSION) {
				csr.setCommDelay(0);
				((PsAt24C64) ((HpuPlace)place).getSeprom()).setCommDelay(0);
			}
			if (version == 0x24){
				writeDelay = FIRMWARE_WRITEDELAY_24;
			}else if (version == 0x23){
				writeDelay = FIRMWARE_WRITEDELAY_23;
			}
		}catch(CommException e) {
			throw new HpuFailedException (e.toString());
		}
	}

	/** Not supported by this supply; always 0. */
	public int getPowerLoad() {
		return 0;
	}

	public static int getTemperatureHighLimit() {
		int correction = 0;

		if (Ovenmode.getMode() == 1) {
			// raise the limit by 5 degrees in oven mode 1
			correction = 500;
		}
		// Returns 7800, or 8300 in oven mode 1, the same scale as the limits registered in probe.
		return 7800 + correction;
	}

	public static int getTemperatureLowLimit() {
		int correction = 0;

		if (Ovenmode.getMode() == 1) {
			// raise the limit by 5 degrees in oven mode 1
			correction = 500;
		}
		return 6500 + correction;
	}

	/**
	 * Turns power to the HPU on or off.
	 */
	public void setPower(int powerMask, boolean state) throws HpuFailedException {
		try{
			// Sensors are unregistered before the supply goes off, matching the unregistering done
			// in setV1ShutdownMode.
			if(!state)
				EnvironmentalDB.unregisterBoardDevices(this);
			csr.setPower(state);
			if(state){
				// powerState is set before probe, which rereads it from hardware and re-registers
				// the sensors.
				powerState = true;
				probe();
				EnvironmentalDB.update(this);
				// Power-on FRU records are written only after boot completes; power-off records
				// always are, after the writeDelay pause.
				if(Chassis.bootCompleted){
					Util.sleep(writeDelay);
					updateDynFruRec(DynFruEvent.FRU_UPDATE_POWER_ON_EVENT);
				}
			} else {
				Util.sleep(writeDelay);
				updateDynFruRec(DynFruEvent.FRU_UPDATE_POWER_OFF_EVENT);
				powerState = false;
			}
			setChanged();
			notifyObservers(new SysEvent(this, SysEvent.EVENT_PSU,
										(state)?(1):(0)));
		}catch (FailedHwException e){
			// During an interrupt episode, a failed switch leaves the test status unchanged.
			if (processingInterrupt == false) {
				setTestStatus(FAILED_TEST);
			}
			throw(new HpuFailedException(e.getMessage()));
		}
	}

	public void setPower(boolean state) throws HpuFailedException {
		setPower(CHANNEL_ALL, state);
	}

	/**
	 * Get power state of the HPU.
	 */
	public boolean readPower(int channel) throws HpuFailedException {
		try{
			return (csr.getPower(channel));
		}catch (FailedHwException e){
			throw (new HpuFailedException ("PsHpu getPower: " + e));
		}
	}

	/** Fetches the power state of the HPU. */
	public boolean readPower() throws HpuFailedException {
		// Only the main channel decides powerState and the ON/OFF slot state.
		powerState = readPower(PsCsr.CHANNEL_MAIN);
		if (powerState) {
			setState(ON);
		}else {
			setState(OFF);
		}
		return powerState;
	}

	/** Fetches the internal power state of the HPU. */
	public boolean getPower(int powerMask) {
		// Returns the cached state; powerMask is ignored.
		return powerState;
	}

	public boolean getPower() {
		return powerState;
	}

	/**
	 * Returns true if the board is on.
	 */
	public boolean isBoardOn() {
		return getPower();
	}

	/**
	 * Margin setting is not supported; does nothing.
	 */
	public void setMargin(int powerMask, int mode) throws HpuFailedException {
	}

	/**
	 * Set the margin on this HPU.
	 */
	public void setMargin(int mode) throws HpuFailedException {
		setMargin(CHANNEL_ALL,  mode);
	}

	/**
	 * Return the current margin status on this HPU.
	 */
	public int getMargin(int powerMask) throws HpuFailedException {
		// Always 0.
		return 0;
	}

	public int getMargin() throws HpuFailedException {
		return getMargin(0);
	}

	/**
	 * @return the output power of the supply.
	 */
	public int getOutputPower() throws HpuFailedException {
		try{
			return	(csr.getPowerLoad());
		}catch (FailedHwException e){
			throw (new HpuFailedException ("PsHpu getOutputPower: " + e));
		}
	}

	/**
	 * Get output voltage.
	 */
	public int getOutputVoltage(int channel) throws HpuFailedException{
		try{
			return (csr.getVoltageOutput(channel));
		}catch (FailedHwException e){
			throw (new HpuFailedException("PsHpu getOutputVoltage: " + e));
		}
	}

	public int getOutputVoltage() throws HpuFailedException{
		return (getOutputVoltage(PsCsr.CHANNEL_MAIN));
	}

	/**
	 * @return the output current.
	 */
	public int getOutputCurrent(int channel) throws HpuFailedException{
		try{
			return (csr.getCurrentOutput(channel));
		}catch (FailedHwException e){
			throw (new HpuFailedException
					("PsHpu getOutputCurrent: " + e));
		}
	}

	public int getOutputCurrent() throws HpuFailedException {
		return getOutputCurrent(PsCsr.CHANNEL_MAIN);
	}

	/**
	 * @return the maximum output power of the supply.
	 */
	public int getMaxOutputPower(int channel) {
		return maxPower;
	}

	public int getMaxOutputPower() {
		return getMaxOutputPower(CHANNEL_ALL);
	}

	/**
	 * @return the primary status register.
	 */
	public int getStatus(int powerMask) throws HpuFailedException{
		// powerMask is ignored. The register byte is sign-extended to int here, unlike the masked
		// read in handleInterruptInner, so 0x88 returns -120.
		try{
			return (csr.getPriStatus());
		}catch (FailedHwException e){
			throw (new HpuFailedException("PsHpu getStatus: " + e));
		}
	}

	public int getStatus() throws HpuFailedException {
		try{
			return (csr.getPriStatus());
		}catch (FailedHwException e){
			throw (new HpuFailedException("PsHpu getStatus: " + e));
		}
	}

	/**
	 * Return true if the AC power supplied is of low voltage.
	 * @exception FailedHwException Couldn't talk to the unit
	 */
	public boolean isLowLine() throws FailedHwException{
		return(csr.isLowLine());
	}

	/**
	 * Get power supply temperature.
	 */
	public int getTemp(int channel) throws FailedHwException{
		return csr.getTemperature(channel);
	}

	public int getTemp() throws FailedHwException{
		return csr.getTemperature(PsCsr.CHANNEL_MAIN);
	}

	/**
	 * Return the status of the PS leds, or 0 if they can't be read.
	 */
	public int getLeds() {
		// Stays 0 before fillHpu has built the CSR or when the read fails.
		int val = 0;
		if (csr != null) {
			try {
				val = csr.getLeds();
			} catch (FailedHwException fhe) {
			}
		}
		return val;
	}

	public void setLeds(int state, int blink, int color) {
		if (csr != null) {
			// LEDs are written only in manufacturing mode; otherwise the call does nothing.
			if(BootFlags.isManufacturingMode()){
				try {
					csr.setLeds(state, blink, color);
					Chassis.getInstance().updateLeds();
				} catch (FailedHwException fhe) {
				}
			}
		}
	}

	public void unsetFaultLed() {
	}

	public boolean setHpuOverTemp(boolean ok) {
		return false;
	}

	public void addToPowerManager() {
		PowerManager.addPowerSupply(this);
		// hasPower is always true here, so a supply added after boot is activated after
		// hotPlugDelay.
		if (Chassis.bootCompleted && hasPower()) {
			Util.sleep(hotPlugDelay);
			PowerManager.activatePowerSupply(this, true);
		}
	}

	private int[] getCurrentLimits(){
		// The order matters: probe reads main warn, main limit, aux warn and aux limit by index.
		return new int[] {mainHiWarn, mainHiLimit, auxHiWarn, auxHiLimit};
	}


	/**
	* Timer task that runs one polling cycle for this supply.
	*/
	private class PsStatusTask extends ScTimerTask {
		public void run() {
			// Uses the tick at run time as now; wasOn and processingInterrupt stay as
			// handleInterrupt set them.
			handleInterruptInner(Clock.getTick());
		}
	}

}

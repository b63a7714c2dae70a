package sun.serengeti;

import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.ScTimerTask;
import sun.serengeti.vxworks.Clock;

/**
 * This class checks to see if the sc clocks are phase aligned.  If there is a
 * transition to a phase aligned state and that state lasts for at least some
 * time constant then the select pll on each board is configured to select
 * the clock of the sc running this task.
 */
public class ClockManager extends ScTimerTask {
    static ScHpu sc;
    public static boolean clockMonitor = true;
    private static Object clockMonitorLock = new Object();
    private ScEpld scEpld = ScEpld.getInstance();

    /**
     * Tracks the state of the last check which determined if the clocks were
     * aligned.
     */
    private boolean lastLockDetect;

    /**
     * Tracks the time when a transition to the aligned clocks condition
     * occurred.
     */
    private long goodTime;

    /**
     * Tracks whether the boards have been switched over to the sc clock.
     */
    private boolean isEnabled;

    /**
     * Instance of this singleton.
     */
    private static ClockManager instance;

    /**
     * The amount of time (in ticks) that the sc clocks are aligned before the
     * clock failover occurs.
     */
    public static final long CLOCK_STABILITY_DELAY =
            (long)10 * Clock.getTickRate();


    /**
     * Only one instance may ever be built; a second construction throws, though the static sc has
     * already been overwritten by then.
     */
    public ClockManager(ScHpu sc) {
        this.sc = sc;

        if (instance != null) {
            throw new RuntimeException("ClockManager is already there");
        }

        instance = this;
    }


    /**
     *  Return the instance of the clockManager.
     */
    public static ClockManager getInstance() {
        return instance;
    }


    /**
     * Returns status indicating if the enabled or disabled status.
     */
    public static String getStatusString() {
        if (instance != null) {
            if (instance.isEnabled) {
                return (Msg.getMessage("ClockManager.enabled"));
            }
        }
        return (Msg.getMessage("ClockManager.disabled"));
    }


    /**
     * Called periodically by the timer.  While clock monitoring is on and this
     * sc is the master, the clock alignment is checked.
     */
    public void run() {
        // Holding the same lock as setClockMonitor means a monitor switch never lands in the
        // middle of a failover pass.
        synchronized (clockMonitorLock) {
            if (clockMonitor && ScHpu.isMaster()) {
                clockFailoverManager();
            }
        }
    }


    /**
     * Turns the clock monitor on or off and returns the previous setting.
     */
    public static boolean setClockMonitor(boolean clockMonitor) {
        synchronized (clockMonitorLock) {
            boolean previousClockMonitor = ClockManager.clockMonitor;
            ClockManager.clockMonitor = clockMonitor;
            return previousClockMonitor;
        }
    }


    /**
     * Checks whether the sc clocks are phase aligned.  On losing alignment
     * the sc and the boards are set up for failover recovery.  Once the
     * clocks have stayed aligned for longer than CLOCK_STABILITY_DELAY the
     * sc and the boards are switched to the clock of this sc.
     */
    public void clockFailoverManager() {
        // The tick is read before the alignment check and again after it; the earlier one is
        // compared against goodTime.
        long tick = Clock.getTick();
        boolean areClocksPhaseAligned = scEpld.areClocksPhaseAligned();
        long tickAfterCheck = Clock.getTick();
        ScSelectPll selectPll = ScApp.getScHpu().getSelectPll();

        // Failover recovery is set up only on the change from aligned to not aligned, not on every
        // pass that finds the clocks misaligned.
        if (!areClocksPhaseAligned) {
            // Scs are not phase aligned but they were earlier
            if (lastLockDetect) {
                // set up failover recovery
                try {
                    selectPll.setupFailoverRecovery();
                } catch (CommException e) {
                    Chassis.logErrorSCProc(e.getMessage());
                }

                RepeaterHpu[] typeArray =
                    (RepeaterHpu[])TreeHelper.getTypeArray("RepeaterHpu");

                for (int i = 0; i < typeArray.length; i++) {
                    if (typeArray[i].getPower()) {

                        SelectPll boardPll = typeArray[i].selectPll;

                        // A test status of 5 marks a board PLL that earlier failed a
                        // communication; it is skipped and only logged from then on.
                        if (boardPll.getTestStatus() == TestStates.FAILED_TEST) {
                            Chassis.logMessageSC("Failed pll on " +
                                    typeArray[i].getSlotString(),
                                    1, 7, true);
                        } else {
                            try {
                                boardPll.setupFailoverRecovery();
                            } catch (CommException e) {
                                // A board whose PLL cannot be reached is marked with status 5 so
                                // later passes skip it.
                                boardPll.setTestStatus(TestStates.FAILED_TEST);
                                Chassis.logMessageSC("ClockManager." +
                                "clockFailoverManager: " + e,
                                1, 7, true);
                            }
                        }
                    }
                }

                if (isEnabled) {
                    isEnabled = false;
                    Chassis.logWarningSC(Msg.getMessage("ClockManager.disabled"));
                }
            }

            // reset the phase alignment chip.
            scEpld.resetLockDetect();
        }

        if (areClocksPhaseAligned) {
            // goodTime is restarted only at the change into alignment, so the delay is measured
            // from the first aligned check.
            if (!lastLockDetect) {
                // the clocks were not phase aligned on the last loop
                // start the time from here
                goodTime = tickAfterCheck;
            }

            // Switching happens once per aligned period: isEnabled stays true until alignment is
            // lost again. With a tick rate of 60 the delay is 600 ticks.
            if (!isEnabled &&
                    (tick - goodTime) > CLOCK_STABILITY_DELAY) {
                try {
                    selectPll.selectClock(this.sc.slot);

                    selectPll.setManOverride(false);
                } catch (CommException e) {
                    Chassis.logErrorSCProc(e.getMessage());
                }

                RepeaterHpu[] typeArray =
                    (RepeaterHpu[])TreeHelper.getTypeArray("RepeaterHpu");

                for (int i = 0; i < typeArray.length; i++) {
                    if (typeArray[i].getPower()) {
                        SelectPll boardPll = typeArray[i].selectPll;

                        if (boardPll.getTestStatus() == TestStates.FAILED_TEST) {
                            Chassis.logMessageSC("Failed pll on " +
                                    typeArray[i].getSlotString(),
                                    1, 7, true);
                        } else {
                            try {
                                boardPll.alarmReset();
                                boolean[] clocksFailed = boardPll.clocksFailedArray();

                                // Either failed clock flag leaves this board on manual override
                                // with its current clock.
                                if (clocksFailed[0] || clocksFailed[1]) {
                                    Chassis.logMessageSC(typeArray[i].getSlotString() +
                                            " is reporting a bad clock even " +
                                            "though the sc0 and sc1 clocks are " +
                                            "phase aligned.  " +
                                            "Manual override will remain on for" +
                                            " this board and the clock selected" +
                                            " will remain the same.",
                                            1, 7, true);
                                } else {
                                    // This board is aligned, sc tells boards
                                    // to switch over to sc.
                                    boardPll.setSelectClock(this.sc.slot);

                                    boardPll.setManOverride(false);
                                }
                            } catch (CommException e) {
                                boardPll.setTestStatus(TestStates.FAILED_TEST);
                                Chassis.logMessageSC("ClockManager." +
                                "clockFailoverManager: " + e,
                                1, 7, true);
                            }
                        }
                    }
                }

                if (!isEnabled) {
                    isEnabled = true;
                    Chassis.logNoticeSC(Msg.getMessage("ClockManager.enabled"));
                }
            }
        }

        // Recorded last so the next pass can see changes in alignment.
        lastLockDetect = areClocksPhaseAligned;
    }
}

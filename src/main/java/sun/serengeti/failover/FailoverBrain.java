package sun.serengeti.failover;

import java.rmi.RemoteException;

import sun.serengeti.Chassis;
import sun.serengeti.ClockManager;
import sun.serengeti.CommException;
import sun.serengeti.Hpu;
import sun.serengeti.Network;
import sun.serengeti.Nvci;
import sun.serengeti.OtherSC;
import sun.serengeti.ScHpu;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.ScSram;
import sun.serengeti.StdIO;
import sun.serengeti.TODThread;
import sun.serengeti.Util;
import sun.serengeti.Version;
import sun.serengeti.VersionControl;
import sun.serengeti.console.ConnectionTimeoutService;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreePrune;
import sun.serengeti.util.ScTimer;
import sun.serengeti.util.ScTimerTask;
import sun.serengeti.vxworks.Clock;

/**
 * The FailoverBrain is the main state machine for SC failover.  It executes the failover
 * policy based on events from a number of different sources.  There is one FailoverBrain
 * object only, it is a singleton, from the static {@link #getInstance() }.
 *
 * <p>This class is part of the failover system and is responsible for implementing failover policy.
 */
public class FailoverBrain implements FailoverOps {

    private static FailoverBrain instance;

        private FailoverConfig config;
        private int state             = MS_UNINIT;
        private int otherState        = -1;
        private boolean healthy       = true;
        private boolean okToWork;
        private boolean linkIsUp;
        private boolean nvciIsSynced;
        private boolean scSramIsSynced;
        private boolean heartbeatIsBroken;
        private boolean presenceBitIsBroken;
	private boolean failoverActive;
        private boolean otherSCreboots;
        private boolean triggering;
        private boolean otherCanBoot = true;
        private int initError;
        private int prevWarning = -1;
        private long lastCheckFromOtherSC = -1;

        /* Heartbeat monitoring */
        /* Interval after last check to warn user */
        private static final int CHECK_STATUS_PERIOD = 120; // s

        /*
         * Check if we should reset the other SC if we are removed and
         * the other SC is older level
         */
        private static final int CHECK_FIRMWARE_PERIOD = 2; // s
        private ScTimerTask checkFirmwareLevelTask;
        private ScTimerTask checkLinkTask;

        /**
         * Error counter.  A error gets set when sync task falure or
         * errors that forces the state machine to go to M_INACTIVE state.
         */
        private int error;

        /** Max number of errors before the link is dropped.*/
        private static final int MAXERROR = 3; //init faliures or other errors

        /**
         * Level of the interface on the other SC.  Defaults to level 1,
         * which is also the minimum level.
         */
        private int otherSCinterfaceLevel = 1;

        private String otherSCVersion = "Unknown";
        private long otherSCCapability = 0;

        /*
         * List of timing numbers needed to compute what is a reboot timeout.
         * These numbers should include any timeout on our part.
         */
        private static final int REBOOT_TIME	= 90;
        private static final int FLASHUPDATE_TIME = 300;
        private static final int[] SCPOST_TIME = {75, 75, 75, 315};


  /**
   * Autonomous Master State
   */
  public static final int MS_UNINIT			= 1;  // not yet updated with config
  public static final int MS_DISABLED		= 2;  // disabled
  public static final int MS_CHECK_INTER	= 3;  // check interface state
  public static final int M_SYNC			= 0x1001; // sync SRAM and TOD, establish interface, sync other SC
  public static final int M_ACTIVE			= 0x1002; // running link
  public static final int M_ACTIVE_NOLINK	= 0x1003; // running nolink
  public static final int M_INACTIVE		= 0x1004; // non-functional

  /*
   * Autonomous Slave State.
   */
  public static final int S_SYNC			= 0x2001; // waiting for the master to sync
  public static final int S_ACTIVE			= 0x2002; // running link
  public static final int S_ACTIVE_NOLINK   = 0x2003; // running no-link
  public static final int S_INACTIVE		= 0x2004; // non-functional
  public static final int S_TRIGGER			= 0x2005; // transition: master has become dysfunctional

  /*
   * Types for the sync tasks.
   */
  private static final int TASK_SC_SRAM_SYNC	= 1;
  private static final int TASK_NVCI_SYNC		= 2;
  private SyncTask lastSyncTask;
  private Object syncTaskLock = new Object(); // Synchronize access to lastSyncTask

    private FailoverBrain(FailoverConfig config) {
        this.config = config;
        // think() returns at once here because okToWork is still false.
        state = config.enable ? MS_UNINIT : MS_DISABLED;
        think();
    }

    /**
     * Get singleton instance.
     */
    public static FailoverBrain getInstance() {
        return instance;
    }

    /**
     * Initialize and get singleton instance.
     */
    public static FailoverBrain getInstance(FailoverConfig config) {
        // The first config given wins; later configs are ignored. This check is not synchronized.
        if (instance == null) {
            instance = new FailoverBrain(config);
        }
        return instance;
    }



    /**
     * The failover is being enabled or disabled, here and on the
     * other SC.
     */
    public synchronized void setEnable(boolean enable) {
        setEnable(enable, false);
    }

    public synchronized void setEnable(boolean enable, boolean localOnly) {
        if (config.enable != enable) {
            config.enable = enable;
            FailoverTodData.setEnable(enable);
        }
        if (!enable) {
                // Enabling does not change state here; think() moves from MS_DISABLED to MS_UNINIT
                // once config.enable is true.
                state = MS_DISABLED;
        }
        if (!localOnly) {
            setRemoteEnable(enable);
        }
        mustThink();
    }

    private void setRemoteEnable(boolean enable) {
        FailoverThread fail = FailoverThread.getInstance();
        try {
            FailoverInterface iface = fail.getInterface(true);
            if (iface != null) {
                try {
                    iface.execute(FO_SET_ENABLE,
                            new Object[] { new Boolean(enable) });
                } catch (RemoteException re) {
                }
            }
        } finally {
            fail.releaseInterface();
        }
    }

    public boolean isEnabled() {
        return config.enable;
    }

    /**
     * Sets the okToWork flag that will allow the failover link to
     * make the initial connection.
     */
    public synchronized void setOkToWork(boolean okToWork) {
        if (this.okToWork != okToWork) {
            this.okToWork = okToWork;
            think();
        }
    }

    /**
     * Returns the failover status message.
     */
    public static String getStatusString()
    {
        FailoverBrain fail = getInstance();
        if (fail == null || !fail.isEnabled())
            return Msg.getMessage("FailoverBrain.disabled");
       if (fail.failoverActive)
              return Msg.getMessage("FailoverBrain.active");
       return Msg.getMessage("FailoverBrain.nonactive");
    }

    /**
     * The failover link went down or came back up.  If it is up, we
     * have to reset the error counter.
     */
    public synchronized void setLink(boolean linkIsUp) {
        if (this.linkIsUp != linkIsUp) {
            this.linkIsUp = linkIsUp;
            if (linkIsUp) {
                /* Reset sync error */
                error = 0;
                if (otherSCreboots) {
                    otherSCreboots = false;
                    /* Cancel checkLink task after reboot */
                    if (checkLinkTask != null) {
                        checkLinkTask.cancel();
                        checkLinkTask = null;
                    }
                }
                OtherSC.setLinkUp();
                // The status timeout is disarmed until the first health packet arrives on the new
                // link.
                lastCheckFromOtherSC = -1;
                think();
            } else {
                /* State transition with some extra checking done in func */
                handleLinkDown();
            }
        }
    }

    /**
     * Update the <code>healthy</code> flag.
     *
     * @param healthy the new health state
     */
    public synchronized void setHealthy(boolean healthy) {
        if (this.healthy != healthy) {
            this.healthy = healthy;
            think();
        }
    }

    /**
     * Set result of NVCI to other SC sync.
     *
     * @param sync whether nvci is now supposed to be sync'ed or not
     */
    public void setNvciSync(boolean sync) {
        schedule(TASK_NVCI_SYNC, sync);
    }

    /**
     * Set result of SRAM to other SC sync.
     *
     * @param sync whether sram is now supposed to be sync'ed or not
     */
    public void setScSramSync(boolean sync) {
        schedule(TASK_SC_SRAM_SYNC, sync);
    }

    /**
     * Update the <code>heartbeatIsBroken</code> flag.
     *
     * @param heartbeatIsBroken whether heartbeat is broken
     */
    public synchronized void setHeartbeatBroken(boolean heartbeatIsBroken) {
        if (this.heartbeatIsBroken != heartbeatIsBroken) {
            this.heartbeatIsBroken = heartbeatIsBroken;
            think();
        }
    }

    /**
     * Update the <code>presenceBitIsBroken</code> flag.
     *
     * @param presenceBitIsBroken whether the presence bit is broken
     */
    public synchronized void setPresenceBitBroken(boolean presenceBitIsBroken) {
        if (this.presenceBitIsBroken != presenceBitIsBroken) {
            this.presenceBitIsBroken = presenceBitIsBroken;
            think();
        }
    }

    /**
     * The SC has been commanded to activate.
     *
     */
    public synchronized void setActive() {
        if (state != MS_DISABLED) {
            state = S_ACTIVE;
            think();
        }
    }

    /**
     * The state machine for autonomous/slave failover.
     */
    private synchronized void think() {
        // Nothing runs until setOkToWork(true); any state changes made before that are only acted
        // on at the next think() after the flag is set.
        if (!okToWork) {
            return;
        }

        int oldstate = -1;
        // think() loops until a pass leaves state unchanged, so each case that sets a new state is
        // handled in the same call; a case that leaves state as it is ends the loop. oldstate
        // starts at -1, which is no valid state, so at least one pass always runs.
        while (oldstate != state) {
            if (config.verbosity > 4) {
                Chassis.logNoticeSC(new StringBuffer().
                                append("Failover: brain thinks: old=").
                                append(stateToString(oldstate)).append(", current=").
                                append(stateToString(state)).toString());
            }
            oldstate = state;
            switch (state) {
                case MS_UNINIT:
                    failoverActive = false;
                    prevWarning = -1;
                    printStatus();
                    nvciIsSynced = false;
                    scSramIsSynced = false;
                    lastCheckFromOtherSC = -1;
                    if (linkIsUp) {
                        state = MS_CHECK_INTER;
                    }
                    continue;
                case MS_DISABLED:
                    if (config.enable) {
                        state = MS_UNINIT;
                        continue;
                    }
                    failoverActive = false;
                    printStatus();
                    continue;
                case MS_CHECK_INTER:
                    {
                        FailoverThread fail = FailoverThread.getInstance();
                        try {
                            FailoverInterface i = fail.getInterface(true);
                            if (i == null) {
                                // Each failed interface fetch counts toward initError; after more
                                // than MAXERROR (3) failures in a row, so on the fourth, failover
                                // is turned off here and on the other SC. Otherwise the link is
                                // dropped and the machine starts again from MS_UNINIT.
                                if (++initError > MAXERROR) {
                                    Chassis.logErrorSC(Msg.get("FailoverBrain.failed"));
                                    setEnable(false);
                                } else {
                                    FailoverThread.getInstance().getPrivateLink().terminate();
                                    linkIsUp = false;
                                    state = MS_UNINIT;
                                }
                                continue;
                            }
                            // Values from any earlier connection are reset, so a remote call that
                            // fails part way cannot leave stale level, version or capability data.
                            initError = 0;
                            otherSCinterfaceLevel = 1;
                            otherSCVersion = "Unknown";
                            otherSCCapability = 0;
                            try {
                                /*
                                 * If the remote level or getLevel fails,
                                 * we must attempt reconnection.
                                 */
                                otherSCinterfaceLevel = ((Integer) i.
                                                execute(FO_GET_FAILOVER_INTERFACE, null)).intValue();
                                otherSCVersion = (String) i.execute(FO_GET_SCAPP_VERSION, null);
                                if (otherSCVersion != null) {
                                    VersionControl ourVC = new VersionControl();
                                    VersionControl otherVC = new VersionControl(
                                                otherSCVersion);
                                    if (ourVC.compareTo(otherVC) > 0) {
                                        Chassis.logNoticeSC(
                                            Msg.getMessage("FailoverBrain.adviseOtherSCUpgrade", new Object[] {Version.version, otherSCVersion}));
                                    }
                                }
                                // Only interface level 2 and above answers the capability request;
                                // lower levels keep capability 0, which marks every required
                                // capability as missing.
                                if (otherSCinterfaceLevel >= 2) {
                                    otherSCCapability = ((Long) i.
                                    execute(FO_GET_CAPABILITY, null)).longValue();
                                }
                            } catch (RemoteException re) {
                                /*
                                 * Currently a successful reconnect resets
                                 * all old and new state.  If it seems an
                                 * unresposive link "hangs" on to state,
                                 * then perhaps a reset should be done here.
                                 */
                                FailoverThread.getInstance().getPrivateLink().terminate();
                                state = MS_UNINIT;
                                continue;
                            }
                            // A level above 2 only gives a notice and goes on to sync as usual.
                            if (otherSCinterfaceLevel > 2) {
                                Chassis.logNoticeSC(Msg.getMessage(
                                                "FailoverBrain.adviseUpgrade"));
                                /* Pass-through */
                            } else if (otherSCinterfaceLevel == 0) {
                                Chassis.logNoticeSC(Msg.getMessage(
                                                "FailoverBrain.otherIsDisabled"));
                                setEnable(false, true);
                                /* Relinquish interface and break */
                                continue;
                            }
                            // The role comes from the hardware master flag, not from the previous
                            // state.
                            state = ScHpu.isMaster() ?
                                M_SYNC : S_SYNC;
                        } finally {
                            fail.releaseInterface();
                        }
                        continue;
                    }
                case M_SYNC:
                    /*
                     * State M_SYNC.
                     *
                     * Sync NVCI, SC SRAM, network and clock skews with
                     * the other SC, then activate it.
                     */
                        // if nvci is not synced or scSram is not synced:
                        if (!nvciIsSynced || !scSramIsSynced) {

                        // check that we have an interface
                        FailoverThread fail = FailoverThread.getInstance();
                        try {
                            // Each failed step adds to error and moves to M_INACTIVE, which drops
                            // the link once error is above MAXERROR.
                            if (fail.getInterface() == null) {
                                error++;
                                state = M_INACTIVE;
                                continue;
                            }
                        } finally {
                            fail.releaseInterface();
                        }

                            // repeat for NVCI and SCRam:
                            if (!nvciIsSynced) {
                                if (config.verbosity > 3) {
                                    Chassis.logNoticeSC("FailoverBrain: checking and syncing NVCI.");
                                }
                                nvciIsSynced = Nvci.getInstance().syncNvci();
                                if (!nvciIsSynced) {
                                    error++;
                                    state = M_INACTIVE;
                                    continue;
                                }
                            }
                            if (!scSramIsSynced) {
                                if (config.verbosity > 3) {
                                    Chassis.logNoticeSC("FailoverBrain: checking and syncing SRAM.");
                                }
                                scSramIsSynced = ScSram.getInstance().syncScSram();
                                if (!scSramIsSynced) {
                                    error++;
                                    state = M_INACTIVE;
                                    continue;
                                }
                            }

                            // End repeat for NVCI and SCRam:

                            try {
                                // An interrupted network sync is ignored, and the clock skew sync
                                // still runs.
                                Network.getInstance().syncNetwork();
                            } catch (InterruptedException ie) {
                            }

                            /*
                             * Ensure that our time of day is in sync with the other SC.
                             * If this fails, we cannot function.
                             */
                            if (!TODThread.syncSkews()) {
                                error++;
                                state = M_INACTIVE;
                                continue;
                            }
                    }

                    /* Activate the other SC */
                        FailoverThread fail = FailoverThread.getInstance();
                    try {
                        FailoverInterface i = fail.getInterface();
                        if (i == null) {
                            error++;
                            state = M_INACTIVE;
                            continue;
                        }
                        try {
                            i.execute(FO_SET_ACTIVE, null);
                        } catch (RemoteException re) {
                            error++;
                            state = M_INACTIVE;
                            continue;
                        }
                    } finally {
                        fail.releaseInterface();
                    }
                    // The state becomes M_ACTIVE only after the other SC has accepted the
                    // activation call.
                    state = M_ACTIVE;
                    OtherSC.setActive();
                    continue;
                case M_ACTIVE:
                    /*
                     * State M_ACTIVE.
                     *
                     * The master is now running normally.
                     */
                    failoverActive = true;
                    printStatus();
                    continue;
                case M_ACTIVE_NOLINK:
                    /*
                     * State ACTIVE - no link.  Recheck the interface once
                     * the link comes back up.
                     */
                    if (linkIsUp) {
                        state = MS_CHECK_INTER;
                    }
                    continue;
                case M_INACTIVE:
                    /*
                     * This is the SC that is not active.
                     */
                    failoverActive = false;
                                        printStatus();

                    /* Drop the link after too many errors. */
                    if (error > MAXERROR) {
                        FailoverThread.getInstance().getPrivateLink().terminate();
                        error = 0;
                        linkIsUp = false;
                    }
                    if (linkIsUp) {
                                   // The sync flags are cleared so that the next M_SYNC syncs NVCI
                                   // and SRAM fully again.
                                   nvciIsSynced = false;
                                   scSramIsSynced = false;
                        state = MS_CHECK_INTER;
                        Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.attemptResync"));
                    }
                    continue;
                case S_SYNC:
                    /*
                     * State S_SYNC.
                     *
                     * Nothing to do here.  The SRAM sync is done by the
                     * master when it activates.  The skews are settled
                     * by the master before the SRAM sync.
                     */
                    continue;
                case S_ACTIVE:
                    failoverActive = true;
                    printStatus();
                    continue;
                case S_TRIGGER:
                    /*
                     * The slave takes over as master.
                     * We should only trigger once.
                     */
                    if (!triggering) {
                        triggering = true;
                        Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.trigger"));
                        linkIsUp = false;
                        FailoverServices.becomeMaster();
                    }
                    continue;
                case S_INACTIVE:
                    failoverActive = false;
                    printStatus();
                    if (linkIsUp) {
                        state = MS_CHECK_INTER;
                    }
                    continue;
                case S_ACTIVE_NOLINK:
                    if (linkIsUp) {
                        state = MS_CHECK_INTER;
                    }
                    continue;
                default:
                    // An unknown state leaves state unchanged, so the loop ends after logging.
                    Chassis.logErrorSC("FailoverBrain: Error state : 0x" + Integer.toHexString(state));
            }
        }
    }

    /**
     * Called when a trigger has finished; failover is then disabled.
     */
    public void triggeringDone() {
        triggering = false;

        /*
         * Turn off failover.
         */
        state = MS_DISABLED;
        // state is already MS_DISABLED, so the setEnable call only updates the stored flag, tells
        // the other SC and schedules think().
        setEnable(false);
    }

    /**
     * Outputs a Failover State Message.
     */
    private void printStatus() {
        int warningNumber = 0;

        if (config.enable) {
            warningNumber = failoverActive ? 1 : 2;
        }

        // Repeated states log nothing; resetting prevWarning to -1 makes the next status be logged
        // again.
        if (warningNumber != prevWarning) {
            prevWarning = warningNumber;
            switch (warningNumber) {
                case 0:
                    Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.disabled"));
                    break;
                case 1:
                    Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.active"));
                    if (ScHpu.isMaster()) {
                        reportOtherSCCapability(false, false);
                    }
                    break;
                case 2:
                    Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.nonactive"));
                    break;
            }
        }
    }

    /**
     * Reports any missing capabilities in the other slot SC.
     * Nothing is reported unless failover is enabled and active
     * and the link is up.
     */
    public static void reportOtherSCCapability(boolean printOut, final boolean listBoards) {
        final FailoverBrain brain = getInstance();
        if (brain == null || !brain.isEnabled()
                    || !brain.linkIsUp || !brain.failoverActive) {
            return;
        }

        // Only capability bits we have and the other SC lacks count. For example, ours 0b101 and
        // theirs 0b001 leave 0b100, which is a gap.
        if ((Capability.getCapability().longValue() & ~brain.otherSCCapability) == 0) {
            return;
        }

        /* We got some discrepancy with the other SC. */

        Hpu[] hpuArray = (Hpu[]) TreeHelper.getTypeArray(Hpu.class.
                        getName(),
                        new TreePrune() {
                            public boolean keep(Object o) {
                                if (!(o instanceof Hpu)) {
                                    return false;
                                }
                                if ((((Hpu) o).getRequiredCapability() &
                                                ~brain.otherSCCapability) != 0) {
                                    return true;
                                }
                                return false;
                            }
                        });
        if (hpuArray == null || hpuArray.length == 0) {
            return; // No discrepancy?
        }

        String warning = Msg.getMessage("FailoverBrain.degraded");

        if (!printOut) {
            Chassis.logNoticeSC(warning);
            return;
        } else {
            StdIO.println(warning);
        }
        if (!listBoards) {
            return;
        }

        /* List hpus where the other slot side must be upgraded. */
        for (int i = 0; i < hpuArray.length; i++) {
            Hpu hpu = hpuArray[i];
            StdIO.println(Msg.get("FailoverBrain.uprevBoard", new Object[]
                        {hpu.place.getLabel(), hpu.description, brain.otherSCVersion}));
        }
    }

    /**
     * Create a "status packet" report for the other SC.
     *
     * @return the health state
     */
    public HealthStatus generateHealthStatus() {
        HealthStatus status = new HealthStatus();

        status.healthy = healthy;
        status.heartbeat = Heartbeat.checkHeartbeat();
        status.state = state;

        return status;
    }

    /**
     * Handle the receipt of a health status packet from the other SC.
     *
     * @param status a representation of the state of the sending SC
     */
    public synchronized void handleStatus(HealthStatus status) {
        /*
         * Record the state being sent by the other SC.
         */
        otherState = status.state;
        /*
         * Don't bother to look.
         */
        if (state == MS_DISABLED) {
            return;
        }

        /* The other SC is unhealthy: leave or take over the active role. */
        if (!status.healthy) {
            switch (state) {
                case M_ACTIVE:
                case M_ACTIVE_NOLINK:
                    state = M_INACTIVE;
                    think();
                    break;
                case S_ACTIVE:
                case S_ACTIVE_NOLINK:
                    state = S_TRIGGER;
                    think();
                    break;
                default:
                    break;
            }
        }

        // Only the master records a broken heartbeat. It is never cleared here, so from then on a
        // lost link makes the master inactive instead of active without a link.
        if (!status.heartbeat && ScHpu.isMaster()) {
            setHeartbeatBroken(true);
        }
        // A slave that reports S_SYNC while we are active makes the master run the sync and
        // activation again.
        if (ScHpu.isMaster() && failoverActive && status.state == S_SYNC)	{
            state = M_SYNC;
            think();
        }
        // This time stamp arms checkStatus(); it stays -1, so no timeout check runs, until the
        // first packet after a link-up.
        lastCheckFromOtherSC = Clock.getTick();
    }

    /**
     * Periodically monitor the health of the other SC.
     */
    public synchronized void checkStatus() {
        if (state == MS_DISABLED) {
            return;
        }

        if (lastCheckFromOtherSC == -1) {
            return;
        }

        long currTick = Clock.getTick();
        long diffTick = currTick - lastCheckFromOtherSC;

        // More than 120 s of silence counts as lost; the minutes logged are rounded down.
        if (diffTick > Clock.ms2ticks(CHECK_STATUS_PERIOD * 1000)) {
            if (linkIsUp) {

                /* Print out minutes since last known status */
                int min = (int) (Clock.ticks2ms(diffTick) / (1000 * 60));

                Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.noStatus", new Object [] {new Integer(min).toString()}));

                // With the link up, a silent other SC makes the master go inactive and makes an
                // active slave trigger.
                if (ScHpu.isMaster()) {
                    state = M_INACTIVE;
                    think();
                } else    {
                    if (state == S_ACTIVE || state == S_ACTIVE_NOLINK) {
                        trigger(true);
                     } else  {
                        Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.adviseFailover"));
                    }
                }
            } else if (!ScHpu.isMaster()) {
                Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.adviseFailover"));
            }
        }
    }

    /**
     * Called when we fail to sync up NVCI or SC Sram.
     * Depending on the state, we will try another sync, or give up.
     */
    public synchronized void handleSyncError() {
        int current = state;
        // Active states fall back to their sync state; states without a link give up. Other states
        // ignore the error.
        switch (state) {
            case M_ACTIVE:
                /* Retry SC SRAM sync */
                state = M_SYNC;
                break;
            case M_ACTIVE_NOLINK:
                /* Sync up failed, have to give up */
                Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.noMoreActive"));
                state = M_INACTIVE;
                break;
            case S_ACTIVE:
                /* Try SC SRAM sync again */
                state = S_SYNC;
                break;
            case S_ACTIVE_NOLINK:
                state = S_INACTIVE;
                break;
            default:
                break;
        }
        if (state != current) {
            think();
        }
    }

    /**
     * When the link goes down, some aspects of failover functionality
     * have to be shut down.
     */
    public synchronized void handleLinkDown() {
        // Resetting prevWarning makes the next status message be logged even if it is unchanged.
        prevWarning = -1;
        int current = state;
        switch (state) {
            case M_SYNC:
                state = M_INACTIVE;
                break;
            case M_ACTIVE:
                /*
                 * Stay active without link unless the heartbeat
                 * is broken.
                 */
                if (heartbeatIsBroken) {
                    state = M_INACTIVE;
                } else    {
                    Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.stillActive_M"));
                    state = M_ACTIVE_NOLINK;
                }
                break;
            case MS_CHECK_INTER:
                state = MS_UNINIT;
                break;
            case S_SYNC:
                /*
                 * If a sync is in progress, then we have to abort it.
                 */
                state = S_INACTIVE;
                break;
            case S_ACTIVE:
                /*
                 * Stay active without link unless the heartbeat
                 * is broken.
                 */

                if (heartbeatIsBroken) {
                    state = S_INACTIVE;
                } else    {
                    Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.stillActive_S"));
                    state = S_ACTIVE_NOLINK;
                }
                break;
        }
        if (state != current) {
            think();
        }
    }

    /**
     * In this instance, the heartbeat has been lost, but we have
     * not been terminated.
     *
     * We do not trigger if the other SC is rebooting.
     */
    public synchronized void handleNoHeartbeat() {
        // A lost heartbeat can only trigger an active slave, and never while the heartbeat is
        // already known broken or the other SC is rebooting.
        switch (state) {
            case S_ACTIVE:
            case S_ACTIVE_NOLINK:
                if (!heartbeatIsBroken && !otherSCreboots) {
                    Chassis.logNoticeSC(
                                Msg.getMessage("FailoverBrain.noHeartbeat"));
                    state = S_TRIGGER;
                    think();
                }
                break;
        }
    }

    /**
     * When we trigger, it means that we are giving up our redundant
     * relationship and the other SC is to take over.
     */
    public synchronized boolean trigger(boolean force) {
        /*
         * Without force, only trigger from an active state.
         */
        if (ScHpu.isMaster()) {
            if (!force && state != M_ACTIVE) {
                return false;
            }
            // The clock is handed over before the slave is asked to take over. If the handover
            // fails, the clock monitor is turned back on below.
            ClockFailover.forceClockToOtherSC();

            boolean responding = false;
            FailoverTodData.setOldRole(false);

            /*
             * Ask the slave SC to take over.
             */
            if (linkIsUp) {
                FailoverThread fail = FailoverThread.getInstance();
                try {
                    FailoverInterface i = fail.getInterface();
                    if (i != null) {
                        try {
                            i.execute(FO_TRIGGER, null);
                            responding = true;
                        } catch (RemoteException re) {
                        }
                    }
                } finally {
                    fail.releaseInterface();
                }
            }
            if (!responding) {
                if (heartbeatIsBroken) {
                    Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.trigAttempt"));
                }
                // With no answer, the heartbeat is dropped so the slave sees it is missing and
                // takes over on its own; this thread then sleeps 15 s, holding the monitor the
                // whole time.
                Heartbeat.setHeartbeat(false);

                Util.sleep(15000);

                /*
                 * If we are still running, then we did not have the SLAVE activated.
                 * We have to restore the heartbeat and go back to inactive mode.
                 */
                Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.attemptFailed"));
                ClockManager.setClockMonitor(true);
                FailoverTodData.setOldRole(true);
                Heartbeat.setHeartbeat(true);
                state = M_INACTIVE;
                think();
            }
        } else {
            /*
             * Without force, the slave triggers only when active, or when
             * active without link while the other SC reboots.
             */
            if (!force && state != S_ACTIVE) {
                // Without force, the slave triggers from S_ACTIVE, or from S_ACTIVE_NOLINK only
                // while the other SC is rebooting.
                if (!(state == S_ACTIVE_NOLINK && otherSCreboots)) {
                    return false;
                }
            }
            FailoverThread fail = FailoverThread.getInstance();
            try {
                FailoverInterface i = fail.getInterface();
                if (i != null) {
                    try {
                        i.execute(FO_TRIGGER2, null);
                    } catch (RemoteException re) {
                    }
                }
            } finally {
                fail.releaseInterface();
            }

            /*
             * On the slave, we always want to trigger.
             */
            state = S_TRIGGER;
            think();
        }
        return true;
    }

    /**
     * The other SC has told us that it will be rebooting.
     */
    public void otherReboot(
                final int otherBootFlags) {
        // The flag is set at once, without the monitor, so handleNoHeartbeat() does not trigger
        // during the 500 ms before the delayed handler runs.
        otherSCreboots = true;

        Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.otherSCreboots"));

        /*
         * Delaying a little bit to make sure that the other SC reboots
         * before we take the plunge.
         */
        ConnectionTimeoutService.getTimer().schedule(
            new ScTimerTask() {
                public void run() {
                    otherRebootDelayed(otherBootFlags);
                }
            },
            500);
    }

    /**
     * Called 500ms after the other SC announced its reboot.
     */
    private synchronized void otherRebootDelayed(final int otherBootFlags) {
        FailoverThread fail = FailoverThread.getInstance();

        /*
         * Terminate the link to the other SC.
         */
        fail.getPrivateLink().terminate();
        linkIsUp = false;
        // The link is ended before RMI is resumed; the order is kept as here.
        fail.resumeRMI();
        if (state == MS_DISABLED) {
            return;
        }

        int current = state;
        if (ScHpu.isMaster()) {
            state = M_INACTIVE;
        } else    {
            /*
             * If active, wait for the other SC to come back and
             * trigger if it does not.
             */
            lastCheckFromOtherSC = -1;
            if (state == S_ACTIVE || state == S_ACTIVE_NOLINK) {
                /* Setting up checkLinkTask */
                int time = REBOOT_TIME;
                /* Add the SC POST time if POST runs on reboot */
                if ((otherBootFlags & 4)
                                != 0) {
                    // The low two bits of the flags pick one of the four POST times; with bit 4
                    // set and low bits 3, the wait is 90 + 315 = 405 s, and adding bit 0x80 makes
                    // it 705 s.
                    time += SCPOST_TIME[otherBootFlags &
                                3];
                }
                /* Add the flash update time */
                if ((otherBootFlags & 0x80) != 0) {
                    time += FLASHUPDATE_TIME;
                }
                final int delay = time;
                final ScTimer timer = FailoverThread.getInstance().getTimer();
                // Only one reboot watch is kept; a second reboot notice replaces the earlier
                // timer, so the wait restarts from the newest flags.
                if (checkLinkTask != null) {
                    checkLinkTask.cancel();
                }
                checkLinkTask =
                        new ScTimerTask() {
                            public void run() {
                                FailoverBrain brain = FailoverThread.getInstance().
                                        getBrain();
                                /*
                                 * We want to trigger if (a) config.enable is on
                                 * and (b) there is no heartbeat.
                                 */
                                if (brain.isEnabled() &&
                                            !Heartbeat.checkHeartbeat()) {
                                    Chassis.logNoticeSC(Msg.getMessage(
                                                "FailoverBrain.deadAfterReboot", new Object [] {new Integer(delay).toString()}));
                                    brain.trigger(true);
                                }
                            }
                        };
                // The task is scheduled in milliseconds, so 405 s becomes 405000 ms. If the link
                // comes back first, setLink(true) cancels this task because otherSCreboots is
                // still set.
                timer.schedule(checkLinkTask, time * 1000);
                // The slave stays active without a link while it waits, which is the only
                // non-forced state from which trigger() still fires when otherSCreboots is set.
                state = S_ACTIVE_NOLINK;
            }
        }
        if (state != current) {
            think();
        }
    }

    /**
     * Schedules think() on the failover timer thread.
     */
    public void mustThink() {
        FailoverThread.getInstance().getTimer().schedule(
            new ScTimerTask() {
                public void run() {
                    FailoverThread.getInstance().getBrain().think();
                }
            },
            0);
    }

    /**
     * Handles the case where the SC is being turned off: the link
     * is dropped and failover becomes inactive.
     */
    public synchronized void handlePowerOff() {
        FailoverThread.getInstance().getPrivateLink().terminate();
        linkIsUp = false;
        if (state != MS_DISABLED) {
            state = ScHpu.isMaster() ?
                        M_INACTIVE : S_INACTIVE;
            think();
        }
    }

    /**
     * Handles a hotplug removal.  The link is dropped; the master
     * becomes inactive and the slave triggers, forcing it if needed.
     */
    public synchronized void handleHotplugOut() {
        otherCanBoot = true;
        /* Cancel checkFirmwareLevelTask */
        if (checkFirmwareLevelTask != null) {
            checkFirmwareLevelTask.cancel();
            checkFirmwareLevelTask = null;
        }

        FailoverThread.getInstance().getPrivateLink().terminate();
        // setLink(false) runs handleLinkDown() first; the states set below then override whatever
        // it chose.
        setLink(false);
        if (ScHpu.isMaster()) {
            if (state != MS_DISABLED) {
                state = M_INACTIVE;
                think();
            }
        } else if (!trigger(false)) {
            Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.triggerForced"));
            trigger(true);
        }
    }

    /*
     * Periodically check, until the link comes up, whether the other SC
     * has a heartbeat without a link; if so and we are in slot 1,
     * reset the other SC.
     */
    public synchronized void handleHotplugIn() {
        if (checkFirmwareLevelTask != null) {
            checkFirmwareLevelTask.cancel();
        }
        checkFirmwareLevelTask = new ScTimerTask() {
                    public void run() {
                        if (Heartbeat.checkHeartbeat()) {
                            // If the slot id cannot be read, slot 1 is assumed, so the other SC is
                            // reset.
                            int slotId = 1;
                            try {
                                slotId = ScSbbcAsic.getInstance().getScSlotId();
                            } catch (CommException ce) {
                            }
                            if (slotId == 1) {
                                /*
                                 * Reset the other SC and keep it from
                                 * booting.
                                 */
                                Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.downRevSC0"));
                                ScHpu.resetOtherSc(true); // forced reset
                                otherCanBoot = false;
                            } else {
                                Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.mustUpgrade"));
                            }
                            // The check stops after one action, or once the private link is up.
                            cancel();
                        }
                        /* Cancel checkFirmwareLevelTask when we get link */
                        if (FailoverThread.getInstance().getPrivateLink().isUp()) {
                            cancel();
                        }
                    }
                };
        // The check runs at once and then every 2 s until it cancels itself.
        ConnectionTimeoutService.getTimer().schedule(checkFirmwareLevelTask, 0,
                CHECK_FIRMWARE_PERIOD * 1000);
    }

    /**
     * Whether the other SC may boot safely.
     */
    public boolean canOtherBootSafely() {
        return otherCanBoot;
    }

    /**
     * Returns time of last status report from the other SC in ticks.  Returns "never"
     * if no reply or request after power on.
     */
    public String getLastCheckStatus() {
        if (lastCheckFromOtherSC == -1) {
            return "never";
        }
        long currTick = Clock.getTick();
        long diffTick = currTick - lastCheckFromOtherSC;
        return new StringBuffer().append(new Long(diffTick).toString()).append(" ticks").toString();
    }

    /*
     * Check whether it is safe to boot off the other SC.  Failover must
     * either be active or running no link.
     */
    public boolean isFailoverPossible() {
        /*
         * Test whether we can boot off the other SC without bringing the
         * system down.
         */
        if (ScHpu.isMaster()) {
            // Booting off the other SC is allowed only from an active state, with or without a
            // link.
            return state == M_ACTIVE || state == M_ACTIVE_NOLINK;
        }
        return state == S_ACTIVE || state == S_ACTIVE_NOLINK;
    }

    /**
     * Get a string representation of the current state of us.
     */
    public String getStateString() {
        return stateToString(state);
    }

    /**
     * Get a string representation of the current state of the other guy.
     */
    public String getOtherStateString() {
        return stateToString(otherState);
    }

    /**
     * Convert an integer status into a string status.
     */
    public String stateToString(int state) {
        switch (state) {
            case MS_UNINIT:
                return "MS_UNINIT";
            case MS_DISABLED:
                return "MS_DISABLED";
            case MS_CHECK_INTER:
                return "MS_CHECK_INTER";
            case M_SYNC:
                return "M_SYNC";
            case M_ACTIVE:
                return "M_ACTIVE";
            case M_ACTIVE_NOLINK:
                return "M_ACTIVE_NOLINK";
            case M_INACTIVE:
                return "M_INACTIVE";
            case S_SYNC:
                return "S_SYNC";
            case S_ACTIVE:
                return "S_ACTIVE";
            case S_ACTIVE_NOLINK:
                return "S_ACTIVE_NOLINK";
            case S_INACTIVE:
                return "S_INACTIVE";
            case S_TRIGGER:
                return "S_TRIGGER";
            default:
                return "unknown";
        }
    }

    /**
     * Given the type of a sync task and the supposed sync state,
     * if it indicates that further action should be taken,
     * spawn a SyncTask to do the sync.
     */
    private void schedule(int type, boolean sync) {
        switch (state) {
            case MS_UNINIT:
            case MS_DISABLED:
            // During a trigger or while uninitialised or disabled, sync results are dropped, so
            // they cannot move the state machine.
            case S_TRIGGER:
                return;
        }

        synchronized (syncTaskLock) {
            /* If we have already spawned a SyncTask with the same parameters but
             * it hasn't been run yet, we simply return.
             */
            if (lastSyncTask != null &&
                        !lastSyncTask.started &&
                        lastSyncTask.type == type &&
                        lastSyncTask.sync == sync) {
                return;
            }

            lastSyncTask = new SyncTask(
                            type,
                            sync);
            FailoverThread.getInstance().getTimer().schedule(
                lastSyncTask,
                0);
        }
    }

    /**
     * A task to update the sync flags of the failover brain.
     */
    class SyncTask extends ScTimerTask {

        int type;
        boolean sync;
        boolean started;

        /**
         * Constructs a SyncTask.
         *
         * @param type  type of flag to synchronize
         * @param sync  whether objects are supposed to be in sync or not
         */
        SyncTask(int type, boolean sync) {
            this.type = type;
            this.sync = sync;
        }


        /**
         * Run this SyncTask.
         */
        public void run() {
            // started is set under the same lock that schedule() reads it under, so schedule()
            // cannot reuse a task that is already running.
            synchronized (syncTaskLock) {
                started = true;
            }

            synchronized (FailoverBrain.this) {
                switch (type) {
                    case TASK_SC_SRAM_SYNC:
                        /*
                         * Has the sync state changed?
                         */
                        if (scSramIsSynced == sync) {
                            return;
                        }
                        scSramIsSynced = sync;
                        break;
                    case TASK_NVCI_SYNC:
                        /*
                         * Has the sync state changed?
                         */
                        if (nvciIsSynced == sync) {
                            return;
                        }
                        nvciIsSynced = sync;
                        break;
                    default:
                        Chassis.logNoticeSC("Failover SyncTask: invalid type " + type);
                        return;
                }
                // A flag that becomes true lets M_SYNC go on. A flag that becomes false drops an
                // active state back to a sync or inactive state.
                if (sync) {
                    FailoverBrain.this.think();
                } else {
                    FailoverBrain.this.handleSyncError();
                }
            }
        }
    }
}

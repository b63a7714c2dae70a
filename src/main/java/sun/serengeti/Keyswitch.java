/*
 * Drives a domain's virtual keyswitch between off, standby, on, diag and secure. It stores the
 * position as a name string in the NVCI store and powers, tests, attaches and detaches the
 * domain's boards to match. The public entry points (set, reboot, boot, cycleKeyswitch,
 * checkPosition) read the current position under the domain's write permit and record a
 * transitional code built by getTransition. They then run the hardware sequence (internalSet with
 * runTestingPhases, or rebootInner), mostly under the shared Reboot read permit, and finally
 * record the position reached. Test steps report failure by setting the domain's haltKeyswitch
 * flag, which the sequence checks before moving on, and the failure paths unwind the boards and
 * settle in standby. The domain's keyswitchPhase field tracks progress, so other callers can ask
 * whether a keyswitch is running or whether repeaters may be powered down.
 */
package sun.serengeti;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sun.serengeti.api.TestBoard;
import sun.serengeti.api.TestDomain;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.diag.ErrorDiagnostics;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * All members are static. Per-domain state lives on the Domain object: keyswitchPhase,
 * haltKeyswitch and the stored keyswitch string.
 */
public class Keyswitch {

    /*
     * PUBLIC attributes
     */
    
    public static final int OFF = 0;
    /**
     * Stable positions use codes 0 to 4. They double as indexes into positions and as the factors
     * in getTransition, so their values must not change.
     */
    public static final int STANDBY = 1;
    public static final int ON = 2;
    public static final int DIAG = 3;
    public static final int SECURE = 4;

    /**
     * Transitional codes follow 5 + 5 * target + current. Each block of five therefore shares one
     * destination, and the offset within the block is the starting position; the "to off" block is
     * 5 to 9.
     */
    public static final int OFF_TO_OFF = 5;
    public static final int STANDBY_TO_OFF = 6;
    public static final int ON_TO_OFF = 7;
    public static final int DIAG_TO_OFF = 8;
    public static final int SECURE_TO_OFF = 9;

    /**
     * Example: OFF (0) to STANDBY (1) gives 5 + 5 * 1 + 0 = 10, which is OFF_TO_STANDBY.
     */
    public static final int OFF_TO_STANDBY = 10;
    public static final int STANDBY_TO_STANDBY = 11;
    public static final int ON_TO_STANDBY = 12;
    public static final int DIAG_TO_STANDBY = 13;
    public static final int SECURE_TO_STANDBY = 14;

    /**
     * getDestination inverts the layout by integer division: STANDBY_TO_ON is 16, and 16 / 5 - 1 =
     * 2, which is ON.
     */
    public static final int OFF_TO_ON = 15;
    public static final int STANDBY_TO_ON = 16;
    public static final int ON_TO_ON = 17;
    public static final int DIAG_TO_ON = 18;
    public static final int SECURE_TO_ON = 19;

    public static final int OFF_TO_DIAG = 20;
    public static final int STANDBY_TO_DIAG = 21;
    public static final int ON_TO_DIAG = 22;
    public static final int DIAG_TO_DIAG = 23;
    public static final int SECURE_TO_DIAG = 24;

    public static final int OFF_TO_SECURE = 25;
    public static final int STANDBY_TO_SECURE = 26;
    public static final int ON_TO_SECURE = 27;
    public static final int DIAG_TO_SECURE = 28;
    public static final int SECURE_TO_SECURE = 29;


    /**
     * Gates the extra notice and error logs throughout the keyswitch paths; runKeyLoop turns it on
     * for the whole class.
     */
    private static boolean debug = false;
    /**
     * Passed to every GlobalApi power, attach and detach call in this class, except the detaches
     * inside testIoBoards and testDomain, which pass true directly.
     */
    public static boolean force = true;
    /**
     * Indexed by position code, so positions[code] is the exact string updatePosition stores, and
     * position2Code maps back by prefix. The order must match the constants above.
     */
    public static final String [] positions = {"off", "standby", "on", "diag", "secure",
            "off_to_off","standby_to_off","on_to_off","diag_to_off","secure_to_off" ,
            "off_to_standby","standby_to_standby","on_to_standby","diag_to_standby","secure_to_standby",
            "off_to_on","standby_to_on","on_to_on","diag_to_on","secure_to_on",
            "off_to_diag","standby_to_diag","on_to_diag","diag_to_diag","secure_to_diag",
            "off_to_secure","standby_to_secure","on_to_secure","diag_to_secure","secure_to_secure"
    };

    // Keyswitch phases
    private static final int NO_KEYSWITCH_IN_PROGRESS = 0;
    /**
     * Only the numeric order matters to isL2PowerDownOK. Any phase below POWERING_UP counts as not
     * yet started, and any phase above DETACHING_BOARDS counts as the final power-down step.
     */
    private static final int POWERING_UP = 1;
    private static final int TESTING_CPU = 2;
    private static final int TESTING_ICT = 3;
    private static final int ATTACHING_BOARDS = 4;
    private static final int TESTING_IO = 5;
    private static final int TESTING_DOMAIN = 6;
    private static final int ENABLING_COMM = 7;
    private static final int STARTING_OBP = 8;
    private static final int DISABLING_COMM = 9;
    private static final int RESETING_SAFARI = 10;
    private static final int DETACHING_BOARDS = 11;
    private static final int POWERING_DOWN = 12;

    /**
     * Both flags steer the background thread started by runKeyLoop. Clearing loop stops it at its
     * next check, either before powering off or at the top of the next pass.
     */
    static boolean loop;
    static boolean skip = false;

    /**
     * Returns the new value, so a caller can set the flag and test it in one expression.
     */
    public static boolean setDebug(boolean tf) {
        return debug = tf;
    }

    public static boolean isDebugMode() {
        return debug;
    }

    /**
     * Returns the raw stored name, which may be a transitional one such as "off_to_on" if a
     * keyswitch stopped part way.
     */
    public static String get(Domain domain) {
        return(NvciHelper.getString(domain, "keyswitch"));
    }

    /**
     * Throws IllegalArgumentException from position2Code when the stored string matches no known
     * name.
     */
    public static int getPos(Domain domain) {
        return(position2Code(get(domain)));
    }

    /**
     * Recovery at start-up. A stored transitional position means a keyswitch stopped part way, so
     * the domain is driven through the power-down path to off and recorded as off. A stored active
     * position only restores the active status and resumes communication, and off or standby need
     * nothing.
     */
    public static void checkPosition(Domain domain) {
        int position = position2Code(get(domain));

        // Correct position if operation was interrupted.
        if (positionIsTransitional(position)) {
            Chassis.logWarningSC("Keyswitch was interrupted on domain " +
                    domain.getTag() + ". Recovering....");

            getDestination(position);
            try {
                // Passing ON as the current position makes internalSet run its active power-down
                // steps (suspend communication, reset repeaters, detach boards) before powering
                // off, whatever the interrupted transition was.
                internalSet(domain, OFF, ON);
                updatePosition(domain, OFF);
                Chassis.logNoticeSC("Domain " + domain.getTag() +
                        " is now in keyswitch \"off\" position");
            } catch (IllegalKeyException ie) {
                Chassis.logNoticeSC(Thread.currentThread() +
                        " failed to correct" +
                        " keyswitch position due to: " + ie);
            } catch (InterruptedException ex) {
                Chassis.logNoticeSC(Thread.currentThread() +
                        " was interrupted" +
                        " at Keyswitch.checkPosition()");
            }
        } else if (positionIsActive(position)) {
            domain.setDomainStatus(Domain.STATUS_ACTIVE);
            // Resume communication with the running domain
            domain.resumeDomainCommunication();
        }

    }

    /* Perform boot on the given domain.  A domain whose keyswitch is off
    ** is left alone and an interrupted keyswitch is reset to off;
    ** otherwise the domain is brought from off to its recorded position.
    */
    public static void boot (Domain domain) throws IllegalKeyException, InterruptedException {
        // Reads the stored position under the write permit; the permit is released before the
        // hardware sequence below runs.
        int target;

        try {
            domain.getWritePermit();
            String pos = get(domain);
            target = position2Code(pos);

            // An interrupted transition is cleared to off rather than resumed; off itself needs no
            // action.
            if (positionIsTransitional(target)) {
                updatePosition(domain, OFF);
                return;  // avoid having to test booleans...
            } else if (target == OFF) {
                // noop
                return;
            } else {
                StdIO.println("Domain: " + domain  +
                        " keyswitch " + pos);
            }

        } finally {
            // The finally releases the permit on all three early branches, including the returns.
            domain.dropWritePermit();
        }

        // The starting position is taken as OFF. A stored "diag" (3) is recorded as OFF_TO_DIAG (5
        // + 15 + 0 = 20), and the value internalSet returns is stored last: the target, or STANDBY
        // if bring-up failed.
        int current = OFF;
        updatePosition(domain, getTransition(current, target));
        updatePosition(domain, internalSet(domain, target, current));
    }

    /*
     * Cycle the keyswitch of the given domain.
     *
     * @param domain Domain whose keyswitch is to be cycled.
     * @return true if keyswitch was cycled, false otherwise.
     */
    public static boolean cycleKeyswitch(Domain domain) {
        // Uses the stored position as the target, so a domain at ON goes to off and back to ON. A
        // stored transitional position makes set throw IllegalKeyException, which is logged, and
        // false is returned.
        return(cycleKeyswitch(domain, getPos(domain)));
    }

    public static boolean cycleKeyswitch(Domain domain, int target) {
        // Power-down comes first, so the second set always starts from off.
        try {
            // Reset domain
            set(domain, OFF, false);

            // Verify that it is off prior to proceeding
            if (getPos(domain) != OFF) {
                // set returns quietly when interrupted, so the stored position is checked here
                // rather than assuming the first call completed.
                return(false);
            }

            // Bring the domain to the target state specified
            set(domain, target);
        } catch (IllegalKeyException ike) {
            domain.logErrorSCProc(ike.toString());
            return(false);
        }
        return(true);
    }

    /*
     * Reboot domain
     */
    public static void reboot(Domain domain) throws IllegalKeyException {

        // Reboot keeps the domain's power and position. It records the same-to-same transition
        // under the write permit (ON gives 5 + 10 + 2 = 17, ON_TO_ON), then runs rebootInner under
        // the shared Reboot read permit while holding the flashprom owner lock. On interrupt or
        // failure it writes the original position back.
        int target;

        if (debug) {
            domain.logNoticeSC("Reboot: began - " +
                    Thread.currentThread());
        }

        // Cleared before any step, so a halt left over from an earlier keyswitch does not cut this
        // one short.
        domain.haltKeyswitch = false;
        try {
            domain.getWritePermit();        // serialize w/other keyswitch
            target = getPos(domain);
            // A keyswitch already under way on this domain is refused, not queued.
            if (positionIsTransitional(target)) {
                throw new IllegalKeyException(Msg.getMessage(
                        "Keyswitch.InProgress"));
            }

            updatePosition(domain, getTransition(target, target));
        } catch (InterruptedException e) {
            // Interrupted before anything was recorded, so target was never read and there is
            // nothing to restore.
            return;
        } finally {
            domain.dropWritePermit();
        }

        /*
         * It is important to do reboot as a read lock instead of
         * a write lock to allow all domains to perform reboot concurrently.
         */
        try {
            // A read permit lets every domain reboot at once while still excluding holders of the
            // matching write permit.
            Reboot.getReadPermit();         // all may reboot concurrently.

            // Try to lock this domain's FLASHPROMs
            int ret = domain.setOwnerLock(Hpu.KEYSWITCH, true);
            // setOwnerLock returns the lock's owner. Any owner other than KEYSWITCH means the
            // flashproms are held elsewhere, and FLASHUPDATE gets its own message.
            if (ret != Hpu.KEYSWITCH) {
                String msg = (ret == Hpu.FLASHUPDATE ?
                        Msg.getMessage("Keyswitch.Flashing") :
                        Msg.getMessage("Keyswitch.InUse"));
                throw new IllegalKeyException(msg);
            }

            rebootInner(domain, target);

        } catch (InterruptedException e) {
            // command was interrupted, so we bail out, putting domain
            // in its original position.
            updatePosition(domain, target);
        } catch (IllegalKeyException e) {
            // failed keyswitch, bail out.
            updatePosition(domain, target);
            throw e;
        } finally {
            // Runs on every exit, including the rethrown IllegalKeyException, so the owner lock
            // and the Reboot read permit are released whatever happens in rebootInner.
            domain.setOwnerLock(Hpu.KEYSWITCH, false);
            Reboot.dropReadPermit();        // all may reboot concurrently.
        }

    }

    /* Bulk of reboot.
     * Several early returns occur in this method; a failed reboot
     * leaves the domain in standby.
     */
    private static void rebootInner(Domain domain, int target) throws IllegalKeyException {
        // Stop communication to/from domain
        domain.suspendDomainCommunication(true);

        /*
         * At diag level 64 a domain without a good active board list
         * is re-initialized by going through standby to on.
         */
        if (domain.getDiagLevel() == Dcb.DIAG_DEFAULT) {
            // At the default diag level a domain whose active board list is not good is
            // re-initialized instead of rebooted in place.
            if (debug) {
                domain.logWarningSC("Reboot: validating board list status");
            }
            if (!domain.hasGoodActiveList(true)) {
                if (debug) {
                    domain.logWarningSC("Reboot: re-initializing...");
                }
                // The position is written back first because set refuses a domain whose stored
                // position is transitional, and reboot has left it at a same-to-same code. The two
                // full keyswitches then end at ON whatever the original active position was.
                updatePosition(domain, target);
                set(domain, Keyswitch.STANDBY, true, true, false, false);
                set(domain, Keyswitch.ON, true, true, false, false);
                return;
            }
        }

        // Complete pending mailbox reads
        for (int i = 0; i < domain.mailboxes.length; i++) {
            // A failed mailbox read is ignored; the reboot goes on with the remaining mailboxes.
            try {
                domain.mailboxes[i].readComplete();
            } catch (IOException e) {
                // noop
            }
        }

        // The domain is taken down without powering off: its repeaters are reset, its status goes
        // to standby and its boards are detached before anything is retested.
        untestBoards(domain);

        domain.setDomainStatus(Domain.STATUS_STANDBY);
        detachBoards(domain);

        // Boards were just detached above, so the failure path is asked not to detach again.
        if (!domain.isTestable()) {
            domain.logErrorSC("Keyswitch.reboot:  Domain is not in testable state");
            failedRebootToStandby(domain, false);
            return;
        }

        /*
         * Retest the CPU boards if the POST environment changed or
         * the CPU firmware is old or mixed.
         */
        boolean updatePost = domain.postEnvModified();
        // Either condition forces a fresh CPU test. Otherwise the CPU results from the earlier
        // boot stand, and only the I/O and domain tests run.
        boolean oldOrMixedFW = domain.isMixedOrOldFirmwareCpu();
        if (updatePost || oldOrMixedFW) {

            if (oldOrMixedFW) {
                domain.logNoticePOST(Msg.getMessage("Keyswitch.MixOrOldFirmware"));
            } else {
                domain.logNoticePOST(Msg.getMessage("Keyswitch.PostEnvChanged"));
            }

            domain.setDomainStatus(Domain.STATUS_RUNNING_POST);

            try {
                // A tunnel failure or an interrupt here abandons the reboot to standby before any
                // board is retested.
                domain.setIsrmBoard(-1);
            } catch (TunnelSwitchFailedException e) {
                failedRebootToStandby(domain, false);
                if (debug) {
                    Chassis.logNoticeSC("Tunnel to proxy failed: " + e);
                }
                return;
            } catch (InterruptedException e) {
                failedRebootToStandby(domain, false);
                if (debug) {
                    Chassis.logNoticeSC("Tunnel to proxy interrupted!");
                }
                return;
            }

            // Set POST variables
            domain.updatePostVariables();

            // Filter and save POST and domain test flags
            int original = domain.getTcflags();
            // The CPU test runs at DIAG_INIT with FLAG_DONT_CHECK_KEY added. The original flags
            // and level are restored before the halt check, so a failed test does not leave them
            // changed.
            domain.setTcflags(original | TestBoard.FLAG_DONT_CHECK_KEY);

            byte level = domain.getDiagLevel();
            domain.setDiagLevel(Dcb.DIAG_INIT);

            testCpuBoards(domain, false);

            domain.setDiagLevel(level);
            domain.setTcflags(original);

            // testCpuBoards reports failure only through haltKeyswitch, for example when no CPU
            // board is usable.
            if (domain.haltKeyswitch)  {
                failedRebootToStandby(domain, false);
                return;
            }
        }

        // Reload the POST test tables
        restoreScAPPMemStructures(domain);

        // Attach boards
        attachBoards(domain, updatePost);

        // The stored position is still a same-to-same code here. The preceding attachBoards call
        // therefore reconfigures the domain only when updatePost is true, and the CPU and I/O
        // tests add REBOOT_MODE to their flags.
        domain.resetDomain(false);

        domain.setDomainStatus(Domain.STATUS_RUNNING_POST);

        // Update POST var. if no changes
        if (!updatePost) {
            // When updatePost is true the variables were already set before the CPU test, so they
            // are only refreshed here in the other case.
            domain.updatePostVariables();
        }

        // Test I/O boards
        int original = domain.getTcflags();
        byte level = domain.getDiagLevel();
        domain.setDiagLevel(Dcb.DIAG_INIT);

        domain.setTcflags(original | TestBoard.FLAG_DONT_CHECK_KEY);
        testIoBoards(domain, false);

        // On an I/O failure the level and flags are restored here, because the domain test below,
        // which normally restores them, is skipped. true makes gotoStandby also disable errors and
        // detach the boards attached above.
        if (domain.haltKeyswitch)  {
            domain.setDiagLevel(level);
            domain.setTcflags(original);
            failedRebootToStandby(domain, true);
            return;
        }

        // Run the domain test
        domain.setDiagLevel(updatePost ? Dcb.DIAG_INIT : Dcb.DIAG_OFF);
        // The domain test runs at DIAG_INIT after a POST environment change and at DIAG_OFF
        // otherwise; the new level was set on the line above.
        domain.setDomainStatus(Domain.STATUS_RUNNING_POST);
        testDomain(domain, false);

        // Status becomes active before the halt check. On failure, gotoStandby overwrites it with
        // standby.
        domain.setDomainStatus(Domain.STATUS_ACTIVE);

        domain.setDiagLevel(level);
        domain.setTcflags(original);

        if (domain.haltKeyswitch)  {
            failedRebootToStandby(domain, true);
            return;
        }

        // Save the POST environment if it changed.
        if (updatePost) {
            // The POST environment is saved only after all tests pass, since each failure returns
            // earlier.
            domain.savePostEnvironment();
        }

        // Update CPU DR status
        domain.updateCpuDrStatus();

        // Back to the original position
        updatePosition(domain, target);

        if (debug) {
            domain.logNoticeSC("Reboot: ended - " + Thread.currentThread());
        }
    }

    /**
     * Phase changes take the domain write permit. isInProgress reads the phase under the read
     * permit, so it does not race these writes.
     */
    private static void updatePhase(Domain domain, int phase) {
        try {
            domain.getWritePermit();
            domain.keyswitchPhase = phase;
        } catch (InterruptedException e) {
            // noop
        } finally {
            domain.dropWritePermit();
        }
    }

    /**
     * Stores the position name in NVCI and mirrors it onto the domain. A stable position clears
     * the phase. ON, DIAG and SECURE set the matching virtual keyswitch, OFF leaves it as it was,
     * and STANDBY and each transitional code set KEYSWITCH_UNKNOWN.
     */
    private static void updatePosition(Domain domain, int position) {
        try {
            domain.getWritePermit();
            if (!positionIsTransitional(position)) {
                updatePhase(domain, NO_KEYSWITCH_IN_PROGRESS);
             }
            NvciHelper.putObject(domain, "keyswitch", positions[position]);

            switch (position) {
                case OFF:
                    break;

                case ON:
                    domain.setVirtualKeyswitch(Domain.KEYSWITCH_ON);
                    break;

                case DIAG:
                    domain.setVirtualKeyswitch(Domain.KEYSWITCH_DIAG);
                    break;

                case SECURE:
                    domain.setVirtualKeyswitch(Domain.KEYSWITCH_SECURE);
                    break;

                default:
                    domain.setVirtualKeyswitch(Domain.KEYSWITCH_UNKNOWN);
                    break;
            }

            // Only OFF and STANDBY pass this test, so the COD license is released when a domain
            // settles powered down or in standby, never during a transition.
            if (!positionIsActive(position) &&
                !positionIsTransitional(position)) {
                ManageCod.releaseLicense(domain);
            }
            
        } catch (InterruptedException e) {
            // noop
        } finally {
            domain.dropWritePermit();
        }
    }

    /**
     * With onoff true this takes the FLASHPROM owner lock for the keyswitch; with false it
     * releases it. internalSet wraps runTestingPhases in the pair.
     */
    private static void setFlashpromLocks(Domain domain, boolean onoff)
        throws IllegalKeyException {
        // Try to lock this domain's FLASHPROMs
        int ret = domain.setOwnerLock(Hpu.KEYSWITCH, onoff);
        if (ret != Hpu.KEYSWITCH) {
            String msg = (ret == Hpu.FLASHUPDATE ?
                    Msg.getMessage("Keyswitch.Flashing") :
                    Msg.getMessage("Keyswitch.InUse"));
            throw new IllegalKeyException(msg);
        }
    }

    /**
     * Uses quick false, wait true, exclusive false and abort true.
     */
    public static void set(Domain domain, int target) throws IllegalKeyException {
        set(domain, target, false, true, false, true);
    }

    public static void set(Domain domain, int target, boolean abort)
            throws IllegalKeyException {
        set(domain, target, false, true, false, abort);
    }

    /**
     * Reads the current position under the write permit and refuses a transitional one. It then
     * runs setInner under the shared Reboot read permit so several domains can switch at once. An
     * IllegalKeyException writes the starting position back and is rethrown; an interrupt writes
     * it back and returns normally.
     */
    private static void set(Domain domain, int target, boolean quick, boolean wait,
                    boolean exclusive, boolean abort)
                       throws IllegalKeyException {
        int current;

        // Read the current position
        domain.haltKeyswitch = false;
        try {
            domain.getWritePermit();
            current = getPos(domain);
            if (positionIsTransitional(current)) {
                throw new IllegalKeyException(Msg.get("Keyswitch.InProgress"));
            }
        } catch (InterruptedException e) {
            return;
        } finally {
            domain.dropWritePermit();
        }

        try {
            // A read permit is used here too, so keyswitches on different domains run concurrently
            // but not alongside a holder of the write permit.
            Reboot.getReadPermit();     // all may keyswitch concurrently.
            setInner(domain, current, target, quick, wait, exclusive, abort);
        } catch (InterruptedException e) {
            // Put the domain back to its original position so that
            // it is not left in a transitional state.
            updatePosition(domain, current);  // clear transitional state
        } catch (IllegalKeyException e) {
            // Reset back to 'current'.
            updatePosition(domain, current);  // clear transitional state
            throw e;
        } finally {
            Reboot.dropReadPermit();    // all may keyswitch concurrently.
            // keyswitchDone runs on every exit from setInner, including the throwing ones.
            domain.keyswitchDone();     // cleanup loose ends
        }
    }

    /*
     * Outer loop of set() minus reboot post transition
     */
    private static void setInner(Domain domain,
                            int current,
                            int target,
                            boolean quick,
                            boolean wait,
                            boolean exclusive,
                            boolean abort)
                        throws IllegalKeyException {

        // Every check below throws before any state is changed. Between two active positions no
        // hardware runs and only the new position is recorded: ON to DIAG stores DIAG with the
        // boards left running.
        boolean isPartitionModeOn = NvciHelper.getBoolean("partition-mode");

        // Go no further if it is not supported
        if (!isPartitionModeOn &&
            (domain.getTag().equals("C") || domain.getTag().equals("D"))) {
            // Without partition mode only domains A and B may be switched, and the message names
            // them.
            Object[] args = {"A", "B"};
            throw new IllegalKeyException(Msg.getMessage("Keyswitch.DomainSupport", args));
        }

        // When turning on domain, test/validate a bunch of misc stuff
        if (positionIsActive(target)) {
            Boolean isHostidMapAutoMode = NvciHelper.getBoolean("hostid-map-auto-mode");
            Chassis chassis = Chassis.getInstance();
            // Checks for a valid hostid only for chassis with fixed host ids.
            if (!chassis.isTenSlotChassis() && domain.getHostid() == -1) {
                String tag = domain.getTag();
                // With automatic hostid mapping only domains A and C
                // are supported.
                if (isHostidMapAutoMode && (tag.equals("B") || tag.equals("D"))) {
                    Object[] args = {"A", "C"};
                    throw new IllegalKeyException(Msg.getMessage("Keyswitch.DomainSupport", args));
                } else {
                    throw new IllegalKeyException(Msg.getMessage("Keyswitch.NoValidHostID"));
                }
            }

            if (domain.getMacAddr() == 0xFFFFFFFFFFFFL) {
                throw new IllegalKeyException(Msg.getMessage("Keyswitch.NoMacAddr"));
            }

            if (!domain.checkGridPower()) {
                throw new IllegalKeyException(Msg.getMessage("Keyswitch.NoGridPower"));
            }

            // Ensure we will be able to test IP
            if (!hasRepeaters(domain)) {
                throw new IllegalKeyException(Msg.getMessage("Keyswitch.noRepeaters"));
            }

            if (!isPartitionModeOn && domain.getPartition().instance == 1) {
                throw new IllegalKeyException(Msg.getMessage("Keyswitch.NotPartioned"));
            }
        }

        try {
            /*
             * Enter transitional state here, unless going from one
             * active position to another.
             */
            if (!positionIsActive(current) || !positionIsActive(target)) {
                // Only transitions that start or end outside the active set record a transitional
                // code and run internalSet. internalSet returns the position actually reached: the
                // target, or STANDBY when bring-up failed.
                updatePosition(domain, getTransition(current, target));
                domain.haltKeyswitch = false;
                current = internalSet(domain, target, current, quick, wait, abort, exclusive);
            } else {
                current = target;
            }
        } catch (InterruptedException e) {
            // After an interrupt, current still holds the starting position. It is written back
            // here, and the code then goes on to update CPU DR status and record it again below.
            updatePosition(domain, current);    // clear transitional state
        }

        // Update CPU DR status
        domain.updateCpuDrStatus();

        // Records the reached position, which clears the transitional code and the phase.
        updatePosition(domain, current);
    }

    /**
     * Only the five stable names reach set. A name matching a transitional code, such as
     * "on_to_off" (7), is ignored without error, and an unmatched name throws
     * IllegalArgumentException from position2Code.
     */
    public static void set(Domain domain, String state, boolean quick, boolean abort)
            throws IllegalKeyException, IllegalArgumentException {
        // Valid state must be specified as one of the ACTIVE state only
        if (position2Code(state) <= SECURE) {
            set(domain, position2Code(state), false, quick, abort, true);
        }
          
    }

    /**
     * Short form used by checkPosition and boot: wait false, exclusive true, abort true,
     * domainConsole false.
     */
    private static int internalSet(Domain domain, int target, int current)
                throws InterruptedException, IllegalKeyException {
        return(internalSet(domain, target, current, false, true, true, false));
    }

    /**
     * Performs the hardware part of a keyswitch and returns the position the caller should record.
     * Power-on targets return from inside the switch with the target or STANDBY. OFF and STANDBY
     * go on to the power-down code after it, and any other code throws RuntimeException.
     */
    private static int internalSet(Domain domain,
                                    int target,
                                    int current,
                                    boolean wait,
                                    boolean exclusive,
                                    boolean abort,
                                    boolean domainConsole)
                        throws InterruptedException, IllegalKeyException {

        String tag = domain.getTag();
        boolean forcePowerOn = false;
        boolean diag = false;

        if (debug) {
            domain.logNoticeSC("Keyswitch began: " +
                    positions[current] + " to " + positions[target] +
                    " - " + Thread.currentThread() );
        }

        // DIAG sets diag and then falls through into the ON and SECURE branch, which returns on
        // every path or throws from setFlashpromLocks.
        switch (target) {
            case STANDBY:
                forcePowerOn = true;
                break;
            case DIAG:
                diag = true;
            case ON:
            case SECURE:
                // Save the POST environment
                domain.savePostEnvironment();

                updatePhase(domain, POWERING_UP);
                // Status stays standby while boards power up; runTestingPhases moves it to running
                // POST.
                domain.setDomainStatus(Domain.STATUS_STANDBY);
                // Power on the domain's boards
                try {
                    if (exclusive) {
                        domain.println(Msg.getMessage("Keyswitch.poweringBoardsOn"));
                    }
                    GlobalApi.powerCtlDomain(tag, true, force, domain.getSsmNodeId());
                } catch (InterruptedException e) {
                    // An interrupted power-on drops every board from the domain and reports
                    // STANDBY. When abort is false, domain communication is also suspended.
                    domain.logErrorSC("Keyswitch.internalSet: " + e);
                    domain.removeAllBoards();
                    if (debug) {
                        domain.logNoticeSC("Keyswitch incomplete: " +
                            positions[current] +
                            " to " + positions[target] +
                            " - " + Thread.currentThread());
                    }
                    if (!abort) {
                        if (debug) {
                            domain.logNoticeSC("Reboot: failed!");
                        }
                        domain.suspendDomainCommunication(false);
                    }
                    return(STANDBY);
                }
                /*
                 * UltraSPARC-III boards must not be mixed with other CPU boards
                 */
                if (!checkCheetahTypes(domain)) {
                    // checkCheetahTypes has already set haltKeyswitch and logged the per-slot
                    // board types.
                    domain.removeAllBoards();
                    if (!abort) {
                        if (debug) {
                            domain.logNoticeSC("Reboot: failed!");
                        }
                        domain.suspendDomainCommunication(false);
                    }
                    return(STANDBY);
                }

                // Don't start a domain that is not in a testable state
                if (!domain.isTestable()) {
                    domain.removeAllBoards();
                    domain.logErrorSC("Keyswitch.internalSet:  Domain is not in testable state");
                    if (debug) {
                        domain.logErrorSC("Keyswitch incomplete: " +
                                positions[current] + " to " + positions[target] +
                                " - " + Thread.currentThread());
                    }
                    if (!abort) {
                        if (debug) {
                            domain.logNoticeSC("Reboot: failed!");
                        }
                        domain.suspendDomainCommunication(false);
                    }
                    return(STANDBY);
                }

                // The lock is taken only after power-on and the sanity checks. The finally
                // releases it whether testing returns the target, returns STANDBY or throws.
                try {
                    //
                    // Protect against Flashprom updates while in the middle
                    // of a keyswitch operation.
                    //
                    setFlashpromLocks(domain, true);

                    return (runTestingPhases(
                        domain, target, current, wait, exclusive, abort, diag));

                } finally {
                    // Release the Flashprom locks
                    setFlashpromLocks(domain, false);
                }

            case OFF:
                break;

            default:
                // Reached by any transitional code, since those are all above SECURE.
                throw(new RuntimeException
                    ("Keyswitch.internalSet: invalid state: " + target));
        }

        // Special power down processing
        if (positionIsActive(current)) {
            // Post a status event to a running domain before
            // disabling communication.
            if (domain.getState() == Domain.STATUS_ACTIVE) {
                // A running domain gets a panic-shutdown event and a fixed ten-second sleep before
                // its communication is cut; no acknowledgement is awaited.
                domain.postEvent(new SysEvent(domain, SysEvent.EVENT_DOMAIN, Domain.EVENT_PANIC_SHUTDOWN));

                Thread.sleep(10*1000);
            }

            // Stop communication to and from Domain
            updatePhase(domain, DISABLING_COMM);
            domain.suspendDomainCommunication(abort, wait);

            updatePhase(domain, RESETING_SAFARI);
            untestBoards(domain);
            ErrorDiagnostics.clearDomainError(domain);
            disableErrors(domain);

            updatePhase(domain, DETACHING_BOARDS);
            detachBoards(domain);
            // The position is recorded as STANDBY as soon as the boards are detached. For an OFF
            // target the caller's final update later overwrites it.
            updatePosition(domain, STANDBY);
            domain.setDomainStatus(Domain.STATUS_STANDBY);

            // For a STANDBY target from an active position the boards stay powered and the method
            // returns here. The power-control call below is reached only from an inactive start or
            // for an OFF target.
            if (forcePowerOn) {
                // Going to standby: the boards are not powered down
                domain.setNodeName("-");
                domain.removeAllBoards();
                if (debug) {
                    domain.logNoticeSC("Keyswitch ended: " +
                            positions[current] + " to " + positions[target] +
                            " - " + Thread.currentThread());
                }
                return(target);
            }

        }

        // powerCtlDomain takes forcePowerOn as its on/off argument. A STANDBY target from OFF or
        // STANDBY therefore powers the boards on here, while an OFF target powers them off; a
        // failure is printed and the sequence goes on.
        updatePhase(domain, POWERING_DOWN);
        try {
            if (exclusive) {
                if (forcePowerOn) {
                    domain.println(Msg.getMessage("Keyswitch.poweringBoardsOn"));
                } else if (domainConsole) {
                    domain.println(Msg.getMessage("Keyswitch.poweringBoardsOff"));
                } else {
                    StdIO.println(Msg.getMessage("Keyswitch.poweringBoardsOff"));
                }
            }
            GlobalApi.powerCtlDomain(tag, forcePowerOn, force, domain.getSsmNodeId());
        } catch (Exception e) {
            StdIO.println("Keyswitch.internalSet: " + e);
            e.printStackTrace();
        }

        // Clear errors latched on the SC for this domain.
        try {
            // Latched SC errors are cleared for OFF and STANDBY targets alike. A failure is logged
            // but does not change the returned position.
            domain.clearErrors(domain);
        } catch (HpuFailedException e) {
            String msg = "Could not clear latched errors on SC for domain " +
                                domain + ": " + e;
            domain.logErrorSCProc(msg);
        }

        domain.setDomainStatus(Domain.STATUS_POWERED_OFF);
        domain.removeAllBoards();
        domain.setNodeName("-");

	if (debug) {
	    domain.logNoticeSC("Keyswitch ended: " +
			       positions[current] + " to " + positions[target] +
			       " - " + Thread.currentThread());
	}

	// Only OFF and STANDBY targets get here, so the returned value is that target.
	return(target);
    }

    /**
     * Runs bring-up in a fixed order: CPU test, SCHIZO reset, L2 adequacy, interconnect, link
     * check, error enable, attach, I/O test, domain test. It returns target when all pass and
     * STANDBY otherwise. FLAG_DONT_CHECK_KEY stays added to the domain's test flags for the run,
     * and each exit restores the original flags. Failures before attach untest and drop the
     * boards; later failures also disable errors and detach.
     */
    private static int runTestingPhases(Domain domain,
            int target, int current, boolean wait, boolean exclusive,
            boolean abort, boolean diag)
            throws InterruptedException {
        
        domain.setDomainStatus(Domain.STATUS_RUNNING_POST);

        // Set POST variables
        domain.updatePostVariables();
        int original = domain.getTcflags();
        domain.setTcflags(original | TestBoard.FLAG_DONT_CHECK_KEY);

        // Test CPU boards
        updatePhase(domain, TESTING_CPU);
        if (exclusive) {
            domain.println(Msg.getMessage("Keyswitch.testingCPUBoards"));
        }

        testCpuBoards(domain, diag);
        if (debug) {
            postKeyLoopStatus("cpuTest", domain);
        }

        // Each test step signals failure only through haltKeyswitch. The flag is cleared again
        // after unwinding, so the next keyswitch starts clear.
        if (domain.haltKeyswitch) {
            untestBoards(domain);
            domain.setDomainStatus(Domain.STATUS_STANDBY);
            domain.haltKeyswitch = false;

            // Reset original TCFLAGS status
            domain.setTcflags(original);

            domain.removeAllBoards();
            if (debug) {
                domain.logErrorSC("Keyswitch incomplete: " +
                        positions[current] + " to " + positions[target]);
            }
            if (!abort) {
                if (debug) {
                    domain.logNoticeSC("Reboot: failed!");
                }
                domain.suspendDomainCommunication(false);
            }
            return(STANDBY);
        }

        // Update and reset failed SCHIZO(s)
        domain.resetDomainSchizos(false);

        /*
         * If the L2 places are not adequate for the domain, switch to
         * dual partition mode when possible, else halt the keyswitch.
         */
        Partition partition = domain.getPartition();
        Place[] places = partition.getL2Places();
        Chassis chassis = Chassis.getInstance();
        if (!chassis.isL2Adequate(places, domain)) {
            try {
                // The switch to dual partition mode is tried only when partition mode is off, the
                // partition is not active, and the chassis is not a FiveSlotChassis with this
                // domain as instance 1. Otherwise inadequate L2 places halt the keyswitch.
                if (!chassis.getPartitionMode() && !partition.active() &&
			(!(chassis instanceof FiveSlotChassis) || domain.instance !=
			1)) {

                    domain.logNoticeSC("Switching to dual partition mode");
                    chassis.setPartitionMode(true);

                    // re-check l2 adequacy
                    if (!chassis.isL2Adequate(partition.getL2Places(), domain)) {
                        // Adequacy is checked again with the places of the repartitioned layout;
                        // still inadequate means halt.
                        domain.haltKeyswitch = true;
                    }
                } else {
                    domain.haltKeyswitch = true;
                }
            } catch (InvalidOperationException ie) {
                String msg = Msg.getMessage("Keyswitch.partModeSwitch");
                domain.logErrorSCProc(msg + ie);
                domain.haltKeyswitch = true;
            } catch (HpuFailedException he) {
                String msg = Msg.getMessage("Keyswitch.partModeSwitch");
                domain.logErrorSCProc(msg + he);
                domain.haltKeyswitch = true;

            } catch (InterruptedException ie) {
                String msg = Msg.getMessage("CliSetupBox.partitionIntr");
                domain.logNoticeSC(msg);
                domain.haltKeyswitch = true;
            }
        }

        if (domain.haltKeyswitch) {
            untestBoards(domain);
            domain.setDomainStatus(Domain.STATUS_STANDBY);
            domain.haltKeyswitch = false;

            // Reset original TCFLAGS status
            domain.setTcflags(original);

            domain.removeAllBoards();
            if (debug) {
                domain.logNoticeSC("Keyswitch incomplete: " +
                        positions[current] + " to " + positions[target]);
            }
            if (!abort) {
                if (debug) {
                    domain.logErrorSC("Reboot: failed!");
                }
                domain.suspendDomainCommunication(false);
            }

            return(STANDBY);
        }

        // Test interconnect
        updatePhase(domain, TESTING_ICT);
        // An InterruptedException from the interconnect test propagates to the caller without
        // unwinding here.
        runInterconnect(domain);

        // Check the repeater links
        if (!checkLinks(domain) && domain.haltKeyswitch) {
            // This unwind runs only when checkLinks returned false and haltKeyswitch is set. A
            // false result without the flag lets bring-up continue.
            untestBoards(domain);
            domain.setDomainStatus(Domain.STATUS_STANDBY);
            domain.haltKeyswitch = false;

            // Reset original TCFLAGS status
            domain.setTcflags(original);

            domain.removeAllBoards();
            if (debug) {
                domain.logNoticeSC("Keyswitch incomplete: " +
                        positions[current] + " to " + positions[target]);
            }
            if (!abort) {
                domain.logErrorSC("Reboot: failed!");
                domain.suspendDomainCommunication(false);
            }
            return(STANDBY);
        }

        // Enable board errors
        try {
            // Errors are enabled under the board-test sync-pause read permit, the same owner
            // disableErrors uses. The finally drops the permit even if enabling throws.
            getSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
            domain.enableErrors(domain, true);
        } finally {
            dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
        }

        // Attach boards
        updatePhase(domain, ATTACHING_BOARDS);
        // postEnvModified matters only when the stored position is a reboot code. On a plain
        // power-on the code is a transition from an inactive position, so attachBoards always
        // configures the domain.
        attachBoards(domain, domain.postEnvModified());

        // Test I/O boards
        updatePhase(domain, TESTING_IO);
        if (exclusive) {
            domain.println(Msg.getMessage("Keyswitch.testingIOBoards"));
        }

        domain.setuseNewIoAddMap(domain.getDefaultIoAddMap());
        testIoBoards(domain, diag);
        if (debug) {
            postKeyLoopStatus("iobTest", domain);
        }

        if (domain.haltKeyswitch) {
            untestBoards(domain);
            disableErrors(domain);
            detachBoards(domain);
            domain.setDomainStatus(Domain.STATUS_STANDBY);
            domain.haltKeyswitch = false;

            // Reset original TCFLAGS status
            domain.setTcflags(original);

            domain.removeAllBoards();
            if (debug) {
                domain.logErrorSC("Keyswitch incomplete: " +
                        positions[current] + " to " + positions[target]);
            }
            if (!abort) {
                if (debug) {
                    domain.logErrorSC("Reboot: failed!");
                }
                domain.suspendDomainCommunication(false);
            }
            return(STANDBY);
        }

        // Test domain
        if (exclusive) {
            domain.println(Msg.getMessage("Keyswitch.testingDomain"));
        }
        testDomain(domain, diag);
        if (debug) {
            postKeyLoopStatus("domTest", domain);
        }

        // Reset original TCFLAGS status (before failure path)
        domain.setTcflags(original);

        // This failure path suspends communication regardless of abort, since testDomain may
        // already have started it. It then undoes error enabling, attachment and the board list.
        if (domain.haltKeyswitch) {
            domain.suspendDomainCommunication(false);
            untestBoards(domain);
            disableErrors(domain);
            detachBoards(domain);
            domain.removeAllBoards();
            domain.setDomainStatus(Domain.STATUS_STANDBY);
            domain.haltKeyswitch = false;
            if (debug) {
                domain.logErrorSC("Keyswitch incomplete: " +
                        positions[current] + " to " + positions[target]);
            }
            if (wait) {
                if (debug) {
                    domain.logErrorSC("Reboot: failed!");
                }
            }
            return(STANDBY);
        }

	if (exclusive) {
            domain.println(Msg.getMessage("Keyswitch.enteringOBP"));
        }
        // Status becomes active just before success is reported; the caller records the target
        // position.
        domain.setDomainStatus(Domain.STATUS_ACTIVE);

	if (debug) {
	    domain.logNoticeSC("Keyswitch ended: " +
			       positions[current] + " to " + positions[target] +
			       " - " + Thread.currentThread());
	}

	return(target);
    }
    /*
     * Log that a board of this domain unexpectedly has no power.
     */
    private static void unexpectedlyNoPower(L1Hpu b, Domain domain) {
        Object args[] = {b.getSlotString()};
        domain.logErrorSC(Msg.getMessage("share.unexpectedlyNoPower", args));
    }

    /**
     * Configures the domain through CodConfigDomain unless the stored position is a reboot code
     * and the POST environment is unchanged. It then attaches each powered board in the domain's
     * board list.
     */
    private static void attachBoards(Domain domain, boolean postEnvModified) {
        if (debug) {
            domain.logNoticeSC("initiated boards attachment sequence");
        }

        if (!positionIsReboot(getPos(domain)) || postEnvModified) {
            // Configure the domain if it is not a reboot or the POST environment changed
            CodConfigDomain.invoke(domain);
        }

        int ssmNodeId = domain.getSsmNodeId();
        Enumeration e = domain.getBoardList().elements();

        while (e.hasMoreElements()) {
            L1Hpu b = (L1Hpu)e.nextElement();
            try {
                // An unpowered board, or one whose attach threw after it lost power, gets the
                // no-power message. Other attach failures are logged, and the loop continues
                // either way.
                if (b.powerState) {
                    GlobalApi.attachBoard(b.slot, force, ssmNodeId);
                } else {
                    unexpectedlyNoPower(b, domain);
                }
            } catch (Exception exception) {
                if (b.powerState) {
                    domain.logErrorSCProc
                        ("Keyswitch.attachBoards: " + exception);
                } else {
                    unexpectedlyNoPower(b, domain);
                }
            }
        }
    }

    /*
     * Detach every board in the domain's board list.
     */
    private static void detachBoards(Domain domain) {
        int ssmNodeId = domain.getSsmNodeId();
        Enumeration e = domain.getBoardList().elements();
        while (e.hasMoreElements()) {
            L1Hpu b = (L1Hpu)e.nextElement();
            // Each detach failure is logged and the loop moves to the next board, so one bad board
            // does not keep the others attached.
            try {
                GlobalApi.detachBoard(b.slot, force, ssmNodeId);
            } catch (HpuFailedException he) {
                domain.logErrorSCProc("Keyswitch.detachBoards: " + he);
            } catch (FailedHwException fhe) {
                domain.logErrorSCProc("Keyswitch.detachBoards: " + fhe);
            } catch (InterruptedException ie) {
                domain.logErrorSC("Keyswitch.detachBoards: " + ie);
            } catch (IllegalParameterException ipe) {
                domain.logErrorSC("Keyswitch.detachBoards: " + ipe);
            }
        }
    }

    /*
     * Simplified back-to-standby state pathway.
     * With detach set, errors are disabled and the boards detached too.
     */
    private static void gotoStandby(Domain domain, boolean detach) {
        // Communication is cut before the repeaters are reset. The position is written last, which
        // also clears the phase.
        domain.suspendDomainCommunication(false);
        untestBoards(domain);
        if (detach) {
            disableErrors(domain);
            detachBoards(domain);
        }
        domain.setDomainStatus(Domain.STATUS_STANDBY);
        domain.haltKeyswitch = false;
        domain.removeAllBoards();
        updatePosition(domain, STANDBY);
    }

    private static void failedRebootToStandby(Domain domain, boolean detach) {
        domain.logNoticeSC(Msg.getMessage("Keyswitch.failedReboot"));
        gotoStandby(domain, detach);
    }

    /**
     * An interrupt while getting the permit is swallowed, so errors are disabled in any case, and
     * the finally drops the permit either way.
     */
    private static void disableErrors(Domain domain) {
        try {
            try {
                getSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
            } catch (InterruptedException e) {
                // noop
            }
            domain.enableErrors(domain, false);
        } finally {
            dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
        }
    }

    /**
     * Takes the text before the first space as the prom name and the text between the first and
     * second spaces as its version; "abc 1.2 x" gives name "abc" and version "1.2". The first
     * version seen for a name is kept, and each later mismatch prints a warning. A header with
     * fewer than two spaces makes substring throw StringIndexOutOfBoundsException.
     */
    private static void checkVersion(Hashtable prom_versions, String header)
    {
                String prom_name, version;
    // the header starts with the prom name followed by its version
    int i = header.indexOf(' ');
    int ii = header.indexOf(' ', i+1);
    prom_name = header.substring(0, i);
    version = header.substring(i+1, ii);

    String mapped_value = (String) prom_versions.get(prom_name);

    if (mapped_value == null) {
        prom_versions.put(prom_name, version);
    } else if (!mapped_value.equals(version)) {
        StdIO.println("WARNING: Prom version for " + prom_name +
                        " does not match for all proms");
    }
    }

    /**
     * Checks the header lines of each SysBdFlash under the domain node whose board is accessible
     * and powered against one another. A hardware read failure prints a stack trace and skips that
     * flash. Only testCpuBoards calls this, and only in diag mode.
     */
    private static void checkPromVersions(Domain domain) {
        SysBdFlash [] flashes = (SysBdFlash [])
        TreeHelper.getTypeArray("SysBdFlash",
        domain.getNode());
        Hashtable prom_versions  = new Hashtable();  // hash of prom versions
        for (int i=0; i<flashes.length; i++) {
            // per board prom header code.
            SysBdFlash flash = flashes[i];

            if (flash.sbbcGroup.hpu.isAccessible() &&
            flash.sbbcGroup.hpu.getPower()) {

                try {
                String headers[] = flash.getHeaderInfo();
                for (int jj = 0; jj<headers.length; jj++) {
                checkVersion(prom_versions, headers[jj]);
                }
                } catch (FailedHwException fhe) {
                StdIO.printStackTrace(fhe);
                }
                }
            }
    }

  /**
   * Only the first SBBC group's safari group is examined. A board whose group is not a
   * CpciIoSafariGroup is left untouched.
   */
  private static void powerOnCpci(L1Hpu board)
	throws HpuFailedException {
	// We expect the board to have only 1 safari group
	SafariGroup g = board.sbbcGroup[0].safariGroup;
	if (! (g instanceof CpciIoSafariGroup))
	    return; // not a CPCI

	CpciIoSafariGroup cg = (CpciIoSafariGroup) g;
	cg.setPower(-1, true);
  }

    /**
     * Builds a per-slot listing of CPU types for the mixed-board error message. partNums and
     * places have six entries indexed by the HPU slot, so slots must lie in 0 to 5.
     */
    public static String getBoardCpuTypes(Domain domain) {
	CpuSafariAgent cpus[] = (CpuSafariAgent[])
	    TreeHelper.getTypeArray("CpuSafariAgent",
				    domain.getNode());
	int partNums[] = new int[6];
	Place places[] = new Place[6];
	for (int i=0; i<cpus.length; i++) {
	    CpuSafariAgent cpu = cpus[i];
	    if (!cpu.isPresent())
	    continue; // not currently present
	    Hpu hpu = cpu.getHpu();
	    if (hpu.getState() < Hpu.ON_PREPPED)
	    continue;             // not good for our purposes
	    try {
	    int p = cpu.getPartNumber();
	    Place place = hpu.place;
	    int slot = hpu.slot;
	    // The first qualifying CPU in a slot sets its part number. A later CPU with a different
	    // number marks the slot -1 only if one of the two is 37276; two different numbers that are
	    // both not 37276 keep the first.
	    if (places[slot] == null) {
	    partNums[slot] = p;
	    places[slot] = place;
	    } else {
	    if (partNums[slot] == p)
	    continue; // we have seen the slot, and it is good.
	    // This board is different than what we know about

	    // We have seen 2 types of CPU; 37276 is UltraSPARC-III
	    if (p == 37276 ||
	    partNums[slot] == 37276) {
	    // a board w/ UltraSPARC-III and one that isn't
	    partNums[slot] = -1; // the mixed pattern
	    }
	    }
	    } catch (FailedHwException fhe) {
	    domain.logWarningSCProc(fhe.toString());
	    }
	}
	// Produces one line per slot that had a qualifying CPU, in slot order and joined with Msg.eol.
	// A stored -1 selects the mixed-board message.
	StringBuffer types = new StringBuffer();
	boolean isFirst = true;
	Object[] args = { null, null, null };
	for (int i=0; i<places.length; i++) {
	    if (places[i] != null) {
	    if (isFirst)
	    isFirst = false;
	    else
	    types.append(Msg.eol);
	    args[0] = places[i];
	    int p = partNums[places[i].getSlot()];
	    switch(p) {
	    case -1:
	    // A mixed board
	    args[1] = "UltraSPARC-III";
	    args[2] = "Non-UltraSPARC-III";
	    types.append(Msg.getMessage("Keyswitch.boardTypeMixed", args));
	    break;
	    case 37276:
	    args[1] = "UltraSPARC-III";
	    types.append(Msg.getMessage("Keyswitch.boardType", args));
	    break;
	    default:
	    args[1] = "Non-UltraSPARC-III";
	    types.append(Msg.getMessage("Keyswitch.boardType", args));
	    break;
	    }
	    }
	}
	return types.toString();
    }

    /**
     * return false if UltraSPARC-III cpu boards are mixed with other cpu boards
     */
    public static boolean checkCheetahTypes(Domain domain) {
	CpuSafariAgent cpus[] = (CpuSafariAgent[])
	    TreeHelper.getTypeArray("CpuSafariAgent",
				    domain.getNode());
	// Each qualifying CPU is compared with the first one found, not with its predecessor; part
	// numbers p, p, 37276 fail on the third. On failure it sets haltKeyswitch, logs the listing
	// from getBoardCpuTypes and returns false. Hardware read errors are logged only for powered
	// boards and otherwise skipped.
	int lastPartNum = -1;
	for (int i=0; i<cpus.length; i++) {
	    CpuSafariAgent cpu = cpus[i];
	    if (!cpu.isPresent())
	    continue; // not currently present
	    Hpu hpu = cpu.getHpu();
	    if (hpu.getState() < Hpu.ON_PREPPED)
	    continue;             // not good for our purposes
	    try {
	    int p = cpu.getPartNumber();
	    if (lastPartNum == -1) {
	    lastPartNum = p;
	    } else if (lastPartNum != p) {
	    if (p == 37276 ||
	    lastPartNum == 37276) {
	    // a board w/ UltraSPARC-III and one that isn't
	    domain.haltKeyswitch = true;
	    domain.logErrorSC
			(Msg.getMessage("Keyswitch.boardTypeMixingError",
		    new Object[] {"UltraSPARC-III", "Non-UltraSPARC-III"}));
	    domain.logNoticeSCProc
			(Msg.getMessage("Keyswitch.boardTypeHeader") +
		    Msg.eol +
		    getBoardCpuTypes(domain));
	    return false;
	    }
	    }
	    } catch (FailedHwException fhe) {
	    if (hpu.powerState)
	    domain.logWarningSCProc
			("Keyswitch.checkCheetahTypes: " + fhe);
	    }
	}
	return true;
    }

    /**
     * Reloads the POST test tables.
     */
    public static void restoreScAPPMemStructures(Domain domain){
	loadPostTestTable(domain);
    }

    /**
     * Creates a POST test list for every testable CPU safari group
     * that has none.
     */
    public static void loadPostTestTable(Domain domain){
    L1Hpu cpus[] = domain.getTestableCpus();
    for (int i=0; i<cpus.length; i++) {
	for (int j=0; j<cpus[i].sbbcGroup.length; j++) {
	    if (cpus[i].sbbcGroup[j].safariGroup.postTestList == null) {
		// Builds a PostTestList from the group's flash and sets the post type. Any exception,
		// including a group that is not a CpuSafariGroup, is printed and the list is reset to
		// null, so a later call tries again.
		try {
		    CpuSafariGroup csg = (CpuSafariGroup) cpus[i].sbbcGroup[j].safariGroup;
		    csg.postTestList = new PostTestList(cpus[i].sbbcGroup[j].flash);
		    csg.setPostType();
		} catch (Exception e){
		    StdIO.println(e + "failed to create postTestList");
		    cpus[i].sbbcGroup[j].safariGroup.postTestList = null;
		}
	    }
	}
    }
    }

    /**
     * Tests all testable CPU boards in a single GlobalApi.testBoards call and reports failure only
     * through haltKeyswitch. It halts when there is no testable board, when the test throws, or
     * when every board ends up unusable or unpowered. Failing boards are removed from the domain
     * and the rest stay.
     */
    private static void testCpuBoards(Domain domain, boolean diag) {
        if (debug) {
            domain.logNoticeSC("initiated cpu board tests");
        }

        if (diag) {
            // prom version checking
            checkPromVersions(domain);
        }

        domain.getNode();
        L1Hpu[] cpuBoards = domain.getTestableCpus();
        int ssmNodeId = domain.getSsmNodeId();

        if (cpuBoards == null || cpuBoards.length == 0) {
            domain.logErrorSC("No usable Cpu board in domain.");
            domain.haltKeyswitch = true;
            return;
        }

        // Do CPU board level tests
        if (cpuBoards != null && cpuBoards.length != 0) {

            int i;
            int nbad = 0;
            int tcFlags = 65;

	    // A reboot code as stored position (ON_TO_ON and the like) adds REBOOT_MODE to the test
	    // flags.
	    int currentKey = getPos(domain);
	    if (positionIsReboot(currentKey)) {
		tcFlags |= TestBoard.REBOOT_MODE;
	    }
            for (i = 0; i < cpuBoards.length; i++) {
                cpuBoards[i].setState(Hpu.INTEST);
            }

            // Boards are marked INTEST first, and their slot numbers are passed to the test in
            // list order.
            int uboards[] = new int[cpuBoards.length];
            for (i = 0; i < cpuBoards.length; i++) {
                uboards[i] = cpuBoards[i].slot;
            }

            try {
                GlobalApi.testBoards(uboards, tcFlags, ssmNodeId, domain);
            } catch (Exception e) {
                domain.haltKeyswitch = true;
		return;
            }

            for (i = 0; i < cpuBoards.length; i++) {
                if (!cpuBoards[i].isUsable() || !cpuBoards[i].powerState) {
                    nbad++;

                    if (!cpuBoards[i].powerState) {
                        unexpectedlyNoPower(cpuBoards[i], domain);
                    }
                    domain.removeBoard(cpuBoards[i]);
                    domain.logWarningSC(Msg.getMessage("Domain.unusableBoard") + " " + cpuBoards[i].place);
                }
                // Halts only when every board has failed. With three boards, two failures leave
                // one usable and testing goes on; a third failure halts.
                if (nbad >= cpuBoards.length) {
                    domain.logErrorSC("No usable Cpu board in domain.");
                    domain.haltKeyswitch = true;
                    return;
                }
            }
        }
    }

    /**
     * Unlike the CPU test, each I/O board is tested on its own. An unusable board is detached and
     * removed, a usable one has its CPCI power turned on, and a throw from any of those calls
     * halts at once.
     */
    private static void testIoBoards(Domain domain, boolean diag) {
        domain.getNode();

        if (debug) {
            domain.logNoticeSC("initiated i/o board tests");
        }

        domain.setuseNewIoAddMap(domain.getDefaultIoAddMap());

	// With the domain's error pause set, the I/O test is skipped entirely and haltKeyswitch is not
	// set; testDomain behaves the same way.
	if (domain.getErrorPause()) {
	    return;
	}

        int ssmNodeId = domain.getSsmNodeId();

        // Test all IO boards in domain
        int tcFlags = 65;

	int currentKey = getPos(domain);
	if (positionIsReboot(currentKey)) {
	    tcFlags |= TestBoard.REBOOT_MODE;
	}

        L1Hpu[] ioBoards = domain.getTestableIoBoats();
        if (ioBoards == null || ioBoards.length == 0) {
            domain.logErrorSC("No usable Io board in domain.");
            domain.haltKeyswitch = true;
            return;
        }
        int nbad = 0;
        for (int i = 0; i < ioBoards.length; i++) {
            try {
                // REBOOT_MODE is added to the flags, as for the CPU test, when the stored position
                // is a reboot code.
                GlobalApi.testBoard(ioBoards[i].slot, tcFlags, ssmNodeId, domain);
            } catch (Exception e) {
                domain.haltKeyswitch = true;
                return;
            }
            if (!ioBoards[i].isUsable()) {
                try {
                    GlobalApi.detachBoard(ioBoards[i].slot, true, ssmNodeId);
                } catch (HpuFailedException he) {
                    domain.logErrorSCProc("Keyswitch.testIoBoards: " + he);
                    domain.haltKeyswitch = true;
                    return;
                } catch (FailedHwException fhe) {
                    domain.logErrorSCProc("Keyswitch.testIoBoards: " + fhe);
                    domain.haltKeyswitch = true;
                    return;
                } catch (InterruptedException ie) {
                    domain.logErrorSC("Keyswitch.testIoBoards: " + ie);
                    domain.haltKeyswitch = true;
                    return;
                } catch (IllegalParameterException ipe) {
                    domain.logErrorSC("Keyswitch.testIoBoards: " + ipe);
                    domain.haltKeyswitch = true;
                    return;
                }
                ++nbad;
                domain.removeBoard(ioBoards[i]);
                domain.logWarningSC(Msg.getMessage("Domain.unusableBoard") + " " + ioBoards[i].place);
            }
            else {
		/*
		 * CPCI boards need to be powered on to talk with them
                 */
		try {
		    powerOnCpci(ioBoards[i]);
		} catch (Exception e) {
	    	domain.logErrorSCProc("Keyswitch.testIoBoards: " + e);
			domain.haltKeyswitch = true;
			return;
		}
            }
            // Checked after each board but true only once every board in the list has proved
            // unusable.
            if (nbad >= ioBoards.length) {
                domain.logErrorSC("No usable Io board in domain.");
		domain.haltKeyswitch = true;
                return;
            }
        }
    }

    /**
     * Runs the domain-level test, starts communication and runs it again in OBP mode. It then
     * reclassifies the boards, detaches those that did not come through and halts if no CPU or no
     * I/O board remains. Each failure is reported through haltKeyswitch, and communication may
     * already be started when this returns.
     */
    private static void testDomain(Domain domain, boolean diag) {
        if (debug) {
            domain.logNoticeSC("initiated domain level tests");
        }

	if (domain.getErrorPause()) {
	    return;
	}

        int ssmNodeId = domain.getSsmNodeId();
        int imr = -1;
        int srcDom = -1;
        String tag = domain.getTag();
        // FULLTEST_MODE when the test flags ask for a full domain test, otherwise
        // SINGLE_MASTER_MODE.
        int level = TestBoard.isFullDomainTest(domain.getTcflags()) ? TestDomain.FULLTEST_MODE : TestDomain.SINGLE_MASTER_MODE;

        /*
         * The domain test is run again for as long as the domain
         * asks for it.
         */
        do {
            // Communication is started and the OBP-mode run happens only once a pass finishes with
            // repeatDomainTest clear; a throw or a halt returns immediately.
            updatePhase(domain, TESTING_DOMAIN);
            try {
		GlobalApi.testDomain(tag, level, imr, srcDom, ssmNodeId);
            } catch (Exception e) {
                StdIO.println("Keyswitch.testDomain: " + e);
                StdIO.printStackTrace(e);
                domain.haltKeyswitch = true;
                return;
            }
            if (domain.haltKeyswitch) {
                return;
            }

            if (!domain.repeatDomainTest) {
                updatePhase(domain, ENABLING_COMM);

                domain.startDomainCommunication();
                if (domain.haltKeyswitch) {
                    return;
                }

                updatePhase(domain, STARTING_OBP);
                level =  TestDomain.OBP_MODE;
                try {
                    GlobalApi.testDomain(tag, level, imr, srcDom, ssmNodeId);
                } catch (Exception e) {
                    StdIO.println("Keyswitch.testDomain: " + e);
                    StdIO.printStackTrace(e);
                    domain.haltKeyswitch = true;
                    return;
                }

                if (domain.haltKeyswitch) {
                    return;
                }
            }
        } while (domain.repeatDomainTest);

        // Usable half-Safari boards in DOMAIN_IDLE become ACTIVE and count as I/O, and usable
        // full-Safari CPU boards count as CPUs. Unusable boards and half-Safari boards in any
        // other state are queued for removal, collected first so the board list is not changed
        // while it is walked.
        Vector bl =  domain.getBoardList();
        int nCpuBoards =  0;
        int nIoBoards =  0;
        Vector toBeRemoved =  new Vector();
        for (int i =  0; i < bl.size(); ++i) {
            L1Hpu b =  (L1Hpu)bl.elementAt(i);
            if (b.isUsable()) {
                if (b.getSlotType() ==  SlotTypes.HALF_SAFARI_CLASS) {
                    if (b.getState() ==  Hpu.DOMAIN_IDLE) {
                        b.setState(Hpu.ACTIVE);
                        ++nIoBoards;
                    } else {
                        toBeRemoved.addElement(b);
                    }
                } else if (b.getSlotType() ==  SlotTypes.FULL_SAFARI_CLASS) {
                    if (b.isCpu()) {
                        ++nCpuBoards;
                    }
                }
            } else { // not usable
                    toBeRemoved.addElement(b);
            }
        }
        // remove
        for (int i =  0; i < toBeRemoved.size(); ++i) {
            L1Hpu b =  (L1Hpu)toBeRemoved.elementAt(i);
            // A failed detach halts the keyswitch, but the board is still dropped from the domain
            // and returned to TESTED and CLI_ASSIGNED.
            try {
                GlobalApi.detachBoard(b.slot, true, ssmNodeId);
            } catch (HpuFailedException he) {
                domain.logErrorSCProc("Keyswitch.testDomain: " + he);
                domain.haltKeyswitch = true;
            } catch (FailedHwException fhe) {
                domain.logErrorSCProc("Keyswitch.testDomain: " + fhe);
                domain.haltKeyswitch = true;
            } catch (InterruptedException ie) {
                domain.logErrorSC("Keyswitch.testDomain: " + ie);
                domain.haltKeyswitch = true;
            } catch (IllegalParameterException ipe) {
                domain.logErrorSC("Keyswitch.testDomain: " + ipe);
                domain.haltKeyswitch = true;
            }
            domain.removeBoard(b);
            b.setState(Hpu.TESTED);
            b.setCliState(Hpu.CLI_ASSIGNED);
            domain.logWarningSC(Msg.getMessage("Domain.unusableBoard")
            + " " + b.place);
        }

        // Each check requires haltKeyswitch still clear, so at most one of the two missing-board
        // errors is logged.
        if (nCpuBoards <= 0 && !domain.haltKeyswitch) {
            domain.logErrorSC("no cpu board available");
            domain.haltKeyswitch = true;
        }
        if (nIoBoards <= 0 && !domain.haltKeyswitch) {
            domain.logErrorSC("no io board available");
            domain.haltKeyswitch = true;
        }

        CodConfigDomain.releaseUnusable(domain);

    }

    /*
     * Pause the domain and reset its repeaters.
     */
    private static void untestBoards(Domain domain) {
        // Pauses the domain, waits a second, resets its repeaters, then unpauses. Both steps run
        // under the SYNC_PAUSE_0 read permit, and an interrupt while getting a permit is swallowed
        // so the step still runs.
        Chassis.getInstance();

        try {
            try {
	        getSyncPauseReadPermit(Chassis.SYNC_PAUSE_0_SYNC_PAUSE);
            } catch (InterruptedException e) {
                // noop
            }
            domain.setDomainPause(true, null);
        } catch (HpuFailedException he) {
            StdIO.println("Keyswitch.untestBoards: " + he);
        } finally {
	    dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_0_SYNC_PAUSE);
        }

        // Let some errors drain before re-setting repeaters
        Util.sleep(1000);

        try {
            try {
	        getSyncPauseReadPermit(Chassis.SYNC_PAUSE_0_SYNC_PAUSE);
            } catch (InterruptedException e) {
                // noop
            }
            domain.resetRepeaterDomain();
        } catch (InterruptedException ie) {
            // An interrupted repeater reset returns early, but the finally still unpauses the
            // domain and drops the permit.
            return;
        } finally {
            try {
		// Must be done after resetting the repeater, because
		// we don't want to resume monitoring with a broken repeater
	        domain.setDomainPause(false, null);
            } catch (HpuFailedException he) {
                StdIO.println("Keyswitch.untestBoards: " + he);
            }
            dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_0_SYNC_PAUSE);
        }
    }

    /*
     * Remove the boards that are unhealthy or have no power from the domain.
     */
    private static void removeUnusableBoards(Domain domain) {
        // Boards that are unhealthy or unpowered are dropped, and the unpowered ones also get the
        // no-power message.
        L1Hpu[] boardArray = domain.getBoardArray();
        for (int j = 0; j < boardArray.length; j++) {
            if (!boardArray[j].isHealthy() || !boardArray[j].powerState) {

                if (!boardArray[j].powerState) {
                    unexpectedlyNoPower(boardArray[j], domain);
                }
                domain.removeBoard(boardArray[j]);
                domain.logWarningSC(Msg.getMessage("Domain.unusableBoard") + " " + boardArray[j].place);
            }
        }
    }

    /**
     * Runs the interconnect test on the domain's L1 boards against its partition's L2 repeaters
     * under the board-test sync-pause permit. Unusable boards are pruned before the test, and
     * again after it so only survivors stay in the domain.
     */
    private static void runInterconnect(Domain domain) throws InterruptedException {

        if (debug) {
            domain.logNoticeSC("initiated interconnect tests");
        }

        // remove boards that are unhealthy
        removeUnusableBoards(domain);

        Vector v = domain.getBoardList();
        Partition p = domain.getPartition();
        L2Hpu l2boats[] = p.getL2List();

	L1Hpu[] l1 = new L1Hpu[v.size()];
        v.copyInto(l1);

        try {
	    getSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
            Interconnect.runICT(l1,  // L1 board list
				l2boats,             // repeaters
				null,                // empty list
				false,               // isPost
				2);
        } finally {
	    dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
        }

        // remove boards that are unusable after the tests
        removeUnusableBoards(domain);
    }

    /*
     * Return TRUE if there is no serious problems with the repeaters.
     */
    private static boolean checkLinks(Domain domain) {
        // Partition id is 2 when partition mode is off, otherwise 0 or 1 by the domain's partition
        // instance. Any present repeater that is unhealthy sets haltKeyswitch and returns false,
        // and empty places are skipped. The rest of the decision is left to
        // ErrorDiagnostics.checkLinks.
        int partitionId;
        Chassis chassis = Chassis.getInstance();

	if (!chassis.getPartitionMode()) {
	    partitionId = 2;
	} else {
	    if (domain.getPartition().instance == 0) {
		partitionId = 0;
	    } else {
		partitionId = 1;
	    }
	}

	Place[] pa = chassis.getL2PlaceList(partitionId);
        for (int i = 0; i < pa.length; i++) {
            Hpu hpu = pa[i].getHpu();
            if (hpu != null) {
		if (!hpu.isHealthy()) {
		    domain.haltKeyswitch = true;
		    return(false);
		}
	    }
        }
	// at this point we know the repeaters are good
        return(ErrorDiagnostics.checkLinks(domain.getBoardList(), partitionId));
    }

    /**
     * Called before power-on. Instance 1 checks L2 list 1 and any other instance checks list 0;
     * unlike checkLinks, an empty place counts as a failure here.
     */
    private static boolean hasRepeaters(Domain domain) {
        Chassis chassis = Chassis.getInstance();

	if (domain.getPartition().instance == 1) {
	    if (!checkRepeaters(chassis.getL2PlaceList(1))) {
		return(false);
	    }
	} else {
	    if (!checkRepeaters(chassis.getL2PlaceList(0))) {
		return(false);
	    }
	}
	return(true);
    }

    /**
     * A null list, a place with no HPU, or an unhealthy HPU all fail the check; an empty array
     * passes.
     */
    private static boolean checkRepeaters(Place[] pa) {
	if (pa == null) {
	    return(false);
	}
        for (int i = 0; i < pa.length; i++) {
            Hpu hpu = pa[i].getHpu();
	    if (hpu == null) {
		return(false);
	    }
	    if (!hpu.isHealthy()) {
		return(false);
	    }
        }
	// at this point we know the repeaters are good
	return(true);
    }

    /*
     * Return true if the domain's keyswitch is on or diag.
     */
    public static boolean userCanReset(Domain domain) {
        // SECURE is active, but it does not allow a user reset.
        int current = getPos(domain);
        switch (current) {
            case ON:
            case DIAG:
                return(true);
            default:
                return(false);
        }
    }

    /*
     * For a given string, return its matching code.
     * Throws IllegalArgumentException if nothing matches.
     */
    public static int position2Code(String position) throws IllegalArgumentException {
	// Returns the first code whose name starts with the lowercased input, so abbreviations work:
	// "st" gives STANDBY (1), "on" gives ON (2), and "on_to" gives ON_TO_OFF (7). The single
	// letter "o" is refused, because it would silently pick off over on. A null input throws
	// NullPointerException from toLowerCase.
	String pos = position.toLowerCase();
        if (!pos.equals("o")) {
            for (int i =  0; i < positions.length; i++) {
                if (positions[i].startsWith(pos)) {
                    return (i);
                }
            }
        }
        throw new IllegalArgumentException("Keyswitch.position2Code: " + pos);
    }

    /*
     * For a given string, return its unambiguous match.
     */
    public static String checkPosition(String position) {
        // Finds the first name that has the input as a prefix. OFF or ON is accepted only when the
        // first two letters match: "of" gives "off", "on" gives "on", and "o" gives null because
        // its match is one letter short. Standby, diag and secure prefixes return the full name,
        // with "s" choosing standby since it comes first. Transitional matches and no match return
        // null.
        int pos = -1;
	String str = position.toLowerCase();

        // First, we will try to find the right integer according to the string
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].startsWith(str)) {
                pos = i;
		break;
            }
        }

        // If instance is found, see if the string is unambiguous
        switch (pos) {
            case OFF:                       // fall through
            case ON:
                // We don't know which one to return if we have error
                if (positions[OFF].regionMatches(true, 0, str, 0, 2))
                    return (positions[OFF]);
                if (positions[ON].regionMatches(true, 0, str, 0, 2))
                    return (positions[ON]);
                break;
            case STANDBY:                   // fall through
            case DIAG:                      // fall through
            case SECURE:
                return (positions[pos]);

            default:
                break;
        }
        return (null);
    }

    /**
     * Throws IllegalArgumentException for a name position2Code cannot match.
     */
    public static boolean positionIsActive(String position) {
        return(positionIsActive(position2Code(position)));
    }

    /*
     * Return T if pos is power-on space.
     */
    public static boolean positionIsActive(int pos) {
        switch (pos) {
            case ON:
            case DIAG:
            case SECURE:
                return(true);
            default:
                return(false);
        }
    }

    /**
     * Repeaters may power down when the domain is off or in standby, when a non-reboot transition
     * toward an active position has not reached POWERING_UP, or when one toward off or standby is
     * in POWERING_DOWN. Example: OFF_TO_ON (15) has destination ON, so it is allowed only while
     * the phase is still NO_KEYSWITCH_IN_PROGRESS. Any reboot code refuses.
     */
    public static boolean isL2PowerDownOK(Domain domain) {
	int position = getPos(domain);
	if (positionIsTransitional(position)) {
	    if (positionIsReboot(position)) {
		return(false);
	    }
	    int destination = getDestination(position);
	    int phase = getPhase(domain);
	    if (positionIsActive(destination)) {
		if (phase < POWERING_UP) {
		    return(true);
		}
	    } else if (phase > DETACHING_BOARDS) {
		return(true);
	    }
	} else if (!positionIsActive(position)) {
	    return(true);
	}
        return(false);
    }

    /**
     * Reads the field without taking a permit.
     */
    private static int getPhase(Domain domain) {
        return(domain.keyswitchPhase);
    }

    /*
     * Return TRUE if the domain is in a state of keyswitch transition.
     * A read lock is used to serialize between changing position and
     * reading it.
     */
    public static boolean isInProgress(Domain domain) {
        // Checks the phase, not the stored position. An interrupt while getting the permit reports
        // false.
        try {
            domain.getReadPermit();
            if (domain.keyswitchPhase != NO_KEYSWITCH_IN_PROGRESS) {
                return(true);
            }
        } catch (InterruptedException e) {
            // noop
        } finally {
            domain.dropReadPermit();
        }
        return(false);
    }

    /*
     * Return T if pos is reboot
     */
    public static boolean positionIsReboot(int pos) {
        // True for the nine transitions between two active positions, for example ON_TO_DIAG (22).
        switch (pos) {
            case ON_TO_ON:
            case ON_TO_DIAG:
            case ON_TO_SECURE:
            case DIAG_TO_ON:
            case DIAG_TO_DIAG:
            case DIAG_TO_SECURE:
            case SECURE_TO_ON:
            case SECURE_TO_DIAG:
            case SECURE_TO_SECURE:
                return(true);
            default:
                return(false);
        }
    }

    /*
     * Return T if pos is keyswitch transient state.
     */
    public static boolean positionIsTransitional(int pos) {
        // Any code from 5 up counts as transitional, including values past SECURE_TO_SECURE.
        if (pos >= OFF_TO_OFF) {
            return(true);
        }
        return(false);
    }

    /**
     * Example: DIAG_TO_SECURE is 28, and 28 / 5 - 1 = 4, which is SECURE. A stable position gives
     * 0, that is OFF.
     */
    public static int getDestination(int pos) {
        if (positionIsTransitional(pos)) {
            return((pos / 5) - 1);
        }
        return (0);
    }

    /* Convert from key position codes to transition position code.
    ** For example, going from OFF to STANDBY gives OFF_TO_STANDBY.
    */
    private static int getTransition(int current, int target) {
        // Example: ON (2) to OFF (0) gives 5 + 0 + 2 = 7, which is ON_TO_OFF.
        return(5 + (5 * target) + current);
    }

    /**
     * Both wrappers delegate to the chassis-wide sync-pause lock, keyed by owner.
     */
    private static void getSyncPauseReadPermit(int owner) throws InterruptedException {
	Chassis.getSyncPauseReadPermit(owner);
    }

    private static void dropSyncPauseReadPermit(int owner) {
	Chassis.dropSyncPauseReadPermit(owner);
    }

    public static boolean setLoop(boolean looping) {
        return (loop = looping);
    }

    public static boolean setSkip(boolean ski) {
        return (skip = ski);
    }

    /**
     * Starts a background ScThread that repeatedly turns the domain on, waits for OBP, then turns
     * it off, logging JVM memory use after each step until loop is cleared or an exception ends
     * it. It turns on the class debug flag and tags itself with a keyLoop env entry, which
     * postKeyLoopStatus looks for.
     */
    public static void runKeyLoop(Domain domain) {
        final String eLabel = "runKeyLoop." + domain.getTag() + ": ";
        final Domain dom = domain;

        new ScThread(eLabel) {
            public void run() {
                Runtime r = Runtime.getRuntime();
                int count = 0;
                boolean flag = false;
                // The shell env entry is removed around each set call and put back afterwards; the
                // catch block also restores it.
                Object se = getEnv("shell");
                putEnv("keyLoop", se); // mark myself!
                putEnv("input.output", dom.getInputOutput());
                Keyswitch.setDebug(true);
                try {
                    while (Keyswitch.loop) {
                        Chassis.logNoticeSC(eLabel + "loop count began -> " + count + (flag ? "*" : ""));

                        putEnv("count", new Integer(count));
                        remove("shell"); // disable shell monitoring
                        Keyswitch.set(dom, Keyswitch.ON);
                        putEnv("shell", se); // enable shell monitoring

                        r.gc();
                        long total0 = r.totalMemory();
                        long free0 = r.freeMemory();
                        Chassis.logNoticeSC(eLabel + "loop count " + count +
                                                    (flag ? "*" : "") +
                                                    " after key-on " + " mem total = " + total0 +
                                                    " free = " + free0 +
                                                    " Sc = " + (total0 - free0));

                        int skipCount = 0;
                        // Polls every five seconds until the CPU signature reports OBP active.
                        // With skip set, more than 60 polls (over five minutes) with the domain in
                        // STANDBY abandon the wait and set flag, which adds an asterisk to this
                        // and every later log line.
                        while (dom.getCpuSignature().activeClientStatus() < Domain.STATUS_ACTIVE_OBP) {
                            Thread.sleep(5*1000);
                            skipCount++;
                            if (Keyswitch.skip && skipCount > 60 && Keyswitch.getPos(dom) == Keyswitch.STANDBY) {
                                flag = true;
                                break;
                            }
                        }

                        // Waits 15 seconds after OBP is reached, then checks loop again before
                        // powering off.
                        Thread.sleep(15*1000);

                        if (!Keyswitch.loop) break;

                        remove("shell"); // disable shell monitoring
                        Keyswitch.set(dom, Keyswitch.OFF);
                        putEnv("shell", se); // enable shell monitoring

                        r.gc();
                        long total1 = r.totalMemory();
                        long free1 = r.freeMemory();

                        Chassis.logNoticeSC(eLabel + "loop count " + count +
                                                    (flag ? "*" : "") +
                                                    " after key-off" + " mem total = " + total1 +
                                                    " free = " + free1 +
                                                    " Sc = " + (total1 - free1));

                        Chassis.logNoticeSC(eLabel + "loop count ended -> " + count + (flag ? "*" : ""));
                        count++;
                    }
                    Chassis.logNoticeSC(eLabel + "loop count " + count +
                                                (flag ? "*" : "") +
                                                " terminated by user.");
                } catch (Exception e) {
                    dom.logErrorSCProc(eLabel + e.toString());
                    putEnv("shell", se); // enable shell monitoring
                    e.printStackTrace();
                    Chassis.logNoticeSC(eLabel + "loop count " + count +
                                                (flag ? "*" : "") +
                                                " terminated with errors.");
                }
            }
        }.start();
    }

    /**
     * Logs memory use only on the thread started by runKeyLoop, recognised by its keyLoop env
     * entry; the current thread must be an ScThread for the cast to succeed. Shell monitoring is
     * re-enabled around the collection and log, then silenced again, matching the removal
     * runKeyLoop does around set.
     */
    static void postKeyLoopStatus(String phase, Domain domain) {
        final String eLabel = "shwKeyLoop." + domain.getTag() + ": ";

        Runtime r = Runtime.getRuntime();

        ScThread thisThread = (ScThread) Thread.currentThread();
        Object se = thisThread.getEnv("keyLoop");
        if (se != null) { // a goodie
            int count = ((Integer) thisThread.getEnv(("count"))).intValue();

            thisThread.putEnv("shell", se); // re-enable monitoring

            r.gc();
            long total = r.totalMemory();
            long free = r.freeMemory();
            Chassis.logNoticeSC(eLabel + "loop count " +
		      count + " after " + phase +
		      " mem total = " + total +
		      " free = " + free +
		      " Sc = " + (total - free));
            thisThread.remove("shell");  // silence monitoring
        }
    }

    /**
    *   intentionally leak memory.
    */
    public static void
    allocate(int megs){
    // Allocates megs megabytes in 32768-byte blocks, so megs = 2 gives 2 * 1048576 / 32768 = 64
    // blocks, with a collection and a log line before each. megs must stay below 2048 for the byte
    // count to fit in an int.
    int bigger = 32768;         // grow by this amount
        int bytes = 1024*1024*megs; // megabytes to leak
        int counts = bytes / bigger;
        byte array[][];

        // allocate in blocks.
        array = new byte[counts][];
        Runtime r = Runtime.getRuntime();
        int i;
        for (i = 0; i < counts; i++) {

        r.gc();
            Chassis.logNoticeSC("Keyswitch.allocate: before count " + i +
                                    " mem total = " + r.totalMemory() +
                                    " free = " + r.freeMemory() +
                                    " alloc = " + (bigger * i));
            array[i] = new byte[bigger];
        }
    }

}

/*
 * Implements the setfailover and showfailover shell commands, with invoke dispatching on the
 * command name. setfailover either switches the FailoverBrain on or off, or, for force and
 * override, runs a guarded failover attempt. That attempt holds the static failoverLock, prints
 * status and warnings, checks the clock difference reported by FailoverThread.compareDate(), asks
 * for confirmation, and calls ScApp.failover inside a Reboot write permit. showFailover and the
 * on/off paths share displayScStatus, and expert-mode verbose output adds displayFailoverExpert.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.rmi.RemoteException;

import sun.serengeti.ClockManager;
import sun.serengeti.CommException;
import sun.serengeti.Nvci;
import sun.serengeti.NvciHelper;
import sun.serengeti.Reboot;
import sun.serengeti.ScApp;
import sun.serengeti.ScHpu;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.Util;
import sun.serengeti.failover.FailoverBrain;
import sun.serengeti.failover.FailoverConfig;
import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Mutex;

class CliFailover extends CliCmd implements FailoverOps {

    /**
     * One and only one failover operation should execute at any given time.
     */
    public static Mutex failoverLock = new Mutex();

    private static final String OFF      = "off";
    private static final String ON       = "on";
    private static final String FORCE    = "force";
    private static final String OVERRIDE = "override";

    /**
     * Limit compared with FailoverThread.compareDate() on the force and override paths: 1 * 60 *
     * 1000 = 60000. Above it, plain force stops with 14, while override only prints the warning
     * and continues.
     */
    private static final long MAX_TIME_DIFF = 1 * 60 * 1000; // 1 minute

    /** {@inheritDoc} */
    int invoke(String args[]) throws IOException {
        int returnValue;

        // name is the command name inherited from CliCmd. Any name other than these two yields 3.
        if(name.equals("setfailover")){
            returnValue = setFailover(args);
        }else if(name.equals("showfailover")){
            returnValue = showFailover(args);
        }else{
            // unknown command
            returnValue = 3;
       }

       return returnValue;
    }


    private int setFailover(String[] args) throws IOException {
        int c;
        boolean yes = false, no = false, lockAcquired = false;
        boolean override = false;

        int returnValue = 0;

        GetOpt getopt;
        if (shell.isExpertMode()) {
            // Only expert mode accepts the -d option, which takes a verbosity argument. In normal
            // mode -d falls to the default case and returns 7.
            getopt = new GetOpt("h?nyd:");
        } else {
            getopt = new GetOpt("h?ny");
        }

        while ((c = getopt.getOpt(args)) != -1) {
            switch (c) {
                // HELP
                case 'h':
                case '?':
                    help(true);
                    return 0;
                    // YES
                case 'y':
                    yes = true;
                    break;

                    //NO
                case 'n':
                    no = true;
                    break;

                // -d ends the command at once with -13, whether or not the level parsed. The
                // positional argument is never examined. On success the level is stored as the
                // failover-verbosity property and the running FailoverThread reloads its
                // configuration.
                case 'd':
                    try {
                        // setVerbosity in fact
                        String verbosity = FailoverConfig.verbosityToString(
                            Integer.parseInt(getopt.optarg));

                        // update failover-verbosity property
                        NvciHelper.putObject(
                            "failover-verbosity",
                            verbosity
                        );
                        println("Failover verbosity set to " + verbosity);

                        // reload the failover configuration
                        FailoverThread.getInstance().reloadConfig();
                    } catch (NumberFormatException nfe) {
                        println(
                            "Invalid verbosity level : " + getopt.optarg
                        );
                    }
                    return -13;
                    // unknown
                default:
                    usage();
                    return 7;
            }
        }

        // If there is not exactly one arg then fail.
        if ((args.length - getopt.optind) == 0) {
            // Exactly one positional argument is required. Zero and more than one both return 6,
            // each with its own message.
            println(Msg.getMessage("share.arg"));
            usage();
            return 6;
        } else if ((args.length - getopt.optind) > 1) {
            println(Msg.getMessage("share.args"));
            usage();
            return 6;
        }

        FailoverThread thread = FailoverThread.getInstance();
        FailoverBrain brain = thread.getBrain();
        // Enabled state is read once here, so on and off only call setEnable when the state
        // actually changes.
        boolean isEnabled = brain.isEnabled();

        // main body
        // Deal with the above cases
        String arg = args[getopt.optind];
        // Switching failover on or off returns straight away with short status and never takes
        // failoverLock.
        if (matches(OFF, arg, 2)) {
            if (isEnabled) {
                brain.setEnable(false);
            }
            displayScStatus(false);
            return 0;
        } else if (matches(ON, arg, 2)) {
            if (!isEnabled) {
                brain.setEnable(true);
                Util.sleep(1000);
            }
            displayScStatus(false);
            return 0;
        } else if (!matches(FORCE, arg)) {
            if (matches(OVERRIDE, arg, 2)) {
                override = true;
            } else {
                println(Msg.getMessage("share.badArg", new Object[]{arg}));
                usage();
                return 8;
            }
        }

        try {
            // lockAcquired records whether the lock was taken. The outer finally then releases it
            // only when this call holds it, so a refused attempt (18) leaves another command's
            // lock alone.
            if (failoverLock.attempt(250)) {
                lockAcquired = true;
            } else {
                println(Msg.getMessage("CliFailover.locked"));
                return 18;
            }

            displayScStatus(true);

            if (ScHpu.isMaster()) {
                println(Msg.getMessage("CliFailover.warnMain.0"));
                println(Msg.getMessage("CliFailover.warnMain.1"));
            } else {
                println(Msg.getMessage("CliFailover.warnSpare.0"));
                println(Msg.getMessage("CliFailover.warnSpare.1"));
            }
            println();

            // With override the clock warning is shown but the command goes on to confirmation.
            if (FailoverThread.compareDate() > MAX_TIME_DIFF) {
                println(Msg.getMessage("CliFailover.timeDiff.0"));
                println(Msg.getMessage("CliFailover.timeDiff.1"));
                println();
                if (!override) {
                    println(Msg.getMessage("CliFailover.timeDiff.2"));
                    return 14;
                }
            }

            // A declined confirmation returns 2. The outer finally still releases failoverLock.
            if (!userIsSure(yes, no, Msg.getMessage("CliFailover.sure"))) {
                return 2;
            }

            try {
                // The write permit is dropped in finally, so it is released whether failover
                // succeeds, fails or throws.
                Reboot.getWritePermit();
                // Success returns 0 here. The permit is dropped first, then failoverLock.
                if (ScApp.failover()) { // the non-override case
                    return 0;
                }
            } finally {
                Reboot.dropWritePermit();
            }

            // A failed plain force ends with 14. Only override goes on to a second warning and a
            // forced attempt.
            if (!override) {
                println(Msg.getMessage("CliFailover.noForce"));
                return 14;
            }

            // Warning for Failover
            println();
            println(Msg.getMessage("CliFailover.failed.0"));
            println(Msg.getMessage("CliFailover.failed.1"));
            println(Msg.getMessage("CliFailover.failed.2"));
            if (!userIsSure(yes,no, Msg.getMessage("CliFailover.force"))) {
                return 2;
            }

            try {
                Reboot.getWritePermit();
                // Forced attempt, again under its own write permit.
                if (ScApp.failover(true)) { // the override case
                    return 0;
                }
                try { // cleanup
                    // After a failed forced attempt, the other SC is sent FO_REBOOT_SC when an
                    // interface is available. A RemoteException is ignored and the result is still
                    // 14. releaseInterface runs in finally to pair with getInterface.
                    FailoverInterface failoverInterface = thread.getInterface();
                    if(failoverInterface!=null){
                        // notify the other SC
                        try{
                            failoverInterface.execute(
                                FO_REBOOT_SC,
                                null
                            );
                        }catch(RemoteException re){
                            // ignore
                        }
                    }
                } finally {
                    thread.releaseInterface();
                }
                return 14;
            } catch (InterruptedException ie) {
                // An interrupt during the forced attempt also maps to 14, after the permit is
                // dropped.
                return 14;
            } finally {
                Reboot.dropWritePermit();
            }

        } catch (InterruptedException ie) {
            // Interrupts from the lock attempt or the first failover block end up here.
            returnValue = 14;
        } finally {
            if (lockAcquired) {
                failoverLock.release();
            }
        }

        // Reached only through the outer InterruptedException handler, so the value is 14. Every
        // other path returns inside the try.
        return returnValue;
    }


    private int showFailover(String[] args) throws IOException {
        int c;
        boolean verbose = false;

        // showFailover has no hidden options, only help and -v.
        GetOpt getopt = new GetOpt("h?v");
        while ((c = getopt.getOpt(args)) != -1) {
            switch (c) {
                // HELP
                case 'h':
                case '?':
                    help(true);
                    return 0;
                    // VERBOSE
                case 'v':
                    verbose = true;
                    break;
                    // Unknown
                default:
                    usage();
                    return 7;
            }
        }

        // Any positional argument after the options is rejected with 6.
        if (args.length != getopt.optind) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }

        displayScStatus(verbose);

        // Expert details need both -v and expert mode. Without expert mode, -v only widens the
        // status output.
        if(verbose){
            if (shell.isExpertMode()) {
                displayFailoverExpert();
            }
        }

        return 0;
    }

    /**
     * Reports the status of the current SC.
     * @param verbose true if full status is to be returned.
     * @throws IOException
     */
    private void displayScStatus(boolean verbose) throws IOException {
        if (verbose) {
            try {
                // The slot label is "SSC" plus the slot id, e.g. id 1 gives "SSC1". A
                // CommException here returns early, skipping the brain status and everything after
                // it.
                ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
                Object[] args = {"SSC" + sbbc.getScSlotId()};
                println();
                println(Msg.getMessage("CliShowSc.slot", args));
            } catch (CommException ce) {
                println(Msg.getMessage("CliShowSc.commException"));
                return;
            }
            if (ScHpu.isMaster()) {
                println(Msg.getMessage("CliShowSc.main"));
            } else {
                println(Msg.getMessage("CliShowSc.spare"));
            }
        }

        // Printed in both modes.
        println(FailoverBrain.getStatusString());

        if(verbose){
            // A main SC prints its own clock status. A spare asks the other SC with
            // FO_GET_CLOCKFAIL_STATUS and prints the returned object as a String. If no interface
            // is available or a RemoteException occurs, nothing is printed for the clock.
            if(ScHpu.isMaster()) {
                // Clock status
                println(ClockManager.getStatusString());
            } else {
                // ask the other SC for its status
                FailoverThread thread = FailoverThread.getInstance();

                try {
                    FailoverInterface failoverInterface = thread.getInterface();
                    if(failoverInterface!=null){
                        try {
                            println(
                                (String) failoverInterface.execute(
                                    FO_GET_CLOCKFAIL_STATUS, null
                                )
                            );
                        } catch (RemoteException re) {
                            // ignore
                        }
                    }
                } finally {
                    // Released in finally so every getInterface call here is paired with a
                    // release.
                    thread.releaseInterface();
                }
            }

            // Both branches report the other SC's capability with the same arguments. Verbose
            // output only adds the trailing blank line.
            FailoverBrain.reportOtherSCCapability(true, verbose);
            println();
        }else{
            FailoverBrain.reportOtherSCCapability(true, verbose);
        }

    }

    /**
     * Display expert details
     */
    private void displayFailoverExpert() throws IOException {
        FailoverThread thread = FailoverThread.getInstance();
        FailoverBrain brain = thread.getBrain();

        // misc parameters
        println(thread.getPrivateLink().getStatus());
        println(
            "Verbosity level    : "
            + thread.getConfig().getVerbosityString()
        );

        // from brain
        println(
            "Last status received from other SC : "
            + brain.getLastCheckStatus()
        );
        println(
            "Brain local state  : " + brain.getStateString()
        );
        println(
            "Brain remote state : " + brain.getOtherStateString()
        );

        // pseudo CRCs
        Nvci nvci = Nvci.getInstance();
        println("\nCRC\tValue");
        println("------- ----------");
        // Pseudo-CRCs 0 to 4 are printed in hex, e.g. a value of 255 prints as 0xff.
        for (int i = 0; i < 5; i++){
            println(i + "\t0x" + Integer.toHexString(nvci.getPseudoCRC(i)));
        }
        // The serial CRC is computed here, on each display, through the static
        // Nvci.computeSerialCRC().
        println("Serial\t0x" + Integer.toHexString(Nvci.computeSerialCRC()));
    }
}

/*
 * Runs the failover service of this SC as a single thread. run loads the config, builds the
 * decision logic and the private link to the other SC, wakes the thread waiting on ScApp.rdv, and
 * then schedules periodic heartbeat, link, status and clock tasks. Calls to the other SC are
 * bracketed by getInterface and releaseInterface, which must always be paired because they raise
 * and lower a user count guarded by rmiLock. haltRMI uses that count to block new remote calls and
 * wait out current ones until resumeRMI is called. brain, privLink and timer stay null until run
 * reaches them.
 */
package sun.serengeti.failover;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Date;

import sun.serengeti.Chassis;
import sun.serengeti.NvciHelper;
import sun.serengeti.ScApp;
import sun.serengeti.ScDate;
import sun.serengeti.ScThread;
import sun.serengeti.console.ConnectionTimeoutService;
import sun.serengeti.snmp.Agent;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ScTimer;
import sun.serengeti.util.ScTimerTask;
import sun.serengeti.vxworks.NetConfig;

/**
 * Main thread for failover
 */

public class FailoverThread extends ScThread implements FailoverOps {

    /**
     * Set only by getInstance(boolean); the no-argument getInstance returns null before that first
     * call.
     */
    private static FailoverThread instance = null;

    public boolean configValidAtBoot = false;

    public FailoverThread(boolean configValidAtBoot) {
        super("Failover Thread");
        this.configValidAtBoot = configValidAtBoot;
    }

    public static FailoverThread getInstance() {
        return instance;
    }

    /**
     * Creates the thread on the first call only; later calls ignore their argument and return the
     * same instance.
     */
    public static FailoverThread getInstance(boolean configValidAtBoot) {
        if (instance == null) {
            instance = new FailoverThread(configValidAtBoot);
        }
        return instance;
    }

    /**
     * Reloads the config and forwards it to the other SC; relies on the instance having been
     * created already.
     */
    public static void reloadConfig() {
        getInstance().reloadConfig(true);
    }

    /**
     * The first call only builds a fresh FailoverConfig and never forwards it. Later calls reload
     * the existing object, keeping the reference already handed to the brain and the private link.
     * A failed remote call is ignored. releaseInterface runs in finally even when no interface was
     * obtained, because getInterface raises the user count in every case.
     */
    public void reloadConfig(boolean distribute) {
        if (config == null) {
            config = new FailoverConfig();
        } else {
            if (config.verbosity > 5) {
                Chassis.logNoticeSC("Failover: reloading config");
            }
            config.reload();
            if (distribute) {
                // propagate config to other SC
                try {
                    FailoverInterface fi = getInterface();
                    if (fi != null) {
                        try {
                            fi.execute(FO_RELOAD_CONFIG, null);
                        } catch (RemoteException ex) {
                        }
                    }
                } finally {
                    releaseInterface();
                }
            }
        }
        return;
    }

    private PrivateLink privLink;

    private FailoverBrain brain;

    private ScTimer timer;

    private FailoverConfig config;

    /**
     * When false, the status task stops sending this SC's health but still checks the other SC's
     * status.
     */
    private boolean sendStatusEnable = true;

    /**
     * Order matters here: the config must exist before the brain and the private link are built
     * from it. The ScApp.rdv waiter is woken only after the PrivateLink constructor returns, and
     * that constructor can block during the first link attempt.
     */
    public void run() {
        // Java thread priorities run from 1 to 10 with 5 as normal, so this thread runs slightly
        // above the default.
        setPriority(6);

        // On the first run config is still null, so this call only constructs it; the flag matters
        // only on later reloads.
        reloadConfig(false);

        brain = FailoverBrain.getInstance(config);

        privLink = new PrivateLink(config);

        // notify ScApp thread that private link is initialized
        synchronized (ScApp.rdv) {
            ScApp.rdv.notify();
        }

        // start the periodic timer
        timer = new ScTimer("FailoverTimer");

        // Runs every 5 s from the start; a failed heartbeat reaches the brain only while failover
        // is enabled.
        ScTimerTask checkHeartbeat = new ScTimerTask() {
            public void run() {
                if (config.enable) {
                    if (!Heartbeat.checkHeartbeat()) { // heartbeat failed
                        brain.handleNoHeartbeat();
                    }
                }
            }
        };

        // This task does not check config.enable, so the private link is kept up and its state is
        // fed to the brain even when failover is off.
        ScTimerTask checkLink = new ScTimerTask() {
            public void run() {
                // monitor private link
                brain.setLink(privLink.monitor());
            }
        };

        // Runs first after 30 s and then every 30 s.
        ScTimerTask checkStatus = new ScTimerTask() {
            public void run() {
                if (config.enable) {
                    if (sendStatusEnable) {
                        // transmit status
                        sendStatus();
                    }
                    // check other's status
                    brain.checkStatus();
                }
            }
        };

        // Tries SNTP first and falls back to the M48T59 clock when SNTP reports failure.
        ScTimerTask checkSntp = new ScTimerTask() {
            public void run() {
                if (!ScDate.setDateSntp()) {
                    ScDate.setDateFromM48T59();
                }
            }
        };

        ScTimer cts = ConnectionTimeoutService.getTimer();

        // Periods are given in seconds and converted to milliseconds. An IllegalStateException
        // from any schedule call is dropped, which leaves the tasks after it unscheduled.
        try {
            timer.schedule(checkHeartbeat, 0, MONITOR_PERIOD * 1000);
            timer.schedule(checkStatus, STATUS_PERIOD * 1000,
                    STATUS_PERIOD * 1000);
            timer.schedule(checkSntp, 0, SNTP_PERIOD * 1000);

            // link monitoring runs on the connection timeout service's timer
            cts.schedule(checkLink, 0, MONITOR_PERIOD * 1000);

        } catch (IllegalStateException e) {
        }
    }

    public static final int MONITOR_PERIOD = 5; // secs

    public static final int HEARTBEAT_PERIOD = 5;

    public static final int STATUS_PERIOD = 30; // secs

    public static final int SNTP_PERIOD = 300; // secs

    public PrivateLink getPrivateLink() {
        return privLink;
    }

    public FailoverConfig getConfig() {
        return config;
    }

    /**
     * Returns null while failover is disabled or the link is down.
     */
    public FailoverInterface getInterface() {
        return getInterface(false);
    }

    /**
     * Returns null if interrupted while waiting for RMI permission; the count is still raised so
     * that the caller's releaseInterface stays balanced.
     */
    public FailoverInterface getInterface(boolean ignoreEnable) {
        // On return the caller holds one RMI permission until releaseInterface, even when the
        // proxy is null; while any permission is held, haltRMI keeps waiting.
        FailoverInterface iface = null;
        try {
            getRMIpermission();
            iface = privLink.getInterface(ignoreEnable);
        } catch (InterruptedException ex) {
            synchronized (rmiLock) {
                rmiUsers++;
            }
            // Restores the interrupt flag that wait cleared, so callers further up the stack can
            // still see it.
            Thread.currentThread().interrupt();
        }
        return iface;
    }

    /**
     * Must follow every getInterface call; the release that brings the count to zero wakes any
     * waiting haltRMI.
     */
    public void releaseInterface() {
        releaseRMIpermission();
    }

    // gets the interface without taking the RMI permission,
    // for callers that already hold the RMI lock
    public FailoverInterface getInterfaceLocked(boolean ignoreEnable) {
        return privLink.getInterface(ignoreEnable);
    }

    public FailoverBrain getBrain() {
        return brain;
    }

    public ScTimer getTimer() {
        return timer;
    }

    /**
     * Returns the absolute gap in milliseconds between the other SC's clock and the local clock;
     * for example, remote 10000 and local 9400 give 600. It returns 0 when there is no interface
     * or the remote call fails, so 0 does not prove that the clocks agree.
     */
    public static long compareDate() {
        FailoverThread ft = FailoverThread.getInstance();
        long diff = 0;
        try {
            FailoverInterface fi = ft.getInterface();
            if (fi != null) {
                try {
                    Date date0 = (Date) fi.execute(FO_GET_DATE, null);
                    Date date1 = new Date();
                    long ms0 = date0.getTime();
                    long ms1 = date1.getTime();
                    diff = Math.abs(ms0 - ms1);
                } catch (RemoteException ex) {
                }
            }
        } finally {
            ft.releaseInterface();
        }
        return diff;
    }

    /**
     * A missing, empty or single-space NVCI value skips setup and passes null as the agent source
     * address.
     */
    public static void configureLogicalInetAddress() {

        InetAddress addr = null;
        boolean status = false;
        String ip = NvciHelper.getString("failover-logical-ip");

        if ((ip != null) && (!ip.equals(" ")) && (!ip.equals(""))) {
            try {
                // The name is resolved first, so NetConfig and the log get the numeric form. If
                // resolution fails, status stays false and the bad-config message shows the text
                // as entered.
                addr = InetAddress.getByName(ip);
                ip = addr.getHostAddress();
                status = NetConfig.addLogicalInetAddress(ip);
            } catch (UnknownHostException uhe) {
                // report the address as configured
            }

            String[] subs = new String[] { ip };
            if (status) {
                Chassis.logNoticeSC(Msg.getMessage("Failover.configIPok", subs));
            } else {
                Chassis.logNoticeSC(Msg.getMessage("Failover.configIPbad", subs));
                // Returns without updating the agent source address whenever the address could not
                // be added.
                return;
            }
        }
        Agent.setAgentSourceAddress(addr);
        return;
    }

    /**
     * Sends one health snapshot per call. It is skipped when no interface is available, and a
     * remote failure is ignored so the next period simply tries again.
     */
    public void sendStatus() {
        try {
            FailoverInterface fi = getInterface();
            if (fi != null) {
                try {
                    HealthStatus hs = brain.generateHealthStatus();
                    fi.execute(FO_HEALTH_STATUS, new Object[] { hs });
                } catch (RemoteException ex) {
                }
            }
        } finally {
            releaseInterface();
        }
    }

    // notify of hotplug events for the other sc
    public void hotplug(boolean plugin) {
        if (config.verbosity > 3) {
            Chassis.logNoticeSC("The other SC has been hotplugged "
                    + ((plugin) ? "in" : "out"));
        }
        if (plugin) {
            brain.handleHotplugIn();
        } else {
            brain.handleHotplugOut();
        }
        return;
    }

    /**
     * Returns the previous value, letting a caller restore it afterwards.
     */
    public boolean setSendStatusEnable(boolean set) {
        boolean oldval = sendStatusEnable;
        sendStatusEnable = set;
        return oldval;
    }

    /**
     * Guards rmiUsers and rmiLockState; every wait and notify on the RMI gate uses this object.
     */
    private Object rmiLock = new Object();

    /**
     * Number of getInterface calls not yet matched by releaseInterface.
     */
    private int rmiUsers = 0;

    /**
     * getRMIpermission proceeds only in OK_TO_RUN; STOPPING, while draining, and STOPPED both make
     * it wait.
     */
    private int rmiLockState = RMI_OK_TO_RUN;

    private static final int RMI_OK_TO_RUN = 0;

    private static final int RMI_STOPPED = 1;

    private static final int RMI_STOPPING = 2;

    // called before getting the FailoverRMI interface
    private void getRMIpermission() throws InterruptedException {
        // Waits in a loop because notifyAll wakes every waiter and the state may change again
        // before this one runs.
        synchronized (rmiLock) {
            // wait while RMI is halted
            while (rmiLockState != RMI_OK_TO_RUN) {
                rmiLock.wait();
            }
            rmiUsers++;
        }
        return;
    }

    // called after releasing the FailoverRMI interface
    private void releaseRMIpermission() {
        synchronized (rmiLock) {
            rmiUsers--;
            if (rmiUsers == 0) {
                rmiLock.notifyAll();
            }
        }
        return;
    }

    // blocks new RMI users and waits until current ones are done
    public void haltRMI() throws InterruptedException {
        // Only one halt proceeds at a time; a second caller waits for resumeRMI. Setting STOPPING
        // before draining keeps new users out while existing ones finish. Each successful halt
        // must be followed by resumeRMI, or every later getInterface blocks.
        synchronized (rmiLock) {
            // wait while RMI is halted
            while (rmiLockState != RMI_OK_TO_RUN) {
                rmiLock.wait();
            }
            rmiLockState = RMI_STOPPING;
            while (rmiUsers > 0) {
                rmiLock.wait();
            }
            rmiLockState = RMI_STOPPED;
        }
    }

    // lets RMI users run again
    public void resumeRMI() {
        synchronized (rmiLock) {
            // Wakes both the waiting RMI users and any other haltRMI caller.
            rmiLockState = RMI_OK_TO_RUN;
            rmiLock.notifyAll();
        }
    }

}

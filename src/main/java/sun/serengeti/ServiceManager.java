package sun.serengeti;

import java.io.IOException;
import java.rmi.RemoteException;

import sun.serengeti.api.DomainApiFactoryImpl;
import sun.serengeti.cli.SpShell;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.console.SpConsoleShell;
import sun.serengeti.console.TelnetService;
import sun.serengeti.environ.EnvironmentalThread;
import sun.serengeti.fabricmgr.FabricMgrRmiRsmImpl;
import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.fm.FrameManager;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.seprom.dfru.DynFruThread;
import sun.serengeti.snmp.Agent;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Mutex;
import sun.serengeti.util.ScTimer;
import sun.serengeti.util.ScTimerTask;

/*
 * Service manager for the SP.
 * 
 * Starts and stops the SC services. Services that run only on the
 * current master SC are started from startMasterServices().
 */

public class ServiceManager implements FailoverOps
{
    /**
     * Guards startServices and the failover branch of stopServices so they cannot interleave. It
     * is created in the static initializer, so it exists before any instance. The non-failover
     * stop path runs without it.
     */
    public static Mutex serviceLock;
    private static ScHpu sc = null;
    private static ClassFileServer myClassServer = null;
    private static SpConsoleShell consoleThread = null;
    private static Thread frameManageThread = null;
    private static ScTimer eccAndErrorTimer = null;
    private static ScTimer cpciAndHotplugTimer = null;
    private static ScTimerTask clockTask = null;
    private static ScTimerTask cpciMonitorTask = null;
    private static ScTimerTask eccMonitorTask = null;
    private static ScTimerTask errorMonitorTask = null;
    private static ScTimerTask hotplugMonitorTask = null;
    private static boolean consoleStarted = false;

    private static final int CLOCK_MANAGER_PERIOD = 10; // Seconds

    static { serviceLock = new Mutex(); }

    /**
     * sc is static, so each new instance replaces the ScHpu seen by all instances.
     */
    protected ServiceManager(ScHpu sc)
    {
        this.sc = sc;
    }


    /*
     * Called on activation. The master SC launches its set of master
     * services; both master and slave SC start the console shell and,
     * if enabled, the telnet service.
     */
    public void startServices(boolean recoverDomains) {
        try {
            this.serviceLock.acquire();
            
			// The role is read once, so the log message and the choice of services agree even if
			// the role changes during startup.
			boolean master = ScHpu.isMaster();
			if (master) {
                Chassis.logNoticeSC(Msg.getMessage("ScApp.master"));
			} else {
                Chassis.logNoticeSC(Msg.getMessage("ScApp.slave"));
			}

            // Environmental monitoring starts on master and slave alike, before any master-only
            // service.
            EnvironmentalThread.activate();
            
            /* The master SC launches a full set of services. */
            
            if (master) {
                startMasterServices();
                // Domains are recovered only after every master service is running.
                ScApp.recoverActiveDomains(recoverDomains);
            }
            
            /* Both Master and Slave SC start the console shell. */

            if (!consoleStarted) {
                // The flag is set before the shell starts and nothing here clears it. A later
                // startServices call, for example after failover, therefore never starts a second
                // console shell.
                consoleStarted = true;
                consoleThread = new SpConsoleShell();
                consoleThread.start();
            }
            
            if (TelnetService.isEnabled()) {
                TelnetService.start();
            }

        } catch (InterruptedException e) {
            // Do nothing
        } finally {
            this.serviceLock.release();
        }
    }


    /*
     * Starts supervisory services supported only on the master SC.
     */

    private void startMasterServices() {

        // Start clock manager for the current Master SC
        this.clockTask = new ClockManager(this.sc);
        // Runs on the failover thread's timer with no initial delay. The period is
        // CLOCK_MANAGER_PERIOD * 1000 = 10000 ms.
        FailoverThread.getInstance().getTimer().schedule(
			this.clockTask, 0, 
			this.CLOCK_MANAGER_PERIOD * 1000);
            
        // Start Frame Manager
        frameManageThread = FrameManager.getInstance();
        frameManageThread.start();
        
		// Monitors ECC and System Error interrupts.
        this.eccAndErrorTimer = new ScTimer("EccErrorTimer");
        this.eccMonitorTask = new EccMonitor();
        // ECC and system error monitors share one timer. Both run every 500 ms from the start, one
        // after the other on that timer.
        this.eccAndErrorTimer.schedule(eccMonitorTask, 0, 500L);
        this.errorMonitorTask = new SystemErrorMonitor();
        this.eccAndErrorTimer.schedule(errorMonitorTask, 0, 500L);
        
		// Allows chassis state to make announcements.
        Chassis.setAnnouncements(true);

		// Monitors I2c physical FRUs and generates change events.
        DynFruThread DynFru = DynFruThread.getInstance();
        DynFru.start();
            
        // Set time interval of 500ms and 0 delay for monitoring Cpci cards.
        this.cpciAndHotplugTimer = new ScTimer("CpciHotplugTimer");
        this.cpciMonitorTask = new CpciMonitor();
        this.cpciAndHotplugTimer.schedule(this.cpciMonitorTask, 0, 500L);
            
		// Monitors hot plug events.
        this.hotplugMonitorTask = new HotPlugMonitor();
        this.cpciAndHotplugTimer.schedule(this.hotplugMonitorTask, 0, 500L);

        // Start ClassFileServer 
        try {
            // A class server failure is only logged, and the remaining services still start.
            myClassServer = new ClassFileServer();
        } catch (IOException e) {
            String tmpMsg = Msg.getMessage("ScApp.classServerFailed", 
				new Object[] {e.getMessage()});
            Chassis.logErrorSC(tmpMsg);
        }
        
        FailoverThread failoverThread = FailoverThread.getInstance();
        failoverThread.configureLogicalInetAddress();
        
        // Start FruidServer 
        FruidServer.init();

        // Start WCI packet processing.
        Boolean wciServerEnabled = NvciHelper.getBoolean("wci-server-enabled");
        // The NVCI value may be absent (null). Only an explicit true starts WCI packet processing.
        if (wciServerEnabled != null && wciServerEnabled.booleanValue()) {
            DomainApiFactoryImpl.getInstance();
            Wib.init();
        }
        
        FabricMgrRmiRsmImpl.init();        
        
        // Update all chassis LEDs.
        Chassis.getInstance().updateLeds();
        
        // Initial fan poll
        FanHpu.checkAllFans();
            
        /* Initialize the SNMP agent thread. */

        Agent.getInstance();
        // The agent instance is created even when SNMP is disabled; it is only started when
        // enabled.
        if (Agent.isEnabled()) {
            Agent.start();
        }

		ManageCod.startCod();
    }
    

    /*
     * On failover the master SC stops its master services, while a slave
     * SC asks the other SC through the failover interface to stop its
     * services. Otherwise only the master SC stops its master services.
     */
    public void stopServices(boolean failover) {
        if (failover) {
            try {
                this.serviceLock.acquire();

                if (ScHpu.isMaster()) {
                    stopMasterServices();
                } else {
                    FailoverThread ft = FailoverThread.getInstance();
                    try {
                        FailoverInterface fi = ft.getInterface();
                        if (fi != null) {
                            try {
                                // A RemoteException from the other SC is ignored, so stopping
                                // still completes and the interface is released.
                                fi.execute(FO_STOP_MASTER, null);
                            } catch (RemoteException ex) {
                            }
                        }
                    } finally {
                        // Released even when getInterface returned null or execute threw.
                        ft.releaseInterface();
                    }
                }
            } catch (InterruptedException e) {
                // Do nothing
            } finally {
                this.serviceLock.release();
            }
        } else {
            if (ScHpu.isMaster()) {
		         this.stopMasterServices();
            }
        }
    }

    
    /**
     * Stopping consists of telling the SP shell a failover is in progress, taking the JTAG write
     * permit and pausing 500 ms for other threads.
     */
    private void stopMasterServices() {
        LogUtilNoticeHolder.noop();
        Chassis.logNoticeSC(Msg.getMessage("ServiceManager.stopping"));
        // Let SP shell handle incoming shell commands
        SpShell.setFailoverInProgress(true);

        // Grab the JTAG write lock.
        try {
            // If interrupted while waiting, the interrupt is logged and stopping continues without
            // the permit.
            JtagComm.getJtagLock().getWritePermit();
        } catch (InterruptedException ex) {
          	Chassis.logNoticeSC(Msg.getMessage("share.Exception",
              new Object[] {ex.getMessage()}));
        }
        
        Chassis.logNoticeSC(Msg.getMessage("ServiceManager.stopped"));
        /* Give some time for the other threads to run. */
        Util.sleep(500);
    }
}

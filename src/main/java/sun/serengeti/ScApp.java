package sun.serengeti;

import java.io.IOException;
import java.net.ScSocketImplFactory;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;

import sun.serengeti.console.ConnectionTimeoutService;
import sun.serengeti.console.LineEditor;
import sun.serengeti.console.SerialIO;
import sun.serengeti.environ.EnvironmentalThread;
import sun.serengeti.failover.FailoverBrain;
import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.failover.FailoverTodData;
import sun.serengeti.failover.Heartbeat;
import sun.serengeti.power.PowerCtlGrid;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.FruDescription;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.Panic;
import sun.serengeti.vxworks.Clock;
import sun.serengeti.vxworks.NetConfig;
import sun.serengeti.vxworks.PerfTool;

/**
 * Boot entry point of the SC firmware. It brings up the hardware, builds the hardware tree,
 * decides between master and slave through the failover thread, and then starts the services.
 */
public class ScApp extends ScThread implements FailoverOps, RegisterOffset {
    // flash size (resident portion)
    static final int SC_FLASH_SIZE 		= 0x00400000;

    // NVCI space.
    public static final int SC_NVCI_BASE	= 0x37100000;
    public static final int SC_NVCI_SIZE	= 0x00080000;

    // EPLD mapped in PCI
    static final int SC_EPLD_BASE	 	= 0x37500000;
    static final int SC_EPLD_SIZE		= 0x00001000;

    // SBBC ASIC
    static final int SC_SBBC_BASE 		= 0x38000000;
    static final int SC_SBBC_SIZE		= 0x08000000;

    private static Registry myRegistry;	// local registry

    public static Integer rdv;		// failover rendez-vous lock
	
    // presence bitmask read at boot
    // used to determine if boards were hot_swapped in, during downtime
    private static int presentShadow;

    // bitmask of all pulled HPUs on the system
    private static int hotplugPS;
    
    private static Hashtable hashPS;
	
    private static boolean POR;

    private static ScHpu sc;

    private static ScEpld epld;

    private static ServiceManager sm;

    private static boolean manufacturingMode;

    private static final int     IAFX_SLAVE_CONTROL = 0x300C0060;

    static {
	try {
	    System.loadLibrary("Nativ");
	} catch (Throwable e) {
	    Panic.console(Msg.getMessage("ScApp.errorLoading"));
	}

	// The default handling of the host address cache loses the original
	// name if a name changes its address. Use a 15 minute timeout
	// unless the property was already given as an argument.
	Properties properties = System.getProperties();
	// The value is in seconds, so 900 is 15 minutes. A ttl already given on the command line is
	// kept.
	if (properties.getProperty("sun.net.inetaddr.ttl") == null)
	    properties.setProperty("sun.net.inetaddr.ttl", "900");

	rdv = new Integer(0);
	hashPS = new Hashtable(6);
    }


    public static void main(String args[]) {
	// If the ScApp thread dies from an uncaught exception,
	// the SC has to go down.
	ThreadGroup tg = new ThreadGroup("ScApp Threads") {
	    public void uncaughtException(Thread t, Throwable e) {
		if (e instanceof OutOfMemoryError) {
		    Panic.softwareError("Out of Memory", e, true);
		} else {
		    Panic.softwareError("Fatal Software Error", e, false);
		}
		// Any uncaught throwable in the ScApp group ends the VM after Panic has reported it, so
		// the SC never keeps running with a dead boot thread.
		System.exit(1);
	    }
	};
	Runnable runnable = new ScApp();
	Thread thread = new ScThread(tg, runnable, "ScApp");
	thread.start(); 
    }


    /** 
     * The first thread forked by ScApp.main(). 
     */ 
    public void run() {
	// The steps run in a fixed order. NVCI comes before the time zone and logger, the ASIC and
	// EPLD before the tree, the tree before the registry and failover, and the failover rendezvous
	// before the role decision and services.
	int rtos;

	System.out.println();
	System.out.println();
	System.out.println(Msg.getMessage("ScApp.copyright.0"));
	System.out.println(Msg.getMessage("ScApp.copyright.1"));
	System.out.println();

	System.out.println(Msg.getMessage("ScApp.firmware"));
	rtos = Util.getVxWorksInterfaceRev();
	System.out.println(Msg.getMessage("ScApp.vxworks",
						new Object[]{new Integer(rtos)}));
	System.out.println(Msg.getMessage("ScApp.version",
						new Object[]{Version.version, Version.build_string}));

	// An RTOS older than required blocks the boot, unless autoflash is already in progress. This
	// loop leaves only through Reboot.reboot(), and any exception simply prompts again.
	if (rtos < Version.required_rtos && !BootFlags.isAutoFlash()) {
	    System.out.println(Msg.getMessage("ScApp.oldVxworks.0"));
	    System.out.println(Msg.getMessage("ScApp.oldVxworks.1",
			new Object[] {Version.version, new Integer(Version.required_rtos), new Integer(rtos)}));
	    System.out.println(Msg.getMessage("ScApp.oldVxworks.2"));
	    System.out.println();

	    LineEditor editor = new LineEditor();
 	    editor.setPrompt(Msg.getMessage("ScApp.getUrl"));

	    String url;
	    String rtosUrl;
	    String scUrl;

	    // keep asking until both images are found and the SC reboots
 	    while ( true ) {
		try {
		    System.out.print(editor.getPrompt());
		    System.out.flush();
		    url = editor.readLine();
		    if (!url.endsWith("/"))
			url += "/";
		    rtosUrl = url + "sgrtos.flash";
		    scUrl = url + "sgsc.flash";

		    // check for rtos and sc image URLs
		    if (FlashUpdate.isImageAvailable(rtosUrl)
			    && FlashUpdate.isImageAvailable(scUrl)) {
			// The NVCI object must exist before FlashUpdate.setUrl, and the normal creation
			// further down in run() is never reached on this path.
			new Nvci(SC_NVCI_BASE);
			FlashUpdate.setUrl(url, true, true);
			System.out.println(Msg.getMessage("CliFlashUpdate.rebooting"));
			System.out.println();
			System.out.flush();
			Reboot.reboot();
		    }
		} catch (Exception e) {
		}
	    }
	}

	if (rtos < Version.suggested_rtos) {
	     System.out.println(Msg.getMessage("ScApp.suggestedVxworks", 
				 	new Object[]{new Integer(Version.suggested_rtos), Version.version}));
	}
	 
	System.out.println(Msg.getMessage("ScApp.scPost",
		    new Object[]{BootFlags.getPostLevel()}));

	if (BootFlags.isManufacturingMode()) {
	    manufacturingMode = true;
	    System.out.println();
	    System.out.println(Msg.getMessage("ScApp.manufacturingMode"));
	}

	Clock.setTick(0);

	SerialIO.getInstance();

	// use our own socket factory
	try {
	    ServerSocket.setSocketFactory(new ScSocketImplFactory());
	} catch (IOException e) {
	    Panic.console(e, Msg.getMessage("ScApp.networkFailed"));
	}

	new Nvci(SC_NVCI_BASE);
	// the pseudo CRC result is handed to the failover thread
	boolean scNvciPseudoCRC = Nvci.getInstance().checkPseudoCRC();

	NvciDefaults.updateParams();
	NvciDefaults.addMissingParams();
	// Must follow the NVCI update, since the time zone is read from NVCI, and must precede the
	// first date printout and the logger start.
	setTimeZone();	// as soon as the NVCI was updated

	Date now = ScDate.getDate();
	System.out.println();
	System.out.println(Msg.getMessage("ScApp.date",
		new Object[] {
			DateFormat.getDateInstance(DateFormat.FULL).format(now),
			DateFormat.getTimeInstance(DateFormat.LONG).format(now)
		}));
	System.out.println();

	Logger.getInstance().start();

	Chassis.logNoticeSC(Msg.getMessage("ScApp.bootMsg",
					new Object[]{Version.version, Integer.toString(rtos)}));

	if (rtos < Version.suggested_rtos) {
	    Chassis.logNoticeSC(Msg.getMessage("ScApp.suggestedVxworksLog", 
				 	new Object[]{new Integer(Version.suggested_rtos), Version.version}));
	}

	if (BootFlags.isAutoFlash()) {
	    System.out.println();
	    System.out.println(Msg.getMessage("ScApp.autoFlash"));
	    FlashUpdate.autoFlash(rtos, Version.version);
	    // autoFlash is expected not to return. Getting here means the flash failed.
	    Panic.console(Msg.getMessage("ScApp.badFlash"));
	} else {
	    FlashUpdate.resetAutoflashBooleans();
	}

	// EPLD on Serengeti Cpci Bus (Slot 0). 
	PciComm pci = new PciComm(SC_EPLD_BASE, SC_EPLD_SIZE);
	epld = new ScEpld(pci);

	// Initialize the sbbc asic: nvci, bootbus, iob, pci,...
	ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
	sbbc.activateHardware(SC_SBBC_BASE, SC_SBBC_SIZE);

	epld.calibrateClocks();

	// Read power on reset state
	try {
	    sbbc.regs.setInt(PCI_INTERRUPT_ENABLE, 0);
	    // After the shift, bit 0 of the value holds the power-on-reset flag. POR stays false if
	    // the read throws.
	    int resetStatus = sbbc.regs.getInt(DEVICE_RESET_STATUS) >>> 8;
	    if ((resetStatus & 1) != 0) {
		POR = true;
	    }
	    sbbc.setResetStatus(SbbcAsic.RESET_STATUS_POWERON);
	} catch (CommException ce) {
	    sbbc.clearResetStatus();
	    Panic.log(ce, Msg.getMessage("ScApp.sbbcInitFailed"));
	}

	// Clear the two top bits of the slave control register.
	AsiComm.setByte(IAFX_SLAVE_CONTROL, (byte)(AsiComm.getByte(IAFX_SLAVE_CONTROL)&0x3f));

	if (System.getProperty("pciDebug") != null)
	    PciComm.debug = true;

	// Parse and build up the local ID Prom
	TreeNode scNode = initialize();
	sc = (ScHpu)scNode.getUserObject();

	IdProm prom = IdProm.buildIdProm(sbbc);
	if (prom == null)
	    Panic.log(Msg.getMessage("ScApp.panicID"));

	Chassis chassis = null;
	int platform = prom.getPlatformType();
	// The platform type read from the ID prom selects the chassis subclass. Any other value goes
	// to Panic.log.
	switch (platform) {
	    case 0x701:
		chassis = new SpChassis();
		break;
	    case 0x702:
		chassis = new R24Chassis();
		break;
	    case 0x703:
		chassis = new R12Chassis();
		break;
	    case 0x704:
		chassis = new K12Chassis();
		break;
	    default:
		Panic.log(Msg.getMessage("ScApp.unknownChassis", new Object[]{Format.padx(platform)}));
	}

	// The Tree Root is the chassis
	Hwdb hwdb = new Hwdb(chassis);
	hwdb.add(scNode);

	// Add the active SC
	sc.addObserver(chassis.getPlatformManager());

	// Exactly two partitions, 0 and 1, are created, each with its own domains.
	for (int i = 0; i < 2; i++) {
	    Partition partition = new Partition(i);
	    partition.makeDomains(TreeHelper.add(hwdb,partition));
	}

	Logger.loadProperties();
	Chassis.logNoticeSC(Msg.getMessage("ScApp.clockSource", new Object[]{ ClockSource.getClockString()}));
	NetConfig.setDNSQueryOrder(1);
	createRegistry();
	
	FailoverThread ft;

	// Start the failover process.
	ft = FailoverThread.getInstance(scNvciPseudoCRC & Nvci.checkSerialCRC());

	// wait until the failover thread releases the rendezvous
	synchronized(rdv) {
	    ft.start();
	    // Blocks until the failover thread notifies rdv. The master or slave choice below depends
	    // on that handshake having finished.
	    try { rdv.wait(); }
	    catch (InterruptedException e) {
		Chassis.logWarningSC(Msg.getMessage("Failover.stopped"));
	    }
	}

	// am i the master?
	if (isMaster())
	    initializeMaster();
	else
	    initializeSlave();

	ConnectionTimeoutService.start();

	// Create the serviceManager and start the services.
 	ServiceManager sm = getServiceManager();
 	sm.startServices(false);
	// Set only after the services have started, so the failover brain does not act on a
	// half-started SC.
	FailoverThread.getInstance().getBrain().setOkToWork(true);

	if (BootFlags.isPerfTool())
	    PerfTool.startServer();

	if (!ScHpu.isMaster() && BootFlags.isScFailoverLoop()) {
	    // Counts down five minutes. The flag is checked again afterwards, so clearing it during
	    // the wait aborts the test.
	    for(int wait=5;wait>0;--wait) {
		Chassis.logNoticeSC("SC Failover: testing - failover in "+wait+" minutes...");
		Util.sleep(60000);
	    }
	    if (BootFlags.isScFailoverLoop()) {
		if (!failover()) {
		    Chassis.logNoticeSC("SC Failover: failover loop testing - FAILED");
		    Reboot.reboot();
		}
		return;
	    }
	    Chassis.logNoticeSC("SC Failover: testing - failover loop - ABORTED");
	}
	else if (BootFlags.isScRebootLoop()) {
	    Chassis.logNoticeSC("SC Failover: testing - reboot loop (2 min)");
	    Util.sleep(2*60*1000);
	    if (BootFlags.isScRebootLoop()) {
		Reboot.reboot();
	    } else {
		Chassis.logNoticeSC("SC Failover: testing - reboot loop - ABORTED");
	    }
	}
    }

    /*
     * Get the service Manager
     */
    public static ServiceManager getServiceManager() {
        // Created on first use, with the SC HPU from initialize(), so it must not be called before
        // run() has set sc.
        if (sm == null) {
            sm = new ServiceManager(sc);
        }
        return sm;
    }

    private static void initializeSlave() {
	try {
	    // sets ASIC registers to a default state
	    ScSbbcAsic sbbc = ScSbbcAsic.getInstance();

	    // Slave path: reset the error EPLD and clear all JTAG and watchdog ignore bits. A hardware
	    // failure only marks the SC test status as 5.
	    sbbc.errorEpld.prepare();

	    // clear any previous ignore on jtags
	    sbbc.setReg(DEVICE_ERROR_STATUS, -1);

	    // clear all ignore bits of the EPLD watchdog module
	    sbbc.epld.clearECCMaskBits((short)0xff);

	} catch (FailedHwException e) {
	    sc.setTestStatus(TestStates.FAILED_TEST);
	    Chassis.logErrorSCProc(e.toString());
	} catch (CommException e) {
	    Panic.log(e, Msg.getMessage("ScApp.sbbcFailed"));
	}
    }


    /**
     * Brings up the system when this SC is the master: power grid,
     * board probing, partitions, TOD and memory slice information.
     */
    public static void initializeMaster() {
	// Initialize the power grid. The master SC controls the power grid.
	PowerManager.initialize();

	// probe the whole system for domains and boards
	probeSystem();

	Partition partitions[] =
	    (Partition[])TreeHelper.getTypeArray("Partition");
	// Dual-domain state is recovered only after probeSystem has populated the tree.
	for (int i = 0; i < partitions.length; i++)
	    partitions[i].recoverDualDomain();

	// recover TOD information (public/private data)
	try {
	    TODThread.startTOD();
	} catch (InterruptedException e) {}

	// Only after a power-on reset are the ASIC defaults reapplied. In manufacturing mode the
	// keyswitch and iosram NVCI entries are also reset.
	if (POR) {
	    try {
		// sets ASIC registers to a default state
		ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
		sbbc.errorEpld.prepare();

		// clear all ignore bits of the EPLD watchdog module
		sbbc.epld.clearECCMaskBits((short)0xff);

	    } catch (FailedHwException e) {
		sc.setTestStatus(TestStates.FAILED_TEST);
		Chassis.logErrorSCProc(e.toString());
	    }

	    if (BootFlags.isManufacturingMode())
		resetSystemState();
	}

	recoverMemSliceInfo();
	ArAsic.setL2Master();
    }

    /**
     * On a cold boot powers up and boots the configured domains,
     * otherwise recovers the state of the running domains.
     */
    public static void recoverActiveDomains(boolean recoverOnly) {
	// A cold boot without recoverOnly powers up and boots domains. Every other case only reads
	// back the state of running domains.
	if (POR && !recoverOnly) {
	    Chassis.logNoticeSC("Cold boot detected: recovering active domains");
	    configureSystem();
	}
	else recoverSystem();
    }

    // Probe for existence of IO boards and CPU-memory boards
    private static void probeSystem() {
	ScSbbcAsic sbbc = ScSbbcAsic.getInstance();

	try {
	    // If this read fails, presentShadow keeps its previous value (0 on first boot), and the
	    // probe loops below use that.
	    presentShadow = sbbc.getPresence();
	} catch (CommException ce) {
	    ce.printStackTrace();
	    StdIO.println("MasterThread.probeSystem: " + ce);
	}

	boolean ioPresent = false;
	Chassis chassis = Chassis.getInstance();
	Place places[] = chassis.placeList;
	int i;

	// Probe IO boards first; stop at the first place after them
	for (i = 0; i < places.length; i++) {
	    Place p = places[i];

	    if (p.getFruClass() == SlotTypes.POWER_SUPPLY_CLASS) {
		ioPresent = true;
	    } else {
		if (ioPresent) {
		    break;
		}
	    }

	    int bits = ((HpuPlace)p).getPresenceMask();
	    // detectHpu runs when at least one bit of the place's mask is clear in presentShadow.
	    if ((~presentShadow & bits) != 0)
		chassis.detectHpu(p);
	}

	Boolean b = NvciHelper.getBoolean("partition-mode");
	// Partition mode is applied between the IO and CPU/memory probes, and only when NVCI holds the
	// entry.
	if ( b != null ) {
	    boolean mode = b.booleanValue();
	    try {
		chassis.setPartitionMode(mode, false);
	    } catch (InvalidOperationException io) {
		StdIO.println("MasterThread.probeSystem: " + io);
	    } catch (HpuFailedException he) {
		StdIO.println("MasterThread.probeSystem: " + he);
		he.printStackTrace();
	    } catch (InterruptedException ie) {}
	}
	// Now Probe CPU/Memory boards.
	for (; i < places.length; i++) {
	    Place p = places[i];
	    int bits = ((HpuPlace)p).getPresenceMask();
	    if ((~presentShadow & bits) != 0)
		chassis.detectHpu(p);
	}
    }

    /*
     * Restore the keyswitch and iosram defaults.
     */
    public static void resetSystemState() {
	NvciDefaults.setDefault("keyswitch");
	NvciDefaults.setDefault("iosram");
    }

    // Power on all grids if any domain is supposed to be running, then boot the domains.
    private static void configureSystem() {
	Domain domains[] = (Domain[])TreeHelper.getTypeArray("Domain");
	boolean needToTurnOn = false;
	// A single domain whose keyswitch code is 2, 3 or 4 is enough to power on every grid.
	for (int i = 0; i < domains.length; i++) {
	    int cpci_key = Keyswitch.position2Code(Keyswitch.get(domains[i]));
	    domains[i].readStateFromSram();
	    switch (cpci_key) {
		case Keyswitch.ON:
		case Keyswitch.DIAG:
		case Keyswitch.SECURE:
		    needToTurnOn = true;
	    }
	}

	if (needToTurnOn) {
            int maxGrid = Chassis.getInstance().maxGrid();
            // Grid indices run from 0 up to and including maxGrid. A failing grid is logged, and
            // the rest are still powered.
            for (int index = 0; index <= maxGrid; index++) { 
                try {
                    PowerCtlGrid.invoke(index, true, false);
                } catch (InvalidOperationException ioe) {
                    Chassis.logErrorSC(ioe.toString());
                } catch (HpuFailedException hpufe) {
                    Chassis.logErrorSCProc("Error powering on grid " + index + " : " + hpufe);
                }
	    }
	}
	// Every domain is handed to Keyswitch.boot. A failure is logged on that domain and does not
	// stop the others.
	for (int i = 0; i < domains.length; i++) {
	    try {
		Keyswitch.boot(domains[i]);
	    } catch(Exception e) {
		domains[i].logErrorSC("Boot failed: "+e);
	    }
	}
    }
    
    private static void recoverSystem() {
	ScSbbcAsic sbbc = ScSbbcAsic.getInstance();

	int resets = 0;
	int pauses = 0;
	try {
	    // bits 12-15 hold the reset state, bits 8-11 the pause state
	    int bpstat = sbbc.regs.getInt(DEVICE_RESET_CONTROL);
	    // For example, bpstat 0x3200 gives resets 0x3 and pauses 0x2.
	    resets = (bpstat & 0xf000) >>> 12;
	    pauses = (bpstat & 0xf00) >>> 8;
	    // Writes the register back with bits 8-15 cleared, so the reset and pause state is
	    // consumed once.
	    sbbc.regs.setInt(DEVICE_RESET_CONTROL, (bpstat & (~0xf000) & 
			 (~0xf00)));
	} catch (CommException ce) {
	    ce.printStackTrace();
	    StdIO.println("MasterThread.recoverSystem: " + ce);
	}

	int domainid = 0;
	// Bit n of resets and pauses refers to domain id n+1. For example, resets 0x5 logs domains 1
	// and 3. The loop ends as soon as no set bits remain.
	while (resets!=0 || pauses!=0) {
	    String domainName;
	    if ((resets&1)==0 && (pauses&1)==0) {
		domainid++;
		resets >>>= 1;
		pauses >>>= 1;
		continue;
	    } 
	    Domain domain = Domain.getDomain(domainid+1);

	    // An unregistered domain is still reported, by its bit index.
	    if (domain==null) {
		StdIO.println("Domain " + domainid + " is not registered with the system,");
		domainName = domainid + "";
	    } else {
		domainName = domain + "";
	    }
	    
	    if ((pauses&1)==1) {
		Chassis.logErrorSC("Domain " + domainName + " is currently paused.");
	    }

	    if ((resets&1)==1) {
		Chassis.logErrorSC("Domain " + domainName
			+ " was being held in reset at boot time. Reset cleared.");
	    }

	    domainid++;
	    resets >>>= 1;
	    pauses >>>= 1;
	}

	Domain domains[] = (Domain[])TreeHelper.getTypeArray("Domain");
	for (int k=0; k<domains.length; k++) {
	    Domain domain = domains[k];
	    domain.readStateFromSram();
	    Keyswitch.checkPosition(domain);
	    domain.enableErrors(domain, true);
	}
    }

    /**
     * Reloads the memory slice information of all domains.
     */
    private static void recoverMemSliceInfo() {
	Domain domains[] = (Domain[])TreeHelper.getTypeArray("Domain");
	for (int i = 0; i < domains.length; i++) {
	    domains[i].getMemSliceInfo().reload();
	}
    }

    static void setTimeZone() {
	String timeZone = NvciHelper.getString("timezone");
	if (timeZone == null)
	    return;

	TimeZone tz = TimeZone.getTimeZone(timeZone);
	TimeZone.setDefault(tz);

	// format a date once with the new default time zone
	new Date().toString();
    }

    static void sc_fireup(ScSbbcAsic sbbc, ScHpu sc)
	throws FailedHwException, HpuFailedException
    {
	sc.probe();	// peek and setup register offsets
	sc.test();
	sc.init();
    }

    private static TreeNode initialize()
    {
	ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
	if (sbbc==null)
	    Panic.log(Msg.getMessage("ScApp.noSbbc"));

	int id = 0;
	try {
	    id = sbbc.getScSlotId();
	} catch (CommException ce) {
	    Panic.log(Msg.getMessage("ScApp.SbbcComm"));
	}

	String prefix = FruDescription.getDefaultShortname(257);
	String label = prefix + id;
	// Slot ids are 0 and 1, so the other SC is at 1 - id. With id 1, the other label ends in 0.
	String otherLabel = prefix + (1 - id);
	// Setup the two SC's Place objects
	Place otherSlot = Chassis.OTHERSC_PLACE;
 	((HpuPlace)otherSlot).setSlot(1-id);
	((HpuPlace)otherSlot).setLabel(otherLabel);
	Place sc0Slot = Chassis.LOCALSC_PLACE;
 	((HpuPlace)sc0Slot).setSlot(id);
	((HpuPlace)sc0Slot).setLabel(label);

	// Take control of the local SC's i2c switch and leave it unlocked.
	int bus = sc0Slot.getI2cBus();
	// The local SC's switch is kept unlocked after taking control. isMaster later locks the switch
	// of ID0_PLACE only while negotiating.
	I2cSwitch sw = new I2cSwitch(sbbc, bus, Hpu.SWITCH_ADDR);
	try {
	    sw.takeControl();
	    sw.unlock();
	} catch (CommException ce) {
	    Panic.log(Msg.getMessage("ScApp.i2cSwitch", new Object[]{sc0Slot}));
	}
	((HpuPlace)sc0Slot).setSwitch(sw);

        SepromOps sops = Chassis.buildSops(sc0Slot); // onboard
	ScHpu sc = new ScHpu(sops, 257);
	sc.place = sc0Slot;
	sc.copySepromCacheFrom(sops);
	((HpuPlace)sc.place).setHpu(sc);

	TreeNode node = new TreeNode(sc);
	sc.setNode(node);
	sc.fillHpu(node);

	try {
	    // test the sc, will peek and setup register offsets
	    sc_fireup(sbbc, sc);
	    try {
		// LED pattern 1,0,0 follows a successful fireup and 1,1,0 a failed one.
		sc.csr.setLeds(1, 0, 0);
	    } catch (FailedHwException mz) {
		// Nothing can be done if we reach this point
		sc.setTestStatus(TestStates.FAILED_TEST);
		Panic.log(mz, Msg.getMessage("ScApp.scFailed", new Object[]{sc0Slot}));
	    }
	} catch (FailedHwException re) {
	    sc.setTestStatus(TestStates.FAILED_TEST);
	    try {
		sc.csr.setLeds(1, 1, 0);
	    } catch (FailedHwException mz) {
		Panic.log(mz, Msg.getMessage("ScApp.scFailed", new Object[]{sc0Slot}));
	    }
	    Panic.log(re, Msg.getMessage("ScApp.scFailed", new Object[]{sc0Slot}));
	} catch (HpuFailedException he) {
	    sc.setTestStatus(TestStates.FAILED_TEST);
	    try {
		sc.csr.setLeds(1, 1, 0);
	    } catch (FailedHwException mz) {
		Panic.log(he, Msg.getMessage("ScApp.scFailed", new Object[]{sc0Slot}));
	    }

	    // Nothing can be done if we reach this point
	    Panic.log(he, Msg.getMessage("ScApp.scFailed", new Object[]{sc0Slot}));
	}
	return node;
    }

    // Returns true if we are the master Service Controller.
    private static boolean isMaster()
    {
	boolean otherScIsOut = false;
	ScSbbcAsic sbbc = sc.sbbc;
	int myid = 0;

	try {
	    int shadow = sbbc.getPresence();
	    // A zero result under the other SC's presence mask counts as the other SC being out.
	    otherScIsOut = ((shadow & ((HpuPlace)Chassis.OTHERSC_PLACE).getPresenceMask()) == 0);
	    myid = sbbc.getScSlotId();
	} catch (Exception e) {
	    sc.setTestStatus(TestStates.FAILED_TEST);
	    try {
		sc.csr.setLeds(1, 1, 0);
	    } catch (FailedHwException mz) {}
	    Panic.log(e, Msg.getMessage("ScApp.scFailed", new Object[]{sc}));
	}
	OtherSC.setPresence(otherScIsOut);

	// After a power on reset, remember the role given by the slot id.
	if (POR)
	    FailoverTodData.setOldRole(myid == 0);

	// Read heartbeat
	boolean thisSCIsSlave = sbbc.checkHeartbeat();

	boolean isCabled = FailoverThread.getInstance()
					.getPrivateLink().isUp();
	int verbosity = FailoverThread.getInstance().getConfig().verbosity;
	if (verbosity > 4) {
	    Chassis.logNoticeSC("isMaster() presence="+otherScIsOut+
				" heartbeat="+thisSCIsSlave+
				" link="+isCabled);
	}

	boolean didLock = false;
	boolean meMaster = false;
	I2cSwitch sw = ((HpuPlace)Chassis.ID0_PLACE).getSwitch();

	// Decision order: the heartbeat saying slave wins, then the private link negotiation, and with
	// no link this SC takes master.
	if (thisSCIsSlave) {
	    if (!otherScIsOut) {
		Chassis.logErrorSC(Msg.getMessage("ScApp.badPresence"));
		FailoverThread.getInstance().getBrain().setPresenceBitBroken(true);
	    }
	    // heartbeat states that i'm the slave
	    meMaster = false;

	} else if (isCabled) {
	    if (!otherScIsOut) {
		Chassis.logErrorSC(Msg.getMessage("ScApp.badPresence"));
		FailoverThread.getInstance().getBrain().setPresenceBitBroken(true);
	    }

	    // Two lock attempts are made. didLock holds the result of the second one.
	    for (int i = 0; i < 2; i++) {
		try {
		    didLock = sw.lock();
		} catch (CommException e) {}
	    }

	    if (didLock) {
		FailoverThread ft = FailoverThread.getInstance();
		try {
		    FailoverInterface other;
		    other = ft.getInterface(true);
		    // With no failover interface to the other SC, this SC becomes master.
		    if (other==null) { // no interface to the other SC
			meMaster = true;
		    } else {
			try {
			    // Reply bits: 1 means the other is master, 2 means its old role was master, 4
			    // means it has decided.
			    int result = (Integer)other.execute(FO_IS_MASTER,null);
			    boolean otherMaster = (result & FO_ROLE_NOW)!=0;
			    boolean otherOld = (result & FO_ROLE_PREVIOUS)!=0;
			    boolean otherDecided = (result & FO_ROLE_SET)!=0;
			    boolean meOld = FailoverTodData.getOldRole();
			    if (verbosity > 4) {
				Chassis.logNoticeSC("isMaster() otherMaster="+otherMaster+
						    " otherOld="+otherOld+
						    " otherDecided="+otherDecided+
						    " meOld="+meOld);

			    }

			    // If the other has neither decided nor become master, the old roles settle it:
			    // this SC wins when it was master before or the other was not. Otherwise this SC
			    // takes the opposite of the other's role.
			    if (!otherDecided && !otherMaster)
				meMaster = meOld || !otherOld;
			    else
				meMaster = !otherMaster;
			    if (otherMaster && !sbbc.checkHeartbeat()) {
				// other SC is master but my heartbeat register is broken
				Chassis.logErrorSC(Msg.getMessage("ScApp.badHeartbeat"));
				FailoverThread.getInstance().getBrain().setHeartbeatBroken(true);
			    }
			} catch (RemoteException e) {
			    meMaster = true;	// other is unreachable
			}
		    }
		} finally {
		    // The interface is released on every path, including RemoteException.
		    ft.releaseInterface();
		}
	    } else {
		Chassis.logErrorSC(Msg.getMessage("ScApp.noLock"));
		// Without the lock this SC takes master and resets the other SC.
		meMaster = true;
		ScHpu.resetOtherSc(false);
	    }
	} else {
	    meMaster = true;
	}

	Heartbeat.setHeartbeat(meMaster);
	ScHpu.setMaster(meMaster);

	// After a power on reset the clock master follows slot 0.
	if ((ScSbbcAsic.lastReset & SbbcAsic.RESET_STATUS_POWERON) != 0) {
	    int slot = 1;
	    try {
	        slot = sbbc.getScSlotId();
	    } catch (CommException e) {}
	    epld.setClockMaster(slot == 0);
	}

	// Unlock only what this call locked.
	if (didLock) {
	    try {
		sw.unlock();
	    } catch (CommException e) {
		Chassis.logErrorSC(Msg.getMessage("share.CommException", new Object[]{e.toString()}));
	    }
	}
	return meMaster;
    }

    public static ScHpu getScHpu() {
	return sc;
    }

    public static Registry getRegistry() {
	return myRegistry;
    }

    private static void createRegistry() {
	// The registry is created at most once. Later calls keep the first one.
	if (myRegistry != null)
	    return;

	Properties properties = System.getProperties();
	if (properties.getProperty("java.rmi.server.codebase") == null) {
	    // codebase served by this SC on port 2001
	    String pmserver = "http://" + NetworkConfig.getSystemName();
	    try
	    {
		String dnsName = Network.getInstance().getConfig().getDnsDomain();
		if (dnsName == null || dnsName.length() == 0)
		    pmserver = pmserver + ":2001/" ;
		else
		    pmserver = pmserver + "." + dnsName + ":2001/" ; 
		properties.put("java.rmi.server.codebase", pmserver);
	    } catch (CommException e) {
		Chassis.logErrorSC(e.getMessage());
		// On CommException the codebase property is not set.
		pmserver = pmserver + ":2001/" ;
	    } catch (InterruptedException e) {
		Panic.log(e.getMessage());
	    }
	}
	// Start a Registry
	try {
	    myRegistry = LocateRegistry.createRegistry (Registry.REGISTRY_PORT);
	} catch (RemoteException e) {
	    Chassis.logErrorSC(Msg.getMessage("ScApp.rmiFailure", new Object[]{e}));
	}
    }

    public static boolean isManufacturingMode() {
	return manufacturingMode;
    }

    /*
     * Toggle polling of various environmental devices.
     */
    public static void polling(boolean bool)
    {
	// CPCI and environmental polling are switched together.
	CpciMonitor.setCpciPoll(bool);
	if (bool) {
	    EnvironmentalThread.enablePolling(true);
	} else {
	    EnvironmentalThread.enablePolling(false);
	}
    }

    //
    // Try to trigger a failover from active master to the alternate SC.
    //
    public static boolean failover()
    {
	return failover(false);
    }

    public static boolean failover(boolean test)
    {
	// Returns false when there is no failover thread or no brain yet.
	FailoverThread ft = FailoverThread.getInstance();
	if (ft != null) {
	    FailoverBrain fb = ft.getBrain();
	    if (fb != null)
		return fb.trigger(test);
	}
	return false;
    }
}

/*
 * Tracks capacity-on-demand CPU right-to-use units (RTUs): a list of licenses loaded from NVCI
 * storage, and one CPU resource record holding the licensed, headroom, in-use, installed and
 * per-domain reserved counts. startCod must run first. It reads headroom and per-domain
 * reservations from NVCI, creates the CPU resource, loads licenses, rebuilds in-use counts from
 * each CPU's agent status, and schedules a periodic recount that notices expired licenses. Each
 * CPU's grant or release goes through acquireLicense or releaseLicense, which move the CPU's
 * codLicense among unassigned, licensed and rejected and keep inUse in step. Most reads and
 * changes of this shared state happen under codLock, and a bounded trace log records events only
 * while tracing is enabled.
 */
package sun.serengeti.cod;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.CpuAsic;
import sun.serengeti.CpuSafariAgent;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Domain;
import sun.serengeti.Format;
import sun.serengeti.IdProm;
import sun.serengeti.L1Hpu;
import sun.serengeti.NvciHelper;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.SafariGroup;
import sun.serengeti.SbbcGroup;
import sun.serengeti.Spd;
import sun.serengeti.SramException;
import sun.serengeti.StdIO;
import sun.serengeti.SystemHpu;
import sun.serengeti.errors.ScappError;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.seprom.SepromSection;
import sun.serengeti.seprom.SepromSegment;
import sun.serengeti.seprom.records.SepromCod;
import sun.serengeti.seprom.records.SepromCodCpuSpeed;
import sun.serengeti.seprom.records.SepromSgCpuSpeed;
import sun.serengeti.snmp.BoardPresenceChangeTrap;
import sun.serengeti.snmp.CodImpl;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.Assert;
import sun.serengeti.util.ScTimerTask;

public class ManageCod {
    /**
     * License objects in the order they were added; refreshNvci writes their descriptions back to
     * the "cod-licenses" NVCI entry in this same order.
     */
    private static Vector licenses = new Vector ();
    /**
     * CodResource entries searched by kind through findResource; startCod adds the CPU resource
     * (kind 1) here.
     */
    private static Vector resources = new Vector ();
    /**
     * Period of the recalcLicenses timer in milliseconds: 1000 * 60 * 240 = 14,400,000 ms.
     * setCodTimer replaces it and restarts the timer.
     */
    private static int POLL_TIME = 1000 * (60 * 240);	// 4 hours

    public static final int CPUS_PER_BOARD = 4;
    /**
     * Upper bound on headroom. A larger stored value is clamped to this at startup, and
     * setCodHeadroom rejects anything above it.
     */
    public static final int MAX_PROC_HEADROOM = 4;

    /**
     * Values held in CpuAsic.codLicense; a CPU starts unassigned and returns to unassigned on any
     * release.
     */
    public static final int RESOURCE_UNASSIGNED = 0;
    public static final int RESOURCE_LICENSED = 1;
    public static final int RESOURCE_REJECTED = 2;

    /**
     * Results returned by acquireLicense and releaseLicense; isGranted sorts them into granted and
     * not granted.
     */
    public static final int CODCPUSTAT_GRANTED_NONCOD = 1;
    public static final int CODCPUSTAT_GRANTED_PREV_HELD = 2;
    public static final int CODCPUSTAT_GRANTED = 3;
    public static final int CODCPUSTAT_DENIED = 4;
    public static final int CODCPUSTAT_NOT_IN_DOMAIN = 5;
    public static final int CODCPUSTAT_RELEASED = 6;
    public static final int CODCPUSTAT_WAS_NOT_HELD = 7;

    /**
     * Set only at the end of startCod; addLicense uses it to decide whether to trace an added
     * license.
     */
    private static boolean codStarted = false;
    /**
     * Reservation given to a domain whose cod-proc-assigned value is missing or invalid; startCod
     * also writes it back to NVCI.
     */
    public static final int DEFAULT_RTU = 0;

    private static CodImpl codMib;
    /**
     * Chassis hostid padded by Format.padx to 8; a license's system serial number must equal this
     * string exactly.
     */
    protected static String sysHostid;
    protected static boolean enableTracing = false;

    public static Object codLock = new Object ();

    /**
     * CPU resource created by startCod. Methods that read it without a null check need startCod to
     * have run first.
     */
    private static CodResource cpuResource;

    private static ScTimerTask codTask;

    private static final int MAX_LOG_MESSAGES = 500;
    /**
     * Trace log, capped at MAX_LOG_MESSAGES; addLogMessage drops the oldest entry once the cap is
     * reached.
     */
    private static Vector logfile = new Vector (50);


    /**
     * The three GRANTED codes give true and the four refusal or release codes give false; any
     * other value throws ScappError code 2.
     */
    public static boolean isGranted (int state) {
	switch (state) {
	    case CODCPUSTAT_GRANTED:
	    case CODCPUSTAT_GRANTED_PREV_HELD:
	    case CODCPUSTAT_GRANTED_NONCOD:
		return true;

	    case CODCPUSTAT_DENIED:
	    case CODCPUSTAT_NOT_IN_DOMAIN:
	    case CODCPUSTAT_RELEASED:
	    case CODCPUSTAT_WAS_NOT_HELD:
		return false;

	    default:
		throw new ScappError (2,
		  "ManageCod.isGranted: Invalid value " + state);
	}
    }

    /**
     * Decides one CPU's license. A board that is not a CPU board throws; a non-COD board is always
     * granted without counting. A board outside any domain gets NOT_IN_DOMAIN, and a CPU already
     * decided repeats its earlier result. Otherwise the CPU is checked against the free pool and
     * the domain's reservation.
     */
    public static int acquireLicense (L1Hpu brd, CpuAsic asic) {
	if (!brd.isSysBoard ()) {
	    String s = "ManageCod.acquireLicense: " + brd.getShortName () +
	      " " + asic.agent.componentPathname () + " Not a CPU Board";
	    if (enableTracing)
		addLogMessage (s);
	    throw new ScappError (3, s);
	}

	synchronized (codLock) {
	    if (!brd.isCodBoard ()) {
		if (enableTracing)
		    addLogMessage ("ManageCod.acquireLicense: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      " Not a COD Board");
		return CODCPUSTAT_GRANTED_NONCOD;
	    }

	    Domain domain = brd.getDomain ();
	    if (domain == null) {
		if (enableTracing)
		    addLogMessage ("ManageCod.acquireLicense: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      " Not in any domain");
		return CODCPUSTAT_NOT_IN_DOMAIN;
	    }

	    // A licensed CPU returns GRANTED_PREV_HELD without being counted twice. A rejected CPU
	    // stays DENIED without a recheck until a release resets it to unassigned.
	    if (asic.codLicense != RESOURCE_UNASSIGNED) {
		if (enableTracing)
		    addLogMessage ("ManageCod.acquireLicense: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      " duplicate: " + (asic.codLicense == RESOURCE_LICENSED));

		return (asic.codLicense == RESOURCE_LICENSED) ?
		  CODCPUSTAT_GRANTED_PREV_HELD : CODCPUSTAT_DENIED;
	    }


	    // begin determining if enough RTUs exist
	    int unassignedRtus =
		cpuResource.licensed +
		cpuResource.headroom -
		cpuResource.inUse;

	    // Pool size minus the total every domain needs, where each domain needs the larger of its
	    // reserved and in-use counts. Example: licensed 4 and headroom 2 give 6. With domain needs
	    // summing to 6, extraRtus is 0, so a domain already using its 2 reserved RTUs is denied,
	    // while a domain using 1 of 2 is granted.
	    int extraRtus =
		cpuResource.licensed +
		cpuResource.headroom -
		getMaxRtus ();
	    /*
	     * If there aren't enough unassigned headroom+licenses, deny.
	     * If at least one RTU is left over beyond what all domains need,
	     * the domain may go above its reserved level; otherwise it may
	     * only use RTUs up to its reserved level.
	     */
	    if (unassignedRtus <= 0 ||
	      (getDomainRtusInUse (domain) >= getDomainReservedRtus (domain) &&
	       extraRtus <= 0)) {
		// The rejection is stored on the CPU so that later calls return DENIED without rechecking.
		asic.codLicense = RESOURCE_REJECTED;
		if (enableTracing)
		    addLogMessage ("ManageCod.acquireLicense: " + domain + " " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      ": Denied");

		return CODCPUSTAT_DENIED;
	    }
	    // end determining if enough RTUs exist


	    cpuResource.inUse++;
	    cpuResource.setStatus ();
	    asic.codLicense = RESOURCE_LICENSED;

	    if (enableTracing)
		addLogMessage ("ManageCod.acquireLicense: " + domain + " " +
		  brd.getShortName () + " " + asic.agent.componentPathname () +
		  ": Granted");

	    return CODCPUSTAT_GRANTED;
	}
    }

    /**
     * Reads the state only and changes nothing. Unassigned and rejected both count as unlicensed;
     * an unknown codLicense value fails the assertion.
     */
    public static boolean isLicensed (L1Hpu brd, CpuAsic asic) {
	if (!brd.isSysBoard ()) {
	    String s = "ManageCod.isLicensed: " + brd.getShortName () +
	      " " + asic.agent.componentPathname () + " Not a CPU Board";
	    if (enableTracing)
		addLogMessage (s);
	    throw new ScappError (3, s);
	}

	synchronized (codLock) {
	    if (!brd.isCodBoard ()) {
		if (enableTracing)
		    addLogMessage ("ManageCod.isLicensed: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      " Not a COD Board");
		return true;		// Not a COD board is licensed
	    }

	    switch (asic.codLicense) {
		case RESOURCE_UNASSIGNED:
		    if (enableTracing)
			addLogMessage ("ManageCod.isLicensed: " +
			  brd.getShortName () + " " + asic.agent.componentPathname () +
			  ": unassigned");

		    return false;
		case RESOURCE_LICENSED:
		    if (enableTracing)
			addLogMessage ("ManageCod.isLicensed: " +
			  brd.getShortName () + " " + asic.agent.componentPathname () +
			  ": licensed");

		    return true;
		case RESOURCE_REJECTED:
		    if (enableTracing)
			addLogMessage ("ManageCod.isLicensed: " +
			  brd.getShortName () + " " + asic.agent.componentPathname () +
			  ": rejected");

		    return false;
		default:
		    Assert.assert__2 (false, Integer.toString (asic.codLicense));
		    return false;
	    }
	}
    }

    /**
     * Releasing a licensed CPU returns its RTU to the pool and gives RELEASED. Releasing a
     * rejected CPU only clears the rejection and gives WAS_NOT_HELD, with no count change.
     */
    public static int releaseLicense (L1Hpu brd, CpuAsic asic) {
	if (!brd.isSysBoard ()) {
	    String s = "ManageCod.releaseLicense: " + brd.getShortName () +
	      " " + asic.agent.componentPathname () + " Not a CPU Board";
	    if (enableTracing)
		addLogMessage (s);
	    throw new ScappError (3, s);
	}

	synchronized (codLock) {
	    if (!brd.isCodBoard ()) {
		if (enableTracing)
		    addLogMessage ("ManageCod.releaseLicense: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      " Not a COD Board");
		return CODCPUSTAT_WAS_NOT_HELD;
	    }

	    if (asic.codLicense == RESOURCE_UNASSIGNED) {
		if (enableTracing)
		    addLogMessage ("ManageCod.releaseLicense: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      ": unassigned");

		return CODCPUSTAT_WAS_NOT_HELD;
	    }

	    int unitsToRelease = 0;
	    int savedStatus;

	    if (asic.codLicense == RESOURCE_LICENSED) {
		if (enableTracing)
		    addLogMessage ("ManageCod.releaseLicense: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      ": licensed");

		unitsToRelease = 1;
		savedStatus = CODCPUSTAT_RELEASED;
	    } else {
		if (enableTracing)
		    addLogMessage ("ManageCod.releaseLicense: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      ": rejected");

		Assert.assert__2 (asic.codLicense == RESOURCE_REJECTED,
		  Integer.toString (asic.codLicense));

		savedStatus = CODCPUSTAT_WAS_NOT_HELD;
	    }

	    // The reset happens before the early return, so a previously rejected CPU becomes eligible
	    // for acquireLicense again.
	    asic.codLicense = RESOURCE_UNASSIGNED;
	    if (unitsToRelease == 0)
		return savedStatus;

	    // inUse must cover the released unit; otherwise the count would go negative.
	    Assert.assert__2 (cpuResource.inUse >= unitsToRelease, cpuResource.inUse + " " + unitsToRelease);

	    cpuResource.inUse -= unitsToRelease;
	    cpuResource.setStatus ();

	    return savedStatus;
	}
    }

    /**
     * Board-wide release: a non-CPU board returns quietly instead of throwing. Every CPU is reset
     * to unassigned, and only those that were licensed are subtracted from inUse, in one step.
     * Each safariGroup is cast to CpuSafariGroup without a type check.
     */
    public static void releaseLicense (L1Hpu brd) {
	if (!brd.isSysBoard ()) {
	    if (enableTracing)
		addLogMessage ("ManageCod.releaseLicense: " + brd.getShortName () + " Not a CPU Board");
	    return;
	}

	synchronized (codLock) {
	    if (!brd.isCodBoard ()) {
		if (enableTracing)
		    addLogMessage ("ManageCod.releaseLicense: " + brd.getShortName () + " Not a COD Board");
		return;
	    }

	    int unitsToRelease = 0;
	    SbbcGroup[] g = brd.sbbcGroup;
	    for (int i = 0; i < g.length; i++) {
		CpuSafariGroup sg = (CpuSafariGroup) g[i].safariGroup;
		for (int j = 0; j < sg.cheetah.length; j++) {
		    CpuAsic asic = sg.cheetah[j].cpu;
		    if (asic == null)
			continue;

		    if (asic.codLicense == RESOURCE_LICENSED) {
			unitsToRelease++;
		    }
		    asic.codLicense = RESOURCE_UNASSIGNED;
		}
	    }

	    if (enableTracing)
		addLogMessage ("ManageCod.releaseLicense: " + brd.getShortName () +
		  " Board released = " + unitsToRelease);

	    if (unitsToRelease == 0)
		return;

	    Assert.assert__2 (cpuResource.inUse >= unitsToRelease, cpuResource.inUse + " " + unitsToRelease);

	    cpuResource.inUse -= unitsToRelease;
	    cpuResource.setStatus ();
	}
    }

    /**
     * Takes no codLock itself; each COD system board found in the domain's tree is released by the
     * board overload, which locks on its own.
     */
    public static void releaseLicense (Domain domain) {
	if (enableTracing)
	    addLogMessage ("ManageCod.releaseLicense: domain " + domain);

	L1Hpu[] brd = (L1Hpu[]) TreeHelper.getTypeArray (L1Hpu.clazz, domain.getNode ());

	for (int i = 0; i < brd.length; i++) {
	    L1Hpu hpu = brd[i];

	    if (!hpu.isSysBoard () || !hpu.isCodBoard ())
		continue;

	    releaseLicense (hpu);
	}
    }
    /**
     * Rebuilds license state from the hardware after startup. For every place that holds a board,
     * the installed CPUs are recalculated. COD boards whose getState() is above 6 are then
     * scanned, and finally the installed total and status are refreshed.
     */
    public static void recoverStatus () {
	Place[] p = PlaceHelper.findPlaces (2, true);
	synchronized (codLock) {
	    for (int i = 0; i < p.length; i++) {
		SystemHpu brd = (SystemHpu) p[i].getHpu ();
		if (brd == null)
		    continue;

		brd.calcInstalled ();
		if (!brd.isCodBoard ())
		    continue;

		if (brd.getState () <= 6)
		    continue;

		recoverBoard (brd);
	    }
	    updateInstalled ();
	    cpuResource.setStatus ();
	}
    }

    /**
     * Sets each CPU's state from its Spd agent status. Status 12 marks the CPU rejected and
     * uncounted. Agent and port status both equal to 1 mark it licensed and increment inUse. Any
     * other status, or an SramException, leaves the CPU unchanged. inUse is only added to, never
     * reset here.
     */
    private static void recoverBoard (L1Hpu brd) {
	SbbcGroup[] g = brd.sbbcGroup;
	for (int i = 0; i < g.length; i++) {
	    SafariGroup sg = g[i].safariGroup;
	    if (!(sg instanceof CpuSafariGroup))
		continue;

	    CpuSafariGroup csg = (CpuSafariGroup) sg;
	    for (int j = 0; j < csg.cheetah.length; j++) {
		CpuAsic asic = csg.cheetah[j].cpu;

		if (asic == null)
		    continue;

		try {
		    Spd spd = csg.spd[j];
		    byte code = spd.spdGetAgentStatus ();
		    if (code == 12) {
			asic.codLicense = RESOURCE_REJECTED;
			if (enableTracing)
			    addLogMessage ("ManageCod.recoverBoard: " +
			      brd.getShortName () + " " +
			      asic.agent.componentPathname () +
			      " recovered: Rejected");
			continue;
		    }

		    if (code != 1 ||
		      spd.spdGetPortStatus () != 1) {
			continue;
		    }
		} catch (SramException sx) {
		    continue;
		}

		if (enableTracing)
		    addLogMessage ("ManageCod.recoverBoard: " +
		      brd.getShortName () + " " + asic.agent.componentPathname () +
		      " recovered: Licensed");

		cpuResource.inUse++;
		asic.codLicense = RESOURCE_LICENSED;
	    }
	}
    }

    /**
     * Startup sequence, run under codLock. The CPU resource must exist before initLicenses,
     * because addLicense rejects a license whose resource kind is not found and recalcLicenses
     * asserts it. recoverStatus then needs the resource to count recovered CPUs.
     */
    public static void startCod () {
	synchronized (codLock) {
	    sysHostid = Format.padx (8, IdProm.getIdProm ().getChassisHostid ());

	    codMib = CodImpl.getInstance ();

	    // get PROC_HEADROOM from NvciHelper
	    boolean error = false;
	    String msg;
	    String v;
	    int headroom = 0;
	    v = NvciHelper.getString ("cod-proc-headroom");

	    // A missing, non-numeric or negative value becomes 0, and a value above 4 becomes 4; for
	    // example "7" is logged and stored back as "4". A missing value is stored back as 0
	    // without a log message.
	    if (v == null)
		error = true;
	    else
		try {
		    headroom = Integer.parseInt (v);
		    if (headroom < 0) {
			error = true;
			headroom = 0;
		    } else if (headroom > MAX_PROC_HEADROOM) {
			error = true;
			headroom = MAX_PROC_HEADROOM;
		    }
		} catch (NumberFormatException nfx) {
		    error = true;
		}

	    if (error) {
		if (v != null) {
		    // Log informative message here
		    msg = Msg.getMessage (
		      "ManageCod.improperHeadroomValue",
		      new Object[] { "cod-proc-headroom", v, new Integer (headroom) });
		    Chassis.logErrorSC (msg);
		}

		NvciHelper.putObject ("cod-proc-headroom", Integer.toString (headroom));
	    }

	    Enumeration e = Domain.getDomains ();

	    // Indexed by getDomainIndex, so four domain slots; a domain not returned by getDomains
	    // keeps 0. A missing, non-numeric or negative reservation becomes DEFAULT_RTU and is
	    // written back. No upper bound is checked here.
	    int[] resourcesPerDom = new int[4];
	    while (e.hasMoreElements ()) {
		Domain domain = (Domain) e.nextElement ();
		error = false;
		int resources = 0;
		v = NvciHelper.getString (domain, "cod-proc-assigned");

		if (v == null)
		    error = true;
		else
		    try {
			resources = Integer.parseInt (v);
			if (resources < 0)
			    error = true;
		    } catch (NumberFormatException nfx) {
			error = true;
		    }

		if (error) {
		    if (v != null) {
			// Log informative message here
			msg = Msg.getMessage (
			  "ManageCod.improperAssignedRtuValue",
			  new Object[] { domain.getTag (), "cod-proc-assigned", v });
			Chassis.logErrorSC (msg);
		    }
		    resources = DEFAULT_RTU;
		    NvciHelper.putObject (domain, "cod-proc-assigned", Integer.toString (resources));
		}
		resourcesPerDom[domain.getDomainIndex ()] = resources;
	    }

	    cpuResource = addResource (1,
	      CodLicense.getNameOfResource (1),
	      CodLicense.getUnitOfResource (1),
	      headroom, resourcesPerDom);

	    initLicenses ();

	    recoverStatus ();

	    // Scheduled with zero delay, so a recount runs at once and then every POLL_TIME.
	    restartTimer ();

	    codStarted = true;
	}
    }

    /**
     * Cancels any earlier task before creating a fresh one, so repeated calls leave a single
     * periodic recount from this class; the task takes codLock because recalcLicenses does not.
     */
    private static void restartTimer () {
	if (codTask != null)
	    codTask.cancel ();
	codTask = new ScTimerTask () {
	    public void run () {
		synchronized (codLock) {
		    recalcLicenses ();
		}
	    }
	};
	FailoverThread.getInstance ().getTimer ().scheduleAtFixedRate (
	  codTask, 0L, POLL_TIME);
    }

    /**
     * Values under 60 seconds are refused with a console message and leave the timer unchanged;
     * for example 300 becomes 300,000 ms.
     */
    public static void setCodTimer (int secs) {
	if (secs < 60) {
	    StdIO.println ("Bad value - " + secs + ": Must be 60 or more");
	    return;
	}

	POLL_TIME = secs * 1000;

	if (enableTracing)
	    addLogMessage ("setCodTimer: period changed to " + secs + " secs");

	restartTimer ();
    }

    /**
     * Tracing is forced on for one message, so the change is logged both when enabling and when
     * disabling.
     */
    public static void setCodTracing (boolean enable) {
	if (enableTracing == enable)
	    return;

	enableTracing = true;
	ManageCod.addLogMessage ("setCodTracing: " + (enable ? "enabled" : "disabled"));
	enableTracing = enable;
    }

    public static boolean hasAnyCodLicenses () {
	return licenses.size () != 0;
    }

    /**
     * Reloads the list from NVCI with persist false, so nothing is rewritten during startup. An
     * invalid entry is logged and skipped but remains in NVCI until the next refreshNvci rewrites
     * the list. One recount follows the whole load.
     */
    private static void initLicenses () {
	synchronized (codLock) {
	    String[] desc = NvciHelper.getStringArray ("cod-licenses");

	    licenses.removeAllElements (); // Just in case

	    if (desc == null)
		return;

	    for (int i = 0; i < desc.length; i++)
		try {
		    addLicense (desc[i], false);
		} catch (CodException cx) {
		    String msg =
		      Msg.getMessage ("ManageCod.invalidLicense", new Object[] { desc[i], cx.getMessage () });
		    if (enableTracing)
			addLogMessage (msg);
		    Chassis.logErrorSC (msg);
		}

	    recalcLicenses ();
	}
    }

    /**
     * Recomputes each resource's licensed count from scratch as the sum over non-expired licenses.
     * expirationLogged makes the expiry notice, and the notice that a license is valid again,
     * appear once per transition instead of on every timer tick. Callers hold codLock.
     */
    private static void recalcLicenses () {
	for (Enumeration e = resources.elements (); e.hasMoreElements ();)
	    ((CodResource) e.nextElement ()).licensed = 0;

	for (Enumeration e = licenses.elements (); e.hasMoreElements ();) {
	    CodLicense license = (CodLicense) e.nextElement ();
	    CodResource res = findResource (license.getResource ());
	    Assert.assert_ (res != null);
	    if (!license.isExpired ()) {
		if (license.expirationLogged) {
		    String msg = Msg.getMessage ("ManageCod.resetExpirationLog",
		      new Object[] { res.getName (), new Integer (license.getCountOfResource ()) });
		    Chassis.logNoticeSC (msg);
		    if (enableTracing)
			addLogMessage (msg);
		}
		license.expirationLogged = false;
		res.licensed += license.getCountOfResource ();
	    } else {
		if (!license.expirationLogged) {
		    String msg = Msg.getMessage ("ManageCod.expirationLog",
		      new Object[] { res.getName (), new Integer (license.getCountOfResource ()) });
		    Chassis.logNoticeSC (msg);
		    if (enableTracing)
			addLogMessage (msg);
		    license.expirationLogged = true;
		}
	    }
	}

	for (Enumeration e = resources.elements (); e.hasMoreElements ();)
	    ((CodResource) e.nextElement ()).setStatus ();
    }

    /**
     * Sums the counts of non-expired licenses for the same resource, skipping any license equal to
     * lic. It answers how much would remain if lic were removed.
     */
    private static int calcLicenses (CodLicense lic) {
	int sum = 0;

	int resource = lic.getResource ();

	for (Enumeration e = licenses.elements (); e.hasMoreElements ();) {
	    CodLicense cur = (CodLicense) e.nextElement ();
	    if (cur.getResource () != resource)
		continue;
	    if (cur.equals (lic))
		continue;
	    if (cur.isExpired ())
		continue;

	    sum += cur.getCountOfResource ();
	}

	return sum;
    }

    /**
     * Returns the stored instance that equals lic, not lic itself, so deleteLicense removes the
     * entry actually held in the list.
     */
    private static CodLicense findLicense (CodLicense lic) {
	for (Enumeration e = licenses.elements (); e.hasMoreElements ();) {
	    CodLicense cur = (CodLicense) e.nextElement ();
	    if (lic.equals (cur))
		return cur;
	}

	return null;
    }

    /**
     * An empty list stores null under "cod-licenses"; otherwise the descriptions are stored as an
     * array in list order.
     */
    private static void refreshNvci () throws CodException {
	int n = licenses.size ();
	if (n == 0) {
	    NvciHelper.putObject ("cod-licenses", null);
	    return;
	}

	String[] license = new String[n];
	Enumeration e = licenses.elements ();
	for (int i = 0; e.hasMoreElements (); i++)
	    license[i] = ((CodLicense) e.nextElement ()).getDescription ();

	try {
	    NvciHelper.putObject ("cod-licenses", license);
	} catch (IllegalArgumentException iax) {
	    // Overflow. NVCI is full
	    throw new CodException (Msg.getMessage ("ManageCod.noNvciSpace"));
	}
    }

    /**
     * The public entry point always persists; only initLicenses loads without persisting.
     */
    public static void addLicense (String descr) throws CodException {
	addLicense (descr, true);
    }

    /**
     * Checks in order: the license verifies, its serial matches this chassis, it is not a
     * duplicate, its platform is 2, and its resource is known. Only then is it added. If
     * persisting fails, the license is removed again so memory and NVCI agree.
     */
    private static void addLicense (String descr, boolean persist) throws CodException {
	CodLicense license = CodLicense.verifyLicense (descr);

	Chassis.getInstance ();

	String sysSer = license.getSystemSerialNumber ();

	// Before startCod sets sysHostid it is null, so the comparison is false and every license is
	// refused as not for this system.
	if (!sysSer.equals (sysHostid)) {
	    Object[] args = new Object[] { sysSer, sysHostid };
	    throw new CodException (Msg.getMessage ("ManageCod.notMyLicense", args));
	}

	synchronized (codLock) {
	    if (findLicense (license) != null)
		throw new CodException (Msg.getMessage ("ManageCod.dupLicense"));

	    int platform = license.getPlatform ();
	    if (platform != 2) {
		Object[] args = new Object[] { Integer.toString (platform) };
		throw new CodException (Msg.getMessage ("ManageCod.notMyPlatform", args));
	    }

	    CodResource resource = findResource (license.getResource ());
	    if (resource == null) {
		Object[] args = new Object[] { license.getNameOfResource () };
		throw new CodException (Msg.getMessage ("ManageCod.unknownResource", args));
	    }

	    licenses.addElement (license);

	    if (codStarted && enableTracing)
		addLogMessage ("License added: " + descr);

	    // During startup loading the recount and headroom adjustment are skipped; initLicenses
	    // recounts once after all entries are loaded.
	    if (!persist)
		return;

	    try {
		refreshNvci ();
	    } catch (CodException cx) {
		licenses.removeElement (license);
		throw cx;
	    }

	    recalcLicenses ();

	    if (resource.headroom != 0) {
		/*
		 *  Since this resource is being licensed, some of it may
		 *  be available
		 */
		if (!license.isExpired () &&
		  resource.kind == 1) {

		    // New licensed units replace headroom: for example headroom 3 and a 2-CPU license give
		    // 1. A negative result is clamped to 0, and a refusal from setCodHeadroom is ignored.
		    int newHeadroom = resource.headroom - license.getCountOfResource ();
		    if (newHeadroom < 0)
			newHeadroom = 0;
		    try {
			setCodHeadroom (newHeadroom);
			StdIO.println (Msg.getMessage ("ManageCod.headroomReduced"));
		    } catch (CodException cx) {
			// Just pass - this is only cosmetic
		    }
		}
	    }
	}
    }

    /**
     * Removal is refused when the other non-expired licenses of the same resource plus headroom
     * cannot cover what the domains need. Force, an expired license or a non-CPU license skips the
     * check. Example: licenses of 4 and 2, headroom 0 and needs of 5; deleting the 2 leaves 4,
     * which is below 5, so the call fails, reporting 6 - 5 = 1 extra.
     */
    public static void deleteLicense (String descr, boolean force) throws CodException {
	CodLicense license = CodLicense.verifyLicense (descr);

	synchronized (codLock) {
	    CodLicense existing = findLicense (license);
	    if (existing == null)
		throw new CodException (Msg.getMessage ("ManageCod.noLicense"));

	    int maxRtus = getMaxRtus ();
	    int nRtus = license.getCountOfResource ();
	    // RTUs that remain available without this license
	    int remainingRtus = calcLicenses (license) + cpuResource.headroom;

	    boolean ok = remainingRtus >= maxRtus;
	    boolean expired = license.isExpired ();

	    // Only CPU licences can be checked against the RTUs in use;
	    // for other resource types there is no way to test usage.
	    boolean isCpuResource = license.getResource () == 1;

	    if (!ok && !force && !expired && isCpuResource) {
		int extra = cpuResource.licensed + cpuResource.headroom - maxRtus;
		Object[] args = new Object[] { Integer.toString (nRtus), Integer.toString (extra) };
		throw new CodException (Msg.getMessage ("ManageCod.licenseViolation", args));
	    }
	    licenses.removeElement (existing);

	    if (enableTracing)
		addLogMessage ("License deleted: " + descr);
	    refreshNvci ();

	    recalcLicenses ();
	}
    }

    /**
     * Total RTUs the domains need. Example: domain A reserves 2 and uses 3, domain B reserves 4
     * and uses 0, so the total is 3 + 4 = 7.
     */
    private static int getMaxRtus () {
	int maxRtus = 0;

	for (Enumeration e = Domain.getDomains (); e.hasMoreElements ();) {
	    Domain domain = (Domain) e.nextElement ();
	    maxRtus += Math.max (getDomainReservedRtus (domain), getDomainRtusInUse (domain));
	}

	return maxRtus;
    }

    /**
     * Counts licensed CPUs only on COD system boards inside the domain's tree.
     */
    private static int getDomainRtusInUse (Domain d) {
	int sum = 0;

	L1Hpu[] brd = (L1Hpu[]) TreeHelper.getTypeArray (L1Hpu.clazz, d.getNode ());
	for (int i = 0; i < brd.length; i++) {
	    if (!brd[i].isSysBoard () || !brd[i].isCodBoard ())
		continue;
	    sum += getBoardRtusInUse (brd[i]);
	}

	return sum;
    }

    /**
     * Counts CPUs on the board whose codLicense is LICENSED. The caller must pass a COD system
     * board, and every safariGroup is cast to CpuSafariGroup.
     */
    public static int getBoardRtusInUse (L1Hpu brd) {

	synchronized (codLock) {
	    Assert.assert_ (brd.isSysBoard ());
	    Assert.assert_ (brd.isCodBoard ());

	    int sum = 0;

	    SbbcGroup[] g = brd.sbbcGroup;
	    for (int i = 0; i < g.length; i++) {
		CpuSafariAgent[] sg = ((CpuSafariGroup) g[i].safariGroup).cheetah;

		for (int j = 0; j < sg.length; j++)
		    if (sg[j].cpu != null)
			if (sg[j].cpu.codLicense == RESOURCE_LICENSED)
			    sum++;
	    }

	    return sum;
	}
    }

    /**
     * Reads without codLock; returns 0 before startCod creates the resource.
     */
    public static int getDomainReservedRtus (Domain domain) {
	if (cpuResource == null)
	    return 0;

	return cpuResource.resRtus[domain.getDomainIndex ()];
    }

    /**
     * The pool minus every domain's need, with this domain's own need added back: the most the
     * domain could hold if the others keep theirs. Example: 6 licensed + 2 headroom - 7 needed + 3
     * for this domain = 4. A null domain yields only the spare RTUs, and the result never drops
     * below 0.
     */
    public static int getMaxRtusForDomain (Domain domain) {
	synchronized (codLock) {
	    if (cpuResource == null)
		return 0;

	    int rtusInUse = 0;
	    if (domain != null)
		rtusInUse = Math.max (getDomainReservedRtus (domain), getDomainRtusInUse (domain));

	    int unrsvRtus = cpuResource.licensed + cpuResource.headroom - getMaxRtus () + rtusInUse;

	    if (unrsvRtus < 0)
		unrsvRtus = 0;

	    return unrsvRtus;
	}
    }

    /**
     * Class objects loaded lazily on first use by convertCodBoard and then reused.
     */
    static Class sgCpuSpeedClass;
    static Class codCpuSpeedClass;
    static Class codClass;

    /**
     * Turns COD on or off for a board in its SEPROM under the board's sepLock, not codLock. It
     * finds segment 0x4944 and its CPU speed records, needing at least one. It then gets or
     * creates the COD record, reconciles the speed records, sets the flag and writes the segment.
     * Counts, status and traps are updated after the lock is released.
     */
    public static void convertCodBoard (L1Hpu brd, boolean enable) throws CodException {
	// Set the record in the SEPROM

	synchronized (brd.sepLock) {
	    SepromSection dynContents = brd.getSepromDynamicContents ();

	    if (dynContents == null)
		throw new CodException (Msg.getMessage ("ManageCod.cannotFindCpuSpdRec"));

	    SepromSegment segment = dynContents.findSegment ((short) 0x4944);

	    if (segment == null)
		throw new CodException (Msg.getMessage ("ManageCod.cannotFindCpuSpdRec"));

	    SepromSgCpuSpeed speedSg = (SepromSgCpuSpeed)
	      segment.findRecord (sgCpuSpeedClass != null ? sgCpuSpeedClass :
		(sgCpuSpeedClass = classForName ("sun.serengeti.seprom.records.SepromSgCpuSpeed")));
	    SepromCodCpuSpeed speedCod = (SepromCodCpuSpeed)
	      segment.findRecord (codCpuSpeedClass != null ? codCpuSpeedClass :
		(codCpuSpeedClass = classForName ("sun.serengeti.seprom.records.SepromCodCpuSpeed")));

	    if (speedSg == null && speedCod == null)
		throw new CodException (Msg.getMessage ("ManageCod.cannotFindCpuSpdRec"));

	    // Get or create the COD record
	    SepromCod cod = (SepromCod) brd.findOrCreate (codClass != null ? codClass :
	      (codClass = classForName ("sun.serengeti.seprom.records.SepromCod")),
	      (short) 0x4944, 0x41b6, 0x7d);

	    if (cod == null)
		throw new CodException (Msg.getMessage ("ManageCod.cannotFindCodRec"));

	    // With both speed records present, the one the target mode does not use is removed. With
	    // only one present, it is retagged when its kind does not match the target. If the
	    // matching record is already the only one, nothing changes.
	    if (speedSg != null && speedCod != null) {
		String s = Msg.getMessage ("ManageCod.bothCpuSpdRec", new Object[] { brd.place.getLabel () });
		StdIO.println (s);
		Chassis.logNoticeSC (s);
		if (enableTracing)
		    addLogMessage (s);
		// Remove the degenerate record
		segment.removeRecord (enable ? speedSg : speedCod);
	    } else if (enable && speedCod == null) {
		// Retag the Safari CPU Speed record
		speedSg.setTag (0xF000A80000000000L);
	    } else if (!enable && speedSg == null) {
		// Retag the COD CPU Speed record
		speedCod.setTag (0xF000280000000000L);
	    }

	    cod.setEnabled (enable);

	    try {
		// Any write failure becomes writeError, and the SEPROM cache is then left uninvalidated.
		segment.writeSegment (true);
	    } catch (Exception e) {
		throw new CodException (Msg.getMessage ("ManageCod.writeError"));
	    }

	    brd.invalidateSepromCache ();
	}

	brd.updateCodStatus ();

	// Update the installed CPU count
	updateInstalled ();

	// Send the trap to the chassis
	Chassis pii = Chassis.getInstance ();
	BoardPresenceChangeTrap trap = new BoardPresenceChangeTrap (pii, brd.place);
	trap.sendTo (pii);

	// and to the board's domain, if any
	Domain domain = brd.getDomain ();
	if (domain != null)
	    trap.sendTo (domain);
    }

    /**
     * Returns a copy, so a caller changing the array does not change the stored list.
     */
    public static CodLicense[] getLicenses () {
	CodLicense[] res =
	  new CodLicense[licenses.size ()];
	licenses.copyInto (res);
	return res;
    }

    public static CodMessage[] getCodLog () {
	return (CodMessage[]) logfile.toArray (new CodMessage[0]);
    }

    protected static void addLogMessage (String msg) {
	addLogMessage (new Date (), msg);
    }

    /**
     * Drops the message whenever tracing is off, even if the caller did not check. At 500 entries
     * the oldest is removed before the new one is appended.
     */
    private static void addLogMessage (Date t, String msg) {
	if (!enableTracing)
	    return;

	CodMessage m = new CodMessage (t, msg);

	if (logfile.size () == MAX_LOG_MESSAGES)
	    logfile.remove (0);
	logfile.addElement (m);
    }

    /**
     * Reads without codLock and needs startCod to have created the resource.
     */
    public static int getCodHeadroom () {
	return cpuResource.headroom;
    }

    /**
     * Values above 4 are refused. The floor is what the domains need minus licensed units. If
     * current headroom already meets the floor, values below the floor are refused. If it does
     * not, for example after a license expired, values from current headroom up are allowed.
     * Example: need 7, licensed 4, so floor 3; with headroom 2, setting 2 is allowed and 1 is
     * refused citing 2.
     */
    public static void setCodHeadroom (int rtu) throws CodException {
	if (rtu < 0)
	    throw new CodException (Msg.getMessage ("ManageCod.negativeNumberError"));

	synchronized (codLock) {
	    int minHeadroom = getMaxRtus () - cpuResource.licensed;

	    if (rtu > MAX_PROC_HEADROOM) {
		Object[] args = new Object[] { new Integer (MAX_PROC_HEADROOM) };
		throw new CodException (Msg.getMessage ("ManageCod.headroomMaxError", args));
	    } else if (rtu < minHeadroom) {
		if (minHeadroom <= cpuResource.headroom) {
		    Object[] args = new Object[] { new Integer (minHeadroom) };
		    throw new CodException (Msg.getMessage ("ManageCod.headroomNotEnough", args));
		} else if (rtu < cpuResource.headroom) {
		    Object[] args = new Object[] { new Integer (cpuResource.headroom) };
		    throw new CodException (Msg.getMessage ("ManageCod.headroomNotEnough", args));
		}
	    }

	    // NVCI is written before the cached value, so the stored setting is in place by the time
	    // the in-memory count changes.
	    NvciHelper.putObject ("cod-proc-headroom", Integer.toString (rtu));

	    String msg = Msg.getMessage ("ManageCod.headroomChanged",
	      new Object[] { new Integer (rtu) });
	    Chassis.logNoticeSC (msg);
	    if (enableTracing)
		addLogMessage (msg);

	    // Update headroom number now in cache
	    cpuResource.headroom = rtu;
	    cpuResource.setStatus ();
	}
    }

    /**
     * The new reservation may not exceed what getMaxRtusForDomain allows; for example a limit of 4
     * refuses 5. NVCI is written first, then the cached array entry.
     */
    public static void setDomainReservedRtus (Domain domain, int reserved) throws CodException {
	if (reserved < 0)
	    throw new CodException (Msg.getMessage ("ManageCod.negativeNumberError"));

	synchronized (codLock) {
	    int rtusNotRsvd = getMaxRtusForDomain (domain);

	    if (reserved > rtusNotRsvd) {
		Object[] args = new Object[] { Integer.toString (rtusNotRsvd) };
		throw new CodException (Msg.getMessage ("ManageCod.codRtuNotEnough", args));
	    }

	    NvciHelper.putObject (domain, "cod-proc-assigned", Integer.toString (reserved));
	    cpuResource.resRtus[domain.getDomainIndex ()] = reserved;

	    if (enableTracing) {
		String msg = "Reserved RTUs:";
		for (Enumeration e = Domain.getDomains (); e.hasMoreElements ();) {
		    Domain d = (Domain) e.nextElement ();
		    msg += "  " + d + " = " + getDomainReservedRtus (d);
		}
		addLogMessage (msg);
	    }

	    cpuResource.setStatus ();
	}
    }

    public static int getCodRtus () {
	return cpuResource.getLicensed ();
    }

    public static CodResource[] getResources () {
	CodResource[] res = new CodResource[resources.size ()];
	resources.copyInto (res);
	return res;
    }

    /**
     * Returns the first resource of the given kind, or null when none matches.
     */
    private static CodResource findResource (int kind) {
	for (Enumeration e = resources.elements (); e.hasMoreElements ();) {
	    CodResource r = (CodResource) e.nextElement ();
	    if (r.kind == kind)
		return r;
	}

	return null;
    }

    /**
     * The resource is registered with the MIB only when codMib is set; startCod sets codMib before
     * calling this.
     */
    private static CodResource addResource (int kind, String name, String unit, int headroom, int[] resRtus) {
	CodResource res = new CodResource (kind, name, unit, headroom, resRtus);
	resources.addElement (res);
	if (codMib != null)
	    codMib.addCodResource (res);

	return res;
    }

    /**
     * Recomputes the installed total from scratch as the sum of getInstalledCpus over every COD
     * board found by findPlaces(2, true).
     */
    public static void updateInstalled () {
	synchronized (codLock) {
	    int installed = 0;
	    Place[] scPlaces = PlaceHelper.findPlaces (2, true);
	    for (int i = 0; i < scPlaces.length; i++) {
		SystemHpu scBrd = (SystemHpu) scPlaces[i].getHpu ();
		if (scBrd != null) {
		    if (scBrd.isCodBoard ())
			installed += scBrd.getInstalledCpus ();
		}
	    }

	    cpuResource.installed = installed;
	}
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers
     * need not declare it.
     */
    static Class classForName (String clsName)
    {
	try {
	    return Class.forName(clsName);
	} catch (ClassNotFoundException cnfx) {
	    throw new NoClassDefFoundError (cnfx.getMessage());
	}
    }
}

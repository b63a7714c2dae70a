package sun.serengeti;

import java.rmi.RemoteException;
import java.util.Date;

import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.vxworks.Clock;

/**
 * Keeps per-domain and SC time skews in seconds, pushes time to each domain every 500 ms and
 * watches domain heartbeats.
 */
public class TODThread extends ScThread implements FailoverOps {
    
    public static int debugLevel = 0;
    private static TODThread todThread = null;
    private static final Object startLock = new Object();
    private static Comm todSkewData;
    /**
     * Byte offsets into a domain's TOD area in IO SRAM.
     */
    private static final int OFFSET_TOD_MAGIC = 0;
    private static final int OFFSET_TOD_VERSION = 4;
    private static final int OFFSET_TOD_TIME_GET = 8;
    private static final int OFFSET_TOD_TIME_SKEW  = 16;
    private static final int OFFSET_TOD_HEARTBEAT  = 28;
    private static final int OFFSET_TOD_TIMEOUT    = 32;

    private static final int TOD_MAGIC = 0x54443100;
    private static final int TOD_VERSION = 0x2;

    private static final long TOD_UPDATE_INTERVAL_MSC = 500;

    /**
     * The SC skew is stored after the four 8-byte domain skews at offsets 0, 8, 16 and 24.
     */
    private static final int SC_SKEW = 32;
    private static final int MIN_WATCHDOG_TIMEOUT_SEC = 180;

    // skews measured in seconds
    private static long skews[] = new long[4];
    private static long scSkew;

    private static long previousScSkew;
    /**
     * These arrays are allocated only when run starts; static readers called earlier get a
     * NullPointerException.
     */
    private static int heartbeats[];
    private static long expirations[];  // expirations are measured in ticks of the clock
    private static int lastDomainStatus[];

    static {
	loadSkews();
    }

    public static long getExpirations(int i)
    {
        return expirations[i];
    }

    private TODThread() {
	super("Virtual TOD");
	loadSkews();
    }

    public static void loadSkews() {
	try {
	    todSkewData = TodSram.getInstance().getSramComm(TodSramToc.TODSKEW);
	    for (int domain = 0; domain < 4; domain++)
		skews[domain] = todSkewData.getLong(domain << 3);
	    scSkew = todSkewData.getLong(SC_SKEW);
	    previousScSkew = scSkew;
	} catch (InterruptedException ie) {
	} catch (CommException ex) {
	    Chassis.logErrorSCProc("TodThread.<init>: "+ex);
	}
    }

    /**
     * The array must hold at least 5 entries: four domain skews and the SC skew at index 4.
     */
    public static synchronized void setSkews(long skews[]) throws CommException {
	for (int domain = 0; domain < 4; domain++) {
	    TODThread.skews[domain] = skews[domain];
	    todSkewData.setLong(domain << 3,TODThread.skews[domain]);
	    if (debugLevel > 0) {
		Date when = M48T59.getTime();
		// Skews are in seconds, so they are scaled by 1000 to convert to Date milliseconds.
		when.setTime(when.getTime() + (scSkew + TODThread.skews[domain]) * 1000);
		StdIO.println("Received new tod skew for domain " + domain + ": " + TODThread.skews[domain] + " " + when);
	    }
	}
	// Note:  array must be at least of length 5.
	scSkew = skews[4];
	todSkewData.setLong(SC_SKEW, scSkew);
    }

    /**
     * The finally block starts a new thread even when join is interrupted, so a restart always
     * follows.
     */
    public static void startTOD() throws InterruptedException {
	synchronized (startLock) {
	    try {
		if (todThread != null) {
		    todThread.interrupt();
		    // wait for it to die
		    try {
			todThread.join();
		    } catch (InterruptedException ie) {
                        throw ie;
		    }
		}
	    } finally {
		// Pick up reset skews and start anew:
                todThread = new TODThread();
		todThread.start();
	    }
	}
    }

    public static synchronized long[] getSkews() {
        long ret[] = new long[5];
        int ii;
        for (ii = 0; ii < 4; ii++)
            ret[ii] = skews[ii];
        ret[ii] = scSkew;
        return ret;
    }

    public static synchronized Date getTime(Domain domain) {
	Date date = M48T59.getTime();
	int domainIndex = domain.getDomainIndex();
	// The following is now in "milliseconds" since the Date object took care of that for us!
	long when = date.getTime() + (scSkew + skews[domainIndex]) * 1000;
	return new Date(when);
    }

    public static synchronized void setTime(Domain domain, Date date) throws InvalidOperationException {
	// A running domain owns its clock and adjusts it through the skew field in its SRAM.
	if (domain.isActiveBooted()) {
	    throw new InvalidOperationException(12, null, null);
	}
	Date now = M48T59.getTime();
	// Integer division drops sub-second differences.
	long dt = (date.getTime() - now.getTime()) / 1000;
	// We know the real time, use it to compute the skew
	dt = dt - scSkew;
	try {
	    int domainIndex = domain.getDomainIndex();
	    todSkewData.setLong(domainIndex << 3, dt);
	    skews[domainIndex] = dt;
	} catch (CommException ex) {
	    Chassis.logErrorSCProc("TodThread.setTime: "+ex);
	}
	updateSkews(skews);
    }

    public static synchronized long setPlatformTime(long t, boolean shouldSync) {
	long oldTime = Clock.getTime();

	if (shouldSync) {
	    // A positive diff means t lies behind the local clock, so the SC skew grows by diff to
	    // keep domain time unchanged.
	    long diff = (new Date().getTime() - t)/1000;
    	    if (diff != 0) {
                // Only the master, or a node before master selection is decided, updates the
                // stored SC skew.
                if (ScHpu.isMaster() || (!ScHpu.decisionDone())) {
		    // Shifting the clock requires a change to our skew
		    try {
			scSkew = scSkew + diff;
			todSkewData.setLong(SC_SKEW, scSkew);
		    } catch (CommException ex) {
			Chassis.logErrorSCProc("TodThread.updateSkews: "+ex);
		    }
                }
	    }

	    if (diff != 0) {
		if (debugLevel > 0) {
		    if (diff > 0) {
			Chassis.logNoticeSC("SNTP bring clock backward by " + diff + " seconds");
		    } else {
			Chassis.logNoticeSC("SNTP bring clock forward by " + (-diff) + " seconds");
		    }
		}

                Clock.setTime(t);
	        M48T59.setTime();
	        updateSkews(skews);
	    }
	} else {
	    Clock.setTime(t);
	}

	// Returns the shift applied to Clock, in that clock's units.
	return t - oldTime;
    }

    public static synchronized void updateDomain(Domain domain) {
	try {
	    Comm sramComm = domain.getSramComm(IoSramToc.TODDATA);
	    // Initialize the client's TOD area with magic, version and the stored skew.
	    sramComm.setInt(OFFSET_TOD_MAGIC,TOD_MAGIC);
	    sramComm.setInt(OFFSET_TOD_VERSION,TOD_VERSION);
	    int domainIndex = domain.getDomainIndex();
	    // Reloads this domain's skew from TOD SRAM before copying it to the domain.
	    skews[domainIndex] = todSkewData.getLong(domainIndex << 3);
	    sramComm.setLong(OFFSET_TOD_TIME_SKEW, skews[domainIndex]);
	    updateClientTime(domainIndex,sramComm);
	} catch (InterruptedException ie) {
	} catch (CommException ex) {
	    Chassis.logErrorSCProc("TodThread.updateDomain: "+ex);
	}
    }

    private static synchronized void updateClientTime(int domainIndex,Comm todData)
	throws CommException, InterruptedException {
	Date date = M48T59.getTime();
	// Since Java Date measures time in milliseconds, it's easy to get it from that
	long currentTime = (date.getTime() / 1000) + scSkew;
	if (debugLevel > 1) {
	    StdIO.println("Setting time for domain " + domainIndex + ": " + currentTime + " " + date);
	}
	try {
	    todData.setLong(OFFSET_TOD_TIME_GET, currentTime);
	} catch (CommUnavailableException cue) {
	    throw cue;
	} catch (InterruptedCommException icex) {
	    throw icex.ie;
	}
    }

    private static synchronized void checkForClientAdjustment(int domainIndex,Comm todData)
	throws CommException, InterruptedException {
	try {
	    long skew = todData.getLong(OFFSET_TOD_TIME_SKEW);
	    // Let's see if the client has adjusted time
	    if (skew != skews[domainIndex]) {
		todSkewData.setLong(domainIndex << 3,skew);
		skews[domainIndex] = skew;
		updateSkews(skews);
		if (debugLevel > 0) {
		    Date when = M48T59.getTime();
		    when.setTime(when.getTime() + (scSkew + skews[domainIndex]) * 1000);
		    StdIO.println("New tod skew for domain " + domainIndex + ": " + skews[domainIndex] + " " + when);
		}
	    } else {
		if (debugLevel > 2)
		    StdIO.println("No new skew for domain " + domainIndex);
	    }
	} catch (CommUnavailableException cue) {
	    throw cue;
	} catch (InterruptedCommException icex) {
	    throw icex.ie;
	}
    }

    private boolean watchdogExpired(int domainIndex,Comm todData,Domain domain)
	throws CommException, InterruptedException {
	try {
	    int timeout = todData.getInt(OFFSET_TOD_TIMEOUT);	// timeout is in seconds, measured in real-time
	    // If the current domain status does not indicate we should respond, we should not expire.
	    if ((timeout == 0) || (!domain.shouldRespond())) {
		expirations[domainIndex] = 0;
		return false;
	    }
	    // Short timeouts are raised to 180 s.
	    if (timeout < MIN_WATCHDOG_TIMEOUT_SEC) {
		timeout = MIN_WATCHDOG_TIMEOUT_SEC;
	    }
	    long currentTick = Clock.getTick();
	    int heartbeat = todData.getInt(OFFSET_TOD_HEARTBEAT);
	    // Either this guy has gotten a new heartbeat or an expiration was not set
	    if ((heartbeat != heartbeats[domainIndex]) ||
		(expirations[domainIndex] == 0)) {
		heartbeats[domainIndex] = heartbeat;
		// Set the expiration in ticks
		expirations[domainIndex] = currentTick + Clock.ms2ticks(timeout * 1000);
		return false;
	    }
	    // Control should only reach here if we have a valid expiration
	    // See if it's gone
	    if (currentTick > expirations[domainIndex]) {
		expirations[domainIndex] = 0;
		if (debugLevel > 0)
		    StdIO.println("TODThread: watchdog timeout (" + timeout + " s) expired");
		return true;
	    }
        } catch (CommUnavailableException cue) {
	} catch (InterruptedCommException icex) {
	    throw icex.ie;
	}
	return false;
    }

    /**
     * Returns true if client is still heartbeating.
     *
     * <p>
     * If the new value of OFFSET_TOD_HEARTBEAT (provided as an argument) is different
     * from the stored value (heartbeat) OR if the expiration is active, then returns a true.
     * Otherwise, this method returns false.
     *
     * @param domainIndex domain index
     * @param todData comm instance
     * @return boolean
     */
    public static boolean isHeartBeating(int domainIndex, Comm todData)
    {
        // An active watchdog also counts as a heartbeat
        if (expirations[domainIndex] != 0) 
            return true;
        try {
            int heartbeat = todData.getInt(OFFSET_TOD_HEARTBEAT);

            if (debugLevel > 1)
                StdIO.println("isHeartBeating: new heartbeat(" + heartbeat + ") old heartbeat[domain" + domainIndex 
                              + "] (" + heartbeats[domainIndex] + ")");

            // If the values are the same, we're now dead (new/old)
            if (heartbeat == heartbeats[domainIndex])
                return false;

            // If they're different, we're now alive!
            if (debugLevel > 0)
                StdIO.println("isHeartBeating: new heartbeat(" + heartbeat + ") old heartbeat[domain" + domainIndex 
                              + "] (" + heartbeats[domainIndex] + ")");
            return true;
        } catch (CommException commEx) {
            Chassis.logErrorSC("TodThread.isHeartBeating: "+commEx);
        }
        return false;
    }

    /**
     * Fixes the domain list once at startup; domains added later are not watched.
     */
    public void run() {
	Domain[] domains;
	Comm[] todData;
	boolean[] errReported;

	domains = (Domain[]) TreeHelper.getTypeArray("Domain");
	todData = new Comm[domains.length];
	errReported = new boolean[domains.length];

	// Reallocating here clears heartbeat state from any earlier thread.
	heartbeats = new int[domains.length];
	expirations = new long[domains.length];
	lastDomainStatus = new int[domains.length];

	for (int i = 0; domains != null && i < domains.length; i++) {
	    Domain domain = domains[i];
	    errReported[i] = false;
	    try {
		todData[i] = domain.getSramComm(IoSramToc.TODDATA);
		heartbeats[i] = 0;
		expirations[i] = 0;
		lastDomainStatus[i] = 0;
	    } catch (InterruptedException ie) {
		return;
	    }
	}

	while(true) {
	    for (int i = 0; domains != null && i < domains.length; i++) {
		Domain domain = domains[i];
		try {
		    int ds = domain.getState();
		    if (ds != lastDomainStatus[i]) {
			lastDomainStatus[i] = ds;
			// Posted on every state change, including the first pass when state is not 0.
			domain.postEvent(new SysEvent(domain,SysEvent.EVENT_DOMAIN,1));
		    }
		    // Check client time: the client may have changed it
		    int domainIndex = domain.getDomainIndex();
		    if (domain.isActiveBooted()) {
			// Client adjustments are read before time is written, so a new skew is kept rather
			// than overwritten.
			checkForClientAdjustment(domainIndex,todData[i]);
		    }
		    updateClientTime(domainIndex,todData[i]);
		    if (watchdogExpired(domainIndex,todData[i],domain)) {
			domain.postEvent(new SysEvent(domain,SysEvent.EVENT_DOMAIN,Domain.EVENT_WATCHDOG));
		    }
		    // If we made it thru all this, clear any error reporting
		    errReported[i] = false;
		} catch (CommUnavailableException cue) {
		    // Communication not yet established
		} catch (InterruptedException ie) {
		    return;
		} catch (CommException ex) {
		    // Report only the first error until a pass succeeds
		    if (!errReported[i]) {
			domain.logErrorSCProc(Msg.getMessage("TODThread.commException",new Object[] { getName(), ex.getMessage() }));
			errReported[i] = true;
		    }
		}
	    }
	    try {
		sleep(TOD_UPDATE_INTERVAL_MSC);
	    } catch (InterruptedException ie) {
		return;
	    }
	}
    }

    public static void watchdogStatus(int domainIndex)
    {
        try {
            // Domain numbers are 1-based while array indexes are 0-based.
            Domain domain = Domain.getDomain(domainIndex + 1);
            Comm todData = domain.getSramComm(IoSramToc.TODDATA);
            int heartbeat = todData.getInt(OFFSET_TOD_HEARTBEAT);
            long curtick = Clock.getTick();
            StdIO.println("current heartbeat = " + heartbeat +
                          " previous heartbeat = " + heartbeats[domainIndex]);
            StdIO.println("current tick      = " + curtick +  
                          " next expiration = " + expirations[domainIndex]);
        } catch (Exception cue) {    
            StdIO.printStackTrace(cue);                                            
        }
    }

    public static void setDebug(int _debug) {
	debugLevel = _debug;
    }

    public static void create() {
	(new TODThread()).start();
    }

    public static boolean syncSkews() {
	return updateSkews(getSkews(), false);
    }

    public static boolean updateSkews(long skewData[]) {
	return updateSkews(skewData, true);
    }

    /**
     * Only the master sends skews to the peer over failover; on other nodes the call always
     * returns false.
     */
    public static boolean updateSkews(long skewData[], boolean errorCheck) {
	boolean updated = false;
	boolean superfluousMsgs = false;
	if (ScHpu.isMaster()) {
	    long skewDataPlusScSkew[] = new long[5];
	    System.arraycopy(skewData, 0, skewDataPlusScSkew, 0, skewData.length);
	    // A four-element array gets the local SC skew appended.
	    if (skewData.length <= 4) {
		skewDataPlusScSkew[4] = scSkew;
	    }
	    FailoverThread failoverThread = FailoverThread.getInstance();
	    try {
	        FailoverInterface failoverInterface = failoverThread.getInterface();
		if (failoverInterface != null) {
		    try {
			Boolean upd = (Boolean) failoverInterface.execute(4121,
									     new Object[] { new Long(skewDataPlusScSkew[0]),
											            new Long(skewDataPlusScSkew[1]),
											            new Long(skewDataPlusScSkew[2]),
											            new Long(skewDataPlusScSkew[3]),
											            new Long(skewDataPlusScSkew[4]) 
									     });
		        updated = upd.booleanValue();
		    } catch (RemoteException e) {
		    }
		}
		// Look for divergence between local and remote skews
	        if (!updated && errorCheck) {
		    // Compares magnitudes only, so a skew that changes sign with equal size is not
		    // flagged.
		    long diff = Math.abs(Math.abs(previousScSkew) - Math.abs(scSkew));
		    if (diff > 1) {
			superfluousMsgs = true;
		    }
	        }
	        previousScSkew = scSkew;
	    } finally {
	   	failoverThread.releaseInterface();
	    }
	    if (!updated && errorCheck) {
		// Sync failed and the SC skew diverged: tell the brain
		if (superfluousMsgs) {
		    // Escalates only when the sync failed and the SC skew moved by more than 1 s since the
		    // last attempt.
		    failoverThread.getBrain().handleSyncError();
	        }
	    }
	}
	return updated;
    }
}

/*
 * Runs one background monitor whose half-second passes do four things: refresh environmental
 * readings under a sync-pause read permit, power off boards queued by addToShutdownQueue, start a
 * FRU SEEPROM update thread when more than ten minutes have passed since the last start, and check
 * the TOD battery. Interruption ends the loop. Any other exception is logged and turns polling
 * off, but the loop keeps running.
 */
package sun.serengeti.environ;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.GlobalApi;
import sun.serengeti.Hpu;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.M48T59;
import sun.serengeti.Reboot;
import sun.serengeti.ScThread;
import sun.serengeti.api.UpdateEnvironmentals;
import sun.serengeti.text.Msg;
import sun.serengeti.util.LinkedQueue;
import sun.serengeti.vxworks.Clock;

/**
 * Serengeti's Environmental Monitoring thread.
 *
 * The environmental monitoring thread is responsible for polling the
 * sensors in the environmental monitoring subsystem once every
 * polling interval.
 */

public class EnvironmentalThread extends ScThread {

    /**
     * Read and written under the class lock that enablePolling also takes. run clears it after an
     * unexpected exception, and then only enablePolling(true) turns updates back on.
     */
    private static boolean pollingEnabled = true;
    private static EnvironmentalThread theThread;
    private static final int POLLING_INTERVAL = 500; // in msec.
    
    private static long FRU_POLLING = Clock.ms2ticks(10*60*1000L);
    /**
     * Tick of the last FRU update start. The constructor sets it, so the first update waits a full
     * FRU_POLLING after the monitor is created.
     */
    private static long fruUpdateTicks;

    /**
     * Filled from any thread by addToShutdownQueue and drained by the monitor loop, both under the
     * queue's own lock.
     */
    private static LinkedQueue shutdownQueue = new LinkedQueue();
    
    private static long TOD_REPORT_BATTERY_INTERVAL_MSC = 
	(long)(60 * 60 * 24 * 1000);	// once a day
    /**
     * Milliseconds left before the next low-battery warning. It starts at 0, so the first low
     * reading logs at once.
     */
    private static long reportLowBatteryInterval;

    private EnvironmentalThread() { 
	super("Environmental Monitor");
	fruUpdateTicks = Clock.getTick();
    }

    public static void activate() { 
	if (theThread == null || !theThread.isAlive()) { 
	    theThread = new EnvironmentalThread();
	    theThread.start();
	}
    }

    public static synchronized void enablePolling(boolean enable) { 
	pollingEnabled = enable;
    }

    public void run() {
	setPriority(6);
	// A new FRU update thread starts only when none exists or the last one has finished, so
	// updates never overlap.
	ScThread fruUpdateThread = null;
	while (true) {
	    try {
		try {
		    Chassis.getSyncPauseReadPermit(2);
		    synchronized (getClass()) {
			if (pollingEnabled) {
			  UpdateEnvironmentals.invoke();
			}
		    }
		} finally {
		    // Dropped even if the update throws, so a failed pass never leaves the permit held.
		    Chassis.dropSyncPauseReadPermit(2);
		}
		// Done outside the sync pause:
		processShutdownQueue();
		if ((fruUpdateThread == null) 
		    || !fruUpdateThread.isAlive()) {
		    long now = Clock.getTick();
		    if ((now - fruUpdateTicks) > FRU_POLLING) {
			fruUpdateThread = new ScThread("FRU Seeprom Update") {
			    public void run() { 
				try {
				    // The reboot permit is taken before the sync-pause permit, and the finally
				    // block drops them in reverse order.
				    Reboot.getReadPermit();
				    Chassis.getSyncPauseReadPermit(2);
				    UpdateEnvironmentals.updateSeproms();
				} 
				catch (InterruptedException ie) { return; }
				finally {
				    Chassis.dropSyncPauseReadPermit(2);
				    Reboot.dropReadPermit();
				}
			    }
			};
			fruUpdateThread.start();
			// Recorded when the thread starts, not when it finishes, so the spacing is measured
			// between starts.
			fruUpdateTicks = now;
		    }
		}
		checkTodBattery();
		Thread.sleep(POLLING_INTERVAL);
	    } catch (InterruptedException e) { 
		return; 
	    } catch (Exception e) {
		Chassis.logErrorSC("Environmental Thread caught: " + e);
		Chassis.logErrorSC("Environmental polling disabled.");
		// Keep looping with polling disabled.
		pollingEnabled = false;
	    }
	}
    }

    public static void addToShutdownQueue(Hpu source) { 
	synchronized (shutdownQueue) { 
	    if (source != null) { 
		shutdownQueue.put(source);
		Chassis.logNoticeSC(Msg.getMessage(
			    "EnvironmentalThread.queueBoard", 
			    new Object[] { source.getSlotString() }));
	    }
	}
    }

    private static void processShutdownQueue() { 
	synchronized (shutdownQueue) { 
	    Object obj;
	    // Drains the whole queue on each pass. A failed power-off is logged and the loop moves on
	    // to the next board.
	    while ((obj = shutdownQueue.poll()) != null) { 
		Hpu hpd = null;
		try { 
		    hpd = (Hpu)obj;
		    GlobalApi.powerCtlBoard(hpd.slot,
			    false, true, 0);
		    Chassis.logNoticeSC(Msg.getMessage(
				"share.poweredOff", 
				new Object[] { hpd.getSlotString() }));
		} catch (InvalidOperationException ioe) { 
		    logException(hpd, ioe);
		} catch (IllegalKeyException ike) { 
		    logException(hpd, ike);
		} catch (CommException ce) { 
		    logException(hpd, ce);
		} catch (InterruptedException ie) { 
		    logException(hpd, ie);
		}
	    }
	}
    }

    private static void checkTodBattery() {
	// Each low reading subtracts 500 from the countdown. Starting from 86,400,000, it takes
	// 172,800 low passes to reach 0, and the next low reading logs again. Readings that are not
	// low leave the countdown unchanged.
	if (M48T59.batteryIsLow()) {
	    if (reportLowBatteryInterval > 0L) {
		reportLowBatteryInterval -= POLLING_INTERVAL; 
	    } 
	    else {
		Chassis.logWarningSC(
		    Msg.getMessage("TODThread.lowBattery"));
		reportLowBatteryInterval = TOD_REPORT_BATTERY_INTERVAL_MSC;
	    }
	}
    }

    private static void logException(Hpu poweredOff, Exception e) { 
	if (poweredOff != null) { 
	    Chassis.logErrorSC(Msg.getMessage(
			"EnvironmentalThread.poweroffFailed",
			new Object[] { poweredOff.getSlotString() }));
	}
	Chassis.logErrorSC(e.getMessage());
    }

}

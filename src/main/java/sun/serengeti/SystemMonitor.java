/*
 * Runs event monitors on worker threads and replaces a worker that stalls. Observed objects pass
 * arguments to update, which queues them. The SystemMonitor thread takes each one off the queue as
 * an EventMonitor and hands it to Locker.runMonitor. Locker tracks one current Worker and at most
 * one monitor for it. If that worker makes no progress for maxWait milliseconds, Locker starts a
 * fresh worker and the old one exits once its dispatch returns.
 */
package sun.serengeti;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;

import sun.serengeti.console.InputOutput;
import sun.serengeti.vxworks.Clock;

public class SystemMonitor extends ScThread implements Observer {

    /**
     * Pending arguments from update, guarded by the list's own monitor; run is the only consumer.
     */
    private LinkedList queue = new LinkedList();
    /**
     * Milliseconds a worker may go without progress before runMonitor starts a new worker for the
     * next monitor.
     */
    private static long maxWait = 400;
    /**
     * Bumped once for each worker Locker starts, and also used as that worker's number in its
     * thread name.
     */
    private static long workerCnt = 0;
    private static boolean debug = false;

    private Locker lock;

    public static long getWorkerCnt()
    {
        return workerCnt;
    }

    /**
     * Returns the previous value and ignores values of zero or below, e.g. setMaxWait(0) returns
     * 400 and leaves 400 in place.
     */
    public static long setMaxWait(int ii)
    {
        long ret = maxWait;
        if (ii > 0)
            maxWait = ii;
        return ret;
    }

    public static void setDebug(boolean db) {
	debug = db;
    }

    static SystemMonitor theMonitor;
    /**
     * Creates and starts the monitor thread on the first call; later calls return the same
     * instance.
     */
    static SystemMonitor getInstance()
    {
        if (theMonitor != null)
            return theMonitor;
        theMonitor = new SystemMonitor("SystemMonitor");
	theMonitor.start();
        return theMonitor;
    }

    private SystemMonitor(String s)
    {
        super(s);
        lock = new Locker();
    }

    /**
     * This method is called whenever the observed object is changed. An
     * application calls an <tt>Observable</tt> object's
     * <code>notifyObservers</code> method to have all the object's
     * observers notified of the change.
     *
     * @param   o     the observable object.
     * @param   arg   an argument passed to the <code>notifyObservers</code>
     *                 method.
     */
    public void update(Observable o, Object arg)
    {
	// Null arguments are dropped, so every queued item is non-null when run casts it to
	// EventMonitor.
	if (arg == null)
	    return;
	synchronized(queue) {
	    queue.addLast(arg);
	    queue.notifyAll();
	}
    }

    /**
     * Takes queued monitors and hands them to worker threads.
     */
    public void run() {
	while(true) {
	    try {
		EventMonitor monitor;
                synchronized(queue) {
		    // The loop re-checks the size because wait can return while the queue is still empty.
		    while (queue.size() < 1)
			queue.wait();
		    monitor = (EventMonitor)queue.removeFirst();
		}
		if (debug) 
		    System.out.println("-monitor " + monitor.getName());
		// Blocks until a worker accepts the monitor or a new worker is started, so queued monitors
		// are handed out one at a time in arrival order.
		lock.runMonitor(monitor,maxWait);
	    } catch (NoSuchElementException e){
	    } catch (InterruptedException ie) {}
	}
    }

    static class Worker extends ScThread {
	long cnt;
	private final SystemMonitor owner;

	Worker(SystemMonitor sysMonitor, long myCnt) {
            super("SysMonitor " + myCnt);
	    owner = sysMonitor;
	    cnt   = myCnt;
	}

	public void run() {
	    // The thread's own IO is saved here and restored after each dispatch, so a monitor's IO is
	    // in effect only while that monitor runs.
	    final InputOutput env = (InputOutput)getEnv("input.output");
	    long threadStart = 0;
            EventMonitor monitor = null;

	    while(true) {
		// Null means Locker has replaced this worker, which ends the thread.
		monitor = owner.lock.getMonitor(this);
		if (monitor == null) {
		    if (debug)
			System.out.println("-exit " + cnt);
		    return;
		}
		if (debug)
		    System.out.println("-> " + monitor.getName());
		
		try {
		    // Refreshes lastTick so the maxWait window counts from the start of dispatch, not from
		    // the hand-off.
		    owner.lock.setTick(this);
		    if (debug)
			threadStart = System.currentTimeMillis();
		    setName(monitor.getName());
		    putEnv("input.output",monitor.getIO());
		    monitor.dispatch();
		    if (debug) {
			threadStart = System.currentTimeMillis() - threadStart;
			System.out.println("-< " + monitor.getName() + ": done in " + threadStart + " millis");
		    }
		} catch (Exception e) {
		    putEnv("input.output",env);
		    Chassis.logErrorSC("ERROR: "+
				       monitor.getName() +
				       " caught exception "+ e.getMessage());
		    StdIO.printStackTrace(e);
		}
		putEnv("input.output",env);
		// False means a newer worker took over while this one was busy, so this one exits and
		// leaves the newer one running.
		if (!owner.lock.reset(this))
		    break;
	    }
	    if (debug)
		System.out.println("-exit " + cnt);
	}
    }

    /**
     * State shared by the monitor thread and the workers, all guarded by this object's lock:
     * lastThread is the current worker, monitor is what it holds or is about to run (null when
     * idle), and lastTick is the clock tick of its last progress.
     */
    class Locker {

	private ScThread lastThread;
	private EventMonitor monitor;
	private long lastTick;

	private synchronized void startNewWorker(EventMonitor monitor)
	{
	    if (debug)
		System.out.println("-NewWorker - for " + monitor.getName());
	    this.monitor = monitor;
	    lastThread = new Worker(SystemMonitor.this, workerCnt++);
	    lastThread.start();
	    lastTick = Clock.getTick();
	    notifyAll();
	}

	synchronized EventMonitor getMonitor(Worker worker)
	{
	    // Only the current worker may take a monitor; a replaced worker falls out of the loop and
	    // gets null.
	    while(lastThread == worker ) {
		if (monitor != null)
		    return monitor;
		try {
		    wait();
		} catch (InterruptedException e) {
		}
	    }
	    return null;
	}

	synchronized void runMonitor(EventMonitor monitor, long maxWait) {
	    if (lastThread == null) {
		startNewWorker(monitor);
		return;
	    }
	    // Example: with maxWait 400 and a dispatch that hangs, once 400 ms pass after setTick,
	    // wait goes negative and the queued monitor gets a new worker.
	    while(true) {
		if (this.monitor == null) {
		    this.monitor = monitor;
		    lastTick = Clock.getTick();
		    notifyAll();
		    return;
		}
		long wait = lastTick+Clock.ms2ticks(maxWait)-Clock.getTick();
		if (wait < 0) {
		    startNewWorker(monitor);
		    return;
		}
		try {
		    // At least 1 ms, because wait(0) would block with no time limit until notified.
		    wait(Math.max(1, Clock.ticks2ms(wait)));
		    continue;
		} catch (InterruptedException ex) {
		}
	    }
	}

	synchronized boolean reset(Worker worker)
	{
	    // A replaced worker must not clear the monitor now owned by its successor.
	    if (lastThread != worker)
		return false;
	    monitor = null;
	    lastTick = Clock.getTick();
	    notifyAll();
	    return true;
	}

	synchronized void setTick(Worker worker)
	{
	    if (lastThread != worker)
		return;
	    lastTick = Clock.getTick();
	}

    }

}

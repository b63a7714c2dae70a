package sun.serengeti.vxworks;

import java.util.Vector;

import sun.serengeti.ScThread;
import sun.serengeti.StdIO;

/** This is a thread which has only one instance at a time.
  * This thread is responsible with notification about SBBC interrupt occurence.
  *
  * Each time an interrupt occurs the callback function of each installed
  * intHandler is called, in a new thread if the handler asks for it.
  *
  */
public class SbbcInterrupts extends Thread
{
    /// HEARTBEAT interrput Code
    public final static int HEARTBEAT = 6;

    /**
     *  Other domains are currently alive and responding
     * (previously down/alive state did not matter in this case)
     */
    public final static int INFO_HEARTBEAT_ALIVE   = 1;

    /**
     * Other domains were previously alive and may now be considered
     * dead (unresponsive).
     */
    public final static int INFO_HEARTBEAT_DOWN      = 2;

    /**
    * Heartbeat state of other domains is unknown.
    */
    public final static int INFO_HEARTBEAT_UNKNOWN   = 0;

    /// ACFAIL interrupt code
    public final static int ACFAIL = 5;

    /// WATCHDOG interrupt code
    public final static int WATCHDOG = 4;

    /// ALARM interrupt code
    public final static int ALARM = 3;

    /// ERR interrupt code
    public final static int ERR = 2;

    /// SPARE2 interrupt code
    public final static int SPARE2 = 1;

    /// SPARE1 interrupt code
    public final static int SPARE1 = 0;

    /// Maximum value for sbbc interrupt code
    public final static int MAX_SINT = HEARTBEAT;

    /// Minmum value for sbbc interrupt code
    public final static int MIN_SINT = SPARE1;

    /// Control command set the interrupt limit (threshold)
    public final static int CMD_SET_LIMIT = 1;

    /// Control command get the interrupt limit (threshold)
    public final static int CMD_GET_LIMIT = 2;

    /// Control command get sint value
    public final static int CMD_GET_VALUE = 3;

    /// Control command reset the sint value i.e set to 0
    public final static int CMD_RESET_VALUE = 4;

    /// Control command set the sint value to the passed value
    public final static int CMD_SET_VALUE = 5;

    /// Special interrupt info used to notify an iinterrupt handler that sbbc interrupts are disabled on the domain
    public final static int MSG_DISABLED = -1;

    /// Special interrupt info used to notify an interrupt handler that sbbc interrupts are shutting down on the domain
    public final static int MSG_SHUTDOWN = -2;

    /// SINT code used to notify all interrupts.
    private final static int ALL_SINTS = -1;

    // an instance of a SbbcInterrupts thread
    private static SbbcInterrupts myThread;

    // attached handlers and auto enable flags, one entry per sint
    private static Vector [] handlers = new Vector[MAX_SINT +1];
    /**
     * Indexed by sint from MIN_SINT to MAX_SINT. The value is passed to setEnable0 as its
     * autoClear argument.
     */
    private static boolean [] autoEnable = new boolean [MAX_SINT +1];

    // SBBC thread group
    private static ThreadGroup myGroup;

    // static constructor. Define a new thread group
    static {
        for(int i=MIN_SINT; i<=MAX_SINT; ++i) {
            handlers[i] = new Vector(1);
            autoEnable[i] = false;
        }
        // Only HEARTBEAT is enabled with autoClear set. Every other sint is enabled without it.
        autoEnable[HEARTBEAT] = true;

        // Every interrupt thread and Worker runs in this group. If the dispatcher thread itself
        // dies, interrupts are shut down so no sint stays enabled with nobody waiting on it.
        myGroup = new ThreadGroup("SbbcIntGroup") {
            public void uncaughtException(Thread t, Throwable e) {
                StdIO.println(t.getName()+ " got an exception: "+ e);
                // An exception in a Worker is only logged. It does not stop the dispatcher.
                if (myThread != null && t == myThread) {
                    myThread = null;
                    StdIO.println("SBBC interrupts are disabled");
                    shutdown0();
                    pcicShutdown();
                }
            }
        };
    }

    /** Attach a handler for the corresponding sbbc interrupt i.e sint.
      *
      * An interrupt handler could have multiple installed callback functions.
      * No double check is done to avoid adding the passed SbbcIntHandler in case
      * it is already in the list.
      *
      * @param sint       The sbbc interrupt. It can range from MIN_SINT to
      *                   MAX_SINT.
      * @param handler    Instance of SbbcIntHandler containing the callback
      *                   function.
      * @exception IllegalArgumentException - in case sint is less then 0 of greater
      *            then MAX_SINT
      */
    public static synchronized void attach(int sint, SbbcIntHandler handler) {
        // The thread is started before the arguments are checked, so even a rejected call leaves
        // the dispatcher running.
        startThread();
        if (sint < MIN_SINT || sint > MAX_SINT) {
            throw new IllegalArgumentException("invalid sint: "+ sint);
        }
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        // Duplicates are allowed, and a handler added twice is called twice per interrupt.
        handlers[sint].add(handler);
    }

    /** Remove a handler for the corresponding sbbc interrupt i.e sint.
      *
      * The method is a synchronized one.
      * If handler is not in the list for the passed sint nothing is done and
      * no exception is thrown.
      * If last handler is detached turn off interrupt on that sint
      *
      * @param sint       The sbbc interrupt. It can range from MIN_SINT to
      *                   MAX_SINT.
      * @param handler    Instance of SbbcIntHandler containing the callback
      *                   function.
      * @exception IllegalArgumentException - in case sint is less then 0 of greater
      *            then MAX_SINT
      */
    public static synchronized void detach(int sint, SbbcIntHandler handler) {
        if (sint < MIN_SINT || sint > MAX_SINT) {
            throw new IllegalArgumentException("invalid sint: "+ sint);
        }
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        // remove the passed intHandler from list
        Vector v = handlers[sint];
        // When the last handler for a sint is removed, that sint is disabled so it cannot keep
        // firing with no listener.
        v.remove(handler);
        if (v.isEmpty()) {
            setEnable(sint, false);
        }
    }

    /**
     *
     * Enable or disable the ACFAIL sbbc interrupt
     *
     */
    public static synchronized void setACFailEnable(boolean b) {
        startThread();
        // This has the same effect as setEnable(ACFAIL, b), but without the range check.
        setEnable0(ACFAIL, b, autoEnable[ACFAIL]);
    }


    /** Allow/disallow an sbbc interrupt.
      *
      * @param sint       The sbbc interrupt. It can range from MIN_SINT to
      *                   MAX_SINT.
      * @param value      The interrupt state i.e enable or disable
      *
      * @exception IllegalArgumentException - in case sint is less then 0 of greater
      *            then MAX_SINT
      */
    public static synchronized void setEnable(int sint, boolean value) {
        startThread();
        if (sint < MIN_SINT || sint > MAX_SINT) {
            throw new IllegalArgumentException("invalid sint: "+ sint);
        }
        setEnable0(sint, value, autoEnable[sint]);
    }

    /** Clear the specified sbbc interrupt.
      *
      * @param sint       The sbbc interrupt. It can range from MIN_SINT to
      *                   MAX_SINT.
      */
    public static synchronized void clear(int sint) {
        startThread();
        if (sint < MIN_SINT || sint > MAX_SINT) {
            throw new IllegalArgumentException("invalid sint: "+ sint);
        }
        clear0(sint);
    }

    /** Checks if the specified sbbc interrupt allowed or not
      *
      * @param sint       The sbbc interrupt. It can range from MIN_SINT to
      *                   MAX_SINT.
      * @return true      The specifed interrupt is allowed i.e unmasked in SBBC
      *         false     Otherwise
      * @exception IllegalArgumentException - in case sint is less then 0 of greater
      *            then MAX_SINT   */
    public static synchronized boolean isEnabled(int sint) {
        if (sint < MIN_SINT || sint > MAX_SINT) {
            throw new IllegalArgumentException("invalid sint: "+ sint);
        }
        return isEnabled0(sint);
    }

    /** Allows the user to modify/read some of the sbbc interrupt parameters:
     * sint threshold, sint value.
      *
      * @param sint       The sbbc interrupt. It can range from MIN_SINT to
      *                   MAX_SINT.
      *
      * @param cmd        The action to be performed on the passed interrupt. It
      *                   could be one of: CMD_SET_LIMIT, CMD_GET_LIMIT, CMD_GET_VALUE,
      *                   CMD_RESET_VALUE, CMD_SET_VALUE
      * @param arg        optional value to pass
      *
      * @exception IllegalArgumentException in case invalid arguments are passed.
      *
      * @return Depending on the invoked command a different int value can be
      *         returned.
      */
    public static synchronized int handlerCtl(int sint, int cmd, int arg) {
        if (sint < MIN_SINT || sint > MAX_SINT) {
            throw new IllegalArgumentException("invalid sint: "+ sint);
        }
        return handlerCtl0(sint, cmd, arg);
    }

    /** Return the system time when the last interrupt on the specified sint
     * occurred.
     */
    public static synchronized long getTimeStamp (int sint) {
        if (sint < MIN_SINT || sint > MAX_SINT) {
            throw new IllegalArgumentException("invalid sint: "+ sint);
        }
        return getTimeStamp0(sint);
    }

    private native static long wait4sint();
    private native static void setEnable0(int sint, boolean value, boolean autoClear);
    private native static boolean isEnabled0(int sint);
    private native static void clear0(int sint);
    private native static int handlerCtl0(int sint, int intCommand, int arg) throws IllegalArgumentException;
    private native static long getTimeStamp0(int sint);
    private native static boolean init();
    private native synchronized static void pcicShutdown();
    private native synchronized static void sendShutdown();

    private SbbcInterrupts() {
        super(myGroup, "SbbcIntThread");
    }

    /**
     * Clears myThread first so the next attach or setEnable starts a fresh dispatcher. Each
     * enabled sint is disabled, and its handlers are sent MSG_SHUTDOWN through the urgent path.
     */
    private synchronized static void shutdown0() {
        myThread = null;
        for (int i = MIN_SINT; i <= MAX_SINT; ++i) {
            // isEnabled takes the class lock, which this method already holds.
            // setEnable0 is called directly so that no new dispatcher is started here.
            if (isEnabled(i)) {
                setEnable0(i, false, autoEnable[i]);
                send2all(i, MSG_SHUTDOWN, true);
            }
        }
    }
    public void run() {
        // Holding the thread's monitor makes startThread's wait() release only after init() has
        // finished, whether it succeeded or failed.
        synchronized(this) {
            this.setPriority(Thread.MAX_PRIORITY);
            if (!init()) {
                // If init() fails, myThread is set to null before notifyAll. That is how
                // startThread detects the failure and throws.
                myThread = null;
                StdIO.println("SbbcInterrupts: init() failed");
                notifyAll();
                return;
            }
            notifyAll();
        }

        while (true) {
            // Blocks in native code until an interrupt arrives. The sint is in the high 32 bits
            // and the info in the low 32 bits. For example, 0x0000000600000001 means sint 6
            // (HEARTBEAT) with info 1 (ALIVE).
            long v = wait4sint();
            // low word holds the info, high word the sint
            int info = (int) (v & 0xFFFFFFFFL);
            int sint = (int) (v >>> 32);
            // A sint of -1 (all high bits set) is the native shutdown request. The loop ends after
            // handlers are told.
            if (sint == ALL_SINTS) {        // shutdown handling
                StdIO.println("SbbcInterrupts: SHUTDOWN");
                shutdown0();
                break;
            }

            // The index is not range-checked, so a sint outside 0 to 6 from native code would
            // throw and end this thread through the group handler.
            if (handlers[sint] == null || handlers[sint].isEmpty()) {
                // a run-away interrupt: disable it
                StdIO.println("SbbcInterrupts: unexpected interrupt "+ sint);
                setEnable(sint, false);
                continue;
            }
            // An info of MSG_DISABLED is delivered through handleUrgentMsg. Every other info goes
            // to handle().
            send2all(sint, info, info == MSG_DISABLED);
        }
    }

    /**
     * Runs on the dispatcher thread. A handler that does not ask for a new thread blocks delivery
     * of later interrupts until it returns.
     */
    private static void send2all(int sint, int info, boolean urgent) {
        // send a SBBC interrupt to each attached intHandler
        // a copy of intHandlers is made in order to free
        // shared resources asap
        SbbcIntHandler [] h = (SbbcIntHandler [])handlers[sint].toArray(new SbbcIntHandler [0]);
        // define all sbbc specific threads as belonging to the same thread group
        // the group has a specific uncaughtException method
        long timeStamp = getTimeStamp(sint);
        // An exception from one handler is logged and the loop moves on, so the other handlers
        // still get the interrupt.
        for (int i = 0; i < h.length; i++) {
            try {
                if (h[i].needNewThread()) {
                    // asynchronous execution in a dedicated thread
                    new Worker(myGroup, h[i], sint, info, urgent, timeStamp).start();
                } else {
                    if (urgent) {
                        h[i].handleUrgentMsg(sint, info, timeStamp);
                    } else {
                        h[i].handle(sint, info, timeStamp);
                    }
                }
             } catch (Exception e) {
                 StdIO.println("SbbcInterrupts: got Exception while handling sint "+ sint +
                                ", info "+ info);
                 StdIO.printStackTrace(e);
             }
        }
    }

    /**
     * Lazily creates the single dispatcher thread. Callers hold the class lock, so only one can
     * create it at a time.
     */
    private synchronized static void startThread() {
        if (myThread == null) {
            myThread = new SbbcInterrupts();
            synchronized (myThread) {
                myThread.start();
                // wait for thread initialization to succeed
                // otherwise a dead locak occurs if multiple threads call
                // e.g. attach() but only one of them gets the lock
                try {
                    // Takes the thread's monitor before start(), so run() cannot notify before
                    // this wait begins. If interrupted, the wait ends early and the null check may
                    // pass before init() has finished.
                    myThread.wait();
                } catch (InterruptedException ex) {}
                // myThread is null here only if run() cleared it after init() failed.
                if (myThread == null) {
                    throw new RuntimeException("Cannot start SbbcInterrupts thread");
                }
            }
        }
    }
    /**
     * Runs one handler call on its own thread, using the arguments captured when the interrupt was
     * dispatched.
     */
    static class Worker extends ScThread
    {
        private int         sint;
        private int         info;
        private long        timeStamp;
        private boolean     urgent;
        private SbbcIntHandler h;

        Worker(ThreadGroup baseGroup, SbbcIntHandler h, int sint, int info,
               boolean urgent, long timeStamp) {
            super(baseGroup, "Sint "+ sint);
            this.sint = sint;
            this.info = info;
            this.urgent = urgent;
            this.h = h;
            this.timeStamp = timeStamp;
        }

        public void run() {
            if (urgent) {
                h.handleUrgentMsg(sint, info, timeStamp);
            } else {
                h.handle(sint, info, timeStamp);
            }
        }
    }
}

/*
 * Drops idle connections using a timer task that runs once a minute and walks the connection list.
 * The idle limit comes from the NVCI key connection-timeout, or its default if unset, and a limit
 * of 0 means start never schedules the task. One static task instance is shared by all calls.
 * setTimeoutPeriod saves a new limit and starts or cancels the task when the limit moves to or
 * from 0. reconfig, registered with ConfigurationService, reapplies the stored value through that
 * same path.
 */
package sun.serengeti.console;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import sun.serengeti.Chassis;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.ScHpu;
import sun.serengeti.failover.ConfigurationService;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ScTimer;
import sun.serengeti.util.ScTimerTask;

/**
 * Periodic check for idle connections.  This service drops idle connections.
 */
public class ConnectionTimeoutService extends ScTimerTask {
    /**
     * Each construction of the task replaces this timer with a new ScTimer, so stop also leaves a
     * fresh timer for the next start.
     */
    private static ScTimer serviceThread;
    private static ConnectionTimeoutService serviceTask = new ConnectionTimeoutService();

    static {
        ConfigurationService.register("connection-timeout", new Runnable() {
            public void run() { reconfig(); }
        });
    }

    /**
     * This holds 60 times the value passed to setTimeoutPeriod. getTimeoutPeriod and the drop
     * message divide by 60 again, so setTimeoutPeriod(10) stores 600 and getTimeoutPeriod returns
     * 10.
     */
    private long timeout;

    /**
     * Default time period between checks for idle connections (in ms).
     */
    private static final long CHECK_FREQUENCY = 1000 * 60;

    private ConnectionTimeoutService() {
        serviceThread = new ScTimer("ConsoleTimeoutTimer");
        timeout = getNvciTimeoutValue();
    }
    
    private long getNvciTimeoutValue() {
        String timeoutStr = NvciHelper.getString("connection-timeout");
        if (timeoutStr == null) {
            timeoutStr = (String) NvciDefaults.findDefault("connection-timeout");
        }

        if (timeoutStr == null) {
            return 0;
        } else {
            // Long.decode also accepts 0x hex and leading-zero octal text. Malformed text throws
            // NumberFormatException.
            return Long.decode(timeoutStr).longValue();
        }
    }
    public static ScTimer getTimer() {
        return serviceThread;
    }

    public static synchronized void start() {
        if (serviceTask.timeout > 0) {
            // If schedule throws IllegalStateException, the task stays unscheduled and the caller
            // sees no error.
            try {
                serviceThread.schedule(serviceTask, 0, CHECK_FREQUENCY);
            } catch (IllegalStateException e) {
                // task could not be scheduled; leave it idle.
            }
        }
    }
    
    private static synchronized void stop() {
        serviceTask.cancel();
        
        // note that we need to create a new TimerTask object
        // because the old one cannot be reused.
        serviceTask = new ConnectionTimeoutService();
    }
    
    public static long getTimeoutPeriod() {
        return (serviceTask.timeout/60);
    }

    public static void reconfig() {
        // The stored value is divided by 60 because setTimeoutPeriod multiplies it by 60 again.
        setTimeoutPeriod(serviceTask.getNvciTimeoutValue()/60);
    }
    
    public static void setTimeoutPeriod(long timeoutMsec) {
        if (timeoutMsec < 0) {
            throw new IllegalArgumentException("Illegal timeout value: " + timeoutMsec);
        }
        
        timeoutMsec = timeoutMsec*60;
        
        //Save to NVCI
        NvciHelper.putObject("connection-timeout", new String("" + timeoutMsec));

        // Only a change between zero and nonzero starts or stops the task. Changing 5 to 10 just
        // updates the field, and the running task picks it up on its next pass.
        boolean startit = (serviceTask.timeout == 0) && (timeoutMsec != 0);
        boolean stopit = (serviceTask.timeout != 0) && (timeoutMsec == 0);
        serviceTask.timeout = timeoutMsec;
        if (startit) {
            start();
        } else if (stopit) {
            stop();
        }
    }
    
    public void run() {
        // Copying to a local makes one pass use a single limit, even if setTimeoutPeriod changes
        // the field during the pass.
        long timeout = this.timeout;
        
        // service is being stopped.
        if (timeout <= 0) {
            return;
        }
        
        for (Enumeration e = ScHpu.getConnections().elements(); e.hasMoreElements();) {
            try {
                Connection conn = (Connection) e.nextElement();
                            
                // A serial connection that is not attached to the platform shell is never dropped.
                // Every other connection is dropped once its idle time reaches the limit.
                if (conn.getIdleTime() >= timeout && !(conn.isSerialConnection() && (!conn.isConnectedToShell()))) {
                    conn.dropConnection(
                        Msg.getMessage("ConnectionTimeoutService.dropped", new Object[] {(new Long(timeout/60))}));
                } 
            } catch (NoSuchElementException nsee) {
                // Unlikely error.
                Chassis.logErrorSC("ConnectionTimeoutService: " + nsee);
                // The pass ends here, and the next scheduled run walks the list again.
                break;
            }
        }
    }
}

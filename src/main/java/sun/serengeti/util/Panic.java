// Fatal errors of the SC. console and log report the error (on the console, or in the SC log and
// on the console), then reboot the SC and never return. softwareError only reports.
package sun.serengeti.util;

import java.io.PrintStream;

import sun.serengeti.Chassis;
import sun.serengeti.Reboot;

public class Panic {
    /**
     * Exit status of the process when the panic reboot can't go through the board (for instance
     * when the native library didn't load).
     */
    public static final int EXIT_STATUS = 3;

    public static void console(String message) {
        console(null, message);
    }

    public static void console(Throwable t, String message) {
        // The report goes out first, because reboot never returns.
        toConsole(message, t, true);
        reboot();
    }

    public static void log(String message) {
        log(null, message);
    }

    public static void log(Throwable t, String message) {
        // The log gets only the message and the error's toString, with no stack trace; the console
        // copy below carries the trace.
        toLog(message, t);
        toConsole(message, t, true);
        reboot();
    }

    /**
     * Reports an error that the caller handles itself. With lowMemory (out of memory) only the
     * message and the error's name go to the console; otherwise also the stack trace and the log.
     */
    public static void softwareError(String message, Throwable t, boolean lowMemory) {
        if (lowMemory) {
            toConsole(message, t, false);
        } else {
            toLog(message, t);
            toConsole(message, t, true);
        }
    }

    private static void toConsole(String message, Throwable t, boolean trace) {
        PrintStream out = System.out;
        out.println(message);
        if (t != null) {
            if (trace)
                t.printStackTrace(out);
            else
                out.println(t);
        }
        // Flushed here, because the reboot that follows ends the process and anything still
        // buffered would be lost.
        out.flush();
    }

    private static void toLog(String message, Throwable t) {
        try {
            // With a Throwable the entry reads "message: " plus its toString, for example "disk
            // gone: java.io.IOException: no space".
            Chassis.logErrorSC((t == null) ? message : message + ": " + t);
        } catch (Throwable e) {
            // the log isn't up yet; the console still gets the report
        }
    }

    /**
     * Reboots through Reboot, without the orderly stop of the services; if that doesn't end the
     * process, ends it with EXIT_STATUS.
     */
    private static void reboot() {
        try {
            Reboot.reboot(true);
        } catch (Throwable e) {
            // no board reboot to be had
        }
        // Reached when Reboot.reboot returns or throws, so console and log never return to their
        // caller.
        System.exit(EXIT_STATUS);
    }
}

/*
 * Prints the status of the system controller: its slot, main or spare role, failover and clock
 * status, date and uptime, and version lines. Verbose or expert mode adds build, POST, boot-flag
 * and clock-source lines. On the spare the clock status is fetched from the main SC through the
 * failover interface, which is released in a finally block. printScUpTime, printDate and
 * printOneTimeZone format the time lines.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import sun.serengeti.BootFlags;
import sun.serengeti.ClockManager;
import sun.serengeti.ClockSource;
import sun.serengeti.CommException;
import sun.serengeti.ScDate;
import sun.serengeti.ScHpu;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.Util;
import sun.serengeti.Version;
import sun.serengeti.failover.FailoverBrain;
import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.Clock;

/**
 * implementation of CLI showsc command
 */
class CliShowSc extends CliCmd implements FailoverOps {

    private static final String NETWORK = "network";

    private static final String BOOTPARAMS = "bootparams";

    /**
     * invoke the showsc command
     * @param args command line arguments
     * @exception IOException if there is an error printing to an output stream.
     * @return status code indicating success or kind of failure.
     */
    int invoke(String[] args) throws IOException {

        GetOpt opt;
        int c;
        boolean verbose = false;

        // -v adds the build numbers, version string, time zone, POST level and clock source.
        opt = new GetOpt("h?v");

        while ((c = opt.getOpt(args)) !=  -1) {
            switch (c) {
                case 'v':           // more detail
                    verbose = true;

                    continue;

                case 'h':
                case '?':
                    help(true);
                    return 0;
                default:
                    usage();
                    return 7;
            }
        }

        if (args.length != opt.optind) {
            println(Msg.getMessage("share.noArg"));
            usage();

            return 6;
        }

        // Reading the slot id is the first output step; a CommException stops the command with
        // status 16 before anything else is printed.
        try {
            int     scSlotId = ScSbbcAsic.getInstance().getScSlotId();

            Object[]    messageParams = {"SSC" + scSlotId};

            println();
            println(Msg.getMessage("CliShowSc.slot", messageParams));
        } catch (CommException e) {
            println(Msg.getMessage("CliShowSc.commException"));

            return 16;
        }

        if (ScHpu.isMaster()) {
            println(Msg.getMessage("CliShowSc.main"));
        } else {
            println(Msg.getMessage("CliShowSc.spare"));
        }

        println(FailoverBrain.getStatusString());

        // The main SC reports clock status from ClockManager. A spare asks over the failover
        // interface and prints nothing for it when no interface is available or the remote call
        // throws RemoteException.
        if (ScHpu.isMaster()) {
            println(ClockManager.getStatusString());
        } else {
            FailoverThread  thread = FailoverThread.getInstance();

            try {
                FailoverInterface   inter = thread.getInterface();

                if (inter != null) {
                    try {
                        // ask the main SC for its full status
                        String  status   = (String) inter.execute(FO_GET_CLOCKFAIL_STATUS, null);

                        println(status);
                    } catch (RemoteException e) {
                        // status is not available; nothing is printed
                    }
                }
            } finally {
                // Runs whether or not execute succeeds, so the interface obtained from the thread
                // is always handed back.
                thread.releaseInterface();
            }
        }

        println();
        printDate(verbose);
    printScUpTime();

        println();
        println(Msg.getMessage("ScApp.version", new Object[] {Version.version, Version.build_string}));

        if (verbose) {
            println(Msg.getMessage("ScApp.versionBuild",
                                   new Object[] {Integer.toString(Version.main_build),
                                                 Integer.toString(Version.variant_build)}));
            println(Msg.getMessage("ScApp.versionString", new Object[] {Version.version_string}));
        }

        int     rev = Util.getVxWorksInterfaceRev();

        println(Msg.getMessage("ScApp.vxworks", new Object[] {new Integer(rev)}));

        if (shell.isExpertMode()) {
            println();
            println(Msg.getMessage("CliShowSc.workspace", new Object[] {Version.workspace}));
            println(Msg.getMessage("CliShowSc.buildDate", new Object[] {Version.date}));
        }

        if (verbose) {
            println();
            println(Msg.getMessage("ScApp.scPost", new Object[] {BootFlags.getPostLevel()}));

            if (shell.isExpertMode()) {
                // Boot flags are printed in hexadecimal, and only in expert mode.
                println(Msg.getMessage("CliShowBox.bootFlags", new Object[] {Integer.toHexString(BootFlags.getBootFlags())}));
            }

            println();
            println(Msg.getMessage("CliClock.selected", new Object[] {ClockSource.getClockString()}));
        }

        println();

        return 0;
    }


    void printScUpTime() throws IOException
    {
        StringBuffer    buffer = new StringBuffer();
        // Uptime in seconds is the tick count divided by the tick rate, truncated to int, then
        // split by successive division and remainder. For 90061 seconds, 90061/86400 gives 1 day,
        // the remainder 3661 gives 1 hour, 61 gives 1 minute and 1 second is left, each printed
        // with its singular message. Units equal to zero are left out, so an uptime under one
        // second prints only the label.
        int             uptime = (int) (Clock.getTick() / Clock.getTickRate());

        int     days  = uptime / ( 24 * 3600);
        uptime        %= 24 * 3600;
        int     hours = uptime / (      3600);
        uptime        %=      3600;
        int     minutes = uptime / (        60);
        uptime          %=        60;
        int     seconds = uptime;

        buffer.append(Msg.getMessage("CliShowSc.uptime") + " ");

        if (days == 1) {
        buffer.append(Msg.getMessage("CliShowSc.1day") + " ");
        } else if (days > 1) {
        buffer.append(Msg.getMessage("CliShowSc.days", new Object[] {Integer.toString(days)}) + " ");
        }

        if (hours == 1) {
        buffer.append(Msg.getMessage("CliShowSc.1hour") + " ");
        } else if (hours > 1) {
        buffer.append(Msg.getMessage("CliShowSc.hours", new Object[] {Integer.toString(hours)}) + " ");
        }

        if (minutes == 1) {
        buffer.append(Msg.getMessage("CliShowSc.1minute") + " ");
        } else if (minutes > 1) {
        buffer.append(Msg.getMessage("CliShowSc.minutes", new Object[] {Integer.toString(minutes)}) + " ");
        }

        if (seconds == 1) {
        buffer.append(Msg.getMessage("CliShowSc.1second") + " ");
        } else if (seconds > 1) {
        buffer.append(Msg.getMessage("CliShowSc.seconds", new Object[] {Integer.toString(seconds)}) + " ");
        }

        println(buffer.toString());
    }

    private void printDate(boolean flag) throws IOException {
        // A domain shell shows its domain's time in the domain's format; otherwise the current
        // time is shown in the SC format from ScDate. With the flag set, the zone of that same
        // format is printed.
        Date    date = isDomainShell() ? myDomain().getTime() : new Date();
        DateFormat  format;

        if (isDomainShell()) {
            format = myDomain().getDateFormat();
        } else {
            format = ScDate.getDateFormat();
        }

        println(Msg.getMessage("CliShowSc.date", new Object[] {format.format(date)}));

        if (flag) {
            printOneTimeZone(format.getTimeZone());
        }
    }

    private void printOneTimeZone(TimeZone timezone) throws IOException {
        StringBuffer    buffer = new StringBuffer();
        String      displayName = timezone.getDisplayName();

        // IDs longer than four characters get a 30-column field and shorter ones a 5-column field,
        // e.g. PST uses the narrow field. The raw offset from CliDate.getGMT follows in 10
        // columns, then the display name in 25 columns only when it does not start with GMT.
        if (timezone.getID().length() > 4) {
            buffer.append(SpFmtPrint.printString("%-30", timezone.getID()));
        } else {
            buffer.append(SpFmtPrint.printString("%-5", timezone.getID()));
        }

        buffer.append(SpFmtPrint.printString("%-10", CliDate.getGMT(timezone.getRawOffset())));

        if (!displayName.startsWith("GMT")) {
            buffer.append(SpFmtPrint.printString("%-25", displayName));
        }

        if (buffer.length() > 0) {
            println(Msg.getMessage("CliShowSc.tz", new Object[] {buffer}));
        }
    }

}

/*
 * Implements the showdate and setdate commands and chooses between them by the command name.
 * showdate prints the current date for this shell's domain, for -d domains (master only) or for no
 * domain, or lists time zones when -t is given. setdate first applies any -t zone, then sets the
 * clock from a remote host (-r) or from a date argument, and finally prints the resulting date. A
 * domain shell changes only its own domain's clock and zone, while the platform shell changes the
 * system date, the JVM default zone and the logger zone.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.Logger;
import sun.serengeti.NvciHelper;
import sun.serengeti.ScDate;
import sun.serengeti.ScHpu;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.failover.FailoverBrain;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Sort;

class CliDate extends CliCmd {

    CliDate() {}

    // Dispatch to the appropriate command.
    int invoke(String [] argv)
      throws IOException
    {
        // name holds the command name this object was invoked as; any other name returns 3.
        if(name.equals("setdate"))
            return setDate(argv);
        else
            if(name.equals("showdate"))
                return showDate(argv);
        return 3;
    }

    private int showDate(String [] argv)
      throws IOException
    {
        GetOpt go;
        int optchar;
        boolean verbose = false;
        boolean dtimezone = false;
        Vector domains = new Vector();

        // The platform shell starts with an empty list, which means its own clock; a domain shell
        // always includes its own domain before any options are read.
        if (isPlatformShell())
            go = new GetOpt("d:h?tv");
        else {
            go = new GetOpt("h?tv");
            // add current domain to arg list
            domains.addElement(myDomain());
        }

        while ((optchar = go.getOpt(argv)) != -1) {
            switch(optchar) {
                case 't':   dtimezone = true;
                    break;

                case 'v':   verbose = true;
                    break;

                case 'd':
                    {
                        // Domain times can be read only on the master, so -d fails with 7
                        // elsewhere.
                        if (!ScHpu.isMaster()) {
                            println(Msg.getMessage("CliDate.domainsTimeNotAvail")); // not in local level
                            return 7;
                        }

                        Domain domain;

                        if ((domain = parseDomain(go.optarg)) == null)
                            return 10;
                        domains.addElement(domain);
                    }
                    break;

                case 'h':
                case '?':   help(true);
                    return 0;

                default:    usage();
                    return 7;
            }
        }

        int nrem = argv.length - go.optind;
        if (nrem != 0) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }

        // Now print date and timezone.
        if(dtimezone) {
            printTimeZones(verbose);  // lets be helpful
        }
        else if(domains.size() != 0) {
            for(Enumeration e = domains.elements(); e.hasMoreElements();) {
                Domain dom = (Domain) e.nextElement();
                printDate(verbose, dom);
            }
        } else
            printDate(verbose, null);
        return 0;
    }

    private int setDate(String [] argv)
      throws IOException
    {
        int rdate = 0;
        boolean rdate_info = false;
        String rdate_host = null;
        String timezone = null;
        int nexp;
        GetOpt go = new GetOpt("h?r:t:v");

        int optchar;
        while ((optchar = go.getOpt(argv)) != -1) {
            switch(optchar) {
                case 'r':
                    rdate = 1;
                    rdate_host = go.optarg;
                    break;

                case 't':
                    timezone = go.optarg;
                    break;

                case 'v':
                    rdate_info = true;
                    break;

                case 'h':
                case '?':
                    help(true);
                    return 0;

                default:
                    usage();
                    return 7;
            }
        }

        // A date argument is required unless -r or -t is given; more than one leftover argument is
        // always rejected.
        nexp = 1;
        if (rdate != 0 || timezone != null)
            nexp = 0;	// no date argument required

        int nrem = argv.length - go.optind;
        if (nrem < nexp) {
            println(Msg.getMessage("share.arg"));
            usage();
            return 6;
        }
        else if (nrem > 1) {
            println(Msg.getMessage("share.manyArg"));
            usage();
            return 6;
        }

        // -r and an explicit date cannot both be given.
        if (rdate != 0 && nrem != 0) {
            println(Msg.getMessage("CliDate.combo"));
            usage();
            return 6;
        }

        // is the host on active boot?
        if (timezone != null && nrem == 1 && isDomainShell()) {
            if((myDomain().isActiveBooted())) {
                println(Msg.getMessage("InvalidOperation.setDate"));
                return 5;
            }
        }

        // Is failover enabled and we're not master?
        if (timezone != null) {
            FailoverBrain brain = FailoverThread.getInstance().getBrain();
            if (!ScHpu.isMaster() && brain.isEnabled()) {
                println(Msg.getMessage("share.mirrored"));
                return 0;
            }
            // An unknown zone id returns 8, after the zone list has been printed.
            if (!setTimeZone(timezone, rdate_info))
                return 8;
        }

        try {

            // -r wins over a date argument. A failed remote read returns 12, but any zone set
            // above stays set.
            if (rdate != 0) {
                if (rdate(rdate_host) == false)
                    return 12;
            } else if (nrem == 1) {
                try {
                    // A malformed or out-of-range date returns 8, and a refused clock change
                    // (InvalidOperationException) returns 5.
                    Date date = parseDate(argv[go.optind]);
                    setTime(date);
                } catch (NumberFormatException e) {
                    println(Msg.getMessage("CliDate.badDate"));
                    usage();
                    return 8;
                }
            }

        } catch (InvalidOperationException e) {
            println (e.toString());
            return 5;
        }

        // show the resulting date
        printDate(rdate_info, myDomain());

        return 0;
    }

    private void printDate(boolean showDefaultProperties, Domain domain)
      throws IOException
    {
        Date now;
        DateFormat fmt;

        // A null domain uses the local clock and the ScDate format; otherwise both come from the
        // domain.
        now = ((domain != null) ? domain.getTime() : new Date());
        fmt = (domain != null) ? domain.getDateFormat() : ScDate.getDateFormat();
        println(fmt.format(now));

        if (showDefaultProperties)
            printOneTimeZone(fmt.getTimeZone());
    }

    /**
     * Resolves the host, asks ScDate.getDate for its time and applies it through setTime. It
     * prints a message and returns false if the host does not resolve, no date comes back or a
     * socket error occurs. InvalidOperationException from setTime reaches setDate.
     */
    private boolean rdate(String host)
      throws IOException, InvalidOperationException
    {
        try {
            InetAddress addr = InetAddress.getByName(host);

            if (addr == null) {
                println(Msg.getMessage("CliDate.badHost", new Object[] {host}));
                return false;
            }

            Date date = ScDate.getDate(addr);
            if (date == null) {
                println(Msg.getMessage("CliDate.badServer", new Object[] {host}));
                return false;
            }
            setTime(date);

        } catch (UnknownHostException e) {
            println(Msg.getMessage("CliDate.badHost", new Object[] {host}));
            return false;
        } catch (SocketException e) {
            println(Msg.getMessage("CliDate.noSocket", new Object[] {e}));
            return false;
        }

        return true;
    }

    /**
     * A domain shell sets its own domain's clock; the platform shell sets the system date through
     * ScDate.
     */
    private void setTime(Date date)
      throws InvalidOperationException
    {
        if (isDomainShell()) {
            Domain me = myDomain();
            me.setTime(date);

        } else
            ScDate.setDate(date);
    }

    /**
     * Accepts the id as typed and otherwise tries it in upper case, so "pst" becomes "PST" if that
     * is valid. If neither form is valid, it lists the zones and returns false. In a domain shell
     * the zone goes into the domain's date format and its NVCI "timezone" entry; otherwise it
     * becomes the JVM default, the ScDate and Logger zone, and the global NVCI "timezone" entry.
     */
    private boolean setTimeZone(String tzId, boolean verbose)
      throws IOException
    {
        if (!ScDate.isValidTimeZone(tzId)) {
                if (!ScDate.isValidTimeZone(tzId.toUpperCase())) {
                    println(Msg.getMessage("CliDate.badTimezone", new Object[] {tzId}));
                    printTimeZones(verbose);
                    return false;
                } else {
                    tzId = tzId.toUpperCase();
                }
        }

        TimeZone tz = TimeZone.getTimeZone(tzId);

        if (isDomainShell()) {
            Domain me = myDomain();
            DateFormat df = me.getDateFormat();

            // make both match
            df.setTimeZone(tz);
            NvciHelper.putObject(me, "timezone", tzId);

        } else {
            TimeZone.setDefault(tz);
            ScDate.setTimeZone(tz);
            Logger.setTimeZone(tz);
            NvciHelper.putObject("timezone", tzId);

        }
        return true;
    }

    /**
     * Prints the sorted zone ids: ids of up to 4 characters always, and longer ids only when
     * verbose.
     */
    private void printTimeZones(boolean verbose)
      throws IOException
    {
        String [] tzs = java.util.TimeZone.getAvailableIDs();

        Sort.Qsort(tzs);	/* for readability */

        /* dump the short ids (up to 4 characters) first; these
           * are assumed to be plain timezone names, while longer
           * ones are regions - but it loosely works
           */
        println();
        for (int ii = 0; ii < tzs.length; ii++) {
            TimeZone tz = TimeZone.getTimeZone(tzs[ii]);
            if (tzs[ii].length() <= 4) {
                printOneTimeZone(tz);
            }
        }

        if (verbose) {
            println();
            for (int ii = 0; ii < tzs.length; ii++) {
                TimeZone tz = TimeZone.getTimeZone(tzs[ii]);
                if (tzs[ii].length() > 4) {
                    printOneTimeZone(tz);
                }
            }
        }
        println();
    }

    /**
     * One line per zone: the id padded to 5 or 30 characters, the offset from getGMT, and then the
     * display name unless that name starts with "GMT".
     */
    private void printOneTimeZone(TimeZone tz)
      throws IOException
    {
        StringBuffer sb = new StringBuffer();
        String name = tz.getDisplayName();

        if (tz.getID().length() > 4)
            sb.append(SpFmtPrint.printString("%-30", tz.getID()));
        else
            sb.append(SpFmtPrint.printString("%-5", tz.getID()));

        sb.append(SpFmtPrint.printString("%-10", getGMT(tz.getRawOffset())));

        // a generic "GMT..." description adds nothing to the offset column
        if (!name.startsWith("GMT"))
            sb.append(SpFmtPrint.printString("%-25", name));

        if (sb.length() > 0)
            println(sb);
    }

    /**
     * Turns a millisecond offset into "GMT" plus hours, with trailing zeros removed. For example,
     * -18000000 becomes -5.0000000000 (scale 10, rounding mode 1 is ROUND_DOWN), and the loop
     * lowers the scale to 0, giving "GMT-5". The value 19800000 becomes 5.5000000000; scale 1
     * works but scale 0 throws, so it stays 5.5 and gives "GMT+5.5".
     */
    public static String getGMT(int ms) {
        final BigDecimal msPerHour = BigDecimal.valueOf(3600000L);

        final BigDecimal bd = BigDecimal.valueOf(ms);
        BigDecimal hours = bd.setScale(10).divide(msPerHour, 1); // info is all in milliseconds

        // reduce the scale as far as possible without losing precision
        int scale = hours.scale();
        // Each pass tries one smaller scale. ROUND_UNNECESSARY throws as soon as a nonzero digit
        // would be lost, which ends the loop and keeps the last scale that worked.
        for (boolean overflow = false ; scale >= 0 && overflow == false ; --scale)
            try {
                hours = hours.setScale(scale, BigDecimal.ROUND_UNNECESSARY);
            } catch (ArithmeticException ae) {
                overflow = true;
                // scale is required to be positive or 0, so
                //   the final result is never scaled below 0
            }

        // The GMT zone's id is the text "GMT".
        String gmt = TimeZone.getTimeZone("GMT").getID();

        // A "+" is added when the integer part is not negative; a negative value already carries
        // "-" in its toString().
        if (hours.intValue() >= 0)
            gmt += "+";

        gmt += hours;
        return gmt;
    }

    // accepts HHMM, mmddHHMM, mmddHHMMyy or mmddHHMMyyyy, optionally followed by .SS
    private Date parseDate(String datestr)
      throws NumberFormatException, IOException
    {
        // Fields that the input does not give (year, and the month and day for the HHMM form) keep
        // whatever values this calendar already holds.
        int year = 0;
        int sec = 0;
        Calendar cal = null;
        if (isDomainShell())
            cal = myDomain().getDateFormat().getCalendar();
        else
            cal = ScDate.getDateFormat().getCalendar();

        // An optional ".SS" suffix is split off first and must be 0 to 59; without it, seconds are
        // set to 0.
        int epos = datestr.indexOf('.');
        if (epos != -1) {
            String ss = datestr.substring(epos + 1);
            datestr = datestr.substring(0, epos);
            sec = Integer.parseInt(ss);
            if (sec < 0 || sec > 59)
                throw new NumberFormatException();
        }

        cal.set(Calendar.SECOND, sec);

        // The length left after removing the seconds picks the form: 4 or 8 digits have no year,
        // while 10 or 12 digits carry a 2- or 4-digit year at the end that is stripped here.
        switch (datestr.length()) {
            case 4:
            case 8:
                /* no year given */
                break;

            case 10:
                {
                    /* two-digit year at the end */
                    String yy = datestr.substring(8);
                    datestr = datestr.substring(0, 8);
                    int val = Integer.parseInt(yy);
                    // A two-digit year below MIN_YEAR_2 is placed in the 2000s and any other in
                    // the 1900s. The result must then fall within MIN_YEAR_4 to MAX_YEAR_4.
                    year = val + (val < MIN_YEAR_2 ? 2000 : 1900);
                    if (year < MIN_YEAR_4 || year > MAX_YEAR_4) {
                        println(Msg.getMessage("CliDate.unreasonableDate", new Object[] {Integer.toString(year), Integer.toString(MIN_YEAR_4), Integer.toString(MAX_YEAR_4)}));
                        throw new NumberFormatException();
                    }
                    cal.set(Calendar.YEAR, year);
                }
                break;

            case 12:
                {
                    /* full year at the end */
                    String yyyy = datestr.substring(8);
                    datestr = datestr.substring(0, 8);
                    year = Integer.parseInt(yyyy);
                    if (year < MIN_YEAR_4 || year > MAX_YEAR_4) {
                        println(Msg.getMessage("CliDate.unreasonableDate", new Object[] {Integer.toString(year), Integer.toString(MIN_YEAR_4), Integer.toString(MAX_YEAR_4)}));
                        throw new NumberFormatException();
                    }
                    cal.set(Calendar.YEAR, year);
                }
                break;

            default:
                throw new NumberFormatException();
        }

        // The remaining 4 or 8 digits are read in pairs from the right as minute, hour, day and
        // month. For example, "03151430" gives minute 30, hour 14, day 15 and month 03, which is
        // Calendar month 2.
        int len = datestr.length();
        int ii;
        for (ii = 0; len > 0; ii++) {
            int val, min, max;
            String tok = datestr.substring(len - 2);
            datestr = datestr.substring(0, len - 2);
            len = datestr.length();

            val = Integer.parseInt(tok);

            int field;
            switch (ii) {
                case 0:
                    field = Calendar.MINUTE;
                    min = 0;
                    max = 59;
                    break;
                case 1:
                    field = Calendar.HOUR_OF_DAY;
                    // Hour 24 is accepted as midnight.
                    if (val == 24) val = 0;
                    min = 0;
                    max = 23;
                    break;
                case 2:
                    field = Calendar.DAY_OF_MONTH;
                    min = 1;
                    max = 31;
                    break;
                case 3:
                    field = Calendar.MONTH;
                    val--;  /* convert to Java month */
                    min = 0;
                    max = 11;
                    break;
                default:
                    throw new NumberFormatException();
            }
            // Each field has a fixed range; the day is checked only against 1 to 31, not against
            // the length of the month.
            if (val < min || val > max)
                throw new NumberFormatException();
            cal.set(field, val);
        }

        return cal.getTime();
    }
}

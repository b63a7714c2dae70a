/*
 * Prints a table of console connections. It parses the options, prints the column headings and
 * dash underlines, then makes one pass over ScHpu.getConnections() for each chosen domain and
 * prints a row for each connection whose endpoint matches that domain's tag. The widths in
 * colWidth drive both the format strings and where long host names are cut and wrapped. It returns
 * 0 on success, 10 for a bad domain, 7 for an unknown option and 6 for trailing arguments.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.ScHpu;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.console.Connection;
import sun.serengeti.text.Msg;

// builtin command to display connected users

class CliConnections extends CliCmd {

    /**
     * Widths of the id, host, idle, on and to columns. The dash underline for each column is one
     * shorter than its width, which leaves a single space between columns, and a host name is cut
     * at width minus one (29 characters).
     */
    static final int colWidth[] = { 4, 30, 10, 15, 15 };

    /**
     * Left-justified string formats built from colWidth, for example "%-30s" for the host column.
     */
    static final String colFormat[] = {
        "%-" + colWidth[0] + "s",
        "%-" + colWidth[1] + "s",
        "%-" + colWidth[2] + "s",
        "%-" + colWidth[3] + "s",
        "%-" + colWidth[4] + "s",
    };

    // constructor
    CliConnections() {
    }

    int invoke(String [] argv)
      throws IOException
    {
        GetOpt go = null;
        int optchar;
        // The list starts with this shell's own domain, which may be null; a null entry means no
        // endpoint filter, so every connection is listed.
        Vector domains = new Vector();
        domains.addElement(myDomain());

        // Only the platform shell accepts -d to pick domains.
        if (isPlatformShell())
            go = new GetOpt("d:h?");
        else
            go = new GetOpt("h?");

        while ((optchar = go.getOpt(argv)) != -1) {
            switch(optchar) {
                case 'd':
                    {
                        Domain domain;
                        if ((domain = parseDomain(go.optarg)) == null)
                            return 10;
                        // If the first entry is still the null placeholder, the first -d replaces
                        // it so the unfiltered pass is dropped; later -d values each add a
                        // separate pass.
                        if(domains.elementAt(0) == null)
                            domains.setElementAt(domain, 0);
                        else
                            domains.addElement(domain);
                    }
                    break;

                case '?':
                case 'h':
                    help(true);
                    return 0;
                default:
                    usage();
                    return 7;
            }
        }

        // any trailing arguments are an error
        if (argv.length != go.optind) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }

        // go ahead and print connections
        println();

        // column headings
        StringBuffer line;
        line = new StringBuffer();
        line.append(SpFmtPrint.printString(colFormat[0], Msg.getMessage("CliConnections.Id")));
        line.append(SpFmtPrint.printString(colFormat[1], Msg.getMessage("CliConnections.Host")));
        line.append(SpFmtPrint.printString(colFormat[2], Msg.getMessage("CliConnections.Idle")));
        line.append(SpFmtPrint.printString(colFormat[3], Msg.getMessage("CliConnections.On")));
        line.append(SpFmtPrint.printString(colFormat[4], Msg.getMessage("CliConnections.To")));
        println(line.toString());
        line.setLength(0);

        // underlines
        line.append(SpFmtPrint.printString(colFormat[0], makeDashes(colWidth[0] - 1)));
        line.append(SpFmtPrint.printString(colFormat[1], makeDashes(colWidth[1] - 1)));
        line.append(SpFmtPrint.printString(colFormat[2], makeDashes(colWidth[2] - 1)));
        line.append(SpFmtPrint.printString(colFormat[3], makeDashes(colWidth[3] - 1)));
        line.append(SpFmtPrint.printString(colFormat[4], makeDashes(colWidth[4] - 1)));
        println(line.toString());

        // The session list is fetched once and scanned again for each domain in the list.
        Vector sessions = ScHpu.getConnections();
        for(Enumeration e = domains.elements(); e.hasMoreElements();) {
            Domain domain = (Domain) e.nextElement();
            // now print each session
            for (int i = 0; i < sessions.size(); i++) {
                Connection con = (Connection) sessions.elementAt(i);
                String to = con.getEndpoint();
                // A null domain matches every connection; otherwise the connection's endpoint must
                // equal the domain tag exactly.
                if(domain == null || (domain.getTag().equals(to))) {
                    // who's logged on here
                    String who = con.getHostName();

                    // remainder of a host name too long for its column
                    String rest = null;

                    // idle time
                    String idle = idleTime((int) con.getIdleTime());

                    // time of connection
                    Date on = new java.util.Date(con.getConnectTime());

                    // reset the line
                    line.setLength(0);
                    // The id is right-aligned in width 3 (format "%3d"), and the explicit space
                    // below pads it to the 4-character column.
                    line.append(SpFmtPrint.printInt(new StringBuffer().append("%").append(colWidth[0]-1).append("d").toString(), con.getConnectionId()));
                    line.append(" ");

                    int wraplen;
                    // A host name longer than 29 characters puts its first 29 characters in the
                    // column and keeps the rest for later lines; a 35-character name leaves 6
                    // characters in rest.
                    if (who.length() > (colWidth[1] - 1)) {
                        wraplen = colWidth[1] - 1;
                        line.append(SpFmtPrint.printString(colFormat[1], who.substring(0, wraplen)));
                        rest = who.substring(wraplen);
                    }
                    else {
                        line.append(SpFmtPrint.printString(colFormat[1], who));
                    }

                    line.append(SpFmtPrint.printString(colFormat[2], (idle)));
                    // Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 4
                    // to 16 keep "MMM dd HH:mm", for example "Jan 05 14:30".
                    line.append(SpFmtPrint.printString(colFormat[3], (on.toString()).substring(4, 16)));

                    // who's on the other end
                    if(to.equals("-") || to.equals(Msg.getMessage("CliConnections.platform")) || to.equals(Msg.getMessage("CliConnections.menu")))
                        line.append(SpFmtPrint.printString(colFormat[4], to));
                    else
                        line.append(SpFmtPrint.printString(colFormat[4], Msg.getMessage("CliConnections.domain", new Object[] {to})));
                    println(line.toString());
                    // The overflow of the host name is printed under the host column, which starts
                    // after the id column's width.
                    if (rest != null) {
                        // print the rest of the host name on following lines
                        printRemainingColumn(rest, colWidth[1], colWidth[0]);
                    }
                }
            }
        }
        println();
        return 0;
    }

    /**
     * Treats the value as seconds. Under 60 gives "-"; otherwise it gives "[days+]HH:MM" with the
     * seconds dropped. For example, 90061 gives 1 day with 3661 left, which is 1 hour and 61
     * seconds, which is 1 minute, so the result is "1+01:01".
     */
    private String idleTime(int idle) {
        if (idle < 60) return "-";

        int days = idle / 86400;
        idle %= 86400;

        int hrs = idle / 3600;
        idle %= 3600;

        int min = idle / 60;
        int sec = idle % 60;

        StringBuffer result = new StringBuffer();
        if (days > 0)
            result.append(days + "+");
        if (hrs < 10)
            result.append("0");
        result.append(hrs);
        result.append(":");
        if (min < 10)
            result.append("0");
        result.append(min);
        return result.toString();
    }
}

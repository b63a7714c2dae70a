/*
 * Prints the log message buffer for domains: in a domain shell for the first domain entry, and
 * otherwise for each domain collected with -d, or for buffer 0 when entry 0 is still null. -d is
 * offered only in the platform shell on the master SC, and no operands are accepted.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.Logger;
import sun.serengeti.ScHpu;
import sun.serengeti.text.Msg;

/**
 * implementation of CLI showlogs command
 */
class CliShowLogs extends CliCmd {

    /**
     * invoke the showlogs command
     * @param args command line arguments
     * @exception IOException if there is an error printing to an output stream.
     * @return status code indicating success or kind of failure.
     */
    int invoke(String[] args) throws IOException {

        GetOpt opt;
        int c;
        Domain  domain;
        Vector  vector = new Vector();

        // Entry 0 is the shell's domain, possibly null; the first -d replaces a null entry and
        // later ones are appended.
        vector.addElement(myDomain());

        if (isPlatformShell() && ScHpu.isMaster())
            opt = new GetOpt("d:h?v");
        else
            opt = new GetOpt("h?v");

        while ((c = opt.getOpt(args)) != -1) {
            switch (c) {

                case 'd':
                    domain = parseDomain(opt.optarg);

                    if (domain == null) {
                        return 10;
                    }

                    if (vector.elementAt(0) == null) {
                        vector.setElementAt(domain, 0);
                    } else {
                        vector.addElement(domain);
                    }

                    continue;
                case 'v':       // accepted, has no effect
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

        // Any operand gives status 6 after the message and usage.
        if (args.length != opt.optind) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }
        println();

        if (isDomainShell()) {
            // In a domain shell only entry 0's buffer is printed, with no domain heading.
            println(Logger.getMessageBuffer(((Domain) vector.elementAt(0)).getDomainId()));
        } else {

            if (vector.elementAt(0) == null) {
                // With no domain selected, buffer 0 is printed without a domain heading.
                println(Logger.getMessageBuffer(0));
            } else {

                Enumeration enumeration = vector.elements();

                while (enumeration.hasMoreElements()) {
                    domain = (Domain) enumeration.nextElement();

                    if (domain != null) {
                        println("Domain: " + domain.getTag());
                    }

                    println(Logger.getMessageBuffer(domain.getDomainId()));
                }
            }
        }

        return 0;
    }
}

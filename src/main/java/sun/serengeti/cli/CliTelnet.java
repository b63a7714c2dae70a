/*
 * Implements two commands in one class, chosen by the command name. console attaches to a domain's
 * console through a Telnet session on a port derived from the domain index, and telnet opens a
 * session to a host and port taken from the positional arguments. Both parse options with GetOpt
 * and print help for -h or -?. Problems map to distinct return codes: 6 wrong argument count, 7
 * unknown option, 10 bad domain, 12 bad host or port, 13 console busy.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Domain;
import sun.serengeti.console.Telnet;
import sun.serengeti.text.Msg;

class CliTelnet extends CliCmd {

    int invoke(String[] argv) throws IOException {

        if (name.equals("console")) {

            return console(argv);

        } else if (name.equals("telnet")) {

            return telnet(argv);

        } else {

            // Any other registered name ends with 3.
            return 3;

        }

    }

    private int console(String[] argv) throws IOException {

        Domain domain = null;
        int c;
        GetOpt go = new GetOpt("d:h?");

        while ((c = go.getOpt(argv)) != -1) {

            switch (c) {

            case 'd':
                // -d may appear only once; a second one returns 7 before its value is parsed.
                if (domain != null) {
                    println(Msg.getMessage("share.optionDupNotAllowed",
                                           new Object[] {"-d"}));
                    return 7;
                }
                domain = parseDomain(go.optarg);
                // A null from parseDomain ends the command with 10, with no message printed here.
                if (domain == null) {
                    return 10;
                }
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

        /*
         * There are two ways to specify the domain. Either '-d <domain>'
         * or just '<domain>'
         */
        if (domain == null) {
            if (argv.length - go.optind != 1) {
                println(Msg.getMessage("share.wrongArg"));
                usage();
                return 6;
            }

            domain = parseDomain(argv[go.optind]);
            if (domain == null) {
                return 10;
            }

        } else {
            if (argv.length - go.optind != 0) {
                println(Msg.getMessage("share.wrongArg"));
                usage();
                return 6;
            }
        }

        if (domain == null) {
            println(Msg.getMessage("share.badDomain",
                                   new Object[] {argv[go.optind]}));
            return 10;
        }

        // Each domain gets its own port: index 0 maps to 5001 and index 3 maps to 5004.
        int port = 5001 + domain.getDomainIndex();
        try {

            new Telnet(myShell().io, port).doit();

        } catch (IllegalArgumentException e) {

            println(Msg.getMessage("share.badDomain",
                                   new Object[] {argv[go.optind]}));
            return 10;

        } catch (IOException e) {

            // An IOException from the session is reported as too many connections and yields 13.
            println(Msg.getMessage("TelnetProtocol.tooMany"));
            return 13;

        }

        return 0;
    }

    private int telnet(String[] argv) throws IOException {

        String host = null;
        // The port stays 23 unless a second argument supplies one.
        int port = 23;
        int c;
        GetOpt go = new GetOpt("h?");

        if ((c = go.getOpt(argv)) == -1) {

            switch (argv.length - go.optind) {

                case 3:

                    // host is left unset
                    break;

                // With two arguments the port is parsed first, then control falls through to case
                // 1 to take the host, so "h 8080" sets port 8080 and host h.
                case 2:

                    try {

                        port = Integer.parseInt(argv[go.optind + 1]);

                    } catch (NumberFormatException e) {

                        println(Msg.getMessage("share.badPort",
                                               new Object[] {argv[go.optind + 1]}));
                        return 12;

                    }


                case 1:

                    host = argv[go.optind];
                    break;

                // Zero arguments, or more than three, are rejected with 6.
                default:

                    println(Msg.getMessage("share.wrongArg"));
                    usage();
                    return 6;

            }

            try {

                new Telnet(myShell().io, host, port).doit();

            } catch (IllegalArgumentException e) {

                println(Msg.getMessage("share.badHost",
                                       new Object[] {argv[go.optind]}));
                return 12;

            }


        } else {

            // Only the first option is looked at; -h prints help and returns 0 without connecting.
            switch (c) {

                case 'h':
                case '?':
                    help(true);
                    break;

                default:
                    usage();
                    return 7;

            }

        }

        return 0;

    }

}

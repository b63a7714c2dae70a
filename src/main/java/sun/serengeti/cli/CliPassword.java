/*
 * Sets a password for the platform or for one domain, then hands the prompting to
 * Password.setPassword on the shell's io. The target is chosen from the shell kind, the -d option
 * or one positional domain argument. The -d option is only recognised in a platform shell; in a
 * domain shell the shell's own domain is the target. Domain passwords are only set when
 * ScHpu.isMaster() is true; otherwise the command prints an error and returns 14.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Domain;
import sun.serengeti.ScHpu;
import sun.serengeti.text.Msg;

/**
 *
 * Set the platform or domain password.
 *
 */

class CliPassword extends CliCmd
{

    int
    invoke(String arg[])
            throws IOException
    {

        // mydom starts as the shell's own domain; a non-null value here makes a later -d be
        // rejected as a duplicate with status 7.
        Domain mydom = myDomain();
        SpShell myshell = myShell();
        boolean dArg = false;

        GetOpt opts;

        /* parse command line options at the platform level only */
        if (isPlatformShell())
            opts = new GetOpt("d:h?");
        else
            opts = new GetOpt("h?");

        for (int c; (c = opts.getOpt(arg)) != -1;) {
            switch (c) {
                case 'h':
                case '?':
                    help(true);
                    return 0;

                case 'd':       // domain mask
                    if (mydom != null) {
                        println(Msg.getMessage(
                                "share.optionDupNotAllowed",
                                new Object[] { "-d" }
                        ));
                        return 7;
                    }
                    mydom = parseDomain(opts.optarg);
                    // parseDomain() prints any error messages
                    if (mydom == null) {
                        return 10;
                    }
                    dArg = true;
                    break;

                default:
                    usage();
                    return 7;
            }
        }

        int nargs = arg.length - opts.optind;
        switch (nargs) {
            case 0:
                // With no positional argument, a domain shell or a -d option targets mydom;
                // otherwise the platform password is set through the two-argument overload.
                if (isDomainShell() || dArg) {
                    if (ScHpu.isMaster()) {
                        //sets password for current domain
                        Password.setPassword(mydom, myshell.io, isPlatformShell());
                    } else {
                        println(Msg.getMessage("share.unsupportedSlave"));
                        return 14;
                    }
                } else {
                    //sets password for platform
                    Password.setPassword(null, myshell.io);
                }
                break;
            case 1:
                if (isDomainShell()) {
                    println(Msg.getMessage("share.manyArg"));
                    usage();
                    return 6;
                }
                if (dArg) {
                    println(Msg.getMessage("share.manyArg"));
                    usage();
                    return 6;
                }
                //sets password for selected domain
                if (mydom == null) {
                    // The single positional argument names the domain; as with -d, parseDomain
                    // reports any error itself, and a null result ends the command with 10.
                    mydom = parseDomain(arg[opts.optind]);
                    if (mydom == null) {
                        return 10;
                    }
                }
                if (ScHpu.isMaster()) {
                    Password.setPassword(mydom, myshell.io, isPlatformShell());
                } else {
                    println(Msg.getMessage("share.unsupportedSlave"));
                    return 14;
                }
                break;
            default:
                println(Msg.getMessage("share.manyArg"));
                usage();
                return 6;
        }

        return 0;
    }
}

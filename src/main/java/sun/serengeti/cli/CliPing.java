/*
 * Checks whether one host answers by calling the native ping method, then turns its result code
 * into a message and an exit status. The only options are -h and -?, and exactly one positional
 * host is required.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.text.Msg;

class CliPing extends CliCmd {

    /**
     * Result codes from the native ping; UNKNOWN matches no case, so it and any other unlisted
     * value fall to the generic failure message and status 14.
     */
    private static final int UNKNOWN = -1;
    private static final int SUCCESS = 0;
    private static final int BADHOST = 1;
    private static final int TIMEOUT = 2;

    /* native ping method */
    public native int ping(String host);

    int invoke(String[] argv)
    throws IOException
    {
        GetOpt opts;

        opts = new GetOpt("h?");

        /* parse options */
        for (int c; (c = opts.getOpt(argv)) != -1;) {
            switch (c) {
            case 'h':
            case '?':
                help(true);
                return 0;

            default:
                usage();
                return 7;
            }
        }

        /* ensure exactly 1 arg is given */
        int nargs = argv.length - opts.optind;
        String host = null;
        if (nargs==1) {
            host = argv[opts.optind];
        } else {
            if (nargs<1) println(Msg.getMessage("share.arg"));
            else println(Msg.getMessage("share.manyArg"));
            usage();
            return 6;
        }

        // The host name is the single substitution argument for every message below.
        Object[] args = new Object [] { host };

        switch (ping(host)) {
            case SUCCESS:
                println(Msg.getMessage("CliPing.success", args));
                return 0;

            case BADHOST:
                println(Msg.getMessage("CliPing.badHost", args));
                return 12;

            case TIMEOUT:
                println(Msg.getMessage("CliPing.timeout", args));
                return 22;

            default:
                println(Msg.getMessage("CliPing.failed", args));
                return 14;
        }
    }

}

package sun.serengeti.cli;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import sun.serengeti.text.Msg;

/**
 * The CliResolve class implements the CLI resolve command.
 */
class CliResolve extends CliCmd {
    int invoke(String[] args) throws IOException {
        InetAddress addr;
        Object msgargs[];
        GetOpt opt;
        int c;

	opt = new GetOpt("h?");
	while ((c = opt.getOpt(args)) != -1) {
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

        /*
         * Ensure the user specified a host name or
	 * IP address.
         */
        if (args.length - opt.optind != 1) {
            if (args.length - opt.optind < 1)
                println(Msg.getMessage("share.arg"));
            else
                println(Msg.getMessage("share.manyArg"));
            usage();
            return 6;
        }
        /*
         * Use the InetAddress class to resolve
         * the host name or IP address.
         */
        try {
            // This accepts either a host name or a literal IP address, and it may perform a DNS
            // lookup.
            addr = InetAddress.getByName(args[opt.optind]);
        } catch (UnknownHostException e) {
            println(Msg.getMessage("CliResolve.noResolve", new Object[]{args[opt.optind]}));
            return 12;
        }
        /*
         * Print out the host name and IP address.
         */
        msgargs = new Object[2];
        msgargs[0] = addr.getHostName();
        msgargs[1] = addr.getHostAddress();
        // Both messages get the same two arguments, so each format picks the index it needs.
        println(Msg.getMessage("CliResolve.hostname", msgargs));
        println(Msg.getMessage("CliResolve.ip", msgargs));

        return 0;
    }
}

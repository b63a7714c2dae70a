/*
 * Runs POST on a whole domain. The first option is checked alone for a help request, and then the
 * run options are parsed: the last of -o, -i or -f picks the test mode in place of single-master,
 * and -m names a master. In a domain shell the domain is the shell's own; otherwise it is the
 * first argument, and it must exist and be testable. The domain is marked as running POST for the
 * length of GlobalApi.testDomain and set back to idle afterwards, even on failure.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Domain;
import sun.serengeti.GlobalApi;
import sun.serengeti.api.TestDomain;

class CliTestDomain extends CliCmd {

    int invoke(String argv[]) throws IOException {

        Domain d;
        int c, flags, serial, mdspar;

        serial = -1;
        mdspar = -1;
        String s_domain = null;
        GetOpt go, go_c;

        // Single-master mode stays unless -o, -i or -f replaces it; serial and mdspar stay -1
        // unless -m sets them.
        flags = TestDomain.SINGLE_MASTER_MODE;
        d = null;

        go_c = new GetOpt("h?ifom:");
        // -h or -? is found only when it is the first option, because this separate parser reads
        // only the first option; the normal options are left to the parser below.
        if ((c = go_c.getOpt(argv)) != -1 && "ifom".indexOf(c) == -1) {

            switch (c) {
                case 'h':
                case '?':
                    help(true);
                    break;

                default:
                    usage();
                    return 7;

            }

            return 0;
        }

        go = new GetOpt("ifom:");

        // An empty argv prints help and returns -13.
        if (argv.length < 1) {
            help(true);
            return -13;
        }

        while ((c = go.getOpt(argv)) != -1) {

            switch (c) {

                case 'o':
                    flags = TestDomain.OBP_MODE;
                    break;

                case 'i':
                    flags = TestDomain.INTERACTIVE_MODE;
                    break;

                case 'f':
                    flags = TestDomain.FULLTEST_MODE;
                    break;

                case 'm':
                    /* master given as <n> or <n>.<m> */

                    try {

                        // For -m 3.7, mdspar becomes 3 and serial 7; for -m 3 only mdspar is set
                        // and serial stays -1.
                        int dot = go.optarg.indexOf('.');
						if (dot != -1) {

							mdspar = Integer.parseInt(go.optarg.substring(0, dot));
							serial = Integer.parseInt(go.optarg.substring(dot + 1));

						} else {

							mdspar = Integer.parseInt(go.optarg);

						}

                    } catch (NumberFormatException e) {

                        // A non-numeric part of the master returns -13.
                        println("Invalid master " + go.optarg);
                        return -13;

                    }
                    break;

                default:
                    return -13;

            }

        }

        /* are we being run from a domain shell? */

        if (isDomainShell()) {

            /* in a domain shell, command line arguments are invalid */

            if (argv.length > go.optind) {
                println("Too Many Arguments");
                return -13;
            }

            d = myDomain();

            if (d != null) {
                s_domain = d.getTag();
            }

        } else {

            if (argv.length <= go.optind) {
                help(true);
                return -13;
            }

            s_domain = argv[go.optind];
            d = Domain.getDomain(s_domain);

        }

        // A domain shell with no domain also ends here, with s_domain null.
        if (d == null) {
            println("CliTestDomain.invoke: No such domain: " + s_domain);
            return -13;
        }

        if (!d.isTestable()) {
            println("CliTestDomain.invoke: Domain: " + s_domain + " is not in testable state.");
            return -13;
        }

        // The POST variables and header are refreshed before the status changes, and any failure
        // from testDomain still ends with 0.
        d.updatePostVariables();
        d.printPostHeader();

		d.setDomainStatus(Domain.STATUS_RUNNING_POST);

		try {

			GlobalApi.testDomain(s_domain, flags, mdspar, serial, 0);

		} catch (IllegalArgumentException e) {

			println("Invalid domain: " + s_domain);
			return 0;

		} catch (InterruptedException e) {

			println("CliTestDomain.invoke: " + e);
			printStackTrace(e);
			return 0;

		} finally {

			d.setDomainStatus(Domain.STATUS_DOMAIN_IDLE);

        }

        return 0;

    }

}

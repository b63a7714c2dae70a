/*
 * Schedules hardware tests on boards. Options build a mode bit set: status, force, verbose port,
 * and interactive in expert mode only. In domain mode the boards come from the hardware tree in
 * two passes, each passed to GlobalApi.testBoards in turn. Otherwise they come from the arguments,
 * each checked for existence, type, testability and keyswitch state before any test starts, so one
 * bad board aborts the whole command. A change of owning domain refreshes that domain's POST
 * variables and prints its header, and printNotTestableReasons explains refusals.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.GlobalApi;
import sun.serengeti.Hpu;
import sun.serengeti.IsolatedDomain;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.TestStates;
import sun.serengeti.api.TestBoard;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreePrune;

class CliTestBoard extends CliCmd {

    int invoke(String[] argv) throws IOException {

        // Isolated mode is the default; -i swaps it for interactive mode, and the other options
        // only add bits.
        int mode = TestBoard.ISOLATED_MODE;
        int c;
        Domain test_domain = null;
        GetOpt go;

        TreeNode currentNode = null;

        if (shell.isExpertMode()) {

            // -i is recognized only in expert mode.
            go = new GetOpt("ih?sv:f");

        } else {

            go = new GetOpt("h?sv:f");

        }

        while ((c = go.getOpt(argv)) != -1) {

            switch (c) {

                case 'h':
                case '?':
                    help(true);
                    return 0;

                case 's':
                    mode |= TestBoard.STATUS_MODE;
                    break;

                case 'f':
                    mode |= TestBoard.FORCE_MODE;
                    break;

                case 'v':
                    // -v takes three dot-separated numbers; any other token count returns 8.
                    StringTokenizer st = new StringTokenizer(go.optarg, ".");

                    if (st.countTokens() != 3) {
                        println(Msg.getMessage("CliTestBoard.badPort"));
                        usage();
                        return 8;
                    }

                    mode |= TestBoard.VERBOSE_ON_PORT_MODE;

                    try {

                        /* the three dotted numbers go into the top three bytes of mode */
                        int ipaddr = (Integer.parseInt(st.nextToken()) << 24)
                            | (Integer.parseInt(st.nextToken()) << 16)
                            | (Integer.parseInt(st.nextToken()) << 8);
                        // For -v 10.1.2 the packed value is 0x0A010200, which is ORed into mode
                        // alongside the flag bits.
                        mode |= ipaddr;

                    } catch (NumberFormatException e) {

                        // A non-numeric part returns 8.
                        println(Msg.getMessage("CliTestBoard.port"));
                        usage();
                        return 8;

                    } catch (NoSuchElementException e) {

                        println(Msg.getMessage("share.wrongArg"));
                        usage();
                        return 6;

                    }
                    break;

                case 'i':
                    mode = (mode & ~TestBoard.ISOLATED_MODE) | TestBoard.INTERACTIVE_MODE;
                    break;

                default:
                    usage();
                    return 7;

            }

        }

        int i_arg = argv.length - go.optind;
        if (i_arg != 1 && (test_domain == null | i_arg != 0) && test_domain != null) {

            println(Msg.getMessage("share.wrongArg"));
            usage();
            return 6;

        }

        // bl collects Integer slot numbers of the boards to test, in the order they are accepted.
        LinkedList bl = new LinkedList();

        /*
         * In domain mode, this whole thing works differently.
         */
        if (TestBoard.isDomainMode(mode)) {

            L1Hpu cpu_array[];

            // In domain mode the boards come from the tree, so in a domain shell any board
            // argument returns 6.
            if (isDomainShell()) {

                /* in a domain shell, board arguments are invalid */

                if (argv.length - go.optind > 0) {
                    println(Msg.getMessage("share.manyArg"));
                    usage();
                    return 6;
                }

            }

            TreePrune condition = TreeHelper.getSlotTypePrune(2);

            // Collects every L1Hpu that passes the slot-type-2 prune, with currentNode still null.
            cpu_array = (L1Hpu[]) TreeHelper.getTypeArray("L1Hpu", currentNode,
                                                          condition);

            // An empty first set ends the command with 14 before anything is tested.
            if (cpu_array.length <= 0) {
                println(Msg.getMessage("CliTestBoard.noCpu"));
                return 14;
            }

            for (int i = 0; i < cpu_array.length; i++) {
                // Only the slot numbers are kept; the HPU objects are not passed on.
                L1Hpu cpu = cpu_array[i];
                bl.add(new Integer(cpu.slot));
            }

        } else {

            /*
             * In physical mode, we go through our args; return if we
             * run into a problem
             *
             * In interactive mode, only the first board is taken
             */

            int n_boards = argv.length - go.optind;
            int post_variables_updated = 0;

            // Physical mode needs at least one board argument; none returns 8.
            if (n_boards == 0) {
                println(Msg.getMessage("CliTestBoard.noBoard"));
                usage();
                return 8;
            }

            Chassis chassis = Chassis.getInstance();
            chassis.getL2PlaceList(0);
            // Testing goes on if either L2 place passes l2PlaceCheck; it returns 14 only when both
            // fail.
            if (!chassis.l2PlaceCheck(0) && !chassis.l2PlaceCheck(1)) {
                /* neither L2 is ready */
                println(Msg.getMessage("CliTestBoard.L2"));
                return 14;
            }

            for (int i = 0; i < n_boards; i++) {

                /* find all boards requested */

                Place place;

                String arg = argv[go.optind + i];
                // An argument that names no place, or a place with no HPU, returns 9.
                if ((place = PlaceHelper.findPlace(arg, PlaceHelper.INCLUDE_L1)) == null) {
                    println(Msg.getMessage("share.badBoard",
                                           new Object[] {argv[go.optind + i]}));
                    return 9;
                }

                L1Hpu hpu;
                if ((hpu = (L1Hpu) place.getHpu()) == null) {
                    println(Msg.getMessage("share.badBoard",
                                           new Object[] {argv[go.optind + i]}));
                    return 9;
                }

                // I/O boards are refused with 14 and a reminder message.
                if (hpu.isIoBoat()) {
                    println(hpu.getSlotString() + Msg.getMessage(
                                "CliTestBoard.isIoBoard"));
                    println(Msg.getMessage("CliTestBoard.remindIoBoard"));
                    return 14;
                }

                // A board that is not testable returns 14 after its reasons are printed.
                if (!hpu.isTestable()) {
                    printNotTestableReasons(hpu);
                    return 14;
                }

                /*
                 * A board in a domain can't be tested while that domain's
                 * keyswitch is transitional; a board without a domain can't
                 * be tested while any domain's keyswitch is.
                 */

                Domain domain = hpu.getDomain();

                // A board in the isolated domain is treated like one with no domain. The first
                // known domain whose keyswitch is transitional aborts with 14, and its tag goes
                // into the message.
                if (domain == null || domain instanceof IsolatedDomain) {
                    Enumeration known_domains = Domain.getDomains();
                    while (known_domains.hasMoreElements()) {
                        Domain knownDomain = ((Domain)(known_domains.nextElement()));
                        Object[] msgArgs = new Object[1];
                        msgArgs[0] = knownDomain.getTag();
                        if (Keyswitch.positionIsTransitional(Keyswitch.getPos(knownDomain))) {
                            println(hpu.getSlotString() + Msg.getMessage(
                                        "CliTestBoard.domainInKeyswitch", msgArgs));
                            return 14;
                        }
                    }

                } else {
                    if (Keyswitch.positionIsTransitional(Keyswitch.getPos(domain))) {
                        /* one board is no good - fail */
                        println(hpu.getSlotString() + Msg.getMessage(
                                    "CliTestBoard.inKeyswitch"));
                        return 14;
                    }
                }

                /*
                 * board is OK for this invocation
                 */
                bl.add(new Integer(place.getSlot()));

                // Interactive mode keeps only the first accepted board and leaves the loop before
                // the POST variables are updated or a header is printed.
                if (TestBoard.isInteractiveMode(mode)) {
                    break;
                }

                /*
                 * update the POST variables and print the POST header
                 * again when a board of another domain comes up
                 */
                if (domain != test_domain
                        && !(domain == null && test_domain instanceof IsolatedDomain)) {
                    // A domain-less board after another domain-less board is not a change,
                    // so consecutive domain-less boards share a single isolated-domain header.
                    test_domain = domain;
                    // Trace for boards A and B in domain X, then C and D with no domain. A sets
                    // test_domain to X and prints X's header, and B matches. C differs from X, so
                    // test_domain becomes null and is then replaced by the isolated domain, whose
                    // header prints. D matches that isolated domain and prints nothing.
                    post_variables_updated = 0;
                }

                if (post_variables_updated == 0) {
                    // A null owner stands for the isolated domain, whose POST variables and header
                    // are used.
                    if (test_domain == null) {
                        test_domain = IsolatedDomain.getInstance();
                    }

                    test_domain.updatePostVariables();

                    test_domain.printPostHeader();

                    post_variables_updated = 1;
                }

            }

        }

        int[] b_array = null;
        if (bl.size() > 0) {

            /*
             * The boards have been picked during the above, now send
             * them all off.
             */

            if (TestBoard.isInteractiveMode(mode)) {

                // In physical interactive mode the loop stopped after one board, so a one-element
                // array holds it.
                b_array = new int[1];

            } else {

                b_array = new int[bl.size()];

            }

            int index = 0;
            for (ListIterator l = bl.listIterator(); l.hasNext(); ) {
                b_array[index++] = ((Integer)(l.next())).intValue();
            }

            try {

                // All chosen slots go out in one call with the accumulated mode and the shell's
                // own domain; an interrupt returns 14.
                GlobalApi.testBoards(b_array, mode, 0, myDomain());

            } catch (InterruptedException e) {

                return 14;

            }

        }

        /*
         * In domain mode, repeat the process for the other boards.
         */
        if (TestBoard.isDomainMode(mode)) {

            L1Hpu hpu_array[];
            // In the second domain-mode pass, the boards passing the slot-type-5 prune are tested
            // in a separate call after the first one returns.
            TreePrune condition = TreeHelper.getSlotTypePrune(5);

            hpu_array = (L1Hpu[]) TreeHelper.getTypeArray("L1Hpu", currentNode,
                                                          condition);
            bl.clear();

            // Finding no such boards is a normal end with 0.
            if (hpu_array.length <= 0) {

                return 0;

            }

            for (int i = 0; i < hpu_array.length; i++) {

                L1Hpu hpu = hpu_array[i];
                bl.add(new Integer(hpu.slot));

            }

            /*
             * This is similar to what we do above to schedule cpu
             * testing, but does it for all of the other boards
             */

            if (bl.size() > 0) {

                b_array = new int[bl.size()];

                int index = 0;
                for(ListIterator l = bl.listIterator(); l.hasNext();) {

                    b_array[index++] = ((Integer)(l.next())).intValue();

                }

                try {

                    GlobalApi.testBoards(b_array, mode, 0, myDomain());

                } catch (InterruptedException e) {

                    return 14;

                }
            }

        }
        return 0;

    }

    /**
     * Prints at most one reason, checked in order: a test in progress, then the recorded test
     * status, then the power state for system boards only. A board that matches none of these gets
     * no message.
     */
    void printNotTestableReasons(Hpu hpu) throws IOException {

        if (hpu.hasTestRunning()) {

            println(hpu.getSlotString() +
                     Msg.getMessage("CliTestBoard.underTest"));
            return;
        }

        switch (hpu.getTestStatus()) {

            case TestStates.UNDER_TEST:
                println(hpu.getSlotString() +
                         Msg.getMessage("CliTestBoard.underTest"));
                return;

			// Degraded, unusable, failed and disabled results all share one message.
			case TestStates.DEGRADED_TEST:
			case TestStates.UNUSABLE_TEST:
			case TestStates.FAILED_TEST:
			case TestStates.DISABLED_TEST:
                println(hpu.getSlotString() +
                         Msg.getMessage("CliTestBoard.degradedPlus"));
                return;

        }

        // Non-system boards have no state-based reason.
        if (!hpu.isSysBoard()) {
            return;
        }

        // States other than the five listed print nothing.
        switch (hpu.getState()) {

            case Hpu.OFF:
            case Hpu.ON:
                // not on the prepped or powered list
                println(hpu.getSlotString() +
                         Msg.getMessage("CliTestBoard.notOnPrepped"));
                break;

            case Hpu.DOMAIN_POST_ACTIVE:
            case Hpu.GLOBAL_POST_ACTIVE:
            case Hpu.ACTIVE:
                println(hpu.getSlotString() +
                         Msg.getMessage("CliTestBoard.hpuActive"));
                break;

        }

    }
}

package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.text.Msg;

/**
 * The <i>help</i> command
 *
 */
class CliHelp extends CliCmd {
    /**
     * Returns 0 on success, 3 for an unknown command, 4 for an ambiguous one, 6 for too many
     * arguments and 7 for a bad option.
     */
    @Override int invoke(String[] argv) throws IOException {
        String subCmd = null;
        boolean verbose = false;
        SpShell shell = myShell();

        GetOpt opt = new GetOpt("h?v");
        int c;

        while ((c = opt.getOpt(argv)) != -1) {
            switch (c) {
                case 'v':
                    verbose = true;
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

        if (argv.length - opt.optind == 1) {
            subCmd = argv[opt.optind];
        } else if (argv.length - opt.optind > 1) {
            println(Msg.getMessage("share.manyArg"));
            usage();
            return 6;
        }

        // Definitions here so we can see 'match' for an exact match [ie. 'help sel'].
        int match = 0, matchIndex = -1, matchHidden = 0;

        if (subCmd == null) {
            // If no subcommand is populated, print header
            println();

            if (isDomainShell()) {
                println(Msg.getMessage("CliHelp.titleDomain"));
            } else {
                println(Msg.getMessage("CliHelp.titlePlatform"));
            }
        }

        // With no subcommand every command counts as a match; otherwise the subcommand is matched
        // against each name.
        for (int cmdIx = 0; cmdIx < shell.getCmdLength(); cmdIx++) {
            CliCmd cliCmd = shell.getCmd(cmdIx);

            if (subCmd == null || matches(cliCmd.name, subCmd)) {
                match++;

                matchIndex = cmdIx;

                if (cliCmd.hidden) {
                    matchHidden++;
                }

                // An exact name resets the count to 1 and stops the scan, so "help sel" picks
                // "sel" even when longer names share that prefix.
                if (cliCmd.name.equals(subCmd)) {
                    // an exact name wins over prefix matches
                    match = 1;
                    break;
                }
            }
        }

        // Only one command matched, so its full help is printed when a subcommand was given; with
        // no subcommand matchIndex is -1 only if the shell has no commands.
        if (match == 1 || (match == 0 && matchIndex != -1)) {
            // exact or unique match
            (shell.getCmd(matchIndex)).help(subCmd != null);
        } else if (match > 1 && match != matchHidden) {
            // several matches, not all of them hidden
            println();
            //iterate over all cmds [subCmd == null] || [cmdIx == subCmd]
            for (int cmdIx = 0; cmdIx < shell.getCmdLength(); cmdIx++) {
                CliCmd cliCmd = shell.getCmd(cmdIx);

                // When every match is hidden the count equals matchHidden, and the result is
                // reported as ambiguous instead of listing them.
                if (subCmd == null || matches(cliCmd.name, subCmd)) {
                    // full help only for commands that are not hidden, and only when verbose
                    cliCmd.help(((cliCmd.hidden == false) && (verbose != false)));
                }
            }
            println();
        } else {
            Object[] params = { subCmd };
            // no match
            if (match == 0) {
                println(Msg.getMessage("share.unknownCommand", params));
                return 3;
            } else {
                println(Msg.getMessage("share.ambiguousCommand", params));
                return 4;
            }
        }

        return 0;
    }
}

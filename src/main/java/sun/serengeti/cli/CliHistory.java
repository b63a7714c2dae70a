/*
 * Implements the history command: -h or -? prints full help, any other option prints usage, and
 * with no operands the shell prints its history.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.text.Msg;

/**
 * The <i>history</i> command
 *
 */
class CliHistory extends CliCmd {
    @Override int invoke(String[] argv) throws IOException {
        int c;
        GetOpt opt;
        opt = new GetOpt("h?");

        while ((c = opt.getOpt(argv)) != -1)
        switch (c) {
            case 'h':
            case '?':
                help(true);
                return 0;

            default:
                usage();
                return 7;
        }
        // optind equals the length only when every word was used up as the command or an option,
        // so any operand is rejected.
        if (argv.length != opt.optind) {
            println (Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }
        myShell().printHist();
        return 0;
    }
}

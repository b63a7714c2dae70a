// The engineering and service commands: switch the platform shell into that mode and back.
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.text.Msg;

/**
 * Serves "engineering" and "service", told apart by the name it was invoked as. The command enters
 * its mode; given again in that mode it returns the shell to normal mode. The shell then installs
 * the command table of the new mode and shows the mode in its prompt.
 */
class CliModes extends CliCmd {

    int invoke(String[] argv) throws IOException {
        int c;
        GetOpt go = new GetOpt("h?");

        if ((c = go.getOpt(argv)) != -1) {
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

        // this command takes no operands
        if (argv.length != go.optind) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }

        // Any invoked name other than "engineering" selects service mode.
        int mode = name.equals("engineering") ? CLI_ENGINEERING : CLI_SERVICE;
        // Giving the command of the current mode returns the shell to normal mode. The other
        // mode's command switches straight across.
        if (myShell().getMode() == mode) {
            mode = CLI_NORMAL;
        }
        myShell().setMode(mode);
        // The prompt is reset after the mode change so that it shows the new mode.
        myShell().setPrompt();
        return 0;
    }
}

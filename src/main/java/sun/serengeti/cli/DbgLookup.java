/*
 * Handles a lookup debug subcommand that only parses options: -h or -? prints help and returns 0,
 * any other option prints usage and returns 7, any operand returns 8, and otherwise it returns 0.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

class DbgLookup extends DbgCmd{
    DbgLookup (){
    }


    int invoke (String[] args) throws IOException {
	DebugSession dbgSession = DebugSession.getInstance ();
	final String myOpts = "h?";

	GetOpt opt = new GetOpt(myOpts);
	int o;
	while ((o = opt.getOpt (args)) != -1) {
            switch(o){
            case 'h':
            case '?':
                help(true);
                return 0;

            default:
                usage();
                return 7;
            }
        }

        // optind points just past the options, so any leftover word is an operand and is rejected.
        if (args.length != opt.optind) {
            println (Msg.getMessage("share.noArg"));
            usage();
            return 8;
        }

        return 0;
    }

}

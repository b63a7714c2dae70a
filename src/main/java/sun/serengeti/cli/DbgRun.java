/*
 * Starts the debug session running once option parsing succeeds: -h or -? prints help and returns
 * 0, other options give usage and 7, and any operand gives the no-argument message, usage and 8.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

class DbgRun extends DbgCmd
{
    DbgRun(){
    }

    /** Command invoker */
    int invoke(String[] args) throws IOException{

        DebugSession dbgSession = DebugSession.getInstance();
        final String myOpts = "h?";

        GetOpt opt = new GetOpt(myOpts);
        int o;
        while((o = opt.getOpt(args))!=-1) {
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

        if(args.length != opt.optind) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 8;
        }

        // Reached only when no option and no operand were given.
        dbgSession.run();
        return 0;
    }
}

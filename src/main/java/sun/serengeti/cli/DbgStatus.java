/*
 * Shows the debug session status when called with no options or operands. -h or -? prints help and
 * returns 0, any other option prints usage and returns 7, and an operand prints the no-argument
 * message and usage and returns 8.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

class DbgStatus extends DbgCmd
{
    DbgStatus(){
    }

    /** Command Invoker*/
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

        dbgSession.showStatus();

        return 0;
    }
}

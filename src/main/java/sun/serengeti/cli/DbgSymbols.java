package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.lpostdb.LpostTarget;
import sun.serengeti.text.Msg;

/**
 * Reads symbols into the debug target; exactly one operand, the symbol file, is required.
 */
class DbgSymbols extends DbgCmd
{
    DbgSymbols(){
    }

    /** Command Invoker*/
    int invoke(String[] args) throws IOException{
        LpostTarget target = DebugSession.getInstance().getTarget();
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

        // Any operand count other than one prints "share.wrongArg" and returns 8.
        if((args.length - opt.optind) != 1){
            println(Msg.getMessage("share.wrongArg"));
            usage();
            return 8;
        }

        String symgen = args[opt.optind];

        // A read error is printed, but the command still returns 0.
        try {
            target.readSymbols(symgen);
        } catch(IOException ex) {
            println(new StringBuffer().append("Can't read symbols from ").append(symgen).append(": ").append(ex.getMessage()).toString());
        }
        return 0;
    }
}

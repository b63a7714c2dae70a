/*
 * Single-steps the debug target a number of times, verbosely with -v. It returns 0 on success, 0
 * for help, 7 for an unknown option, and 14 when the count can't be parsed or the target refuses
 * to step.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.TargetException;
import sun.serengeti.lpostdb.DebugSession;

class DbgStep extends DbgCmd
{
    DbgStep(){
    }

    /** Command invoker*/
    int invoke(String[] args) throws IOException{

        DebugSession dbgSession = DebugSession.getInstance();
        boolean verb = false;
        final String myOpts = "h?v";

        GetOpt opt = new GetOpt(myOpts);
        int o;
        int count ;

        while((o = opt.getOpt(args))!=-1) {
            switch(o){
                case 'h':
                case '?':
                    help(true);
                    return 0;

                case 'v':
                    verb=true;
                    break;

                default:
                    usage();
                    return 7;
            }
        }

        // With no operand one step is taken. Otherwise only the first operand is read, in base 10,
        // so "5" steps five times.
        if(opt.optind == args.length){
            count = 1;
        } else {
            try {
                count = parseInt(args[opt.optind], 10);
            } catch (NumberSyntaxError ex) {
                println(new StringBuffer().append("invalid count: ").append(args[opt.optind]).toString());
                return 14;
            }
        }

        try {
            dbgSession.singleStep(count, verb);
        } catch (TargetException ex) {
            println(new StringBuffer().append("Can't step: ").append(ex.getMessage()).toString());
            return 14;
        }

        return 0;
    }
}

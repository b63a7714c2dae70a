/*
 * Pauses the shell for the number of milliseconds given as the single argument and returns 0, even
 * when the sleep is interrupted. A non-integer or a wrong argument count gives 8, -h or -? prints
 * help, and any other option gives 7; only the first option is examined.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.text.Msg;

class CliSleep extends CliCmd {
    
    int invoke(String[] argv) throws IOException {
        
        int c;
        GetOpt go = new GetOpt("h?");
        
        if ((c = go.getOpt(argv)) == -1) {
            
            // Exactly one argument must remain after the options, so none or several give 8.
            if (argv.length - go.optind != 1) {
                println(Msg.getMessage("share.manyArg"));
                usage();
                return 8;
            }

            int tmp;
            try {
                tmp = Integer.parseInt(argv[go.optind]);
            } catch (NumberFormatException e) {
                println("invalid argument");
                return 8;
            }
    
            try {
                Thread.sleep(tmp);
            } catch (InterruptedException e) {}
            
        } else {
            
            switch (c) {
                
            case 'h':
            case '?':
                help(true);
                break;
                
            default:
                usage();
                return 7;
                
            }
            
        }
        
        return 0;
    }
    
}

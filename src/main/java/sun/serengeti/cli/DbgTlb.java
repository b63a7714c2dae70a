/*
 * Checks the arguments of the tlb command and performs no other action: -h or -? shows full help
 * and returns 0, any other option shows usage and returns 7, and any operand returns 8.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

class   DbgTlb  extends    DbgCmd  {
    int invoke( String [] s )   throws  IOException  {
        DebugSession    ds  =   DebugSession.getInstance();
        GetOpt          go  =   new GetOpt( "h?" );
        int c;
        // One getOpt call is enough here, because both accepted letters return at once and an
        // unknown letter comes back as INVALID_GETOPT_OPTION, which reaches default.
        if( ( c = go.getOpt( s ) ) != -1 ) {
            switch(c) {
                case     '?':
                case     'h':
                    help(true);
                    return 0;
                default:
                    usage();
                    return 7;
            }
        }
        // this command takes no operands
        if( ( s.length ) != go.optind) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 8;
        }
        // all args handled

        return 0;
    }
}

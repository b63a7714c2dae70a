/*
 * Sets trap watches in the debug session for the tw command. An optional -l chooses the mode
 * passed with every watch, which defaults to all. With no operands, every trap type from 0 to
 * 0x17F is watched. Otherwise each operand is read as a hex trap type and watched on its own, with
 * a message printed for each one.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.TargetException;
import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.lpostdb.LpostTarget;

class   DbgTrap extends DbgCmd  {
    int     invoke( String [] s )   throws  IOException  {
        DebugSession    ds              =   DebugSession.getInstance();
        int     type            =   LpostTarget.TRAPMODE_ALL;  // all
        int     trapType        =   0;
        GetOpt          go              =   new GetOpt( "h?l:" );
        int c;
        while(true) {
            if( ( c = go.getOpt( s ) ) == -1) {
                break;
            }
            switch(c) {
                case     '?':
                case     'h':
                    help(true);
                    return 0;
                // -l needs a value, so a trailing bare -l makes getOpt return
                // INVALID_GETOPT_OPTION, which reaches default and returns 7. When several -l
                // options are given, the last recognised one wins.
                case     'l':
                    // trap level: "0", ">" or "all"; anything else is ignored
                    if(go.optarg.equals( "0")) {
                        type = LpostTarget.TRAPMODE_ZERO;
                        break;
                    }
                    else if(( go.optarg.equals(">"))) {
                        type = LpostTarget.TRAPMODE_NON_ZERO;
                        break;
                    }
                    else if(( go.optarg.equals("all"))) {
                        type = LpostTarget.TRAPMODE_ALL;
                        break;
                    }
                    break;
                default:
                    usage();
                    return 7;
            }
        }
        if( go.optind == s.length ) {
            // set all
            for( int i = 0x0; i < 0x180; i++ ) {
                try {
                    ds.addTrapWatch( i, type );
                }
                catch( TargetException e ) {
                    continue;
                }
            }
            return 0;
        }

        for( int i = go.optind; i < s.length; i++ ) {
            try {
                // Operands are hex, so "1a" becomes trap type 26. A malformed operand prints a
                // message and the loop goes on to the next operand.
                trapType    =   parseInt( s[ i ], 16 );
                ds.addTrapWatch( trapType, type );
                println( "trap watch set" );
            }
            catch( NumberSyntaxError e ) {
                println( "bad trap type: "            +
                        e.getMessage() );
            }
            catch( TargetException e ) {
                println( "Can't set trap watch: "     +
                        e.getMessage() );
                continue;
            }
        }
        return 0;
    }
}

/*
 * Prints a backtrace of the current thread for the trace command. It rejects operands in the same
 * way as the other debugger commands, then starts from the thread's register set. It prints one
 * row per frame, with the frame's number, its program counter and its frame pointer as 16-digit
 * hex. The walk ends when previous() returns null.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.RegisterSet;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

class   DbgTrace    extends DbgCmd  {
    int     invoke( String [] s )   throws  IOException  {
        DebugSession    ds  =   DebugSession.getInstance();
        GetOpt          go  =   new GetOpt( "h?" );
        int c;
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
        if( s.length != go.optind ) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 8;
        }
        RegisterSet frame =   ds.getCurrentThread().getRegisters();

        int fr  =   0;
        println(" # pc                             fp");
        // walk the register windows back through the call chain
        while(frame != null) {
            println( SpFmtPrint.printInt("%2d", fr )                             +
                    SpFmtPrint.printLong(" %016x", frame.programCounter() )     +
                    SpFmtPrint.printLong(" %016x", frame.framePointer() ));
            // Row numbers count the frames walked, so row 0 is the register set the thread holds
            // now.
            frame = frame.previous();
            fr++;
        }
        return 0;
    }
}

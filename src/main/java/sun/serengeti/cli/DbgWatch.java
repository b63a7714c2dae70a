/*
 * Sets one hardware watchpoint for the wp command. The options pick the access kind (-r for read,
 * -w for write, both allowed) and say whether a given address is physical (-p) or virtual (-v).
 * The operands are an address expression and an optional decimal byte length, which defaults to 8.
 * When no address is given, the command reuses the session's last dump address and its physical
 * flag. The region must fall within one watchpoint address. It is then turned into an aligned
 * address plus a byte mask and passed to addWatchpoint.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.TargetException;
import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.lpostdb.LpostTarget;
import sun.serengeti.text.Msg;

class   DbgWatch    extends DbgCmd  {
    int     invoke( String [] s )   throws  IOException {
        DebugSession    ds              =   DebugSession.getInstance();
        long            address         =   0;
        int     length          =   8;
        int     type            =   LpostTarget.WATCHMODE_NONE;  // access bits: 1 write, 2 read
        int     physical        =   LpostTarget.VA_WATCH;  // 0 or 1
        char    mode            =   ' ';
        byte    mask;
        GetOpt          go              =   new GetOpt( "h?prvw" );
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
                // -p and -v only take effect when an address operand is present. If both are
                // given, the later one wins.
                case     'p':
                    mode    =
                            'p';
                    break;
                case     'r':
                    type    |=
                            LpostTarget.WATCHMODE_RDONLY;
                    break;
                case     'v':
                    mode    =
                            'v';
                    break;
                case     'w':
                    type    |=
                            LpostTarget.WATCHMODE_WRONLY;
                    break;
                default:
                    usage();
                    return 7;
            }
        }

        int     nargs   =   s.length - go.optind;
        // More than four operands is refused with status 8. Only the first two operands are read
        // below.
        if( nargs > 4 ) {
            println(Msg.getMessage("share.manyArg"));
            usage();
            return 8;
        }

        // The length is parsed before the address, so when both are malformed the length error is
        // the one reported. Both errors return 14.
        if( go.optind + 1 < s.length ) {
            // read len
            try {
                length  =   parseInt( s[ go.optind + 1 ], 10 );
            }
            catch( NumberSyntaxError e ) {
                println( "bad watch length: " + e.getMessage());
                return 14;
            }
        }

        if( go.optind < s.length ) {
            // read addr
            try {
                address =
                        parseExpr( s[ go.optind ] );
            }
            catch( ExprSyntaxError e ) {
                println(
                        "Address parse error: "
                                + e.getMessage() );
                return 14;
            }

            physical    =   ( mode == 'p' ) ? LpostTarget.PA_WATCH : LpostTarget.VA_WATCH;
        } else {
            // no address given: use the last dump address
            if( mode != ' ' ) {
                println(
                        "Must include address with -"
                                + mode );
                return 8;
            }

            address     =   ds.dumpAddress;
            physical    =
                    ds.dumpPhysical ? LpostTarget.PA_WATCH : LpostTarget.VA_WATCH;
        }

        // address + length - 1 is the last watched byte; for example, 0x1000 with length 8 ends at
        // 0x1007. Both ends must give the same watchpoint address, or the command returns 14.
        if( LpostTarget.watchpointAddress( address )
                != LpostTarget.watchpointAddress(
                address + length - 1L ) ) {
            println(
                    "Watched region crosses 8 byte boundary");
            return 14;
        }
        // The mask is computed from the address as typed, before address is overwritten with its
        // watchpoint address.
        mask    =
                LpostTarget.watchpointMask(
                        address, length );
        address =   LpostTarget.watchpointAddress(
                address );

        // default to a write watchpoint
        if( type == LpostTarget.WATCHMODE_NONE ) {
            type    =   LpostTarget.WATCHMODE_WRONLY;
        }
        try {
            ds.addWatchpoint( physical, address,
                    type, mask );
            println( "watchpoint set" );
        }
        catch( TargetException e ) {
            println( "Can't set watchpoint: " +
                    e.getMessage());
        }
        return 0;
    }
}

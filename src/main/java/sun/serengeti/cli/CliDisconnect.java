/*
 * Closes console sessions. With no argument it closes the caller's own shell I/O. In the platform
 * shell, a numeric id drops the matching connection from ScHpu.getConnections(). It returns 0 on
 * success, 6 for a wrong argument count or any argument in a domain shell, 7 for an unknown option
 * and 8 for a non-numeric or unknown id.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Vector;

import sun.serengeti.ScHpu;
import sun.serengeti.console.Connection;
import sun.serengeti.text.Msg;

class CliDisconnect extends CliCmd {

    CliDisconnect() { }

    int invoke(String [] argv)
      throws IOException
    {
        GetOpt go = new GetOpt("h?");
        int optchar;
        while ((optchar = go.getOpt(argv)) != -1) {
            switch(optchar) {
                case 'h':
                case '?': help(true);
                    return 0;

                default:  usage();
                    return 7;
            }
        }

        // No argument closes this session's own I/O.
        if (argv.length == go.optind) {
            myShell().io.close();
            return 0;
        }
        // A domain shell may only disconnect itself.
        if (isDomainShell()) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }
        if ((argv.length - go.optind) != 1) {
            println(Msg.getMessage("share.wrongArg"));
            usage();
            return 6;
        }
        try {
            return (disconnect(Integer.parseInt(argv[go.optind])) ? 0 : 8);
        } catch (NumberFormatException nfe) {
            println(Msg.getMessage("CliDisconnect.numArg"));
            usage();
            return 8;
        }
    }

    private boolean disconnect(int connectionId)
      throws IOException
    {
        Vector connections = ScHpu.getConnections();
        // The scan holds the vector's lock so the list cannot change under it, and only the first
        // connection with a matching id is dropped.
        synchronized(connections) {
            Connection con;
            for (int ii = 0, nCons = connections.size(); ii < nCons; ii++) {
                con = (Connection) connections.elementAt(ii);
                if (con.getConnectionId() == connectionId) {
                    con.dropConnection(null);
                    return true;
                }
            }
        }
        println(Msg.getMessage("CliDisconnect.noSession", new Object [] {Integer.toString(connectionId)}));
        return false;
    }
}

/*
 * Handles the eclipse command. Its single operand either starts one EclipseServer shared by the
 * whole process or gets a status message, and "disable" only prints a message.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.EclipseServer;

/**
  Command Interpreter for the eclipse server
*/

class CliEclipse extends CliCmd {

    /**
     * Static, so every instance of this command sees the same server. It stays null until the
     * first enable and is never reset here.
     */
    static private EclipseServer  eclipse;

    CliEclipse() {
        super();
    }


    /**
     * invoke server work
     */
    int invoke(String arg[]) throws IOException {
        // arg[0] is the command word, so exactly one operand must follow; "eclipse enable" gives
        // length 2.
        if(arg.length != 2) {
            println("syntax error, argument expected");
            return(-13);
        }

        if(arg[1].equalsIgnoreCase("enable")) {
            if(eclipse ==null) {
                eclipse = new EclipseServer();
                eclipse.start();            
            } else println("eclipse server already enabled.");
        } else if(arg[1].equalsIgnoreCase("disable")) {
            if(eclipse !=null)
                println("the eclipse server cannot be disabled.");
            else
                println("eclipse server is not enabled.");
        } else {
            println("syntax error, expected one of \"enable\" or \"disable\".");
        }

        return(0);
    }
}

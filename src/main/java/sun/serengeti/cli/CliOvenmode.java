/*
 * Rejects domain consoles and more than one argument, optionally sets the oven mode from the
 * single argument, then prints the mode in effect.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Ovenmode;

/**
 * Set/get the oven mode
 */

class CliOvenmode extends CliCmd {

    int
    invoke(String arg[])
            throws IOException
    {
        /* initialize */
        int index = 1;
        String arg1 = null;

        /* valid command modes */
        if (isDomainShell()) {
            println("Cannot be run from a domain console");
            return -13;
        }

        if (index < arg.length) arg1 = arg[index++];

        /* too many args to process */
        if (index < arg.length) {
            println("Too Many Arguments");
            return -13;
        }

        if (arg1 != null) {
            // A null result rejects the name; with no argument this is skipped and the current
            // mode is only printed.
            String mode = Ovenmode.setPosition(arg1);
            if (mode == null) {
                println("No such oven mode");
                return -13;
            }
        }

        println("Oven mode is " + Ovenmode.get());

        return 0;
    }
}

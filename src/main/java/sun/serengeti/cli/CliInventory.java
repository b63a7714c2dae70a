/*
 * Prints the hardware inventory list from GlobalApi.inventory one entry per line, choosing the
 * domain and second argument from the shell type and the optional operand.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import sun.serengeti.Domain;
import sun.serengeti.GlobalApi;

//-----------------------------------------------------------------------------
// This is a CliCmd subclass for hardware location
//-----------------------------------------------------------------------------
class CliInventory extends CliCmd {

    //-------------------------------------------------------------------------
    // Parse the command line arguments and print the required data
    //-------------------------------------------------------------------------
    int  invoke(String[] argv) throws IOException {

        // Only the "inventory" name does any work; the method returns -13 whatever the name.
        if (name.equals("inventory")) {
            inventory(argv);
        }
        return -13;
    }

    void inventory(String[] argv) throws IOException {

        // argv[0] is the command, so at most one operand is allowed.
        if (argv.length > 2) {
            println("Too Many Arguments");
            return;
        }

        List list;
        // A domain shell always scopes the query to its own domain and passes the operand, if any,
        // as the second argument.
        if (isDomainShell()) {
            Domain domain = myDomain();
            if (argv.length > 1)
                list = GlobalApi.inventory(domain, argv[1]);
            else list = GlobalApi.inventory(domain, null);
        } else {
            if (argv.length > 1 ) {
                String dst = argv[1];
                // On other shells the operand is first tried as a domain tag; if no domain has
                // that tag it is passed as the second argument with no domain.
                Domain domain = Domain.getDomain(dst);
                if (domain == null) {
                    list = GlobalApi.inventory(null, dst);
                } else {
                    list = GlobalApi.inventory(domain, null);
                }
            } else list = GlobalApi.inventory(null, null);
        }

        ListIterator i = list.listIterator();

        while (i.hasNext()) println(i.next());

    }
}

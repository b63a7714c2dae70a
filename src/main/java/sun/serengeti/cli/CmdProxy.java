/*
 * Stands in for a command whose class is loaded only when first run. The constructors record the
 * class name, prefixed with the sun.serengeti.cli package, along with the command's shell, name
 * and flags. invoke creates the command by reflection on first use, caches it, and hands every
 * call on to it.
 */
package sun.serengeti.cli;

import java.io.IOException;

class CmdProxy extends CliCmd {

    String className;
    CliCmd cliCmd;

    CmdProxy(String cn, SpShell shell, String name, boolean hidden,
            boolean neverDisabled) {

        if (cn == null || shell == null || name == null) {
            throw new IllegalArgumentException();
        }

        className = "sun.serengeti.cli." + cn;

        this.shell = shell;
        this.name = name;
        this.hidden = hidden;
        this.neverDisabled = neverDisabled;

    }

    CmdProxy(String cn, SpShell shell, String name) {
        this(cn, shell, name, false, false);
    }

    CmdProxy(String cn, SpShell shell, String name, boolean hidden) {
        this(cn, shell, name, hidden, false);
    }

    int invoke(String argv[]) throws IOException {
        try {

            if (cliCmd == null) {
                // The class needs an accessible no-argument constructor. Any load or creation
                // failure prints the trace and returns 14, leaving cliCmd null so the next call
                // tries again.
                cliCmd = (CliCmd)Class.forName(className).newInstance();
                cliCmd.shell = shell;
                cliCmd.name = name;
                cliCmd.hidden = hidden;
            }

        } catch (ClassNotFoundException e) {

            shell.printStackTrace(e);
            return 14;

        } catch (InstantiationException e) {

            shell.printStackTrace(e);
            return 14;

        } catch (IllegalAccessException e) {

            shell.printStackTrace(e);
            return 14;

        }

        return cliCmd.invoke(argv);

	}

}

/*
 * Builds the service-mode command table: fixed service commands, each a CmdProxy naming its
 * implementing class, then the full main platform set appended after them.
 */
package sun.serengeti.cli;

public class ServiceCommands implements Constants {
    private CliCmd[] commands;
    private SpShell shell;

    protected ServiceCommands(SpShell shell) {
        this.shell = shell;
        commands = new CliCmd[] {
            /*
             * Each entry gives the name of the class which implements the
             * command, the shell, and the command name.
             */
            new CmdProxy("CliCod",             shell, "enablecodboard"),
            new CmdProxy("CliErrorBuffer",     shell, "clearerrorbuffer"),
            new CmdProxy("CliNonVolatileMem",  shell, "erasenvram", true),
            new CmdProxy("CliNonVolatileMem",  shell, "shownvram", true),
            new CmdProxy("CliInterconnect",    shell, "testinterconnect"),
            new CmdProxy("CliSetChs",    shell, "setchs"),
            new CmdProxy("CliShowChs",   shell, "showchs"),
        };
    }

    protected CliCmd[] getCommands() {
        // The platform commands are appended into the field itself, so the returned array is the
        // stored one, holding the service entries first.
        appendCmd(new MainPlatformCommands(shell).getCommands());
        return commands;
    }
    
    protected void appendCmd(CliCmd[] cmds) {
        // A null table adopts the given array; otherwise, for example, 7 service entries plus n
        // platform entries give a new array of 7+n, with the old entries first.
        if (commands == null) commands = cmds;
        else {
            CliCmd[] newCmds = new CliCmd[commands.length + cmds.length];
            System.arraycopy(commands, 0, newCmds, 0, commands.length);
            System.arraycopy(cmds, 0, newCmds, commands.length, cmds.length);
            commands = newCmds;
        }
    }
}

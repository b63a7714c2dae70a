/*
 * Builds the fixed list of commands offered in the domain shell. Each entry is a CmdProxy that
 * pairs a command name with the name of its implementing class and the shared shell. One class can
 * serve several names, such as CliAddDelBoard for addboard and deleteboard, or CliDate for setdate
 * and showdate. getCommands returns the list built in the constructor.
 */
package sun.serengeti.cli;

public class DomainCommands implements Constants {
    private SpShell shell;
    private CliCmd[] commands;

    protected DomainCommands(SpShell shell) {
        this.shell = shell;
        // The first argument is a class name held as a string, so renaming an implementing class
        // means editing these strings, because the compiler does not check them. The extra true on
        // "?" is passed to CmdProxy exactly as written.
        commands = new CliCmd[] {
                new CmdProxy("CliHelp", shell, "?", true),
                new CmdProxy("CliAddDelBoard", shell, "addboard"),
                new CmdProxy("CliBreak", shell, "break"),
                new CmdProxy("CliConnections", shell, "connections"),
                new CmdProxy("CliAddDelBoard", shell, "deleteboard"),
                new CmdProxy("CliComponent", shell, "disablecomponent"),
                new CmdProxy("CliDisconnect", shell, "disconnect"),
                new CmdProxy("CliComponent", shell, "enablecomponent"),
                new CmdProxy("CliHelp", shell, "help"),
                new CmdProxy("CliHistory", shell, "history"),
                new CmdProxy("CliPassword", shell, "password"),
                new CmdProxy("CliPower", shell, "poweroff"),
                new CmdProxy("CliPower", shell, "poweron"),
                new CmdProxy("CliReset", shell, "reset"),
                new CmdProxy("CliResume", shell, "resume"),
                new CmdProxy("CliDate", shell, "setdate"),
                new CmdProxy("CliSetDefaults", shell, "setdefaults"),
                new CmdProxy("CliKeyswitch", shell, "setkeyswitch"),
                new CmdProxy("CliSetupBox", shell, "setupdomain"),
                new CmdProxy("CliShowBoards", shell, "showboards"),
                new CmdProxy("CliShowComponent", shell, "showcomponent"),
                new CmdProxy("CliDate", shell, "showdate"),
                new CmdProxy("CliShowBox", shell, "showdomain"),
                new CmdProxy("CliShowEnvironment", shell, "showenvironment"),
                new CmdProxy("CliKeyswitch", shell, "showkeyswitch"),
                new CmdProxy("CliShowLogs", shell, "showlogs"),
                new CmdProxy("DbgShowResetState", shell, "showresetstate"),
                new CmdProxy("CliTestBoard", shell, "testboard"),
                new CmdProxy("CliCod", shell, "showcodusage"),
                new CmdProxy("CliSetLs", shell, "setls"),
        };
    }

    /**
     * Returns the field itself, so a change a caller makes to an element is seen by every later
     * caller.
     */
    protected CliCmd[] getCommands() {
        return commands;
    }
}

/*
 * Builds the fixed table of command proxies that a platform shell offers, and hands it out through
 * getCommands. Each proxy pairs a class-name string with the owning shell and the command word the
 * user types. Some class names back more than one word: CliHelp serves both ? and help, CliDate
 * serves setdate and showdate, and CliFailover serves setfailover and showfailover.
 */
package sun.serengeti.cli;

public class SparePlatformCommands implements Constants {
    
    private SpShell shell;
    private CliCmd[] commands;

    /**
     * Class constructor. Create commands for this shell.
     * @param shell the shell the commands belong to
     */
    protected SparePlatformCommands(SpShell shell) {

        this.shell = shell;
        // The table is built once per instance, and getCommands returns this same array rather
        // than a copy. A caller that replaces an entry therefore changes the commands of this
        // shell.
        commands = new CliCmd[]{
            new CmdProxy("CliHelp", shell, "?", true),
            new CmdProxy("CliConnections", shell, "connections"),
            new CmdProxy("CliDisconnect", shell, "disconnect"),
            new CmdProxy("CliModes", shell, "engineering", true, true),
            new CmdProxy("CliModes", shell, "service", true),
            new CmdProxy("CliFailover", shell, "setfailover"),
            new CmdProxy("CliFlashUpdate", shell, "flashupdate"),
            new CmdProxy("CliHelp", shell, "help"),
            new CmdProxy("CliHistory", shell, "history"),
            new CmdProxy("CliPassword", shell, "password"),
            new CmdProxy("CliReboot", shell, "reboot", false, true),
            new CmdProxy("CliDate", shell, "setdate"),
            new CmdProxy("CliDate", shell, "showdate"),
            new CmdProxy("CliShowEnvironment", shell, "showenvironment"),
            new CmdProxy("CliFailover", shell, "showfailover"),
            new CmdProxy("CliShowLogs", shell, "showlogs"),
            new CmdProxy("CliSetupBox", shell, "setupplatform"),
            new CmdProxy("CliShowBox", shell, "showplatform"),
            new CmdProxy("CliShowSc", shell, "showsc")
        };
    }

    /**
     * Get the commands.
     */
    protected CliCmd[] getCommands() {
        return commands;
    }
}

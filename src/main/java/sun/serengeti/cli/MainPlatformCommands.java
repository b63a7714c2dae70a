/*
 * Builds the command list for the main platform shell, a fixed array of CmdProxy entries that each
 * pair a command name with its implementing class name and the shell. One class can serve several
 * names: CliCod handles the four license and usage commands, CliFailover handles setfailover and
 * showfailover, and CliConfig handles dumpconfig and restoreconfig. ManufacturingCommands appends
 * this whole list to its own.
 */
package sun.serengeti.cli;

public class MainPlatformCommands implements Constants {
    private SpShell shell;
    private CliCmd[] commands;

    protected MainPlatformCommands(SpShell shell) {
        this.shell = shell;
        commands = new CliCmd[] {
                new CmdProxy("CliHelp", shell, "?", true),
                new CmdProxy("CliAddDelBoard", shell, "addboard"),
                new CmdProxy("CliConnections", shell, "connections"),
                new CmdProxy("CliTelnet",shell, "console"),
                new CmdProxy("CliAddDelBoard", shell, "deleteboard"),
                new CmdProxy("CliComponent", shell, "disablecomponent"),
                new CmdProxy("CliDisconnect", shell, "disconnect"),
		new CmdProxy("CliConfig", shell,"dumpconfig"),
		new CmdProxy("CliComponent", shell, "enablecomponent"),
                new CmdProxy("CliModes", shell, "engineering", true, true),
                new CmdProxy("CliModes", shell, "service", true),
                new CmdProxy("CliFailover", shell, "setfailover"),
		new CmdProxy("CliFlashUpdate", shell, "flashupdate"),
                new CmdProxy("CliHelp", shell, "help"),
                new CmdProxy("CliHistory", shell, "history"),
                new CmdProxy("CliPassword", shell, "password"),
                new CmdProxy("CliPower", shell, "poweroff"),
                new CmdProxy("CliPower", shell, "poweron"),
                new CmdProxy("CliReboot", shell, "reboot", false, true),
		new CmdProxy("CliConfig", shell, "restoreconfig"),
                new CmdProxy("CliDate", shell, "setdate"),
                new CmdProxy("CliSetDefaults", shell, "setdefaults"),
                new CmdProxy("CliKeyswitch", shell, "setkeyswitch"),
                new CmdProxy("CliSetupBox", shell, "setupplatform"),
                new CmdProxy("CliShowBoards", shell, "showboards"),
                new CmdProxy("CliShowComponent", shell, "showcomponent"),
                new CmdProxy("CliDate", shell, "showdate"),
                new CmdProxy("CliShowEnvironment", shell, "showenvironment"),
                new CmdProxy("CliFailover", shell, "showfailover"),
                new CmdProxy("CliKeyswitch", shell, "showkeyswitch"),
                new CmdProxy("CliShowLogs", shell, "showlogs"),
                new CmdProxy("CliShowBox", shell, "showplatform"),
                new CmdProxy("CliShowSc", shell, "showsc"),
                new CmdProxy("CliTestBoard", shell, "testboard"),
                new CmdProxy("CliErrorBuffer", shell, "showerrorbuffer"),
                new CmdProxy("CliCod", shell, "addcodlicense"),
                new CmdProxy("CliCod", shell, "deletecodlicense"),
                new CmdProxy("CliCod", shell, "showcodlicense"),
                new CmdProxy("CliCod", shell, "showcodusage"),
                new CmdProxy("CliSetLs", shell, "setls")
        };
    }

    /**
     * Returns the field itself and appends nothing, unlike the engineering and manufacturing
     * lists.
     */
    protected CliCmd[] getCommands() {
        return commands;
    }
}

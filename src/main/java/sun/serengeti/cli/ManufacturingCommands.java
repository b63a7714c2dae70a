/*
 * Builds the command list for the manufacturing shell. It is made of its own CmdProxy table
 * followed by every entry of a new MainPlatformCommands for the same shell, joined by getCommands
 * through appendCmd. Names found in both tables, such as setdate, appear twice in the result, once
 * from each table.
 */
package sun.serengeti.cli;

public class ManufacturingCommands implements Constants {
    private SpShell shell;
    private CliCmd[] commands;

    protected ManufacturingCommands(SpShell shell) {
        this.shell = shell;
        commands = new CliCmd[] {
                new CmdProxy("CliAft", shell, "aft"),
                new CmdProxy("CliBumpVolts", shell, "bumpvolts"),
                new CmdProxy("CliCd", shell, "cd"),
                new CmdProxy("CliClock", shell, "clock"),
                new CmdProxy("CliCalibrateWib", shell, "calibratewib"),
                new CmdProxy("CliCod", shell, "disablecodboard"),
                new CmdProxy("CliDumpRegs", shell, "dumpregs"),
                new CmdProxy("CliCod", shell, "enablecodboard"),
                new CmdProxy("CliCat", shell, "evaluate"),
                new CmdProxy("CliFan", shell, "fan"),
		new CmdProxy("DbgFocus", shell, "focus"),
                new CmdProxy("CliHpu", shell, "hpu"),
		new CmdProxy("CliI2c", shell, "i2c"),
                new CmdProxy("CliInterconnect", shell, "interconnect"),
                new CmdProxy("CliInventory", shell, "inventory"),
                new CmdProxy("CliLBist", shell, "lbist"),
                new CmdProxy("CliLs", shell, "ls"),
                new CmdProxy("CliMargin", shell, "margin"),
                new CmdProxy("CliMemory", shell, "memory"),
		new CmdProxy("CliNvci", shell, "nvci"),
                new CmdProxy("CliOvenmode", shell, "ovenmode"),
                new CmdProxy("CliPrint", shell, "print"),
		new CmdProxy("CliPwd", shell, "pwd"),
		new CmdProxy("DbgRegisters", shell, "registers"),
		new CmdProxy("CliRepeat", shell, "repeat"),
                new CmdProxy("CliSepromUpdate", shell, "sepromupdate"),
		new CmdProxy("CliDate", shell, "setdate"),
                new CmdProxy("CliSleep", shell, "sleep"),
		new CmdProxy("DbgStatus", shell, "status"),
                new CmdProxy("CliLed", shell, "testleds"),
                new CmdProxy("CliTree", shell, "tree")
        };
    }

    protected CliCmd[] getCommands() {
        // Each call appends another platform list, so a second call returns the platform entries
        // twice.
        appendCmd(new MainPlatformCommands(shell).getCommands());
        return commands;
    }

    /**
     * A null table takes the given array itself. Otherwise a new array holds the current entries
     * followed by the new ones, so on the first call the 31 manufacturing entries plus 40 platform
     * entries give 71, with the platform entries at indexes 31 to 70.
     */
    protected void appendCmd(CliCmd[] commandsMore) {
        if (commands == null)
            commands = commandsMore;
        else {
            // The new length is read from the field before it is reassigned, and commandsTemp
            // keeps the old entries for the first copy.
            CliCmd[] commandsTemp = commands;
            commands = new CliCmd[commands.length + commandsMore.length];
            System.arraycopy(commandsTemp, 0, commands, 0, commandsTemp.length);
            System.arraycopy(commandsMore, 0, commands, commandsTemp.length, commandsMore.length);
        }
    }
}

/*
 * Builds the command list for the engineering shell. It starts with a fixed table of CmdProxy
 * entries, each pairing a command name with its implementing class name and the shell. getCommands
 * then adds every entry from a new ServiceCommands for the same shell. Several names share one
 * class: kill and ps both use CliProcess, cat and evaluate both use CliCat, and the debugger
 * commands tw and wp map to DbgTrap and DbgWatch. The table is built once and grows only through
 * appendCmd.
 */
package sun.serengeti.cli;

public class EngineerCommands implements Constants {
    private SpShell shell;
    private CliCmd[] commands;

    protected EngineerCommands(SpShell shell) {
        // The shell is kept so that getCommands can build the service list for this same shell.
        this.shell = shell;
        commands = new CliCmd[] {
                new CmdProxy("CliAft", shell, "aft"),
                new CmdProxy("CliBroadcast", shell, "bcast"),
                new CmdProxy("CliBsrTest", shell, "btest"),
                new CmdProxy("CliBumpVolts", shell, "bumpvolts"),
                new CmdProxy("CliCat", shell, "cat"),
                new CmdProxy("CliCalibrateWib", shell, "calibratewib"),
                new CmdProxy("CliCd", shell, "cd"),
                new CmdProxy("CliClearErrors", shell, "clearerrors"),
                new CmdProxy("CliClock", shell, "clock"),
                new CmdProxy("DbgDebugTest", shell, "debugtest"),
                new CmdProxy("DbgDelete", shell, "delete"),
                new CmdProxy("CliDemo", shell, "demo"),
		        new CmdProxy("CliCod", shell, "disablecodboard"),
		        new CmdProxy("CliDumpRegs", shell, "dumpregs"),
                new CmdProxy("CliEclipse", shell, "eclipse"),
                new CmdProxy("DbgEnable", shell, "enable"),
                new CmdProxy("CliEpldTest", shell, "epldtest"),
                new CmdProxy("CliCat", shell, "evaluate"),
                new CmdProxy("DbgEval", shell, "expression"),
                new CmdProxy("CliFan", shell, "fan"),
                new CmdProxy("CliFault", shell, "fault"),
                new CmdProxy("DbgFocus", shell, "focus"),
                new CmdProxy("DbgFormat", shell, "format"),
                new CmdProxy("DbgFrame", shell, "frame"),
                new CmdProxy("CliHpu", shell, "hpu"),
                new CmdProxy("CliI2c", shell, "i2c"),
                new CmdProxy("DbgIgnore", shell, "ignore"),
                new CmdProxy("CliIgnoreDevice", shell, "ignoredevice"),
                new CmdProxy("CliInventory", shell, "inventory"),
                new CmdProxy("CliProcess", shell, "kill"),
                new CmdProxy("CliLBist", shell, "lbist"),
                new CmdProxy("DbgLines", shell, "lines"),
                new CmdProxy("DbgList", shell, "list"),
                new CmdProxy("CliLockStep", shell, "lockstep"),
                new CmdProxy("DbgLookup", shell, "lookup"),
                new CmdProxy("CliLs", shell, "ls"),
                new CmdProxy("DbgMap", shell, "map"),
                new CmdProxy("CliMargin", shell, "margin"),
                new CmdProxy("CliMemory", shell, "memory"),
		        new CmdProxy("CliNvci", shell, "nvci"),
                new CmdProxy("CliObsData", shell, "obsdata"),
                new CmdProxy("CliOvenmode", shell, "ovenmode"),
                new CmdProxy("CliPll", shell, "pll"),
                new CmdProxy("CliPing", shell, "ping"),
                new CmdProxy("CliPrint", shell, "print"),
                new CmdProxy("CliProcess", shell, "ps"),
                new CmdProxy("CliPwd", shell, "pwd"),
                new CmdProxy("DbgRegisters", shell, "registers"),
                new CmdProxy("CliRepeat",shell, "repeat"),
                new CmdProxy("CliReset", shell, "reset"),
                new CmdProxy("CliResolve", shell, "resolve"),
                new CmdProxy("DbgRun", shell, "run"),
                new CmdProxy("CliSepromUpdate", shell, "sepromupdate"),
                new CmdProxy("DbgSet", shell, "set"),
                new CmdProxy("CliCod", shell, "showcodlog"),
                new CmdProxy("CliSleep", shell, "sleep"),
                new CmdProxy("DbgStatus", shell, "status"),
                new CmdProxy("DbgStep", shell, "step"),
                new CmdProxy("DbgSymbols", shell, "symbols"),
                new CmdProxy("CliTelnet",shell, "telnet"),
                new CmdProxy("CliTestDomain", shell, "testdomain"),
                new CmdProxy("CliLed", shell, "testleds"),
                new CmdProxy("DbgTlb", shell, "tlb"),
                new CmdProxy("DbgTrace", shell, "trace"),
                new CmdProxy("CliTree", shell, "tree"),
                new CmdProxy("DbgTrap", shell, "tw"),
                new CmdProxy("DbgWatch", shell, "wp"),
                new CmdProxy("DbgWrite", shell, "write"),
        };
    }

    /**
     * Each call appends again, so a second call returns the service entries twice. Read this list
     * once per instance.
     */
    protected CliCmd[] getCommands() {
        appendCmd(new ServiceCommands(shell).getCommands());
        return commands;
    }

    /**
     * Joins two lists. A null table simply takes the given array itself. Otherwise a new array
     * holds the current entries followed by the new ones; for example, lengths 3 and 2 give length
     * 5, with the new entries at indexes 3 and 4.
     */
    protected void appendCmd(CliCmd[] commandsMore) {
        if (commands == null)
            commands = commandsMore;
        else {
            // The old array is kept before the field is replaced so that its entries can still be
            // copied.
            CliCmd[] copy = commands;
            commands = new CliCmd[copy.length + commandsMore.length];
            // Old entries go first, so the engineering commands come before the service commands
            // in the result.
            System.arraycopy(copy, 0, commands, 0, copy.length);
            System.arraycopy(commandsMore, 0,
                commands, copy.length, commandsMore.length);
        }
    }
}

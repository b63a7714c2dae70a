// The engineering command switches the platform shell to the engineering command table and back.
package sun.serengeti.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.serengeti.console.InputOutputPipe;
import sun.serengeti.console.LocalTelnetSession;

/**
 * Checks that the engineering command toggles a platform shell, built over a local telnet session,
 * into engineering mode and back; each assertion reads the shell's current command table, so it
 * shows which table is active.
 */
public class CliModesTest {

    /** A shell is a thread, and the first one opens the serial console through the device stand-in. */
    @BeforeClass
    public static void loadDeviceStandIn() {
        System.loadLibrary("Nativ");
    }

    /**
     * Scans by name the table that is active when called, so the same name can answer differently
     * before and after a mode switch.
     */
    private static boolean hasCommand(SpShell shell, String name) {
        CliCmd[] cmds = shell.getCmd();
        for (int i = 0; i < cmds.length; i++) {
            if (cmds[i].name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Invokes the command as if typed alone, with its name as the only argument, and returns its
     * status.
     */
    private static int invoke(SpShell shell, String name) throws Exception {
        CliCmd cmd = shell.lookupCmd(name);
        return cmd.invoke(new String[] { name });
    }

    @Test
    public void engineeringEntersAndLeavesTheEngineeringTable() throws Exception {
        LocalTelnetSession session = new LocalTelnetSession(new InputOutputPipe(), false, 5000);
        try {
            SpShell shell = new SpShell(session, null);
            // Kept so the switch back can be shown to restore exactly the normal table.
            int normalLength = shell.getCmdLength();
            assertFalse(hasCommand(shell, "memory"));

            assertEquals(0, invoke(shell, "engineering"));
            assertTrue(shell.isExpertMode());
            assertTrue(hasCommand(shell, "memory"));
            assertTrue(shell.getCmdLength() > normalLength);
            assertTrue(shell.getPrompt().indexOf("[engineering]") >= 0);

            // A second invocation is what leaves engineering mode.
            assertEquals(0, invoke(shell, "engineering"));
            assertEquals(Constants.CLI_NORMAL, shell.getMode());
            assertFalse(hasCommand(shell, "memory"));
            assertEquals(normalLength, shell.getCmdLength());
        } finally {
            // Closed in finally so a failed assertion still ends the session.
            session.close();
        }
    }
}

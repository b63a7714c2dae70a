// Every name in every shell command table resolves, as CmdProxy resolves it, to a command class.
package sun.serengeti.cli;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Modifier;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.serengeti.console.InputOutputPipe;
import sun.serengeti.console.LocalTelnetSession;

/**
 * Each shell table must list only CmdProxy entries whose class name resolves to a concrete CliCmd
 * with a no-argument constructor.
 */
public class CmdProxyTablesTest {

    /** A shell is a thread, and the first one opens the serial console through the device stand-in. */
    @BeforeClass
    public static void loadDeviceStandIn() {
        System.loadLibrary("Nativ");
    }

    @Test
    public void everyTableNameLoadsItsCommandClass() throws Exception {
        // SpShell takes a session. The finally block closes it, even when an assertion fails.
        LocalTelnetSession session = new LocalTelnetSession(new InputOutputPipe(), false, 5000);
        try {
            SpShell shell = new SpShell(session, null);
            CliCmd[][] tables = {
                new MainPlatformCommands(shell).getCommands(),
                new SparePlatformCommands(shell).getCommands(),
                new ServiceCommands(shell).getCommands(),
                new EngineerCommands(shell).getCommands(),
                new ManufacturingCommands(shell).getCommands(),
                new DomainCommands(shell).getCommands()
            };
            for (int t = 0; t < tables.length; t++) {
                // An empty table would pass the inner loop without checking anything.
                assertTrue(tables[t].length > 0);
                for (int i = 0; i < tables[t].length; i++) {
                    // A table entry that is not a CmdProxy fails here with ClassCastException.
                    CmdProxy proxy = (CmdProxy) tables[t][i];
                    // the class that CmdProxy.invoke creates on first use
                    Class c = Class.forName(proxy.className, false, CmdProxy.class.getClassLoader());
                    // The class is only loaded, not initialized (false), so no static setup of the
                    // command runs. getDeclaredConstructor throws NoSuchMethodException when there
                    // is no no-argument constructor, so the assertNotNull never sees null.
                    assertTrue(proxy.name, CliCmd.class.isAssignableFrom(c));
                    assertTrue(proxy.name, !Modifier.isAbstract(c.getModifiers()));
                    assertNotNull(proxy.name, c.getDeclaredConstructor());
                }
            }
        } finally {
            session.close();
        }
    }
}

// The domain shell over the device stand-in: from the console menu into domain A's shell and back; setkeyswitch on there.
package sun.serengeti.cli;

import org.junit.After;
import org.junit.Test;

import sun.serengeti.ScConsole;

public class DomainShellCommandsTest {

	private ScConsole sc;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
	}

	@Test(timeout = 360000)
	public void menuEntryOneGivesDomainAShellAndDisconnectReturnsToTheMenu() throws Exception {
		toDomainAShell();
		sc.send("showdomain -p status\r");
		sc.waitFor("Powered Off", 60000);
		sc.waitFor(":A> ", 60000);
		sc.send("disconnect\r");
		sc.waitFor("Type  1  for domain A console", 60000);
	}

	@Test(timeout = 900000)
	public void setkeyswitchOnTestsTheBoardsAndReachesObp() throws Exception {
		toDomainAShell();
		sc.send("setkeyswitch on\r");
		sc.waitFor("Entering the boot firmware.", 600000);
	}

	private void toDomainAShell() throws Exception {
		sc = new ScConsole();
		sc.waitFor("Type  1  for domain A console", 300000);
		sc.waitFor("Input: ", 60000);
		sc.send("1");
		sc.waitFor("Domain Shell for Domain A", 60000);
		sc.waitFor(":A> ", 60000);
	}
}

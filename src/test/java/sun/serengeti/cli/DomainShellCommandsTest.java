// The domain shell over the device stand-in: from the console menu into domain A's shell and back; setkeyswitch on over telnet reaches the boot firmware's console, and diag then keeps the domain running.
package sun.serengeti.cli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sun.serengeti.ScConsole.line;
import static sun.serengeti.ScConsole.upTo;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import sun.serengeti.ScConsole;
import sun.serengeti.console.TelnetProtocol;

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
		// Waiting for the prompt after the status means the command has finished before disconnect
		// is typed.
		sc.waitFor("Powered Off", 60000);
		sc.waitFor(":A> ", 60000);
		sc.send("disconnect\r");
		sc.waitFor("Type  1  for domain A console", 60000);
	}

	@Test(timeout = 900000)
	public void setkeyswitchOnTestsTheBoardsAndReachesObp() throws Exception {
		sc = new ScConsole();
		// The menu shows the program is up before the telnet connection to port 5001, which serves
		// domain A's shell.
		sc.waitFor("Type  1  for domain A console", 300000);
		try (Socket s = new Socket("127.0.0.1", 5001)) {
			// setkeyswitch on tests the boards before the boot firmware starts. The read time-out
			// must outlast that, and the 900000 ms test time-out must outlast the read time-out.
			s.setSoTimeout(600000);
			upTo(s, ":A> ");
			line(s, "setkeyswitch on");
			upTo(s, "Entering the boot firmware.");
			// the boot firmware's console echoes what is typed, and prompts again after a CR or a break
			line(s, "banner");
			upTo(s, "banner\r\nok ");
			// A telnet break leaves the boot firmware's console and returns to the domain shell
			// prompt.
			s.getOutputStream().write(new byte[] { (byte) TelnetProtocol.IAC, (byte) TelnetProtocol.BRK });
			upTo(s, ":A> ");
			line(s, "showdomain");
			String shown = upTo(s, ":A> ");
			assertTrue("showdomain: " + shown, shown.contains("Running boot firmware"));
			// the running domain's keyswitch goes from on to diag, back to the domain's console
			line(s, "setkeyswitch diag");
			line(s, "banner");
			// Anything setkeyswitch diag prints comes before the echo of banner, so reading up to
			// the echo captures it.
			String set = upTo(s, "banner\r\n");
			assertFalse("setkeyswitch diag: " + set, set.contains("could not be set"));
			upTo(s, "ok ");
			s.getOutputStream().write(new byte[] { (byte) TelnetProtocol.IAC, (byte) TelnetProtocol.BRK });
			upTo(s, ":A> ");
			line(s, "showkeyswitch");
			String key = upTo(s, ":A> ");
			assertTrue("showkeyswitch: " + key, key.contains("is: diag"));
			line(s, "break");
			// The break command also gets the domain from its shell to the ok prompt.
			upTo(s, "break\r\n\r\nok ");
		}
		// the same console through the serial menu
		sc.waitFor("Input: ", 60000);
		// The socket is closed by now, so the serial menu can connect domain A's console again.
		sc.send("1");
		sc.waitFor("Connected to Domain A", 60000);
		sc.send("probe\r");
		sc.waitFor("probe\r\nok ", 60000);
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

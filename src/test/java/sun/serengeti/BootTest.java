// Boot tests: start ScApp over the device stand-in, reach the platform shell, reboot with a setting kept, serve telnet with port 23 taken.
package sun.serengeti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class BootTest {

	/** Exit status of a reboot (Reboot.reboot0 in stubs/native). */
	private static final int REBOOT_STATUS = 3;

	private ScConsole sc;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
	}

	@Test(timeout = 360000)
	public void bootsToThePlatformShellAndShowsTheBoards() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		String boards = sc.command("showboards");
		for (String slot : new String[] { "SSC0", "ID0", "SB0", "IB6" })
			assertTrue("showboards lists " + slot + ":\n" + boards, boards.contains(slot));
	}

	@Test(timeout = 360000)
	public void rebootRestartsWithTheSettingsKept() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		sc.send("setupplatform -p sc\r");
		// The answers go in dialog order: "max" for the POST level, "no" for failover, and an
		// empty line for the default of the next question.
		sc.waitFor("[min]: ", 60000);
		sc.send("max\r");
		sc.waitFor("failover? [yes]: ", 60000);
		sc.send("no\r");
		sc.waitFor("]: ", 60000);
		sc.send("\r");
		sc.waitFor(":SC> ", 60000);
		sc.send("reboot\r");
		sc.waitFor("(yes/no)? [no] ", 60000);
		sc.send("yes\r");
		// The reboot ends the process rather than restarting it in place, so the test waits for
		// the exit and checks the reboot status.
		assertTrue("reboot ends the program", sc.process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(REBOOT_STATUS, sc.process.exitValue());

		// A new run on the same state folder is what carries the saved setting over the reboot.
		sc = new ScConsole(sc.state);
		sc.toPlatformShell();
		String shown = sc.command("showplatform -p sc");
		assertTrue("the SC POST level is kept:\n" + shown, shown.contains("SC POST level: max"));
	}

	@Test(timeout = 360000)
	public void servesThePlatformShellOverTelnetWhilePort23IsTaken() throws Exception {
		// The socket stays bound for the whole try block, so port 23 is taken from before the
		// program starts until the telnet check is done.
		try (ServerSocket taken = new ServerSocket(23)) {
			sc = new ScConsole();
			sc.toPlatformShell();
			try (Socket s = new Socket("127.0.0.1", 5000)) {
				s.setSoTimeout(60000);
				ScConsole.upTo(s, ":SC> ");
			}
		}
	}
}

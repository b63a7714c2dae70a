// Frame manager link test: with the frame manager stand-in on an address set in setupplatform, showplatform -p frame shows the frame.
package sun.serengeti.fm;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import sun.serengeti.ScConsole;

public class FrameInfoTest {

	private static final String SC_IP = "10.98.0.1", FM_IP = "10.98.0.2";

	private ScConsole sc;
	private Process fm;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
		if (fm != null)
			fm.destroyForcibly().waitFor();
		ip("del", SC_IP);
		ip("del", FM_IP);
	}

	private static void ip(String op, String address) throws Exception {
		new ProcessBuilder("ip", "addr", op, address + "/32", "dev", "lo").inheritIO().start().waitFor();
	}

	@Test(timeout = 480000)
	public void showsTheFrameFromTheDataFile() throws Exception {
		ip("add", SC_IP);
		ip("add", FM_IP);
		fm = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/framemgr/FrameMgr.java", FM_IP,
			"stubs/framemgr/frame.txt").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		sc = new ScConsole();
		sc.toPlatformShell();
		sc.send("service\r");
		sc.waitFor("[service]> ", 60000);
		sc.send("setupplatform -p sc\r");
		// POST level, failover, logical IP, SC link 0 and 1, frame manager link 0 and 1, internal IP 0 and 1, health
		// and error policy: this SC is slot 0, so SC link 0 and frame manager link 0 are its frame link
		String[] answers = { "", "", "", SC_IP, "", FM_IP, "", "", "", "", "", "", "", "" };
		for (String a : answers) {
			sc.waitFor("]: ", 60000);
			sc.send(a + "\r");
		}
		sc.waitFor("[service]> ", 60000);
		sc.send("reboot\r");
		sc.waitFor("(yes/no)? [no] ", 60000);
		sc.send("yes\r");
		assertTrue("reboot ends the program", sc.process.waitFor(120, TimeUnit.SECONDS));

		sc = new ScConsole(sc.state);
		sc.toPlatformShell();
		sc.waitFor("Connected to frame FRAME01.", 240000);
		String frame = sc.command("showplatform -p frame");
		for (String s : new String[] { "Frame: FRAME01", "Service LED:Off", "Fan 2:", "Normal", "OK, connected", "Not present" })
			assertTrue("showplatform -p frame shows " + s + ":\n" + frame, frame.contains(s));
	}
}

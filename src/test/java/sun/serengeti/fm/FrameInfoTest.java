// Frame manager link test, in a network namespace of its own: with the frame manager stand-in on an address set in setupplatform, showplatform -p frame shows the frame.
package sun.serengeti.fm;

import static org.junit.Assert.assertTrue;
import static sun.serengeti.ScConsole.run;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import sun.serengeti.ScConsole;

public class FrameInfoTest {

	private static final String SC_IP = "10.98.0.1", FM_IP = "10.98.0.2";

	/**
	 * The process id keeps the namespace of runs at the same time apart.
	 */
	private final String ns = "scframe" + ProcessHandle.current().pid();
	private ScConsole sc;
	private Process fm;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
		if (fm != null)
			fm.destroyForcibly().waitFor();
		new ProcessBuilder("ip", "netns", "del", ns).start().waitFor();
	}

	/** The SC in the namespace, with its non-volatile parts in the given state folder. */
	private ScConsole start(File state) throws Exception {
		return new ScConsole(new ArrayList<String>(Arrays.asList("ip", "netns", "exec", ns)), state, "stubs/chassis.txt",
			"sun.serengeti.ScApp");
	}

	@Test(timeout = 480000)
	public void showsTheFrameFromTheDataFile() throws Exception {
		run("ip", "netns", "add", ns);
		run("ip", "-n", ns, "link", "set", "lo", "up");
		// Both addresses sit on lo of the same namespace, so the SC reaches the frame manager with
		// no link between them.
		run("ip", "-n", ns, "addr", "add", SC_IP + "/32", "dev", "lo");
		run("ip", "-n", ns, "addr", "add", FM_IP + "/32", "dev", "lo");
		// FrameMgr.java runs as a single-file source program in the namespace. Its output is
		// discarded.
		fm = new ProcessBuilder("ip", "netns", "exec", ns, System.getProperty("java.home") + "/bin/java",
			"stubs/framemgr/FrameMgr.java", FM_IP, "stubs/framemgr/frame.txt").redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		sc = start(Files.createTempDirectory("scapp-state").toFile());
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
		// Reboot ends the process. The settings take effect when it starts again with the same
		// state folder.
		assertTrue("reboot ends the program", sc.process.waitFor(120, TimeUnit.SECONDS));

		sc = start(sc.state);
		sc.toPlatformShell();
		// The frame link is made some time after the shell is reached, hence the 240 s wait.
		sc.waitFor("Connected to frame FRAME01.", 240000);
		String frame = sc.command("showplatform -p frame");
		for (String s : new String[] { "Frame: FRAME01", "Service LED:Off", "Fail LED:Off", "Fan 2:", "Normal", "OK, connected", "Not present" })
			assertTrue("showplatform -p frame shows " + s + ":\n" + frame, frame.contains(s));
	}
}

// Two SCs in one chassis, each in its own network namespace joined by a veth pair: the spare takes over when the main stops.
package sun.serengeti.failover;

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

public class TakeoverTest {

	/**
	 * The process id keeps the namespace names of runs at the same time apart. n is appended:
	 * sctake1234-0, sctake1234-1.
	 */
	private final String ns = "sctake" + ProcessHandle.current().pid() + "-";
	private final ScConsole[] sc = new ScConsole[2];
	private File link;

	/** SC n in its namespace, over the chassis data of slot n, sharing the lines to the other SC. */
	private ScConsole start(int n, File state) throws Exception {
		// Both SCs get the same SCAPP_PEER_LINK file, the lines they share.
		return new ScConsole(new ArrayList<String>(Arrays.asList("ip", "netns", "exec", ns + n, "env",
		    "SCAPP_PEER_LINK=" + link)), state, "stubs/chassis-sc" + n + ".txt", "sun.serengeti.ScApp");
	}

	@After
	public void stop() throws Exception {
		for (ScConsole c : sc)
			if (c != null)
				c.stop(true);
		// Namespaces are deleted after both SCs stop. A failed delete only gives a non-zero exit
		// and is not checked.
		new ProcessBuilder("ip", "netns", "del", ns + 0).start().waitFor();
		new ProcessBuilder("ip", "netns", "del", ns + 1).start().waitFor();
		if (link != null)
			link.delete();
	}

	@Test(timeout = 600000)
	public void spareTakesOverWhenTheMainStops() throws Exception {
		link = File.createTempFile("scapp-peer", ".bin");
		for (int n = 0; n < 2; n++) {
			run("ip", "netns", "add", ns + n);
			run("ip", "-n", ns + n, "link", "set", "lo", "up");
		}
		// One veth pair with one end in each namespace: fo0 in SC 0's, fo1 in SC 1's.
		run("ip", "link", "add", "fo0", "netns", ns + 0, "type", "veth", "peer", "name", "fo1", "netns", ns + 1);
		for (int n = 0; n < 2; n++) {
			run("ip", "-n", ns + n, "addr", "add", "10.99.0." + (n + 1) + "/24", "dev", "fo" + n);
			run("ip", "-n", ns + n, "link", "set", "fo" + n, "up");
		}

		// The private failover IPs through the program's own settings on both SCs, then a reboot.
		for (int n = 0; n < 2; n++)
			sc[n] = start(n, Files.createTempDirectory("scapp-state").toFile());
		for (ScConsole c : sc) {
			c.waitFor("Input: ", 300000);
			c.send("0");
			c.waitFor("> ", 60000);
			c.send("service\r");
			c.waitFor("[service]> ", 60000);
			c.send("setupplatform -p sc\r");
			// The Error policy prompt is the last one. It is still answered before the loop ends.
			for (String line = ""; !line.startsWith("Error policy");) {
				c.waitFor("]: ", 60000);
				String o = c.output();
				// This is the text from the start of the line that holds the last "]: " prompt.
				line = o.substring(o.lastIndexOf('\n', o.lastIndexOf("]: ")) + 1);
				c.send((line.startsWith("Internal SC IP address ") ? "10.99.0." + (line.charAt(23) - '0' + 1) : "") + "\r");
			}
			c.waitFor("[service]> ", 60000);
			c.send("reboot\r");
			c.waitFor("(yes/no)? [no] ", 60000);
			c.send("yes\r");
			// Reboot ends the process. Its state folder keeps the settings for the restart.
			assertTrue("reboot ends the program", c.process.waitFor(120, TimeUnit.SECONDS));
		}

		// SC 0 boots first and is the main, SC 1 the spare; then failover becomes active.
		sc[0] = start(0, sc[0].state);
		sc[0].waitFor("This SC is the main SC.", 300000);
		sc[1] = start(1, sc[1].state);
		sc[1].waitFor("This SC is the spare SC.", 300000);
		sc[0].waitFor("Failover is active.", 180000);
		sc[1].waitFor("Failover is active.", 180000);

		// SC 1's shell is opened before the main stops, so its prompt can be used once it takes
		// over.
		sc[1].send("0");
		sc[1].waitFor(":sc> ", 60000);
		sc[0].stop(false);
		sc[1].waitFor("Failing over to this SC.", 60000);
		sc[1].waitFor("This SC is the main SC.", 120000);
		// Its shell answers once the main SC's services have started.
		String shown = "";
		// Up to 30 tries 2 s apart, about 60 s, until showsc answers with a slot line.
		for (int i = 0; i < 30 && !shown.contains("SC slot"); i++) {
			Thread.sleep(2000);
			shown = sc[1].command("showsc");
		}
		assertTrue("the old spare is the main SC:\n" + sc[1].output(), shown.contains("This SC is the main SC."));
	}
}

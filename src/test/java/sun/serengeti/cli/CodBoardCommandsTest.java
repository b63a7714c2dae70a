// enablecodboard (service mode) and disablecodboard (engineering mode) on the stand-in's SB0, from the program's start.
package sun.serengeti.cli;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sun.serengeti.ScConsole;

public class CodBoardCommandsTest {

	/**
	 * SB0's SEPROM holds the CPU speed record that ManageCod.convertCodBoard needs: the board is
	 * converted, showcodusage then counts its 4 CPUs as installed, and disablecodboard converts it
	 * back.
	 */
	@Test(timeout = 360000)
	public void sb0IsMadeACodBoardAndBack() throws Exception {
		ScConsole sc = new ScConsole();
		try {
			sc.toPlatformShell();
			sc.send("service\r");
			sc.waitFor("[service]> ", 60000);
			sc.send("enablecodboard SB0\r");
			sc.waitFor("(yes/no)?", 60000);
			sc.send("yes\r");
			sc.waitFor("Board SB0 was converted.", 60000);
			sc.send("service\r");
			sc.waitFor(":SC> ", 60000);
			String usage = sc.command("showcodusage");
			assertTrue(usage, usage.matches("(?s).*\\nPROC +0 +4 +0  .*"));
			sc.send("engineering\r");
			sc.waitFor("[engineering]> ", 60000);
			sc.send("disablecodboard -y SB0\r");
			sc.waitFor("Board SB0 was converted.", 60000);
		} finally {
			sc.stop(true);
		}
	}
}

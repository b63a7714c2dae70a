// Boot test: the program starts to its platform shell while the syslog port 514 is taken.
package sun.serengeti;

import static org.junit.Assert.assertTrue;

import java.net.BindException;
import java.net.DatagramSocket;

import org.junit.Test;

public class LoggerBootTest {

	@Test(timeout = 360000)
	public void bootGoesOnWhenTheSyslogPortIsTaken() throws Exception {
		DatagramSocket taken = null;
		try {
			// A BindException means another program holds the port, which serves the test just as
			// well. taken stays null and is not closed.
			taken = new DatagramSocket(Logger.SYSLOGD_PORT);
		} catch (BindException e) {
			// another program holds the port: taken all the same
		}
		ScConsole sc = new ScConsole();
		try {
			sc.toPlatformShell();
			String boards = sc.command("showboards");
			assertTrue("showboards answers:\n" + boards, boards.contains("SSC0"));
		} finally {
			// Stopped before the port is released, so the port stays taken for the whole run.
			sc.stop(true);
			if (taken != null)
				taken.close();
		}
	}
}

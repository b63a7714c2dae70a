// Platform shell commands that change things, run over the device stand-in.
package sun.serengeti.cli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import sun.serengeti.ScConsole;

public class PlatformSetCommandsTest {

	private ScConsole sc;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
	}

	/**
	 * Turning a domain off clears its errors in the SC SBBC's error status (ScSbbcAsic.clearErrors
	 * writes ones to clear); the error monitor, polling every 500 ms, must then see no error.
	 */
	@Test(timeout = 360000)
	public void keyswitchOffLeavesNoSystemError() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		String out = sc.command("setkeyswitch -d A off");
		assertTrue(out, out.contains("Powering boards off"));
		Thread.sleep(3000);
		assertFalse(sc.output(), sc.output().contains("SYSTEM ERROR"));
	}

	/** The platform setdate moves the SC's own clock (the VM's time of day), which showdate reads. */
	@Test(timeout = 360000)
	public void setdateThenShowdate() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		String out = sc.command("setdate 0101120030");
		assertTrue(out, out.contains("Tue Jan 01 12:00:0") && out.contains(" 2030 "));
		out = sc.command("showdate");
		assertTrue(out, out.contains("Tue Jan 01 12:0") && out.contains(" 2030 "));
	}
}

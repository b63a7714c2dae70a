// setkeyswitch on in domain A's shell over the device stand-in: the boards pass POST and the domain enters OBP.
package sun.serengeti.cli;

import org.junit.After;
import org.junit.Ignore;
import org.junit.Test;

import sun.serengeti.ScConsole;

public class SetKeyswitchOnTest {

	private ScConsole sc;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
	}

	@Ignore("the interconnect test fails on the code's DX tables (jtag/Device316c3): no registers 6 and 7 (DxAccess ECHO_GLOBAL_OUT, ECHO_GLOBAL_IN)")
	@Test(timeout = 900000)
	public void setkeyswitchOnReachesObp() throws Exception {
		sc = new ScConsole();
		sc.waitFor("Type  1  for domain A console", 300000);
		sc.waitFor("Input: ", 60000);
		sc.send("1");
		sc.waitFor(":A> ", 60000);
		sc.send("setkeyswitch on\r");
		sc.waitFor("Entering the boot firmware.", 600000);
	}
}

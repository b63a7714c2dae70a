// Platform shell commands that change things, run over the device stand-in.
package sun.serengeti.cli;

import static org.junit.Assert.assertEquals;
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

	private static final String ENGINEERING = ":SC[engineering]> ";

	/** The NVCI pseudo-CRCs that showfailover -v lists. */
	private static String pseudoCrcs(String out) {
		return out.substring(out.indexOf("CRC\tValue"), out.indexOf("Serial"));
	}

	/**
	 * When a segment fills, NVCI recopies its values to a new one; the pseudo-CRCs stay those that a
	 * reload (nvci -l) computes from the same values.
	 */
	@Test(timeout = 360000)
	public void nvciRecopyKeepsThePseudoCrcs() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		sc.command("engineering", ENGINEERING);
		// 60 records of 1 KB do not fit in a 64 KB segment
		for (int i = 0; i < 60; i++)
			sc.command("nvci zzfill " + (i % 2 == 0 ? "A" : "B").repeat(1000), ENGINEERING);
		String crcs = pseudoCrcs(sc.command("showfailover -v", ENGINEERING));
		sc.command("nvci -l", ENGINEERING);
		assertEquals(crcs, pseudoCrcs(sc.command("showfailover -v", ENGINEERING)));
	}

	/** The memory command reaches 32-bit console-bus addresses; a wider address is refused, not cut short. */
	@Test(timeout = 360000)
	public void memoryRefusesAnAddressPastTheConsoleBus() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		sc.command("engineering", ENGINEERING);
		String out = sc.command("memory -c 0 0x100000000 1", ENGINEERING);
		assertTrue(out, out.contains("Address out of range"));
		out = sc.command("memory -c 0 0x1000 1", ENGINEERING);
		assertTrue(out, out.contains("00001000:"));
	}

	/** After nvci -c, a key put again with the value it held before is written: a reload keeps it. */
	@Test(timeout = 360000)
	public void nvciClearThenTheSameValueSurvivesAReload() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		sc.command("engineering", ENGINEERING);
		sc.command("nvci zztest hello", ENGINEERING);
		sc.command("nvci -c", ENGINEERING);
		sc.command("nvci zztest hello", ENGINEERING);
		sc.command("nvci -l", ENGINEERING);
		String out = sc.command("nvci zztest", ENGINEERING);
		assertTrue(out, out.contains("zztest=hello (String)"));
	}

	/** addboard with the domain as its first operand assigns the board (showboards: Assigned to A). */
	@Test(timeout = 360000)
	public void addboardWithTheDomainAsOperandAssignsTheBoard() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		sc.command("deleteboard IB6");
		String out = sc.command("addboard A IB6");
		assertFalse(out, out.contains("No domain given."));
		out = sc.command("showboards");
		String ib6 = out.substring(out.indexOf("/N0/IB6"));
		ib6 = ib6.substring(0, ib6.indexOf('\n')).trim();
		assertTrue(out, ib6.contains(" Assigned ") && ib6.endsWith(" A"));
	}

	/** erasenvram of a memory name that the board lacks (a typo) is refused and erases nothing. */
	@Test(timeout = 360000)
	public void erasenvramOfAnUnknownMemoryErasesNothing() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		sc.send("service\r");
		sc.waitFor("[service]> ", 60000);
		sc.send("erasenvram -y IB6/SP1\r");
		sc.waitFor("[service]> ", 60000);
		assertTrue(sc.output(), sc.output().contains("Invalid NVRAM name: IB6/SP1"));
		assertFalse(sc.output(), sc.output().contains("Erasing"));
	}
}

// Boot tests: start ScApp over the device stand-in, reach the platform shell, reboot with a setting kept.
package sun.serengeti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class BootTest {

	/** Exit status of a reboot (Reboot.reboot0 in stubs/native). */
	private static final int REBOOT_STATUS = 3;

	private File state;
	private Sc sc;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop();
		if (state != null)
			deleteAll(state);
	}

	@Test(timeout = 360000)
	public void bootsToThePlatformShellAndShowsTheBoards() throws Exception {
		state = Files.createTempDirectory("scapp-state").toFile();
		sc = new Sc(state);
		sc.toPlatformShell();
		String boards = sc.command("showboards");
		for (String slot : new String[] { "SSC0", "ID0", "SB0", "IB6" })
			assertTrue("showboards lists " + slot + ":\n" + boards, boards.contains(slot));
	}

	@Test(timeout = 360000)
	public void rebootRestartsWithTheSettingsKept() throws Exception {
		state = Files.createTempDirectory("scapp-state").toFile();
		sc = new Sc(state);
		sc.toPlatformShell();
		sc.send("setupplatform -p sc\r");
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
		assertTrue("reboot ends the program", sc.process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(REBOOT_STATUS, sc.process.exitValue());

		sc = new Sc(state);
		sc.toPlatformShell();
		String shown = sc.command("showplatform -p sc");
		assertTrue("the SC POST level is kept:\n" + shown, shown.contains("SC POST level: max"));
	}

	/** One run of the program, its console on a pipe. */
	private static class Sc {
		final Process process;
		private final StringBuffer console = new StringBuffer();
		private final OutputStream in;
		private int mark;

		Sc(File state) throws IOException {
			List<String> cmd = new ArrayList<String>();
			cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
			cmd.add("--patch-module");
			cmd.add("java.base=target/patch-classes");
			cmd.add("-Djdk.net.usePlainSocketImpl=true");
			cmd.add("--add-exports");
			cmd.add("java.base/sun.net.www=ALL-UNNAMED");
			cmd.add("--add-exports");
			cmd.add("java.base/sun.net.ftp=ALL-UNNAMED");
			cmd.add("-Djava.library.path=target/native");
			cmd.add("-Dscapp.state=" + state.getAbsolutePath());
			cmd.add("-Dscapp.chassis=stubs/chassis.txt");
			cmd.add("-cp");
			cmd.add(System.getProperty("java.class.path"));
			cmd.add("sun.serengeti.ScApp");
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			in = process.getOutputStream();
			final InputStream out = process.getInputStream();
			Thread reader = new Thread() {
				public void run() {
					byte[] buf = new byte[4096];
					try {
						for (int n; (n = out.read(buf)) > 0;)
							console.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
					} catch (IOException e) {
						// the program ended
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		void toPlatformShell() throws Exception {
			waitFor("Type  0  for Platform Shell", 300000);
			waitFor("Input: ", 60000);
			send("0");
			waitFor(":SC> ", 60000);
		}

		/** Runs a shell command and returns what it printed up to the next prompt. */
		String command(String line) throws Exception {
			int from = mark;
			send(line + "\r");
			waitFor(":SC> ", 60000);
			return console.substring(from, mark);
		}

		void send(String text) throws IOException {
			in.write(text.getBytes(StandardCharsets.ISO_8859_1));
			in.flush();
		}

		void waitFor(String text, long ms) throws InterruptedException {
			long end = System.currentTimeMillis() + ms;
			int at;
			while ((at = console.indexOf(text, mark)) < 0) {
				if (!process.isAlive() && console.indexOf(text, mark) < 0)
					fail("the program ended (status " + process.exitValue() + ") before \"" + text + "\":\n" + console);
				if (System.currentTimeMillis() > end)
					fail("no \"" + text + "\" within " + ms + " ms:\n" + console);
				Thread.sleep(100);
			}
			mark = at + text.length();
		}

		void stop() throws InterruptedException {
			process.destroyForcibly();
			process.waitFor();
		}
	}

	private static void deleteAll(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				deleteAll(c);
		f.delete();
	}
}

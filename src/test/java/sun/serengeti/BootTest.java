// Boot test: starts ScApp over the device stand-in, reaches the platform shell and reads showboards.
package sun.serengeti;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BootTest {

	private final StringBuffer console = new StringBuffer();

	@Test(timeout = 360000)
	public void bootsToThePlatformShellAndShowsTheBoards() throws Exception {
		File state = Files.createTempDirectory("scapp-state").toFile();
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
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		final InputStream in = p.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					for (int n; (n = in.read(buf)) > 0;)
						console.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
				} catch (Exception e) {
					// the process ended
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		OutputStream out = p.getOutputStream();
		try {
			waitFor("Type  0  for Platform Shell", 0, 300000, p);
			int menu = console.length();
			out.write("0".getBytes());
			out.flush();
			waitFor(":SC> ", menu, 60000, p);
			int prompt = console.length();
			out.write("showboards\r".getBytes());
			out.flush();
			waitFor(":SC> ", prompt, 60000, p);
			String boards = console.substring(prompt);
			for (String slot : new String[] { "SSC0", "ID0", "SB0", "IB6" })
				assertTrue("showboards lists " + slot + ":\n" + boards, boards.contains(slot));
		} finally {
			p.destroyForcibly();
			p.waitFor();
		}
	}

	private void waitFor(String text, int from, long ms, Process p) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (console.indexOf(text, from) < 0) {
			if (!p.isAlive())
				fail("the program ended (status " + p.exitValue() + ") before \"" + text + "\":\n" + console);
			if (System.currentTimeMillis() > end)
				fail("no \"" + text + "\" within " + ms + " ms:\n" + console);
			Thread.sleep(200);
		}
	}
}

// A run of the program over the device stand-in for tests: its console on a pipe, commands at the shell prompt.
package sun.serengeti;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ScConsole {

	public final Process process;
	public final File state;
	/**
	 * A StringBuffer, because the reader thread appends while the test thread searches it.
	 */
	private final StringBuffer console = new StringBuffer();
	private final OutputStream in;
	/**
	 * End of the last matched text. Searches start here, so output already matched never matches
	 * again.
	 */
	private int mark;

	/** Starts the program with its non-volatile parts in a new state folder. */
	public ScConsole() throws IOException {
		this(Files.createTempDirectory("scapp-state").toFile());
	}

	/** Starts the program with its non-volatile parts in the given state folder. */
	public ScConsole(File state) throws IOException {
		this(state, "sun.serengeti.ScApp");
	}

	/** Starts the main class with the program's JVM flags, the device stand-in and the state folder. */
	public ScConsole(File state, String main, String... args) throws IOException {
		// A new list, because the constructor below appends the whole command line to cmd.
		this(new ArrayList<String>(), state, "stubs/chassis.txt", main, args);
	}

	/** The same over the given chassis data, run through the words in cmd (e.g. ip netns exec NAME). */
	public ScConsole(List<String> cmd, File state, String chassis, String main, String... args) throws IOException {
		this.state = state;
		// The same Java runtime that runs the tests.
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
		cmd.add("-Dscapp.chassis=" + chassis);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main);
		for (String a : args)
			cmd.add(a);
		// stderr is merged into stdout, so error output also lands in console.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		// as the start does: the VM's time of day follows the stand-in's Clock.setTime
		pb.environment().put("LD_PRELOAD", new File("target/native/libNativ.so").getAbsolutePath());
		process = pb.start();
		in = process.getOutputStream();
		final InputStream out = process.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					// Stops at end of stream (-1). The program's end shows up here or as an
					// IOException.
					for (int n; (n = out.read(buf)) > 0;)
						console.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
				} catch (IOException e) {
					// the program ended
				}
			}
		};
		// A daemon thread, so it doesn't keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	public void toPlatformShell() throws Exception {
		waitFor("Type  0  for Platform Shell", 300000);
		waitFor("Input: ", 60000);
		send("0");
		waitFor(":SC> ", 60000);
	}

	/** Runs a shell command and returns what it printed up to the next prompt. */
	public String command(String line) throws Exception {
		return command(line, ":SC> ");
	}

	/** The same up to the given prompt (e.g. ":SC[engineering]> "). */
	public String command(String line, String prompt) throws Exception {
		// The returned text runs from here to the end of the prompt, so it includes the echoed
		// command and the prompt itself.
		int from = mark;
		send(line + "\r");
		waitFor(prompt, 60000);
		return console.substring(from, mark);
	}

	public void send(String text) throws IOException {
		in.write(text.getBytes(StandardCharsets.ISO_8859_1));
		in.flush();
	}

	public void waitFor(String text, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		int at;
		while ((at = console.indexOf(text, mark)) < 0) {
			// Checked again after seeing the process dead, since the reader may have appended the
			// text in the meantime.
			if (!process.isAlive() && console.indexOf(text, mark) < 0)
				fail("the program ended (status " + process.exitValue() + ") before \"" + text + "\":\n" + console);
			if (System.currentTimeMillis() > end)
				fail("no \"" + text + "\" within " + ms + " ms:\n" + console);
			Thread.sleep(100);
		}
		mark = at + text.length();
	}

	/** What a telnet session sends up to and with text. */
	public static String upTo(Socket s, String text) throws IOException {
		StringBuilder got = new StringBuilder();
		InputStream in = s.getInputStream();
		while (got.indexOf(text) < 0) {
			int c = in.read();
			if (c < 0)
				fail("no \"" + text + "\" after: " + got);
			got.append((char) c);
		}
		return got.toString();
	}

	/** Sends a line to a telnet session, ended in CR LF. */
	public static void line(Socket s, String text) throws IOException {
		// getBytes uses the platform's default charset.
		s.getOutputStream().write((text + "\r\n").getBytes());
	}

	/** Runs a command of this machine (e.g. ip) to its end; it must succeed. */
	public static void run(String... cmd) throws Exception {
		int status = new ProcessBuilder(cmd).inheritIO().start().waitFor();
		if (status != 0)
			fail(String.join(" ", cmd) + ": status " + status);
	}

	/** Everything the program printed so far. */
	public String output() {
		return console.toString();
	}

	/** Ends the program; with forget, its state folder goes too. */
	public void stop(boolean forget) throws InterruptedException {
		// No orderly shutdown. waitFor makes sure the process has ended before its folder is
		// deleted.
		process.destroyForcibly();
		process.waitFor();
		if (forget)
			deleteAll(state);
	}

/**
 * listFiles returns null for a plain file, which ends the recursion. A failed delete is ignored.
 */
private static void deleteAll(File f) {
	File[] files = f.listFiles();
	if (files != null)
		for (File c : files)
			deleteAll(c);
	f.delete();
}
}

// A telnet client ending lines in CR LF sets the platform password on port 5000 and is asked for it at login.
package sun.serengeti.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import sun.serengeti.ScConsole;

public class CrLfPasswordTest {

	private ScConsole sc;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
	}

	/** What the session sends up to and with text. */
	private static String upTo(Socket s, String text) throws Exception {
		StringBuilder got = new StringBuilder();
		InputStream in = s.getInputStream();
		while (got.indexOf(text) < 0) {
			int c = in.read();
			assertTrue("no \"" + text + "\" after: " + got, c >= 0);
			got.append((char) c);
		}
		return got.toString();
	}

	private static void line(Socket s, String text) throws Exception {
		s.getOutputStream().write((text + "\r\n").getBytes());
	}

	@Test(timeout = 420000)
	public void passwordIsSetAndAskedWithCrLf() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		try (Socket s = new Socket("127.0.0.1", 5000)) {
			s.setSoTimeout(60000);
			upTo(s, ":SC> ");
			line(s, "password");
			upTo(s, "password: ");
			line(s, "pw1");
			upTo(s, "again: ");
			line(s, "pw1");
			assertFalse(upTo(s, ":SC> ").contains("match"));
		}
		try (Socket s = new Socket("127.0.0.1", 5000)) {
			s.setSoTimeout(60000);
			upTo(s, "Password: ");
			line(s, "pw1");
			upTo(s, "Platform shell");
		}
	}
}

// A telnet client ending lines in CR LF sets the platform password on port 5000 and is asked for it at login.
package sun.serengeti.console;

import static org.junit.Assert.assertFalse;
import static sun.serengeti.ScConsole.line;
import static sun.serengeti.ScConsole.upTo;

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
			// The two entries are the same, so the reply must carry no message with "match" in it.
			assertFalse(upTo(s, ":SC> ").contains("match"));
		}
		// A new connection now asks for the password before it opens the platform shell.
		try (Socket s = new Socket("127.0.0.1", 5000)) {
			s.setSoTimeout(60000);
			upTo(s, "Password: ");
			line(s, "pw1");
			upTo(s, "Platform shell");
		}
	}
}

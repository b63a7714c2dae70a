// dumpconfig and restoreconfig of an encrypted dump, over a small FTP server on 127.0.0.1:21.
package sun.serengeti.cli;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;

import sun.serengeti.ScConsole;

public class CliConfigTest {

	private static final String URL = "ftp://u:p@127.0.0.1";
	/**
	 * Keyed by the STOR or RETR argument and shared by the session threads.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private ServerSocket ftp;
	private ScConsole sc;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
		if (ftp != null)
			ftp.close();
	}

	/** One FTP session: the commands the stand-in's STOR and the JDK's RETR use. */
	private void session(Socket s) throws Exception {
		// ISO-8859-1 maps each byte to one char, so control lines read back unchanged.
		BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		OutputStream w = s.getOutputStream();
		ServerSocket pasv = null;
		w.write("220 ready\r\n".getBytes());
		for (String line; (line = r.readLine()) != null;) {
			// "STOR x" gives cmd "STOR" and arg "x"; any command not handled below keeps the 502
			// reply.
			String cmd = line.split(" ")[0].toUpperCase(), arg = line.substring(cmd.length()).trim();
			String reply = "502 no";
			if (cmd.equals("USER"))
				reply = "331 password";
			else if (cmd.equals("PASS"))
				reply = "230 in";
			else if (cmd.equals("TYPE") || cmd.equals("CWD"))
				reply = "200 ok";
			else if (cmd.equals("PASV")) {
				pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				// The port goes out as two bytes: port 40000 gives 156,64 because 156*256+64 =
				// 40000.
				reply = "227 passive (127,0,0,1," + (pasv.getLocalPort() >> 8) + "," + (pasv.getLocalPort() & 255) + ")";
			} else if ((cmd.equals("STOR") || cmd.equals("RETR") && files.containsKey(arg)) && pasv != null) {
				// The 150 reply goes out before accept so the client knows to open the data
				// connection.
				w.write("150 data\r\n".getBytes());
				// Closing the data socket ends the transfer; STOR reads until the client closes
				// its side.
				try (Socket d = pasv.accept()) {
					if (cmd.equals("STOR"))
						files.put(arg, d.getInputStream().readAllBytes());
					else
						d.getOutputStream().write(files.get(arg));
				}
				reply = "226 done";
			} else if (cmd.equals("QUIT"))
				break;
			w.write((reply + "\r\n").getBytes());
		}
		s.close();
	}

	/** An encrypted dump restores with its password and is refused with another. */
	@Test(timeout = 600000)
	public void encryptedDumpRestoresWithItsPassword() throws Exception {
		ftp = new ServerSocket(21, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = ftp.accept();
					new Thread(() -> { try { session(s); } catch (Exception e) { } }).start();
				}
			} catch (Exception e) {
				// the test ended
			}
		});
		// Closing ftp in stop makes accept throw, which ends this loop.
		t.setDaemon(true);
		t.start();
		sc = new ScConsole();
		sc.toPlatformShell();
		// The embedded CRs answer the prompts: "First value" goes to the first one and the next
		// three take their defaults.
		sc.command("setupplatform -p snmp\rFirst value\r\r\r");
		sc.send("dumpconfig -f " + URL + "\r");
		sc.waitFor("Password: ", 60000);
		sc.send("pw1\r");
		sc.waitFor("Retype password: ", 60000);
		String out = sc.command("pw1");
		assertTrue(out, out.contains(".tod."));
		sc.command("setupplatform -p snmp\rSecond value\r\r\r");
		sc.send("restoreconfig -y -f " + URL + "\r");
		sc.waitFor("Password: ", 60000);
		out = sc.command("pw2");
		assertTrue(out, out.contains("password may be wrong"));
		sc.send("restoreconfig -y -f " + URL + "\r");
		sc.waitFor("Password: ", 60000);
		sc.send("pw1\r");
		sc.waitFor("TOD configuration restored.", 60000);
		sc.send("\r\r");
		// After the restore the program ends on its own; the test timeout bounds this wait.
		sc.process.waitFor();
		sc = new ScConsole(sc.state);
		sc.toPlatformShell();
		out = sc.command("showplatform -p snmp");
		assertTrue(out, out.contains("First value"));
	}
}

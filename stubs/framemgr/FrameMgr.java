// Frame manager stand-in: the rack's frame manager that the SC's FrameManager reads over rcmd, from a data file.
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the frame manager device: it answers the rsh protocol (TCP port 514) on the address
 * given, runs the commands that the SC sends (fm topcap_idget2, fm fan_get2, fm fan_ledget, fm rtu_get,
 * fm topcap_ledget, dumpenv FRAME_OPERATING_MODE, reboot) and answers from the data file, read anew for
 * every command. On reboot it stops answering for REBOOT_SEC seconds.
 *
 * Start: java stubs/framemgr/FrameMgr.java ADDRESS [DATA-FILE]   (root: port 514; default stubs/framemgr/frame.txt)
 */
public class FrameMgr {

	static final int PORT = 514;
	static final int REBOOT_SEC = 20;
	static final int RESERVED = 1024;

	public static void main(String[] args) throws Exception {
		InetAddress addr = InetAddress.getByName(args[0]);
		String data = args.length > 1 ? args[1] : "stubs/framemgr/frame.txt";
		System.out.println("framemgr: frame manager stand-in on " + addr.getHostAddress() + " port " + PORT + ", data " + data);
		while (true) {
			boolean reboot = false;
			try (ServerSocket ss = new ServerSocket(PORT, 50, addr)) {
				while (!reboot) {
					try (Socket s = ss.accept()) {
						reboot = serve(s, data);
					} catch (IOException e) {
						System.out.println("framemgr: " + e);
					}
				}
			}
			System.out.println("framemgr: rebooting");
			Thread.sleep(REBOOT_SEC * 1000L);
		}
	}

	/** One rsh request: stderr port, local user, remote user, command; true when it asks for a reboot. */
	static boolean serve(Socket s, String data) throws IOException {
		// The client's source port and luser are not checked here, unlike rshd, which refuses a
		// client that is not on a reserved port and checks the user against hosts.equiv or
		// .rhosts.
		s.setSoTimeout(30000);
		InputStream in = s.getInputStream();
		int port = Integer.parseInt("0" + field(in));
		String luser = field(in), ruser = field(in), cmd = field(in);
		Socket err = null;
		try {
			if (port != 0)
				err = connectBack(s, port);
			OutputStream out = s.getOutputStream();
			out.write(0);
			System.out.println("framemgr: " + ruser + "@" + s.getInetAddress().getHostAddress() + ": " + cmd);
			String[] reply = run(cmd.trim(), data);
			out.write(reply[0].getBytes(StandardCharsets.ISO_8859_1));
			(err != null ? err.getOutputStream() : out).write(reply[1].getBytes(StandardCharsets.ISO_8859_1));
			return cmd.trim().equals("reboot");
		} finally {
			if (err != null)
				err.close();
		}
	}

	/** Connects to the client's error-stream port from a reserved port, as rshd does. */
	static Socket connectBack(Socket s, int port) throws IOException {
		for (int p = RESERVED - 1; p >= RESERVED / 2; p--) {
			Socket e = new Socket();
			try {
				e.bind(new InetSocketAddress(s.getLocalAddress(), p));
				e.connect(new InetSocketAddress(s.getInetAddress(), port), 10000);
				return e;
			} catch (IOException ex) {
				e.close();
			}
		}
		throw new IOException("no reserved port free");
	}

	static String field(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != 0; ) {
			if (c < 0)
				throw new IOException("connection closed in the request");
			b.write(c);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	/** The command's output and error text. */
	static String[] run(String cmd, String data) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader r = new BufferedReader(new FileReader(data))) {
			for (String line; (line = r.readLine()) != null; )
				if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
					rows.add(line.trim().split("\\s+"));
		}
		StringBuilder o = new StringBuilder();
		switch (cmd) {
		case "fm topcap_idget2":
			o.append("topcap_idgot2\nT0 V=2 N").append(get(rows, "id")[1]).append('\n');
			break;
		case "fm topcap_ledget":
			String[] l = get(rows, "leds");
			o.append("topcap_ledgot\nT0 P=1 F=").append(l[1]).append(" S=").append(l[2]).append('\n');
			break;
		case "fm fan_get2":
		case "fm fan_ledget":
			boolean leds = cmd.endsWith("ledget");
			o.append(leds ? "fan_ledgot\n" : "fan_got2\n");
			for (String[] t : rows)
				if (t[0].equals("tray"))
					o.append(t[1].startsWith("l") ? "Fl " : "Fr ").append(leds
						? "P=" + t[5] + " F=" + t[6] + " S=" + t[7]
						: "P" + t[2] + " S=" + t[3] + " V=" + t[4]).append('\n');
			break;
		case "fm rtu_get":
			o.append("rtu_got\n");
			for (String[] t : rows)
				if (t[0].equals("rtu"))
					o.append('M').append(t[1]).append(" P").append(t[2]).append(" S=").append(t[3]).append('\n');
			break;
		case "dumpenv FRAME_OPERATING_MODE":
			o.append("FRAME_OPERATING_MODE=").append(get(rows, "mode")[1]).append('\n');
			break;
		case "reboot":
			o.append("reboot: frame ").append(get(rows, "id")[1]).append("\nsystem will reboot\n");
			break;
		default:
			return new String[] { "", "sh: " + cmd + ": not found\n" };
		}
		return new String[] { o.toString(), "" };
	}

	static String[] get(List<String[]> rows, String key) throws IOException {
		for (String[] t : rows)
			if (t[0].equals(key) && t.length > 1)
				return t;
		throw new IOException("no '" + key + "' in the data file");
	}
}

// SC flash update test: flashupdate of scapp from an image served over HTTP, then its version in showboards;
// a corrupt RTOS image is refused.
package sun.serengeti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScFlashUpdateTest {

	private ScConsole sc;
	private HttpServer http;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
		if (http != null)
			http.stop(0);
	}

	/** An SC application image in the code's own format (FlashHeader): one "Ver" segment of 5.16.2. */
	private static byte[] image() {
		return image("Ver\0\0\0", 5, 16, 2, ("BUILD-TIME=0\nBUILD-STRING=test\nMAIN-BUILD=1\nVARIANT-BUILD=0\n"
			+ "SC2LPOST-INTERFACE=12\nSC2OBP-INTERFACE=12\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** One segment of type 3 in the code's own format (FlashHeader); name: 6 bytes. */
	private static byte[] image(String name, int major, int minor, int build, byte[] body) {
		// Layout: "OBMD", the total length at 4, bytes 1 and 3 at 8 and 9, the checksum slot at
		// 10-11 (0 for now), the name at 16-21, the version at 28-30, and the body at 32.
		byte[] img = ByteBuffer.allocate(32 + body.length).put("OBMD".getBytes(StandardCharsets.ISO_8859_1))
			.putInt(32 + body.length).put((byte) 1).put((byte) 3).putShort((short) 0).putInt(0)
			.put(name.getBytes(StandardCharsets.ISO_8859_1)).putShort((short) 2026)
			.put(new byte[] { 1, 2, 3, 4, (byte) major, (byte) minor, (byte) build, 0 }).put(body).array();
		// A 16-bit ones'-complement sum over big-endian byte pairs. An odd last byte counts as a
		// low byte.
		int sum = 0;
		for (int i = 0; i < img.length; i += 2)
			sum += i + 1 < img.length ? (img[i] & 0xFF) << 8 | (img[i + 1] & 0xFF) : img[i] & 0xFF;
		// Folds the carries back in. For example, 0x12345 becomes 0x2346.
		while ((sum >>> 16) > 0)
			sum = (sum & 0xFFFF) + (sum >>> 16);
		// Stores the complement, so 0x2346 is written as 0xDC, 0xB9.
		img[10] = (byte) (~sum >> 8);
		img[11] = (byte) ~sum;
		return img;
	}

	/** Serves img at path on an HTTP server of this machine, as flashupdate's source. */
	private void serve(String path, byte[] img) throws Exception {
		// Port 0 lets the system pick a free port; the URL reads it back from getAddress.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(path, x -> {
			// The length is given up front, so the body goes out with a Content-Length.
			x.sendResponseHeaders(200, img.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(img);
			}
		});
		http.start();
	}

	@Test(timeout = 900000)
	public void flashUpdateOfTheScApplicationShowsItsNewVersion() throws Exception {
		final byte[] img = image();
		serve("/sgsc.flash", img);

		sc = new ScConsole();
		sc.toPlatformShell();
		String before = sc.command("showboards -p version");
		assertTrue("the SC flash holds 5.15.4:\n" + before, before.contains("5.15.4"));
		sc.send("flashupdate -y http://127.0.0.1:" + http.getAddress().getPort() + "/ scapp\r");
		String flashing = null;
		// After the loop, flashing holds the output of the run that did the flashing, and sc is
		// the run after it.
		for (int boot = 0; boot < 2; boot++) {	// the reboot to flash, then the one after flashing
			assertTrue("the SC reboots", sc.process.waitFor(300, TimeUnit.SECONDS));
			// 3 is the exit status of a reboot.
			assertEquals(3, sc.process.exitValue());
			flashing = sc.output();
			sc = new ScConsole(sc.state);
		}
		assertTrue(flashing, flashing.contains("SC application updated from 5.15.4 to 5.16.2."));
		sc.toPlatformShell();
		String after = sc.command("showboards -p version");
		assertTrue("the SC flash holds 5.16.2:\n" + after, after.contains("5.16.2 test"));
	}

	@Test(timeout = 900000)
	public void flashUpdateRefusesACorruptRtosImage() throws Exception {
		final byte[] img = image("RTOS\0\0", 32, 0, 0, new byte[64]);
		// Flips the lowest bit of the stored checksum.
		img[11] ^= 1;	// the checksum no longer matches
		serve("/sgrtos.flash", img);

		sc = new ScConsole();
		sc.toPlatformShell();
		sc.send("flashupdate -y http://127.0.0.1:" + http.getAddress().getPort() + "/ rtos\r");
		assertTrue("the SC reboots to flash", sc.process.waitFor(300, TimeUnit.SECONDS));
		sc = new ScConsole(sc.state);
		// This run tries the flash and reboots. Its output is read only after it has ended.
		assertTrue("the SC reboots after the update", sc.process.waitFor(300, TimeUnit.SECONDS));
		String flashing = sc.output();
		assertTrue(flashing, flashing.contains("The image is not valid."));
		assertFalse(flashing, flashing.contains("RTOS image updated."));
	}
}

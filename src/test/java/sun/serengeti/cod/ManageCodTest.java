// Tests of COD through ManageCod: licence keys are refused; the usage report counts the stand-in chassis.
package sun.serengeti.cod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

import sun.serengeti.text.Msg;

public class ManageCodTest {

    private static void assertRefused(String key, String msgKey) {
	try {
	    ManageCod.addLicense(key);
	    fail("licence accepted: " + key);
	} catch (CodException e) {
	    assertEquals(Msg.getMessage(msgKey), e.getMessage());
	}
	assertFalse(ManageCod.hasAnyCodLicenses());
    }

    @Test
    public void aKeyThatIsNoLicenceIsRefused() {
	assertRefused("0123-4567-89AB-CDEF", "CodLicense.badFormat");
    }

    /**
     * A licence in the right form, for platform 2 and processors, signed with a key made here:
     * the signature does not verify, so it is refused before the chassis is looked at.
     */
    @Test
    public void aLicenceSignedHereIsRefused() throws Exception {
	KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
	g.initialize(new ECGenParameterSpec("secp256r1"));
	KeyPair kp = g.generateKeyPair();
	String body = "01:83000001:2:1:4:NONE";
	Signature s = Signature.getInstance("SHA256withECDSA");
	s.initSign(kp.getPrivate());
	s.update(body.getBytes(StandardCharsets.UTF_8));
	String key = body + ":" + Base64.getEncoder().encodeToString(s.sign());
	assertRefused(key, "CodLicense.badSignature");
	try {
	    ManageCod.deleteLicense(key, true);
	    fail("deleted a licence signed here");
	} catch (CodException e) {
	    assertEquals(Msg.getMessage("CodLicense.badSignature"), e.getMessage());
	}
    }

    /**
     * Starts the program over the device stand-in (ManageCod needs the probed chassis) and reads
     * showcodusage: the stand-in's one CPU/memory board is no COD board, so no CPU is counted as
     * installed, none is in use and none licensed, in the resource table and in every domain row.
     */
    @Test(timeout = 360000)
    public void theUsageReportCountsTheChassisResources() throws Exception {
	File state = Files.createTempDirectory("scapp-state").toFile();
	String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	Process p = new ProcessBuilder(Arrays.asList(java,
	    "--patch-module", "java.base=target/patch-classes", "-Djdk.net.usePlainSocketImpl=true",
	    "--add-exports", "java.base/sun.net.www=ALL-UNNAMED",
	    "--add-exports", "java.base/sun.net.ftp=ALL-UNNAMED",
	    "-Djava.library.path=target/native", "-Dscapp.state=" + state.getAbsolutePath(),
	    "-Dscapp.chassis=stubs/chassis.txt", "-cp", System.getProperty("java.class.path"),
	    "sun.serengeti.ScApp")).redirectErrorStream(true).start();
	final StringBuffer console = new StringBuffer();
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
	    waitFor(console, "Type  0  for Platform Shell", 0, 300000, p);
	    int menu = console.length();
	    out.write("0".getBytes());
	    out.flush();
	    waitFor(console, ":SC> ", menu, 60000, p);
	    int prompt = console.length();
	    out.write("showcodusage\r".getBytes());
	    out.flush();
	    waitFor(console, "Unused - PROC", prompt, 60000, p);
	    waitFor(console, ":SC> ", prompt, 60000, p);
	    String usage = console.substring(prompt);
	    assertTrue(usage, usage.matches("(?s).*\\nPROC +0 +0 +0  OK: 0 available\\r?\\n.*"));
	    for (String d : new String[] { "A", "B", "C", "D", "Unused" })
		assertTrue(usage, usage.matches("(?s).*\\n" + d + " - PROC +0 +0 +0\\r?\\n.*"));
	} finally {
	    p.destroyForcibly();
	    p.waitFor();
	}
    }

    private static void waitFor(StringBuffer console, String text, int from, long ms, Process p)
	    throws InterruptedException {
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

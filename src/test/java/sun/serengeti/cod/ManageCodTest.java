// Tests of COD through ManageCod: licence keys are refused; the usage report counts the stand-in chassis.
package sun.serengeti.cod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

import org.junit.Test;

import sun.serengeti.ScConsole;
import sun.serengeti.text.Msg;

public class ManageCodTest {

    /**
     * Every refusal must leave the licence store empty, so these tests assume no licence exists
     * beforehand.
     */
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
	// The signed body is colon-separated. The key appends a colon and the Base64 of the ECDSA
	// signature.
	String body = "01:83000001:2:1:4:NONE";
	Signature s = Signature.getInstance("SHA256withECDSA");
	s.initSign(kp.getPrivate());
	s.update(body.getBytes(StandardCharsets.UTF_8));
	String key = body + ":" + Base64.getEncoder().encodeToString(s.sign());
	assertRefused(key, "CodLicense.badSignature");
	// Deleting checks the signature too, so a key that would not be added cannot be deleted
	// either.
	try {
	    ManageCod.deleteLicense(key, true);
	    fail("deleted a licence signed here");
	} catch (CodException e) {
	    assertEquals(Msg.getMessage("CodLicense.badSignature"), e.getMessage());
	}
    }

    /**
     * Starts the program over the device stand-in (ManageCod needs the probed chassis). SB0's
     * SEPROM holds the CPU speed record that ManageCod.convertCodBoard needs: enablecodboard (service
     * mode) converts it, showcodusage then counts its 4 CPUs as installed in domain A, and
     * disablecodboard (engineering mode) converts it back.
     */
    @Test(timeout = 360000)
    public void theUsageReportCountsTheCpusOfACodBoard() throws Exception {
	ScConsole sc = new ScConsole();
	try {
	    sc.toPlatformShell();
	    sc.send("service\r");
	    sc.waitFor("[service]> ", 60000);
	    sc.send("enablecodboard SB0\r");
	    // enablecodboard asks for confirmation before it converts the board.
	    sc.waitFor("(yes/no)?", 60000);
	    sc.send("yes\r");
	    sc.waitFor("Board SB0 was converted.", 60000);
	    // A second "service" leaves service mode, back to the ":SC> " prompt.
	    sc.send("service\r");
	    sc.waitFor(":SC> ", 60000);
	    String usage = sc.command("showcodusage");
	    // Both regexes allow an optional CR before the newline. The row must show 4 in its second
	    // numeric column.
	    assertTrue(usage, usage.matches("(?s).*\\nPROC +0 +4 +0  OK: 0 available\\r?\\n.*"));
	    assertTrue(usage, usage.matches("(?s).*\\nA - PROC +0 +4 +0\\r?\\n.*"));
	    sc.send("engineering\r");
	    sc.waitFor("[engineering]> ", 60000);
	    // -y skips the confirmation. This converts SB0 back so it no longer counts as a COD board.
	    sc.send("disablecodboard -y SB0\r");
	    sc.waitFor("Board SB0 was converted.", 60000);
	} finally {
	    sc.stop(true);
	}
    }
}

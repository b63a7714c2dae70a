// Capacity on Demand right-to-use license: read from its signed text, written from its callers.
package sun.serengeti.cod;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import sun.serengeti.text.Msg;

/**
 * A license is one line of text, its fields separated by colons:
 * version:serial:platform:resource:count:expiration:signature
 * The serial is the chassis host id (8 hex digits), the expiration a date yyyyMMdd or NONE,
 * and the signature a base64 ECDSA (SHA-256) signature of the text before the last colon.
 */
public class CodLicense {
    private static final String[] resourceNames = { null, "PROC" };
    private static final String[] resourceUnits = { null, "CPU" };

    /**
     * The license maker's verification key cannot be had here. In its place stands a point of
     * the curve secp256r1 whose x coordinate comes from a SHA-256 hash of this text: nobody knows
     * its private key, so no signature made here verifies and no license is accepted.
     */
    private static final String KEY_SEED = "sun.serengeti.cod.CodLicense verification key";

    private static PublicKey verificationKey;

    private String description;
    private String version;
    private String serial;
    private int platform;
    private int resource;
    private int count;
    private Date expirationDate;

    /**
     * Set by the COD manager once the expiry of this license has been logged.
     */
    boolean expirationLogged;

    /**
     * Only verifyLicense creates instances, so every license object has passed the signature
     * check.
     */
    private CodLicense () { }

    /**
     * Reads a license from its text and checks its signature.
     *
     * @param descr The license text
     * @return The license
     * @throws CodException if the text is not a license or its signature does not verify
     */
    public static CodLicense verifyLicense (String descr) throws CodException {
	// The -1 limit keeps empty trailing fields, so text ending in a colon still has seven fields
	// and fails on its empty signature. Null text gives no fields and a format error.
	String[] f = (descr == null) ? new String[0] : descr.trim ().split (":", -1);
	if (f.length != 7)
	    throw new CodException (Msg.getMessage ("CodLicense.badFormat"));

	CodLicense l = new CodLicense ();
	try {
	    // The stored text is trimmed, so surrounding white space changes neither the signed bytes
	    // nor equals.
	    l.description = descr.trim ();
	    l.version = f[0];
	    l.serial = f[1];
	    // Platform, resource and count must be decimal ints; signs and any int value are accepted.
	    l.platform = Integer.parseInt (f[2]);
	    l.resource = Integer.parseInt (f[3]);
	    l.count = Integer.parseInt (f[4]);
	    if (!f[5].equals ("NONE")) {
		SimpleDateFormat fmt = new SimpleDateFormat ("yyyyMMdd");
		// Strict parsing rejects an impossible day, such as 31 in a 30-day month, instead of
		// rolling it into the next month.
		fmt.setLenient (false);
		l.expirationDate = fmt.parse (f[5]);
	    }
	} catch (NumberFormatException nfx) {
	    throw new CodException (Msg.getMessage ("CodLicense.badFormat"));
	} catch (ParseException px) {
	    throw new CodException (Msg.getMessage ("CodLicense.badFormat"));
	}

	// The signature covers the first six fields and the colons between them, but not the colon
	// before the signature.
	String signed = l.description.substring (0, l.description.lastIndexOf (':'));
	boolean ok;
	try {
	    // Bad base64 and malformed signature bytes both end as a bad-signature error, the same as
	    // a wrong signature.
	    Signature sig = Signature.getInstance ("SHA256withECDSA");
	    sig.initVerify (getVerificationKey ());
	    sig.update (signed.getBytes (StandardCharsets.UTF_8));
	    ok = sig.verify (Base64.getDecoder ().decode (f[6]));
	} catch (IllegalArgumentException iax) {
	    ok = false;		// not base64
	} catch (GeneralSecurityException gsx) {
	    ok = false;		// not a signature
	}
	if (!ok)
	    throw new CodException (Msg.getMessage ("CodLicense.badSignature"));

	return l;
    }

    /**
     * The key is built once and cached; the lock makes sure only one thread builds it.
     */
    private static synchronized PublicKey getVerificationKey () throws GeneralSecurityException {
	if (verificationKey != null)
	    return verificationKey;

	AlgorithmParameters ap = AlgorithmParameters.getInstance ("EC");
	ap.init (new ECGenParameterSpec ("secp256r1"));
	ECParameterSpec spec = ap.getParameterSpec (ECParameterSpec.class);
	BigInteger p = ((ECFieldFp) spec.getCurve ().getField ()).getP ();
	BigInteger a = spec.getCurve ().getA ();
	BigInteger b = spec.getCurve ().getB ();
	byte[] h = MessageDigest.getInstance ("SHA-256").digest (KEY_SEED.getBytes (StandardCharsets.UTF_8));

	// The first x from the hash on that lies on the curve; p = 3 mod 4 gives the square root.
	for (BigInteger x = new BigInteger (1, h).mod (p); ; x = x.add (BigInteger.ONE)) {
	    // This is the curve's right-hand side, x^3 + ax + b mod p.
	    BigInteger rhs = x.pow (3).add (a.multiply (x)).add (b).mod (p);
	    // y is a true root only when rhs is a square mod p; the check below moves on to the next x
	    // otherwise.
	    BigInteger y = rhs.modPow (p.add (BigInteger.ONE).shiftRight (2), p);
	    if (y.multiply (y).mod (p).equals (rhs)) {
		verificationKey = KeyFactory.getInstance ("EC").generatePublic (
		  new ECPublicKeySpec (new ECPoint (x, y), spec));
		return verificationKey;
	    }
	}
    }

    /**
     * Returns the name of a kind of resource, or its number for an unknown kind.
     */
    public static String getNameOfResource (int kind) {
	// Index 0 has no name, so 0 and negative kinds give their number. For example, 1 gives "PROC"
	// and 2 gives "2".
	if (kind > 0 && kind < resourceNames.length)
	    return resourceNames[kind];
	return Integer.toString (kind);
    }

    /**
     * Returns the unit in which a kind of resource is counted.
     */
    public static String getUnitOfResource (int kind) {
	// An unknown kind gives its number, not a unit.
	if (kind > 0 && kind < resourceUnits.length)
	    return resourceUnits[kind];
	return Integer.toString (kind);
    }

    public String getNameOfResource () {
	return getNameOfResource (resource);
    }

    public int getResource () {
	return resource;
    }

    public int getCountOfResource () {
	return count;
    }

    /**
     * A license without an expiration date never expires.
     */
    public boolean isExpired () {
	// The date is parsed as the start of that day in the default time zone, so the license counts
	// as expired from the start of that day.
	return expirationDate != null && new Date ().after (expirationDate);
    }

    public Date getExpirationDate () {
	return expirationDate;
    }

    /**
     * Returns the license text, as it is stored in NVCI and read back.
     */
    public String getDescription () {
	return description;
    }

    public String getSystemSerialNumber () {
	return serial;
    }

    public int getPlatform () {
	return platform;
    }

    public String getLicenseVersion () {
	return version;
    }

    /**
     * Two licenses are equal when their trimmed texts are equal.
     */
    public boolean equals (Object o) {
	return (o instanceof CodLicense) &&
	  description.equals (((CodLicense) o).description);
    }
}

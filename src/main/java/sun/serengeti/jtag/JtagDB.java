package sun.serengeti.jtag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.NvciHelper;
import sun.serengeti.StdIO;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.text.Msg;

/**
 * Superclass of all JTAG utility database class.  In general
 * the real JTAG class will only define "constants" and some
 * methods get particular field values.
 *     The DB implementation for a device is linked dynamically
 * at run time by its class name.
 */

public abstract class JtagDB implements JtagDefine {
	/**
	 * This is set from some number of parameters including chips register
	 * descriptions, number of devices in the ring, the number of registers,
	 * clumping of registers (individual or shadowed or further ...)
	 */
	public int vectorLen;
	/**
	 * Count of the regs that are "standard" for all or most all devices
	 * found in this group or family of chips.
	 */
	public int stdVectorCnt;
	/**
	 * Signature samples.
	 */
	public int[] signatureSamples;
	/**
	 * Default variant of the signature.
	 */
	public int sigDefault;
	/**
	 * Not set in this class.
	 */
	public int[] sigsDefault;
	/**
	 * Length of the JTAG Instruction register (8 bits is the standard).
	 */
	public byte irLen;
	/**
	 * Code of the highz instruction.
	 */
	public int highzCode;
	/**
	 * Register list.
	 */
	public JtagReg[] regs;
	/**
	 * Information for the functional ring.
	 */
	public JtagChain[] chains;

	/**
	 * Integer vendor codes treated as known. A device whose vendor is absent here gets an
	 * altvendor notice unless ignoreVendor is set.
	 */
	static Collection vendorIds = new ArrayList();

	/**
	 * Database of singleton DB objects.  In this way code that
	 * wants state information about the chip doesn't have to carry
	 * it around with each Asic object it makes.
	 * The entries are keyed by the class name of the device DB.
	 */
	static private Hashtable deviceRegistry = new Hashtable();

	static private	final String dbPrefix = "JtagDB";

	/*
	 * Device version and vendor matching and device id
	 * substitutions, read from NVCI.
	 */
	static private boolean
		exactVersionRequired=NvciHelper.getBooleanIfPresent("jtag-exact-version-required");
	static private boolean
		ignoreVendor=NvciHelper.getBooleanIfPresent("jtag-ignore-vendor-id");
	/**
	 * Read once when the class loads, and maps a component id to a replacement id. With an
	 * odd-length array the last entry is ignored, and a single entry gives no substitutions.
	 */
	static private Hashtable substituteCompId=getDeviceIdSubstitutions();

	private static Hashtable getDeviceIdSubstitutions() {
		int[] nvcixSubsts =
			NvciHelper.getIntArray("jtag-device-id-substitution");
		Hashtable mySubsts = new Hashtable();
		if ((nvcixSubsts != null) && (nvcixSubsts.length > 1)) {
			Chassis.logWarningSC(Msg.getMessage(dbPrefix+".devsubst"));
			for (int i = 0; i + 1 < nvcixSubsts.length; i += 2) {
				mySubsts.put(new Integer(nvcixSubsts[i]),
					     new Integer(nvcixSubsts[i+1]));
			}
		}

		return mySubsts;
	}

	/**
	 * Static method to get an instance of the JTAG DB class.  The cid
	 * is used to construct a classname for the particular object.
	 * It is assumed that the packaging is arranged such that classes
	 * are named based on the Device idField components.
	 */
	private static JtagDB factory(int cid) throws ClassNotFoundException,
				      IllegalAccessException,
				      InstantiationException {
		String name;
		Device device;
		Device dbEntry;
		JtagDB db;
		Class dbClass;
		Integer cidAsInteger = new Integer(cid);
		dbClass=null;

		/*
		 * Replace the component id if a substitution is configured.
		 */
		if (null!=substituteCompId.get(cidAsInteger))
			cidAsInteger=(Integer)substituteCompId.get(cidAsInteger);

		/*
		 * Try for an exact match, then for lower versions unless
		 * an exact version is required.
		 */
		device = new Device(cidAsInteger.intValue());
		int maxVersion = device.version();
		do {
			/*
			 * Instantiate a name with the respective current version.
			 */
			dbEntry=new Device(device.vendor(), device.partNumber(),
					   maxVersion);
			name = "sun.serengeti.jtag." + compId2Name(dbEntry.deviceId());
			try {
				dbClass = Class.forName(name);
			} catch (ClassNotFoundException e) {
				// The search walks down one version at a time to 0. It fails at once on a miss
				// when an exact version is required.
				if ((maxVersion == 0) ||
				    (exactVersionRequired == true)) {
					throw new ClassNotFoundException();
				}
				--maxVersion;
			}
		}
		while (dbClass == null);

		/*
		 * Don't create two DB for the same Device.
		 */
		synchronized (deviceRegistry) {
			// The registry is keyed by class name, so all devices that resolve to the same class
			// share one instance. Both the check and the insert happen under the lock, so only one
			// instance is created per name.
			if (null != (db = (JtagDB)deviceRegistry.get(name)))
				return db;
			db = (JtagDB)dbClass.newInstance();
			deviceRegistry.put(name, db);
		}

		/*
		 * If a lower version DB is used for the device, or the
		 * vendor is not a known one, log a notice.
		 */
		if (device.version() != dbEntry.version()) {
			Chassis.logNoticeSC(Msg.getMessage(dbPrefix +
					    ".downrev",
						new Object[] {
							"0x" + Integer.toHexString(device.partNumber()),
							"0x" + Integer.toHexString(device.version()),
							"0x" + Integer.toHexString(dbEntry.version())
							}));
		}
		if ((!vendorIds.contains(new Integer(device.vendor())))
		    && (ignoreVendor == false)) {
			Chassis.logNoticeSC(Msg.getMessage(dbPrefix +
					    ".altvendor",
						new Object[] {
							"0x" + Integer.toHexString(device.partNumber()),
							"0x" + Integer.toHexString(device.version()),
							"0x" + Integer.toHexString(device.vendor())
							}));
		}
		return db;
	}

	/**
	 * Try to instantiate a JtagDB class for a particular device
	 * given its component ID.
	 */
	public static JtagDB factoryChecked(int cid) throws IllegalParameterException {
		// This name is used only for error text and ignores the substitution and version fallback
		// that factory applies.
		String name = "sun.serengeti.jtag." + JtagDB.compId2Name(cid);
		String prefix = "JtagDB.factoryChecked: " + name + ": ";
		try {
			return factory(cid);
		} catch (ClassNotFoundException e) {
			throw new IllegalParameterException(prefix + e);
		} catch (IllegalAccessException ee) {
			throw new IllegalParameterException(prefix + ee);
		} catch (InstantiationException eee) {
			throw new IllegalParameterException(prefix + eee);
		}
	}

	/* ---
	 * Get the the JTAG name of a device given its compId number,
	 * which always starts off with the word "Device".  The numeric
	 * reference for the device comes from the (5 hex digit)
	 * upper part of the compId.
	 */
	public static String compId2Name(int cid) {
		// Drops the low 12 bits and keeps the part number and vendor fields. Example: 0x1234503F
		// becomes "Device12345".
		return "Device" + Format.padx(5, cid >>> 12);
	}

/*----------------------------------
  Override as appropriate for device
								*/

/** not supported unless overridden */
	public int getMaxTemp() {
		throw new SoftwareError("JtagDB.getMaxTemp: "+" not supported");
	}
/** not supported unless overridden */
	public int getOvenMaxTemp() {
		throw new SoftwareError("JtagDB.getOvenMaxTemp: "+" not supported");
	}

	public int getFullScanCode() {return 0;}
	public int getFullScanLength() {return 0;}
/**
 * Default: no marker bits
 */
	public int[] getMarkerBits() {return null;}

/**
 * Default: no clock control
 */
	public int getDefaultClockControl() {return 0;}

	public static void listDeviceEntries() {
		for (Enumeration e = deviceRegistry.keys(); e.hasMoreElements(); StdIO.println(e.nextElement()));
		return;
	}

}

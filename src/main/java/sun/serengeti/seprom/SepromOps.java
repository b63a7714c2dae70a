package sun.serengeti.seprom;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.CRC32;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.GlobalI2cPlace;
import sun.serengeti.HpuPlace;
import sun.serengeti.I2cException;
import sun.serengeti.IdBoardHpu;
import sun.serengeti.IdProm;
import sun.serengeti.NonVolatileMem;
import sun.serengeti.NvciHelper;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Place;
import sun.serengeti.StdIO;
import sun.serengeti.seprom.dfru.DynFruThread;
import sun.serengeti.seprom.records.RecordInfo;
import sun.serengeti.seprom.records.SepromBoard;
import sun.serengeti.seprom.records.SepromCPlane;
import sun.serengeti.seprom.records.SepromCod;
import sun.serengeti.seprom.records.SepromCpuSpeed;
import sun.serengeti.seprom.records.SepromData;
import sun.serengeti.seprom.records.SepromDimm;
import sun.serengeti.seprom.records.SepromFruType;
import sun.serengeti.seprom.records.SepromHwlevel;
import sun.serengeti.seprom.records.SepromInstallation;
import sun.serengeti.seprom.records.SepromLaserPowerEvent;
import sun.serengeti.seprom.records.SepromLaserPowerSummary;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.seprom.records.SepromPowerEvent;
import sun.serengeti.seprom.records.SepromPowerSummary;
import sun.serengeti.seprom.records.SepromRecord;
import sun.serengeti.seprom.records.SepromSgMarker;
import sun.serengeti.seprom.records.SepromSoftError;
import sun.serengeti.seprom.records.SepromStatusCurrent;
import sun.serengeti.seprom.records.SepromStatusEvent;
import sun.serengeti.seprom.records.SepromStatusProxy1;
import sun.serengeti.seprom.records.SepromStatusProxy2;
import sun.serengeti.seprom.records.SepromTemperature;
import sun.serengeti.seprom.records.SepromUnknown;
import sun.serengeti.seprom.records.SepromUsage;
import sun.serengeti.seprom.records.SepromWciCalibration;
import sun.serengeti.seprom.records.TagEncoding;
import sun.serengeti.seprom.records.TagRegistry;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.FruDataFactory;
import sun.serengeti.seprom.records.data.InstallationData;
import sun.serengeti.seprom.records.data.PowerEventData;
import sun.serengeti.seprom.records.data.SoftErrorData;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.seprom.records.data.StatusProxyData;
import sun.serengeti.seprom.records.data.TemperatureData;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreeUserObject;
import sun.serengeti.util.Assert;
import sun.serengeti.util.SoftCache;

/**
 * A wrapper around operations performed on the SEEPROM of a FRU.
 *
 * @see sun.serengeti.I2cException
 * @see sun.serengeti.NonVolatileMem
 */
public class SepromOps extends Observable
	implements TreeUserObject, NonVolatileMem {

	private static int nextSnmpFruIndex = 0;
	/**
	 * Indices start at 1 and are shared by all instances. Clones through the copy constructor also
	 * get a new index.
	 */
	private static synchronized int getNextSnmpIndex()
	{
		return ++nextSnmpFruIndex;
	}

	private int snmpFruIndex;

	private static final int SECS_PER_MIN = 60;
	private static final int SECS_PER_HOUR = 3600;

	public Object           sepLock;
	public Place place;
	public final Seprom seprom;
	private String          fruName         = "";
	private String          shortName;
	private String          alphaNumericSerial;
	public TreeNode node;

	/*
	 * Logical contents of the SEPROM, created on demand
	 */
	private SepromContainer container;

	public int slotType = 0;

	private int hpuType = 0;

	/*
	 * Handle to sections
	 */
	private SepromSection staticSection;

	private SepromSection dynamicSection;


	/*
	 * Array of physical sections
	 */
	private final FruidSection physSections[];


        private ProxyMap proxyMap;

	private int numOfSensors = 5;
	private RecordInfo tempRecordCache[] = new RecordInfo[numOfSensors];


	/*
	 * These fru types have data written with the incorrect
	 * type, so we are fixing this with a substition table.
	 */
	private static Hashtable substituteFruType = getFruTypeSubstitutions();

	/**
	 * The property lists pairs of fru types, original then substitute. A trailing odd entry is
	 * ignored, and a list shorter than 2 means no substitution.
	 */
	private static Hashtable getFruTypeSubstitutions() {
		Hashtable result = new Hashtable();
		int subsList[] = NvciHelper.getIntArray("seprom-frutype-substitution");

		if ((subsList != null) && (subsList.length > 1)) {
			Chassis.logWarningSC(Msg.getMessage("SepromOps.fruTypeSubst"));
			for (int i = 0; i + 1 < subsList.length; i+=2) {
				result.put(new Integer(subsList[i]), new Integer(subsList[i+1]));
			}
		}

		return result;
	}

	/*
	 * Cache entry marking a record type that is missing from the SEPROM
	 */
	private static final SepromRecord missingRecordMarker = new SepromUnknown();

	/* size of data to read for signature */
	private static final int sigSize = 76;

       /**
        * Shared cache, for previously read SEPROM records, indexed by SEPROM signature
        */
        private static Map sepromCache = Collections.synchronizedMap(new SoftCache(2003));

	/**
	 * to guard the access to sepromCache
	 * */
	private static boolean clearCacheFlag = true;


	/*
	 * Create a new <code>SepromOps</code> for the place of an existing object.
	 *
	 * @param other	<code>SepromOps</code> to clone from.
	 */
	public SepromOps(SepromOps other) {
		this(other.place);
	}


	/**
	 * Create a <code>SepromOps</code> from <code>Place</code> object.
	 *
	 * @param place	Object to obtain SEPROM contents from.  Must be a
	 *		<code>HpuPlace</code> object or any
	 *		subclass of it.
	 */
	public SepromOps(Place place) {
                sepLock = new Object();
		snmpFruIndex = getNextSnmpIndex();
		this.place = place;
		this.seprom = ((HpuPlace)place).getSeprom();
		this.physSections = seprom.getPhysicalSections();
		fruName = place.getLabel();
	}


	/**
	 * Get the SNMP index for this FRU
	 */
	public int getSnmpFruIndex()
	{
		return snmpFruIndex;
	}


	public TreeNode getNode() {
		return node;
	}

	public void setNode(TreeNode parent) {

		this.node = parent;
	}

	/**
	 * Return the slot type of this FRU.
	 *
	 * @see	sun.serengeti.seprom.records.SepromBoard
	 */
	public int getSlotType () {
		return slotType;
	}

	public void setHpuType(int fullHpuType) {
		hpuType = fullHpuType;
	}

	public int getFullHpuType() {
		return hpuType;
	}

	public String getShortName() {
		if(shortName != null) {
			return shortName;
		}
		return fruName;
	}

	/*
	 *	Find the Object's name. Setting "parenthesize" to true will
	 *  add parenthesis around the result.
	 */
	public String getName(boolean parenthesize) {
		String fullname = getClass().getName();
		String name = fullname.substring(fullname.lastIndexOf(".")+1);
		return parenthesize ? "(" + name + ")" : name;
	}

	/*
	 * Return the full hardware path of the FRU
	 */
	public String hwPathname()
	{
		String str = "";
		try {
			str = TreeHelper.getPathForObject(this)+": ";
		} catch (ObjectNotFoundException e) {
			str = getName(false)+": ";
		}
		return str;
	}

	/**
	 * To be overridden by subclasses so they can update
	 * the short descriptive name of a FRU.
	 * Return null (the default) to indicate that no updates need
	 * to be made
	 */
	public String createShortName(String boardName)
	{
		return null;
	}

	/**
	 * Update the short descriptive name of a FRU.
	 */
	public void updateShortName()
	{
		/*
		 * Manufacturing data, if available is used prefered over
		 * the fruType as the basis of the short name
		 */
		String fruType = null;
		SepromManufacturing mfr =  getSepromMfr();
		if (mfr != null	&& mfr.shortName != null && !mfr.shortName.equals(""))
		{
			fruType = mfr.shortName;
		} else {
			/* look up fru type based upon slot type and HPU type... */
			int fullType = (slotType << 8) + hpuType;
			fruType = FruDescription.getDefaultShortname(fullType);
		}

		if (fruType != null && !fruType.equals("")) {
			/* call override method to update short name */
			String fullBoardName = createShortName(fruType);
			if (fullBoardName == null) {
				/* no generated new name, nothing to update */
				return;
			}

			/* update short name field */
			shortName = fullBoardName;

			if (node != null) {
				node.invalidateHandle();
			}
		}
	}

	/**
	 * Drops all cached SEPROM contents.
	 */
	public void invalidateSepromCache() {
		// Unlinking ops from the container keeps a container still held elsewhere from calling
		// back into this object.
		if (container != null) {
			container.ops = null;
			container = null;
		}
		dynamicSection = null;
		staticSection = null;

		for (int i=0; i<tempRecordCache.length; i++) {
			tempRecordCache[i] = null;
		}

		// Also kill the descendents!
		if (node != null) {
			node.destroyChildrenHandles();
		}
        }

	/**
	 * Takes over the cached SEPROM contents of another
	 * <code>SepromOps</code> object.
	 */
	public void copySepromCacheFrom(SepromOps original) {
		/*
		 * Take over the container of the original object.
		 */
		SepromContainer oldContainer = container;
		if (oldContainer != null) {
			// The old container is unlinked before the other object's container is taken over, so
			// only one SepromOps points back to it.
			oldContainer.ops = null; // Unlink old --> new replacement
		}

		container = original.container;
		if (container != null) {
			container.ops = this; // Link new --> old replacement.
		}

		// Copy our cached static & dynamic sections from original SepromOps

		this.staticSection = original.staticSection;
		this.dynamicSection = original.dynamicSection;
		// The temperature RecordInfo array is shared, not copied. Invalidating either object
		// clears the entries for both.
		this.tempRecordCache = original.tempRecordCache;
		this.fruName = original.fruName;
		this.place = original.place;
	}


	/**
	 * Get the SepromContainer object for this FRU.
	 * This forces an instantiation if the container is empty.
	 *
	 * @return SepromContainer object for this FRU.
	 *
	 * @see #SepromOps(Place)
	 */
	public synchronized SepromContainer getContainer() {
            if (container != null) {
                return container;
            }
            // The container is assigned before getSepromMfr runs, because that call reenters this
            // method through the section getters.
            container = new SepromContainer(this);

            SepromManufacturing mfr =  getSepromMfr();
            if (mfr != null) {
                setSepromSerial(mfr.alphaNumericSerial);
                mfr.dispose();
            }
            return container;
	}


	/*
	 * Get all the physical sections for this type of FRU.
	 *
	 * @return	array of <code>FruidSection</code> for FRU type.
	 */
	public FruidSection[] getPhysSections() {
		return physSections;
	}

	/*
	 * Get the physical section with a matching protection type.
	 *
	 * @param protect	Type of physical section to return
	 *			(dynamic versus static).
	 *
	 * @return		The matching FruidSection or null if no
	 *			FruidSection matches.
	 */
	public FruidSection getPhysSection(boolean protect) {
		FruidSection[] sections = getPhysSections();
		if (sections == null) {
			return null;
		}
		for (int i=0; i < sections.length; i++) {
			if (sections[i].protect == protect) {
				return sections[i];
			}
		}
		return null;
	}

	public FruidSection getDynamicPhysSection() {
		return getPhysSection(false);
	}

	public FruidSection getStaticPhysSection() {
		return getPhysSection(true);
	}

	public String getSepromSerial()
	{
		if(alphaNumericSerial != null) {
			return alphaNumericSerial;
		}
		SepromManufacturing mfr =  getSepromMfr();
		if (mfr == null) {
			return null;
		}
		setSepromSerial(mfr.alphaNumericSerial);
		return alphaNumericSerial;
	}

	public void setSepromSerial(String str)
	{
		alphaNumericSerial = str;
	}


	public SepromManufacturing getSepromMfr()
	{
		SepromSection section =  getSepromContents();
		if (section == null)
			return null;
		return(SepromManufacturing) section.getSepromRecord(SepromManufacturing.class);
	}


	/**
	 * Fetches the CPlane record from the static section,
	 * or from the dynamic section if the static one has none.
	 *
	 * @return CPlane record or null
	 */
	public SepromCPlane getCPlaneRec()
	{
		SepromSection section = getSepromStaticContents();
		if (section != null) {
			SepromRecord rec = section.getSepromRecord(SepromCPlane.class);
			if (rec != null) {
				return (SepromCPlane)rec;
			}
		}

		section = getSepromDynamicContents();
		if (section == null) {
			/* If nothing is out there, there is nothing to return */
			return null;
		}

		return(SepromCPlane) section.getSepromRecord(SepromCPlane.class);
	}


	/**
	 * Returns the usage record for the FRU, or null if there is none.
	 *
	 * @return		<code>SepromUsage</code>
	 */
	public SepromUsage getSepromUsg()
	{
		SepromSection section = getSepromDynamicContents();
		if (section == null) {
			// If nothing is out there, there is nothing to return
			return null;
		}
		return(SepromUsage) section.getSepromRecord(SepromUsage.class);
	}

	/**
	 * Retrieve <em>Cpu Speed</em> information from the seeprom.
	 * This is only valid for CPUs.
	 *
	 * @see	sun.serengeti.seprom.records.SepromCpuSpeed
	 */
	public SepromCpuSpeed getSepromCpuSpeed()
	{
		Class recordClass = isCodBoard()
				? sun.serengeti.seprom.records.SepromCodCpuSpeed.class
				: sun.serengeti.seprom.records.SepromSgCpuSpeed.class;
		SepromSection section = getSepromDynamicContents();
		if (section == null) {
			// If nothing is out there, there is nothing to return
			return null;
		}
		return(SepromCpuSpeed) section.getSepromRecord(
				recordClass, FruIdProtections.idSegName);
	}

	/**
	 * Retrieve <em>Hardware Level</em> information from the seeprom.
	 *
	 * @see	sun.serengeti.seprom.records.SepromHwlevel
	 */
	public SepromHwlevel getSepromHwlevel()
	{
		SepromSection section = getSepromDynamicContents();
		if (section == null) {
			// If nothing is out there, there is nothing to return
			return null;
		}
		return(SepromHwlevel) section.getSepromRecord(SepromHwlevel.class);
	}

	/**
	 * Get the size of a FRU in megabytes.  This method is only
	 * applicable to certain types of FRUs.
	 */
	public Integer getFruSize()
	{
		/* This is a FRU type specific entry; return 0 by default */
		int size = 0;
		return(new Integer(size));
	}


	/**
	 * Get the current spinning speed of a FRU in revolutions per minute.
	 * This method is only applicable to certain types of FRUs.
	 */
	public Integer getFruSpeed()
	{
		/* This is a FRU type specific entry; return 0 by default */
		int speed = 0;
		return(new Integer(speed));
	}

	/**
	 * Retrieve <em>DIMM</em> information from the seeprom.
	 *
	 * @see	sun.serengeti.seprom.records.SepromDimm
	 */
	public SepromDimm getSepromDimm()
	{
		SepromSection section = getSepromContents();
		if (section == null) {
			/* nothing to return */
			return null;
		}

		SepromRecord record = section.getSepromRecord(SepromDimm.class);
		return (SepromDimm)record;
	}

	/**
	 * Retrieve <em>WCI Calibration</em> information from the seeprom.
	 *
	 * @see	sun.serengeti.seprom.records.SepromWciCalibration
	 */
	public SepromWciCalibration getSepromWciCalibration() {
		SepromSection section = getSepromStaticContents();
		if (section == null) {
			/* nothing to return */
			return null;
		}

		SepromRecord record = section.getSepromRecord(SepromWciCalibration.class);

		return (SepromWciCalibration)record;
	}

	/**
	 * Retrieve <em>Board Info</em> information from the seeprom.
	 *
	 * @see	sun.serengeti.seprom.records.SepromBoard
	 */
	public SepromBoard getSepromBoard()
	{
		SepromSection section = getSepromContents();
		if (section == null) {
			/* nothing to return */
			return null;

		}

		SepromRecord record = section.getSepromRecord(SepromBoard.class);

		return (SepromBoard)record;
	}

	public Integer getFruBoardSpeed()
	{
		SepromBoard board = getSepromBoard();
		if(board == null) {
			return(new Integer(0));
		}

		return(new Integer(board.boardSpeed));
	}


	/**
	 * Retrieve FRU type information from the seeprom.
	 *
	 * @see	sun.serengeti.seprom.records.SepromFruType
	 */
	public int getFruType()
	{
		Integer fruType = new Integer(0);
		SepromSection section = getSepromContents();

		if (section != null) {
			SepromFruType ft =
				(SepromFruType)section.getSepromRecord(SepromFruType.class);
			if (ft != null) {
				fruType = new Integer(ft.fruType);

				// Dispose seprom record to free up some memory.
				ft.dispose();

				// Modify resulting fruType, if needed
				if (substituteFruType.containsKey(fruType)) {
					fruType = (Integer) substituteFruType.get(fruType);
				}
			}
		}

		return fruType.intValue();
	}

	/**
	 * Check whether the board has an enabled COD record.
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isCodBoard()
	{
		// A COD record that is missing, or present but not enabled, both mean a non-COD board.
		SepromCod cod = (SepromCod)find(
				SepromCod.class, FruIdProtections.idSegName);
		return (cod == null) ? false : cod.getEnabled();
	}

	/**
	 * Tries to find a <code>SepromRecord</code> of the given class in the
	 * given segment of the dynamic section of the object's SEPROM contents.
	 *
	 * @param recordClass	Record class to match.
	 * @param segName	Segment name to search.
	 *
	 * @return		Record found or null
	 */
	public SepromRecord find(Class recordClass, short segName)
	{
		SepromSection section = getSepromDynamicContents();

		if (section != null) {
			return section.getSepromRecord(recordClass, segName);
		}

		return null;
	}

	/**
	 * Tries to find a <code>SepromRecord</code> of the given class in the
	 * dynamic section of the object's SEPROM contents and
	 * creates it and the corresponding <code>SepromSegment</code> if not present.
	 *
	 * @param segName	Segment name to find or create.
	 * @param segProt When creating the <code>SepromSegment</code> specify this as
	 * its protection.
	 * @param segLen When creating the <code>SepromSegment</code> specify this as
	 * its length.
	 *
	 * @return		Record found or created, null if error
	 */
	public SepromRecord findOrCreate(Class recordClass,
			short segName,
			int segProt,
			int segLen)
	{

		SepromSegment segment = null;
		SepromSection section = null;

		section = getSepromDynamicContents();

		if (section == null) {
			// When the dynamic section has no parsed contents yet, the empty section at the
			// dynamic physical offset is used, so the first write can create it.
			section =
				getContainer().findSection(
						getDynamicPhysSection().offset);
		}

		try {
			// find or create segment
			segment = section.findSegment(segName);
			// An invalid segment is removed, and logged as a soft error, before a replacement is
			// created under the same name.
			if(segment != null && !segment.segValid) {
				removeBadSegment(segment);
				segment = null;
			}
			if(segment == null) {
				/*
				 * A signature marker goes into the first segment
				 * when that segment still has enough room for it.
				 */
				if (recordClass == SepromSgMarker.class) {

					// The marker may share the first segment only if, after the 5 bytes reserved
					// here, at least 10 bytes are free. Otherwise a new segment is made with the
					// given offset and length.
					segment = section.getFirstSegment();
					if (segment != null &&
							segment.segLength() - segment.usedLength - 5 < 10) {
						segment = null;
					}
				}

				if (segment == null) {
					segment = new SepromSegment(0,
							segLen,
							segProt,
							segName);
					section.addSegment(segment);
				}

			}

			// find or create record
			RecordInfo info =
				segment.findRecordInfo(recordClass);
			if (info != null) {
				return info.getRecord();
			}
			/* here is segment with no record with reqested type:  create one */
			SepromRecord record = (SepromRecord)recordClass.newInstance();
			segment.addRecord(record);
			return record;

		} catch (IllegalArgumentException e) {
			Chassis.logErrorSC(place+": "+e.getMessage());
		} catch (sun.serengeti.errors.UnsupportedOperationException e) {
			Chassis.logErrorSC(place+": "+e.getMessage());
		} catch (DeviceFullException e) {
			Chassis.logErrorSC(place+": "+e.getMessage());
		} catch (SepromException e) {

			Chassis.logErrorSC(place+": "+e.getMessage());
			// After a SepromException the in-memory section may no longer match the device, so it
			// is marked for a later full flush.
			section.flushNeeded = true;
		} catch (DeviceErrorException e) {

			Chassis.logErrorSC(place+": "+e.getMessage());
			// A device error leaves the parsed view unreliable, so all cached sections are dropped
			// and reread on next use.
			invalidateSepromCache();
		}  catch (InstantiationException e) {

			Chassis.logErrorSC(place+": "+e.getMessage());
		} catch (IllegalAccessException e) {

			Chassis.logErrorSC(place+": "+e.getMessage());

		}

		return null;
	}

	/**
	 * Removes all invalid segments from the static or the dynamic section.
	 *
	 * @param staticArea	true for the static section, false for the dynamic one
	 * @param toScLog	true to report to the SC log, false to print to the console
	 */
	public void clearBadSeg(boolean staticArea, boolean toScLog)
	throws DeviceErrorException {
		synchronized (sepLock) {
			// No write is tried while the SEPROM is unpowered or write-protected. The message
			// reports "no power" in both cases.
			if (!place.hasSepromPower() || seprom.isWriteProtect()) {
				if (toScLog) {
					Chassis.logNoticeSC("SepromOps.clearBadSeg: "+place+" has no power");
				} else {
					StdIO.println("SepromOps.clearBadSeg: "+place+" has no power");
				}
				return;
			}

			SepromSection section;
			if (staticArea) {
				section = getSepromStaticContents();
			} else {
				section = getSepromDynamicContents();
			}
			if (section == null) {
				return;
			}

			// collect the bad segments first, then remove them
			Vector badSegments = new Vector();
			Enumeration segments = section.sepromContents.elements();
			while (segments.hasMoreElements()) {
				SepromSegment segment = (SepromSegment) segments.nextElement();
				if (segment != null && !segment.segValid) {
					badSegments.addElement(segment);
				}
			}

			Enumeration bad = badSegments.elements();
			while (bad.hasMoreElements()) {
				SepromSegment segment = (SepromSegment) bad.nextElement();
				if (segment == null) {
					continue;
				}
				try {
					removeBadSegment(segment);
					String msg = "SepromOps.clearBadSeg: "+place
						+" removed bad segment "+segment.getSegName().toString();
					if (toScLog) {
						Chassis.logNoticeSC(msg);
					} else {
						StdIO.println(msg);
					}
				} catch (DeviceErrorException e) {
					// Errors are reported only while power is present, since an unpowered device
					// is expected to fail.
					if (place.hasSepromPower()) {
						String msg = "SepromOps.clearBadSeg: "+place+": "+e.getMessage();
						if (toScLog) {
							Chassis.logNoticeSC(msg);
						} else {
							StdIO.println(msg);
						}
					}
				}
			}
		}
	}

	private SepromTemperature findOrCreateTemperatureRec(int sensor)
	{
		SepromSegment segment = null;
		SepromSection section = null;

		section = getSepromDynamicContents();
		if (section == null) {
			section =
				getContainer().findSection(
						getDynamicPhysSection().offset);
		}

		try {
			// Find or create segment
			short segName;
			int segLen;
			int segProt;

			// Both temperature segments are created with the same protection. Sensor 0 gets a 40-byte
			// segment, and the multi-sensor segment gets 145 bytes.
			int temperatureSegmentProt = 25014;
			if (sensor == 0) {
				segName = FruIdProtections.thSegName;
				segLen = FruIdProtections.thSegLength;
				segProt = temperatureSegmentProt;
			} else {
				segName = FruIdProtections.cbSegName;
				segLen = FruIdProtections.cbSegLength;
				segProt = temperatureSegmentProt;
			}

			segment = section.findSegment(segName);
			if(segment != null && !segment.segValid) {
				removeBadSegment(segment);
				segment = null;
			}
			if (segment == null) {
				segment = new SepromSegment(0,
						segLen,
						segProt,
						segName);
				section.addSegment(segment);
			}

			// find or create record
			SepromTemperature result =
				segment.findTemperatureRecord(sensor);
			if (result != null) {
				return result;
			}

			result = new SepromTemperature((byte) sensor);
			segment.addRecord(result);
			return result;

		} catch (IllegalArgumentException e) {
			Chassis.logErrorSC(place+": "+e.getMessage());
		} catch (sun.serengeti.errors.UnsupportedOperationException e) {
			Chassis.logErrorSC(place+": "+e.getMessage());
		} catch (DeviceFullException e) {
			Chassis.logErrorSC(place+": "+e.getMessage());
		} catch (SepromException e) {
			Chassis.logErrorSC(place+": "+e.getMessage());
			section.flushNeeded = true;
		} catch (DeviceErrorException e) {

			Chassis.logErrorSC(place+": "+e.getMessage());
			invalidateSepromCache();
		}

		return null;
	}


	/**
	 * Sends a request to the dynamic FRU thread to perform the update
	 * belonging to the specified update key.  Creates the FRU data object
	 * to pass as the 'data' parm to the DFRU thread.  Nothing happens
	 * when there is no DFRU thread.
	 *
	 * @param updateKey specifies which record to update.
	 *
	 * @see sun.serengeti.seprom.dfru.DynFruUpdateKey
	 */
	public void queueSepromEvent(int updateKey)
	{
		DynFruData data = FruDataFactory.createData(updateKey);
		DynFruThread updateThread = DynFruThread.getInstance();
		if (updateThread != null) {
			updateThread.updateDynFruRec(updateKey, this, data);
		}
	}


       /**
        * Updates the seprom with new calibration coefficients and the calibration temperature.
        * @param wci_a_rcalibrated - WCI A register calibration coefficient
        * @param wci_b_rcalibrated - WCI B register calibration coefficient
        * @param wci_tcalibrated  - measured temperature
        */
        public void updateSepromWciCalibration(
                                byte   wci_a_rcalibrated,
                                byte   wci_b_rcalibrated,
                                short  wci_tcalibrated)
        {
            String errorString = "updateSepromWciCalibration(" + fruName + "): ";
            synchronized(sepLock) {
                SepromSection section = getSepromStaticContents();
                if (section == null) {
                        section =
                                getContainer().findSection(
                                                getStaticPhysSection().offset);
                }
                SepromWciCalibration wciCal = null;
                try {
                    // Find or create segment
                    SepromSegment segment = section.findSegment(FruIdProtections.edSegName);
                    if(segment != null && !segment.segValid) {
                            removeBadSegment(segment);
                            segment = null;
                    }
                    if (segment == null) {
                            segment = new SepromSegment(0, //seg_parity
                                    FruIdProtections.edSegLength, //seg_length
                                    FruIdProtections.edSegProt, //seg_prot
                                    FruIdProtections.edSegName); //seg_name

                            section.addSegment(segment);
                    }
                    wciCal = (SepromWciCalibration) segment.findRecord(SepromWciCalibration.class);

                    if (wciCal == null) {
                        wciCal = new SepromWciCalibration();
                        segment.addRecord(wciCal);
                    }
                 } catch (IllegalArgumentException e) {
                        Chassis.logErrorSC(place+": "+e.getMessage());
                        return;
                    } catch (sun.serengeti.errors.UnsupportedOperationException e) {
                        Chassis.logErrorSC(place+": "+e.getMessage());
                        return;
                    } catch (DeviceFullException e) {
                        Chassis.logErrorSC(place+": "+e.getMessage());
                        return;
                    } catch (SepromException e) {
                        Chassis.logErrorSC(place+": "+e.getMessage());
                        section.flushNeeded = true;
                        return;
                    } catch (DeviceErrorException e) {
                        Chassis.logErrorSC(place+": "+e.getMessage());
                        invalidateSepromCache();
                        return;
                    }

                SepromSection wciCalSection = null;
                try {
                    wciCalSection = wciCal.segment().section();
                } catch (SepromException e) {
                    Chassis.logErrorSC(errorString+e.getMessage());
                    return;
                }

                try {
                    wciCal.wci_a_rcalibrated = wci_a_rcalibrated;
                    wciCal.wci_b_rcalibrated = wci_b_rcalibrated;
                    wciCal.wci_tcalibrated = wci_tcalibrated;
                    wciCal.time_stamp = DynFruData.getTimeStamp();
                    wciCal.writeRecord();
                } catch (DeviceErrorException e) {
                    if(place.hasSepromPower()) {
                        Chassis.logErrorSC(errorString+e.getMessage());
                    }
                    wciCalSection.flushNeeded = true;
                } catch (SepromException e) {
                    Chassis.logErrorSC(errorString+e.getMessage());
                    wciCalSection.flushNeeded = true;
                }
            } // synchronized

        }


	public void updateSepromError()
	{
		synchronized (sepLock) {
			SepromUsage usgRec = (SepromUsage)
				findOrCreate(SepromUsage.class,
						FruIdProtections.idSegName,
						FruIdProtections.idSegProt, //seg_prot
						FruIdProtections.idSegLength //seg_length
						);
			if (usgRec == null) {
				// Nothing to update
				return;
			}
			// update the counts of the usage record.
			usgRec.totErrors++;

			SepromSection section = null;
			try {
				section = usgRec.segment().section();
			} catch (SepromException e) {
				Chassis.logErrorSC("SepromOps.updateSepromError: " + e);
				return;
			}
			try {
				usgRec.writeRecord();

			} catch (DeviceErrorException e) {

				if(place.hasSepromPower()) {
					String errString = place+": "+"SepromOps.updateSepromError: ";
					Chassis.logErrorSC(errString+e);
				}
				section.flushNeeded = true;
			} catch (SepromException e) {

				String errString = place+": "+"SepromOps.updateSepromError: ";
				StdIO.println(errString+e);
				section.flushNeeded = true;
			}
		}
	}

	private TemperatureData createTemperatureData(int sensor, float temp)
	{
		// The float is truncated toward zero before the +73 offset. Stored values are clamped to
		// 1..255, so 0 is never stored: -80 C is stored as 1, and 190 C as 255.
		int value = (int) temp;
		// stored temperatures are offset by 73
		value += 73;
		if (value > 254) {
			value = 255;
		} else if (value <= 0) {
			value = 1;
		}

		return new TemperatureData(DynFruData.getTimeStamp(),
				(byte)sensor,
				(short)value);
	}

	/**
	 *
	 * @param sensor Which sensor to update.
	 * @param temp the new temperature (in C).
	 *
	 * @see #updateTemperatureRec(TemperatureData)
	 */
	public void queueSepromTemperature(int sensor, float temp)
	{
		TemperatureData data = createTemperatureData(sensor, temp);
		DynFruThread updateThread = DynFruThread.getInstance();
		if (updateThread != null) {
			updateThread.updateDynFruRec(5,
					this,
					data);
		}
	}

	/**
	 * Updates temperature statistics and histogram for each fru.
	 *
	 * @param sensor Which sensor to update.
	 * @param temp the new temperature (in C).
	 */
	public void updateTemperatureRec(int sensor, float temp)
	{
		TemperatureData data = createTemperatureData(sensor, temp);
		updateTemperatureRec(data);
	}

	/*
	 * Return the path of this FRU built from its place label
	 */
	public String getFruPath()
	{
		return ("/"+((GlobalI2cPlace)place).getLabel());
	}

	/*
	 * By default a FRU has no parent FRU.
	 */
	public SepromOps getParentFru()
	{
		return null;
	}


	/**
	 * Finds the nearest ancestor tree node whose user object is
	 * a <code>SepromOps</code>.
	 */
	protected SepromOps lookUpParentFru()
	{
		SepromOps parentOps = null;
		TreeNode node = getNode();
		Object uo;

		if (node != null) {
			/*
			 * Find the first instance of a parent
			 * FRU.
			 */
			node = node.getParent();
			while (node != null) {
				uo = node.getUserObject();
				if (uo instanceof SepromOps) {
					parentOps = (SepromOps) uo;
					break;
				}
				// Not it - so try out next parent
				node = node.getParent();
			}
		}
		return parentOps;
	}


	/**
	 * Fetch the Time zone attribute from the OS, encoded as minutes offset from GMT
	 */
	public short getTimeZoneOffset()
	{
		short offset = 0;

		TimeZone tz = TimeZone.getDefault();
		if (tz != null) {
			// The raw offset only, in minutes, so daylight saving is ignored. For example, UTC-8
			// gives -480.
			offset = (short) ((tz.getRawOffset()) / 60/1000);
		}
		return offset;
	}

	/*
	 * get or create the Installation record
	 */
	private SepromInstallation findOrCreateInstallationRec()
	{
		return (SepromInstallation)findOrCreate(SepromInstallation.class, FruIdProtections.fdSegName,
				FruIdProtections.fdSegProt, FruIdProtections.fdSegLength );
	}

	/*
	 * find or create the PowerEvent record
	 */
	private SepromPowerEvent findOrCreatePowerEventRec(boolean laser)
	{
		if (!laser) {
			return (SepromPowerEvent)findOrCreate(SepromPowerEvent.class, FruIdProtections.peSegName,
					FruIdProtections.peSegProt, FruIdProtections.peSegLength );
		} else {
			return (SepromLaserPowerEvent)findOrCreate(SepromLaserPowerEvent.class,
					FruIdProtections.feSegName,
					FruIdProtections.feSegProt, FruIdProtections.feSegLength );

		}
	}

	/*
	 * Find or create the Power Summary record
	 */
	private SepromPowerSummary findOrCreatePowerSummaryRec(boolean laser)
	{
		if (!laser) {
			return (SepromPowerSummary)findOrCreate(SepromPowerSummary.class, FruIdProtections.psSegName,
					FruIdProtections.psSegProt, FruIdProtections.psSegLength );
		} else {

			return (SepromLaserPowerSummary)findOrCreate(SepromLaserPowerSummary.class,
					FruIdProtections.feSegName,
					FruIdProtections.feSegProt, FruIdProtections.feSegLength );
		}
	}

	/*
	 * Find the Current Status record
	 */
	public SepromStatusCurrent getStatusCurrentRec()
	{
		return (SepromStatusCurrent)find(SepromStatusCurrent.class,
				FruIdProtections.stSegName);
	}


	private SepromStatusCurrent findOrCreateStatusCurrentRec()
	{
		return (SepromStatusCurrent)findOrCreate(SepromStatusCurrent.class, FruIdProtections.stSegName,
				FruIdProtections.stSegProt, FruIdProtections.stSegLength );
	}

	/*
	 * Find the Status Event record
	 */
	public SepromStatusEvent getStatusEventRec()
	{
		return (SepromStatusEvent)find(SepromStatusEvent.class,
				FruIdProtections.fdSegName);
	}

	private SepromStatusEvent findOrCreateStatusEventRec()
	{
		return (SepromStatusEvent)findOrCreate(SepromStatusEvent.class, FruIdProtections.fdSegName,
				FruIdProtections.fdSegProt, FruIdProtections.fdSegLength );
	}

	/*
	 * Find the Status Proxy record
	 */
	public SepromStatusProxy1 getStatusProxy1Rec()
	{
		return (SepromStatusProxy1)find(SepromStatusProxy1.class,
				FruIdProtections.stSegName);
	}

	private SepromStatusProxy1 findOrCreateStatusProxy1Rec()
	{
		return (SepromStatusProxy1)findOrCreate(SepromStatusProxy1.class,
				FruIdProtections.stSegName,
				FruIdProtections.stSegProt, FruIdProtections.stSegLength );
	}

	/*
	 * Find the Status Proxy record
	 */
	public SepromStatusProxy2 getStatusProxy2Rec()
	{
		return (SepromStatusProxy2)find(SepromStatusProxy2.class,
				FruIdProtections.stSegName);
	}

	private SepromStatusProxy2 findOrCreateStatusProxy2Rec()
	{
		return (SepromStatusProxy2)findOrCreate(SepromStatusProxy2.class,
				FruIdProtections.stSegName,
				FruIdProtections.stSegProt, FruIdProtections.stSegLength );
	}


	/*
	 * get the Temperature record for the specific fru
	 */
	private SepromTemperature getTemperatureRec(int sensor)
	{
		// Only slot type 2 has five sensors (0 to 4). Every other slot type has sensor 0 only, and
		// other sensor numbers are ignored.
		if (slotType == SlotTypes.FULL_SAFARI_CLASS) {
			/* sensors 0-4 */
			if (sensor < 0 || sensor > 4) {
				return null;
			}
		} else {
			if (sensor != 0) {
				return null;
			}
		}
		// The RecordInfo cache avoids a segment search on every reading. isValid() guards against
		// a record whose segment was rewritten or dropped.
		if ( tempRecordCache[sensor] != null
				&& tempRecordCache[sensor].isValid() ) {
			return (SepromTemperature) tempRecordCache[sensor].getRecord();
		} else {
			SepromTemperature result =
				findOrCreateTemperatureRec(sensor);
			if (result != null) {
				tempRecordCache[sensor] = result.getInfo();
			}
			return result;
		}

	}

	private SepromSoftError findOrCreateSoftErrorRec()
	{
		return (SepromSoftError)findOrCreate(SepromSoftError.class, FruIdProtections.fdSegName,
				FruIdProtections.fdSegProt, FruIdProtections.fdSegLength);
	}

	/**
	 * Updates the installation record.
	 * The platform serial number, <code>getFruPath</code>, and the
	 * part number, dash level and serial number of its parent FRU.
	 */
	public void updateInstallationRec(InstallationData newData)
	{
		/* Check param first */
		if (newData == null)
			return;

		String sysId = "";
		IdProm id = IdProm.getIdProm();
		if (id != null) {
			sysId = id.getSysSerial();
			if (sysId == null) {
				sysId = "";

			}
		}

		/*
		 * Get parent and serial number of parent
		 */
		String parentSerialNum = "";


		SepromManufacturing parentMf = null;


		SepromOps parent = getParentFru();

		if (parent != null) {
			parentMf = parent.getSepromMfr();
			if (parentMf != null && parentMf.alphaNumericSerial != null) {
				parentSerialNum = parentMf.alphaNumericSerial;
			}
		}

		String fruPath = getFruPath();
		if (fruPath == null) {
			fruPath = "";
		}
		synchronized (sepLock) {
			// do not echo writes to a FRU the discovery thread is reading
			if (!place.hasSepromPower() || seprom.isWriteProtect())	{
				return;
			}

			SepromInstallation installRec = findOrCreateInstallationRec();
			if (installRec == null) {
				return;
			}

			/*
			 * check to see if there really is anything to update
			 */
			InstallationData oldData = installRec.getCurrentData();
			// The record is written only if the system serial, FRU path or parent serial has
			// changed. This saves a history slot and a SEPROM write on each rediscovery.
			if (oldData != null &&
					oldData.sysId.equals(sysId) &&
					oldData.fruPath.equals(fruPath) &&
					oldData.parentSerialNum.equals(parentSerialNum)) {
				// Update not necessary
				installRec.dispose();
				return;
			}

			// Update the record with data from the passed object.
			InstallationData data = installRec.getNextData();

			data.timeStamp    = newData.timeStamp;
			data.fruPath      = fruPath;
			if (parentMf != null) {
				/* If we could get parent FRU information, modify fields */
				int finalPartNumber =
					(parentMf.partXxx * 10000) + parentMf.partBase;

				data.parentPartNum = ""+finalPartNumber;
				data.parentDashLevel = ""+parentMf.hwDashLevel;
				if (parentMf.alphaNumericSerial != null)
					data.parentSerialNum = parentMf.alphaNumericSerial;
			}

			data.sysId        = sysId;
			data.sysTz        = getTimeZoneOffset();
			SepromSection section = null;
			try {
				 section =
					 installRec.segment().section();
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				return;
			}
			try {
				installRec.writeRecord();

			} catch (DeviceErrorException e) {
				if(place.hasSepromPower()) {
					Chassis.logErrorSC(place+": "+e.getMessage());
				}
				section.flushNeeded = true;
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				section.flushNeeded = true;
			}

			// Dispose of installation record to free up memory
			installRec.dispose();
		}
	}

	public void updatePowerRecs(PowerEventData data) {
		updatePowerRecs(data, false);
	}

	/**
	 * Updates power event and power summary records.
	 *
	 */
	public void updatePowerRecs(PowerEventData data, boolean laser)
	{
		if (data == null || !data.isValid()) {
			return;
		}

		synchronized (sepLock) {
			// do not echo writes to a FRU the discovery thread is reading
			if (!place.hasSepromPower() || seprom.isWriteProtect()) {
				return;
			}

			SepromPowerEvent powerEventRec = findOrCreatePowerEventRec(laser);
			SepromPowerSummary powerSummRec = findOrCreatePowerSummaryRec(laser);
			if (powerEventRec == null || powerSummRec == null) {
				return;
			}

			PowerEventData oldInfo = powerEventRec.getCurrentData();
			// With no history, event 3 counts as a power-off and any other valid event counts as a
			// power-on.
			if (oldInfo == null) {
				// There's no history.
				PowerEventData info = powerEventRec.getNextData();

				info.timeStamp = data.timeStamp;
				info.eventId = data.eventId;

				powerSummRec.data.timeStamp = data.timeStamp;
				if (data.eventId == PowerEventData.POWER_OFF) {
					powerSummRec.data.powerOffs++;
				} else {
					powerSummRec.data.powerOns++;
				}
			} else {
				// History
				int time_diff = data.timeStamp - oldInfo.timeStamp;
				// The previous event decides what happens. After event 1 or 3 a new history entry
				// is always taken. After event 2 the entry is overwritten, except that a following
				// event 1 gets a new one.
				switch (oldInfo.eventId) {
				case PowerEventData.POWER_ON: {
					// Always use a new record
					PowerEventData info = powerEventRec.getNextData();
					info.timeStamp = data.timeStamp;
					info.eventId = data.eventId;
					powerSummRec.data.timeStamp = data.timeStamp;
					/*
					 * Calc time on.
					 */
					if ((data.eventId == PowerEventData.POWER_STILL_ON) ||
							(data.eventId == PowerEventData.POWER_OFF)) {
						if (time_diff > 0) {
							// Time on accumulates in minutes, only when an event 2 or 3 follows an
							// event 1 or 2. For example, 90 s gives 1.5.
							powerSummRec.data.timeOn += (float)time_diff/SECS_PER_MIN;
						}
					}
					if (data.eventId == PowerEventData.POWER_ON) {
						powerSummRec.data.powerOns++;
					}
					if (data.eventId == PowerEventData.POWER_OFF) {
						powerSummRec.data.powerOffs++;
					}
					break;
				}
				case PowerEventData.POWER_STILL_ON: {
					// Replace existing record, unless data is event 1
					PowerEventData info = oldInfo;
					if (data.eventId == PowerEventData.POWER_ON) {
						info = powerEventRec.getNextData();
					}
					info.timeStamp = data.timeStamp;
					info.eventId = data.eventId;
					powerSummRec.data.timeStamp = data.timeStamp;
					/*
					 * Calc time on.
					 */
					if ((data.eventId == PowerEventData.POWER_STILL_ON) ||
							(data.eventId == PowerEventData.POWER_OFF)) {
						if (time_diff > 0) {
							powerSummRec.data.timeOn += (float)time_diff/SECS_PER_MIN;
						}
					}
					if (data.eventId == PowerEventData.POWER_ON) {
						powerSummRec.data.powerOns++;
					}
					if (data.eventId == PowerEventData.POWER_OFF) {
						powerSummRec.data.powerOffs++;
					}
					break;
				}
				case PowerEventData.POWER_OFF: {
					// Use a new record
					PowerEventData info = powerEventRec.getNextData();
					info.timeStamp = data.timeStamp;
					info.eventId = data.eventId;

					// Update summary using timestamp and status from the new data
					powerSummRec.data.timeStamp = data.timeStamp;
					// After a power-off, events 1 and 2 both count as power-ons, and no on-time is
					// added for the off period.
					if ((data.eventId == PowerEventData.POWER_ON) ||
							(data.eventId == PowerEventData.POWER_STILL_ON)) {
						powerSummRec.data.powerOns++;
					}
					if (data.eventId == PowerEventData.POWER_OFF) {
						powerSummRec.data.powerOffs++;
					}
					break;
				}
				default:
					break;
				}
			}

			SepromSection powerSummSection = null;
			try {
				powerSummSection =
					powerSummRec.segment().section();
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				return;
			}
			try {
				powerEventRec.writeRecord();
				// The event record is written before the summary. Only the summary's section is
				// marked for a flush on failure, and both records are disposed only after both
				// writes succeed.
				powerSummRec.writeRecord();

				// Dispose records to free up memory
				powerEventRec.dispose();
				powerSummRec.dispose();

			} catch (DeviceErrorException e) {
				if(place.hasSepromPower()) {
					Chassis.logErrorSC(place+": "+e.getMessage());
				}
				powerSummSection.flushNeeded = true;
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				powerSummSection.flushNeeded = true;
			}

		}
	}

	/**
	 * Update the status event record, and the status current record
	 * for component 0.  Returns false for any other component.
	 */
	public boolean updateStatusRecs(StatusEventData data)
	{
		boolean success = false;

		if (data == null || !data.isValid()) {
			return success;
		}

		// The event record must be written before the current record. If the event write fails,
		// nothing else is written.
		if (updateStatusEventRec(data) == false) {
			return false;
		}

		if ( data.component == 0 ) {
			success = updateStatusCurrentRec(data);
		}
		return success;

	}

	/**
	 * Update the status event record, and the status proxy record
	 * for components other than 0.  Returns false for component 0.
	 */
	public boolean updateStatusProxyRecs(StatusEventData dataStatusEvt, StatusProxyData dataProxy)
	{
		boolean success = false;

		if (dataStatusEvt == null || !dataStatusEvt.isValid() || dataProxy == null) {
			return success;
		}

		if (updateStatusEventRec(dataStatusEvt) == false) {
			return false;
		}

		// Component 0 never updates the proxy record, and this method then returns false.
		if ( dataStatusEvt.component != 0 ) {
			success = updateStatusProxyRec(dataProxy);
		}
		return success;
	}

	/**
	 * Update the status current
	 *
	 */
	public boolean updateStatusCurrentRec(StatusEventData data)
	{
		boolean success = false;

		if (data == null || !data.isValid()) {
			return success;
		}

		synchronized (sepLock) {
			// do not echo writes to a FRU the discovery thread is reading
			if (!place.hasSepromPower() || seprom.isWriteProtect()) {
				return success;
			}

			SepromStatusCurrent statusRec = findOrCreateStatusCurrentRec();
			if (statusRec == null) {
				return success;
			}

			/*
			 * status history
			 */
			statusRec.data.timeStamp= data.timeStamp;
			statusRec.data.status = data.newStatus;
			SepromSection section = null;
			try {
				 section =
					 statusRec.segment().section();
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				return success;
			}
			try {
				statusRec.writeRecord();
				success = true;
			} catch (DeviceErrorException e) {
				if (place.hasSepromPower()) {
					Chassis.logErrorSC(place+": "+e.getMessage());
				}
				section.flushNeeded = true;
				return success;
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				section.flushNeeded = true;
				return success;
			}
		}
		return true;
	}

	/**
	 * Update the status event
	 *
	 */
	public boolean updateStatusEventRec(StatusEventData data)
	{
		if (data == null || !data.isValid()) {
			return false;
		}

		synchronized (sepLock) {
			// do not echo writes to a FRU the discovery thread is reading
			if (!place.hasSepromPower() || seprom.isWriteProtect()) {
				return false;
			}

			SepromStatusEvent eveRec = findOrCreateStatusEventRec();

			if (eveRec == null) {
				return false;
			}

			/*
			 * event history
			 */
			StatusEventData eveInfo = eveRec.getNextData();

			eveInfo.timeStamp = data.timeStamp;
			eveInfo.oldStatus = data.oldStatus;
			eveInfo.newStatus = data.newStatus;
			eveInfo.initiator = data.initiator;
			eveInfo.component = data.component;
			eveInfo.eventCode = data.eventCode;
			if (data.message != null) {
				// Messages shorter than 128 bytes are zero-padded. Longer ones are cut to 128
				// bytes, so the record always holds exactly 128 bytes.
				if (data.message.length < 128) {
					// Copy from incoming array into record's array.
					System.arraycopy(data.message, 0, eveInfo.message, 0, data.message.length);

					// Clear remaining entries.
					for (int i = data.message.length; i < 128; i++) {
						eveInfo.message[i] = 0;
					}
				} else {
					System.arraycopy(data.message, 0, eveInfo.message, 0, 128);
				}
			}

			SepromSection section = null;
			try {
				section =
					eveRec.segment().section();
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				return false;
			}
			try {
				eveRec.writeRecord();
			} catch (DeviceErrorException e) {
				if (place.hasSepromPower()) {
					Chassis.logErrorSC(place+": "+e.getMessage());
				}
				section.flushNeeded = true;
				return false;
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				section.flushNeeded = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * Update the Status Proxy record
	 *
	 */
	public boolean updateStatusProxyRec(StatusProxyData data)
	{
		boolean success = false;

		if (data == null) {
			return success;
		}

		synchronized (sepLock) {
			// do not echo writes to a FRU the discovery thread is reading
			if (!place.hasSepromPower() || seprom.isWriteProtect()) {
				return false;
			}

			/* see how many bytes, 31 or 127 */
			if (data.mapSize == 31) {
				SepromStatusProxy1 porRec = findOrCreateStatusProxy1Rec();
				if (porRec != null) {

					Assert.assert_(porRec.data != null);
					// The stored version only ever increases. An older incoming version leaves it
					// unchanged, although the map is still copied.
					if(porRec.data.version < data.version) {
						porRec.data.version= data.version;
					}
					System.arraycopy(data.statusMap, 0, porRec.data.statusMap, 0, data.mapSize);
					porRec.data.timeStamp = DynFruData.getTimeStamp();
				} else {
					return success;
				}
				/*
				 * Updating, if possible
				 */
				SepromSection section = null;
				try {
					section =
						porRec.segment().section();
				} catch (SepromException e) {
					Chassis.logErrorSC(place+": "+e.getMessage());
					return false;
				}
				try {
					porRec.writeRecord();
				} catch (DeviceErrorException e) {
					if(place.hasSepromPower()) {
						Chassis.logErrorSC(place+": "+e.getMessage());
					}
					section.flushNeeded = true;
					return false;
				} catch (SepromException e) {
					Chassis.logErrorSC(place+": "+e.getMessage());
					section.flushNeeded = true;
					return false;
				}
			} else if (data.mapSize == 127) {
				SepromStatusProxy2 porRec = findOrCreateStatusProxy2Rec();
				if (porRec != null) {

					if (porRec.data == null) {
						porRec.data = data;
						System.arraycopy(data.statusMap, 0, porRec.data.statusMap, 0, data.mapSize);
					} else {
						if (porRec.data.version < data.version) {
							porRec.data.version = data.version;
						}

						System.arraycopy(data.statusMap, 0, porRec.data.statusMap, 0, data.mapSize);
					}
				} else {
					return success;
				}
				/*
				 * Updating, if possible
				 */
				SepromSection section = null;
				try {
					section =
						porRec.segment().section();
				} catch (SepromException e) {
					Chassis.logErrorSC(place+": "+e.getMessage());
					return false;
				}
				try {
					porRec.writeRecord();
				} catch (DeviceErrorException e) {
					if(place.hasSepromPower()) {
						Chassis.logErrorSC(place+": "+e.getMessage());
					}
					section.flushNeeded = true;
					return false;
				} catch (SepromException e) {
					Chassis.logErrorSC(place+": "+e.getMessage());
					section.flushNeeded = true;
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Updates temperature statistics and histogram for each fru.
	 * The time since the previous reading is added to the histogram
	 * bucket of the new reading.
	 */
	public void updateTemperatureRec(TemperatureData data)
	{

		if (data == null || !data.isValid()) {
			return;
		}

		synchronized (sepLock) {
			// do not echo writes to a FRU the discovery thread is reading
			if (!place.hasSepromPower() || seprom.isWriteProtect()) {
				return;
			}

			SepromTemperature temp =
				getTemperatureRec(data.sensor);
			if (temp == null) {
				// Nothing to update
				return;
			}

			temp.data.latest = data.latest;
			int time_diff = 0;
			if (temp.data.timeStamp == 0) {
				temp.data.lowest = temp.data.latest;
				temp.data.highest = temp.data.latest;
			} else {
				// The first reading, which has a zero timestamp, only seeds lowest and highest.
				// Histogram time accrues only from the second reading on.
				time_diff = data.timeStamp - temp.data.timeStamp;
				if (temp.data.highest < temp.data.latest) {
					temp.data.highest = temp.data.latest;

				}
				if (temp.data.lowest > temp.data.latest) {
					temp.data.lowest = temp.data.latest;
				}
			}

			temp.data.timeStamp = data.timeStamp;

			/*
			 * Calc index into histogram array and update accordingly
			 */
			int histInd = SepromTemperature.getHistogramIndex(
					(short)(data.latest - 73));
			/*
			 * Add the elapsed time in hours.
			 */
			if (time_diff > 0) {
				// Seconds become hours here. For example, 5400 s between readings adds 1.5 to the
				// bucket. A zero or negative gap (a clock going backwards) adds nothing.
				temp.histogram[histInd]+= ((float)time_diff/SECS_PER_HOUR);
			}

			// write out the changed temperature record
			SepromSection section = null;
			try {
				section =
					temp.segment().section();
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				return;
			}
			try {
				temp.writeRecord();
			} catch (DeviceErrorException e) {
				if(place.hasSepromPower()) {
					Chassis.logErrorSC(place+": "+e.getMessage());
				}
				section.flushNeeded = true;
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				section.flushNeeded = true;
			}
		}
	}

	public void updateSoftErrorRec(SoftErrorData info)
	{
		if (info == null) {
			return;
		}

		synchronized (sepLock) {
			// do not echo writes to a FRU the discovery thread is reading
			if (!place.hasSepromPower() || seprom.isWriteProtect()) {
				return;
			}

			SepromSoftError eveRec = findOrCreateSoftErrorRec();

			if (eveRec == null) {
				return;
			}

			/*
			 * event history
			 */
			SoftErrorData eveInfo = eveRec.getNextData();
			eveInfo.timeStamp = info.timeStamp;
			eveInfo.component = info.component;
			eveInfo.errCode   = info.errCode;
			// Exactly 10 syndrome bytes are copied, matching the corrupt_record array built in
			// removeBadSegment.
			System.arraycopy(info.syndrome, 0, eveInfo.syndrome, 0, 10);
			SepromSection section = null;
			try {
				section =
					eveRec.segment().section();
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				return;
			}
			try {
				eveRec.writeRecord();
			} catch (DeviceErrorException e) {
				if(place.hasSepromPower()) {
					Chassis.logErrorSC(place+": "+e.getMessage());
				}
				section.flushNeeded = true;
			} catch (SepromException e) {
				Chassis.logErrorSC(place+": "+e.getMessage());
				section.flushNeeded = true;
			}
		}
	}

	/**
	 * Returns the static section, or the dynamic section when there is
	 * no static section and the workaround level is 3.
	 *
	 * @return	section containing the static data
	 * @see	#getSepromDynamicContents
	 */
	public SepromSection getSepromContents() {
		// The dynamic section stands in for the static one only when allowWorkaround is 3.
		SepromSection retval = getSepromStaticContents();
		if ((retval == null)
				&& (SepromContainer.allowWorkaround == 3)) {
			return getSepromDynamicContents();
		}

		return retval;
	}

	/**
	 * Returns the static section.
	 *
	 * @return	section containing the static data
	 * @see		#getSepromDynamicContents
	 */
	public SepromSection getSepromStaticContents() {
		// Only a section that has contents is cached, so an empty section is looked up again on
		// every call.
		if (staticSection != null) { // Already cached
			return staticSection;
		}

		try {

			if (container == null) {
				if (getContainer() == null) {
					// too bad
					return null;
				}
			}

			FruidSection physSection = getStaticPhysSection();
			SepromSection section =
				container.findSection(physSection.offset);
			if (section != null && section.hasContents()) {
				staticSection = section;
			}
		} catch (Exception e) {
			staticSection = null;
			String errString = place+": "+"SepromOps.getSepromStaticContents: ";
			StdIO.println(errString+e);
			StdIO.printStackTrace(e);
		}
		return staticSection;
	}

	/**
	 * Returns the dynamic section.
	 *
	 * @return	section containing the dynamic data
	 * @see	#getContainer
	 * @see	#getSepromStaticContents
	 */
	public SepromSection getSepromDynamicContents() {

		if (dynamicSection != null) { // Already cached
			return dynamicSection;
		}

		try {

			if (container == null) {
				if (getContainer() == null) {
					// too bad
					return null;
				}
			}

			FruidSection physSection = getDynamicPhysSection();
			SepromSection section =
				container.findSection(physSection.offset);
			if (section != null && section.hasContents()) {
				dynamicSection = section;
			}

		} catch (Exception e) {

			dynamicSection = null;
			String errString = place+": "+"SepromOps.getSepromDynamicContents: ";
			StdIO.println(errString+e);
			StdIO.printStackTrace(e);
		}
		return dynamicSection;
	}

	/**
	 * Erase the static or the dynamic section of the SEPROM by
	 * filling it with 0xFF, then drop all cached contents.
	 *
	 * @throws	DeviceErrorException
	 *		on any error writing the SEPROM.
	 */
	public void eraseSepromContents(boolean staticArea) throws DeviceErrorException
	{
		synchronized (sepLock) {
			int offset;
			int length;

			if (staticArea) { // user wants to overwrite the static area
				FruidSection physSection = getStaticPhysSection();
				offset = physSection.offset;
				length = physSection.length;
			} else {

				FruidSection physSection = getDynamicPhysSection();
				offset = physSection.offset;
				length = physSection.length;
			}

			// The whole physical section is overwritten with 0xFF, and all cached parsing is then
			// dropped.
			byte[] junk = new byte[length];

			/* fill in segments data */
			for (int i=0; i < junk.length; i++) {
				junk[i] = (byte) 0xFF;
			}

			SepromContainer.writeOut(seprom, junk, offset);

			invalidateSepromCache();
		}
	}

	/**
	 * Erase the dynamic section of the SEPROM, keeping the CPU speed
	 * record and, on COD boards, the COD record.  ID boards are skipped.
	 */
	public void cleanDFRU() {

		// ID boards are never erased by this method.
		if (this instanceof IdBoardHpu) {
			StdIO.println("Skipping "+place.toString());
			return;
		}

		StdIO.println("Cleaning "+place.toString());

		SepromCpuSpeed cpuRec = null;

		// A missing or unparsable section may raise a NullPointerException here. The erase goes
		// ahead without a CPU speed record to restore.
		try {
			cpuRec = getSepromCpuSpeed();
                } catch (NullPointerException nullPtr) {
		// the SEPROM contents may be missing; go on without a cpu speed record
                }
		try {
			// COD status must be read before the erase, because afterwards the COD record is gone.
			boolean isCod = false;
			if (cpuRec != null) {
				isCod = isCodBoard();
			}
			eraseSepromContents(false);
			if (cpuRec != null) {
				Class recordClass = isCod
					? sun.serengeti.seprom.records.SepromCodCpuSpeed.class
					: sun.serengeti.seprom.records.SepromSgCpuSpeed.class;
				SepromCpuSpeed newRec = (SepromCpuSpeed)
					findOrCreate(recordClass,
					FruIdProtections.idSegName,
					FruIdProtections.idSegProt, //seg_prot
					FruIdProtections.idSegLength //seg_length
				);

				if (newRec == null) {
					StdIO.println("Can't recreate cpu speed record");
					return;
				}

				// fill in whatever info we got from the previous copy.
				for (int i = 0; i < 4; i++) {
					newRec.cpuSerial[i] = cpuRec.cpuSerial[i];
					newRec.cpuSpeed[i] = cpuRec.cpuSpeed[i];

				}
				//Update
				newRec.writeRecord();

				if (isCod) {
					SepromCod newCod = (SepromCod)
						findOrCreate(SepromCod.class,
							FruIdProtections.idSegName,
							FruIdProtections.idSegProt, //seg_prot
							FruIdProtections.idSegLength //seg_length
						);

					if (newCod == null) {
						StdIO.println("Can't recreate COD record");
						return;
					}

					newCod.setEnabled(true);
					newCod.writeRecord();
				}
				// The records written after the erase went through the old parsed view, so the
				// caches are dropped and the next read reparses the device.
				invalidateSepromCache();
			}

		} catch (SepromException e) {
			StdIO.println("caught " + e.getMessage());
		} catch (DeviceErrorException deve) {
			StdIO.println("caught " + deve.getMessage());
		}
	}

	/**
	 *
	 * @see #getSignature
	 */
	public SepromRecord getSignedRecord(SignedSepromCache cache, Class recordClass) {
		// sig ends up as the running CRC over every present record type, in the order given by
		// cache.getRecordTypes(). Changing that order changes every signature.
		long sig = 0, currentSig = 0;
		SepromRecord retval = null;
		boolean cacheValid = true;

		if (cache == null || recordClass == null) {
			throw new IllegalArgumentException();
		}

		// Fast path: if the stored marker signature already keys this record type in the cache,
		// the cached copy is returned without parsing the sections.
		try {
			currentSig = getSignature();
			retval = cache.getRecord(currentSig, recordClass);
			if (retval != null) {
				// missingRecordMarker is stored for record types known to be absent, so a hit on
				// it means "not present" and becomes null rather than a fresh search.
				return ( retval == missingRecordMarker ) // marker, cache miss
					? null
					: retval;
			}
		} catch (SepromException e) {

			// An unreadable marker leaves cacheValid false. This forces a new marker write below
			// before anything is cached under the computed signature.
			cacheValid = false;
			// Keep going ...
		}

		// Signature did not match or was cleared.  Need to find all records.
		SepromSection section = getSepromContents();
		if (section == null) {
			return null;
		}

		Class[] recordTypes = cache.getRecordTypes();
		SepromRecord records[] = new SepromRecord[recordTypes.length];
		// A single CRC32 instance is updated record after record, so each calcSignature result is
		// cumulative and the last one covers all records.
		CRC32 checker = new CRC32();

		for (int i=0; i<recordTypes.length; i++) {
			records[i] = section.getSepromRecord(recordTypes[i]);

			// The requested record is taken from this same pass, so no second lookup is needed
			// when caching succeeds.
			if (recordTypes[i] == recordClass) {
				retval = records[i];
			}
			if (records[i] == null) {
				continue; // Missing a record, leave alone
			}

			// If any record cannot be serialised for the signature, nothing is cached. The caller
			// gets a private copy instead of the section's live record.
			try {
				sig = calcSignature(checker, records[i]);
			} catch (SepromException e) {
				// Not cacheable
				// Give retval preference
				// Otherwise, try a new search
				if (retval != null) {
					retval = retval.createCopy();
				} else {
					retval = section.getSepromRecord(recordClass);
					if ( retval != null) {
						retval = retval.createCopy();
					}
				}
				return  retval;
			}
		}

		// The marker is rewritten only when the stored signature is unreadable or differs from the
		// contents. Identical contents therefore cause no SEPROM write.
		if (!cacheValid || sig != currentSig) {
			try {

				createSignature(sig);
				cacheValid = true;
			} catch (SepromException e) {
				// A SepromException from createSignature returns the live record uncached, because
				// the marker state is unknown.
				return retval;
			} catch (DeviceFullException df) {
				// marker not written; look in the cache anyway
			} catch (DeviceErrorException dee) {
				// marker not written; look in the cache anyway
			}

			// Another FRU with the same contents may already have filled the cache under this
			// signature; its entry is reused.
			SepromRecord cached = cache.getRecord(sig, recordClass);
			if (cached != null) {
				return ( cached == missingRecordMarker )
					? null
					: cached;
			}
		}

		// Every record type is cached at once, including absent ones as markers. A later request
		// for a different type from this FRU then hits the fast path.
		if (cacheValid) {
			// cache all the records now.  it is likely that any one
			// record that is cached currently is of interest to
			// a broad demographic, so cache the whole bunch at
			// once.
			for (int i=0; i<records.length; i++) {
				if (records[i] == null) {
					cache.putRecord(sig, recordTypes[i], missingRecordMarker);
				} else {
					SepromRecord temp = records[i].createCopy();
					cache.putRecord(sig, recordTypes[i], temp);
				}
			}

			if (retval != null) {
				// The caller receives the cached copy, never the live record, so changes the
				// caller makes cannot alter the parsed section.
				retval = cache.getRecord(sig, recordClass);
			}
		} else {
			// Without a valid marker nothing is shared, but a copy is still returned so callers
			// see the same ownership rule either way.
			if (retval != null) {
				retval = retval.createCopy();
			}
		}


		return retval;
	}

	public long calcSignature(CRC32 checker, SepromRecord record)
	throws SepromException {
		// The buffer holds the record body plus its tag encoding, so two records with equal bodies
		// but different tags still give different CRCs.
		byte[] contents =
			new byte[record.length() + record.encoding().length ];

		record.toSigArray(contents, 0);
		checker.update(contents);

		return checker.getValue();
	}

	public void createSignature(long signature)
	throws SepromException, DeviceErrorException, DeviceFullException {
		synchronized (sepLock) {
			// The marker goes in the same segment name, offset and length used for the usage and
			// CPU speed records.
			SepromSgMarker sig = (SepromSgMarker)
				findOrCreate(SepromSgMarker.class,
						FruIdProtections.idSegName,
						FruIdProtections.idSegProt, //seg_prot
						FruIdProtections.idSegLength //seg_length
						);
			if (sig == null) {
				throw new DeviceErrorException("SepromOps.createSignature: cannot create marker");
			}

			SepromSegment segment = sig.segment();
			SepromSection section = segment.section();

			// getSignature reads only the first record of the first segment of the dynamic
			// section, so the marker is moved to both first positions before it is written.
			if (section.getFirstSegment() != segment) {
				section.makeFirstSeg(segment, false);
			}

			if (segment.getFirstRecord() != sig) {
				segment.makeFirstRec(sig);
			}

			sig.signature = signature;
			// The version must match the value 2 that getSignature checks, or the marker is
			// rejected on the next read.
			sig.version   = 2;

			sig.writeRecord();
		}
	}

	public long getSignature() throws SepromException {
		// Read the signature marker at the start of the dynamic section.
		int offset = getDynamicPhysSection().offset;
		int length = sigSize;

		byte[] contents = null;

		try {
			contents = seprom.getSepromBytes(offset, length);
		} catch (I2cException e) {
			String errString = place+": "+"SepromOps.getSignature: ";
			if (place.hasSepromPower()) {
				Chassis.logErrorSC(errString+e.getMessage());
			}
			throw new SepromException(errString+e);
		}

		byte cType = contents[0];
		int  magic = (int) SepromData.getVarLong(contents, SepromSection.VERSION_OFF, 2);

		if (cType != 8
				|| (magic != SepromSection.ZERO_VERSION
				&& magic != SepromSection.ONE_VERSION)) {
			throw new SepromException(place+": "+"SepromOps.getSignature: "+"No magic");
		}

		int  headerOffset = contents[SepromSection.LEN_OFF] & 0xff;
		byte headerCheck  = contents[SepromSection.SEG_CNT_OFF];
		// The header holds 6 fixed bytes plus one descriptor per segment, 8 bytes each in the
		// 23123 layout and 10 in the other. With 3 segments that is 6 + 3*8 = 30 or 6 + 3*10 = 36.
		int headerLength = SepromSection.HEADER_LEN + (headerCheck * (
					magic == SepromSection.ZERO_VERSION
							? SepromSection.SEG_DESC_SIZE_VER0
							: SepromSection.SEG_DESC_SIZE_VER1));

		// The header offset byte must equal that computed length, or the segment count and layout
		// are taken to disagree and no signature is returned.
		if (headerOffset != headerLength) {
			throw new SepromException(place+": "+"SepromOps.getSignature: "+"Improper header length");
		}

		// The first read covers only sigSize bytes. If the header plus a 10-byte margin runs past
		// that, the read is repeated with the longer length so the CRC below sees the whole
		// header.
		if ((headerLength + 10) > contents.length) {
			try {
				contents = seprom.getSepromBytes(offset, headerLength + 10);
			} catch (I2cException e) {
				String errString = place+": "+"SepromOps.getSignature: ";
				if (place.hasSepromPower()) {
					Chassis.logErrorSC(errString+e.getMessage());
				}
				throw new SepromException(errString+e);
			}
		}
		// The parity byte is part of the bytes it covers, so it is zeroed before the CRC is
		// recomputed and kept aside for the comparison.
		byte savedParity = contents[SepromSection.CRC_OFF];
		contents[SepromSection.CRC_OFF]       = 0;

		byte  calculatedParity = (byte) CalcCRC.calculate(0, contents, 0,
				headerLength);

		if (savedParity != calculatedParity) {
			String errString = place+": "+"SepromOps.getSignature: "
				+"Invalid CRC: observed="+Format.padx(2, (savedParity & 0xff))
				+" expected="+Format.padx(2, (calculatedParity & 0xff));
			throw new SepromException(errString);
		}

		int recOffset;

		// In the 23123 layout the first record follows the header directly. In the other layout
		// its offset is a 2-byte value at byte 12 of the header.
		if(magic == SepromSection.ZERO_VERSION) {
			recOffset = headerLength;

		} else {
			recOffset = (int) SepromData.getVarLong(
					contents, 12, 2);
		}


		// The tag and version of the first record must be in the buffer. If recOffset + 10 exceeds
		// what was read, the bytes are read again up to that point.
		if ((recOffset + 10) > contents.length) {
			// contents does not contain the parity and tag, so
			// extend the size of the contents and re-read.
			try {
				contents = seprom.getSepromBytes(offset, recOffset+10);
			} catch (I2cException e) {
				String errString = place+": "+"SepromOps.getSignature: ";
				if (place.hasSepromPower()) {
					Chassis.logErrorSC(errString+e);
				}
				throw new SepromException(errString+e);
			}
		}

		// Only a marker record, identified by this exact tag, may sit first. Any other tag means
		// no signature has been written yet.
		long tag = SepromRecord.getTag(contents, recOffset);
		if(tag != TagRegistry.tagSgMarker ) {
			throw new SepromException(place+": "+"SepromOps.getSignature: "
					+"invalid tag "
					+TagEncoding.getTagName(tag));
		}

		// The version byte sits 4 bytes into the record body, after the 4-byte signature value.
		// The record body itself starts 2 bytes past the tag position.
		byte version = contents[recOffset
			+ 2
			+ 4];
		if(version != 2) {
			throw new SepromException(place+": "+"SepromOps.getSignature: "
					+"bad version.  "
					+"Found = "
					+version
					+" expected = "
					+2);
		}

		// The returned value is the 4-byte signature that createSignature stored. It is compared
		// against a CRC32 that calcSignature folds over all cached record types.
		return SepromData.getVarLong(contents, recOffset
				+ 2
				+ 0, // Signature is first value in a marker rec.
				4);
	}

	public static void invalidateCache() {
		SepromOps fops[] = (SepromOps[])TreeHelper.getTypeArray(SepromOps.class.getName());
		for (int i=0; i<fops.length; i++) {
			fops[i].invalidateSepromCache();
		}
	}
	/*********************************************************************
	 *
	 *  NonVolatileMem interface
	 *
	 *********************************************************************/
	/**
	 *	Get the associated <code>Place</code> object that the NVRAM
	 *	is attached to.
	 */
	public Place getPlace()
	{
		return place;
	}


	/**
	 *	Returns the name or designator of the NVRAM.
	 */
	public String getName()
	{
		return "SP0";
	}

	/**
	 * Fetches the <em>type</em> of NVRAM device as a String.
	 *
	 * @return NVRAM type
	 *
	 */
	public String getHardwareTypeDescription()
	{
		return "seeprom";
	}


	/**
	 * Number of bytes writable to this device.
	 *
	 * @return Length of the dynamic section.
	 */
	public int getWritableSize()
	{
		/* get size of dynamic portion
		 */
		return getDynamicPhysSection().length;
	}


	/**
	 * Fills the <em>writable</em> (dynamic) region of the SEPROM
	 * with the byte given by <code>value</code>.
	 *
	 * @param value	Byte value to set the NVRAM
	 *
	 * @return true if the fill was correctly applied, and false if
	 *         the SEPROM has no power or the write failed.
	 */
	public boolean fillBytes(byte value)
	{
		try {
			synchronized (sepLock) {
				if (place.hasSepromPower() == false) {
					// Not operational yet.
					return false;
				}
				FruidSection section = getDynamicPhysSection();

				byte data[] = new byte[section.length];
				for (int i=0; i<section.length; i++) {
					data[i] = value;
				}
				// Write protect is lifted only for this fill. If writeOut throws, protection stays
				// off, because only the success path turns it back on.
				seprom.setWriteProtect(false);
				SepromContainer.writeOut(seprom, data, section.offset);
				seprom.setWriteProtect(true);

				// Clear cached values, so they must be re-read.
				invalidateSepromCache();

				return true;
			}
		} catch (DeviceErrorException e) {
			if(place.hasSepromPower()) {
				Chassis.logErrorSC(Msg.getMessage("SepromOps.cannotWrite")+
						": " +place);
			}
			return false;
		}
	}

	public boolean getBytes(int addr, byte[] buffer, int offset, int length)
	throws I2cException {

		byte range[] = null;
		if (place.hasSepromPower() == false) {
			// Not operational yet.
			return false;
		}

		range = seprom.getSepromBytes(addr, length);

		for (int i=0; i<length; i++) {
			int pos = offset + i;
			// Bytes are copied until the first out-of-range position. A bad offset can therefore
			// leave the buffer partly filled with a false result.
			if (pos < 0 || pos >= buffer.length) {
				// Bad parameters
				return false;
			}
			buffer[pos] = range[i];
		}

		return true;
	}


	/*
	 * Passes the write protect setting on to the seprom.
	 */
	public void setWriteProtect(boolean on)
	{
		seprom.setWriteProtect(on);
	}

	public boolean isWriteProtect()
	{
		return seprom.isWriteProtect();
	}

	private void removeBadSegment(SepromSegment segment)
		throws DeviceErrorException {
			SepromSection section = null;

			try {
				section = segment.section();
			} catch (SepromException e) {
				return;
			}
			try {
				// The segment is removed and the section rewritten first. Only then is a
				// soft-error record logged, which may itself create segments in the same section.
				section.removeSegment(segment);
				section.writeSection(false);
			} catch (SepromException e) {
				return;
			}

			int log_time_stamp = DynFruData.getTimeStamp();
			int component = 0;
			int syndrome_code = 13;
			byte corrupt_record[] = new byte[10];

			// The 10-byte syndrome holds big-endian 16-bit name, offset, length and bad offset in
			// bytes 0 to 7. Bytes 8 and 9 stay zero.
			corrupt_record[0] = (byte)((segment.segName() >> 8) & 0xff);
			corrupt_record[1] = (byte)(segment.segName() & 0xff);
			corrupt_record[2] = (byte)((segment.segOffset() >> 8) & 0xff);
			corrupt_record[3] = (byte)(segment.segOffset() & 0xff);
			corrupt_record[4] = (byte)((segment.segLength() >> 8) & 0xff);
			corrupt_record[5] = (byte)(segment.segLength() & 0xff);
			corrupt_record[6] = (byte)((segment.badOffset >> 8) & 0xff);
			corrupt_record[7] = (byte)(segment.badOffset & 0xff);

			SoftErrorData data =
				new SoftErrorData(log_time_stamp,
						(byte)component,
						(byte)syndrome_code,
						corrupt_record);

			updateSoftErrorRec(data);
		}


	public void send2ScLog(String msg, boolean severe) {
		if ( severe ) {
			Chassis.logErrorSC(place+": "+msg);
		}
		else {
			Chassis.logWarningSC(place+": "+msg);
		}
	}

   /**
    * Record to be put into the common cache
    * @param key Signature
    * @param obj SepromRecord
    */
        public static void put2cache(Object key,    // Signature Long
                                     Object obj)    // SepromRecord to be cached
                                             {
                // The shared cache holds entries softly, so findInCache may return null for a key
                // that was put earlier.
                sepromCache.put(key,obj);
        }


   /**
    * find the record based in signature
    * @param o Signature object
    * @return Object Cached record or null if not found or garbage collected
    */
        public static Object findInCache(Object o)
                                             {
                return (sepromCache.get(o));
        }

	/**
	 * allow or not clearing the cached prom records
	 * @return old flag
	 */
	public static boolean allowClearCache( boolean flag ) {

		boolean old = clearCacheFlag;
		clearCacheFlag = flag;
		return old;
	}


	/**
	 * remove a record from the cache, if clearing is allowed
	 * @return current flag
	 */
	public static boolean clearCache( Object obj) {
		// While clearing is disabled, removals are ignored, but the flag is still reported.
		if ( clearCacheFlag ) {
			sepromCache.remove(obj);
		}
		return clearCacheFlag;
	}


}

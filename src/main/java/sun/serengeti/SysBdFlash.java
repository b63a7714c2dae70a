package sun.serengeti;

import java.util.Enumeration;

import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * Hardware component class: remote access to the Flash PROM
 * located on the system boards.
 */
public class SysBdFlash extends FlashProm implements
	ComponentNames, 
	ConsoleBusAddress, 
	HasDomain,
	RegisterOffset, 
	Sortable,
	HasConsoleComm, 
	NonVolatileMem {

	/**
	 * Console-bus register window for this PROM; every flash access below goes through it.
	 */
	public ConsoleComm	regs;
	public int		instance = 0;
	public SbbcGroup	sbbcGroup;

	/* image header related data */
	public boolean 		flashHeaderGood;
	public int 		postImageOffset;
	public int 		btestImageOffset;
	private FlashHeader	btestImageHeader;
	
        public static final int NO_POST_IMAGE = -1;
        public static final int	NO_BTEST_IMAGE = -1;
        public static final int NO_SEGMENT_IMAGE = -1;
	public static final int	PROM_SECTORS = 32;
	public static final int	PROM_SIZE = 0x200000;

	public SysBdFlash(int instance, SbbcGroup sbbcGroup) {
		super();
		this.sbbcGroup = sbbcGroup;

		flashHeaderGood = true;
		postImageOffset = NO_POST_IMAGE;

		// All console-bus windows share the SC ASIC, so each access that moves a window holds its
		// consoleLock.
		final ScSbbcAsic asic = ScSbbcAsic.getInstance();	// on SC

		// each flash PROM instance occupies its own window on the console bus
		regs = new ConsoleComm(asic, BOARD_SBBC_FPROM_BASE + instance * BOARD_SBBC_FPROM_OFFSET,
				0, 0);

		try {
			synchronized (asic.consoleLock) {
				// remember the base address of the window
				baseAddr = regs.setupWindow();
				// Sector count is fixed at PROM_SECTORS rather than read from the part.
				sectors = PROM_SECTORS;
			}
		} catch (CommException e) {
			// A window that cannot be set up leaves the object unusable, so construction fails
			// with an unchecked exception.
			throw new RuntimeException("SysBdFlash.<init>: " + e);
		}
	}

	/**
	 * Return a string describing this component, for use in messages.
	 * Looks something like: "SB0/FP0".
	 */
		public String toString() {
		// The suffix uses the SBBC group instance, not the instance field, which stays 0.
		return sbbcGroup.hpu.place.toString() +
			"/" + "FP" +
			Integer.toString(sbbcGroup.instance);
	}

	public int getDomainId() throws FailedHwException {
		return regs.getDomain();
	}
	public int getPartitionId() throws FailedHwException {
		return regs.getPartition();
	}

        /**
         * Assembles four bytes big-endian, first byte most significant; reading bytewise avoids
         * any alignment demand on addr. Example: bytes 12 34 56 78 give 0x12345678.
         */
        public static int getIntUnaligned(Comm comm, int addr) throws CommException {
		byte[] val = new byte[4];
		comm.getBytes(addr, val, 0, val.length);
		int x = 0;
                for (int i=0; i<val.length; i++) {
			// Masking with 0xFF stops sign extension of negative bytes from filling the upper
			// bits.
			x = (x << 8) | (val[i] & 0xFF);
		}
                return x;
        }

	/** 
	* Calculate the segment checksum.
	* @return true if the sum is nonzero, false if it is zero or on a communication error
	*/
	public boolean checkSum(int imageOffset, int size) {
		synchronized (ScSbbcAsic.getInstance().consoleLock) {
			try {
				ConsoleComm regs = this.regs;
				// The checksum is run on the window set up for offset 0, so imageOffset is taken
				// from the start of the PROM.
				int sum = PostTestList.checkSum(regs.setupWindow(0), imageOffset, size);
				// Bus errors latched during the sum are raised here, so a failed read turns into
				// false rather than a sum.
				regs.checkForErrors(imageOffset);
				return (sum != 0);
			} catch (CommException ce) {
				StdIO.println("SysBdFlash.checkSum: " + ce);
				return false;
			}
		}
	}

	/**
	 * Subclasses implement this function so as to produce an informative exception
	 * with as much information as possible included.
	 */
	public void probe() throws FailedHwException {
		try {
			// Any read of word 0 proves the window answers; the value is discarded.
			regs.getInt(0);
		} catch (CommException ce) {
			throw new FailedHwException("SysBdFlash.probe: " + ce);
		}
	}

	/**
	 * Build a standard string to start messages referring to this component.
	 * If a path cannot constructed from the TreeHelper,
	 * this returns something like "SysBdFlash: ".
	 */
	public String hwPathname() {
		try {
			return TreeHelper.getPathForObject(this) + ": ";
		} catch (ObjectNotFoundException e) {
			String cn = this.getClass().getName();
			// Keeps only the simple class name; a name with no dot is kept whole since lastIndexOf
			// gives -1.
			cn = cn.substring(cn.lastIndexOf(".") + 1);
			return cn + ": ";
		}
	}

	public int getSegmentCount() throws FailedHwException {
		// Each call builds a fresh FlashImage and walks the headers again, so the count follows
		// the current PROM contents.
		FlashImage flashImage = new FlashImage(this);

		int count = 0;
        	for (Enumeration segmentHeaders = flashImage.headers(); segmentHeaders.hasMoreElements(); ) {
                	FlashHeader segHdr = (FlashHeader)segmentHeaders.nextElement();
			count++;
        	}

		return count;
	}

	public String[] getHeaderInfo() throws FailedHwException {
		// The array is sized by a separate walk; if the PROM changes between the two walks the
		// second loop can overrun or leave nulls.
		String[] headerInfo = new String[getSegmentCount()];
		FlashImage flashImage = new FlashImage(this);
		int i = 0;
        	for (Enumeration segmentHeaders = flashImage.headers(); segmentHeaders.hasMoreElements(); ) {
                	FlashHeader segHdr = (FlashHeader)segmentHeaders.nextElement();
			headerInfo[i++] = segHdr.toString();
        	}
		return headerInfo;
	}

	public String[] getBuildInfo() throws FailedHwException {
		String[] buildInfo = new String[getSegmentCount()];

		final int infoMaxSize = 256;

		FlashImage flashImage = new FlashImage(this);
		int i = 0;
        	for (Enumeration segmentHeaders = flashImage.headers(); segmentHeaders.hasMoreElements(); ) {
                	FlashHeader segHdr = (FlashHeader)segmentHeaders.nextElement();
			String segName = segHdr.getName();
			if (!segName.startsWith("Info")) {
				buildInfo[i++] = null;
				continue;
			}
			// The 32 subtracted bytes are the segment header; size is body length only.
			int size = segHdr.getSize() - FlashHeader.HEADER_SIZE;
			// Non-Info segments and Info segments with an empty body give a null entry, keeping
			// indexes aligned with getSegmentCount.
			if (size < 1) {
				buildInfo[i++] = null;
				continue;
			}
			if (size > infoMaxSize) {
				size = infoMaxSize;
			}
			// The whole body is returned; the capped size is computed but not applied to the read.
			byte[] x = flashImage.getBody(segHdr);
			// Bytes are decoded with the platform default charset.
			buildInfo[i++] = new String(x);
		}
		return buildInfo;
	}

	/**
	 * Walks segments in order, validating each header up to and including the match, and returns
	 * the first segment whose upper-cased name contains targetName, or null. Any validation
	 * failure stops the walk and clears flashHeaderGood, but a header already found is still
	 * returned.
	 */
	private FlashHeader findSegment(String targetName) throws FailedHwException {
		// NOTE: This method sets the flashHeaderGood flag.
		flashHeaderGood = true;

		int foundTwice = 0;

		// Query the domain of the safari group; the result is not used.
		sbbcGroup.safariGroup.getDomain();

		String boardLabel = sbbcGroup.hpu.getNode().getUserString();

		FlashImage flashImage = new FlashImage(this);

		FlashHeader validHeader = null;

        	for (Enumeration segmentHeaders = flashImage.headers(); segmentHeaders.hasMoreElements(); ) {
                	FlashHeader segHdr = (FlashHeader)segmentHeaders.nextElement();
	       		int segOffset = segHdr.getOffset();

			// Segment offsets must be word aligned; the low two bits must be zero.
			if ((segOffset & 0x3) != 0) {
                       		flashHeaderGood = false;
				// If illegal address, then stop now.
				break;
			}

			int segMagic = segHdr.getMagic();
			if (segMagic != 1329745220) {
					 
				Object[] msgArgs = { Format.padx(1329745220),
						     Format.padx(segMagic),
						     Integer.toString(sbbcGroup.instance),
						     boardLabel
				};

				StdIO.println(Msg.getMessage("SysBdFlash.badMagicNumber", msgArgs)
				    + Msg.eol + Msg.getMessage("SysBdFlash.flashGoodImage"));
                       		flashHeaderGood = false;
				// If incorrect magic, then stop now.
				break;
			} 

			int segRev = segHdr.getRevision();
			if (segRev != 1) {
				 
				Object[] msgArgs = { Integer.toString(1),
						     Integer.toString(segRev),
						     Integer.toString(sbbcGroup.instance),
						     boardLabel };

				StdIO.println(Msg.getMessage("SysBdFlash.badRevision", msgArgs)
				    + Msg.eol + Msg.getMessage("SysBdFlash.flashGoodImage"));
                       		flashHeaderGood = false;
				// If incorrect revision, then stop now.
				break;
			} 

			int segSize = segHdr.getSize();
			int segLink = segHdr.getLink();
			String segName = segHdr.getName();

			// Both the segment end and the link to the next header must lie inside the 2 MB PROM;
			// an end equal to PROM_SIZE is rejected too.
			if (((segOffset + segSize) >= PROM_SIZE) || (segLink >= PROM_SIZE)) {
				Object[] msgArgs = { segName.trim(),
						     Integer.toString(sbbcGroup.instance),
						     boardLabel };

				StdIO.println(Msg.getMessage("SysBdFlash.outOfRangeSegment", msgArgs)
				    + Msg.eol + Msg.getMessage("SysBdFlash.flashGoodImage"));

                       		flashHeaderGood = false;
				// If segment address range out of bounds, then stop now.
				break;
			}

			int segType = segHdr.getType();
			int safariType = getSafariType();
			if ((segType != safariType)) {	
				Object[] msgArgs = { Integer.toString(safariType),
						     Integer.toString(segType),
						     Integer.toString(sbbcGroup.instance),
						     boardLabel };

				StdIO.println(Msg.getMessage("SysBdFlash.badBoardType", msgArgs)
				    + Msg.eol + Msg.getMessage("SysBdFlash.flashGoodImage"));

                       		flashHeaderGood = false;
				// If different safari type, then stop now.
				break;
			}

			if (!flashImage.isGoodSegChecksum(segHdr)) {
				Object[] msgArgs = { segName.trim(),
						     Integer.toString(sbbcGroup.instance),
						     boardLabel };

				StdIO.println(Msg.getMessage("SysBdFlash.badChecksum", msgArgs)
				    + Msg.eol + Msg.getMessage("SysBdFlash.flashGoodImage"));

                       		flashHeaderGood = false;
				// If checksum failure, then stop now.
				break;
			}

			// Matching is by substring on the upper-cased name, so targetName must already be
			// upper case, and "BTST1" also matches names like "BTST10".
			if (segName.toUpperCase().indexOf(targetName) == -1) {
				continue;
			}

			// A second matching segment is an error even if the first was valid; the exception
			// leaves no header returned.
			if (foundTwice != 0) {
				 
				Object[] msgArgs = { targetName };

				flashHeaderGood = false;
				throw new FailedHwException("SysBdFlash.findSegment: "
					+ Msg.getMessage("SysBdFlash.duplicate", msgArgs));
			} 
			foundTwice = 1;

			// Found it the first time
			validHeader = segHdr;

			// Verify that the segment found is compatible
			// with the version of this application.
			// If not, print a message and clear the flag.
			VersionSegment verSeg = new VersionSegment(flashImage);
			// Version checks run only on the matching segment, and a failure still returns it with
			// flashHeaderGood false.
			if (!verSeg.isScAppCompatible()) {
				printVersionMsg(verSeg, boardLabel);
                       		flashHeaderGood = false;
				break;
			}

			// Verify that the segment found is 
			// compatible with this system board.
			if (!verSeg.isBrdCompatible((L1Hpu) sbbcGroup.hpu)) {
				printVersionMsg(verSeg, boardLabel);
                       		flashHeaderGood = false;
				break;
			}
		}

		if (!flashHeaderGood) {
			// Marks the board's HPU with test status 4 whenever any check failed.
			sbbcGroup.hpu.setTestStatus(TestStates.UNUSABLE_TEST);
		}
		return validHeader; 
	} 

	private void printVersionMsg(VersionSegment verSeg, String boardLabel ) {
		final String POST_VERSION_MISMATCH_MSG = "SysBdFlash.postVersionMismatch";
		final String FLASH_U_MSG = "SysBdFlash.flash-uMessage";

		Object[] msgArgs = { Integer.toString(Version.major),
				     Integer.toString(Version.minor),
				     Integer.toString(Version.build),
				     Integer.toString(verSeg.getMajor()),
				     Integer.toString(verSeg.getMinor()),
				     Integer.toString(verSeg.getBuild()),
				     Integer.toString(sbbcGroup.instance),
				     boardLabel };

		StdIO.println(Msg.getMessage(POST_VERSION_MISMATCH_MSG, msgArgs)
			+ Msg.eol
			+ Msg.getMessage(FLASH_U_MSG));

	}

        void scanForPost() throws FailedHwException {
		/* convenience method: if the POST image is found,
		 * sets postImageOffset.
		 */
		final String POST_NAME = "POST";

		FlashHeader imgHdr = findSegment(POST_NAME);

		if (imgHdr != null) {
			// postImageOffset is the header offset; image data begin after the 32-byte header.
			postImageOffset = imgHdr.getOffset();
		} else {
			postImageOffset = NO_POST_IMAGE;	// illegal offset means fail
		}
	}

	public void prepare() throws FailedHwException {
		scanForPost();
	}
			
	/**
	 * Set CBH control regs for correct domain and partition to access this FlashProm.
	 *
	 * @param	domain the domain of the calling side of the model.
	 * @param 	partition the partition of the calling side of the model.
	 */
	public void setDomain(int domain, int partition) {  // HasDomain
		setConsoleBusDomain(domain, partition);
	}	

	public void setConsoleBusDomain(int domain, int partition) {
		regs.setDomain(domain, partition);
	}

	public void scanForBtest(int testno) throws FailedHwException {
		// Segment name is "BTST" followed by the decimal test number, e.g. 3 gives "BTST3".
		final String BTEST_NAME = "BTST" + Integer.toString(testno);

		btestImageHeader = findSegment(BTEST_NAME);

		if (btestImageHeader != null) {
			btestImageOffset = btestImageHeader.getOffset();
		} else {
			btestImageOffset = NO_BTEST_IMAGE;	// illegal offset means fail
		}
	}
	public void scanForBtest() throws FailedHwException {
		scanForBtest(1);
	}

	/**
	 * Copy the Btest image with the given number from the Flashprom.
	 *
	 * @return a new byte array holding the image body,
	 *		or null if no image was found or on error.
	 */
	public byte[] copyProm(int testno) {
		byte btestImage[] = null;

        	try { 
			scanForBtest(testno);
        	} catch (FailedHwException fhe) {
			StdIO.println("SysBdFlash.getBtestImage: " + fhe);
			StdIO.printStackTrace (fhe);
			return null;
		}
			
        	// A null header and NO_BTEST_IMAGE always go together from scanForBtest; both are
        	// checked anyway.
        	if ((btestImageOffset == NO_BTEST_IMAGE) || (btestImageHeader == null)) {
			return null;
        	} else {
			try {
				// Body length excludes the 32-byte header; a header smaller than 32 makes the
				// array allocation throw.
				int btestImageSize = btestImageHeader.getSize() - FlashHeader.HEADER_SIZE;
				btestImage = new byte[ btestImageSize ];
				int start = btestImageOffset + FlashHeader.HEADER_SIZE;
				ConsoleComm regs = this.regs;
				synchronized (ScSbbcAsic.getInstance().consoleLock) {
		 			// setupWindow(start) moves the window to cover start; subtracting baseAddr
		 			// gives the offset within the window that the superclass reads from.
		 			super.getBytes(regs.setupWindow(start) - baseAddr, btestImage, 0, btestImageSize);
					// Checked inside the lock so errors are attributed to this transfer and not to
					// another window's use.
					regs.checkForErrors(start);
				}
			} catch (CommException ce) {
				StdIO.println(ce.toString());
				return null;
			}
        	}

		return btestImage;
	}

	/**
	 * Read through ConsoleComm.
	 */
	public byte getByte(int offset) throws CommException {
		return regs.getByte(offset);
	}
	public boolean getBytes(int offset, byte[] buf, int start, int len) throws CommException {
		regs.getBytes(offset, buf, start, len);
		// Failures surface only as CommException; the return is always true.
		return true;
	}

	/**
	  *  Reset the flash chips.
 	  */
	public void reset() throws CommException {
		synchronized (ScSbbcAsic.getInstance().consoleLock) {
			// The superclass commands go through the window base; errors are checked against the
			// low 26 bits of that address.
			int savedOffset = regs.setupWindow();
			super.reset();
			regs.checkForErrors(savedOffset & 0x3ffffff);
		}
	}
	/**
	 *   Issue JEDEC autoselect to the flash chips.
	 */
	public int autoselect() throws CommException {
		synchronized (ScSbbcAsic.getInstance().consoleLock) {
			int savedOffset = regs.setupWindow();
			int value = super.autoselect();
			regs.checkForErrors(savedOffset & 0x3ffffff);
			return value;
		}
	}

	/**
 	 *  Sector erase one of the flash chips.
 	 *
 	 *  @param offset within a sector
 	 */
	public boolean sectorErase(int offset) throws CommException {
		synchronized (ScSbbcAsic.getInstance().consoleLock) {
			int savedOffset = regs.setupWindow();
			boolean wentOK = super.sectorErase(offset);
			regs.checkForErrors (savedOffset & 0x3ffffff);
			return wentOK;
		}
	}
 	/**
 	  *  Erase in one of the flash chips; performed as a sector erase.
	  *
 	  *  @param offset within a sector
	  */
	public boolean chipErase(int offset) throws CommException {
		synchronized (ScSbbcAsic.getInstance().consoleLock) {
			int savedOffset = regs.setupWindow();
			// Only the sector holding offset is erased, not the whole chip.
			boolean wentOK = super.sectorErase(offset);
			regs.checkForErrors (savedOffset & 0x3ffffff);
			return wentOK;
		}
	}

	/** 
	 * load contents of buf to flashprom in blocks 
 	 *
	 * @param buf the buffer containing the bytes to copy to the flash chip. One byte store per array element.
 	 * @param o offset in buf to start copying.
 	 * @param size the number of bytes to copy to the flash PROM.
 	 * 
 	 * @return	true if no errors are returned while loading the buffer to the flash chip, false otherwise.
	 */
	public boolean blockProgram(int addr, byte[] buf, int o, int size) throws CommException {
		synchronized (ScSbbcAsic.getInstance().consoleLock) {
			int savedOffset = regs.setupWindow();
			boolean wentOK = super.blockProgram(addr, buf, o, size);
			regs.checkForErrors (savedOffset & 0x3ffffff);
			return wentOK;
		}
	}
	
 	/*  
 	 *  Class implements Sortable interface, and compares pathname.
	 */
	public int compare(Object o) {   // Sortable interface
		// Ordering is by path text; o must be a SysBdFlash or a ClassCastException is thrown.
		return hwPathname().compareTo( ((SysBdFlash) o).hwPathname() );
	}

	public int getSafariType() {
		return sbbcGroup.safariGroup.getSafariType();
	}


	/**
	 * @returns writeprotect setting of FlashProm.
	 *		true: writes are disallowed.
         *		false: writes are allowed. 
	 */ 
	public boolean getWriteProtect() throws CommException {
		return sbbcGroup.hpu.csr.getWriteProtect();
	}
	/**
	 *  Set the flash write-protect control bit.
	 */
	public void setWriteProtect(boolean b) throws CommException {
		sbbcGroup.hpu.csr.setWriteProtect(b);
	}

	/* The following methods implement the NonVolatileMem interface.
	 */
	public String getName() {
		return "FP" + Integer.toString(sbbcGroup.instance);
	}

	public Place getPlace() {
		return sbbcGroup.getHpu().place;
	}

	public String getHardwareTypeDescription() {
		return "system board flashprom";
	}

	/** 
	* @return the size of the writable area
	*/ 
	public int getWritableSize() {
		return getSize();
	}

	/**
	 * Fill with a byte value.
	 * Write-protect is disabled for the fill and re-enabled afterwards.
	 *	@return true for all-OK
	 */ 
	public boolean fillBytes(byte pat) {
		boolean result;
		try {
			// If disabling throws, patternFill is skipped but write-protect is still restored in
			// finally.
			setWriteProtect(false); // disable write-protect
			// Do our actual work now
			result = FlashUpdate.patternFill(this, pat);
		} catch (CommException ce) {
			Chassis.logErrorSC(Msg.getMessage("SysBdFlash.cannotDisableWriteProtect") + ": " + getPlace());
			result = false;
		} finally {
			try {
				setWriteProtect(true); // re-enable write-protect 
			} catch (CommException ce) {
				// write-protect could not be restored
				Chassis.logErrorSC(Msg.getMessage("SysBdFlash.cannotEnableWriteProtect") + ": " + getPlace());
				// A restore failure makes the result false even after a successful fill.
				result = false;
			}	
		}
		return result;
	}
}

package sun.serengeti;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import sun.serengeti.text.Msg;

public abstract class SramToc extends SramTocOffsets {
    /**
     * Keyed by SramTocEntry, whose equality is on the key alone, so an entry is both key and value
     * and lookups need only a key.
     */
    protected Hashtable toc = new Hashtable(25, (float)4.0); // a Hashtable of SramTocEntry objects that maintains the io sram sub records.
	/**
	 * One shared probe object for lookups; every use holds its lock because setKey changes it.
	 */
	protected LookupKey lookup = new LookupKey();
	protected Comm sram;			// common comm used by other devices to access sram
	protected KeyConstraints[] keyConstraints;
	protected byte sramType;
	protected short version;
	protected int tagCount;
	protected int sramOffset;
	protected int sramSize;

    public final static long TOCSRAM = stringToKey("TOCSRAM");
	// the max tag number per device
	public static final int MAX_TAG_NUM = 32;

	public static final byte CPU_SRAM = 1;
	public static final byte LOCAL_IO_SRAM = 2;
	public static final byte GLOBAL_IO_SRAM = 3;
	public static final byte WCI_SRAM = 4;
	public static final byte SC_SRAM = 5;
	public static final byte TOD_SRAM = 6;
	public static final byte ANY_SRAM = -1;

	protected static int DEFAULT_ALIGNMENT_MASK = 0x07;

	public SramToc(Comm sram, int sramSize, KeyConstraints[] keyConstraints, byte sramType, short version) {
		this.sram = sram;
		this.sramSize = sramSize;
		this.keyConstraints = keyConstraints;
		this.sramType = sramType;
		this.version = version;
	}

	public SramToc(Comm sram) {
		this.sram = sram;
		this.sramSize = 0;
		this.keyConstraints = new KeyConstraints[0];
		this.sramType = 0;
		this.version = 0;
	}

	public SramTocEntry getSramTocEntry(long key) {
		synchronized (lookup) {
			lookup.setKey(key);
			return ((SramTocEntry)toc.get(lookup));
		}
	}

    /* this method is invoked for SRAM records that have already been
     * created and populated. No explicit initialization of the records
     * is done here.
     */
    public synchronized void recover() throws SramException {
		toc.clear();

		try {
			long key = sram.getLong(MAGIC_OFFSET);
			if (key != TOCSRAM) {
				String msg = Msg.getMessage("SramToc.corruptionMagic",
										new Object[]{
										Format.padx(key),
										Format.padx(TOCSRAM)});
				throw new SramException(msg);
			}

			byte sramType = sram.getByte(SRAMTYPE_OFFSET);
			if (sramType != this.sramType) {
				String msg = Msg.getMessage("SramToc.corruptionType",
										new Object[]{
										Format.padx(sramType),
										Format.padx(this.sramType)});
				throw new SramException(msg);
			}
			short version = sram.getShort(VERSION_OFFSET);
			if (version < this.version) {
				String msg = Msg.getMessage("SramToc.incompatibleVersion",
										new Object[]{
										Format.padx(version),
										Format.padx(this.version)});
				throw new SramException(msg);
			}
		} catch ( CommException e ) {
			throw new SramException("Communication error: " + e);
		}
		tagCount = getSramTocCount();
		if (tagCount < 0 || tagCount > MAX_TAG_NUM) {
			String msg = Msg.getMessage("SramToc.corruptionTagCount",
										new Object[]{
										Format.padx(tagCount)});
			throw new SramException(msg);
		}

		for (int i = 0; i < tagCount; i++) {
			SramTocEntry entry = getSramTocEntryFromIndex(i);
			int offset = entry.getOffset();

			if (offset < 0 || offset > sramSize) {
				String msg = Msg.getMessage("SramToc.corruptionOffset",
										new Object[]{
										Format.padx(offset),
										keyToString(entry.getKey())});
				throw new SramException(msg);
			}
			int size = entry.getSize();
			if (size < 0) {
				String msg = Msg.getMessage("SramToc.corruptionSize",
										new Object[]{
										Format.padx(size),
										keyToString(entry.getKey())});
				throw new SramException(msg);
			}
			if (offset + size > sramSize) {
				String msg = Msg.getMessage("SramToc.corruptionOverrun",
										new Object[]{
										keyToString(entry.getKey()),
										Format.padx(offset),
										Format.padx(size),
										Format.padx(sramSize)});
				throw new SramException(msg);
			}
			// Moves the allocation cursor past the highest placed entry so keys added later by
			// compareKeyList land after it; fixed-address entries do not move it.
			if ((offset >= sramOffset) && !isFixedEntry(entry.getKey())) {
				sramOffset = offset + size;
			}
			toc.put(entry, entry);
		}
		compareKeyList();
		verifyKeys();
	}

    /**
	 * If the key list has increased in scope certain keys may need to be
	 * added to the table.
	 */
	protected void compareKeyList()  throws SramException {
		// Only runs when sram holds fewer tags than there are key constraints; missing keys are
		// appended and the new count written back to the header.
		if (tagCount < keyConstraints.length) {
	    	try {
				synchronized (lookup) {
			    	for (int i = 0; i < keyConstraints.length; i++) {
						lookup.setKey(keyConstraints[i].key);
						if (toc.get(lookup) == null) {
			    			addKey(keyConstraints[i]);
							// addKey has just incremented tagCount, so the new entry is at index
							// tagCount - 1.
							SramTocEntry newentry = getSramTocEntryFromIndex(tagCount - 1);
							toc.put(newentry, newentry);
			    		}
			    	}
			    }
				sram.setInt(TAG_COUNT_OFFSET, tagCount);
	    	} catch ( CommException e ) {
				throw new SramException("Communication error: " + e);
			}
		}
	}

	/**
	 * Every required key must be present and must not overlap any other entry; entries of size
	 * zero never overlap anything.
	 */
	private void verifyKeys() throws SramException {
		for (int i = 0; i < keyConstraints.length; ++i) {
			// grab the table entry for this key
			synchronized (lookup) {
				lookup.setKey(keyConstraints[i].key);
		    	SramTocEntry entry = (SramTocEntry) toc.get(lookup);
				if (entry == null) {
					String msg = Msg.getMessage("SramToc.corruptionMissingEntry",
										new Object[]{keyToString(keyConstraints[i].key)});
					throw new SramException(msg);
				}

		    	int offset = entry.getOffset();
		    	int size = entry.getSize();

				// check for overlap with every other entry
				for (Enumeration e = toc.elements(); e.hasMoreElements();) {
					SramTocEntry otherEntry = (SramTocEntry) e.nextElement();

					if (otherEntry == entry) {
						continue;
					}
					int otherOffset = otherEntry.getOffset();
					int otherExtent = otherOffset + otherEntry.getSize();

					if ((offset >= otherOffset && offset < otherExtent) ||
			    		(otherOffset > offset && otherOffset < offset + size)) {
						String msg =
								Msg.getMessage("SramToc.corruptionOverlap",
				    								new Object[]{
				    								keyToString(entry.getKey()),
								    				Format.padx(offset),
								    				Format.padx(size),
								    				Format.padx(sramSize),
				   									keyToString(otherEntry.getKey()),
								    				Format.padx(otherOffset),
				    								Format.padx(otherEntry.getSize())});
						throw new SramException(msg.toString());
			    	}
				}
	    	}
		}
	}

	/**
	 * check whether key corresponds to fixed entry
	 */
	private boolean isFixedEntry(long key) {
		for (int i = 0; i < keyConstraints.length; ++i) {
			if (keyConstraints[i].key == key) {
				return (keyConstraints[i].requiredAddress != 0);
			}
		}
		return false;
	}

    /**
     * This method returns the number of SRAM table entries assigned.
     */
    public synchronized int getSramTocCount() throws SramException {
		try {
	    	return sram.getInt(TAG_COUNT_OFFSET);
		} catch ( CommException e ) {
			throw new SramException("Communication error: " + e);
		}
    }

    protected synchronized SramTocEntry getSramTocEntryFromIndex(int index) throws SramException {
    	// map the correct piece of sram into a sub-comm field so that the key,
    	// size and offset can be obtained with a single object
    	Comm subComm = new BoundedComm(sram, TOC_OFFSET + index * TOC_OFFSET_INCR, TOC_ENTRY_SIZE);
    	long key = 0;
    	int size = 0;
    	int offset = 0;
    	try {
			key = subComm.getLong(KEY_OFFSET);
			size = subComm.getInt(DATASIZE_OFFSET);
			offset = subComm.getInt(DATAOFFSET_OFFSET);
		} catch (CommException e) {
			throw new SramException("Communication error: " + e);
		}
    	return new SramTocEntry(key, size, offset);
    }

    /**
     * The SRAM table header is the first 16 bytes of SRAM space. It starts
     * with a key to identify what follows, then stores the type of SRAM, the
     * version number and the count of owned sub-records.
     * The header is followed by 16-byte entries holding each sub-record's
     * key value, size, and offset.
     */
    protected void sramTagInit() throws CommException, SramException {
		toc.clear();

		// Space after the header and room for all 32 entries: 16 + 32*16 = 528.
		sramOffset = TOC_OFFSET + TOC_OFFSET_INCR * MAX_TAG_NUM;   // 16+32*16=528
		tagCount = 0;
		for (int i = 0; i < keyConstraints.length; ++i) {
			addKey(keyConstraints[i]);
		}
		sram.setByte(SRAMTYPE_OFFSET, sramType);
		sram.setShort(VERSION_OFFSET, version);
		sram.setInt(TAG_COUNT_OFFSET, tagCount);
		// The key is written last, so a table whose setup was cut short fails the key check in
		// recover.
		sram.setLong(MAGIC_OFFSET, TOCSRAM);
    }

    private int allocSpace(KeyConstraints entry) throws SramException {
		int offset = entry.requiredAddress;
        if (offset == 0) {
        	// round up to preferred alignment
        	sramOffset = (sramOffset + entry.alignmentMask) & ~entry.alignmentMask;
        	offset = sramOffset;
        	sramOffset += entry.size;
        }
        // A required address does not advance the cursor; it only has to lie within sramSize.
        if (offset > sramSize || sramOffset > sramSize) {
        	String msg = Msg.getMessage("SramToc.incompatibleNoSpace",
        								new Object[]{keyToString(entry.key),
        								Format.padx(offset), Format.padx(entry.size),
        								Format.padx(sramSize)});
			throw new SramException(msg);
        }

        // move past any existing entry that overlaps the chosen location
		for (Enumeration e = toc.elements(); e.hasMoreElements();) {
			SramTocEntry otherEntry = (SramTocEntry) e.nextElement();
      		int otherOffset = otherEntry.getOffset();
      		int otherExtent = otherOffset + otherEntry.getSize();
      		if (offset >= otherOffset && offset < otherExtent ||
        		otherOffset > offset && otherOffset < offset + entry.size) {
        		// Moves the offset to the end of an overlapping entry; the moved range is not
        		// checked again against sramSize or entries seen earlier.
        		offset = otherExtent;
      		}
		}
		return offset;
 	}

    /*
     * Add a SRAM entry to be managed. This allocates space for it and writes
     * its key, size and offset into the next table entry.
     */
    protected synchronized void addKey(KeyConstraints entry) throws CommException, SramException {
		// The 32-entry limit matches the space reserved for the table in sramTagInit.
		if (tagCount >= MAX_TAG_NUM) {
	    	throw new CommException("Attempted to allocate too many sram TOC entries");
		}

		int offset = allocSpace(entry);
		int entryOffset = TOC_OFFSET + TOC_OFFSET_INCR * tagCount++;

		// map the correct piece of sram into a sub-comm field so that the key,
		// size and offset can all be set in one statement
		Comm subComm = new BoundedComm(
				sram,
				entryOffset,
				TOC_ENTRY_SIZE);

		subComm.setLong(KEY_OFFSET, entry.key);
		subComm.setInt(DATASIZE_OFFSET, entry.size);
		subComm.setInt(DATAOFFSET_OFFSET, offset);
    }

	/**
     * return:    an enumeration object which can enumerate every
     * 			  SramTocEntry in the toc
     *
     * @return toc.elements()
     */
    public Enumeration getEntries () {
       	return toc.elements ();
	}

	/**
     * return:    an enumeration object which can enumerate every
     *			  Comm in the toc
     */
    public Enumeration comms () {
		return new commEnumeration();
	}

	class commEnumeration implements Enumeration {

		private Enumeration tocEntries;
		private Object comm;

		public commEnumeration() {
			tocEntries = toc.elements();
			findNext();
		}

		/**
		 * comm always holds the next entry that has a comm, or null when none remain; entries with
		 * no comm are skipped.
		 */
		public boolean hasMoreElements() {
			return comm != null;
		}

		public Object nextElement() {
			if (comm == null) {
				throw new NoSuchElementException();
			}
			return findNext();
		}

		private Object findNext() {
			Object ret = comm;
			comm = null;
			while ((comm == null) && tocEntries.hasMoreElements()) {

				SramTocEntry entry = (SramTocEntry) tocEntries.nextElement();
				comm = entry.getComm();
			}
			return ret;
		}
	}

	/**
     * arguments: long
     *
     * converts long values to strings
     */
	public static String keyToString (long key) {
		/*
			* BUG: assuming that each byte is a single character
	 		*/
		byte[] key_indexs = new byte[8];
		// Big-endian bytes: the first character of the key is in the top byte.
		key_indexs[0] = (byte) (key >> 56);
		key_indexs[1] = (byte) (key >> 48);
		key_indexs[2] = (byte) (key >> 40);
		key_indexs[3] = (byte) (key >> 32);
		key_indexs[4] = (byte) (key >> 24);
		key_indexs[5] = (byte) (key >> 16);
		key_indexs[6] = (byte) (key >> 8);
		key_indexs[7] = (byte) key;

		int len = 0;
		for (int ndx = 0; ndx < key_indexs.length; ndx++) {
	    	// Stops at the first zero byte, so a short key padded with zeros gives back just its
	    	// text.
	    	if (key_indexs[ndx] == 0) {
				break;
			}
			len++;
		}

		return new String(key_indexs, 0, len);
	}

    /**
     * arguments: string
     *
     * converts string values to long
     */
    protected static long stringToKey(String key) {
    	/*
	 * BUG: assuming that each byte is a single character
	 */
		int len = key.length();
		long k = 0;
		int i;
		if(len > 8) {
			len = 8;
		}
		for(i = 0; i < len; i++) {
	    	k = k<<8;
	    	// The char is cut to a byte, which is sign-extended; a character at or above 0x80
	    	// therefore changes the bytes above it.
	    	k += (byte) key.charAt(i);
		}
		if(i < 8) {
	    	// Short strings are left-aligned; "AB" becomes 0x4142000000000000. Strings longer than
	    	// 8 characters are cut to 8.
	    	k = k << (((8 - i) * 8));
		}
		return k;
    }

    /**
     * This method returns the entire contents of the SramToc, if any.
     */
    public String toString() {
		if (toc == null) {
			return "uninitialized SramToc";
		}

		StringBuffer sb = new StringBuffer();
		for (Enumeration el = toc.elements(); el.hasMoreElements(); sb.append(Msg.eol)) {
			sb.append(((SramTocEntry)el.nextElement()).toString ());
		}
		return sb.toString();
    }
	protected static class KeyConstraints
	{
	    /**
	     * requiredAddress 0 means no fixed address; the entry is placed at the aligned allocation
	     * cursor.
	     */
	    protected long key;
		private int size;
		private int alignmentMask;
		private int requiredAddress;

		public KeyConstraints(long key, int size) {
			this.key = key;
			this.size = size;
			this.alignmentMask = DEFAULT_ALIGNMENT_MASK;
		}

		public KeyConstraints(long key, int size, int alignmentMask) {
			this.key = key;
			this.size = size;
			this.alignmentMask = alignmentMask;
		}

		public KeyConstraints(long key, int size, int alignmentMask, int requiredAddress) {
			this.key = key;
			this.size = size;
			this.alignmentMask = alignmentMask;
			this.requiredAddress = requiredAddress;
		}
	}
}

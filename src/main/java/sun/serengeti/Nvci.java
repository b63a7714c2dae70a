package sun.serengeti;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.CRC32;

import sun.serengeti.errors.SoftwareError;
import sun.serengeti.failover.FailoverConfig;
import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.failover.FailoverTodData;
import sun.serengeti.text.Msg;

/**
 * This class implements NVRAM Commit in Flash.
 */
public class Nvci extends Hashtable implements FailoverOps {
	private boolean instantiated = false;
	
	/**
	 * Debug verbosity; lines at or below this level are printed.
	 */
	private int debugLevel = 0;
	
	/**
	 * FlashProm driver
	 */
	public FlashProm flash;
	
	/**
	 * Setting this to false will disable all commits to FlashProm.
	 */
	private boolean doCommit = true;
	
	/**
	 * Used to prevent recursive calls to commit() from nested puts.
	 */
	private int recursionCounter = 0;

	/**
	 * Used to prevent reentrant calls to copySegment.
	 */
	private boolean recopyInProgress = false;

	/**
	 * Used to prevent reentrant calls to syncSegment.
	 */
	private boolean syncInProgress = false;
	
	/* FlashProm data */
    private static final byte VERSION = 1;			// version of this flashprom
    private static final int HEADER_SIZE = 32;		// header is 32 bytes long
    private static final int NUM_SEGMENTS = 8;		// number of segments of flash to use
    public static final int NVRAM_SIZE = 0x80000;	// NVRAM_SIZE is 512K
    private static final int RECOPY_THRESHOLD = 0xe000;	// recopy a segment if less than 8K remain

    private static final int MAX_OBJ_SIZE = 2048;
    
	/* Data Domains */
	public static final int NUM_DOMAINS = 5;
	
	/**
	 * System domain
	 */
	private static final int DOMAIN_S = 0;
	
	/**
	 * Domain A
	 */
	private static final int DOMAIN_A = 1;

	/**
	 * Domain B
	 */
	private static final int DOMAIN_B = 2;

	/**
	 * Domain C
	 */
	private static final int DOMAIN_C = 3;

	/**
	 * Domain D
	 */
	private static final int DOMAIN_D = 4;

	/* data pointers for domains */
	private int[] domainPointers = new int[NUM_DOMAINS];

	/* flags */
	private static final int NOT_FOUND = -1;
	private static final int FOUND = 0;
	
	private static long[] pseudoCRC = new long[NUM_DOMAINS];
	private static CRC32 crc32engine = new CRC32();
	private static Hashtable hashCRC = new Hashtable();
	
	/* for each domain - which segment are we on */
	private int[] domainMap = new int[NUM_DOMAINS];

	/* pointer to next blank segment */
	private int nextBlankSegment = NOT_FOUND;
	
	private static Nvci theNvci = null;

	private boolean debugFlag = false;
	
	private static int cachedSerialCRC = 0;	
	
	/**
	 * Maximum total length of a string or string-array
	 */
	private static final int MAX_STRING_STORAGE = 4096;
	
	/**
	 * Maximum number of elements in an array of strings
	 */
	private static final int MAX_STRING_ARRAY_LENGTH = 127;
	
	/**
	 * Maximum length of a single string
	 */
	private static final int MAX_STRING_LENGTH = 1024;

	/**
	 * Size of NVCI in sectors
	 */
	private static final int NVCI_SECTORS = 8;

	/* type codes for stored values */
	public static final byte NVCI_BADTYPE = -1;
	public static final byte NVCI_DELETE = 0;
	public static final byte NVCI_STRING = 1;
	public static final byte NVCI_BYTES = 2;
	public static final byte NVCI_INTS = 3;
	public static final byte NVCI_BOOLEAN = 4;
	public static final byte NVCI_STRING_ARRAY = 5;
	public static final byte NVCI_LONGS = 6;

    public Nvci(int baseAddr) {
    	flash = new FlashProm(baseAddr, NVCI_SECTORS);
    	theNvci = this;
		load();
    }
    
    public static Nvci getInstance() {return theNvci;}

    private void reset() {
    	try {
    		flash.reset();
    	} catch (sun.serengeti.CommException e) {
    		throw new RuntimeException(e.toString());
    	}
	}
    
    private byte getByte(int address) {
    	try {
    		return flash.getByte(address);
    	} catch (sun.serengeti.CommException e) {
    		throw new RuntimeException(e.toString());
    	}     
    }
    
	/**
	 * Put an object into the Nvram. Data will be commited to flash.
	 * 
	 * @param key String key for the value
	 * @param value Object value
	 * @throws IllegalArgumentException value is too large
	 */
    public synchronized Object put(Object key, Object value) throws IllegalArgumentException {
    	// Keys that are not Strings, and values with no byte encoding, are logged and ignored, not
    	// thrown.
    	if ( key instanceof String ) {
    		/* convert object to bytes */
    		byte[] valueBytes = objectToBytes(value);
    		if (valueBytes == null) {
				Chassis.logErrorSC(Msg.getMessage("Nvci.putUnsupported"));
				return null;
    		}
			// The 2048-byte limit applies to the encoded value, type byte included.
			if (valueBytes.length>MAX_OBJ_SIZE) {
				throw new IllegalArgumentException(Msg.getMessage("Nvci.putTooBig"));
			} else {
			    /* put directly into hash table */
				Object ret = null;
				// A put nested inside this one, made while the table is being updated, sees a
				// nonzero counter and does not commit. Only the outermost put writes to flash.
				recursionCounter++;
				try {
				    // A null value removes the key, and the one-byte delete record is still
				    // committed so the removal survives a reload.
				    if (value!=null) ret = super.put(key, value);
				    else ret = super.remove(key);
				} catch (Throwable t) {
					recursionCounter--;
					throw new RuntimeException(Msg.getMessage("Nvci.putError", new Object[] { t.toString()}));
				}
				recursionCounter--;

				if (recursionCounter == 0) {
					commit((String)key, valueBytes, value);
				}
				return ret;
			} 
    	} else {
			Chassis.logErrorSC(Msg.getMessage("Nvci.putNotString"));
			return null;
    	}
    }
    
    private void commit(String key, byte[] valueBytes, Object value) {    	
		if (!doCommit) {
			if (debugFlag) debugln("Can't commit during load!", 3);
			return;
		}
    	
    	String fullKey = key;	/* fullkey is what goes into putNvci */
    	
    	int domain;

    	/* get the domain and key without domain prefix */
		if (key.startsWith("A.")) {
			domain = DOMAIN_A; 
		} else if (key.startsWith("B.")) {
			domain = DOMAIN_B;
		} else if (key.startsWith("C.")) {
			domain = DOMAIN_C;			
		} else if (key.startsWith("D.")) {
			domain = DOMAIN_D;			
		} else {
			domain = DOMAIN_S;
		}
		
		// Non-system keys lose their 2-character prefix on flash; the segment label holds the
		// domain.
		if (domain != DOMAIN_S) key = key.substring(2);
		
		int ptr = domainPointers[domain];
		
		byte[] keyBytes = key.getBytes();

		Integer oldCrc = syncInProgress ? null : (Integer) hashCRC.get(fullKey);
		// If the key's stored CRC matches the new key and value, the flash write is skipped but
		// the value is still sent to the other SC. This test is bypassed during a recopy or sync,
		// where every record must be rewritten.
		if (!recopyInProgress && !syncInProgress) {
			/* test for already committed */
			if (oldCrc != null) {
				/* make sure it's the same */
				crc32engine.reset();
				crc32engine.update(keyBytes);
				crc32engine.update(valueBytes);
				if ((int) (crc32engine.getValue() & 0xffffffffL) == (oldCrc.intValue())) {
					if (debugFlag) debugln("Don't need to commit key "+key+", data already present", 2);
					putNvci(fullKey, value);
					return;
				}
			}
		}

		if (debugFlag) debugln("Committing value to flashprom for "+key, 1);

		/* make room for checksum */
		ptr++;

		/* compute checksum */
		byte checkSum = checkSum(keyBytes, valueBytes);

		/* write the key, maintain ptr */
		write(ptr, keyBytes);
		ptr += keyBytes.length + 2;

		/* write the value, maintain ptr */
		write(ptr, valueBytes);
		ptr += valueBytes.length + 2;

		/* now write checkSum to start of chunk */
		flash.byteProgram(domainPointers[domain], checkSum);

		/* update */
		domainPointers[domain] = ptr;
		updatePseudoCRC(fullKey, key, keyBytes, oldCrc, value, valueBytes, domain);

		putNvci(fullKey, value); // send to the other SC
		
		/* check if recycling */
		if (checkSpace(domain)) {
			if (debugFlag) debugln("Recopy threshold exceeded", 1);
			copySegment(domain);
		}
	}
	
	/**
	 * Returns true when the domain has used at least 0xe000 bytes of its 0x10000-byte segment.
	 */
	private boolean checkSpace(int domain) {
		int offset = 0x10000*domainMap[domain];
		if (domainPointers[domain] - offset < RECOPY_THRESHOLD) return false;
		else return true;
	}
    
	private void deleteSegment(int sector) {
		try {
			if (!flash.sectorErase(sector)) {
				if (debugFlag) debugln("Sector Erase had errors!", 1);
			}
		} catch (sun.serengeti.CommException e) {
			Chassis.logErrorSC(Msg.getMessage("Nvci.deleteError", new Object[] { e.toString()} ));
		} catch (RuntimeException e2) {
			Chassis.logErrorSC(Msg.getMessage("Nvci.deleteError", new Object[] { e2.toString()} ));
		}
		reset();
	}

	/* restore an NVCI image from the specified buffer */
	public synchronized boolean restore(int length, int offset, byte[] data) {
		if (data != null && length >=0 && offset >=0 && offset + length <= data.length) {
			/* erase flash */
			flash.chipErase();
			reset();
			/* write contents of data to flash */
			try {
				flash.blockProgram(0, data, offset, length);
			} catch (sun.serengeti.CommException ex) {
				return false;
			}
			/* reload */
			load();
			/* rewrite pseudocrcs */
			storePseudoCRC();
			return true;
		}
		else {
			return false;
		}
		
	}

	/**
	 * Load nvci from FlashProm. This is done at power up.
	 */
	public synchronized void load() {
		super.clear();
		/* init pointers */
		for (int i=0;i<NUM_DOMAINS;++i) {
			domainPointers[i] = NOT_FOUND;
			domainMap[i] = NOT_FOUND;
		}
		/* load each segment */
		for (int i=0;i<NUM_SEGMENTS;++i) {
			int offset = i*0x10000;
			if (debugFlag) debugln("Reading header for sector "+i, 2);
			byte[] header = new byte[HEADER_SIZE];
			try {
				flash.getBytes(offset, header, 0, header.length);
			} catch (sun.serengeti.CommException e) {
				Chassis.logErrorSC(Msg.getMessage("Nvci.loadError", new Object[] { e.toString()} ));
				throw new RuntimeException(e.toString());
			}
			boolean validMagic =
				header[0]=='N'&&
				header[1]=='V'&&
				header[2]=='C'&&
				header[3]=='I';
				
			if (!validMagic) {
				if (nextBlankSegment==NOT_FOUND) {
					nextBlankSegment = i;
				}
				if (debugFlag) {					
					debugln("Invalid Magic for sector "+i, 1);
					debugln("Magic[0] was "+(char)header[0]+"("+header[0]+")", 4);
					debugln("Magic[1] was "+(char)header[1]+"("+header[1]+")", 4);
					debugln("Magic[2] was "+(char)header[2]+"("+header[2]+")", 4);
					debugln("Magic[3] was "+(char)header[3]+"("+header[3]+")", 4);
				}
			} else {
				boolean validVersion = header[4]==VERSION;
				// A header version newer than this code stops the load rather than reading a
				// layout it cannot parse.
				if (!validVersion && header[4]>=VERSION) {
					throw new RuntimeException(Msg.getMessage("Nvci.newVersion"));
				}
				int label;
				switch (header[5]) {
					case 'S':
						label = DOMAIN_S; break;
					case 'A':
						label = DOMAIN_A; break;
					case 'B':
						label = DOMAIN_B; break;
					case 'C':
						label = DOMAIN_C; break;
					case 'D':
						label = DOMAIN_D; break;
					default:
						label = NOT_FOUND;
				}
				
				if (debugFlag) debugln("Label for sector "+i+" is "+(char)header[5]+"("+label+")", 1);
				
				if (label==NOT_FOUND) {
					if (debugFlag) debugln("Unrecognized label for sector "+i, 1);
					deleteSegment(i);
				} else if (header[6] != (byte)0x00) {
					// Header byte 6 must be programmed to 0x00 before a segment counts; byte 7
					// then tells a live segment (0xff) from one already marked obsolete by a
					// recopy (0x00).
					if (debugFlag) debugln("Bad Valid bits (1X) for sector "+i, 1);
					deleteSegment(i);
				} else if (header[7] == (byte)0xff) {
					if (debugFlag) debugln("Valid bits (01) for sector "+i, 2);
					if (domainMap[label] != NOT_FOUND) {
						/* get rid of old one */
						deleteSegment(domainMap[label]);							
					}
					domainMap[label] = i;
					// A nonzero pointer here only flags that the segment has data; loadDomainData
					// sets the real address.
					domainPointers[label] = 0;
				} else if (header[7] == (byte)0x00) {
					if (debugFlag) debugln("Valid bits (00) for sector "+i, 1);
					// An obsolete segment is only used when no live one has been seen yet; a later
					// live segment for the same label replaces it.
					if (domainMap[label] == NOT_FOUND ) {
						domainMap[label] = i;
						domainPointers[label] = 0;
					} else {
						deleteSegment(i);
					}
				} else {
					debugln("Bad Valid bit1 (0X) for sector "+i+" was "+header[7], 1);
				}
			}
		}
		/* advance past a random number (1 to 10) of blank segments */
		int nextInt = (new Random(System.currentTimeMillis())).nextInt();
		// Integer.MIN_VALUE stays negative after negation, so nextInt % 10 can be negative here.
		if (nextInt<0) {
			nextInt = 0-nextInt;
		}
		int randomSectors = 1 + (nextInt%10);
		for (int i=0;i<randomSectors;++i) {
			findNextBlank();
		}
		
		/* initialize domain data */
		for (int i=0;i<domainMap.length;++i) {
			if (domainMap[i]==NOT_FOUND) {
				writeDomainDefaults(i);
			}

			/* disable commits while loading from flash - after all, if we put it 
			   back to commit it, then it's kinda pointless */
			
			doCommit = false;
			
			boolean needToCopy = false;
			if (debugFlag) debugln("Reading segment for domain "+i, 2);
			if (domainPointers[i]!=NOT_FOUND) {
				needToCopy = !loadDomainData(i);
			} else {
				needToCopy = true;
			}

			/* re-enable commits */
			
			doCommit = true;

			// A domain that failed to load or had no segment is rewritten to a fresh segment from
			// the hash table, which drops damaged records.
			if (needToCopy) copySegment(i);
		}
		
		/* initialize pseudo CRC */
		computePseudoCRC();
	}
	
	/**
	 * Returns the current blank segment and moves the cursor to the next one that no domain maps
	 * to, wrapping after the last segment. Throws when a full lap finds none.
	 */
	private synchronized int findNextBlank() {
		int oldNext = nextBlankSegment;
		do {
			nextBlankSegment++;
			if (nextBlankSegment >= NUM_SEGMENTS) {
				nextBlankSegment = 0;
			}
			if (nextBlankSegment == oldNext) {
				throw new SoftwareError("No blank segments in NVCI");
			}
		} while (isInMap(nextBlankSegment));
		return oldNext;
	}
	
	private boolean isInMap(int nextBlankSegment) {
		for (int i=0;i<domainMap.length;++i) {
			if (domainMap[i]==nextBlankSegment) return true;
		}
		return false;
	}
	
	/**
	 * Move the specified domain to a fresh blank segment and write
	 * its header. Returns the address of the header's valid byte.
	 */
	private int setupHeader(int domain) {
		/* find the next blank segment */
		int newSegment = findNextBlank();

		/* compute start address */
		int startAddress = newSegment*0x10000;
		if (debugFlag) {
			debugln("New blank segment is "+newSegment, 1);
			debugln("Header is at "+startAddress, 2);
		}
		domainMap[domain] = newSegment;
		domainPointers[domain] = startAddress;		
		
		/* need to delete the sector */
		deleteSegment(newSegment);
		
		/* set header data */
		char label;
		switch (domain) {
			case DOMAIN_S: label = 'S'; break;
			case DOMAIN_A: label = 'A'; break;
			case DOMAIN_B: label = 'B'; break;
			case DOMAIN_C: label = 'C'; break;
			case DOMAIN_D: label = 'D'; break;
			default: label = 'X';
		}
		// The version byte is programmed before the magic, so a header that shows the full magic
		// always has its version.
		flash.byteProgram(startAddress+4, VERSION);
		flash.byteProgram(startAddress+0, (byte)'N');
		flash.byteProgram(startAddress+1, (byte)'V');
		flash.byteProgram(startAddress+2, (byte)'C');
		flash.byteProgram(startAddress+3, (byte)'I');
		flash.byteProgram(startAddress+5, (byte)label);
		
		// Records start after the 32-byte header. The returned address, start + 6, is the byte
		// that marks the segment valid when it is set to 0x00.
		domainPointers[domain] += HEADER_SIZE;
		
		/* return offset */
		return startAddress + 6;
	}
	
    /**
     * Builds a new segment from the in-memory values of the domain, then marks the old segment
     * obsolete and the new one valid, in that order, and erases the old one. A second call while a
     * copy is running returns at once.
     */
    private synchronized void copySegment(int domain) {
		if (debugFlag) debugln("Recopying segment for domain "+domain, 1);

		if (recopyInProgress) {
			if (debugFlag) debugln("Recursive copySegment", 1);
			return;
		}
		recopyInProgress = true;

		int oldDomain = domainMap[domain];
		int offset = setupHeader(domain);

		/* rewrite the hash table */
		String label = labelToPrefixString(domain);
		Enumeration keys = super.keys();
		while (keys.hasMoreElements()) {
			boolean doRecommit = false;
			String key = (String)keys.nextElement();
			if (label == null) {
				if (!key.startsWith("A.") && !key.startsWith("B.") && !key.startsWith("C.") && !key.startsWith("D.")) {
					doRecommit = true;
				}
			} else {
				if (key.startsWith(label)) {
					doRecommit = true;
				}
			}			
			// Re-putting each value commits it to the new segment. recopyInProgress makes commit
			// skip its "already stored" CRC test so every key is written again.
			if (doRecommit) put(key, super.get(key));
		}
		
		/* mark old segment obsolete and new segment valid */
		flash.byteProgram(oldDomain*0x10000+0x7, (byte)0x00);
		flash.byteProgram(offset, (byte)0x00);
		
		/* delete the segment */
		deleteSegment(oldDomain);
		
		recopyInProgress = false;
	}
	
    /**
     * Given a domain label, return the prefix string.
     */
    public static String labelToPrefixString(int domain) { 
		String label = null;
		switch (domain) {
			case DOMAIN_A: label = "A."; break;
			case DOMAIN_B: label = "B."; break;
			case DOMAIN_C: label = "C."; break;
			case DOMAIN_D: label = "D."; break;
		}
		return label;		
	}
	
	/**
	 * Syncs a given NVM domain to the specified hashtable
	 */
	public synchronized void syncSegment(int domain, Hashtable domainHash) {
		if (debugFlag) debugln("Syncing segment for domain "+domain, 1);

		// A nested call throws instead of returning, unlike copySegment.
		if (syncInProgress) throw new RuntimeException("NVCI recursive syncSegment"); 
		syncInProgress = true;

		int oldDomain = domainMap[domain];
		int offset = setupHeader(domain);

		/* remove the domain's keys from the hash table */
		String label = labelToPrefixString(domain);
		Enumeration keys = super.keys();
		while (keys.hasMoreElements()) {
			boolean doRecommit = false;
			String key = (String)keys.nextElement();
			if (label == null) {
				if (!key.startsWith("A.") && !key.startsWith("B.") && !key.startsWith("C.") && !key.startsWith("D.")) {
					doRecommit = true;
				}
			} else {
				if (key.startsWith(label)) doRecommit = true;
			}
			if (doRecommit) super.remove(key);
		}

		/* clear the pseduo-crc */
		pseudoCRC[domain] = 0;

		/* insert data from domainHash */
		keys = domainHash.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			put(key, domainHash.get(key));
		}

		/* mark old segment obsolete and new segment valid */
		flash.byteProgram(oldDomain*0x10000+0x7, (byte)0x00);
		flash.byteProgram(offset, (byte)0x00);

		/* delete segment */
		deleteSegment(oldDomain);

		/* done */
		syncInProgress = false;
	}
	
	/***
	 * Write the domain defaults to the specified
	 * domain
	 */
	private void writeDomainDefaults(int domain) {
		/* set domain pointer, etc. */
		int offset = setupHeader(domain);
		
		/* get defaults */
		String label;
		switch (domain) {
			case DOMAIN_S: label = "S"; break;
			case DOMAIN_A: label = "A"; break;
			case DOMAIN_B: label = "B"; break;
			case DOMAIN_C: label = "C"; break;
			case DOMAIN_D: label = "D"; break;
		default: label = "X"; break;			
		}
		if (label.equals("X")) throw new RuntimeException(Msg.getMessage("Nvci.badLabel"));
		
		if (label.equals("S")) NvciDefaults.setSystemDefaults(false);
		else NvciDefaults.setDomainDefaults(label, false);
		
		/* mark the new segment valid */
		flash.byteProgram(offset, (byte)0x0);
	}
	
	/**
	 * Compute a checkSum for a byte stream.
	 */
	private byte checkSum(byte[] data) {
		int sum = 0;
		for (int i=0;i<data.length;++i) {
			sum += data[i] & 0xFF;
			if (sum>0xFF) sum = (sum&0xFF) + (sum>>>8);
		}
		return (byte)(sum%255);
	}
	
	/**
	 * Compute a checksum for a keystream and a value stream.
	 * Note: a 2byte length preceeds each stream.
	 */
	private byte checkSum(byte[] key, byte[] value) {
		byte[] data = new byte[key.length+value.length+4];
		/* 2 bytes of length + 2 bytes of length + length of key + length of value */
		byte hiHalf = (byte)((key.length>>>8)&0xFF);
		byte loHalf = (byte)((key.length>>>0)&0xFF);
		int i = 0, j=0;
		data[j++] = hiHalf;
		data[j++] = loHalf;
		for (i=0;i<key.length;++i) {
			data[j++] = key[i];
		}
		hiHalf = (byte)((value.length>>>8)&0xFF);
		loHalf = (byte)((value.length>>>0)&0xFF);
		data[j++] = hiHalf;
		data[j++] = loHalf;
		for (i=0;i<value.length;++i) {
			data[j++] = value[i];
		}
		return checkSum(data);
	}
	
	/**
	 * Load a domain's entries from flash. Returns false if the
	 * segment is damaged and needs to be recopied.
	 */
	private boolean loadDomainData(int domain) {
		/* get the mapped segment */
		int ptr = domainMap[domain]*0x10000;
		/* skip header */
		ptr+=HEADER_SIZE;
		boolean done = false;
		while (!done) {
			byte readSum = getByte(ptr);
			if (readSum == (byte)0xff) {
				/* an erased length field as well means we have reached the end of the segment */
				byte fourBytes = getByte(ptr+3);
				if (fourBytes != (byte)0xff) {
					if (debugFlag) debugln("Checksum read was 0xff", 1);
					return false;
				} else {
					if (debugFlag) debugln("End of segment reached", 2);
					done = true;
				}
			} else {
				/* load the key */
				ptr++;
				byte[] keyBytes = read(ptr);
				if (keyBytes==null) {
					if (debugFlag) debugln("Key length was 0x0 or 0xffff", 1);
					return false;
				}
				ptr += 2 + keyBytes.length;

				/* load the value */
				byte[] valueBytes = read(ptr);
				if (valueBytes==null) {
					if (debugFlag) debugln("Value length was 0x0 or 0xffff", 1);
					return false;
				}
				ptr += 2 + valueBytes.length;

				/* append the domain to key for full domainKey */
				String label = new String();
				switch (domain) {
					case DOMAIN_A: label = label.concat("A."); break;
					case DOMAIN_B: label = label.concat("B."); break;
					case DOMAIN_C: label = label.concat("C."); break;
					case DOMAIN_D: label = label.concat("D."); break;
				}
				String key = label.concat(new String(keyBytes));

				/* compute checkSum */
				byte checkSum = checkSum(keyBytes, valueBytes);

				/* compare checkSums */
				if (checkSum!=readSum) {
					if (debugFlag) debugln("Read chksm: "+readSum+" != "+"calculated chksm: "+checkSum, 1);
					Chassis.logErrorSC(Msg.getMessage("Nvci.badKey", new Object[]{key}));
					if (debugFlag) debugln("\tvalue = "+(valueBytes), 2);
				} else {
					if (debugFlag) debugln("key="+key, 2);
					
					/* finally convert to Object and save to hash table */
					Object value = bytesToObject(valueBytes);
					// A stored delete record decodes to null and removes any earlier value for the
					// key, so later records in the segment override earlier ones.
					if (value==null) {
						super.remove(key);
					} else {
						super.put(key, value);
					}
				}
			}
		}
		// The domain pointer is left just past the last record, which is where the next commit
		// appends.
		domainPointers[domain] = ptr;
		return true;
	}
	
	/**
	 * Make a hash table out of values in Nvci for the
	 * specified domain. 
	 */
	public synchronized Hashtable domainToHash(int domain) {
		Hashtable ret = new Hashtable();
		String label = labelToPrefixString(domain);
		Enumeration keys = super.keys();
		while (keys.hasMoreElements()) {
			boolean doCopy = false;
			String key = (String)keys.nextElement();
			if (label==null) {
				if (!key.startsWith("A.") && !key.startsWith("B.") && !key.startsWith("C.") && !key.startsWith("D.")) {
					doCopy = true;
				}
			} else {
				if (key.startsWith(label)) {
					doCopy = true;
				}
			}
			if (doCopy) {
				ret.put(key, super.get(key));
			}
		}
		return ret;
	}

	protected byte[] objectToBytes(Object value) {
		if (value==null) {
			/* value of null means remove from table */
			byte[] ret = new byte[1];
			ret[0] = NVCI_DELETE;
			return ret;
		}
		else if (value instanceof String) {
			/* string */
			byte[] strBytes = ((String)value).getBytes();
			int len = 1 + strBytes.length;
			byte[] ret = new byte[len];
			ret[0] = NVCI_STRING;
			int j = 1;
			for (int i=0;i<strBytes.length;++i) {
				ret[j++] = strBytes[i];
			}
			if (debugFlag) debugln("String: "+value, 5);
			return ret;
		}
		else if (value instanceof byte[]) {
			/* byte array */
			byte[] ba = (byte[])value;
			int len = 1 + ba.length;
			byte[] ret = new byte[len];
			ret[0] = NVCI_BYTES;
			int j = 1;
			for (int i=0;i<ba.length;++i) {
				ret[j++] = ba[i];
			}
			if (debugFlag) debugln("byte[]: "+value, 5);
			return ret;
		}
		else if (value instanceof int[]) {
			/* int array */
			int[] ba = (int[])value;
			int len = 1 + (ba.length*4);
			byte[] ret = new byte[len];
			ret[0] = NVCI_INTS;
			for (int i=0,j=1;i<ba.length;++i,j+=4) {
				ret[j+0] = (byte)((ba[i]>>>24)&0xFF);
				ret[j+1] = (byte)((ba[i]>>>16)&0xFF);
				ret[j+2] = (byte)((ba[i]>>> 8)&0xFF);
				ret[j+3] = (byte)((ba[i]>>> 0)&0xFF);
			}
			if (debugFlag) debugln("int[]: "+value, 5);
			return ret;
		}
		else if (value instanceof long[]) {
			/* long array */
			long[] ba = (long[])value;
			int len = 1 + (ba.length*8);
			byte[] ret = new byte[len];
			ret[0] = NVCI_LONGS;
			for (int i=0,j=1;i<ba.length;++i,j+=8) {
				ret[j+0] = (byte)((ba[i]>>>56)&0xFF);
				ret[j+1] = (byte)((ba[i]>>>48)&0xFF);
				ret[j+2] = (byte)((ba[i]>>>40)&0xFF);
				ret[j+3] = (byte)((ba[i]>>>32)&0xFF);
				ret[j+4] = (byte)((ba[i]>>>24)&0xFF);
				ret[j+5] = (byte)((ba[i]>>>16)&0xFF);
				ret[j+6] = (byte)((ba[i]>>> 8)&0xFF);
				ret[j+7] = (byte)((ba[i]>>> 0)&0xFF);
			}
			if (debugFlag) debugln("long[]: "+value, 5);
			return ret;
		}
		else if (value instanceof Boolean) {
			/* handle bools */
			boolean bval = ((Boolean)value).booleanValue();
			byte[] ret = new byte[2];
			ret[0] = NVCI_BOOLEAN;
			ret[1] = (bval)?(byte)0x01:(byte)0x00;
			if (debugFlag) debugln("Boolean: "+value, 5);
			return ret;
		}
		else if (value instanceof String[]) {
			/* handle an array of strings */
			
			String[] strArray = (String[])value;
			
			/* check length */
			int arrayLength = strArray.length;
			checkStringArrayLength(arrayLength);
			
			byte[] arrayLengthBytes = new byte[2];
			arrayLengthBytes[0] = (byte)(arrayLength>>8 & 0xff);
			arrayLengthBytes[1] = (byte)(arrayLength & 0xff);
			
			// Type byte plus 2-byte count; each string then adds a 2-byte length and its bytes.
			// For example {"ab","c"} encodes to 3 + 4 + 3 = 10 bytes.
			int arrLen = 3; // array length + type when converted to bytes
			
			/* generate array of byte[] */
			byte[][] strBytes = new byte[arrayLength][];
			for (int i=0;i<arrayLength;++i) {

				/* check length of this string and get bytes */
				String str = strArray[i];
				// Limits are checked on character count, but the stored length is the byte count
				// from getBytes.
				checkStringLength(str.length());
				byte[] bytes = str.getBytes();
				strBytes[i] = bytes;
				
				/* string length + string bytes */
				arrLen += 2 + bytes.length; 
				
			}
			
			/* check overall aray length */
			checkStorageLimit(arrLen);
			
			/* convert to bytes - arrLen is length of array of strings */
			byte[] strings = new byte[arrLen];
			strings[0] = NVCI_STRING_ARRAY;
			strings[1] = arrayLengthBytes[0];
			strings[2] = arrayLengthBytes[1];
			int ptr = 3;
			for (int i=0;i<strBytes.length;++i) {
				byte[] bytes = strBytes[i];
				/* write the string length */
				byte sizeHi = (byte)((bytes.length>>8) & 0xff);
				byte sizeLo = (byte)(bytes.length & 0xff);
				strings[ptr++] = sizeHi;
				strings[ptr++] = sizeLo;
				/* write the array of bytes */				
				for (int j=0;j<bytes.length;++j) {
					strings[ptr++] = bytes[j];
				}
			}
			if (debugFlag) debugln("String[]: "+value, 5);
			return strings;
			
		} else {
			if (debugFlag) debugln("unrecognized type: "+value, 5);
			return null;
		}
	}

	protected Object bytesToObject(byte[] valueBytes) {
		switch (valueBytes[0]) {
			case NVCI_DELETE:
				if (debugFlag) debugln("NVCI_DELETE: ", 5);
				return null;
			case NVCI_STRING:
				String str = new String(valueBytes, 1, valueBytes.length-1);
				if (debugFlag) debugln("NVCI_STRING: "+str, 5);
				return str;
			case NVCI_BYTES:
				byte[] ba = new byte[valueBytes.length-1];
				for (int i = 1; i<valueBytes.length;++i) {
					ba[i-1] = valueBytes[i];
				}
				if (debugFlag) debugln("NVCI_BYTES: "+ba, 5);
				return ba;
			case NVCI_INTS:
				// Values are big-endian, 4 bytes per int; a 9-byte record decodes to 2 ints.
				int[] ia = new int[(valueBytes.length-1)/4];
				for (int i=1, j=0; i<valueBytes.length;j++,i+=4) {
					ia[j] = (
					    ((valueBytes[i+0]&0xff) << 24) +
					    ((valueBytes[i+1]&0xff) << 16) +
						((valueBytes[i+2]&0xff) << 8) +
						((valueBytes[i+3]&0xff) << 0));
				}
				if (debugFlag) debugln("NVCI_INTS: "+ia, 5);
				return ia;
		case NVCI_BOOLEAN:
			Boolean bool = new Boolean((valueBytes[1]==0x00)?false:true);
			if (debugFlag) debugln("NVCI_BOOLEAN: "+bool, 5);
			return bool;
			case NVCI_STRING_ARRAY:
				/* get length of array, 2 bytes */
				int arrayLength = ((valueBytes[1]&0xff) << 8) +
				    ((valueBytes[2]&0xff) << 0);
				/* make an array of arrayLength strings */
				String[] strArray = new String[arrayLength];
				/* row in table */
				int ptr = 3;
				/* for each string in array */
				for (int i=0;i<strArray.length;++i) {
					/* length of this string */
					int len = 
						((valueBytes[(ptr)+0]&0xff) << 8) +
						((valueBytes[(ptr)+1]&0xff) << 0);
					strArray[i] = new String(valueBytes, (ptr)+2, len);
					ptr += len+2;
				}
				if (debugFlag) debugln("NVCI_STRING_ARRAY: "+strArray, 5);
				return strArray;
			case NVCI_LONGS:
				long[] la = new long[(valueBytes.length-1)/8];
				for (int i=1, j=0; i<valueBytes.length;j++,i+=8) {
					la[j] = (
					    ((long)(valueBytes[i+0]&0xff) << 56) +
					    ((long)(valueBytes[i+1]&0xff) << 48) +
						((long)(valueBytes[i+2]&0xff) << 40) +
						((long)(valueBytes[i+3]&0xff) << 32) +
						((long)(valueBytes[i+4]&0xff) << 24) +
						((long)(valueBytes[i+5]&0xff) << 16) +
						((long)(valueBytes[i+6]&0xff) << 8) +
						((long)(valueBytes[i+7]&0xff) << 0));
				}
				if (debugFlag) debugln("NVCI_LONGS: "+la, 5);
				return la;
			default:
				if (debugFlag) debugln("unrecognized typecode: "+valueBytes[0], 5);
				return null;
		}
	}
	
	/**
	 * Read a variable length byte chunk starting from the address.
	 * First two bytes are always length (not included in length)
	 */
	protected byte[] read(int address) {
		int ptr = address;
		int len = ((getByte(ptr)&0xff)<<8) + (getByte(ptr+1)&0xff);
		// Zero and 0xffff both count as no chunk. An empty key or value cannot be stored, and an
		// erased length reads as missing.
		if (len==0 || len==0xffff) return null;
		address += 2;
		byte[] ret = new byte[len];
		for (int i=0;i<len;++i) {
			ret[i] = getByte(address++);
		}
		return ret;
	}
	
	/**
	 * Write a length-prefixed byte chunk in the layout used by read.
	 * The length is programmed after the data.
	 */
	protected void write(int address, byte[] data) {
		// The length prefix is programmed last, so an interrupted write leaves it erased (0xffff)
		// and read() returns null for the chunk instead of a length that points at missing data.
		int orig = address;
		byte hiHalf = (byte)((data.length>>>8)&0xFF);
		byte loHalf = (byte)((data.length>>>0)&0xFF);
		address += 2;
		for (int i=0;i<data.length;++i) {
			flash.byteProgram(address++, data[i]);
		}
		flash.byteProgram(orig, hiHalf);
		flash.byteProgram(orig+1, loHalf);
	}

    /**
     * Clear all of the data
     */
    public synchronized void clear() {
    	super.clear();
    	hashCRC.clear();
    	computePseudoCRC();
    	storePseudoCRC();
    	/* erase flash */
    	flash.chipErase();
    	reset();
    	/* write new headers */
		for (int i=0;i<domainMap.length;++i) {
			// Each domain gets a new empty segment marked valid at once. No defaults are written
			// here.
			int offset = setupHeader(i);
			flash.byteProgram(offset, (byte)0x00);
		}
    }
    
    /**
     * Compact the domains.
     */
    public synchronized void compact() {
    	for (int i=0;i<NUM_DOMAINS;++i) {
    		copySegment(i);
    	}
    }
    
    /**
     * Removes from the hash table.
     */
    public synchronized Object remove(String s) {
    	return put(s, null);
    }
    
    /**
     * Overriden to prevent cloning.
     */
    public synchronized Object clone() {
    	Chassis.logErrorSC(Msg.getMessage("Nvci.clone"));
    	return null;
    }

	static void checkStorageLimit(int len) {
		if (len>MAX_STRING_STORAGE) {
			throw new RuntimeException(Msg.getMessage("Nvci.exceededStorageLimit", new Object[] { Integer.toString(len), Integer.toString(MAX_STRING_STORAGE) }));
		}
	}
	
	static void checkStringArrayLength(int len) {
		if (len<1) throw new IllegalArgumentException(Msg.getMessage("Nvci.lengthShort", new Object[] { Integer.toString(len), Integer.toString(1) }));
		if (len>MAX_STRING_ARRAY_LENGTH) throw new IllegalArgumentException(Msg.getMessage("Nvci.lengthLong", new Object[] { Integer.toString(len), Integer.toString(MAX_STRING_ARRAY_LENGTH) }));
	}

	static void checkStringLength(int len) {
		if (len<1) throw new IllegalArgumentException(Msg.getMessage("Nvci.lengthShort", new Object[] { Integer.toString(len), Integer.toString(1) }));
		if (len>MAX_STRING_LENGTH) throw new IllegalArgumentException(Msg.getMessage("Nvci.lengthLong", new Object[] { Integer.toString(len), Integer.toString(MAX_STRING_LENGTH) }));
	}
	
	public void debugln(String msg, int level) {
		if (debugLevel >= level) {
			System.out.println(msg);
		}
	}
	
	public int setDebugLevel(int level) {
		int ret = debugLevel;
		debugLevel = level;
		debugFlag = (level>0)?(true):(false);
		return ret;
	}
	
	public void enableCommit(boolean enable) {doCommit = enable;}
	
	private void updatePseudoCRC(String fullKey, String key, byte[] keyBytes, Integer oldCrc, Object value, byte[] valueBytes, int domain) {
		if (oldCrc != null) {
			/* value has changed, remove old */
			if (debugFlag) debugln("pseudoCRC: removing key " + key, 2);
			// The pseudo-CRC is an XOR of per-key CRCs. XOR-ing the old CRC again removes it, so
			// keys can be added or removed in any order.
			pseudoCRC[domain] ^= (long)oldCrc.intValue();
		}
		/* removal is ^ with no put */
		if (value != null) {
			/* add new */
			if (debugFlag) debugln("pseudoCRC: adding key " + key, 2);
			crc32engine.reset();
			crc32engine.update(keyBytes);
			crc32engine.update(valueBytes);
			long crc = crc32engine.getValue();
			pseudoCRC[domain] ^= crc;
			// The per-key CRC is kept under the full key, prefix included, while the CRC itself
			// covers the key without its prefix.
			hashCRC.put(fullKey, new Integer((int)(crc & 0xffffffffL)));
		} else {
			/* no value, just remove */
			hashCRC.remove(fullKey);
		}
		if (debugFlag) debugln("pseudoCRC for domain " + domain + " is 0x" + Long.toHexString(pseudoCRC[domain] & ~0L), 1);
		storePseudoCRC();
	}
	
	/**
	 * Recomputes one domain's XOR from the in-memory table. Domain membership uses the same key
	 * prefixes as commit.
	 */
	public synchronized void computePseudoCRC(int domain) {
		pseudoCRC[domain] = 0;
		Enumeration keys = super.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String realKey;
			int realDomain = -1;
			if (key.startsWith("A.")) {
				realDomain = DOMAIN_A;
			} else if (key.startsWith("B.")) {
				realDomain = DOMAIN_B;
			} else if (key.startsWith("C.")) {
				realDomain = DOMAIN_C;				
			} else if (key.startsWith("D.")) {
				realDomain = DOMAIN_D;				
			}
			if (realDomain == -1) {
				realDomain = DOMAIN_S;
				realKey = key;
			} else {
				realKey = key.substring(2);
			}
			if (realDomain == domain) {
				crc32engine.reset();
				crc32engine.update(realKey.getBytes());
				crc32engine.update(objectToBytes(super.get(key)));
				long crc = crc32engine.getValue();
				pseudoCRC[domain] ^= crc;
				hashCRC.put(key, new Integer((int)(crc & 0xffffffffL)));
			}
		}
		if (debugFlag) debugln("pseudoCRC for domain " + domain + " is 0x" + Long.toHexString(pseudoCRC[domain]), 1);
	}
	
	public void computePseudoCRC() {
		for (int i=0;i<NUM_DOMAINS;++i) {
			computePseudoCRC(i);
		}
	}
	
	public synchronized void storePseudoCRC() {
		try {
			FailoverTodData.setPseudoCRC(DOMAIN_S, (int)(pseudoCRC[0] & 0xffffffffL));
			FailoverTodData.setPseudoCRC(DOMAIN_A, (int)(pseudoCRC[1] & 0xffffffffL));
			FailoverTodData.setPseudoCRC(DOMAIN_B, (int)(pseudoCRC[2] & 0xffffffffL));
			FailoverTodData.setPseudoCRC(DOMAIN_C, (int)(pseudoCRC[3] & 0xffffffffL));
			FailoverTodData.setPseudoCRC(DOMAIN_D, (int)(pseudoCRC[4] & 0xffffffffL));
		} catch (CommException ce) {}
	}
	
	// return the low 32 bits of the domain's pseudo-CRC, or -1 for a bad domain
	public synchronized int getPseudoCRC(int domain) {
		int val;
		
		if (domain < 0 || domain >= NUM_DOMAINS) {
			return -1;
		}
		else {
			val = (int)(pseudoCRC[domain] & 0xffffffffL);
			
			return val;
		}
	}

	public static void dumpCRC() {
		Nvci nvci = getInstance();
		for (int i=0;i<NUM_DOMAINS;++i) {
			System.out.println("domain["+i+"]= 0x"+Format.pad(8, '0', Integer.toHexString(nvci.getPseudoCRC(i))));
		}
	}
	
    public String toString() {
        return this.getClass().getName() + "@" + Integer.toHexString(hashCode());
    }
	
	// check the stored CRC against what we compute
	public boolean checkPseudoCRC() {
		int[] storedCRC = new int[NUM_DOMAINS];
		
		try {
			for (int i = 0;i < NUM_DOMAINS;i++) { // this may throw a CommException
				storedCRC[i] = FailoverTodData.getPseudoCRC(i);
			}
		}
		catch (CommException Ex) {
			return false; // return indicating mismatch
		}

		boolean bRetVal = true; // assume equality

		for (int i = 0;i < NUM_DOMAINS;i++) {
			bRetVal &= (storedCRC[i] == getPseudoCRC(i));
		}
		
		return bRetVal;
	}

	public static boolean checkSerialCRC() {
		int storedCRC;
		
		try {
			storedCRC = FailoverTodData.getSerialCRC();
		}
		catch (CommException Ex) {
			return false; // return indicating mismatch
		}
		
		return (storedCRC == computeSerialCRC());
	}

	public static int computeSerialCRC() {
		// the value is cached once the serial number has been read
		if (cachedSerialCRC == 0) {
			IdProm idProm = IdProm.getIdProm();
			if (idProm != null) {
				String serialNo = idProm.getSysSerial();
				CRC32 digest = new CRC32();
				
				digest.reset();
				
				digest.update(serialNo.getBytes());
				cachedSerialCRC = (int)(digest.getValue() & 0xffffffffL);
			}
		}

		return cachedSerialCRC;
	}

	private void storeSerialCRC() {
		try {
			FailoverTodData.setSerialCRC(computeSerialCRC());
		}
		catch (CommException Ex) {}
	}

	// store the pseudoCRC for all domains and the serial number CRC in the TOD
	public void rewriteCRC() {
		storePseudoCRC();
		storeSerialCRC();
	}

	// send one key/value pair to the other SC
	public void putNvci(String key, Object value) {
		// Only the master SC forwards values. If a value cannot be sent, the failover state is
		// marked out of sync so a later full sync repairs it.
		if (ScHpu.isMaster()) { // is this SC the active one?
			boolean bSuccess = false;
			FailoverThread failoverTh = FailoverThread.getInstance();

			try {
				// get a reference to the remote failover interface
				FailoverInterface failoverInt = failoverTh.getInterface();
			
				if (failoverInt != null) {
					try {
						failoverInt.execute(FO_PUT_NVCI, new Object[] {key, value});
						bSuccess = true;
					}
					catch (RemoteException remoteEx) {}
				}	
			}
			finally {
				failoverTh.releaseInterface();
			}

			if (!bSuccess) { // the value could not be sent
				failoverTh.getBrain().setNvciSync(false);
			}
		}
	}

	// compare the pseudo-CRCs on the two SCs and return a 5-bit bitmask of the domains
	// that differ; all bits are set if the comparison could not be made
	public int compareNvci() {
		FailoverThread failoverTh = FailoverThread.getInstance();
		
		try {
			int[] localdomainCRC = new int[NUM_DOMAINS];
			int[] remotedomainCRC = new int[NUM_DOMAINS];
			
			// get a reference to the remote failover interface
			FailoverInterface failoverInt = failoverTh.getInterface();

			if (failoverInt != null) {
				try {
					// get the correspond pseudo-CRC values for the two SCs
					for (int i = 0;i < NUM_DOMAINS;i++) {
						localdomainCRC [i] = getPseudoCRC(i);
						// The remote answer is one Integer per domain. Any remote failure makes
						// the result 0x1f, all five domains flagged.
						remotedomainCRC[i] = (Integer) failoverInt.execute(FO_GET_PSEUDOCRC, new Object[] { new Integer(i)});
					}
				}
				catch (RemoteException remoteEx) {
					// if the Nvram image could not be compared, assume that they are
					//    different, forcing them to be synced
					return 0x1f;
				}
			}
			else {
				// if the Nvram image could not be compared, assume that they are
				//    different, forcing them to be synced
				return 0x1f;
			}

			int mask = 0; // all domains from both SCs are the same
			for (int i = 0;i < NUM_DOMAINS;i++) {
				if (localdomainCRC[i] != remotedomainCRC[i]) { // domain i is different
					mask |= (1 << i);
				}
			}
			
			return mask;
		}
		finally {
			failoverTh.releaseInterface();
		}
	}


	// overwrite the Nvram on the remote SC with that of the local
	private void pushNvci(int domainMask) {
		// Bit i of the mask selects domain i. Each selected domain is sent whole, and one domain
		// failing does not stop the others.
		if (domainMask == 0) // any domains to sync?
			return;
		
		FailoverThread failoverTh = FailoverThread.getInstance();
			
		try {
			// get a reference to the remote failover interface
			FailoverInterface failoverInt = failoverTh.getInterface();

			// nothing can be pushed without the remote failover interface
			if (failoverInt != null) {
				Hashtable domainData;

				// only sync the sub-domains that need to be sync'd
				for (int domainNo = 0;domainNo < NUM_DOMAINS;domainNo++) {
					if (0 != (domainMask & (1 << domainNo))) { // 'ith domain needs sync'ing
						domainData = domainToHash(domainNo);

						try {
							failoverInt.execute(FO_PUT_NVCI_DOMAIN, new Object[] { new Integer(domainNo), domainData });
						}
						catch (RemoteException remoteEx) {}
					}
				}
				
			}
		}
		finally {
			failoverTh.releaseInterface();
		}
	}


	// overwrite the Nvram on the local SC with that of the remote
	private void pullNvci(int domainMask) {
		if (domainMask == 0) // any domains to sync?
			return;
		
		FailoverThread failoverTh = FailoverThread.getInstance();
			
		try {
			// get a reference to the remote failover interface
			FailoverInterface failoverInt = failoverTh.getInterface();

			// nothing can be pulled without the remote failover interface
			if (failoverInt != null) {
				Hashtable domainData;
				Object dataObj;

				// only sync the sub-domains that need to be sync'd
				for (int domainNo = 0;domainNo < NUM_DOMAINS;domainNo++) {
					if (0 != (domainMask & (1 << domainNo))) { // 'ith domain needs sync'ing
						domainData = null;
						dataObj = null;
						
						try {
							dataObj = failoverInt.execute(FO_GET_NVCI_DOMAIN, new Object[] {new Integer(domainNo)});
						}
						catch (RemoteException remoteEx) {}

						if (dataObj != null) {
							domainData = (Hashtable) dataObj;
							// A domain is only replaced locally when the remote returned data; a
							// failed call leaves it unchanged.
							syncSegment(domainNo, domainData);
						}
					}
				}
				
			}
		}
		finally {
			failoverTh.releaseInterface();
		}
	}


	// compare the Nvram on the two SCs; if the Nvram images are different, synchronize
	//    them by copying the local image to the remote SC.
	public boolean syncNvci() {
		FailoverThread failoverTh = FailoverThread.getInstance();
		FailoverConfig failoverCfg = failoverTh.getConfig(); 

		try {
			// get a reference to the remote failover interface
			FailoverInterface failoverInt = failoverTh.getInterface();
			
			if (failoverInt != null) {
				boolean bValidConfig = failoverTh.configValidAtBoot;
				boolean bSuccess;

				// ask the remote SC for its sync status
				try {	
					bSuccess = ((Boolean)failoverInt.execute(FO_GET_VALID, null)).booleanValue();
				}
				catch (RemoteException remoteEx) {
					// if the sync status could not be read, assume that
					//    the Nvram images are different
					return false;
				}
					
				int syncMask = compareNvci();

				// Nothing is copied only when the config was valid at boot, the remote reports
				// itself synced and all pseudo-CRCs match.
				if (bValidConfig && bSuccess && (syncMask == 0)) { // nothing to do
					if (failoverCfg.verbosity > 4)
						Chassis.logNoticeSC("NVCI are already synced");

					return true;
				}
				
				if (failoverCfg.verbosity > 4) {
					Chassis.logNoticeSC("Now syncing NVCI (mask = 0x" + Integer.toHexString(syncMask) + ")");
				}

				if (bValidConfig) {
					// Do not update TOD's or pseudoCRC
					// Copy local to remote
					pushNvci(syncMask);
					try {
						failoverInt.execute(FO_REWRITECRC, null);
					}
					catch (RemoteException remoteEx) {}
				}
				else {
					// rewrite the stored CRCs, then copy local to remote
					rewriteCRC(); // rewrite pseudo crc's
					pushNvci(syncMask);
					try {
						failoverInt.execute(FO_REWRITECRC, null);
					}
					catch (RemoteException remoteEx) {}
				}
				
				// if compare fails, we will recompute all the pcrc
				int newSyncMask = compareNvci();
		
				if (newSyncMask != 0) {
					if (failoverCfg.verbosity > 4) {
						Chassis.logNoticeSC("NVCI compare failed. Recomputing all pseudo-CRC");
					}
					
					// If the SCs still differ after the push, the local CRCs are rebuilt from the
					// table and compared once more before failure is reported.
					computePseudoCRC();
					newSyncMask = compareNvci();
				}
				
				return (newSyncMask == 0);
			}
			else { // RMI connection not established
				return false;
			}
		}
		finally {
			failoverTh.releaseInterface();
		}
	}
}

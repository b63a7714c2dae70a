/*
 * Gives shared access to an SRAM split into keyed regions listed in a table of contents (toc).
 * initialize runs in four steps: it tests a sample of cells, zeroes the whole SRAM, writes the toc
 * tags and then calls the subclass's sramDataInit. recover instead rebuilds the toc from an SRAM
 * that is already populated. Each region is reached through an inner SramComm, which adds the
 * region's base to every access and forwards it to clientComm. copyTo pairs these region comms
 * across two Sram objects to move region contents.
 */
package sun.serengeti;

import java.util.Enumeration;
import java.util.Hashtable;

import sun.serengeti.text.Msg;

/**
*	This class handles I/O that is common to all types of sram access.
*/

public abstract class Sram {
	/**
	 * parent group of this sram object
	 */
    protected SafariGroup safariGroup;
	/**
	 * console comm used by safariGroup to access group's repeater/hpu, can be null
	 */
	protected ConsoleComm comm;
	/**
	 * safaritocentry comm used by all IO devices of group to access sram
	 */
	protected Comm clientComm;
    /**
     * Neither constructor assigns toc, so it has to be set before dumpToc, getSramComm, copyTo,
     * recover or the tag step of initialize runs.
     */
    protected SramToc toc;

	/**
	 * List of Spd objects used by all or none of its io cards
	 */
	protected Spd[] spd = new Spd[MAX_PORT_NUM];
	protected static final int SRAM_SIZE_128KB = 0x20000;

	protected int size;
    private static boolean debug = false;
	/**
	 * Test state: -1 before any test, 0 after quickRamTest passes, and 1 after a mismatch, which
	 * makes initialize print a message and return.
	 */
	int failed = -1;
	public static final int MAX_PORT_NUM = 2;

	public Sram (SafariGroup safariGroup, int size) {
		this.safariGroup = safariGroup;
		this.size = size;
		// comm and clientComm are the same object: the group's sbbc sram, cast to ConsoleComm.
		comm = (ConsoleComm) safariGroup.sbbcGroup.sbbc.sram;
		clientComm = comm;
	}

	/**
	 * Leaves comm and clientComm null, so clearSram throws IllegalArgumentException unless a
	 * subclass assigns comm first.
	 */
	protected Sram (int size) {
		this.size = size;
	}

	public void dumpToc() {
		StdIO.println(toc.toString());
	}

	/**
	 * Returns null when the key has no toc entry. Otherwise it reuses the Comm cached on the
	 * entry; the SramComm created on the first lookup caches itself there through its constructor.
	 */
	public Comm getSramComm(long key) throws InterruptedException {
		SramTocEntry e = toc.getSramTocEntry(key);
		if (e == null) {
			return null;
		}
		Comm c = e.getComm();
		if (c != null) {
			return c;
		} else {
			return new SramComm(this, e);
		}
	}

	/**
	 * initialize this sram instance; test and clear the sram, then initialize
	 * the TOC and the non-TOC data
	 */
    public void initialize() throws SramException, FailedHwException {
		// Clearing must follow the test and come before the tag and data setup, because memset
		// zeroes every byte, including anything those steps write.
		if (failed == 1) {
			StdIO.println("Sram.initialize: failed");
			return;
		}
		quickRamTest();
		RepeaterHpu.printDiff("Start of memory clear");
		clearSram();
		RepeaterHpu.printDiff("End of memory clear");
		sramTagInit();
		sramDataInit();
	}

    public void recover() throws SramException {
		toc.recover();
	}

    public static void setDebug(boolean flag) {
        debug = flag;
    }

	private void clearSram()  throws FailedHwException {
		try {
			if (comm == null)
				throw new IllegalArgumentException("This sram does not support memset");
			comm.memset(0, size, 0);
		} catch (CommException e) {
			throw new FailedHwException("Sram clear failed: " + e);
		}
	}

	/**
	 * Writes a fixed pattern, reads it back and reports whether the two match; the cell's earlier
	 * contents stay overwritten, so the caller has to restore them.
	 */
	private boolean testCell(int offset) throws CommException {
		int test = 0xcafe5a5a;
		comm.setInt(offset, test);
		int data = comm.getInt(offset);
		boolean ok = test == data;
		if (!ok) {
			String msg = "Sram.testCell: " + Format.padx(5, offset) + ":" +
 						 " observed=" + Format.padx(data) +
						 " expected=" + Format.padx(test);
			if (debug) {
				StdIO.println(msg);
			}
		}
		return ok;
	}

	private void quickRamTest() throws SramException {
		final int DENOMINATOR = 1000;
		// The sample covers 128KB: 32768 four-byte cells, testing every 1000th one (i = 0, 1000,
		// ..., 32000), which gives 33 cells up to offset 128000.
		int numCells = SRAM_SIZE_128KB / 4;
		try {
			for (int i = 0; i < numCells; i+= DENOMINATOR) {
				if (debug) {
					StdIO.print("Sram.quickRamTest: " + i);
				}
				int offset = i * 4;
				// Saved before testCell overwrites the cell and written back at the end of the
				// iteration; on a mismatch the throw skips the restore.
				int temp = comm.getInt(offset);
				boolean ok = testCell(offset);
				if (debug) {
					StdIO.println(": read=" + Format.padx(temp) + " ok=" + ok);
				}
				if (!ok) {
					failed = 1;
					throw new SramException("Sram.quickRamTest: offset=" + Format.padx(5, offset));
				}
				comm.setInt(offset, temp);
			}
		} catch (CommException e) {
			throw new SramException("Sram.quickRamTest: " + e);
		}
		failed = 0;
	}

	/**
	 * Initialize SRAM tag entries, generic for both RPT- and HPCCOM-SRAM
	 */
	public void sramTagInit()  throws SramException{
		try {
			toc.sramTagInit();
		} catch (CommException e) {
			throw new SramException(e.toString());
		}
	}

	public abstract void sramDataInit() throws SramException, FailedHwException;

	/**
	 * Each port's Spd is created on first request and then shared; port must be 0 or 1, or the
	 * array index throws.
	 */
	public Spd sramGetSpd(int port) {
		if (spd[port] == null) {
			spd[port] = new Spd(safariGroup, port);
		}
		return spd[port];
	}

	/**
	 * Copy the entire contents of this object to the given Sram object.
	 */
	public void copyTo(Sram desSram) throws TunnelSwitchFailedException, CommException, SramException, InterruptedException {
		if (desSram == null) {
			throw new IllegalArgumentException("desSram = null");
		}

		if (debug) { StdIO.println("checking through SramComm enumeration...."); }
		// A destination with fewer toc entries is rejected before anything is written.
		if (getSramTocCount() > desSram.getSramTocCount()) {
			throw new TunnelSwitchFailedException(Msg.getMessage("Sram.incompatibleSram"));
		}
		// The first pass only validates and pairs source and destination comms, so any
		// incompatibility aborts the copy before the second pass writes anything.
		Hashtable savedEntries = new Hashtable(getSramTocCount());
		Enumeration entryItr = toc.getEntries();
		while (entryItr.hasMoreElements()) {
			SramTocEntry e = (SramTocEntry) entryItr.nextElement();
			if (e == null) {
				continue;
			}
			long key = e.getKey();
			// certain entries shouldn't be copied
			if (key != IoSramToc.PRT0SPD && key != IoSramToc.PRT1SPD) {
				// Each copied key must exist in both SRAMs and the destination region must be at
				// least as large; the two port SPD entries are left out.
				SramComm srcComm = (SramComm) getSramComm(key);
				SramComm desComm = (SramComm) desSram.getSramComm(key);
				if ((srcComm != null) && (desComm != null)) {
					if (srcComm.getSize() > desComm.getSize()) {
						throw new TunnelSwitchFailedException(Msg.getMessage("Sram.incompatibleSram"));
					}
					savedEntries.put(srcComm, desComm);
					if (debug) { StdIO.println("saved: " + SramToc.keyToString(key)); }
				} else {
					throw new TunnelSwitchFailedException(Msg.getMessage("Sram.incompatibleSram"));
				}
			} else {
				if (debug) { StdIO.println("->>> skipping: " + SramToc.keyToString(key)); }
			}
		}
		// the copy
		if (debug) { StdIO.println("copying through savedEntries' enumeration...."); }
		Enumeration srcComms = savedEntries.keys();
		while (srcComms.hasMoreElements()) {
			SramComm srcComm = (SramComm) srcComms.nextElement();
			SramComm desComm = (SramComm) savedEntries.get(srcComm);
			// Copies each source region whole into the start of its destination region, so a
			// larger destination keeps its remaining bytes.
			byte[] buf = new byte[srcComm.getSize()];
			srcComm.getBytes(0, buf, 0, buf.length);
			desComm.setBytes(0, buf, 0, buf.length);
			if (debug) { StdIO.println("copied: " + SramToc.keyToString(srcComm.getKey())); }
		}
	}

	public int getSramTocCount() throws SramException {
		return toc.getSramTocCount();
	}

    /**
     * Exposes one toc region as a Comm whose offsets start at the region's base; each access is
     * bounds-checked and then forwarded to the owning Sram's clientComm.
     */
    class SramComm implements Comm,Cloneable {
        protected SramTocEntry tocEntry;
		protected volatile Sram sram;

		public SramComm(Sram sram, SramTocEntry tocEntry) {
			this.sram = sram;
			this.tocEntry=tocEntry;
			// Caching itself on the entry lets getSramComm return this same object for later
			// lookups of the key.
			this.tocEntry.setComm(this);
		}
		public int getBase() {
			return (tocEntry.getOffset());
		}
		public long getKey() {return tocEntry.getKey();}
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		public String toString() {
			StringBuffer buf = new StringBuffer("SramComm for: " + Msg.eol);
			buf.append("SramTocEntry: " + tocEntry + Msg.eol);
			buf.append("Sram: " + sram + Msg.eol);
			return buf.toString();
		}

		/**
		 * Turns a region offset into an absolute one. For a region at 0x210 of size 0x100,
		 * getInt(0xFC) passes since 0xFC+4 = 0x100 and reads 0x30C, while getInt(0xFE) throws.
		 */
		private int checkBounds(int offset, int len) throws CommException {
			int size = tocEntry.getSize();
			if ((offset < 0) || ((offset+len) > size)) {
		 		throw new CommException("Sram.SramComm.checkBounds: " +
								"Address out of range for SRAM chunk " + tocEntry.toString());
			}
			return offset + tocEntry.getOffset();
		}

		public int getSize() {return tocEntry.getSize();}
		public byte getByte(int offset) throws CommException {
			return sram.clientComm.getByte(checkBounds(offset, 1));
		}
		public void setByte(int offset, byte data) throws CommException {
			sram.clientComm.setByte(checkBounds(offset, 1), data);
		}

		public short getShort(int offset) throws CommException {
			return sram.clientComm.getShort(checkBounds(offset, 2));
		}
		public void setShort(int offset, short data) throws CommException {
			sram.clientComm.setShort(checkBounds(offset, 2), data);
		}

		public int getInt(int offset) throws CommException {
			return sram.clientComm.getInt(checkBounds(offset, 4));
		}
		public void setInt(int offset, int data) throws CommException {
			sram.clientComm.setInt(checkBounds(offset, 4), data);
		}

		public long getLong(int offset) throws CommException {
			return sram.clientComm.getLong(checkBounds(offset, 8));
		}

		public void setLong(int offset, long data) throws CommException {
			sram.clientComm.setLong(checkBounds(offset, 8), data);
		}

		public void getBytes(int offset, byte buf[], int start, int len) throws CommException {
			sram.clientComm.getBytes(checkBounds(offset,len), buf, start, len);
		}
		public void setBytes(int offset, byte buf[], int start, int len) throws CommException {
			sram.clientComm.setBytes(checkBounds(offset, len), buf, start, len);
		}

		public CommRegister getCommRegister(int offset) throws CommException {
			throw new CommException("getCommRegister isn't supported");
		}
    }

}

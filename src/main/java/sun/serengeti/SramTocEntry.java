/*
 * Holds one SRAM table-of-contents entry: a key, the region's size and offset, and an optional
 * Comm cached for that region. Entries hash and compare by key alone, so a Hashtable of entries
 * can be searched with any object that carries the same key.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

public class SramTocEntry {
    private static boolean debug = false;

    public static void setDebug(boolean flag) {
        debug = flag;
    }

	/**
	 * The cached Comm is attached by whoever wraps the region, so later lookups can reuse it.
	 */
	public Comm getComm() {return comm;}
	public void setComm(Comm comm) {this.comm = comm;}
	public SramTocEntry(long key, int size, int offset) {
		this.key = key;
		this.size = size;
		this.offset = offset;
	}
	protected long key;
	private final int size;
	private final int offset;
	private Comm comm;

	// access methods for the key, size and offset
    public long getKey () { return key; }
	public int getSize () { return size; }
	public int getOffset () { return offset; }
	/**
	 * Hashing drops the key's lowest byte, so keys that differ only there share a bucket; equals
	 * still tells them apart by the full key.
	 */
	public int hashCode() {
		// hash on the key without its lowest byte
		return (int)(key >>> 8);
	}
	public boolean equals(Object o) {
		if (debug) { StdIO.println("Comparing " + o.toString() + Msg.eol +
				" to " + this.toString()); }
		if (o == null || !(o instanceof SramTocEntry)) {
			return false;
		}
		SramTocEntry ste = (SramTocEntry) o;
		if (debug) { StdIO.println("Comparing keys...."); }
		if (ste.key == this.key) {
			if (debug) { StdIO.println("...keys match"); }
			return true;
		} else {
			if (debug) { StdIO.println("...keys differ"); }
			return false;
		}
	}
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("key=0x");
		buf.append(Format.padx(key));
		buf.append(" (\"");
		buf.append(SramToc.keyToString(key));
		buf.append("\"), offset=");
		buf.append(offset);
		buf.append(", size=");
		buf.append(size);
		return buf.toString();
	}
}

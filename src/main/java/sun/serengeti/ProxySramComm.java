/*
 * Stands in for SRAM access with a ConsoleComm of size zero, where every read or write throws
 * CommUnavailableException.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

class ProxySramComm extends ConsoleComm {

    /**
     * One message shared by every accessor below.
     */
    private final String errorMessage =
		"ProxySramComm: Sram not available for access";

    public ProxySramComm() {
	// Passes 0 to ConsoleComm, which matches the size reported by getSize.
	super(0);
    }

    /**
     * Size 0 tells callers that there is no addressable range.
     */
    public int getSize() {
	return 0;
    }

    public String toString() {
	// Appends a line end to the parent's text.
	return super.toString() + Msg.eol;
    }

    /**
     * Every byte, short, int, long and bulk accessor ignores its offset and data and throws, so
     * callers must catch CommUnavailableException instead of expecting a value.
     */
    public byte getByte(int offset) throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public void setByte(int offset, byte data)
				throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public short getShort(int offset) throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public void setShort(int offset, short data)
				throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public int getInt(int offset) throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public void setInt(int offset, int data) throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public long getLong(int offset) throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public void setLong(int offset, long data) throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public void getBytes(int offset, byte[] data, int start, int len)
				throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }

    public void setBytes(int offset, byte[] data, int start, int len)
				throws CommUnavailableException {
	throw new CommUnavailableException(errorMessage);
    }
}

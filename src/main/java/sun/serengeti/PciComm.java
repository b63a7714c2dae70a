/*
 * Maps a window of absolute addresses, given as a base and a length, onto the static AsiComm
 * accessors. Each read or write takes an offset relative to the base, bounds-checks it against the
 * length, adds the base and passes the absolute address on. Sub-windows and single-register
 * handles take their addresses from the same base. The static debug flag makes int and long
 * accesses print the address and the data.
 */
package sun.serengeti;

public class PciComm implements Comm, Cloneable {

    public static boolean debug = false;

    /**
     * The inclusive address of the beginning of the communication's range.
     */
    private int BASE;

    /**
     * The length of the communication's range.
     */
    private int LENGTH;
    
    public PciComm(int base, int size) {
	BASE = base;
	LENGTH = size;
    }

    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

    public int getBase() {
	return BASE;
    }

    public int getSize() {
	return LENGTH;
    }

    /**
     * The new base is BASE plus winBase, and the room left is LENGTH minus winBase. A larger
     * winMax is only logged, and the window is still built with winMax. Example: base 0x1000,
     * length 0x100, winBase 0x80 gives base 0x1080 with 0x80 left, so winMax 0x100 logs an error
     * and the window still gets length 0x100.
     */
    public PciComm getSubRange(int winBase, int winMax) {
        int newBase = BASE + winBase;
        int maxWin=LENGTH - winBase;
        if(winMax>maxWin) {
            Chassis.logErrorSC("PciComm.getSubRange: bogus request?newMax="
                + logicalBytes(maxWin) + " (" + Format.padx(maxWin) 
                + ")");
        }
	return new PciComm(newBase, winMax);
    }

    /* XXX Partial check for legal address/size */
    private int check_addr(int offset) {
	// The offset must lie in [0, LENGTH). Anything outside throws IndexOutOfBoundsException before
	// any AsiComm call is made.
	int addr = BASE + offset;
	if (offset < 0)
	    throw new IndexOutOfBoundsException("offset < 0 : " + offset);
	if (offset >= LENGTH)
	    throw new IndexOutOfBoundsException("offset >= length : " +
		offset + " >= " + LENGTH);
	return addr;
    }

    public byte getByte(int offset) {
	return AsiComm.getByte(check_addr(offset));
    }

    public void setByte(int offset, byte data) {
	AsiComm.setByte(check_addr(offset), data);
    }

    public short getShort(int offset) {
	return AsiComm.getShort(check_addr(offset));
    }

    public void setShort(int offset, short data) {
	AsiComm.setShort(check_addr(offset), data);
    }

    public int getInt(int offset) {
        int addr = check_addr(offset);
	int data = AsiComm.getInt(addr);
	if(debug) {
	    StdIO.println("PciComm.getInt: addr="+Format.padx(addr)+" data="+Format.padx(data));
	}
	return data;
    }

    public void setInt(int offset, int data) {
	int addr = check_addr(offset);
	if(debug) {
	    StdIO.println("PciComm.setInt: addr="+Format.padx(addr)+" data="+Format.padx(data));
	}
	AsiComm.setInt(addr, data);
    }

    public long getLong(int offset) {
        int addr = check_addr(offset);
	long data = AsiComm.getLong(addr);
	if(debug) {
	    StdIO.println("PciComm.getInt: addr="+Format.padx(addr)+" data="+Format.padx(data));
	}
        return data;
    }

    public void setLong(int offset, long data) {
        int addr = check_addr(offset);
	if(debug) {
	    StdIO.println("PciComm.setLong: addr="+Format.padx(addr)+" data="+Format.padx(data));
	}
	AsiComm.setLong(addr, data);
    }

    /* XXX Note: a CommException is *NOT* thrown when writing to addr+count */
    public void getBytes(int offset, byte[] buf, int beg, int count) {
	int addr = check_addr(offset);
	// Checking the last byte, offset+count-1, as well as the first keeps the whole span inside the
	// window. For example, offset 0xF8 and count 8 on a 0x100 window checks 0xFF.
	check_addr(offset + count - 1);
	AsiComm.getBytes(addr, buf, beg, count);
    }

    /* XXX Note: a CommException is *NOT* thrown when writing to addr+count */
    public void setBytes(int offset, byte[] buf, int beg, int count) {
	int addr = check_addr(offset);
	check_addr(offset + count - 1);
	AsiComm.setBytes(addr, buf, beg, count);
    }

    /**
     * Get a register communication for the given offset.
     *
     * @param offset The offset of the register.
     *
     * @throws CommException The flavor of this exception varies with the type
     * grade of the Comm implementation.
     * 
     * @see CommRegister
     */
    public CommRegister getCommRegister(int offset) throws CommException {
        // The address is checked and made absolute once, here.
        return new Register(check_addr(offset));
    }

    /**
     * Holds the absolute address and goes straight to AsiComm, with no further range check or
     * debug printing.
     */
    class Register implements CommRegister {
        int myAddr;

        Register(int addr) {
            myAddr = addr;
        }

        public int getInt() {
            return AsiComm.getInt(myAddr);
        }

        public void setInt(int value) {
            AsiComm.setInt(myAddr, value);
        }
    }

    private String logicalBytes(int bytes)
    {
        // Picks the largest unit that divides the value exactly: 0x200000 gives "2MB", 3072 gives
        // "3KB" and 1000 stays "1000".
        int valueInMb=bytes/0x100000;
        if(bytes%0x100000==0) {
            return (valueInMb+"MB");
        }
        else
        {
            int valueInKb=bytes/1024;
            if(bytes%1024==0) {
                return (valueInKb+"KB");
            }
            else {
                return (Integer.toString(bytes));
            }
        }
    }

}

package sun.serengeti;

/**
* A BoundedComm object is a repackaging of a Comm object which allows a 
* range of the Comm object to be treated as a new Comm object.
* Addresses 0 to <i>size</i> of the BoundedComm map to addresses
* <i>offset</i> to <i>offset+size</i> of the wrapped Comm; accesses
* outside that range throw a <code>CommException</code>.
* Reported addresses
* (e.g., in the event of a <code>CommException</code>) 
* will be the new address, not the
* wrapped address.
*/

public class BoundedComm implements Comm {
   
    /*
    * The comm which is modified.
    */
    protected Comm comm;
    
    /*
    * The offset
    */
     protected int offset;

    /*
    * The size of the addressable range of the Comm.
    */
    protected int size;

    /*
    * Creates a BoundedComm to modify the current Comm.
    *
    * @param size the size of the addressable range of the Comm
    */
    public BoundedComm(Comm comm,int size) {
	// The offset defaults to 0, so addresses map straight through.
	this.comm = comm;
	this.size = size;
    }


    /*
    * Creates a BoundedComm to modify the current Comm.
    *
    * @param offset the offset ( 0 is no offset )
    * @param size the size of the addressable range of the Comm
    */
    public BoundedComm(Comm comm, int offset, int size) {
	this.comm = comm;
	this.offset = offset;
	this.size = size;
    }



    /*
    * <p>
    * Gets the address with the offset
    * </p>
    *
    * @exception CommException thrown address is out of bounds
    */
    private int checkBounds(int addr,int reqsize) throws CommException
    {
	// Example: size 16 gives addr 12 with 4 bytes valid (12 + 4 = 16), but addr 13 with 4 bytes
	// throws. addr + reqsize can overflow int for very large values.
	if (addr >= 0  && addr + reqsize <= size)
	    return addr + offset;

        throw new CommException("BoundedComm.checkBounds: Address out of range: addr[" +addr+"], nBytes[" + reqsize + "], limit[" + size+"]");

    }


    /*
    * Gets the size of the addressable range of the Comm
    */
    public int getSize() {
	return size;
    }

    /*
    * Gets an 8-bit <code>int</code> as a byte
    * 
    * @param addr the address to read the value from
    * @return the value read
    */
    public byte getByte(int addr) throws CommException {
    	return comm.getByte(checkBounds(addr,1));
    }

    /*
    * Sets an 8-bit <code>int</code> as a byte
    * 
    * @param addr the address to write the value
    * @param data the value to write
    */
    public void setByte(int addr, byte data) throws CommException {
    	comm.setByte(checkBounds(addr,1), data);
    }
 
    /*
    * Gets a 16-bit <code>int</code> as a short
    * 
    * @param addr the address to read the value from
    * @return the return value
    */
    public short getShort(int addr) throws CommException {
    	return comm.getShort(checkBounds(addr,2));
    }

    /*
    * Sets a 16-bit <code>int</code> as a short
    * 
    * @param addr the address to write the value
    * @param data the value to write
    */
    public void setShort(int addr, short data) throws CommException {
    	comm.setShort(checkBounds(addr,2), data);
    }

    /*
    * Gets a 32-bit <code>int</code> as an int
    * 
    * @param addr the address to read the value from
    * @return the return value
    */
    public int getInt(int addr) throws CommException {
    	return comm.getInt(checkBounds(addr,4));
    }

    /*
    * Sets a 32-bit <code>int</code> as an int
    * 
    * @param addr the address to write the value
    * @param data the value to write
    */
    public void setInt(int addr, int data) throws CommException {
    	comm.setInt(checkBounds(addr,4), data);
    }

    /*
    * Gets a 64-bit <code>int</code> as a long
    * 
    * @param addr the address to read the value from
    * @return the return value
    */
    public long getLong(int addr) throws CommException {
    	return (comm.getLong(checkBounds(addr,8)));
    }

    /*
    * Sets a 64-bit <code>int</code> as a long
    * 
    * @param addr the address to write the value
    * @param data the value to write
    */
    public void setLong(int addr, long data) throws CommException {
    	comm.setLong(checkBounds(addr,8),data);
    }


    /*
    * Gets an array of bytes
    * 
    * @param addr the address to read the value from
    * @param bytes the array of bytes to return the read data
    * @param offset the offset to read into
    * @param nBytes the number of bytes to read
    */
    public void getBytes(int addr, byte[] bytes, int offset, int nBytes) 
    	throws CommException {
    	// Here offset is the buffer index and is passed on as is. Only the device address gets the
    	// window offset added.
    	comm.getBytes(checkBounds(addr,nBytes),bytes,offset,nBytes);
    }

    /*
    * Sets an array of bytes
    * 
    * @param addr the address to write the data to
    * @param bytes the array of bytes holding the data to write
    * @param offset the offset to write from
    * @param nBytes the number of bytes to write
    */
    public void setBytes(int addr, byte[] bytes, int offset, int nBytes)
        throws CommException {
    	comm.setBytes(checkBounds(addr,nBytes),bytes,offset,nBytes);
    }

    public Object clone() {
        // The copy shares the wrapped Comm and only duplicates the window.
        return new BoundedComm(comm,offset,size);
    }
    public CommRegister getCommRegister(int addr) throws CommException 
	{
	    // Register access is always rejected through a bounded view.
	    throw new CommException("getCommRegister isn't supported");
	}
}

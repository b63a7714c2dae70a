package sun.serengeti;

/**
 * Byte-addressed non-volatile memory; offsets count from zero within the writable area.
 */
public interface NonVolatileMem {
    public String getName(); 	

    /**
     * @return  hardware type dependent description of this type of NVMem.
     */
    public String getHardwareTypeDescription();
	
    /**
     * @return  size of writable area in bytes
     */
    public int getWritableSize();
	    
    /**
     * Fill this nv mem with a constant byte.
     * 
     * @return  true if the fill succeeded; false if there was a problem
     */
    public boolean fillBytes(byte fillValue);
	    
    /** @return	the place of this nv mem */
    public Place getPlace();      
    
    /**
     * Read bytes from non-volatile memory.
     * 
     * @param  nvmemOffset  the byte offset into this nv mem
     * @param  b   byte array buffer where the read bytes are placed
     * @param  bOffset  the offset into the buffer where the read bytes are placed
     * @param  len  the maximum number of bytes to read
     *
     * @return true if the read succeeded, false otherwise
     */
    public boolean getBytes(int nvmemOffset, byte[] b, int bOffset, int len)
        throws CommException;
}

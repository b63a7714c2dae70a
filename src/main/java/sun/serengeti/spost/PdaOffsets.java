package sun.serengeti.spost;

import sun.serengeti.Comm;
import sun.serengeti.CommException;

/**
 * Protected Data Area (PDA) offsets.
 */
public class PdaOffsets {
    /**
     * 0xfc10 is 64528 bytes, far more than the fields named here cover.
     */
    protected static final int	PDA_SIZE		= 0xfc10;
    protected static final int	MAGIC_OFFSET		= 0x0;
    protected static final int	VERSION_OFFSET		= 0x4;
    protected static final int	SYS_FREQ_OFFSET		= 0x8;
    protected static final int	RESET_REASON_OFFSET	= 0xc;
    /**
     * The SPD array begins at byte 0x10, right after four 4-byte header fields.
     */
    protected static final int	SPD_ARRAY_PRIMARY_INDEX = 0x10;
    /**
     * SPD_ARRAY_PRIMARY_INDEX_INCR is not used by either getpdaPt method shown here.
     */
    protected static final int 	SPD_ARRAY_PRIMARY_INDEX_INCR = 3584;
    protected static final int 	SPD_ARRAY_PRIMARY_INDEX_LEN = 18;



    /**
     * Retrieves the PDA magic value.
     * @param	aResource	the resource
     * @return			The magic for PDA.
     * @exception CommException	If unable to read the resource.
     */
    public int getpdaMagic(Comm aResource) throws CommException {
	return(aResource.getInt(MAGIC_OFFSET));
    }

    /**
     * Retrieves the PDA version
     * @param	aResource	the resource
     * @return			The version for PDA.
     * @exception CommException	If unable to read the resource.
     */
    public byte getpdaVersion(Comm aResource) throws CommException {
	return(aResource.getByte(VERSION_OFFSET));
    }

    /**
     * Retrieves the system frequency.
     * @param	aResource	the resource
     * @return		The system frequency of the resource.
     * @exception CommException	If unable to read the resource.
     */
    public int getsysFreq(Comm aResource) throws CommException {
	return(aResource.getInt(SYS_FREQ_OFFSET));
    }

    /**
     * Retrieves the reset reason.
     * @param	aResource	the resource
     * @return			The reset reason of the resource.
     * @exception CommException	If unable to read the resource.
     */
     public byte getresetReason(Comm aResource) throws CommException {
	return(aResource.getByte(RESET_REASON_OFFSET));
    }

    /**
     * Retrieves the spd data.
     * @param aResource		the resource
     * @param temp		the buffer to receive the data
     * @param end	the position in the buffer
     * @exception CommException	If unable to read the resource.
     */
    public  void getpdaPt(Comm aResource, byte[] temp, int end) 
	throws CommException {
	// Copies the first 18 bytes of the SPD array into temp starting at index end, so temp needs at
	// least end + 18 elements.
	aResource.getBytes(SPD_ARRAY_PRIMARY_INDEX, temp, end, 
			    SPD_ARRAY_PRIMARY_INDEX_LEN);
    }

    /**
     * Retrieves the spd data.
     * @param aResource		the resource
     * @param nKey		the spd key
     * @return			The spd byte for the key.
     * @exception CommException	If unable to read the resource.
     */
    public  byte getpdaPt(Comm aResource, int nKey) 
	throws CommException {

	// nKey is added as a byte index with a stride of 1 (1 * nKey) and is not range-checked against
	// the array length or PDA_SIZE.
	byte value = aResource.getByte(SPD_ARRAY_PRIMARY_INDEX 
					    + (1 * nKey));
	return value;
    }

}

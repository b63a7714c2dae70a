package sun.serengeti.spost;

import sun.serengeti.Comm;
import sun.serengeti.CommException;

/**
 * Platform-specific console buffer offsets.
 */
public class ConsoleBufferOffsets {
    /**
     * Console buffer offsets.
     */
    protected static final int	CONSOLE_BUFFER_HEADER_SIZE	= 44;
    /**
     * Each header field is a 4-byte int read with getInt, so offsets step by 4 from 0 to 40, and
     * 40 + 4 gives the 44-byte header size; adding a field means raising
     * CONSOLE_BUFFER_HEADER_SIZE too.
     */
    protected static final int	MAGIC_OFFSET			=  0;
    protected static final int	VERSION_OFFSET			=  4;
    protected static final int	SIZE_OFFSET			=  8;
    /**
     * The input ring is described by four consecutive ints: begin and end bound the region, and
     * the read and write pointers move within it.
     */
    protected static final int	IN_BEGIN_OFFSET			= 12;
    protected static final int	IN_END_OFFSET			= 16;
    protected static final int	IN_READ_PTR_OFFSET		= 20;
    protected static final int	IN_WRITE_PTR_OFFSET		= 24;
    /**
     * The output ring repeats the input layout 16 bytes further on, so OUT_X_OFFSET is always
     * IN_X_OFFSET + 16.
     */
    protected static final int	OUT_BEGIN_OFFSET		= 28;
    protected static final int	OUT_END_OFFSET			= 32;
    protected static final int	OUT_READ_PTR_OFFSET		= 36;
    protected static final int	OUT_WRITE_PTR_OFFSET		= 40;

    /**
     * Retrieves the cnsram magic number.
     * @param	aResource	The resource.
     * @return			The magic.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramMagic(Comm aResource)
		throws CommException {
	// Offsets are relative to the start of the resource, so aResource must be positioned at the
	// console buffer header and not at some other structure.
	return	(aResource.getInt(MAGIC_OFFSET));
    }

    /**
     * Retrieves the cnsram version.
     * @param	aResource	The resource.
     * @return			The version.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramVersion(Comm aResource)
		throws CommException {
	return	(aResource.getInt(VERSION_OFFSET));
    }

    /**
     * Retrieves the size of the cnsram buffer.
     * @param	aResource	The resource.
     * @return			The cnsram buffer size.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramSize(Comm aResource)
		throws CommException {
	// The value is returned as read, with no check against CONSOLE_BUFFER_HEADER_SIZE or the begin
	// and end fields.
	return	(aResource.getInt(SIZE_OFFSET));
    }

    /**
     * Retrieves the cnsram buffer input beginning address.
     * @param	aResource	The resource.
     * @return			The cnsram buffer input beginning address.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramInBegin(Comm aResource)
		throws CommException {
	return	(aResource.getInt(IN_BEGIN_OFFSET));
    }

    /**
     * Retrieves the cnsram buffer input end address.
     * @param	aResource	The resource.
     * @return			The cnsram buffer input end address.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramInEnd(Comm aResource)
			throws CommException {
	return	(aResource.getInt(IN_END_OFFSET));
    }

    /**
     * Retrieves the cnsram buffer input read pointer.
     * @param	aResource	The resource.
     * @return			The cnsram buffer input read pointer.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramInRdptr(Comm aResource)
			throws CommException {
	// When the read pointer equals the write pointer the ring may be empty; this class only
	// reports the raw values and leaves that comparison to the caller.
	return	(aResource.getInt(IN_READ_PTR_OFFSET));
    }

    /**
     * Retrieves the cnsram buffer input write pointer.
     * @param	aResource	The resource.
     * @return			The cnsram buffer input write pointer.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramInWrptr(Comm aResource)
			throws CommException {
	return	(aResource.getInt(IN_WRITE_PTR_OFFSET));
    }

    /**
     * Retrieves the cnsram buffer output beginning address.
     * @param	aResource	The resource.
     * @return			The cnsram buffer output beginning address.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramOutBegin(Comm aResource)
			throws CommException {
	return	(aResource.getInt(OUT_BEGIN_OFFSET));
    }

    /**
     * Retrieves the cnsram buffer output end address.
     * @param	aResource	The resource.
     * @return			The cnsram buffer output end address.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramOutEnd(Comm aResource)
			throws CommException {
	return	(aResource.getInt(OUT_END_OFFSET));
    }

    /**
     * Retrieves the cnsram buffer output read pointer.
     * @param	aResource	The resource.
     * @return			The cnsram buffer output read pointer.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramOutRdptr(Comm aResource)
			throws CommException {
	return	(aResource.getInt(OUT_READ_PTR_OFFSET));
    }

    /**
     * Retrieves the cnsram buffer output write pointer.
     * @param	aResource	The resource.
     * @return			The cnsram buffer output write pointer.
     * @exception CommException	if unable to read the resource.
     */
    public int getcnsramOutWrptr(Comm aResource) throws CommException {
	// The last header field, ending at byte 44.
	return	(aResource.getInt(OUT_WRITE_PTR_OFFSET));
    }
}

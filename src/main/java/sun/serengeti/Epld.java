package sun.serengeti;

/**
 * Epld base class used by derived EPLD classes.
 *
 */

public abstract class Epld extends NameService
{
    /**
     * Registers are addressed by byte offset through getByte and setByte on this object.
     */
    protected Comm epld;           // interface for communicating to EPLD over for example i2c.
    protected Hpu hpu;             // Hpu associated with a specific Epld

    // This is a board dependent variable.  The following is for an HPU
    // i.e. valid error bits.
    private final short SC_VALID_ERROR_BITS = (short)0xffff;

    /**
     * Every error register read and write is masked with this value; the default keeps all 16
     * bits.
     */
    protected short validBits = SC_VALID_ERROR_BITS ;

    static final short ERROR_MASK = (short)0xffff;   // Typically, bits in EPLD registers are unused.
                                    // use this mask to detect/clear these bits.

    // Define constants used to access the error/mask/first register of a specific domain.
    public static final int PART_A_DOMAIN_0 = 0;
    public static final int PART_A_DOMAIN_1 = 1;
    public static final int PART_B_DOMAIN_0 = 2;
    public static final int PART_B_DOMAIN_1 = 3;

    // Define the offsets which are added to the base address of a specic EPLD
    // to access the error/first/mask data for a given domain.
    public static final int ERROR_BASE      = 0;
    /**
     * FIRST_ERROR_BASE is 16, which lies past the error and mask registers of all four domains at
     * offsets 0-15.
     */
    public static final int ERROR_MASK_BASE = 2;           // Error mask register
    public static final int FIRST_ERROR_BASE= ERROR_MASK_BASE + 14; // first error Register

    public static final int CLOCK_MASK = 0x1e;             // Mask clock error bits
    public static final int CLOCK_ERROR= 0x1f;             // Clock error bits.

    public static final int INTERRUPT = 0x13;            // interrupt register.
    public static final int INTERRUPT_MASK = 0x1;            // interrupt register.


    // abstract methods
    public abstract void prepare() throws FailedHwException;

    // constructor
    public Epld(Comm epld, Hpu hpu)
    {
        this.epld = epld;
        this.hpu = hpu;
    }

    // getHpu() helper method for derived classes to get the hpu associated with the epld.
    public Hpu getHpu()
    {
        return hpu;
    }

    // method to verify the domain parameter is valid. throw IllegalParameterException if not valid
    public static void domainRangeCheck(int domain)
                                 throws IllegalParameterException
    {
        // Valid domains are 0-3; values on either side throw IllegalParameterException.
        if (domain < PART_A_DOMAIN_0)
        {
            String msg = "domain(" + domain + ") < Domain.MIN_DOMAIN";
            throw new IllegalParameterException("Epld.domainRangeCheck: " + msg);

        }
        if (domain > PART_B_DOMAIN_1)
        {
            String msg = "domain(" + domain + ") domain > Domain.MAX_DOMAIN";
            throw new IllegalParameterException("Epld.domainRangeCheck: " + msg);
        }
    }


    // getErrorReg
    // this method reads the error data associated with the specific domain.  If the domain parameter
    // specifies an invalid domain, an IllegalParameterException is thrown.  If the i2c read fails, a CommException
    // is thrown.  Only the valid bits of the register are returned.
    //
    public synchronized short getErrorReg(int offset, int domain) throws CommException,IllegalParameterException
    {
        domainRangeCheck(domain);
        // Each domain's registers are 4 bytes apart, and each register is 2 bytes, high byte then
        // low. Example: the mask of domain 3 is at 2 + 12 = 14 and 15, and the first error of
        // domain 0 is at 16 and 17.
        int errorDataBase = offset + (domain << 2);

        // The two bytes are read separately, and synchronized only orders access through this
        // object. Example: high 0x12 and low 0x34 give 0x1234 before masking.
        byte high = epld.getByte(errorDataBase);
        byte low  = epld.getByte(errorDataBase + 1);

       // Valid bits are Hpu specific and user must know
        return (short)(((short)((high << 8)  | (low & 0xff)) & validBits) );
    }

    public synchronized void setErrorReg(int offset, short error, int domain) throws CommException,IllegalParameterException
    {
        domainRangeCheck(domain);
        int errorDataBase = offset + (domain << 2);

        int errorDataBaseLow = errorDataBase + 1;

       // Valid bits are Hpu specific and user must know
        error = ((short)(error & validBits));

        byte eh = (byte)(error >>> 8);
        byte el = (byte)(error & 0xff);
        // This is a read-modify-write: bits outside validBits keep the register's current value.
        // Example: validBits 0x00FF, current 0xABCD and error 0x1234 write 0xAB34. With the
        // default mask the current bytes are discarded.
        byte halfErrorHigh = epld.getByte(errorDataBase);
        byte halfErrorLow  = epld.getByte(errorDataBaseLow);

        // Keep the current value of the bits that are not valid
        byte ih = (byte)(~validBits >>> 8);
        byte il = (byte)(~validBits & 0xff);

        halfErrorHigh &= ih;
        halfErrorLow  &= il;

        eh = (byte)(halfErrorHigh | eh);
        el = (byte)(halfErrorLow  | el);

        // The high byte is written before the low byte.
        epld.setByte(errorDataBase,eh);
        epld.setByte(errorDataBaseLow,el);

    }

    /**
     * This method reads the error data from the error register of the specified
     * domain.
     *
     * The valid domain bits is constructed and setup for the type of Hpu
     * being controlled; therefore, only bits that are
     * valid are returned.
     *
     * The first available error bit is bit 0;
     *
     * @param domain   indicates which domain will be used to retrieve
     *                 the error register.  An invalid domain causes an
     *                 IllegalParameterException.
     *
     * @return         domain error register
     */
    public short getErrors(int domain) throws CommException,IllegalParameterException
    {
        return (getErrorReg(ERROR_BASE, domain));
    }

    /**
     * This method returns the possibly latched first error
     * if the EPLD is configured to latch first errors.
     *
     */
    public short getFirstError(int domain) throws CommException,IllegalParameterException
    {
        return(getErrorReg( FIRST_ERROR_BASE, domain));
    }

    /**
     * Clears the first error reg.
     *
     */
    public synchronized void clearFirstError(int domain) throws CommException,IllegalParameterException
    {
        // Writes back exactly the latched bits just read, limited to validBits.
        short firstError = getFirstError(domain);

        setErrorReg(FIRST_ERROR_BASE, firstError, domain);
    }

    /**
     * This method returns the appropriate domain's Error Mask
     * value.
     */
    public short getErrorMask(int domain) throws CommException,IllegalParameterException
    {
        return (getErrorReg(  ERROR_MASK_BASE, domain));
    }


    public synchronized void setErrorMask(int domain, short mask) throws CommException, IllegalParameterException
    {
        setErrorReg(  ERROR_MASK_BASE, mask, domain);
    }

    /**
     * This method will set error mask bits for the indicated domain.
     *
     * It does not affect other bits.
     *
     * The value specified sets the bits high
     *
     * @param domain        the integer that indicates which domain is
     *                      being accessed.
     *
     * @param errorMaskBits the value used to determine which Error Mask
     *                      bits are to be set.
     *
     */
    public synchronized void setErrorMaskBits(int domain, short errorMaskBits)
    throws CommException, IllegalParameterException
    {
        // This read-modify-write runs under this object's lock; the nested synchronized calls
        // reenter the same lock.
        setErrorMask(domain, (short)(getErrorMask(domain) | errorMaskBits));
    }


    /**
     * This method will clear specified error mask bits in
     * the indicated domain.
     *
     * It does not affect other bits.
     *
     * @param domain        the integer that indicates which domain is
     *                      being accessed.
     *
     * @param errorMaskBits the value used to determine which Error Mask
     *                      bits are to be unset.
     *
     */
    public synchronized void clearErrorMaskBits(int domain, short errorMaskBits)
    throws CommException, IllegalParameterException
    {
        setErrorMask(domain, (short)(getErrorMask(domain) & ~errorMaskBits));
    }

    /**
     * This method reads the error bits which indicate
     * that the master domain has exceeded its clock
     * jitter threshold.
     * The primary reason this method is provided is to
     * prevent the user from having to know which bits
     * of the clock error register indicate this condition.
     *
     */
    public byte getClockErrors() throws CommException
    {
        // Only bits 0-1 of the clock error register are reported.
        return((byte)(epld.getByte(CLOCK_ERROR) & 0x03));
    }

    /**
     * This method reads the error mask bits which indicate
     * that the master domain has exceeded its clock
     * jitter threshold.
     * The primary reason this method is provided is to
     * prevent the user from having to know which bits
     * of the clock error mask register indicate this condition.
     *
     */
    public byte getClockMask() throws CommException
    {
        return((byte)(epld.getByte(CLOCK_MASK) & 0x03));
    }

    /**
     * This method sets the error mask bits for the
     * master domain clock jitter threshold errors.
     * The primary reason this method is provided is to
     * prevent the user from having to know which bits
     * of the clock error mask register indicate this condition.
     *
     */
    public synchronized void setClockMaskBits(byte clockErrors) throws CommException
    {
        // Bits 2-7 are kept from the register, and bits 0-1 become the old bits OR the new ones.
        // Example: register 0x5D with 0x02 writes 0x5F.
        byte curMask =  (byte)(epld.getByte(CLOCK_MASK) & ~0x03);      // unused bits keep their current value
        clockErrors  &= 0x03;
        epld.setByte(CLOCK_MASK,(byte)(getClockMask() | clockErrors | curMask));
    }

    /**
     * This method will clear the error mask bits for the
     * master domain clock jitter threshold errors.  NOTE: this
     * method doesn't actually clear the error bits rather it
     * just sets the error mask bits to 0.
     * The primary reason this method is provided is to
     * prevent the user from having to know which bits
     * of the clock error mask register indicate this condition.
     *
     */
    public synchronized void clearClockMaskBits(byte clockErrors) throws CommException
    {
        byte curMask =  (byte)(epld.getByte(CLOCK_MASK) & ~0x03);      // unused bits keep their current value
        clockErrors  &= 0x03;
        // & binds tighter than |, so only bits 0-1 can be cleared. Example: register 0x5F with
        // 0x01 writes 0x5E.
        epld.setByte(CLOCK_MASK,(byte)(getClockMask() & ~clockErrors | curMask));
    }


    /** printError()
     * This helper method will log the supplied error message.
     */
    protected void printError(String error)
    {
        // hpu must be non-null; when there is no domain, the error goes to the chassis log.
        Domain d = hpu.getDomain();

        if (d != null)
            d.logErrorSC(error);
        else
            Chassis.logErrorSC(error);

    }
}

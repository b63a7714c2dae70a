package sun.serengeti;

import sun.serengeti.text.Msg;

public class SystemEpld extends Epld
{
    /*
     * The error string for a system epld must include the name
     * of the device (asic). We need to provide these names in
     * a list, one for each bit in the FirstError register.
     */
    private static SystemEpld theSystemEpld;

    /**
     * Entry i names the device for bit i of the error register, so the order must match the
     * hardware bit layout.
     */
    private static final String[] devName = { "RP3", 
        "SB3", "SB4", "SB5", 
        "IB8", "IB9",  "SBBC", "CBH",   // CBH - don't have error alerts
        "RP2",
        "SB0", "SB1", "SB2", 
        "IB6", "IB7",
        "RP0", "RP1" 
    };

    /*
     * Note the corresponding mask value for each device.
     */
    private static final int[] maskValues = { 0x2000,     // RP3
            0x8, 0x10, 0x20, // SB3, SB4, SB5
            0x100, 0x200, // IB8, IB9
            0, 0, // SBBC, CBH - don't have error alerts
            0x1000, // RP2
            0x1, 0x2, 0x4, // SB0, SB1, SB2
            0x40, 0x80, // IB6, IB7
            0x400, 0x800
    }; // RP0, RP1   

    /*
     * The CBH and SBBC ASICs do not have error alerts
     * so the corresponding bits in the error mask
     * must always be set.
     */
    private static final short CBH_MASK = 0x80;

    private static final short SBBC_MASK = 0x40;

    public static SystemEpld getInstance() {
        return theSystemEpld;
    }

    /**
     * The last instance built becomes the one returned by getInstance, which is null until one is
     * built.
     */
    public SystemEpld(Comm chan, Hpu owner) {
        super(chan, owner);
        theSystemEpld = this;
    }

    /**
     * Masks all errors in every domain.
     */
    public void prepare() throws FailedHwException {
        try {
            // All four domains get every mask bit set; a communication failure is reported as
            // FailedHwException.
            for (int i = 0; i < 4; i++) {
                setErrorMask(i, (short) 0xffff);
            }
        } catch (CommException e) {
            throw new FailedHwException("SystemEpld.prepare: " + e);
        }
    }

    /*
     * Generate an error string describing this error condition. Be sure to
     * include location information in the error string, for example which
     * domain and which asic is affected.
     */
    public static String decodeErrors(int domain, short error, boolean firstError) {
        StringBuffer errorString = new StringBuffer();

        if (firstError) 
            errorString.append("FirstError[0x"); 
        else 
            errorString.append("Error[0x");
            
        // For example domain 2 with error 0x0009 gives "Error[0x2] : 0x0009" followed by lines for
        // RP3 and SB4.
        errorString.append(Integer.toHexString(domain)).append("] : 0x");
        errorString.append(Format.padx(4, error)).append(Msg.eol);

        /*
         * Create an individual error string for each asic which encountered
         * this error.
         */
        for (int i = 0; i < devName.length; i++) {
            // Only the low devName.length bits are checked, so higher bits in the value are never
            // reported.
            if ((error & (1 << i)) != 0) {
                errorString.append("            ").append(devName[i]);
                errorString.append(" encountered the first error");
                errorString.append(Msg.eol);
            }
        }

        return errorString.toString();
    }

    /*
     * Returns the combined mask bits for every asic whose bit is set
     * in the given value.
     */

    public static int getMask(short asicId) {
        // For example asicId 0x0003 sets bits for RP3 and SB3 and gives 0x2000 | 0x8 = 0x2008; the
        // SBBC and CBH positions add nothing.
        int maskBits = 0;
        for (int i = 0; i < maskValues.length; i++) {
            if ((asicId & (1 << i)) != 0)
                maskBits |= (maskValues[i]);
        }
        return maskBits;
    }

    /*
     * We need to override this method so that we can force certain mask bits to
     * be set.
     */
    public void setErrorMaskBits(int domain, short errorMaskBits)
            throws CommException, IllegalParameterException {
        /*
         * Force the SBBC and CBH bits to be set. The CBH
         * and SBBC asics do not have error alerts and the corresponding bits in
         * the error mask must always be set.
         */
        super.setErrorMaskBits(domain, (short) (SBBC_MASK | CBH_MASK | errorMaskBits));
    }
}

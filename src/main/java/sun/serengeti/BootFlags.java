package sun.serengeti;

/**
 * The BootFlags object can be used to set boot  configuration variables
 *      of the system.
 **/

public class BootFlags
{
    /**
     * The two low bits hold the diag level 0..3, and the flags above them are single bits.
     */
    public static final int DIAGLEVEL0 = 0;
    public static final int DIAGLEVEL1 = 0x1;
    public static final int DIAGLEVEL2 = 0x2;
    public static final int DIAGLEVEL3 = 0x3;
    public static final int ENABLE_POST = 0x4;
    public static final int ENABLE_AUTOBOOT = 0x8;
    public static final int ENABLE_SHELLKEYS = 0x10;
    public static final int MANUFACTURING_MODE = 0x20;
    public static final int MAINTENANCE_MODE = 0x40;
    public static final int AUTO_FLASH = 0x80;
    public static final int SC_FAILOVER_LOOP = 0x100;
    public static final int SC_REBOOT_LOOP = 0x200;
    private static final int ENABLE_PERFORMANCE = 0x400;

    private static final int FAILED = -1; // return code from set function

    // names of the post levels
    public static final String NAMEOFF = "off";
    public static final String NAMEON = "on";
    public static final String NAMEDIAGLEVEL0 = "quick";
    public static final String NAMEDIAGLEVEL1 = "min";
    public static final String NAMEDIAGLEVEL2 = "med";
    public static final String NAMEDIAGLEVEL3 = "max";

    // Possible u_int arg values to setPostLevel
    public static final int LEVEL_OFF = 0;
    public static final int LEVEL_MIN = 1;
    public static final int LEVEL_MAX = 3;
   
   
    /**
     * Bit 31 is set aside and is not used by any method here.
     */
    private static final int RESERVED = (0x1 << 31);
    public static final int DEFAULT = (ENABLE_POST | ENABLE_AUTOBOOT |
                                       DIAGLEVEL1);

    /**
     * Gets the bootflag configuration variable from TOD SRAM.
     *      Returns DEFAULT if it cannot be read.
     **/
    public static int getBootFlags()
    {
        int flags = DEFAULT;

        try {
            // If the SRAM entry is missing or unreadable, the value falls back to DEFAULT, which
            // is 0x4 | 0x8 | 0x1 = 0xD.
            flags = readBootFlags();
        } catch (CommException|InterruptedException ce) {
            // use default value
            if (ce instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
	}
        return flags;
    }

    /**
     * Reads the bootflag configuration variable, passing read failures on to the caller.
     **/
    private static int readBootFlags() throws CommException, InterruptedException
    {
        Comm scomm = TodSram.getInstance().getSramComm(TodSramToc.BOOTFLG);
        return (scomm != null) ? scomm.getInt(0) : DEFAULT;
    }

    /**
     * Sets the bootflag configuration variable in TOD SRAM.
     *      Returns the previous flags, or -1 on failure.
     **/
    public static int setBootFlags(int flags)
    {
        // The value read here is what is returned on success. If that read failed, it is DEFAULT
        // rather than the true previous value.
        int retval = getBootFlags();

        Sram nvram = TodSram.getInstance();

        try {
            Comm scomm = nvram.getSramComm(TodSramToc.BOOTFLG);
            if (scomm != null) {
                scomm.setInt(0, flags);
            } else
                retval = FAILED;
        } catch (CommException|InterruptedException ce) {
            retval = FAILED;
	}

        return retval;
    }

    /**
     * Get the Power On Self Test strength.
     *
     * @return   "quick" quick memory access test value written to TOD 
     *      SRAM.
     *      <p>
     *
     *          "max" max memory access test value written to TOD SRAM.
     *
     *      </p>
     *          "min" default memory access test value written to TOD 
     *      SRAM.
     *      <p>
     *
     *          "med" med memory access test value written to TOD SRAM.
     *
     *      </p>
     *          "on" entire bootflag variable does not indicate that post
     *      is on or off.
     *      <p>
     *
     *          "off" if POST is disabled
     *
     *      </p>
     **/
    public static String getPostLevel()
    {
        int mask = 0x3;

        int result = getBootFlags();
        int tmp;
        String strval;

        // Check for Enabled
        if ((result & ENABLE_POST) != 0) {
            // Every value of the two bits matches a level, so "on" is never returned.
            tmp = result & mask;
            if (tmp == DIAGLEVEL0) {
                strval = NAMEDIAGLEVEL0;
            } else if (tmp == DIAGLEVEL1) {
                strval = NAMEDIAGLEVEL1;
            } else if (tmp == DIAGLEVEL2) {
                strval = NAMEDIAGLEVEL2;
            } else if (tmp == DIAGLEVEL3) {
                strval = NAMEDIAGLEVEL3;
            } else {
                strval = NAMEON;
            }
        } else {
            strval = NAMEOFF;
        }
        return strval;
    }

    /**
     * Set the Power On Self Test strength.
     *
     * @param    level a power on self test level to set. One of :
     *                  BootFlags.LEVEL_OFF, BootFlags.LEVEL_MIN,
     *                  BootFlags.LEVEL_MAX
     * @return boolean status  returns status; true if setPostLevel is
     *      successful.
     *      <p>
     *
     *          3 max memory access test will be written to TOD SRAM.
     *      The test will take more time than the default
     *
     *      </p>
     *          1 min memory access test will be written to TOD SRAM.
     *      This is also the default.
     *      <p>
     *
     *          0 no post will be run during reboot
     *
     * </p>
     **/
    public static boolean setPostLevel(int level)
    {
	// clear post enable and diag level bits
	int mask = ~(ENABLE_POST | DIAGLEVEL0 | DIAGLEVEL1 | DIAGLEVEL2 | DIAGLEVEL3);
	boolean retval = false;

	// enable POST if level is 1 or 3
        int intval;
        try {
            intval = readBootFlags();
        } catch (CommException|InterruptedException ce) {
            if (ce instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
        intval = intval & mask;

        switch (level) {
            case LEVEL_MIN:
                intval = intval | ENABLE_POST | DIAGLEVEL1;
                break;
            case LEVEL_MAX:
                intval = intval | ENABLE_POST | DIAGLEVEL3;
                break;
            case LEVEL_OFF:
                break;
            default:
                // An unknown level returns before anything is written, so the stored flags stay
                // unchanged.
                return false;

	}

        if (setBootFlags(intval) != FAILED) {
            retval = true;
	}

	return retval;
    }

    /**
     * Check whether the system is in manufacturing mode.
     *
     * @return boolean true if manufacturing mode is enabled otherwise
     *      false.
     **/
    public static boolean isManufacturingMode()
    {
        return ((getBootFlags() & MANUFACTURING_MODE) != 0);
    }

    /**
     * Check whether the system is in maintenance mode.
     *
     * @return boolean true if maintenance mode is enabled otherwise
     *      false.
     **/
    public static boolean isMaintenanceMode()
    {
        return ((getBootFlags() & MAINTENANCE_MODE) != 0);
    }

    /**
     * Check whether the system is in auto flash mode.
     *
     * @return boolean true if auto flash is enabled otherwise false.
     **/
    public static boolean isAutoFlash()
    {
        return ((getBootFlags() & AUTO_FLASH) != 0);
    }

    /**
     * Check whether the SC is in a failover loop.
     *
     * @return boolean true if sc is in a failover loop otherwise false
     **/
    public static boolean isScFailoverLoop()
    {
        return ((getBootFlags() & SC_FAILOVER_LOOP) != 0);
    }

    /**
     * Check whether the SC is in a reboot loop.
     *
     * @return boolean true if sc is in a reboot loop otherwise false
     **/
    public static boolean isScRebootLoop()
    {
        return ((getBootFlags() & SC_REBOOT_LOOP) != 0);
    }

    /**
     * Set manufacturing mode
     *
     * @param enable true to enable manufacturing mode
     * @return true iff success
     **/
    public static boolean setManufacturingMode(boolean enable)
    {
        return setMode(MANUFACTURING_MODE, enable);
    }

    /**
     * Set maintenance mode
     *
     * @param enable true to enable maintenance mode
     * @return true iff success
     **/
    public static boolean setMaintenanceMode(boolean enable)
    {
        return setMode(MAINTENANCE_MODE, enable);
    }

    /**
     * Set autoflash mode
     *
     * @param enable true to enable autoflash mode
     * @return true iff success
     **/
    public static boolean setAutoFlash(boolean enable)
    {
        return setMode(AUTO_FLASH, enable);
    }

    /**
     * This method sets or clears a boot mode specified by the mask in
     * the bootflags value.
     *
     * @param mask the mode to set
     * @param mode mode on/off
     * @return true iff success
     **/
    private static boolean setMode(int mask, boolean mode)
    {
        // This read-modify-write is not atomic. A concurrent setter between the read and the write
        // can lose its change.
        int tmp;
        try {
            tmp = readBootFlags();
        } catch (CommException|InterruptedException ce) {
            if (ce instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
        if (mode) {
            tmp |= mask;
        } else {
            tmp &= ~mask;
        }

        return (setBootFlags(tmp) != FAILED);
    }

    /**
     * Check whether system is in maintenance mode
     *
     * @return boolean true if maintenance mode is enabled
     **/
    public static boolean getMaintenanceMode()
    {
        return ((getBootFlags() & MAINTENANCE_MODE) != 0);
    }

    /**
     * Turn on domain for performance diagnostics
     *
     * @return boolean true iff success
     **/
    public static boolean setPerfTool(boolean enable)
    {
        return setMode(ENABLE_PERFORMANCE, enable);
    }

    /**
     * see if system is setup for performance diagnostics
     *
     * @return boolean true if performance diagnostics are enabled
     **/
    public static boolean isPerfTool()
    {
        return ((getBootFlags() & ENABLE_PERFORMANCE) != 0);
    }
}

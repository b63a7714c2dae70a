package sun.serengeti.vxworks;

/**
 * Allows read only access to the VxWorks Environment variable for manufacturing mode.
 */

public class ManufacturingMode {
    /**
     * This field is public and not final, so any caller can change it.
     */
    public static int MANUFACTURING_OPS = 1;

    /**
     * Get the Manufacturing Mode vxWorks environment variable 
     * @return manufacturing mode value (0 is default mode|normal mode).
     */
    public static native int getManufacturingMode();

}

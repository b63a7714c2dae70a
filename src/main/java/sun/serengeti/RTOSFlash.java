package sun.serengeti;

/**
 * This class defines methods for reading/writing to RTOS
 * Flash on the System Controller.
 */

public class RTOSFlash extends FlashProm {

    /**
     * Base address passed to the single instance and kept in the inherited baseAddr field.
     */
    private static final int RTOS_FLASH_BASE = (0x20000000);

    /**
     * Created eagerly when the class loads. The private constructor means this is the only
     * instance.
     */
    private static RTOSFlash instance = new RTOSFlash(RTOS_FLASH_BASE);

    /**
     * Constructor.
     *
     * @param baseAddr base address of this flash
     */
    private RTOSFlash(int baseAddr) {
	this.baseAddr = baseAddr;
    }

    /**
     * Returns the static instance of this class.
     *
     * @return instance of RTOSFlash
     */
    public static RTOSFlash getInstance() {
	return instance;
    }

    /**
     * Gets the Safari Type for the RTOS Flash.
     *
     * @return safari type for RTOS PROM
     */
    public int getSafariType() {
	// Fixed Safari type used for this flash.
	return 3;
    }
}

package sun.serengeti.jtag;

/**
 * Scan Chain Data base for Vanilla JTAG
 *
 */

public class Device03e5d extends JtagDB {

    protected final static int ID_CODE = 0;
    protected final static int HIGHZ_CODE = 0;

    protected Device03e5d() {

	// No need to fill in the fields
        chains = null;
        // There are no chains or registers, so code using this database must allow chains and regs
        // to be null.
        regs = null;

        irLen  = 18;
	highzCode = HIGHZ_CODE;

        vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
}

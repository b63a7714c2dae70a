package sun.serengeti.errors;

import sun.serengeti.Epld;
import sun.serengeti.SystemEpld;

/**
 * This class defines a ErrorControlBlock that allow us to store specific errors.
 */
public class SystemEpldECB extends ErrorControlBlock {

    public Epld epld;

    /**
     * epld must be non-null, since hwName is read from it at once. These blocks are always
     * displayable.
     */
    public SystemEpldECB(ErrorDescriptor ed, Epld epld) {
        super(ed);
        this.epld = epld;
        hwName = epld.hwPathname(false);
        displayable = true;
    }

    /**
     * Returns the String represenation of the error.
     */
    public String display() {
        // Both methods cast error to EpldError, so any other error type throws ClassCastException.
        StringBuffer info = new StringBuffer();
        info.append(getPrefix());
        info.append(SystemEpld.decodeErrors(((EpldError) error).reg, ((EpldError) error).val, true));
        return info.toString();
    }

    public int getMask() {
        return SystemEpld.getMask(((EpldError) error).val);
    }

}

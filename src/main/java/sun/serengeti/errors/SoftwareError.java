package sun.serengeti.errors;

/**
 * SoftwareError is a RuntimeException signalling a software fault.
 */
public class SoftwareError extends RuntimeException {
    /**
     * The message goes unchanged to RuntimeException and is returned by getMessage.
     */
    public SoftwareError(String s) {
        super(s);
    }
}

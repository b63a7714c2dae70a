package sun.serengeti;

/**
 * Used to indicate that a FaultInjector cannot be installed because its
 * trigger condition is illegal.
 */
public class IllegalTriggerException
extends IllegalArgumentException {

    /**
     * Constructs a new IllegalTriggerException.
     */
    public IllegalTriggerException(FaultInjector f, String msg) {
        // Calls f.getName() while building the message, so a null FaultInjector throws
        // NullPointerException in its place.
        super("ERROR: Illegal trigger condition for fault \"" + f.getName() +
              "\": " + msg);
    }
}

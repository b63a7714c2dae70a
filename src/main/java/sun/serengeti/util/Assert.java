// Checks of conditions the code relies on; a false one throws IllegalStateException.
package sun.serengeti.util;

public class Assert {
    /**
     * Throws IllegalStateException rather than AssertionError, so the check runs whether or not
     * -ea is set.
     */
    public static void assert_(boolean condition) {
        if (!condition)
            throw new IllegalStateException("Assertion failed");
    }

    public static void assert__2(boolean condition, Object message) {
        if (!condition)
            throw new IllegalStateException("Assertion failed: " + message);
    }
}

/*
 * Carries an error code, a message and an optional index in an unchecked exception. The
 * constructors do not reject a code they will not accept; they record SOFTWARE_FAILURE with a
 * fixed message instead.
 */
package sun.serengeti.errors;

/**
 * ScappError is a descendent of RuntimeException, to be thrown when a 
 * internal error has been discovered within the ScApp environment.
 */
public class ScappError extends RuntimeException {

    static private final int MAX_VALUE = 4;

    public static final int CANNOT_COMPLETE = 0;
    public static final int ACCESS_FAILURE = 1;
    public static final int BAD_PARAMETER = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int SOFTWARE_FAILURE = 4;

    public int messageCode;
    public String errorString = "No error string given";
    public int index = -1;

    public ScappError(int code) {
        // Accepted codes run from 0 to MAX_VALUE. Anything else, such as 7 or -1, is stored as
        // SOFTWARE_FAILURE, so construction itself never throws.
        if (code > MAX_VALUE || code < 0) {
            messageCode = SOFTWARE_FAILURE;
            errorString = "Invalid parameter to construct ScappError";
        } else {
            messageCode = code;
        }
    }

    public ScappError(int code, String errorString) {
        if (code > MAX_VALUE || code < 0) {
            messageCode = SOFTWARE_FAILURE;
            this.errorString = "Invalid parameter to construct ScappError";
        } else {
            messageCode = code;
            if (errorString != null) {
                this.errorString = errorString;
            }
        }
    }

    public ScappError(int code, int index, String errorString) {
        // Only the two parameter codes may carry an index. Any other code, even a valid one like
        // ACCESS_FAILURE, becomes SOFTWARE_FAILURE and index stays -1.
        if (code != BAD_PARAMETER && code != INVALID_PARAMETER) {
            messageCode = SOFTWARE_FAILURE;
            this.errorString = "Invalid parameter to construct ScappError";
        } else {
            messageCode = code;
            this.index = index;
            if (errorString != null) {
                this.errorString = errorString;
            }
        }
    }

    public String getMessage() {
        // Appends the code in parentheses; for example, code 2 with "bad slot" gives "bad slot
        // (2)".
        return (new StringBuffer().append(errorString).append(" (").append(messageCode).append(")").toString());
    }

}

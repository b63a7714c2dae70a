/*
 * A RemoteException that names the variables whose values were rejected. The single-name
 * constructor stores its name as a one-element array.
 */
package sun.serengeti;

import java.rmi.RemoteException;

public class InvalidNvciValueException extends RemoteException {
    private String[] names;

    public InvalidNvciValueException(String[] variableName,
	String message) {
        super(message);
        names = variableName;
    }

    public InvalidNvciValueException(String variableName,
	String message) {
        super(message);
        names = new String[1];
        names[0] = variableName;
    }

    public String[] variableNames() {
        return names;
    }
}

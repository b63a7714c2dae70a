package sun.serengeti.cli;

/**
 * Thrown during parsing to indicate a syntax error in an argument to
 * a command.
 * 
 */
class ArgumentSyntaxException extends Exception {

    /**
     * Shared prefix so every syntax error message starts with the same text.
     */
    private final static String basicMessage = "Syntax error in argument";
    
    /**
     * The field that contains the syntax error, if known.
     */
    String argument;
    
    /**
     * Leaves argument null when the failing field is not known.
     */
    ArgumentSyntaxException() {
	super(basicMessage);
    }
    
    /**
     * Construct an ArgumentSyntaxException and set its detail
     * message to indicate that the argument <tt>arg</tt> contains
     * a syntax error.
     *
     * @param arg argument with the syntax error
     */
    ArgumentSyntaxException(String arg) {
	// Example: arg "foo" gives the message "Syntax error in argument: foo" and argument "foo".
	this(basicMessage + ": " + arg, arg);
    }
    
    /**
     * Construct an ArgumentSyntaxException with a given detail message
     * and the given argument name.
     *
     * @param message the detail message
     * @param arg argument with the syntax error
     */
    protected ArgumentSyntaxException(String message, String arg) {
	// Subclasses can supply their own wording while still recording which argument failed.
	super(message);
	argument = arg;
    }
}

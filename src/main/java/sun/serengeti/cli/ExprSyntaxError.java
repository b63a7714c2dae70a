package sun.serengeti.cli;

/**
 *  This exception is a subclass of ArgumentSyntaxException to include
 *  context for error messages that should be displayed to the user.
 */

class ExprSyntaxError extends ArgumentSyntaxException {

    //
    //  Use if we can't be any more specific
    //

    private static final String basicMessage =
            "Not a valid expression";

    /**
     * Carries the given detail text to be shown to the user.
     */
    ExprSyntaxError( String info )  {
        super( info );
    }

    /**
     * Used when nothing more specific can be said; the message is then the generic "Not a valid
     * expression".
     */
    ExprSyntaxError()       {
        super( basicMessage, null );
    }
}

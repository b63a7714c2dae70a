/*
 * Signals an integer argument that failed to parse, recording the base it was checked against; the
 * two-argument form builds a message naming base and argument.
 */
package sun.serengeti.cli;

class NumberSyntaxError extends ArgumentSyntaxException {
    private static final String basicMessage = "Not a valid integer";
    int base;

    NumberSyntaxError() {
        super(basicMessage, (String)null);
    }

    NumberSyntaxError(String argument, int base) {
        this("Not a valid integer in base " + base + ": " + argument,
             argument, base);
    }

    protected NumberSyntaxError(String message, String argument, int base) {
        super(message, argument);
        this.base = base;
    }
}

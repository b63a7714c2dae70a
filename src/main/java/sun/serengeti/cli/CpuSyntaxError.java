package sun.serengeti.cli;

/**
 * CpuSyntaxError - Syntax error in CPU identifier.
 *
 **/
class CpuSyntaxError extends ArgumentSyntaxException {
  /**
   * Constructors.
   **/
  private static final String basicMessage = "Not a valid cpu specification";

  /**
   * A null consolidation string means there is no offending text to group this error by.
   */
  CpuSyntaxError() {
    super(basicMessage, null);  // String msg, String consolidationStr
  }

  CpuSyntaxError(String text) {
    super("Bad cpu specification: " + text, text);  // String msg, String consolidationStr
  }

  /**
   * parsedPart names the field that failed, for example "cpu board", and goes only into the
   * message; the key is the raw token.
   */
  CpuSyntaxError(String text, String parsedPart) {
    super("Bad " + parsedPart + " in cpu spec: " + text, text);  // String msg, String consolidationStr
  }
}

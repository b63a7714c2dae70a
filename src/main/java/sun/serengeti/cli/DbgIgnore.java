/*
 * Disables breakpoints through the session's ignoreBreakpoint, either at parsed address
 * expressions or at the current disassembly address. Each failure is printed and does not stop the
 * command.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.TargetException;
import sun.serengeti.lpostdb.DebugSession;

class DbgIgnore extends DbgCmd {

  /**
   * Ignore (disable) an instruction breakpoint.
   **/
  int invoke(String[] args) throws IOException {
    DebugSession s = DebugSession.getInstance();
    int optchar;

    GetOpt go = new GetOpt("h?");
    if ((optchar = go.getOpt(args)) != -1) {
      switch (optchar) {
	case 'h':
	case '?':
	  help(true);
	  return Constants.RETURN_STATUS_OK;
	default:
	  usage();
	  return Constants.RETURN_STATUS_INVALID_OPTION;
      }
    }

    if (args.length != 1) {
      // Ignore breakpoint at each address
      for (int i = go.optind; i < args.length; i++) {
        try {
          // A parse error on one address is reported, and the remaining addresses are still tried.
          tryIgnore(s, parseExpr(args[i]));
        } catch (ExprSyntaxError e) {
          println("Address parse error: " + e.getMessage());
        }
      }
    } else {
      // Ignore breakpoint at current instruction
      tryIgnore(s, s.disAddress);
    }
    return Constants.RETURN_STATUS_OK;
  }


  /**
   * A TargetException from the session is caught and printed, so one failed address never aborts
   * the command.
   */
  private void tryIgnore(DebugSession s, long addr) throws IOException {
    try {
      s.ignoreBreakpoint(addr);
      println("ignoring breakpoint at " + Long.toHexString(addr));
    } catch (TargetException e) {
      println("Can't ignore breakpoint: " + e.getMessage());
    }
  }

}

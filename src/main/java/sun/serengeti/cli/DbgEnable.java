/*
 * Re-enables breakpoints, either at each address expression given or, with no arguments, at the
 * session's current disassembly address. Each failure is printed per address, and the command
 * still returns OK.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.TargetException;
import sun.serengeti.lpostdb.DebugSession;

class DbgEnable extends DbgCmd {

  /**
   * Re-enable a breakpoint location.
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

    if (args.length != go.optind) {
      // Re-enable the breakpoint at the addresses
      for (int i = go.optind; i < args.length; i++)
        try {
          tryEnable(s, parseExpr(args[i]));
        } catch (ExprSyntaxError e) {
          println("Address parse error: " + e.getMessage());
        } catch (NullPointerException e) {
	  println("Invaild break point: " + args[i]);
	} 
    } else {
      // re-enable the beakpoint at the current instruction
      tryEnable(s, s.disAddress);
    }
    return Constants.RETURN_STATUS_OK;
  }

  private void tryEnable(DebugSession s, long addr) throws IOException {
    try {
      s.enableBreakpoint(addr);
      // The address is echoed in hex so it can be compared with the input expression.
      println("enabled breakpoint at " + Long.toHexString(addr));
    } catch (TargetException e) {
      println("Can't enable breakpoint: " + e.getMessage());
    }
  }

}

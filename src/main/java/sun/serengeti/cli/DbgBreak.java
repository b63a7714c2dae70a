package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.MemoryWriteProtected;
import sun.debugger.TargetException;
import sun.serengeti.lpostdb.DebugSession;

/**
 * The options string is "ish?", so GetOpt hands back -i and -s as well as the help options.
 */
class DbgBreak extends DbgCmd {

  /**
   * Create (enable) an instruction breakpoint.
   **/
  int invoke(String[] args) throws IOException {
    DebugSession s = DebugSession.getInstance();
    char bpmode = ' ';
    int optchar;
    GetOpt go = new GetOpt("ish?");

    while ((optchar = go.getOpt(args)) != -1) {
      switch (optchar) {
	case 'i':
	case 's':
	  // Only one of -i or -s may be given; a second mode letter, even the same one, is rejected.
	  if (bpmode != ' ') {
	    println("Options -i and -s are mutually exclusive");
	    return Constants.RETURN_STATUS_INVALID_OPTION;
	  }
	  bpmode = (char)optchar;
	  break;
	case 'h':
	case '?':
	  help(true);
	  return Constants.RETURN_STATUS_OK;
	default:
	  usage();
	  return Constants.RETURN_STATUS_INVALID_OPTION;
      }
    }

    // With no address arguments, the breakpoint goes on the current disassembly address.
    if (go.optind == args.length) {
      // Breakpoint current instruction
      tryBreakpoint(s, s.disAddress, bpmode);
    } else {
      // Parse breakpoint for exprs
      for (int i = go.optind; i < args.length; i++) {
        try {
	  // A bad expression is reported and skipped, and the remaining addresses are still tried.
	  tryBreakpoint(s, parseExpr(args[i]), bpmode);
	} catch (ExprSyntaxError e) {
	  println("Address parse error: " + e.getMessage());
	}
      }
    }
    return Constants.RETURN_STATUS_OK;
  }


  /**
   * Mode ' ' tries a normal breakpoint first and falls back to an instruction breakpoint when the
   * memory is write-protected.
   */
  private void tryBreakpoint(DebugSession s, long addr, char mode) throws IOException {
    try {
      if (mode == ' ') {
        try {
          s.addBreakpoint(addr);        // Attempt to add a normal breakpoint.
        } catch (MemoryWriteProtected e) {
          s.addIBreakpoint(addr);
        }
      }
      else if (mode == 'i')
        s.addIBreakpoint(addr);
      else if (mode == 's')
        s.addSRBreakpoint(addr);
      println("breakpoint set");
    } catch (TargetException e) {
      println("Can't set breakpoint: " + e.getMessage());
    }
  }

}

/*
 * Runs the debugger self-test on one cpu. It accepts a single cpu argument, parses it with
 * parseCpu, makes it the session's focus cpu, then calls debugTest. A bad cpu name prints the
 * parse message and returns an error status without running the test.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

/**
 * Run the debugger test on the target <cpu>.
 **/
class DbgDebugTest extends DbgCmd {

  int invoke(String[] args) throws IOException {
    DebugSession s = DebugSession.getInstance();
    int cpu, optchar;

    GetOpt go = new GetOpt("h?");
    // Only the first option is examined, and any option ends the command.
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

    if (args.length - go.optind != 1) {
      println(Msg.getMessage("share.wrongArg"));
      usage();
      return Constants.RETURN_STATUS_INVALID_ARGUMENT;
    }

    try {
      cpu = parseCpu(args[go.optind]);
      // Splits the agent id back into board, sbbc and port: 11 becomes board 2, sbbc 1, port 1.
      s.setFocusCpu(cpu >> 2, cpu >> 1 & 1, cpu & 1);
    } catch (CpuSyntaxError e) {
      println(e.getMessage());
      return Constants.RETURN_STATUS_ERROR;
    }

    s.debugTest();
    return Constants.RETURN_STATUS_OK;
  }

}

/*
 * Sets the session's focus cpu from exactly one cpu name. parseCpu yields the agent id, and
 * setFocusCpu receives it split into board, sbbc and port. A name that does not parse prints the
 * error and returns an error status.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

/**
 * Set the current cpu/thread.
 * A diagnostic tool for the CAT and LPOST developers.
 *
 **/
class DbgFocus extends DbgCmd {

  int invoke(String[] args) throws IOException {
    DebugSession s = DebugSession.getInstance();
    int cpu, optchar;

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

    if (args.length - go.optind != 1) {
      println(Msg.getMessage("share.wrongArg"));
      usage();
      return Constants.RETURN_STATUS_INVALID_ARGUMENT;
    }

    try {
      cpu = parseCpu(args[go.optind]);
      // The low bit is the port, the next bit is the sbbc, and the rest is the board: agent 6
      // gives 1, 1, 0.
      s.setFocusCpu(cpu >> 2, cpu >> 1 & 1, cpu & 1);
    } catch (CpuSyntaxError e) {
	println(e.getMessage());
        return Constants.RETURN_STATUS_ERROR;
    }
    return Constants.RETURN_STATUS_OK;
  }

}

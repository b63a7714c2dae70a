/*
 * Lists the session's debug events. The command takes only help options and no arguments, and it
 * prints the list through the session's listEvents.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

class DbgList extends DbgCmd {

  /**
   * List breakpoints.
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
      println(Msg.getMessage("share.noArg"));
      usage();
      return Constants.RETURN_STATUS_INVALID_ARGUMENT;
    }

    // Output is produced by the session rather than by this command's println.
    s.listEvents();
    return Constants.RETURN_STATUS_OK;
  }

}

package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

/**
 * Show or set the current frame for stack traversal.
 **/
class DbgFrame extends DbgCmd {

  /**
   * With no argument it prints the current frame; with one argument it sets the frame.
   */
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

    if (args.length - go.optind > 1) {
      println(Msg.getMessage("share.wrongArg"));
      usage();
      return Constants.RETURN_STATUS_INVALID_ARGUMENT;
    }

    // The more-than-one case has already been rejected, so this count is either 0 or 1.
    if (args.length - go.optind == 0) {
      println(Integer.toString(s.getCurrentFrame()));
      return Constants.RETURN_STATUS_OK;
    }

    try {
      // frame must be a decimal number in order to avoid ambiguity with
      // function names
      int n = parseInt(args[go.optind]);
      s.setCurrentFrame(n);
    } catch (NumberSyntaxError e) {
      println ("bad frame: " + e.getMessage());
    }
    return Constants.RETURN_STATUS_OK;
  }

}

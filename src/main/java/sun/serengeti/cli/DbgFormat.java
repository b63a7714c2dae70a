/*
 * Handles help options and rejects any argument. Otherwise it returns OK without changing any
 * state; the DebugSession instance it fetches is not used.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

/**
 * Set output format.
 * NOT IMPLEMENTED YET.
 **/
class DbgFormat extends DbgCmd {

  int invoke(String[] args) throws IOException {
    DebugSession.getInstance();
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

    return Constants.RETURN_STATUS_OK;
  }

}

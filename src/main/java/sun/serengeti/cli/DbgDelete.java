/*
 * Deletes debug events by numeric id, one per argument. A malformed id prints its message and the
 * remaining ids are still processed, so the command reports OK once options pass.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.lpostdb.DebugSession;

class DbgDelete extends DbgCmd {

  /**
   * Delete breakpoint.
   **/
  int invoke(String[] args) throws IOException {
    DebugSession s = DebugSession.getInstance();
    int optchar;
    GetOpt go = new GetOpt("h?");

    while ((optchar = go.getOpt(args)) != -1) {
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

    for (int i = go.optind; i < args.length; i++) {
      try {
	// parseInt comes from a base class, and its NumberSyntaxError is caught per argument.
	int id = parseInt(args[i]);
	s.delEvent(id);
      } catch (NumberSyntaxError e) {
	println(e.getMessage());
      }
    }
    return Constants.RETURN_STATUS_OK;
  }

}

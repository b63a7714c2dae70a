/*
 * Serves two command names from one class by dispatching on the inherited name field. One clears
 * the error buffer held by ErrorDiagnostics and the other prints it. Both accept only -h or -?,
 * which prints help, and reject any leftover word. Clearing also resets the retry counter of each
 * domain that Domain.getDomains returns.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;

import sun.serengeti.Domain;
import sun.serengeti.diag.ErrorDiagnostics;
import sun.serengeti.text.Msg;

/**
 * real cli-object showerrorbuffer/clearerrorbuffer used by command
 * interpreter.
 */

class CliErrorBuffer extends CliCmd {

  CliErrorBuffer() {
    super();
  }
  
  /**
   * invoke showerrorbuffer or clearerrorbuffer command
   */
  int invoke(final String arg[]) throws IOException {
    if ( name.equals("clearerrorbuffer") ) {
      return clearErrorBuffer(arg);
    } else if ( name.equals("showerrorbuffer") ) {
      return showErrorBuffer(arg);
    }
    // Any other name reaching this class falls through to return 3.
    return 3;
  }

  private int clearErrorBuffer(final String arg[]) throws IOException {

      GetOpt getOpt = new GetOpt("h?");
      int ch;

      while ((ch = getOpt.getOpt(arg)) != -1) {
        switch(ch) {
          case 'h' :
          case '?': {
            help(true);
            return 0;
          }
	    // Any option other than h or ? prints usage and returns 7.
	    default: {
          usage();
          return 7;
        }
      }
    }

    // The command takes no arguments.
    if (arg.length - getOpt.optind != 0) {
      // Any word left after the options, as in "clearerrorbuffer foo", makes the difference
      // nonzero and gives return 6.
      println(Msg.getMessage("share.noArg"));
      usage();
      return 6;
    }

    // Reached only after the argument checks pass, so a bad command clears neither the buffer nor
    // the counters.
    ErrorDiagnostics.clearError();

    // If an error is cleared, also clear the retry count.
    Enumeration ed = Domain.getDomains();
    while( ed.hasMoreElements() ) {
        Domain d = (Domain) ed.nextElement();
        d.clearRetryCounter();
    }

    return 0;
  }

  private int showErrorBuffer(final String arg[]) throws IOException {

      GetOpt getOpt = new GetOpt("h?");
      int ch;

      while ((ch = getOpt.getOpt(arg)) != -1) {
        switch(ch) {
          case 'h' :
          case '?': {
            help(true);
            return 0;
          }
	    default: {
          usage();
          return 7;
        }
      }
    }

    // The command takes no arguments.
    if (arg.length - getOpt.optind != 0) {
      println(Msg.getMessage("share.noArg"));
      usage();
      return 6;
    }

    // The whole buffer comes back from ErrorDiagnostics as one string and is printed in one call.
    println(ErrorDiagnostics.showError());
    return 0;
  }
}

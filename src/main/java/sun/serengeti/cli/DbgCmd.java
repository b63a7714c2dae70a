/*
 * Base for debug commands, with two parsing helpers. parseExpr runs a recursive-descent parser
 * over tokens from the inner Scanner. It turns hex literals, symbol names, + - * / and parentheses
 * into a long, and multiplication binds tighter than addition. parseCpu turns a dotted cpu name
 * into an agent id of the form board<<2 | sbbc<<1 | port, which callers split back apart.
 */
package sun.serengeti.cli;

import java.util.StringTokenizer;

import sun.debugger.TargetException;
import sun.serengeti.lpostdb.DebugSession;

/**
 * Base class for debug commands.
 *
 **/

abstract class DbgCmd extends CliCmd {
  //
  // Utilities for parsing numeric expressions, for setting breakpoints etc.
  //

  /**
   * Parses a numeric expression.  Returns the value.
   * A function that performs a named symbol lookup
   * for use by any command that needs it...
   **/
  protected long parseExpr(String expr) throws ExprSyntaxError {
    long addr;
    Scanner scanner = new Scanner(expr);

    // Reads the first token before parsing starts, because currToken is null until nextToken has
    // run once.
    scanner.nextToken();
    addr = expr(scanner);
    // Any token left after a full expression is rejected, e.g. "1)" or "4 5"-style leftovers after
    // the closing operand.
    if (scanner.currToken != null)
      throw new ExprSyntaxError("extra tokens found");
    return addr;
  }

  private long expr(Scanner scanner) throws ExprSyntaxError {
    // The tail methods pass the running value down through recursion, which keeps operators
    // left-associative: "8-2-1" yields (8-2)-1 = 5, not 8-(2-1).
    return addExprTail(multExpr(scanner), scanner);
  }

  private long multExpr(Scanner scanner) throws ExprSyntaxError {
    return multExprTail(primary(scanner), scanner);
  }

  private long multExprTail(long op1, Scanner scanner) throws ExprSyntaxError {
    if (scanner.currToken == null)
      return op1;
    if (scanner.currToken.equals("*")) {
      scanner.nextToken();
      return multExprTail(op1*primary(scanner), scanner);
    }
    if (scanner.currToken.equals("/")) {
      scanner.nextToken();
      // A zero divisor makes the long division throw ArithmeticException, which is not an
      // ExprSyntaxError.
      return multExprTail(op1/primary(scanner), scanner);
    }
    return op1;
  }

  private long addExprTail(long op1, Scanner scanner) throws ExprSyntaxError {
    if (scanner.currToken == null)
      return op1;
    if (scanner.currToken.equals("+")) {
      scanner.nextToken();
      return addExprTail(op1+multExpr(scanner), scanner);
    }
    if (scanner.currToken.equals("-")) {
      scanner.nextToken();
      return addExprTail(op1-multExpr(scanner), scanner);
    }
    return op1;
  }

  private long primary(Scanner scanner) throws ExprSyntaxError {
    long val = 0;
    // An empty expression or a trailing operator leaves currToken null, which is reported as a
    // syntax error.
    if (scanner.currToken == null)
      throw new ExprSyntaxError("operand expected");
    if (scanner.currToken.equals("(")) {
      scanner.nextToken();
      val = expr(scanner);
      match(")", scanner);
    } else if (scanner.currToken.startsWith("0x") ||
                scanner.currToken.startsWith("0X")) {
       try {
         int length = scanner.currToken.length();
         // The prefix is stripped and the rest is parsed as base 16. A bare "0x" leaves an empty
         // string, and a value above Long.MAX_VALUE overflows; both throw NumberFormatException
         // and are reported as invalid hex.
         val = Long.parseLong(scanner.currToken.substring(2, length), 16);
       } catch (NumberFormatException e) {
         throw new ExprSyntaxError("invalid hex#");
       }
       scanner.nextToken();
    } else {
      try {
        // A symbol lookup is tried before bare hex, so a token that names a symbol resolves to
        // that symbol's address even if it also reads as hex. "ff" gives 255 only when no such
        // symbol exists.
        val = DebugSession.getInstance().getTarget().getSymbolByName(scanner.currToken).address;
      } catch (TargetException e) {
        try {
          val = Long.parseLong(scanner.currToken, 16);
        } catch (NumberFormatException nfe) {
          throw new ExprSyntaxError("symbol not found or invalid hex#");
        }
      }
      scanner.nextToken();
    }
    return val;
  }

  private void match(String s, Scanner scanner) throws ExprSyntaxError {
    if (scanner.currToken.equals(s)) {
      scanner.nextToken();
    } else {
      throw new ExprSyntaxError("Expected " + s + ", but found " + scanner.currToken);
    }
  }

  class Scanner {

    StringTokenizer exprTokens;
    String currToken;

    Scanner(String s) {
      // Break expression into tokens
      exprTokens = new StringTokenizer(s, "+-*/()", true);
    }

    private void nextToken() {
      if (exprTokens.hasMoreTokens())
        currToken = exprTokens.nextToken();
      else
        currToken = null;
    }
  }

  //
  // Utilities for parsing cpu names.
  //
  protected final static String[] cpuBoardNames = { "SB0", "SB1", "SB2", "SB3", "SB4", "SB5" };
  /**
   * Six boards with four cpus each give agent ids 0..23.
   */
  protected final static String[] sbbcNames = { "sbbc0", "sbbc1" };
  protected final static String[] portNames = { "port0", "port1" };
  protected final static String[] cpuNames = { "A", "B", "C", "D" };

  protected int parseCpu(String s) throws CpuSyntaxError {
    StringTokenizer st = new StringTokenizer(s, ".");
    int cpu;

    // The number of dot-separated parts picks the form: a plain agent id, board.cpu, or
    // board.sbbc.port.
    switch (st.countTokens()) {
      case 1:
	// just agent_id number.
	String agentNumberToken = st.nextToken();
	try {
	  cpu = Integer.parseInt(agentNumberToken);
	} catch (NumberFormatException e) {
	  throw new CpuSyntaxError(agentNumberToken, "agent id number");
	}
	// The bound is 6<<2 = 24, so only 0..23 is accepted.
	if (cpu < 0 || cpu >= (cpuBoardNames.length<<2)) {
	  throw new CpuSyntaxError(agentNumberToken, "agent id number");
	}
	return cpu;

      case 2:
	// board and virtual cpu.
	String boardToken = st.nextToken();
	// A negative result from getIntOrIndex means the board token was not recognized.
	int n = getIntOrIndex(boardToken, cpuBoardNames);
	if (n < 0) {
	  throw new CpuSyntaxError(boardToken, "cpu board");
	}
	// The board fills the bits above the low two. For example, board 2 with cpu 3 gives (2<<2)|3 =
	// 11.
	cpu = n << 2;

	String vcpuToken = st.nextToken();
	n = getIntOrIndex(vcpuToken, cpuNames);
	if (n < 0) {
	  throw new CpuSyntaxError(vcpuToken, "cpu number");
	}
	cpu |= n;
	return cpu;

      case 3:
	// new syntax with board, sbbc, and port numbers
	boardToken = st.nextToken();
	n = getIntOrIndex(boardToken, cpuBoardNames);
	if (n < 0) {
	  throw new CpuSyntaxError(boardToken, "cpu board");
	}
	cpu = n << 2;

	String sbbcToken = st.nextToken();
	n = getIntOrIndex(sbbcToken, sbbcNames);
	if (n < 0) {
	  throw new CpuSyntaxError(sbbcToken, "sbbc");
	}
	// In this form the sbbc takes bit 1 and the port takes bit 0. For example, board 1, sbbc 1,
	// port 0 gives 4|2|0 = 6, the same value as the two-part form with cpu 2.
	cpu |= (n << 1);

	String portToken = st.nextToken();
	n = getIntOrIndex(portToken, portNames);
	if (n < 0) {
	  throw new CpuSyntaxError(portToken, "port number");
	}
	cpu |= n;
	return cpu;

      default:
	throw new CpuSyntaxError(s);
    }
  }

}

package sun.serengeti.cli;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Array;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.StringTokenizer;

import sun.net.ftp.FtpLoginException;
import sun.serengeti.BootFlags;
import sun.serengeti.Domain;
import sun.serengeti.Format;
import sun.serengeti.Keyswitch;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScHpu;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * A class which implements a specific CLI-command-line command.
 */
abstract class CliCmd implements Constants, Comparable {

  SpShell         shell;
  String          name;
  boolean         hidden;
  boolean         neverDisabled;
  static final String tooManyArgs = "Too Many Arguments";

  // States of the argument parser.
  private static final int STATE_INITIAL = 0;
  private static final int STATE_STRING_CONSTANT = 1;

  static Class    sepromOpsClass;

/**
 * Implements {@linkplain Comparable} to support a sorted list of commands.
 */
  public int compareTo (Object otherObj) {
    CliCmd    other = (CliCmd) otherObj;
    return (name.compareTo(other.name));
  }

  abstract int invoke(String[] args) throws IOException;

  SpShell myShell() {
    return(shell);
  }

  Domain myDomain() {
    return(shell.myDomain);
  }

  int getSsmNodeId(Domain myDomain) {
    int ssmNodeId = 0;
    if (myDomain != null) {
      ssmNodeId = myDomain.getSsmNodeId();
    }
    return(ssmNodeId);
  }

  boolean isDomainShell() {
    return(shell.isDomainShell());
  }

  boolean isPlatformShell() {
    return(! shell.isDomainShell());
  }

  boolean isKeyswitchSecure() throws IOException {
    return(isKeyswitchSecure(myDomain()));
  }

  boolean isKeyswitchSecure(Domain myDomain) throws IOException {
    if (myDomain == null) {
      return(false);
    }
    boolean        isKeyswitchSecure = false;
    int            state = Keyswitch.position2Code(Keyswitch.get(myDomain));
    // Code 4 from Keyswitch.position2Code counts as secure here. When it is secure, the refusal
    // message is printed before returning, so callers should not print a second one.
    if (state == Keyswitch.SECURE) {
      isKeyswitchSecure = true;
      println(Msg.getMessage("CliCmd.secure", new Object[] {name, myDomain}));
    }
    return(isKeyswitchSecure);
  }

  boolean isAnyKeyswitchSecure() throws IOException {
    boolean       isAnyKeyswitchSecure = false;
    // The loop stops at the first secure domain, so at most one refusal message is printed.
    Enumeration   myNodes = Domain.getDomains();
    while (myNodes.hasMoreElements()) {
      Domain      myDomain = (Domain) myNodes.nextElement();
      if (isKeyswitchSecure(myDomain)) {
        isAnyKeyswitchSecure = true;
        break;
      }
    }
    return(isAnyKeyswitchSecure);
  }

 /**
  * True if S starts with O, ignoring case.
  */
  boolean matches(String S, String O) {
    // A prefix match against O's length, so an abbreviation like "ye" matches "yes". An empty O
    // matches anything.
    return(S.regionMatches(true, 0, O, 0, O.length()));
  }

  boolean matches(String S, String O, int minimatch) {
    if (O.length() < minimatch)
      return(false);
    return(matches(S, O));
  }

/**
 * Return the second value, unless the first is set and differs from it,
 * in which case 20 is returned.
 */
  int getRs(int cmdRs, int fsRs) {
    // A zero command value means "not given" and the second value is used. Two different non-zero
    // values yield 20.
    if (cmdRs == 0)
      return(fsRs);
    if (cmdRs == fsRs)
      return(fsRs);
    return(20);
  }

/**
 * Parse a domain making sure that it's a domain in the system matching
 * the specified domain.
 *
 * @param    name           Name or id of the desired domain
 * @param    printError     Should domain errors be printed 
 *
 * @return can be null
 */
  Domain parseDomain (String name) throws IOException {
    return parseDomain (name, true);
  }

  Domain parseDomain (String name, boolean printError) throws IOException {
    if (name == null) {
      if (printError)
        println(Msg.getMessage("share.noDomainSpecified"));
      return null;
    }

    Domain domain = Domain.getDomain(name);
    if (domain != null)
      return(checkDomain(domain));

    Object[] args = {name};
    if (printError)
      println(Msg.getMessage("share.badDomain", args));
    return null;
  }

/**
 * Make sure that users are only accessing their own domains.
 */
  Domain checkDomain(Domain domain) throws IOException {
    // The platform shell may reach any domain. A domain shell may reach only its own domain, and a
    // denied access prints a message and yields null.
    if (isPlatformShell())
      return(domain);
    // Compares by identity, so the domain returned by lookup must be the same object the shell
    // holds.
    if (domain == myShell().myDomain)
      return(domain);

    Object[] args = {myShell().myDomain, domain};
    println(Msg.getMessage("share.domainAccessDenied", args));
    return(null);
  }

/**
 * Connect to HTTP or FTP server and get specified URL.
 * Print a message and return a null if an I/O exception occurs.
 *
 * @param		server		The URL prefix pointing to the server
 * @param		tail		null or the rest of the URL
 * @param		readFile	should the file be read (not just seen)
 */
  URL getUrl(String server, String tail, boolean readFile)
  throws IOException {
    try {
      URL		url = null;

      if (tail != null)
	url = new URL(server + "/" + tail);
      else
	url = new URL(server);

      // Connect, and open the input stream if asked, to check the URL.
      //
      URLConnection 	conn = url.openConnection();
      // Connecting, and optionally opening the stream, validates the URL now. Failures surface
      // here as the specific exceptions caught below rather than later during use.
      conn.connect();

      if (readFile)
	conn.getInputStream();

      return(url);
    } catch (MalformedURLException e) {
      println(Msg.getMessage("share.badUrl", new Object[] {server}));
    } catch (FileNotFoundException e) {
      // This is where error is thrown if file is not found while reading
      // a http URL
      println(Msg.getMessage("CliCmd.urlCheck", new Object[] {tail}));
    } catch (UnknownHostException e) {
      // This is where error is thrown if server host is not found while
      // reading a http URL
      println(Msg.getMessage("CliCmd.noHost", new Object[] { e.getMessage() }));
    } catch (sun.net.ftp.FtpLoginException e) {
      // The ftp server refused the login.
      println(Msg.getMessage("CliCmd.ftpFailed"));
    } catch (java.net.ConnectException e) {
      println(Msg.getMessage("share.noConnection"));
    } catch (java.net.NoRouteToHostException e) {
      println(Msg.getMessage("share.noRouteToHost"));
    } catch (IOException e) {
      println(Msg.getMessage("CliCmd.urlError", new Object[] {tail}));
    } catch (StringIndexOutOfBoundsException e) {
      println(Msg.getMessage("CliCmd.urlError", new Object[] {tail}));
    }
    return(null);
  }

  protected String readLine() throws IOException {
    try {
      // Line is trimmed, so callers see whitespace-only input as empty.
      return myShell().readLine().trim();
    } catch (java.lang.NullPointerException e) {
      // No line was read because the input stream has closed; end the CLI.
      throw new InterruptedIOException();
    } catch (java.lang.InterruptedException e) {
      // Interrupted while waiting for input.
      throw new InterruptedIOException();
    }
  }

/* Common output routines.
*/
  void print(String S) throws IOException {
    myShell().print(S);
  }

  void println() throws IOException {
    myShell().println();
  }

  void println(String S) throws IOException {
    myShell().println(S);
  }

  void println(Object O) throws IOException {
    myShell().println(O);
  }

  void printStackTrace(Throwable t) throws IOException {
    myShell().printStackTrace(t);
  }

  void printlnUnderlined(String S) throws IOException {
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < S.length(); i++) {
      buff.append("-");
    }
    println(S);
    println(buff.toString());
  }

  String makeDashes(int count) {
    return(makeDashes(0, count, 0));
  }

  String makeDashes(int count, int indent) {
    return(makeDashes(0, count, indent));
  }

  String makeDashes(int indent, int count, int trailer) {
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < indent; i++)
      buff.append(" ");
    for (int i = 0; i < count; i++)
      buff.append("-");
    for (int i = 0; i < trailer; i++)
      buff.append(" ");
    return(buff.toString());
  }

 /**
  * Ask the user if he/she is really sure.
  *
  * The response had better be "yes" or "y"!
  */
  boolean userIsSure(boolean yes, boolean no, String description)
  throws IOException {
    // The no flag wins over the yes flag. Giving both flags prints a conflict message and answers
    // false.
    if (no) {
      if (yes)
        println(Msg.getMessage("CliCmd.sureBadFlags"));
      else {
        Object[] args1 = {description, "no", "-n"};
        println(Msg.getMessage("CliCmd.sureMessage", args1));
      }
      return(false);
    } else if (yes) {
      Object[] args2 = {description, "yes", "-y"};
      println(Msg.getMessage("CliCmd.sureMessage", args2));
      return(true);
    }
    Object[] args3 = {description, "no"};
    print(Msg.getMessage("CliCmd.sureQuestion", args3));
    String line = readLine();
    // Any prefix of "yes", such as "y" or "ye", is accepted case-insensitively. The empty check is
    // needed because an empty string would otherwise match as a prefix.
    if (line.length() == 0 || ! matches("yes", line)) {
      return(false);
    }
    return(true);
  }

 /**
  * Check to see if it's ok to terminate the specified domain.
  */
  boolean domainCanTerminate(Domain d, boolean yes, boolean no,
                             boolean verbose) throws IOException {
    // A domain that is not active and booted can always be terminated without asking.
    if (! d.isActiveBooted())
      return(true);
    // The yes flag skips the prompt only when the no flag is absent. Otherwise userIsSure reports
    // the flag conflict.
    if (yes && ! no)
      return(true);

    println();
    Object[] messageArgs = {d.getTag()};
    String message;
    if (verbose) {
      message = Msg.getMessage("CliCmd.terminate", messageArgs);
    }
    else {
      message = Msg.getMessage("CliCmd.suspend", messageArgs);
    }
    println(message);
    return(userIsSure(yes, no, Msg.getMessage("CliCmd.continue")));
  }

/* With the flag set, print the full help; otherwise only the one-line summary.
*/
  void help (boolean full) throws IOException {
    // True produces the full help: summary, syntax and long text.
    if (full) {
      println();
      if (helpShort())
        println();
      if (usage())
        println();
      helpLong();
      println();
    } else {
      helpShort(true, hidden);
    }
  }

  boolean helpShort() throws IOException {
    return(helpShort(false, false));
  }

  boolean helpShort(boolean pad) throws IOException {
    return(helpShort(pad, false));
  }

  boolean helpShort(boolean pad, boolean hidden) throws IOException {
    // A hidden command prints nothing and returns false so no blank separator follows.
    if (hidden)
      return(! hidden);

    StringBuffer buff = new StringBuffer();
    String       message = null;
    String       prefix = "help." + name;

    int length = shell.getLongestCommandLength();
    buff.append(name);
    if (pad) {
      // Pads the name up to the longest command name so the " -- " separators line up.
      for (int count = 0; name.length() + count < length; count++) {
        buff.append(" ");
      }
    }
    buff.append(" -- ");

    // Lookup goes from most to least specific: shell-and-mode key, then mode key, then shell key,
    // then the bare prefix, then a generic "unavailable" text.
    if (isDomainShell()) {
      message = Msg.getHelpMessage(prefix + ".domain");
    } else {
      if (ScHpu.isMaster()) {
        message = getModesHelpMessage(prefix + ".platform");
        if (message == null)
          message = getModesHelpMessage(prefix);

        if (message == null)
          message = Msg.getHelpMessage(prefix + ".platform");
      } else {
        message = getModesHelpMessage(prefix + ".slave");
        if (message == null)
          message = getModesHelpMessage(prefix);

        if (message == null)
          message = Msg.getHelpMessage(prefix + ".slave");
      }
    }

    if (message == null)
      message = Msg.getHelpMessage(prefix);

    if (message == null)
      message = Msg.getHelpMessage("help.unavailable");

    if (message != null)
      buff.append(message);

    println(buff.toString());

    return(! hidden);
  }

/**
 * Print the syntax line for the command.
 *
 * @return true if a syntax line was printed, otherwise false
 */
  protected boolean usage() throws IOException {
    return(helpSearcher("use", true));
  }

  private void helpLong() throws IOException {
    helpSearcher("info", false);

    if (name.equals("i2c")) {
      println(Msg.eol + Msg.getMessage("CliCmd.i2cBusNames") + Msg.eol);
      Place[] places = PlaceHelper.findAllPlaces();
      for (int ix = 0; ix < places.length; ix++) {
        Place        placeX = places[ix];
        String       placeName = placeX.toString();
        String       fmt = "  %-10s";

        println(SpFmtPrint.printString(fmt, placeName) + placeX.getI2cBus());
      }
      return;
    }
  }

 /**
  * Find the relevant help/use text and print it.
  */
  private boolean helpSearcher(String helpString, boolean usage)
  throws IOException {
    boolean       found = false;
    String        prefix = helpString + "." + name + ".";

    // Go looking for the best specific message.
    //
    if (isDomainShell()) {
      // Domain shells use no mode-specific help, only the domain variant.
      found = helpStringPrint(prefix + "domain.", usage, false);
    } else {
      if (ScHpu.isMaster()) {
        found = helpStringModesPrint(prefix + "platform.", usage, false);

        if (! found) 
          found = helpStringModesPrint(prefix, usage, false);

        if (! found) 
          found = helpStringPrint(prefix + "platform.", usage, false);
      } else {
        found = helpStringModesPrint(prefix + "slave.", usage, false);

        if (! found) 
          found = helpStringModesPrint(prefix, usage, false);

        if (! found) 
          found = helpStringPrint(prefix + "slave.", usage, false);
      }
    }
    // Fall back to the generic message.
    //
    if (! found) 
      found = helpStringPrint(prefix, usage, false);

    // When no syntax text exists at all, a bare "Usage: name" line is still printed, followed by
    // the common use text.
    if (! found && usage)
      found = helpStringPrint(prefix, usage, true);

    if (! usage) {
      print("    ");
      println(Msg.getHelpMessage("info.common"));
    }
    return(found);
  }

  private boolean helpStringPrint(String prefix, boolean usage, boolean onlyToUse)
  throws IOException {
    String message = null;
    StringBuffer buff = new StringBuffer();
    String line1prefix = null;
    String lineNprefix = null;
    int count = 0;

    if (usage) {
      message = Msg.getHelpMessage("use.usage");
      if (message != null) {
        buff.append(message);
        buff.append(" ");
        buff.append(name);
        buff.append(" ");
        line1prefix = buff.toString();
 
        buff = new StringBuffer();
        // Continuation lines are indented by the width of the usage word plus one space, so the
        // command names line up under the first line.
        for (count = 0; count < message.length() + 1; count++)
          buff.append(" ");
        buff.append(name);
        buff.append(" ");
        lineNprefix = buff.toString();
      } else {
        line1prefix = "    ";
        lineNprefix = "    ";
      }
    } else {
      line1prefix = "    ";
      lineNprefix = "    ";
    }

    count = 0;
    if (! onlyToUse) {
      while (true) {
        // Help lines are looked up under consecutive keys prefix0, prefix1 and so on, and stop at
        // the first missing number.
        String keyword = prefix + Integer.toString(count);
        message = Msg.getHelpMessage(keyword);
        if (message == null) {
          break;
        }
        if (count == 0)
          println(line1prefix + message);
        else
          println(lineNprefix + message);
        count++;
      }
    } else {
      println(line1prefix);
    }

    // The shared use line is added only when something was printed, and it counts toward the found
    // result.
    if (usage && (count > 0 || onlyToUse)) {
      // The continuation prefix is aligned with the use message.
      //
      StringBuffer secBuff = new StringBuffer();
      secBuff.append(lineNprefix);
      String secString = Msg.getHelpMessage("use.common");
      secBuff.append(secString);
      println(secBuff.toString());
      count++;
    }
    return(count > 0);
  }

  /**
   * Create a string array from tokens in a tokenizer, taking
   * care to code the arguments binding "" quoted fields into
   * single args.
   */
  String[] parseArgs(StringTokenizer st) 
    throws UnmatchedQuoteException, CommentFoundException {
    int nargs = st.countTokens();
    // Slot 0 holds the command name, so the array is one longer than the token count. Quoted text
    // and skipped whitespace can leave it oversized, and it is trimmed at the end.
    String[] args = new String[nargs + 1];
    args[0] = name;
    StringBuffer buff = null;

    int newIndex = 1;
    int state = STATE_INITIAL;
    // Tokens must come from a tokenizer that returns its delimiters, because quote, whitespace and
    // "#" tokens are matched one at a time. The loop runs exactly nargs times, so every counted
    // token is consumed once.
    for (int i=1; i<=nargs; i++) {
      String thisToken = st.nextToken();
      switch(state) {
        case STATE_INITIAL:
          if (thisToken.equalsIgnoreCase("\"")) {
            state = STATE_STRING_CONSTANT;
            buff = new StringBuffer("\"");
          } else if (isWhiteSpace(thisToken)) {
            ; // skip
          } else if (thisToken.equals("#")) {
            String[] xargs = new String[newIndex];
            System.arraycopy(args, 0, xargs, 0, newIndex);
            // A "#" outside quotes ends parsing. The exception carries only the arguments
            // collected so far, including the command name in slot 0.
            throw new CommentFoundException(xargs);
          } else
            args[newIndex++] = thisToken;
          break;

        case STATE_STRING_CONSTANT:
          // Inside quotes, every token, including whitespace and "#", is appended verbatim until
          // the closing quote. The resulting argument keeps both quote characters, e.g. "a b"
          // becomes one arg of five chars with quotes.
          if (thisToken.equalsIgnoreCase("\"")) {
            state = STATE_INITIAL;
            buff.append("\"");
            args[newIndex++] = buff.toString();
          } else {
            buff.append(thisToken);
          }
          break;

        default:
          break;
      }
    }
    // An opening quote with no closing quote before the tokens run out rejects the whole line
    // rather than returning a partial argument.
    if (state == STATE_STRING_CONSTANT) 
      throw new UnmatchedQuoteException();
    // Shrink the array so that args.length is the real argument count plus one for the name.
    if (newIndex != args.length) {
      // squash the array down to correct length
      String [] newArgs = new String[newIndex];
      System.arraycopy(args, 0, newArgs, 0, newIndex);
      return newArgs;
    }
    return args;
  }

 /**
  * True if the token holds only blanks, tabs or line ends.
  */
  private boolean isWhiteSpace(String S) {
    StringTokenizer ss = new StringTokenizer(S, " \t\n\r");
    int             len = ss.countTokens();
    return(len == 0);
  }

/**
 * Turn a numeric string into a long integer, ignoring any dots.
 *
 * The string is assumed to be coded in the radix provided.
 */
  long parseLong(String S, int radix) throws NumberSyntaxError {
    // Dots are dropped so grouped digits such as "12.34" parse as 1234 in the given radix. A
    // string made only of dots leaves an empty string, which Long.parseLong rejects.
    String digits = "";
    for (int ix = 0; ix < S.length(); ix++) {
      char c = S.charAt(ix);
      if (c != '.')
        digits = digits + c;
    }
    try {
      return(Long.parseLong(digits, radix));
    } catch (NumberFormatException e) {
      throw new NumberSyntaxError(digits, radix);
    }
  }

  long parseLong(String S) throws NumberSyntaxError {
    // Both "0x1F" and "#1F" are read as hex 31. The prefix check is case-sensitive, so "0X1F"
    // falls through to decimal and fails.
    if (S.startsWith("0x")) {
      return(parseLong(S.substring(2), 16));
    }
    if (S.startsWith("#")) {
      return(parseLong(S.substring(1), 16));
    }
    // A leading zero means octal only when more digits follow, so "0" alone is parsed as decimal
    // zero and "017" gives 15.
    if (S.startsWith("0") && S.length() > 1) {
      return(parseLong(S.substring(1), 8));
    }
    return(parseLong(S, 10));
  }

  int parseInt(String S, int radix) throws NumberSyntaxError {
    // Only the low 32 bits are kept, so values above Integer.MAX_VALUE wrap to negatives, e.g.
    // 0xFFFFFFFF gives -1, with no range error.
    return((int) (parseLong(S, radix) & 0x0FFFFFFFF));
  }

  int parseInt(String S) throws NumberSyntaxError {
    return((int) (parseLong(S) & 0x0FFFFFFFF));
  }

/**
 * Get the index of the specified string.
 *
 * @return -1 if not found, otherwise the index
 */
  static int getIndex(String S, String[] strings) {
    for (int i = 0; i < strings.length; i++) {
      if (S.equalsIgnoreCase(strings[i])) {
        return(i);
      }
    }
    return(-1);
  }

/**
 * Get the index of the specified string.
 *
 * If no match is found, then try to treat it as an integer.
 *
 * @return the index, or -1 on error
 */
  protected int getIntOrIndex(String S, String[] strings) {
    try {
      // A numeric string is taken as an index only when it lies within the array bounds. A numeric
      // string out of range returns -1 and is never matched against the names.
      int	i = Integer.parseInt(S);
      if (i >= 0 && i < strings.length)
	return(i);
      else
	return(-1);
    } catch (NumberFormatException e) {
      return(getIndex(S, strings));
    }
  }

/**
 * Print a returned value: arrays element by element, numbers in hex,
 * dictionaries entry by entry, anything else by its string form.
 */
  void printObject(Object ret) throws IOException {
    if (ret != null) {
      Class     retClass = ret.getClass();
      if (retClass.isArray()) {
        Class     componentType = retClass.getComponentType();
        String    componentName = componentType.getName();
        println(componentName + "[] = {");
        int       i = 0;
        try {
          int       len = java.lang.reflect.Array.getLength(ret);
          for (i = 0; i < len; i++) {
            // Each element is printed recursively, so nested arrays and dictionaries are expanded
            // at every level.
            printObject(java.lang.reflect.Array.get(ret, i));
          }
        } catch(IllegalArgumentException e) {
          println("JavaOS failure in CliCmd.java method: printObject");
        }
        println("};");
      } else {
        if (ret instanceof Number) {
          // A mask of -1 leaves long values intact at 16 hex digits. Smaller types are masked so
          // negative values print as their unsigned bit pattern, e.g. Byte -1 prints as 0xff.
          int      mask = -1, pad = 16;
          long     retVal = ((Number)ret).longValue();
          if (ret instanceof Byte) {
            mask = 0x0FF;
            pad = 2;
          }
          if (ret instanceof Character) {
            mask = 0x0FF;
            pad = 2;
          }
          if (ret instanceof Short) {
            mask = 0x0FFFF;
            pad = 4;
          }
          if (ret instanceof Integer) {
            mask = 0x0FFFFFFFF;
            pad = 8;
          }
          retVal &= mask;
          // Only 8-bit values in the printable ASCII range 33..126 also get a character shown.
          // Space itself is excluded.
          if ((mask == 0x0FF) && (retVal > 32) && (retVal < 127)) {
            println("\t0x" + Format.padx(pad, retVal) +
                    " '" + (new Character((char)retVal)) + "'" +
                    " (" + ret.toString() + ")");
          } else {
            println("\t0x" + Format.padx(pad, retVal) +
                    "     (" + ret.toString() + ")");
          }
        } else {
          if (ret instanceof java.util.Dictionary) {
            Dictionary retDict = (Dictionary)ret;
            Enumeration keys = retDict.keys();
            while (keys.hasMoreElements()) {
              Object key = keys.nextElement(), retDictT = retDict.get(key);
              print(key + "=");
              printObject(retDictT);
            }
          } else {
            println("\t" + ret.toString());
          }
        }
      }
    } else {
      println("No return value");
    }
  }

 /**
  * Find an object to which the user might have been referring.
  *
  */
  static Object getAncestor(String typeName) {
    try {
      Class     ancestorClass = Class.forName("sun.serengeti."+typeName);
      TreeNode  cwd = TreeHelper.resolvePath(".");
      TreeNode  node;
      // The match is the nearest ancestor of the current tree node whose type matches the given
      // class. A bad class name or an unresolved path returns null.
      if (((node = cwd.getAncestor(ancestorClass)) != null)) {
        return(node.getUserObject());
      }
    } catch (ClassNotFoundException e) {
    } catch (ObjectNotFoundException e) {
    }
    return(null);
  }

 /**
  * Print a line of column titles and a line of dashes under them.
  *
  * @param columns pairs of a format and a title
  */
  void printHeader(String[][] columns) throws IOException {
    for (int i = 0; i < columns.length; i++) {
      print(SpFmtPrint.printString(columns[i][0], columns[i][1]));
    }
    println();
    for (int i = 0; i < columns.length; i++) {
      String dashes = makeDashes(columns[i][1].length());
      print(SpFmtPrint.printString(columns[i][0], dashes));
    }
    println();
  }

 /**
  * Print a column whose remainder may wrap onto additional lines.
  *
  * @param width is the maximum column width
  * @param indent is the amount the column is indented for the newline
  */
  void printRemainingColumn(String rest, int width, int indent) 
    throws IOException {
    // A string shorter than width-1 fits on one line. Otherwise width-1 characters are printed and
    // the remainder recurses onto the next line, so each line holds at most width-1 characters.
    if (rest.length() < width -1) {
      String fmt = Format.pad(rest.length() + indent, ' ', rest);
      println(fmt);
    } else {
      String fmt = Format.pad(width-1 + indent, ' ', rest.substring(0, width-1));
      println(fmt);
      printRemainingColumn(rest.substring(width-1), width, indent);
    }
  }

 /**
  * Find the SepromOps for a place name, or for a place/short-name path.
  */
  SepromOps parsePlaceName(String placeNameString) throws ObjectNotFoundException {
    SepromOps     sepromOps;
    String        restString = null;
    Object[]      arr = TreeHelper.getTypeArray("seprom.SepromOps");
    // An exact place name match is tried first. Only then is the string parsed as
    // "place/shortname", with one leading and one trailing slash ignored.
    for (int i = 0; i < arr.length; i++) {
      sepromOps = (SepromOps) arr[i];
      if (sepromOps.place.toString().equalsIgnoreCase(placeNameString)) {
        return(sepromOps);
      }
    }
    String        testString = placeNameString;

    if (placeNameString.startsWith("/")) {
      testString = testString.substring(1);
    }
    if (placeNameString.endsWith("/")) {
      testString = testString.substring(0, testString.length()-1);
    }
    int c = testString.indexOf("/");
    if (c >= 0) {
      restString = testString.substring(c +1);
      testString = testString.substring(0, c);
    }
    Place place;
    if ((place = PlaceHelper.findPlace(testString)) != null) {
      // A place with no HPU cannot resolve any object, so it is reported as not found.
      if (place.getHpu() == null) {
        throw new ObjectNotFoundException();
      }
      if (restString != null) {
        // The class is resolved once and cached in the static field for later calls.
        for (Enumeration myNodes = place.getHpu().getNode().objectTypeEnumeration(sepromOpsClass == null ? (sepromOpsClass = classForName("sun.serengeti.seprom.SepromOps")) : sepromOpsClass);
             myNodes.hasMoreElements();) {
          sepromOps = (SepromOps) myNodes.nextElement();
          if (sepromOps.getShortName().equalsIgnoreCase(restString)) {
            return(sepromOps);
          }
        }
      } else {
        return place.getHpu();
      }
    }
    throw new ObjectNotFoundException();
  }

 /**
  * Get the operational mode version of a help message string.
  *
  * @return the appropriate help message or null
  *
  */
  private String getModesHelpMessage(String helpString) {
    String        message = null;
    // Boot modes take priority. Shell service or expert mode is consulted only when no boot-mode
    // text exists.
    if (BootFlags.isManufacturingMode()) {
      message = Msg.getHelpMessage(helpString + ".manufact");
    } else if (BootFlags.isMaintenanceMode()) {
      message = Msg.getHelpMessage(helpString + ".maintain");
    }

    if (message == null) {
      if (shell.isServiceMode()) {
        message = Msg.getHelpMessage(helpString + ".service");
      } else if (shell.isExpertMode()) {
        message = Msg.getHelpMessage(helpString + ".eng");
      }
    }
    return(message);
  }

 /**
  * Print the operational modes version of the help text.
  *
  * @param headerOnly When set, print only the use/usage portion
  * of the helpString.
  *
  * @return true if the specific help text was found, otherwise false
  *
  */
  private boolean helpStringModesPrint(String helpString, 
                                      boolean useUsage, boolean headerOnly)
  throws IOException {
    boolean       found = false;
    if (BootFlags.isManufacturingMode()) {
      found = helpStringPrint(helpString + "manufact.", useUsage, headerOnly);
    } else if (BootFlags.isMaintenanceMode()) {
      found = helpStringPrint(helpString + "maintain.", useUsage, headerOnly);
    }

    if (! found) {
      if (shell.isServiceMode()) {
        found = helpStringPrint(helpString + "service.", useUsage, headerOnly);
      } else if (shell.isExpertMode()) {
        found = helpStringPrint(helpString + "eng.", useUsage, headerOnly);
      }
    }
    return(found);
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // An unresolvable class name is turned into an unchecked error, so callers need no checked
      // exception handling.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

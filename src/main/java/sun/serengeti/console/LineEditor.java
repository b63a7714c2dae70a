package sun.serengeti.console;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.Format;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.cli.AsciiConstants;
import sun.serengeti.cli.SpShell;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * This class implements a basic console read line editor.  It reads
 * characters from IO Channel.  It remembers the last MAXHIST
 * command lines typed.  The basic movement and edit characters are
 * handled, including history navigation.  <br>
 * Key bindings based on Emacs <br>
 * A key following <b>ESC</b> is interpreted as an ESC sequence.<br> <br>
 * 
 * <table border="1"> <tr><td>Key Sequence</td> <td>fun</td>
 * <td>Description</td></tr>
 * <tr><td><b>&#94;A</b></td> <td>beginning-of-line</td> <td> Moves point
 * to the start of the current line.</td></tr>
 * <tr><td><b>&#94;B</b></td> <td>backward-char</td> <td> Moves point back
 * one character.</td></tr>
 * <tr><td><b>&#94;E</b></td> <td>end-of-line</td> <td> Moves point to the
 * end of the current line.</td></tr>
 * <tr><td><b>ESC f</b></td> <td>forward-word</td> <td> Moves point
 * forward one word.<br> Words are composed of non-blank characters,
 * separated by blanks.</td></tr>
 * <tr><td><b>ESC b</b></td> <td>backward-word</td> <td> Moves point
 * backward one word.</td></tr>
 * <tr><td><b>&#94;F</b></td> <td>forward-char</td> <td> Moves point
 * forward one character.</td></tr>
 * <tr><td><b>&#94;H</b> or <b>DEL</b></td> <td>backward-delete-char</td>
 * <td> Kill the character immediately before the cursor.</td></tr>
 * <tr><td><b>&#94;D</b></td> <td>delete-char</td> <td> Delete the
 * character under the cursor.</td></tr>
 * <tr><td><b>ESC d</b></td> <td>delete-forward-word</td> <td> Delete the
 * next word, saving it in the yank buffer</td></tr>
 * <tr><td><b>&#94;W</b> or <b>ESC h</b></td> <td>backward-kill-word</td>
 * <td> Kill the word behind point.</td></tr>
 * <tr><td><b>&#94;K</b></td> <td>delete-next-to-end</td> <td> Delete to
 * end of line and saves all the deleted characters into the yank
 * buffer.</td></tr>
 * <tr><td><b>&#94;U</b></td> <td>kill-line</td> <td> Delete the entire
 * line</td></tr>
 * <tr><td><b>&#94;Y</b></td> <td>yank</td> <td> Yanks back last killed
 * string</td></tr>
 * <tr><td><b>&#94;N</b></td> <td>next-history</td> <td> Rotate forward
 * through history.</td></tr>
 * <tr><td><b>&#94;P</b></td> <td>previous-history</td> <td> Rotate
 * backward through history.</td></tr>
 * <tr><td><b>&#94;R</b></td> <td>redisplay</td> <td> Redisplay line
 *		</td></tr>
 * <tr><td><b>&#94;L</b></td> <td>print-history</td> <td> Print the
 * history and redisplay the line</td></tr>
 * <tr><td><b>NUL</b></td> <td>command-complete</td> <td> 
 * Command completion, and path completion in expert mode.</td></tr>
 * <tr><td><b>&#94;_</b></td> <td>list-completions</td> <td> 
 * List the possible completions.</td></tr>
 * </table>
 *
 */
public class LineEditor implements AsciiConstants {
    private InputOutput io;
    private Domain domain = null;
    private SpShell shell = null;
    
    private static final int MAXHIST = 40;
    private History theHistory = null;
    private String prompt = "prompt> ";

    private StringBuffer currentLine = new StringBuffer(80);
    // current character read from stdin
    private int c = -1;
    private int cursor = 0;
    private String yankStr = null;

    public LineEditor() {
	this(new StdChannel());
    }

    /**
     * Constructs a LineEditor.  
     * @param io the <code>InputOutput</code> to read and write characters.
     */
    public LineEditor(InputOutput io) {
	this.io = io;
	theHistory = new History(MAXHIST);
    }

    public LineEditor(InputOutput io, Domain domain) {
	this.io = io;
	this.domain = domain;
        theHistory = new History(MAXHIST);
    }

    public LineEditor(InputOutput io, Domain domain, SpShell shell) {
	this.io = io;
	this.domain = domain;
	this.shell = shell; 
        theHistory = new History(MAXHIST);
    }


    /**
     * Set the interactive prompt String used to prompt the user to enter
     * interactive data
     */
    public void setPrompt(String prompt) {
	this.prompt = prompt;
    }

    public String getPrompt() {
	return prompt;
    }
  
    public void printHist() throws IOException {

	if (theHistory != null) {
	    theHistory.printHist();
	}
    }  

    public void print(String message)  throws IOException {
	io.print(message);
	if (io.checkError()) {
	    throw new IOException();
	}
    }

    public void println()  throws IOException {
	io.println("");
	if (io.checkError()) {
	    throw new IOException();
	}
    }

    public void println(String message)  throws IOException {
	io.println(message);
	if (io.checkError()) {
	    throw new IOException();
	}
    }

    public void println(Object message)  throws IOException {
	io.println(message);
	if (io.checkError()) {
	    throw new IOException();
	}
    }


    private void backspace(int count) throws IOException {
	for (int j = 0; j < count; j++) {
	    io.echo(8);  // backspace
	    io.echo(32); // space
	    io.echo(8);
	}
	io.flush();
    }

    /**
     * Return the user input line
     *
     *@exception IOException If i/o error occurs while reading/writing from
     * IOChannel
    */
    public String readLine() throws IOException, InterruptedException {
	return readLine(false);
    }

    /**
     * Return the user input line
     *
     * @param historyEnabled enables history and completion for this line.
     * @exception IOException When i/o error occurs while reading/writing from
     * IOChannel
     */
    public String readLine(boolean historyEnabled) throws IOException,
	InterruptedException {
	
	boolean escape = false;	    // true when we've seen an escape key
	int prev;	    // previous character
	cursor = 0;
	currentLine.setLength(0);
	for (;;) {
	    prev = c;
	    // read() returning -1 at end of input makes readLine return null.
	    c = io.read();

	    // Control codes are handled here only outside an ESC sequence. After ESC, the next code of
	    // any value falls through to the escape switch below.
	    if (c < 32 && !escape) {
		switch (c) {

		case -1: // end of input
		    return null;

		case 0:
		    doComplete(historyEnabled, false);
		    break;

		case 1: // ^A
		    moveCursor(-cursor);
		    io.flush();
		    break;

		case 2: // ^B
		    moveCursor(-1);
		    io.flush();
		    break;

		case 3: // ^C
		    io.println("^C");
		    // The partial line is left in currentLine. The next readLine call clears it.
		    throw new InterruptedIOException("User hit CTRL-C");

		case 4: // ^D
		    deleteChar();
		    break;

		case 5: // ^E
		    moveCursor((currentLine.length() - cursor));
		    io.flush();
		    break;

		case 6: // ^F
		    moveCursor(1);
		    io.flush();
		    break;

		case 8: // ^H
		    deletePreviousChar();
		    break;

		case 10: // new line
		    // A line feed right after a carriage return is skipped, so a CR LF pair ends only one
		    // line.
		    if (prev != 13) {
			return doCommand(historyEnabled);
		    }
		    break;

		case 11: // ^K
		    deleteToEnd();
		    break;

		case 12: // ^L
		    println();
		    printHist();
		    redisplayLine2(true);
		    break;

		case 13: // carriage return
		    return doCommand(historyEnabled);

		case 14: // ^N
		    historyNext(historyEnabled);
		    break;

		case 16: // ^P
		    historyPrevious(historyEnabled);
		    break;

		case 18: // ^R
		    redisplayLine(false);
		    break;

		case 21: // ^U
		    deleteLine();
		    break;

		case 23: // ^W
		    deletePreviousWord();
		    break;

		case 25: // ^Y
		    yank();
		    break;

		case 27: // ESC
		    escape = true;
		    break;

		case 31:
		    doComplete(historyEnabled, true);
		    break;

		default:
		    beep();
		}
		continue;
	    }

	    if (escape) {
		escape = false;
		switch (c) {

		case 'b': // ESC b
		    moveBackwardWord();
		    break;

		case 'd': // ESC d
		    deleteCurrentWord();
		    break;

		case 'f': // ESC f
		    moveForwardWord();
		    break;

		case 'h': // ESC h
		    deletePreviousWord();
		    break;

		default:
		    beep();
		}
		continue;
	    }

	    if (c == 127) { // DEL
		deletePreviousChar();
		continue;
	    }
	    if (c >= 32 && c < 256)  { // a break (256) is no character
		insertChar();
	    }
	}
    }


    private void historyNext(boolean historyEnabled) throws IOException {
	String cmd = null;

	if (historyEnabled && ((cmd = theHistory.next()) != null)) {
	    changeLine(cmd);
	} else {
	    beep();
	}
    }

    private void historyPrevious(boolean historyEnabled) throws IOException {
	String cmd = null;

	if (historyEnabled && ((cmd = theHistory.previous()) != null)) {
	    changeLine(cmd);
	} else {
	    beep();
	}
    }


    private void insertHistory(String line) {
	long time;
	if (domain == null) {
	    time = System.currentTimeMillis();
	} else {
	    time = domain.getTime().getTime();
	}
	theHistory.add(line, time);
    }

    private void changeLine(String line) throws IOException {
	// The terminal cursor is moved to the end of the line first, so backspace(n) erases every
	// displayed character.
	moveCursor((currentLine.length() - cursor));
	backspace(currentLine.length());
	io.print(line);
	io.flush();

	// setLength first makes the buffer exactly the new length, and replace then overwrites its
	// contents.
	currentLine.setLength(line.length());
	currentLine.replace(0, line.length(), line);
	cursor = line.length();
    }

    private void deleteLine() throws IOException {
	yankStr = currentLine.toString();
	moveCursor((currentLine.length() - cursor));
	backspace(currentLine.length());
	currentLine.setLength(0);
	cursor = 0;
	io.flush();
    }

    private void deleteToEnd() throws IOException {

	if (cursor != currentLine.length()) {
	    int count = currentLine.length() - cursor;

	    // visually delete them, i.e. write blanks over old text
	    for (int j = 0; j < count; j++) {
		io.echo(32);
	    }
	    for (int j = 0; j < count; j++) {
		io.echo(8);
	    }
	    yankStr = currentLine.substring(cursor, currentLine.length());

	    currentLine.delete(cursor, currentLine.length());
	    io.flush();
	}
	else {
	    beep();
	}
    }

    private void deletePreviousWord() throws IOException {
	int count = findWordBoundary(false);
	deleteBackward(count);
    }

    private void deleteBackward(int count) throws IOException {
	if (count != 0) {
	    // The cursor moves back first so that the deleted range begins at cursor. The rest of the
	    // line is then redrawn, the count leftover cells are blanked, and the cursor returns to
	    // its place.
	    moveCursor(-count);

	    yankStr = currentLine.substring(cursor, cursor + count);
	    currentLine.delete(cursor, cursor + count);

	    int tail = currentLine.length() - cursor;
	    moveCursor(tail);

	    // visually delete them, i.e. write blanks over old text
	    for (int j = 0; j < count; j++) {
		io.echo(32);
	    }
	    for (int j = 0; j < count; j++) {
		io.echo(8);
	    }

	    moveCursor(-tail);
	    io.flush();
	} else {
	    beep();
	}
    }


    /**
     * Delete the word ahead of "cursor"
     */
    private void deleteCurrentWord() throws IOException {
	int count = findWordBoundary(true);

	if (count != 0) {
	    deleteForward(count);
	} else {
	    beep();
	}
    }

    private void deleteForward(int count) throws IOException {

	if (count != 0) {
	    int oldCursor = cursor;
	    yankStr = currentLine.substring(cursor, cursor + count);
	    currentLine.delete(cursor, cursor + count);
	
	    moveCursor(currentLine.length() - cursor);

	    // visually delete them, i.e. write blanks over old text
	    for (int j = 0; j < count; j++) {
		io.echo(32);
	    }
	    for (int j = 0; j < count; j++) {
		io.echo(8);
	    }

	    // This is negative or zero, and returns the terminal cursor from the end of the line to
	    // the original position.
	    moveCursor(oldCursor - currentLine.length());
	    io.flush();
	} else {
	    beep();
	}
    }

    /**
     * Delete the first character behind "cursor"
     */
    private void deletePreviousChar() throws IOException {
	if (cursor > 0) {
	    moveCursor(-1);
	    deleteChar();
	} else {
	    beep();
	}
    }

    /**
     * Delete the character at cursor
     */
    private void deleteChar() throws IOException {

	if (cursor == currentLine.length()) {
	    beep();
	} else {
	    int oldCursor = cursor;

	    currentLine.deleteCharAt(cursor);
	    moveCursor(currentLine.length() - cursor);
	    // visually delete it, i.e. write a blank over old
	    // last character
	    io.echo(32);
	    io.echo(8);
	    moveCursor(oldCursor - currentLine.length());
	    io.flush();
	}
    }

    /**
     * Insert c into the current cursor position.
     */
    private void insertChar() throws IOException {
	int newCursor = cursor + 1;

	currentLine.insert(cursor, (char)c);
	// Echoing from the cursor to the end redraws the inserted character and the shifted tail. The
	// terminal then steps back to just after the insertion.
	moveCursor(currentLine.length() - cursor);
	moveCursor(newCursor - currentLine.length());
	io.flush();
    }

    private void yank() throws IOException {

	if (yankStr != null) {
	    int newCursor = cursor + yankStr.length();

	    currentLine.insert(cursor, yankStr);
	    moveCursor(currentLine.length() - cursor);
	    moveCursor(newCursor - currentLine.length());
	    io.flush();
	    
	} else {
	    beep();
	}
    }

    /**
     * Move the cursor in steps of distance
     *
     * @param distance delta steps.  Use negative integers to move left
     * and positive to move to the right.
     */
    private void moveCursor(int distance) throws IOException {

	// Each step echoes a backspace or the character under the cursor, which keeps the terminal in
	// step with cursor. Going past either end beeps but still uses up the step, so the loop always
	// ends.
	while (distance != 0 &&
	       cursor >= 0 &&
	       cursor <= currentLine.length()) {
	    if (distance < 0) {
		if (cursor > 0) {
		    io.echo(8);
		    cursor--;
		} else {
		    beep();
		} 
		distance++;
	    } else {
		if (cursor < currentLine.length()) { 
		    io.echo(currentLine.charAt(cursor));
		    cursor++;
		} else {
		    beep();
		}
		distance--;
	    }
	}
    }
    
    /**
     * Move the cursor to the right by one word.
     */
    private void moveForwardWord() throws IOException {
	int w = findWordBoundary(true);

	if (w != 0) {
	    moveCursor(w);
	    io.flush();
	} else {
	    beep();
	}
    }

    /**
     * Move the cursor to the left by one word.
     */
    private void moveBackwardWord() throws IOException {
	int w = findWordBoundary(false);

	if (w != 0) {
	    moveCursor(- w);
	    io.flush();
	} else {
	    beep();
	}
    }

    private String doCommand(boolean historyEnabled) throws IOException {
	// The returned line is trimmed, and blank lines are never added to the history.
	String str = currentLine.toString().trim();
	io.echo(13);
	io.echo(10);
	io.flush();

	if (historyEnabled == true && str.length() > 0) {
	    insertHistory(str);
	}
	return str;
    }

    private void redisplayLine(boolean isCommand) throws IOException {
	io.echo(13);
	io.echo(10);
	redisplayLine2(isCommand);
    }
    
    private void redisplayLine2(boolean isCommand) throws IOException {

	if (isCommand) {
	    io.echo(prompt.getBytes());
	}
	io.echo(currentLine.toString().getBytes());
	
	int count = currentLine.length() - cursor;
	for (int j = 0; j < count; j++) {
	    io.echo(8);
	}
	io.flush();
    }

    private void beep() throws IOException {
	io.echo(7);
	io.flush();
    }

    /**
     * Find the word boundaries beginning from the cursor.
     * Words are separated by Space characters.
     *
     *@param forward true to look for the word to the right, false to look
     * the word to the left of cursor.
     * @return the number of characters between cursor and the new word
     * boundaries depending on the value of forward.
     */
    private int findWordBoundary(boolean forward) {
	int k = -1;
	int width = 0;

	if (forward) {
	    k = 1;
	}

	// The scan starts one past the cursor going forward, or one before it going backward. The
	// character under the cursor is therefore not counted, and the returned width is the number of
	// steps to pass to moveCursor.
	int j = cursor + k;

	// If looking backward, skip over Spaces.
	if (forward == false) {
	    while ((j >= 0 && j < currentLine.length()) &&
		   currentLine.charAt(j) == ' ') {
		width++;
		j += k;
	    }
	}

	// Skip over non-space characters for both forward and backward
	while ((j >= 0 && j < currentLine.length()) &&
	       currentLine.charAt(j) != ' ') { 
	    width++;
	    j += k;
	}

	// If looking forward, skip over Spaces.  This leaves the boundary
	// past any trailing Spaces, at the start of the next word.
	if (forward) {
	    while ((j >= 0 && j < currentLine.length()) && 
		   currentLine.charAt(j) == ' ') {
		width++;
		j += k;
	    }
	    
	    // Special case for no trailing Spaces.
	    if ((cursor + width) == (currentLine.length() - 1)) {
		width++;
	    }
	}
	return width;
    }

    
    private void doComplete(boolean historyEnabled, boolean question) throws IOException {
	int pos = currentLine.length();

	// Completion works only when the cursor is at the end of a non-empty line and a shell is set.
	if (historyEnabled == false || pos <= 0 ||
	    cursor != currentLine.length() || shell == null) {
	    beep();
	    return;
	}    

	// find word boundary beginnig at cursor, and backward
	int w = findWordBoundary(false);	
	int from = pos - w;
	String name = currentLine.substring(from);

	boolean isCommand =  atFirstWord();
	
	if (question) {
	    println();

	    Vector v = null;
	    if (isCommand) {
		v = shell.cmdStartsWith(name);
		completePrintOptions(v);
	    } else if (shell.isExpertMode()) {
		v = possiblePaths(name);
		completePrintOptions(v);
	    }
	    
	    redisplayLine2(true);
	} else {
	    if (isCommand) {
		Vector approved = null;
		boolean done = false;
		// drop trailing characters until some command matches
		do {
		    approved = shell.cmdStartsWith(name);
		    if (approved == null || 
			(approved.size() == 0 && name.length() > 0)) {
			deletePreviousChar();
			name = name.substring(0, name.length() - 1);
		    } else {
			done = true;
		    }
		} while (!done);

		if (approved != null && approved.size() > 0) {
		    completeLine(from, approved, true);
		} else {
		    beep();
		}
	    } else if (shell.isExpertMode()) {
		Vector reply = possiblePaths(name);
		completeLine(from, reply, false);
	    } else {
		beep();
	    }
	}
    }


    private boolean atFirstWord() {
	int length = currentLine.length();

	if (length == 0) {
	    return false;
	}

	// find first space character before first word
	int k = length;
	while (--k >= 0 && currentLine.charAt(k) != ' ');
	
	if (k == -1) {
	    return true;
	}

	// skip space characters
	while (k >= 0 && currentLine.charAt(k) == ' ') {
	    k--;
	} 
	
	if (k == -1) {
	    return true;
	}
	return false;
    }


    private void completeLine(int from, Vector possiblePaths, boolean spaceReq)
	throws IOException {
        
	if (possiblePaths == null || possiblePaths.size() == 0) { 
	    beep();
            return;
	}

        if (possiblePaths != null && possiblePaths.size() == 1) {
            String element = (String)possiblePaths.elementAt(0);
            if (spaceReq) {  
                element = element+" ";
            }
	    appendCommand(from, element);
        } else {
            String commonName = findCommon(possiblePaths);
            appendCommand(from, commonName);
            beep();
        }              
    }


    /**
     * Fill in the remaining characters (if any), in the current
     * command line to give the full command entered by the user.
     */
    private void appendCommand(int from, String remain) throws IOException {

	if (remain != null) {
	    int remainLen = remain.length();
	    int cmdLen = currentLine.substring(from).length();
	    int newCursor;

	    // The start of the typed fragment that overlaps the completion is searched for, so that
	    // replace overwrites the typed text instead of duplicating it.
	    if (remainLen > cmdLen) {
		newCursor = from + 0;
	    } else {
		newCursor = from + (cmdLen - remainLen);
	    }
	    while (cmdLen !=0) {
		String tmp = currentLine.substring(newCursor);
		cmdLen = tmp.length();
		if (tmp.equals(remain.substring(0, cmdLen))) {
		    break;
		}
		newCursor++;
		cmdLen--;
	    }

	    remainLen = currentLine.length();
	    currentLine.replace(newCursor, newCursor+remain.length(), remain);
	    moveCursor(currentLine.length() - cursor);
	    io.flush();
	}
    }

    private String findCommon(Vector oneLinePerPath) throws IOException {

	if (oneLinePerPath == null || oneLinePerPath.size() == 0) {
	    return null;
	}

	boolean match = true;
	// The loop has no bound on pathLen because regionMatches returns false once pathLen passes the
	// end of either string. With one candidate the for loop never runs, so the while loop needs
	// another exit.
	int pathLen = 1;
	int completeLength = 0;
	int len = oneLinePerPath.size();
	String elt = (String)oneLinePerPath.elementAt(0);
	
	// find the largest common path length from beginning
	while (match) {
	    for (int j = 1; j < len; j++) {
		String tmp = (String)oneLinePerPath.elementAt(j);
		if (tmp.regionMatches(0, elt, 0, pathLen) == false) {
		    match = false;
		    break;
		}
	    }
	    pathLen++;
	}

	// pathLen ends two past the longest common prefix length
	if (pathLen-2 > 0) {
	    return elt.substring(0, pathLen - 2);
	} else {
	    return null;
	}
    }

    private void completePrintOptions(Vector v) throws IOException {
	int maxlen = 0;
	int len = 0;
	int column = 1;

	if (v != null) {
	    for (int j = 0; j < v.size(); j++) {
		len = 
		((String)v.elementAt(j)).length();
		if (len > maxlen) {
		    maxlen = len;
		}
	    }
	    maxlen = maxlen + 3;
	    // lay out the options over an 80 character wide line
	    int numOfColumns = 80/maxlen;

	    for (int j = 0; j < v.size(); j++) {
		print(Format.pad(- maxlen, (String)v.elementAt(j)));
		if ((column++ % numOfColumns) == 0) {
		    println();
		}
	    }
	    if (v.size() != 0 && ((column-1) % numOfColumns) != 0) {
		println();
	    }
	}
    }

    /**
     * Parse the directory and the partial path, and return the
     * children of the directory that start with the partial name.
     */
    private Vector possiblePaths(String s) throws IOException {
        int sepPos;
        String dir;
        String partial;

        sepPos = s.lastIndexOf('/');
        // A name with no slash is completed relative to "./". A leading slash alone gives the
        // root. For "a/b/c", dir is "a/b/" and partial is "c".
        if (sepPos == -1) {
            dir = "./";
            partial = s;
        } else if (sepPos == 0) { 
            dir = "/";
            partial = s.substring(1);
        } else {
            dir = s.substring(0, sepPos + 1);
            partial = s.substring(sepPos + 1);
        }

	TreeNode currentNode = null;

	try {
	    currentNode = TreeHelper.resolvePath(dir);
	} catch (ObjectNotFoundException e) {
	    return null;
	}
	Enumeration children = currentNode.children();
	
	Vector paths = new Vector();
	while (children.hasMoreElements()) {
	    TreeNode node = (TreeNode)children.nextElement();
	    String userString = node.getUserString();
	    if (userString.startsWith(partial)) {
		if (node.isLeaf()) {
		    paths.add(new String(userString));
		} else {
		    // Names of non-leaf nodes get a trailing slash, so completion can continue into them.
		    paths.add(new String(userString + "/"));
		}
	    }
	}
	
	if (paths.size() > 0) {
	    return paths;
	}

	return null;
    }


    static class StdChannel extends InputOutputImpl {

	StdChannel() {
	    in = System.in;
	    out = System.out;
	    printWriter = new PrintWriter(out, true);
	}

	public int read() throws IOException {
	    return in.read();
	}

	public int read(byte[] b) throws IOException
	{
	    return in.read(b);
	}
	    
	public int read(byte[] b, int offset, int len)
	    throws IOException {

	    return in.read(b, offset, len);
	}

	public int available() throws IOException {
	    return in.available();
	}
	
	public void write(int b) throws IOException {
	    out.write(b);
	}

	public void write(byte[] b) throws IOException { 
	    out.write(b);
	}

	public void write(byte[] b, int offset, int len) 
	    throws IOException { 

	    out.write(b, offset, len);
	}
    }


    class History {
	private String[] commands;
	private long [] commandsTime;
	private int size;
	private int index;
	private int prevnext;

	public History(int capacity) {
	    // One slot more than the capacity is allocated. The slot at index % size holds the
	    // unfinished line that is saved while browsing, so up to capacity finished commands stay
	    // reachable.
	    size = capacity +1;
	    commands = new String[size];
	    commandsTime = new long[size];
	    index = -1;
	    prevnext = -1;
	}

	void add(String cmd, long time) {
	    // index starts at -1 so that get() can tell an empty history apart. The first add moves it
	    // to 0 before storing.
	    if (index == -1) {
		index = 0;
	    }
	    commands[index % size] = cmd;
	    commandsTime[index % size] = time;
	    index++;

	    // browsing restarts just past the newest entry
	    prevnext = index;
	}

	String youngest() {
	    String cmd = null;
	    int idx = index - 1;

	    if ((cmd = get(idx)) != null) {

		// The unfinished line is saved into the spare slot only when browsing begins from the
		// newest position. Later steps do not overwrite it.
		if (prevnext == index) {
		    commands[index % size] = currentLine.toString();
		}
		prevnext = idx;
	    }
	    return cmd;
	}

	String oldest() {
	    String cmd = null;
	    int idx;

	    if (index <= size) {
		idx = 0;
	    } else {
		idx = index - size + 1;
	    }

	    if ((cmd = get(idx)) != null) {
		if (prevnext == index) {
		    commands[index % size] = currentLine.toString();
		}
		prevnext = idx;
	    }	
	    return cmd;
	}

	String get(int idx) {
	    if (index  == -1) {
		return null;
	    }

	    // Before wrapping, logical indices equal array slots, and any index from 0 to index - 1 is
	    // valid.
	    if (index < size && idx >= 0 && idx <= index - 1) {
		return commands[idx];
	    }

	    // Once the buffer has wrapped, only the last size - 1 logical indices are valid. The
	    // oldest slot is reused as the spare slot for the unfinished line.
	    if (index  >= size && idx >= index - size + 1 && idx <= index - 1) {
		return commands[idx % size];
	    } 
	    return null;
	}

	String next() {
	    String cmd = null;

	    if ((cmd = get(prevnext + 1)) != null) {
		prevnext++;
	    } else if ((prevnext + 1) == index) {
		cmd = commands[index % size];
		prevnext++;
	    }
	    return cmd;
	}

	String previous() {
	    String cmd = null;

	    if ((cmd = get(prevnext - 1)) != null) {
		if (prevnext == index) {
		    commands[index % size] = currentLine.toString();
		}
		prevnext--;
	    }
	    return cmd;
	}

	void printHist() throws IOException {
	    int idx;

	    if (index < size) {
		idx = 0;
	    } else {
		idx = index - size + 1;
	    }

	    for (int j = idx; j < index; j++) {
		int p = j % size;
		Date date = new Date(commandsTime[p]);
		// Characters 4 to 19 of Date.toString() are the month, day and time of day, without the
		// weekday, zone or year.
		print(date.toString().substring(4,20));
		print(": ");
		println((commands[p]));
	    }	    
	}
    }
}

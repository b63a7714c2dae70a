/*
 * Runs one shell command line several times. The first argument is the count and the remaining
 * words form the command, or the user is prompted for it. Counts 1 to 9 are parsed right here on
 * the calling shell. A negative count, or one of 10 or more, goes to a started CliRepeatThread.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * The CliRepeat class implements the CLI repeat command. 
 */
class CliRepeat extends CliCmd {
    int invoke(String[] args) throws IOException {
	CliRepeatThread t;
	String cmd = "";
	int count, i;

	try {
	    i = 1;
	    count = Integer.parseInt(args[i++]);

	    // The words are joined with a trailing space. For example {"repeat","3","date"} gives
	    // count 3 and cmd "date ", which is then parsed three times inline.
	    while (i < args.length)
		cmd = cmd + args[i++] + " ";
	} catch (NoSuchElementException e) {
	    println("syntax error, more arguments expected");
	    return -13;
	} catch (ArrayIndexOutOfBoundsException e) {
	    println("syntax error, more arguments expected");
	    return -13;
	} catch (NumberFormatException e) {
	    println("syntax error, first argument must be a number");
	    return -13;
	}

	/*
	 * If no command was given, prompt for it.
	 */

	if (cmd.length() == 0) {
	    print("Enter command: ");
	    cmd = readLine();
	}

	if (cmd.length() == 0) {
	    println("no command!");
	    return -13;
	}

	/*
	 * Only handle small repeats in this thread. 
	 */
	if (count == 0) {
	    println("Repeat that command zero times?  Uhhh....ok!");
	    return -13;
	} else if (count > 0 && count < 10) {
	    for (i = 0; i < count; i++)
		myShell().parse(cmd);
	    return -13;
	}

	// Negative counts also reach here, and the thread repeats them until it is aborted.
	t = new CliRepeatThread(count, cmd);
	t.setName("repeat " + count + " " + cmd);
	t.setPriority(5);
	println("Starting thread " + Integer.toHexString(t.hashCode()) +
		" " + t.getName());

	t.start();
	return 0;
    }
}

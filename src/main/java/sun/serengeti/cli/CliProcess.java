package sun.serengeti.cli;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.NoSuchElementException;

import sun.serengeti.Format;
import sun.serengeti.console.InputOutput;
import sun.serengeti.text.Msg;

class CliProcess extends CliCmd {
	/**
	 * List threads (ps), or kill a thread given by its
	 * 	hex thread id (kill).
	 **/

	int invoke(String[] inArgs) throws IOException {
		int option;
		int pid = 0;
		Thread[] tList = new Thread[Thread.activeCount()];
		int maxThreads = Thread.enumerate(tList);
		
		GetOpt go = new GetOpt("1h?");
		while ((option = go.getOpt(inArgs)) != -1) {
			switch (option) {
				case '1' : 
					pid = -1;
					/* All repeat threads */
					break;
				case 'h' : 
				case '?' : 
					help(true);
					return 0;
				default : 
					usage();
					return 7;
			}
		}

		// ps takes no operands and kill needs exactly one unless -1 is given.
		if (name.equals("ps") && inArgs.length != go.optind) {
			println(Msg.getMessage("share.noArg"));
			usage();
			return 7;
		}

		if (name.equals("kill") && pid != -1 && (inArgs.length == go.optind)) {
			println(Msg.getMessage("share.args"));
			usage();
			return 7;
		}
		if ((inArgs.length - go.optind) > 0) {
			try {
				// The operand is a thread ID in hex, the same value that ps lists as a thread's
				// hashCode.
				pid = parseInt(inArgs[go.optind], 16);
			} catch (NoSuchElementException e) {
				if (name.equals("kill")) {
					println("syntax error, no thread ID specified");
					return -13;
				}
			} catch (NumberSyntaxError e) {
				println("syntax error, bad thread ID specified");
				return -13;
			}
		} 
		if (inArgs.length - go.optind > 1) {
			println("syntax error");
			return -13;
		}

		/* If pid not set, all threads will be listed, */
		/* otherwise only the thread with that id */

		boolean foundProc = false;
		boolean needHeader = true;
		for (int i = 0; i < maxThreads; i++) {
			Thread t = tList[i];
			/* They are going after **a** process */
			if (name.equals("kill")) {
				// With -1, kill aborts every CliRepeatThread.
				if (pid == -1 && 
				    t instanceof CliRepeatThread) {
					((CliRepeatThread)t).abort();
					foundProc = true;
				} else if (pid == t.hashCode()) {
					foundProc = true;
					if (t instanceof InputOutput)
						((InputOutput)t).close();
					/* We'll still stop it just in case it's not a cli thread */
					stopThread(t);
					/* We found our thread */
					break;
				}
			} else if (pid == 0 || pid == t.hashCode()) {
				/* They want to know about a process */
				if (needHeader) {
					println();
					println("ID        Pri  Name"); 
					println("--------  ---  ----" +
					"----------------");
					needHeader = false;
				}
				println(Format.padx(t.hashCode()) +
					"  " + Format.pad(3, t.getPriority()) +
					"  " + t.getName());
				foundProc = true;
			} 
		}
		/* Did we find the thread? */
		/* No, and we weren't just listing */
		if (!foundProc && (pid != 0))
			println("No such thread");
	 
		return 0;
	}    

	private void stopThread(Thread t) {
		try {
			Class tc = t.getClass();
			/* We've got their number.  Off they go */
			Method stopMeth = tc.getMethod("stop",
			    null);
			stopMeth.invoke(t, null);
		
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}

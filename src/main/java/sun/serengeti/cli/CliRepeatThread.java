package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.ScThread;

/**
 * The CliRepeatThread class implements the CLI repeat command. 
 */
class CliRepeatThread extends ScThread {
    private int count;
    private String command;
    private volatile boolean done;

    /*
     * If count is less than zero, repeat forever.
     * Otherwise, repeat count times.
     */
    CliRepeatThread(int count, String command) {
	super("CliRepeatThread");

	this.count = count;
	this.command = command;
    }


    /**
     * Ask the thread to stop running.
     */
    public void abort() {
	done = true;
    }


    /**
     * Do the work by parsing the command the right number of times.
     */
    public void run() {
        // The shell comes from the running thread's environment, so run() must execute on an
        // ScThread that carries a "shell" entry.
        SpShell shell = (SpShell)((ScThread)Thread.currentThread()).getEnv("shell");
	// Clears any earlier abort request so that each run starts fresh.
	done = false;

	try {
	    /*
	     * Repeat forever.
	     */
	    if (count < 0) {
		for (;;) {
		    if (done)
			break;
		    shell.parse(command);
		}
	    } else {
		// done is volatile, so an abort() from another thread is seen before the next parse.
		for (int i = 0; (!done && i < count); i++) {
		    shell.parse(command);
		}
	    }
	    // The message is printed only for an aborted run, not for one that finished its count.
	    if (done)
		shell.println("Terminated: " + command);
	} catch (IOException e) {
	    return;
	}
    }
}

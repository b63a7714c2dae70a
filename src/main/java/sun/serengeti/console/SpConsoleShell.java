package sun.serengeti.console;

import java.io.IOException;

import sun.serengeti.ScThread;
import sun.serengeti.StdIO;

/**
 * Runs telnet over the serial port forever. After an I/O error it restarts once a pause has
 * passed, and an interrupt during that pause ends the thread.
 */
public class SpConsoleShell extends ScThread {
    public SpConsoleShell() {
	super("SpConsoleShell");
    }

    public void run() {
	for (;;) {
	    try {
		Telnet telnet = new Telnet(SerialIO.getInstance(),
					   TelnetService.ConsoleTelnetPort);
		telnet.doit();

	    } catch (IOException e) {
		StdIO.printStackTrace(e);

		try {
		    // Sleep for a few seconds to give something else a
		    // chance to run.
		    Thread.sleep(5000);

		} catch (InterruptedException pie) {
		    return;
		}
	    }
	}
    }
}

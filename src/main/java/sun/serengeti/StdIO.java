/*
 * Routes console I/O through the current thread's environment, casting Thread.currentThread() to
 * ScThread and looking up its "shell" or "input.output" entry. Output prefers the SpShell, falls
 * back to the InputOutput, and with neither throws RuntimeException; IOExceptions from writing are
 * swallowed. Input calls throw IOException when no InputOutput is found.
 */
package sun.serengeti;

import java.io.IOException;

import sun.serengeti.cli.SpShell;
import sun.serengeti.console.InputOutput;
import sun.serengeti.console.SerialIO;
import sun.serengeti.text.Msg;

public class StdIO {

	public static int read() throws IOException {
		InputOutput input = getInput();
		if (input == null) {
			throw new IOException();
		}
		return input.read();
	}

	public static int available() throws IOException {
		InputOutput input = getInput();
		if (input == null) {
			throw new IOException();
		}
		return input.available();
	}

	public static void flush() throws IOException {
		InputOutput io = getInputOutput();
		if (io == null) {
			throw new IOException();
		}
		io.flush();
	}

	/**
	 * Reads only through the shell; with no shell it throws RuntimeException, not IOException.
	 */
	public static String readLine()
	    throws IOException, InterruptedException {
		SpShell shell = getShell();
		if (shell == null) {
			throw new RuntimeException(
			    Msg.getMessage("StdIO.noShell"));
		}
		return shell.readLine();
	}

	public static void print(String s) {
		SpShell shell = getShell();
		InputOutput io = getInputOutput();
		try {
			if (shell != null) {
				shell.print(s);
			}
			else if (io != null) {
				io.print(s);
			}
			else {
				// A RuntimeException is not an IOException, so it escapes the catch below.
				throw new RuntimeException(
				    Msg.getMessage("StdIO.noIO"));
			}
		}
		catch (IOException ioe) {
		}
	}

	public static void println() {
		SpShell shell = getShell();
		InputOutput io = getInputOutput();
		try {
			if (shell != null) {
				shell.println();
			}
			else if (io != null) {
				io.println(Msg.eol);
			}
			else {
				throw new RuntimeException(
				    Msg.getMessage("StdIO.noIO"));
			}
		}
		catch (IOException ioe) {
		}
	}

	public static void println(String s) {
		SpShell shell = getShell();
		InputOutput io = getInputOutput();
		try {
			if (shell != null) {
				shell.println(s);
			}
			else if (io != null) {
				io.println(s);
			}
			else {
				throw new RuntimeException(
				    Msg.getMessage("StdIO.noIO"));
			}
		}
		catch (IOException ioe) {
		}
	}

	public static void println(Object o) {
		SpShell shell = getShell();
		InputOutput io = getInputOutput();
		try {
			if (shell != null) {
				shell.println(o);
			}
			else if (io != null) {
				// Unlike the shell path, this path calls toString, so o must be non-null here.
				io.println(o.toString());
			}
			else {
				throw new RuntimeException(
				    Msg.getMessage("StdIO.noIO"));
			}
		}
		catch (IOException ioe) {
		}
	}

	public static void printStackTrace() {
		// A new Throwable captures the stack at this call, so the caller's frames are printed.
		printStackTrace(new Throwable("StdIO.printStackTrace: "));
	}

	public static void printStackTrace(Throwable t) {
		SpShell shell = getShell();
		InputOutput io = getInputOutput();
		try {
			if (shell != null) {
				shell.printStackTrace(t);
			}
			else if (io != null) {
				io.printStackTrace(t);
				// Only the InputOutput path flushes after the trace.
				io.flush();
			}
			else {
				throw new RuntimeException(
				    Msg.getMessage("StdIO.noIO"));
			}
		}
		catch (IOException ioe) {
		}
	}

	/**
	 * There is no ClassCastException handling here, so on a thread that is not an ScThread, read
	 * and available throw it rather than fall back to SerialIO.
	 */
	private static InputOutput getInput() {
	    return (InputOutput)
		((ScThread)Thread.currentThread()).getEnv("input.output");
	}

	/**
	 * A failed cast, as on a thread that is not an ScThread, yields SerialIO.getInstance()
	 * instead.
	 */
	private static InputOutput getInputOutput() {
		try {
			return (InputOutput)
			    ((ScThread)Thread.currentThread()).getEnv(
			    "input.output");
		}
		catch (ClassCastException cce) {
			return SerialIO.getInstance();
		}
	}

	/**
	 * Returns null on a failed cast, which sends the output methods to the InputOutput fallback.
	 */
	public static SpShell getShell() {
		try {
			return (SpShell)
			    ((ScThread)Thread.currentThread()).getEnv("shell");
		}
		catch (ClassCastException cce) {
			return null;
		}
	}
}

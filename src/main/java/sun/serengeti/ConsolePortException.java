package sun.serengeti;

/*
 * ConsolePortException thrown by the Console Bus port layer when there is
 * an error in communicating with repeaters.
 */

public class ConsolePortException
extends Exception
{
	public ConsolePortException(String comment) {
		super(comment);
	}
	/**
	 * Used when there is no detail to report.
	 */
	public ConsolePortException() {}
}

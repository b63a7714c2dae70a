/*
 * Holds one static debug flag shared by every channel; setDebug returns the previous value.
 */
package sun.serengeti.mailbox;

/** 
 * Base class for channels.
 */ 
public abstract class Channel {
	protected static boolean debug = false;
	public static boolean setDebug(boolean val) {
		boolean prev = debug;
		debug = val;
		return prev;
	}
}

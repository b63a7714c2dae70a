package sun.serengeti.mailbox;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream to the channel.
 */
public abstract class ChannelOutputStream extends OutputStream {

	/**
	 * Largest unit the channel accepts in one transfer. Package-private, so only subclasses in
	 * this package can implement it.
	 */
	abstract int getMTU() throws IOException;

}

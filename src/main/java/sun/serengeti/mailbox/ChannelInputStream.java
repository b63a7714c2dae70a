package sun.serengeti.mailbox;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream from the channel.
 */
public abstract class ChannelInputStream extends InputStream {
	
	/**
	 * Called when the last
	 * requested read has been completed.
	 * Empty implementation by default
	 */
	public void readComplete() throws IOException {}

	/**
	 * Called when new space
	 * becomes available, so that channel
	 * can proceed with reading some more data
	 * into this stream.
	 * Empty implementation by default
	 */
	public void spaceAvailable() throws IOException {}

}

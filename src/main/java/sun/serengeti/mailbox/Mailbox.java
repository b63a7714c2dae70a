package sun.serengeti.mailbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Mailbox class is the abstract base class for all mailbox implementations.
 * It defines the most primitive data transfer operations implemented by all
 * mailboxes.
 *
 * <p>A Mailbox holds an inputStream used to receive data from its peer and
 * an outputStream used to send data to its peer.
 *
 * <p>The application should call {@link #getInputStream() getInputStream()}
 * in order to get the InputStream to read from the Mailbox.
 *
 * <p>The application should call {@link #getOutputStream() getOutputStream()}
 * in order to get the OutputStream to write data to the Mailbox.
 */
public abstract class Mailbox
{
	/**
	 * Used only to label the mailbox in toString().
	 */
	protected String name;

	/**
	 * The inputStream used to receive data from its peer.
	 */
	protected ChannelInputStream inputStream;

	/**
	 * The outputStream used to send data to its peer.
	 */
	protected ChannelOutputStream outputStream;

	/**
	 * Mailbox Constructor.
	 * 
	 * @param	name		The name of the Mailbox passed from the
	 * 						application used to identify the Mailbox.
	 */
	protected Mailbox(String name)
	{
		this.name = name;
	}

    /**
	 * Do the work of opening the Mailbox.  Does nothing by default.
	 *
	 * @param	isMailboxServer True called by a MailboxServer to create a new Mailbox connection,
	 *							 False called by a MailboxClient to connect with an existing peer.
	 * @throws	IOException		If the Mailbox is unable to connect.
	 */
	public void initialize(boolean isMailboxServer) throws IOException
	{
	}

	/**
	 * Return the Mailbox input stream
	 *
	 * @return The inputStream used to communicate with the peer.
	 */
	public InputStream getInputStream()
	{
		return inputStream;
	}

	/**
	 * Return the Mailbox output stream
	 *
	 * @return The outputStream used to communicate with the peer.
	 */
	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	/**
	 * Closes the Mailbox.
	 */ 
	public void close() throws IOException
	{
		// A second close() throws here because the streams were already set to null.
		if (inputStream == null) {
			throw new IOException();
		}
		inputStream.close();
		inputStream = null;

		// If this throws, the input stream is already closed and cleared.
		if (outputStream == null) {
			throw new IOException();
		}
		outputStream.close();
		outputStream = null;
	}

	/**
	 * Invoked when the reading a response is complete.
	 * Forwarded to the input stream.
	 */
	public void readComplete() throws IOException
	{
		// After close() this throws NullPointerException because the stream fields are null.
		inputStream.readComplete();
	}

	/**
	 * Invoked when space is Available for writing data.
	 * Forwarded to the input stream.
	 */
	public void spaceAvailable() throws IOException
	{
		inputStream.spaceAvailable();
	}

	/**
	 * Return the Mailbox Maximum Transfer Unit (MTU).
	 * 
	 * @return	MTU for the Mailbox.
	 */
	int getMTU() throws IOException
	{
		// MailboxMessage.writeTo subtracts its 32-byte header from this to size each fragment.
		return outputStream.getMTU();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Mailbox: ");
		sb.append(name);
		return sb.toString();
	}

	/**
	 * Mailboxes own their streams and channels, so copying one is refused.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
}

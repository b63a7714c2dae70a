package sun.serengeti.mailbox;

import java.io.IOException;

import sun.serengeti.text.Msg;

/**
 * The LoopbackMailbox class implements a Mailbox that uses
 * a pair of LoopbackChannels.
 *
 * <p><i>Note:</i> The LoopbackMailbox class exists to support testing in environments
 * where other I/O medium is not generally available. The LoopbackMailbox does not 
 * provide all the functionality of a Mailbox and is not intended for use in 
 * normal Serengeti applications.
 *
 * @see LoopbackChannel, Mailbox.
 */
public class LoopbackMailbox extends Mailbox
{
	/** The LoopbackChannel used to connect the master's outputStream to the slave's inputStream */
	protected LoopbackChannel masterChannel;

	/** The LoopbackChannel used to connect the slave's outputStream to the master's inputStream */
	protected LoopbackChannel slaveChannel;

    /**
	 * Constructs a LoopbackMailbox.
	 *
	 * @param   name		The name of the LoopbackMailbox.
     */
	public LoopbackMailbox(String name)
	{
		super(name);

		masterChannel = new LoopbackChannel(name + ".master");
		slaveChannel  = new LoopbackChannel(name + ".slave");

		// The input stream uses the master channel and the output stream uses the slave channel; a
		// mailbox built on its own therefore does not read back its own writes.
		inputStream = masterChannel.inputStream;
		outputStream = slaveChannel.outputStream;
	}

	/**
	 * Constructs a LoopbackMailbox connected to an existing LoopbackMailbox.
	 * The slave channel of the new Mailbox is connected to the master channel of the
	 * existing LoopbackMailbox.
	 * The master channel of the new Mailbox is connected to the slave channel of the
	 * existing LoopbackMailbox.
	 *
	 * @param   name			The name of the new LoopbackMailbox.
	 * @param   loopMailbox		The existing LoopbackMailbox.
	 */
	public LoopbackMailbox(String name, LoopbackMailbox loopMailbox)
	{
		// The peer swaps the two channels, so each side reads what the other writes.
		super(name);

		// Get the channels from the specified LoopbackMailbox.
		masterChannel = loopMailbox.slaveChannel;
		// Both mailboxes share the same channel objects, so closing either side closes the other's
		// buffers too.
		slaveChannel = loopMailbox.masterChannel;

		inputStream = masterChannel.inputStream;
		outputStream = slaveChannel.outputStream;
	}

	/**
	 * Close the LoopbackMailbox.
	 */
	public void close() throws IOException
	{
		// Runs first so the stream fields are cleared before the channels are released.
		super.close();
		masterChannel.close();
		slaveChannel.close();
		// After this toString() appends "null" for both channels.
		masterChannel = null;
		slaveChannel = null;
	}

	/**
	 * Produce a String representation of the LoopbackMailbox.
	 *
	 * @return	String representation of the LoopbackMailbox.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append(Msg.eol);
		sb.append("Master Channel:");
		sb.append(masterChannel);
		sb.append(Msg.eol);
		sb.append("Slave Channel:");
		sb.append(slaveChannel);
		return sb.toString();

	}
}

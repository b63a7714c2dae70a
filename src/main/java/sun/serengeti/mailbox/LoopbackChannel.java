package sun.serengeti.mailbox;

import java.io.IOException;
import java.io.InterruptedIOException;

import sun.serengeti.Format;
import sun.serengeti.text.Msg;

/**
 * The LoopbackChannel class implements a loopback Channel 
 * using a fixed-size buffer accessed as a circular array.
 *
 * <p><p><i>Note:</i> The LoopbackChannel class exists to support testing in environments
 * where other I/O medium is not generally available. The LoopbackChannel does not 
 * provide all the functionality of a Channel and is not intended for use in 
 * normal Serengeti applications.
 *
 * @see Channel
 */
public class LoopbackChannel extends Channel 
{
	protected String name;

    protected ChannelInputStream inputStream;

    protected ChannelOutputStream outputStream;

	/**
	 * One slot is always left unused so that readP == writeP means empty; at most 2047 bytes can
	 * be queued.
	 */
	protected static final int BUFFERSIZE = 2048;

	/**
	 * Index of the next slot to fill, always in 0..BUFFERSIZE-1; advanced only by the output
	 * stream.
	 */
	protected volatile int writeP;

	/**
	 * Index of the next slot to read, always in 0..BUFFERSIZE-1; advanced only by the input
	 * stream.
	 */
	protected volatile int readP;

	/**
	 * Also the monitor for both streams; after close() it is null and the streams report the
	 * channel as closed.
	 */
	protected byte [] ioBuffer;

    /**
	 * Constructs a LoopbackChannel with a fixed-size buffer.
	 */
    public LoopbackChannel(String name)
    {
        // Both streams are built over this one buffer, so bytes written to outputStream come back
        // from inputStream.
        this.name = name;

		// Allocate the circular buffer
		ioBuffer = new byte [BUFFERSIZE];

        // Construct input and output streams
        inputStream = new LoopInputStream(this);
        outputStream = new LoopOutputStream(this);
    }

    /**
	 * Close the LoopbackChannel.
	 */
    public void close() throws IOException
    {
        // Discard the loop buffer and wake any stream blocked on it.
		byte [] buf = ioBuffer;
		ioBuffer = null;
		if (buf != null) {
			synchronized (buf) {
				buf.notifyAll();
			}
		}
    }

	/**
	 * Return the Maximum Transfer Unit (MTU) for the LoopbackChannel.
	 */
	int getMTU()
	{
		// Counts every slot, one more than LoopOutputStream.getMTU() and more than one block write
		// accepts.
		return BUFFERSIZE;
	}

	/**
	 * Provide a String representation of the LoopbackChannel.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append(", readP = ").append(readP);
		sb.append(", writeP = ").append(writeP);
		// Dumps the whole buffer as 16 bytes per row, so after close() this throws because
		// ioBuffer is null.
		for (int i = 0; i < BUFFERSIZE; i++) {
			if (i % 16 == 0) {
				sb.append(Msg.eol);
				sb.append(Format.padx(4, i)).append(":");
			}
			sb.append(" ").append(Format.padx(2, ioBuffer[i]));
		}
		return sb.toString();
	}

	static class LoopOutputStream extends ChannelOutputStream
	{
		private final LoopbackChannel channel;

		LoopOutputStream(LoopbackChannel channel)
		{
			this.channel = channel;
		}

		public void write(int b) throws IOException
		{
			// Set to 1 when the buffer was empty before this byte, meaning readers may be blocked
			// in wait().
			int wasEmpty = 0;

			if (channel.ioBuffer == null) {
				throw new IOException();
			}
			// The loop always ends on the first pass through the break below.
			while (true) {
				synchronized (channel.ioBuffer) {

					// Wait until buffer is not full.
					while ((channel.writeP + 1) % BUFFERSIZE == channel.readP && channel.ioBuffer != null) {
						try {
							channel.ioBuffer.wait();
						} catch (InterruptedException e) {
							throw new InterruptedIOException();
						}
					}

					if (channel.ioBuffer == null) {
						throw new IOException();
					}

					// If buffer was empty before adding then
					// unblock any waiting readers.
					wasEmpty = (channel.writeP == channel.readP) ? 1 : 0;

					// Add char to the buffer
					channel.ioBuffer[channel.writeP] = (byte) b;
					// Wraps to 0 after the last slot, e.g. writeP 2047 becomes 0.
					channel.writeP = (channel.writeP + 1) % BUFFERSIZE;

					// Readers are woken only on the empty-to-nonempty step; a writer blocked on a
					// full buffer is woken by read().
					if (wasEmpty != 0) {
						channel.ioBuffer.notifyAll();
					}
					break;
				}
			}
		}

		public void write(byte b[]) throws IOException
		{
			write(b, 0, b.length);
		}

		public void write(byte b[], int off, int len) throws IOException
		{
			// A block longer than 2047 bytes could never fit at once and would wait forever, so it
			// is refused.
			if (channel.ioBuffer == null || len > channel.ioBuffer.length-1) {
				throw new IOException();
			}

			// Adjust BUFFERSIZE to avoid overwriting circular buffer.
			final int BUFSIZE = channel.ioBuffer.length - 1;
			// Free bytes the writer may use, never counting the slot that is kept empty.
			int emptySpace = 0;
			int wasEmpty = 0;

			synchronized (channel.ioBuffer) {

				// The whole array is added at once, after waiting until
				// enough space is free in the circular buffer.
				while (true) {

					// Wait until buffer is not full.
					while (true) {
						if (channel.ioBuffer == null) {
							throw new IOException();
						}
						// Recomputed on every wake-up because a reader may have advanced readP
						// meanwhile.
						if (channel.readP == channel.writeP) {
							// Buffer is empty
							emptySpace = BUFSIZE;
							// Marks the buffer empty before this write, so waiting readers must be
							// notified afterwards.
							wasEmpty = 1;
						} else if (channel.writeP > channel.readP) {
							// Buffer is not empty and not wrapped
							emptySpace = BUFSIZE - channel.writeP + channel.readP;
						} else {
							// Buffer is not empty and wrapped around end
							emptySpace = channel.readP - channel.writeP - 1;
						}
						// Waits until the whole block fits; writes are never split across
						// wake-ups.
						if (emptySpace >= len) {
							break;
						}
						try {
							channel.ioBuffer.wait();
						} catch (InterruptedException e) {
							throw new InterruptedIOException();
						}
					}

					// Case 1: Adding to the buffer will not wrap around
					// the end of the circular buffer.  We can do a fairly
					// fast copy using System.arraycopy().
					if (BUFSIZE - channel.writeP >= len) {
						// copy data into the buffer
						System.arraycopy (b, off, channel.ioBuffer, channel.writeP, len);
						// Here writeP can become BUFSIZE (2047), which is still a valid slot
						// index.
						channel.writeP += len;
					} 
					
					// Case 2: Adding to the end of the loop buffer 
					// will cause it to wrap around the end.  We must
					// do two arraycopy operations to wrap around 
					// to the front of the buffer.
					// In this case we must adjust the offset and length
					// to reflect what is left to do.
					else {

						// Fill the final space in the buffer
						int size1 = BUFFERSIZE - channel.writeP;
						// size1 bytes fill the buffer from writeP up to and including the last
						// slot.
						System.arraycopy (b, off, channel.ioBuffer, channel.writeP, size1);
						
						// Wrap back to the start of the buffer to add the rest of the bytes
						System.arraycopy (b, off+size1, channel.ioBuffer, 0, len-size1);
						// Example: writeP 2040, len 20 gives size1 8 and 12 bytes at the front, so
						// writeP becomes 2060 % 2048 = 12.
						channel.writeP = (channel.writeP + len) % BUFFERSIZE;
					}

					// Unblock any waiting readers
					if (wasEmpty != 0) {
						channel.ioBuffer.notifyAll();
					}
					break;
				}
			}
		}

		/**
		 * Closing the stream does not release the channel; it only fails once the channel has been
		 * closed.
		 */
		public void close() throws IOException
		{
			if (channel.ioBuffer == null) {
				throw new IOException();
			}
		}

		/**
		 * Return the Maximum Transfer Unit (MTU) for the LoopbackChannel.
		 */
		int getMTU()
		{
			// We only use a part of the buffer for writing to avoid
			// overwriting it.
			return channel.ioBuffer.length-1;
		}
	}

	static class LoopInputStream extends ChannelInputStream
	{
		private final LoopbackChannel channel;

		LoopInputStream(LoopbackChannel channel)
		{
			this.channel = channel;
		}

		public int read() throws IOException
		{
			int val;

			if (channel.ioBuffer == null) {
				// A closed channel reads as end of stream instead of throwing.
				return -1;
			}

			synchronized (channel.ioBuffer) {
				// Wait until buffer is not empty.
				while (channel.readP == channel.writeP && channel.ioBuffer != null) {
					try {
						channel.ioBuffer.wait();
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
				}
				if (channel.ioBuffer == null) {
					return -1;
				}

				// Read the next character
				val = channel.ioBuffer[channel.readP] & 0xff;
				channel.readP = (channel.readP + 1) % BUFFERSIZE;

				// Every read notifies, because any byte freed may let a waiting writer continue.
				channel.ioBuffer.notifyAll(); // Notify any writers we're unblocked.

				return val;
			}
		}

		public void close() throws IOException
		{
			if (channel.ioBuffer == null) {
				throw new IOException();
			}
		}

		/**
		 * Gives the number of queued bytes under the buffer lock so both pointers are read
		 * together.
		 */
		public int available() throws IOException
		{
			if (channel.ioBuffer == null) {
				throw new IOException();
			}

			synchronized (channel.ioBuffer) {
				if (channel.readP == channel.writeP) {
					// Buffer is empty
					return 0;
				} else if (channel.writeP > channel.readP) {
					// Buffer is not empty and not wrapped
					return channel.writeP - channel.readP;
				} else {
					// Buffer is not empty and wrapped around end
					return channel.writeP + BUFFERSIZE - channel.readP;
				}
			}
		}
	}

}

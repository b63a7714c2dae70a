/*
 * Wraps an SramOutputChannel as an output stream, forwarding writes, flushes and MTU queries to
 * it. The channel field is the open/closed state: close() closes the channel and nulls it. After
 * that, every method but toString throws IOException, and toString returns null. The constructor
 * and toString are not synchronized; the other methods are, so a close and a write on the same
 * stream never interleave.
 */
package sun.serengeti.mailbox;

import java.io.IOException;

import sun.serengeti.Comm;
import sun.serengeti.DomainInterrupt;

/**
  * SramOutputStream - This is the SRAM-specific <code>ChannelOutputStream</code> class.
  * All writes are passed on to an <code>SramOutputChannel</code>; once the stream
  * is closed every further operation fails with an <code>IOException</code>.
  *
  * @see sun.serengeti.mailbox.ChannelOutputStream
  * @see sun.serengeti.mailbox.SramOutputChannel
  */

public class SramOutputStream extends ChannelOutputStream {

  /**
   * Null exactly when the stream is closed.
   */
  private SramOutputChannel channel;

  public SramOutputStream(Comm comm, int bufferAddress, int bufferSize, int mtuLog2, boolean cacheEnabled,
      DomainInterrupt interrupt, int type)
    throws IOException {
    this.channel = new SramOutputChannel(comm, 0,
                                         bufferAddress,
                                         bufferSize,
                                         mtuLog2,
                                         cacheEnabled,
                                         interrupt, type);
  }

  public synchronized void close() throws IOException {
    // A second close throws rather than doing nothing.
    if (channel == null) {
      throw new IOException();
    }
    channel.close();
    channel = null;
  }

  public synchronized void flush() throws IOException {
    if (channel == null) {
      throw new IOException();
    }
    channel.flush();
  }

  public synchronized void write(int b) throws IOException {
    if (channel == null) {
      throw new IOException();
    }
    channel.write(b);
  }

  public synchronized void write(byte[] buf) throws IOException {
    if (channel == null) {
      throw new IOException();
    }
    // Routes through the three-argument write, which checks the bounds.
    write(buf, 0, buf.length);
  }

  public synchronized void write(byte[] b, int off, int len) throws IOException {
    if (channel == null) {
      throw new IOException();
    }
    // For example, a 10-byte array with off 8 and len 3 needs 11 bytes, so it throws.
    if (off < 0 || len < 0 || off+len > b.length) {
      throw new IndexOutOfBoundsException(Integer.toString(off));
    }
    else {
      channel.write(b, off, len);
    }
  }

  int getMTU() throws IOException {
    if (channel == null) {
      throw new IOException();
    }

    return channel.getMTU();
  }

  public String toString() {
    if (channel == null) {
      return null;
    }
    return channel.toString();
  }

}

package sun.serengeti.mailbox;

import java.io.IOException;

import sun.serengeti.Comm;
import sun.serengeti.DomainInterrupt;

public class SramInputStream extends ChannelInputStream {
  private SramInputChannel channel;

  public SramInputStream(Comm comm, int headerAddr, int offset, int length, boolean reset, DomainInterrupt interrupt, int client) throws IOException {
    // A base address of 0 makes the buffer offset an absolute address within comm.
    channel = new SramInputChannel(comm, 0, headerAddr, offset, length, reset, interrupt, client);
  }

  public synchronized int available() throws IOException {
    if (channel == null) {
      throw new IOException();
    }

    return channel.available();
  }

  public synchronized void close() throws IOException {
    if (channel == null) {
      throw new IOException();
    }

    channel.close();
    channel = null;
  }

  public synchronized int read() throws IOException {
    if (channel == null) {
      throw new IOException();
    }

    return channel.read();
  }

  public int read(byte buffer[]) throws IOException {
    // Delegate to array version so that synchronization happens only in one place.
    //
    if (channel == null) {
      throw new IOException();
    }

    return read(buffer, 0, buffer.length);
  }

  public synchronized int read(byte buffer[], int offset, int count) throws IOException {
    if (channel == null) {
      throw new IOException();
    }

    // These checks come before the channel call, so a bad range never reaches the buffer copy.
    if ((offset < 0) || (count < 0) || ((offset + count) > buffer.length)) {
      throw new IndexOutOfBoundsException(Integer.toString(offset));
    }

    return channel.read(buffer, offset, count);
  }

  public synchronized void readComplete() throws IOException {
    if (channel == null) {
      throw new IOException();
    }

    channel.readComplete();
  }

  // Use this method when a read has become impossible. An example is if
  // you have used the entire buffer but you still are unsure about the
  // valid range of data. In such cases, the SramInputStream must commit
  // the consumer so that the SramOutputStream can load more data.
  //
   public synchronized void spaceAvailable() throws IOException {
    if (channel == null) {
      throw new IOException();
    }

    channel.spaceAvailable();
  }

  public String toString() {
    if (channel == null) {
      return null;

    } else {
      return channel.toString();
    }
  }
}

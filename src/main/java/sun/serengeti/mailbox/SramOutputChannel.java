/*
 * Writing side of an SramChannel. It marks its header as an output channel and counts write calls
 * and bytes. flush publishes buffered writes by committing the producer, which also signals the
 * reader with MAILBOX_REPLY_MESSAGE_AVAILABLE. Unlike reads on the input side, writes and flush
 * after close throw IOException.
 */
package sun.serengeti.mailbox;

import java.io.IOException;
import java.io.InterruptedIOException;

import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.CommUnavailableException;
import sun.serengeti.DomainInterrupt;
import sun.serengeti.Format;
import sun.serengeti.InterruptedCommException;
import sun.serengeti.text.Msg;

class SramOutputChannel extends SramChannel {
  private int writeCalls;
  private int bytesWritten;

  protected SramOutputChannel(
    Comm comm,
    int baseAddr,
    int headerAddr,
    int offset,
    int length,
    boolean reset,
    DomainInterrupt interrupt,
    int client
  ) throws IOException {
    super(comm, baseAddr, headerAddr, offset, length, reset, interrupt, client);

    try {
        // Runs after the base constructor; the type is written whenever reset is set or the
        // header, type included, fails the check.
        if (reset || ! isValid()) {
          comm.setInt(headerAddr + OFFSET_TYPE, TYPE_OUTPUT);
        }

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }
  }

  protected boolean isValid() throws CommException {
    return super.isValid() & (comm.getInt(headerAddr + OFFSET_TYPE) == TYPE_OUTPUT);
  }

  /**
   * Data written before this call stays invisible to the reader until this commit or close.
   */
  protected void flush() throws IOException {
    if (comm == null) {
      throw new IOException();

    } else {
      commitProducer();
    }
  }

  protected void write(int b) throws IOException {
    writeCalls++;

    if (comm == null) {
      throw new IOException();

    } else {
      bytesWritten++;
    }

    super.write(b);
  }

  protected void write(byte buffer[], int offset, int count) throws IOException {
    writeCalls++;

    if (comm == null) {
      throw new IOException();

    } else {
      // Counted before super.write runs, so a write that then throws, such as one over getMTU, is
      // still counted.
      bytesWritten += count;
    }

    super.write(buffer, offset, count);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("SramOutputChannel @ 0x");
    sb.append(Format.padx(headerAddr));
    sb.append(Msg.eol);

    sb.append(" calls: ");
    sb.append(writeCalls);
    sb.append(", bytes written: ");
    sb.append(bytesWritten);
    sb.append(Msg.eol);

    sb.append(super.toString());

    return sb.toString();
  }
}

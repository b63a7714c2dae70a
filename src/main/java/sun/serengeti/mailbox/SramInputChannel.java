/*
 * Reading side of an SramChannel. It marks its header as an input channel, counts calls and bytes
 * read, and reports how many committed bytes are still unread. It hands consumed space back to the
 * writer by committing the consumer with a MAILBOX_REQUEST_SPACE_AVAILABLE interrupt. After close,
 * reads return -1 instead of throwing.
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

class SramInputChannel extends SramChannel {
  private int calls;
  private int bytesRead;

  protected SramInputChannel(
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
        // Runs after the base constructor, which may already have rewritten the other header
        // words. The type is written whenever reset is set or the header, type included, fails the
        // check.
        if (reset || ! isValid()) {
          comm.setInt(headerAddr + OFFSET_TYPE, TYPE_INPUT);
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
    return super.isValid() & (comm.getInt(headerAddr + OFFSET_TYPE) == TYPE_INPUT);
  }

  protected int available() throws IOException {
    if (comm == null) {
      throw new IOException();

    } else {
      producer = getCommittedProducer();

      // Example: with a 64-byte buffer, consumer 56 and committed producer 8, 64 - 56 + 8 = 16
      // bytes are unread.
      if (producer == consumer) {
        return 0;

      } else if (consumer < producer) {
        return (producer - consumer);

      } else {
        return (bufferLength - consumer + producer);
      }
    }
  }

  protected int read() throws IOException, InterruptedIOException {
    calls++;

    if (comm == null) {
      return -1;

    } else {
      // Counted before super.read runs, so the byte is counted even if that read then throws.
      bytesRead++;
    }

    return super.read();
  }

  protected int read(byte buffer[], int offset, int count) throws IOException {
    calls++;

    if (comm == null) {
     return -1;
    }

    int result = super.read(buffer, offset, count);
    bytesRead += result;

    return result;
  }

  /**
   * Reads advance the consumer only locally. Only this method, spaceAvailable and close publish it
   * to the writer.
   */
  protected void readComplete() throws IOException {
    commitConsumer(DomainInterrupt.MAILBOX_REQUEST_SPACE_AVAILABLE);
  }

  protected void spaceAvailable() throws IOException {
    commitConsumer(DomainInterrupt.MAILBOX_REQUEST_SPACE_AVAILABLE);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("SramInputChannel @ 0x");
    sb.append(Format.padx(headerAddr));
    sb.append(Msg.eol);

    sb.append(" calls: ");
    sb.append(calls);
    sb.append(", bytes read: ");
    sb.append(bytesRead);
    sb.append(Msg.eol);

    sb.append(super.toString());

    return sb.toString();
  }
}

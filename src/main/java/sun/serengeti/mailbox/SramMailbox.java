/*
 * Lays out a mailbox in memory reached through Comm: a 64-byte header with a magic number, a
 * version and two channel headers, followed by equal output and input rings. initialize must be
 * called after construction. It keeps an existing layout or rewrites the header, then builds both
 * streams over the rings. A rejected header forces the channel headers to reset as well.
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

public class SramMailbox extends Mailbox {
  /**
   * Both values must match at OFFSET_MAGIC and OFFSET_VERSION for an existing layout to be kept.
   */
  static final int MAGIC           = 1296193536;
  static final int VERSION         = 0x00000001;

  static final int OFFSET_MAGIC        =  0; // 4-byte: magic number
  static final int OFFSET_VERSION      =  4; // 4-byte: version number
  /**
   * The output header spans 8 to 28 and the input header spans 28 to 48, both inside the 64-byte
   * header.
   */
  static final int OFFSET_OUTPUT_CHANNEL =  8; // 20-byte: output channel header
  static final int OFFSET_INPUT_CHANNEL  = 28; // 20-byte: input channel header

  static final int LENGTH_MAILBOX_HEADER = 64;

  private int           client;
  private Comm          comm;
  private DomainInterrupt interrupt;

  public SramMailbox(String name, Comm comm, DomainInterrupt interrupt, int client) {
    this(name, comm, interrupt, client, false);
  }

  public SramMailbox(String name, Comm comm, DomainInterrupt interrupt, int client, boolean reset) {
    super(name);

    this.comm      = comm;
    this.interrupt = interrupt;
    this.client    = client;
  }

  public void initialize(boolean reset) throws IOException {

    try {
      if (reset || ! isValid()) {
        // Forcing reset makes both channels rewrite their headers to match the fresh magic and
        // version.
        reset = true;
        comm.setInt(OFFSET_MAGIC, MAGIC);
        comm.setInt(OFFSET_VERSION, VERSION);
      }

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }

    // Example: for a 1024-byte size, 960 bytes remain after the header. Halving and rounding down
    // to eight gives 480, so the output ring spans 64 to 544 and the input ring spans 544 to 1024.
    int outputLength = (comm.getSize() - LENGTH_MAILBOX_HEADER) & ~1;
    int offset       = LENGTH_MAILBOX_HEADER;

    // Ensure that outputLength is a multiple of eight.
    //
    outputLength = (outputLength / 2) & ~7;

    // Each stream gets its own channel header and the same ring length, with the input ring placed
    // directly after the output ring.
    outputStream = new SramOutputStream(comm, OFFSET_OUTPUT_CHANNEL, offset,            outputLength, reset, interrupt, client);
    inputStream  = new SramInputStream( comm, OFFSET_INPUT_CHANNEL,  offset + outputLength, outputLength, reset, interrupt, client);
  }

  private boolean isValid() throws CommException {
    boolean valid = true;

    valid = valid & (comm.getInt(OFFSET_MAGIC) == MAGIC);
    valid = valid & (comm.getInt(OFFSET_VERSION) == VERSION);

    return valid;
  }

  public Object clone() throws CloneNotSupportedException {
    // Builds a new mailbox with the same name and client over cloned comm and interrupt objects.
    // It takes the non-reset constructor path.
    return new SramMailbox(name, (Comm) comm.clone(), (DomainInterrupt) interrupt.clone(), client);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    try {
      sb.append(super.toString());
      sb.append(Msg.eol);

      sb.append("SramMailbox: \"");
      sb.append(name);
      sb.append(", chunk size: ");
      sb.append(comm.getSize());
      sb.append(Msg.eol);

      sb.append(" Magic: 0x");
      sb.append(Format.padx(comm.getInt(OFFSET_MAGIC)));

      sb.append(", Version: 0x");
      sb.append(Format.padx(comm.getInt(OFFSET_VERSION)));
      sb.append(Msg.eol);

      sb.append("SramOutputStream: ");
      sb.append(Msg.eol);
      sb.append(outputStream.toString());
      sb.append(Msg.eol);

      sb.append("SramInputStream: ");
      sb.append(Msg.eol);
      sb.append(inputStream.toString());

    } catch (CommUnavailableException cue) {
      // NOP

    } catch (CommException ce) {
      sb.append(ce);
    }

    return sb.toString();
  }
}

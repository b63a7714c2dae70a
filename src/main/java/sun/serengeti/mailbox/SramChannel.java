/*
 * Keeps a byte ring buffer in memory reached through Comm, described by a 20-byte header holding
 * the type, buffer offset, buffer length, producer offset and consumer offset. Each side moves its
 * own cached producer or consumer as it writes or reads. The other side sees that move only once
 * commitProducer or commitConsumer rounds the offset up to a multiple of eight, stores it in the
 * header and sends an interrupt to client. Reads wait while the committed producer equals the
 * consumer, and writes wait while too little room lies before the committed consumer. Both
 * re-check the header between sleeps. Comm failures are rethrown as IOException kinds.
 */
package sun.serengeti.mailbox;

import java.io.IOException;
import java.io.InterruptedIOException;

import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.CommUnavailableException;
import sun.serengeti.DomainInterrupt;
import sun.serengeti.FailedHwException;
import sun.serengeti.Format;
import sun.serengeti.InterruptedCommException;
import sun.serengeti.StdIO;
import sun.serengeti.text.Msg;

abstract class SramChannel extends Channel {
  /**
   * Value stored in the header's type word; subclass constructors write it and their isValid
   * overrides check it.
   */
  static final int TYPE_OUTPUT = 0x00;
  static final int TYPE_INPUT  = 0x01;

  // channel header offsets...
  //
  static final int OFFSET_TYPE     =  0;  // 4-byte word: type of channel
  static final int OFFSET_BEGIN    =  4;  // 4-byte word: offset of the buffer
  static final int OFFSET_LENGTH   =  8;  // 4-byte word: length of the buffer in bytes
  static final int OFFSET_PRODUCER = 12;  // 4-byte word: producer offset within the buffer
  static final int OFFSET_CONSUMER = 16;  // 4-byte word: consumer offset within the buffer

  /**
   * Five 4-byte words, at offsets 0 through 16.
   */
  static final int LENGTH_CHANNEL_HEADER = 20;


  /**
   * Used after each commit to signal the peer identified by client.
   */
  protected DomainInterrupt interrupt;
  protected int             client;

  /**
   * Absolute address of ring offset 0, baseAddr + offset; every buffer read and write adds the
   * cached offset to it.
   */
  private int bufferAddr;

  /**
   * Offset as stored in the header, relative to baseAddr; isValid compares the header against it.
   */
  private int bufferOffset;
  protected int bufferLength;

  protected Comm comm;

  protected int headerAddr;

  /**
   * Cached producer and consumer positions, kept in 0..bufferLength-1. They may run ahead of the
   * header's committed values until a commit writes them back.
   */
  protected int producer;
  protected int consumer;

  // The buffer lies at baseAddr + offset.
  protected SramChannel(
    Comm            comm,
    int             baseAddr,
    int             headerAddr,
    int             offset,
    int             length,
    boolean         reset,
    DomainInterrupt interrupt,
    int             client
  ) throws IOException {
    super();

    this.comm        = comm;
    this.headerAddr  = headerAddr;
    this.bufferAddr  = baseAddr + offset;
    this.bufferOffset= offset;
    this.bufferLength= length;
    this.interrupt   = interrupt;
    this.client      = client;

    try {

      // isValid dispatches to the subclass override, which uses only comm and headerAddr, both
      // assigned above. On reset or a rejected header, the header is rewritten and both cached
      // offsets stay 0. Otherwise the channel resumes from the offsets already in the header.
      if (reset || ! isValid()) {
        comm.setInt(headerAddr + OFFSET_BEGIN, bufferOffset);
        comm.setInt(headerAddr + OFFSET_LENGTH, bufferLength);
        comm.setInt(headerAddr + OFFSET_PRODUCER, 0);
        comm.setInt(headerAddr + OFFSET_CONSUMER, 0);

      } else {
        producer = comm.getInt(headerAddr + OFFSET_PRODUCER);
        consumer = comm.getInt(headerAddr + OFFSET_CONSUMER);
      }

    } catch (CommUnavailableException cue) {
      // Comm failures map to IOException kinds: unavailable becomes UnavailableIOException, and
      // interrupted becomes InterruptedIOException with the wrapped interrupt's message.
      throw new UnavailableIOException(cue.getMessage());
    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());
    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }
  }

  protected boolean isValid() throws CommException {
    boolean valid = true;

    int begin    = comm.getInt(headerAddr + OFFSET_BEGIN);
    int length   = comm.getInt(headerAddr + OFFSET_LENGTH);
    int producer = comm.getInt(headerAddr + OFFSET_PRODUCER);
    int consumer = comm.getInt(headerAddr + OFFSET_CONSUMER);

    // A header is accepted only if it records this channel's own offset and length and both
    // offsets lie inside the buffer.
    valid = valid & (begin == bufferOffset);
    valid = valid & (length == bufferLength);
    valid = valid & (producer >= 0) & (producer < bufferLength);
    valid = valid & (consumer >= 0) & (consumer < bufferLength);

    if (! valid) {
      // Only warns; the caller decides whether to rewrite the header.
      StdIO.println("Warning: corrupted SRAM Channel @ 0x" + Format.padx(headerAddr));
    }

    return valid;
  }

  /**
   * Calling it a second time throws, because comm is already null. Otherwise any pending producer
   * and consumer moves are committed, with 0 as the consumer interrupt, before comm is dropped so
   * later calls see the channel as closed.
   */
  protected void close() throws IOException {
    if (comm == null) {
      throw new IOException();

    } else {
      commitProducer();
      commitConsumer(0);

      comm = null;
    }
  }

  /**
   * For a 100-byte buffer, (100 - 1) & ~7 gives 96, and write rejects any single write larger than
   * that.
   */
  public int getMTU() {
    // Ensure that MTU is a multiple of eight and can never equal bufferLength,
    // because that state in SramChannels is indistinguishable from empty.
    //
    return (bufferLength - 1) & ~7;
  }

  protected void commitProducer() throws IOException {
    try {
      // Ensure that producer is a multiple of eight.
      //
      producer = (producer + 7) & ~7 ;

      // Protect against going off end of buffer.
      //
      producer %= bufferLength;

      // Example: a producer of 13 rounds up to 16, and with a 16-byte buffer the modulo then wraps
      // it to 0.
      comm.setInt(headerAddr + OFFSET_PRODUCER, producer);
      if (debug) {
        StdIO.println("commit producer @ 0x" + Format.padx(headerAddr + OFFSET_PRODUCER) + " = 0x" + Format.padx(4, producer));
      }

      // Tells the peer that newly committed data is waiting.
      interrupt.sendInterrupt(client, DomainInterrupt.MAILBOX_REPLY_MESSAGE_AVAILABLE);

    } catch (InterruptedException ie) {
      throw new InterruptedIOException();

    } catch (FailedHwException ce) {
      throw new IOException(ce.getMessage());

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }
  }

  protected void commitConsumer(int i) throws IOException {
    try {
      // Ensure that consumer is a multiple of eight.
      //
      consumer = (consumer + 7) & ~7 ;

      // Protect against going off end of buffer.
      //
      consumer %= bufferLength;

      // Uses the same rounding as commitProducer, so committed consumers and producers stay on the
      // same eight-byte grid.
      comm.setInt(headerAddr + OFFSET_CONSUMER, consumer);

      if (debug) {
        StdIO.println("commit consumer @ 0x" + Format.padx(headerAddr + OFFSET_CONSUMER) + " = 0x" + Format.padx(4, consumer));
      }

      // acknowledging and sending interrupt must be an atomic operation!
      synchronized (interrupt) {
        // Acknowledge and send run back to back under the interrupt object's lock, so threads
        // sharing that object cannot interleave between them. i is the interrupt sent; close
        // passes 0.
        interrupt.acknowledgeInterrupt(client, -1);
        interrupt.sendInterrupt(client, i);
      }

    } catch (InterruptedException ie) {
      throw new InterruptedIOException();

    } catch (FailedHwException ce) {
      throw new IOException(ce.getMessage());

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }
  }

  protected int read() throws IOException, InterruptedIOException {
    // Re-reads the committed producer every 80 ms until it differs from consumer, meaning the ring
    // holds data. Interrupting the sleeping thread ends the wait with InterruptedIOException.
    producer = getCommittedProducer();

    while (producer == consumer) {
      try {
        Thread.sleep(80L);

      } catch (InterruptedException ie) {
        throw new InterruptedIOException();
      }

      producer = getCommittedProducer();
    }

    int b;

    try {
      // Masking with 0xFF yields 0..255, so a data byte never reads as -1.
      b = comm.getByte(bufferAddr + consumer) & 0xFF;
      if (debug) {
        StdIO.println("read @ offset 0x" + Format.padx(4, consumer) + ": 0x" + Format.padx(2, b));
      }

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }

    // Advances only locally; the writer cannot reuse this byte until commitConsumer publishes the
    // new consumer.
    consumer++;
    consumer %= bufferLength;


    return b;
  }

  protected int read(byte buffer[], int offset, int count) throws IOException {
    producer = getCommittedProducer();

    while (producer == consumer) {
      try {
        Thread.sleep(80L);

      } catch (InterruptedException ie) {
        throw new InterruptedIOException();
      }

      producer = getCommittedProducer();
    }

    int	result;

    try {
      // Unwrapped case: the data runs from consumer up to producer and is copied in one call.
      if (consumer < producer) {
        result = Math.min(producer - consumer, count);

        if (debug) {
          StdIO.println("read (" + count + ") @ offset 0x" + Format.padx(4, consumer));
        }
        comm.getBytes(bufferAddr + consumer, buffer, offset, result);
        consumer += result;

      } else {
        // Wrapped case, for example a 64-byte buffer with consumer 56, producer 8 and count 20.
        // result is min(16, 20) = 16 and read1 is 8, which takes consumer to 0. read2 = 8 is then
        // copied from the ring start, leaving consumer at 8.
        result = Math.min(bufferLength - consumer + producer, count);
        int read1 = Math.min(bufferLength - consumer, result);
        if (debug) {
          StdIO.println("read (" + read1 + ") @ offset 0x" + Format.padx(4, consumer));
        }
        comm.getBytes(bufferAddr + consumer, buffer, offset, read1);
        offset += read1;
        consumer = (consumer + read1) % bufferLength;

        int read2 = result - read1;
        if (read2 > 0) {
          if (debug) {
            StdIO.println("read (" + read2 + ") @ offset 0x" + Format.padx(4, 0));
          }
          comm.getBytes(bufferAddr, buffer, offset, read2);
          // The second copy starts at offset 0, so consumer ends exactly at read2.
          consumer = read2;
        }

        result = read1 + read2;
      }

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }

    return result;
  }

  protected void write(int b) throws IOException {
    consumer = getCommittedConsumer();

    // Full when one more byte would make producer equal consumer. One slot therefore always stays
    // empty, so equal offsets can only mean empty.
    while (((producer + 1) % bufferLength) == consumer) {
      try {
        Thread.sleep(80L);

      } catch (InterruptedException ie) {
        throw new InterruptedIOException();
      }

      consumer = getCommittedConsumer();
    }

    try {
      if (debug) {
        StdIO.println("write @ offset 0x" + Format.padx(4, producer) + ": 0x" + Format.padx(2, b));
      }
      comm.setByte(bufferAddr + producer, (byte) b);
    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }

    // Local only; the reader sees it after commitProducer.
    producer++;
    producer %= bufferLength;
  }

  /*
     package */ void write(byte buffer[], int offset, int count) throws IOException {

    // Free space is at most (bufferLength - 1) rounded down to eight, which equals getMTU. A
    // larger count could never fit, so it fails at once instead of waiting forever.
    if (count > getMTU()) {
      throw new IOException("count > getMTU(): count=" + count);
    }

    int wait = 0;

    while (true) {
      consumer = getCommittedConsumer();

      int freeBuffer;

      // Free space always leaves one byte empty. Example: with a 64-byte buffer, producer 56 and
      // consumer 24, free space is 64 - 56 + 24 - 1 = 31, rounded down below to 24.
      if (producer == consumer) {
        freeBuffer = bufferLength - 1;
      } else if (producer < consumer) {
        freeBuffer = (consumer - producer - 1);
      } else {
        freeBuffer = (bufferLength - producer + consumer - 1);
      }

      // One must maintain 8 byte alignment at all times!
      //
      freeBuffer &= ~7;

      if (freeBuffer >= count) {
        break;
      }

      try {
        // Sleeps 80, 160, 320, 640, 1280, then 2560 ms. After the sixth sleep, wait wraps to 0 and
        // the reply interrupt is re-sent to prompt the peer.
        Thread.sleep(80 * (1 << wait));

        wait++;
        if (wait > 5) {
          wait = 0;
          interrupt.sendInterrupt(client, DomainInterrupt.MAILBOX_REPLY_MESSAGE_AVAILABLE);
        }

      } catch (InterruptedException ie) {
        throw new InterruptedIOException();

      } catch (CommException ce) {
        throw new IOException(ce.getMessage());

      } catch (FailedHwException fhe) {
        throw new IOException(fhe.getMessage());
      }
    }

    try {
      // The copy is contiguous when free space ends before consumer or when count fits before the
      // buffer end.
      if (producer < consumer || count <= (bufferLength - producer)) {
        if (debug) {
          StdIO.println("write (" + count + ") @ offset 0x" + Format.padx(4, producer));
        }
        comm.setBytes(bufferAddr + producer, buffer, offset, count);

      } else {
        // Example: with a 64-byte buffer, producer 56 and count 16, 8 bytes go at the end and 8 at
        // the start, and producer becomes (56 + 16) % 64 = 8.
        int write1 = bufferLength - producer;
        int write2 = count - write1;

        if (debug) {
          StdIO.println("write (" + write1 + ") @ offset 0x" + Format.padx(4, producer));
        }
        comm.setBytes(bufferAddr + producer, buffer, offset, write1);

        if (debug) {
          StdIO.println("write (" + write2 + ") @ offset 0x" + Format.padx(4, 0));
        }
        comm.setBytes(bufferAddr, buffer, offset + write1, write2);
      }

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }

    // Not visible to the reader until commitProducer, which runs from flush or close.
    producer += count;
    producer %= bufferLength;
  }

  /**
   * Reads the consumer the peer committed. A value outside the buffer raises IOException instead
   * of being used as an offset.
   */
  protected int getCommittedConsumer() throws IOException {
    try {
      int i = comm.getInt(headerAddr + OFFSET_CONSUMER);

      if ((i >= 0) && (i < bufferLength)) {
        return i;

      } else {
        throw new IOException("Internal Error: consumer in SramChannel @ 0x" + Format.padx(headerAddr));
      }

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }
  }

  /**
   * Same check as getCommittedConsumer, applied to the header's producer word.
   */
  protected int getCommittedProducer() throws IOException {
    try {
      int i = comm.getInt(headerAddr + OFFSET_PRODUCER);

      if ((i >= 0) && (i < bufferLength)) {
        return i;

      } else {
        throw new IOException("Internal Error: producer in SramChannel @ 0x" + Format.padx(headerAddr));
      }

    } catch (CommUnavailableException cue) {
      throw new UnavailableIOException(cue.getMessage());

    } catch (InterruptedCommException ce) {
      throw new InterruptedIOException(ce.ie.getMessage());

    } catch (CommException ce) {
      throw new IOException(ce.getMessage());
    }
  }

  /**
   * If comm becomes unavailable, the dump stops silently; other errors are appended as text.
   * Either way, the text built so far is returned.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("SramChannel @ 0x");
    sb.append(Format.padx(headerAddr));
    sb.append(Msg.eol);

    try {
      sb.append(" type: 0x");
      sb.append(Format.padx(comm.getInt(headerAddr + OFFSET_TYPE)));

      sb.append(", offset: 0x");
      sb.append(Format.padx(bufferOffset));

      sb.append(", length: ");
      sb.append(bufferLength);
      sb.append(Msg.eol);

      sb.append(" producer (committed): 0x");
      sb.append(Format.padx(getCommittedProducer()));

      sb.append(", producer (cached): 0x");
      sb.append(Format.padx(producer));
      sb.append(Msg.eol);

      sb.append(" consumer (committed): 0x");
      sb.append(Format.padx(getCommittedConsumer()));

      sb.append(", consumer (cached): 0x");
      sb.append(Format.padx(consumer));
      sb.append(Msg.eol);

      sb.append(" IOBuffer @ 0x");
      sb.append(Format.padx(bufferAddr));

      // Prints 16 bytes per row, each row prefixed with the absolute address and the ring offset.
      for (int i = 0; i < bufferLength; i++) {
        if ((i % 16) == 0) {
          sb.append(Msg.eol + " ");
          sb.append(Format.padx(bufferAddr + i));
          sb.append(" | ");
          sb.append(Format.padx(i));
          sb.append(":");
        }

        sb.append(" ");
        sb.append(Format.padx(2, comm.getByte(bufferAddr + i)));
      }

    } catch (CommUnavailableException cue) {
      // NOP
    } catch (CommException ce) {
      sb.append(ce);
    } catch (UnavailableIOException uiobe) {
      // NOP
    } catch (IOException iobe) {
      sb.append(iobe);
    }

    return sb.toString();
  }
}

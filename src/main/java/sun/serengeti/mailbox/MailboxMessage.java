package sun.serengeti.mailbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sun.serengeti.Format;
import sun.serengeti.StdIO;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

public class MailboxMessage {

	protected MailboxDataOutputStream outputStream;

	protected MailboxDataInputStream inputStream;

	/** Default input buffer */
	private byte [] inputBuffer;

	/** We allocate larger buffers for bigger messages */
	private byte [] jumboInputBuffer;

	/**
	 * Size the two buffers are brought back to by reset() when a large message enlarged them.
	 */
	private int defaultBufferSize;

	private ByteArrayInputStreamHook bin;

	private ByteArrayOutputStreamHook bos;

	/* Fields below must be filled in by the receiver */

	/** Type of this request, set by Sender */
	protected int requestType;

	/**
	 * Values in the request fields are taken from the latest 32-byte header read by readFrom.
	 */
	protected int requestStatus;

	protected int requestId;

	protected int requestLength;

	protected int requestFragmentOffset;

	protected int requestFragmentLength;

	protected int requestData0;

	protected int requestData1;

	/* Fields below must be filled in by the replier */

	/** Type of this reply, set by Replier */
	protected int replyType;

	/** Status to be returned to sender */
	protected int replyStatus;

	/** ID for this reply, set by Replier */
	protected int replyId;

	/** Length of the reply payload */
	protected int replyLength;

	/** Offset within the total reply payload */
	protected int replyFragmentOffset;

	/** Length of fragment in the buffer */
	protected int replyFragmentLength;

	protected int replyData0;

	protected int replyData1;

	/* End of reply fields */

    /** 32-byte message header */
    protected byte [] header = new byte[32];

	private static boolean debug = false;

	/**
	 * Exposes the protected buffer so writeTo can send fragments straight from it without a copy.
	 */
	static class ByteArrayOutputStreamHook extends ByteArrayOutputStream
	{
		ByteArrayOutputStreamHook()
		{
			super();
		}

		ByteArrayOutputStreamHook(int size)
		{
			super(size);
		}

		byte [] getBuf()
		{
			return buf;
		}

		void setBuf(byte [] buf)
		{
			this.buf = buf;
			// Discards any bytes already written along with the old buffer.
			count = 0;
		}
	}

	static class ByteArrayInputStreamHook extends ByteArrayInputStream
	{
		ByteArrayInputStreamHook(byte [] buf)
		{
			super(buf);
		}

		byte [] getBuf()
		{
			return buf;
		}

		void setBuf(byte [] buf)
		{
			this.buf = buf;
			pos = 0;
			// The stream is made to cover the whole new array, whatever size was read into it.
			count = buf.length;
		}
	}

	public MailboxMessage()
	{
		this(1024);
	}

	public MailboxMessage(int defaultBufferSize)
	{
		this.defaultBufferSize = defaultBufferSize;
		inputBuffer = new byte [defaultBufferSize];
		bin = new ByteArrayInputStreamHook(inputBuffer);
		inputStream = new MailboxDataInputStream(bin);

		bos = new ByteArrayOutputStreamHook(defaultBufferSize);
		outputStream = new MailboxDataOutputStream(bos);
	}

	public MailboxDataInputStream getMailboxDataInputStream()
	{
		return inputStream;
	}

	public MailboxDataOutputStream getMailboxDataOutputStream()
	{
		return outputStream;
	}

	public void writeTo(Mailbox mailbox) throws IOException
	{
		// Don't write it if it was already written.
		if (replyWritten) {
			return;
		}

		outputStream.flush();

		// Example: the loopback output MTU is 2047, so each fragment carries at most 2015 payload
		// bytes.
		int maxBody = mailbox.getMTU() - 32;

		replyLength = bos.size();
		replyFragmentLength = replyLength;
		replyFragmentOffset = 0;

		// The header holds eight 4-byte fields: id, type, status, total length, fragment length,
		// fragment offset and the two data words.
		ArrayUtil.makeBytes(header,  0, replyId);
		ArrayUtil.makeBytes(header,  4, replyType);
		ArrayUtil.makeBytes(header,  8, replyStatus);
		ArrayUtil.makeBytes(header, 12, replyLength);
		ArrayUtil.makeBytes(header, 24, replyData0);
		ArrayUtil.makeBytes(header, 28, replyData1);
		int len;
		int offset = 0;

		OutputStream os = mailbox.getOutputStream();

		// Send large replies in fragments that fit the MTU
		if (replyLength > maxBody) {

			len = replyLength;
			byte [] buf = bos.getBuf();
			// Locked on the stream so fragments of two messages sent on the same mailbox cannot
			// interleave.
			synchronized (os) {
				while (len > 0) {
					// Example: a reply of 5000 bytes with maxBody 2015 goes out as 2015, 2015 and
					// 970 bytes at offsets 0, 2015 and 4030.
					int reqLen = len > maxBody ? maxBody : len;
					ArrayUtil.makeBytes(header, 16, reqLen);
					ArrayUtil.makeBytes(header, 20, offset);
					if (debug) {
						replyFragmentLength = reqLen;
						replyFragmentOffset = offset;
						StdIO.println(dumpReply(false));
					}

					os.write(header);
					os.write(buf, offset, reqLen);

					len -= reqLen;
					offset += reqLen;

					os.flush();
				}
			}
		} else {
			ArrayUtil.makeBytes(header, 16, replyFragmentLength);
			ArrayUtil.makeBytes(header, 20, replyFragmentOffset);
			if (debug) {
				StdIO.println(dumpReply(false));
			}
			synchronized (os) {
				os.write(header);
				if (replyLength > 0) {
					// An empty reply sends only the header.
					bos.writeTo(os);
				}
				os.flush();
			}
		}

		// Later calls send nothing until reset() clears this flag.
		replyWritten = true;

	}

	public void readFrom(Mailbox mailbox) throws MailboxProtocolException, IOException
	{
		InputStream is = mailbox.getInputStream();
		synchronized (is) {

			// Read the next message from InputStream
			if (is.read(header, 0, 32) != 32)
				throw new MailboxProtocolException();

			// Extract the individual message values from the buffer
			fillInValues(header);

			// Return an error if the request/reply is fragmented
			if (requestFragmentOffset != 0)
				throw new MailboxProtocolException();

			// These seeded values will be used for reply.
			replyId = requestId;
			replyType = requestType;
			if (debug) {
				StdIO.println(dumpRequest(false));
			}

			// A request that does not fit in a single message is sent as
			// a sequence of fragments carrying the same request id.
			// The fragments are aggregated into a single, long message.
			// If a header with a different request id arrives, reading
			// starts over on that new request.

			int totalBytesRead = 0;
			while (totalBytesRead < requestLength) {

				try {

					byte [] b = inputBuffer;

					// If the buffer is too small to hold the payload, make a
					// bigger one.
					if (requestLength > inputBuffer.length) {
						// Make a bigger byte array only when we need to.
						jumboInputBuffer = new byte [requestLength];
						bin.setBuf(jumboInputBuffer);
						b = jumboInputBuffer;
					}

					// Read all fragments of the current request into the buffer.
					while (true) {

						// Read in the whole message or the message fragment.
						int cc = is.read(b, requestFragmentOffset, requestFragmentLength);

						if (cc != requestFragmentLength)
							throw new MailboxProtocolException();

						// Keep track of how much we've read so far.
						totalBytesRead += cc;

						// Fragments are padded to a multiple of 8 bytes;
						// skip the padding.
						int residue = -requestFragmentLength & 7;
						if (residue > 0) {
							is.skip(residue);
						}

						// Counts bytes rather than checking offsets, so a repeated fragment also
						// counts toward the total.
						if (totalBytesRead >= requestLength) {
							// We've read the complete request; describe it
							// as a single unfragmented request.

							requestFragmentOffset = 0;
							requestFragmentLength = requestLength;
							break;
						} else {
							// Otherwise read the next (fragmented) message,
							// after signalling that space is available.

							mailbox.spaceAvailable();

							// Read the next message Header.
							int reqId = requestId;
							int reqLength = requestLength;
							if (is.read(header, 0, 32) != 32)
								throw new MailboxProtocolException();

							// Extract the new message values from the buffer
							fillInValues(header);

							// A new id drops the partial request; the outer loop starts again,
							// reading the new request's first fragment.
							if (reqId != requestId) {
								// This is the start of a new request!
								// Return an error if the request/reply is fragmented
								if (requestFragmentOffset != 0)
									throw new MailboxProtocolException();

								// These seeded values will be used for reply.
								replyId = requestId;
								replyType = requestType;

								// Start over on the new request.
								totalBytesRead = 0;
								break;
							}

							// Every fragment of one request must give the same total length.
							if (requestLength != reqLength) {
								// The fragment should be the same length as its contiguous parts.
								throw new MailboxProtocolException();
							}

							if (debug) {
								StdIO.println(dumpRequest(false));
							}
						}
					}

				} catch (ArrayIndexOutOfBoundsException aioobe) {
					// Bad offsets or a length too large to allocate are reported as protocol
					// errors, not runtime failures.
					throw new MailboxProtocolException();
				} catch (OutOfMemoryError oome) {
					throw new MailboxProtocolException();
				}
			}
		}
	}

	/**
	 * Only the request fields are set; the reply fields are left as they were.
	 */
	private void fillInValues(byte [] header) throws MailboxProtocolException
	{
		// Extract the individual message values from the buffer
		requestId              = ArrayUtil.makeInt(header,  0);
		requestType            = ArrayUtil.makeInt(header,  4);
		requestStatus          = ArrayUtil.makeInt(header,  8);
		requestLength          = ArrayUtil.makeInt(header, 12);
		requestFragmentLength  = ArrayUtil.makeInt(header, 16);
		requestFragmentOffset  = ArrayUtil.makeInt(header, 20);
		requestData0           = ArrayUtil.makeInt(header, 24);
		requestData1           = ArrayUtil.makeInt(header, 28);

		// Validate the fields in the header to catch errors.
		if (requestLength < 0 || requestLength > 32*1024)
			throw new MailboxProtocolException();
		if (requestFragmentLength < 0 || requestFragmentLength > 32*1024)
			throw new MailboxProtocolException();
		// The fragment must lie within the total length: offset + fragment length <=
		// requestLength.
		if (requestFragmentOffset < 0 ||
			requestFragmentOffset > requestLength - requestFragmentLength)
			throw new MailboxProtocolException();
	}

	public void reset()
	{
		// Reset the InputStream buffer.
		if (jumboInputBuffer != null) {
			// The default input buffer is used again so a large request's array can be freed.
			bin.setBuf(inputBuffer);
			jumboInputBuffer = null;
		}
		bin.reset();

		// Reset the OutputStream buffer.
		if (bos.getBuf().length > defaultBufferSize) {
			// It grew, so reallocate a smaller size to reduce the
			// data area allocated to this MailboxMessage instance.
			bos.setBuf(new byte[defaultBufferSize]);
		}
		bos.reset(); // Just reset the start of the buffer to 0.

		// Initialize the replyFields used to write the reply.
		this.replyId		    = 0;
		this.replyType		    = 0;
		this.replyStatus	    = 0;
		this.replyLength	    = 0;
		this.replyFragmentLength= 0;
		this.replyFragmentOffset= 0;
		this.replyData0		    = 0;
		this.replyData1		    = 0;

		// Mark as not yet written
		this.replyWritten = false;
	}

	/* Used by the Receiver to extract the header values. */

	public int getRequestId()
	{
		return requestId;
	}

	public void setReplyId(int id)
	{
		this.replyId = id;
	}

	public int getRequestType()
	{
		return requestType;
	}

	public void setReplyType(int type)
	{
		replyType = type;
	}

	/* Used by the Replier to set the header values. */

	public int getRequestStatus()
	{
		return requestStatus;
	}

	public void setReplyStatus(int status)
	{
		replyStatus = status;
	}

	public int getRequestLength()
	{
		return requestLength;
	}

	public int getRequestData0()
	{
		return requestData0;
	}

	public void setReplyData0(int reqData0)
	{
		replyData0 = reqData0;
	}

	public int getRequestData1()
	{
		return requestData1;
	}

	public void setReplyData1(int reqData1)
	{
		replyData1 = reqData1;
	}

	/**
	 * Tracks whether the reply was transmitted or not
	 */ 
	protected boolean replyWritten;

	/**
	 * Not set or read anywhere in this class.
	 */
	protected int index;

	public static void setDebug(boolean d)
	{
		debug = d;
	}



	public String dumpRequest()
	{ 
		return dumpRequest(true);
	}

	public String dumpRequest(boolean dumpRawData)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("request id: 0x").append(Format.padx(8, requestId));
		sb.append(Msg.eol).append("request type: 0x").append(Format.padx(8, requestType));
		sb.append(Msg.eol).append("request status: 0x").append(Format.padx(8, requestStatus));
		sb.append(Msg.eol).append("request length: ").append(requestLength);
		sb.append(Msg.eol).append("request fragment length: ").append(requestFragmentLength);
		sb.append(Msg.eol).append("request fragment offset: ").append(requestFragmentOffset);
		sb.append(Msg.eol).append("request data0: 0x").append(Format.padx(8, requestData0));
		sb.append(Msg.eol).append("request data1: 0x").append(Format.padx(8, requestData1));

		// Optionally dump the payload as well as the header.

		if (dumpRawData && requestLength > 0) {
			sb.append(Msg.eol).append("request payload:").append(Msg.eol);
			byte [] payload = bin.getBuf();
			// Limited to the buffer length because requestLength may exceed the buffer now in use.
			sb.append(ArrayUtil.dumpBytes(payload, 0, Math.min(requestLength, payload.length), 0));
		}

		return sb.toString();
	}

	public String dumpReply()
	{ 
		return dumpReply(true);
	}

	public String dumpReply(boolean dumpRawData)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("reply id: 0x").append(Format.padx(8, replyId));
		sb.append(Msg.eol).append("reply type: 0x").append(Format.padx(8, replyType));
		sb.append(Msg.eol).append("reply status: 0x").append(Format.padx(8, replyStatus));
		sb.append(Msg.eol).append("reply length: ").append(bos.size());
		sb.append(Msg.eol).append("reply fragment length: ").append(replyFragmentLength);
		sb.append(Msg.eol).append("reply fragment offset: ").append(replyFragmentOffset);
		sb.append(Msg.eol).append("reply data0: 0x").append(Format.padx(8, replyData0));
		sb.append(Msg.eol).append("reply data1: 0x").append(Format.padx(8, replyData1));

		if (dumpRawData && bos.size() > 0) {
			sb.append(Msg.eol).append("reply payload:").append(Msg.eol);
			byte [] buf = bos.getBuf();
			sb.append(ArrayUtil.dumpBytes(buf, 0, Math.min(bos.size(), buf.length), 0));
		}

		return sb.toString();
	}
}

package sun.serengeti;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sun.serengeti.text.Msg;

/**
 * A single Eclipse protocol message: an 8-byte header followed by an
 * optional data portion whose length is given in the header.
 */
public class EclipseMessage {
    /**
     * Static and shared by every message. Above 0 it logs headers and replies, above 1 reply data
     * and decoded scan shorts, above 2 received data, and above 3 the setScanData conversion.
     */
    static public int debugLevel = 0;
    static byte[] badCommand = { (byte) 0x80, 0x0d, 0, 0, 0, 0, 0, 0 };

    // Eclipse Message header fields
    byte[]          header = new byte[8];
    /**
     * Null when the header's length field is zero or negative; setData(null) also leaves it null.
     */
    byte[]          data;

    // Layout of the TAP number: board, controller and ring fields
    static public final int BOARD_SHIFT = 10;
    /**
     * The 16-bit TAP number holds the board in bits 15-10, the controller in bits 7-6 and the ring
     * in bits 5-0; bits 9-8 are not read. Example: 0x0C85 gives board 3, controller 2, ring 5.
     */
    static public final int BOARD_MASK  = 0x3f;
    static public final int CTRLR_SHIFT = 6;
    static public final int CTRLR_MASK  = 0x3;
    static public final int RING_SHIFT  = 0;
    static public final int RING_MASK   = 0x3f;

    /*
     * The high-order bit in the [0] frame byte marks response or request
     * 1 == response,  0 = request
     */
    static public final int ESC_RESPONSE = 0x80;

    /*
     * Read from an input stream and create an Eclipse Message
     */
    public EclipseMessage(InputStream in) throws IOException {
        //
        // Read the header
        //
        int status;
        // A short header or end of stream (-1) throws, so a constructed message always has a full
        // 8-byte header.
        if ((status = readFully(in, header)) != header.length)
            throw new IOException("header not valid (read() = " + status + ")");

        if (debugLevel > 0) {
            StdIO.println(Msg.eol + "EclipseMessage.<init>: " +
                          "new message received!");
            dumpData("Eclipse message header", header);
        }

	//
	// Read the data
	//
	int len = ((header[4] & 0xff) << 24) +
	          ((header[5] & 0xff) << 16) +
	          ((header[6] & 0xff) <<  8) +
	          ((header[7] & 0xff) <<  0);    
        // The length is big-endian in header bytes 4-7, so 00 00 01 00 is 256. A value with the
        // top bit set is negative and, like zero, means no data.
        if (len > 0) {
            // Fewer bytes than announced means the stream ended early; this throws rather than
            // keeping a partial message.
            byte[] received = readData(in, len);
            status = (received.length == 0) ? -1 : received.length;
            if (received.length != len)
                throw new IOException("data not valid (got "
                    + status + " bytes, expected " + len + " bytes");
            data = received;

            if (debugLevel > 2)
                dumpData("Eclipse message data", data);
        }
    }

    /*
     * Reads up to len bytes, growing the buffer only as data arrives.
     */
    private byte[] readData(InputStream in, int len) throws IOException {
        // The buffer starts at no more than 8192 bytes and grows only as data arrives, so a large
        // length field is not allocated in full before its bytes are received.
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        while (buf.size() < len) {
            // Each read is capped at the remaining count, so the result never exceeds len; it is
            // shorter only when the stream ends.
            int n = in.read(chunk, 0, Math.min(chunk.length, len - buf.size()));
            if (n < 0)
                break;
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /*
     * Reads until the buffer is full or the stream ends.
     *
     * @return total length read, or -1 if the stream ended before
     *         any data was read
     */
    private int readFully(InputStream in, byte[] buf)
                  throws IOException {
        // If the stream ends after some bytes, the partial count is returned and the caller treats
        // it as an error.
        int         len = buf.length;
        int         readLen = 0;
        int         pos = 0;

        //
        // Read a packet
        //
        for (;;) {
            // Read as many bytes are available
            readLen = in.read(buf, pos, len - pos);
            if (readLen >= 0) {
                // Update the amount of data read
                pos += readLen;

                // Check if the read was complete
                if (pos != len)
                    continue;
            }
            else if (pos == 0) {
                return -1;
            }

            return pos;
        }
    }

    void sendReply(OutputStream out) {
        // Sets the response bit in this message's own header; setting it a second time changes
        // nothing.
        header[0] |= ESC_RESPONSE;

        if (debugLevel > 0) {
            dumpData("EclipseMessage.sendReply: header", header);
            if (debugLevel > 1)
                dumpData("EclipseMessage.sendReply: data", data);
        }

        try {
            // An empty data array is sent like null, as header only, because the length field is
            // then zero.
            if (data == null || data.length == 0)
                out.write(header);
            else {
                byte[] buf = new byte[header.length + data.length];

                // Write the header and the data in one write portion
                System.arraycopy(header, 0, buf, 0, header.length);
                System.arraycopy(data, 0, buf, header.length, data.length);

                out.write(buf);
            }
            out.flush();        
        } catch (IOException e) {
            // Write failures are only logged; the caller is not told, and the next read on the
            // connection reports the problem.
            StdIO.println("EclipseMessage.sendReply: " + e);
        }
    }

    void reject(OutputStream out, String msg) {
        if (debugLevel > 0)
            StdIO.println("EclipseMessage.reject: " + msg);
        // The header now refers to the static badCommand array itself, not a copy, so setData
        // below writes the reason's length into that shared array.
        header = badCommand;
        setData(msg.getBytes());
        sendReply(out);
    }

    /**
     * Big-endian over header bytes 0-1. The response bit in byte 0 is included, so after sendReply
     * the value has 0x8000 set. Example: 00 01 gives IRSCAN.
     */
    public int getCommand() {
        return ((header[0] & 0xff) << 8) +
               (header[1] & 0xff);
    }

    /*
     * Get the host to connect for the client.  It comes to us in a
     * null-terminated string with NO prefix so strlen() is the length.
     */
    public String getHostName() {
        // Null when there is no data or no NUL byte; the bytes before the first NUL are decoded
        // with the platform default charset.
        String  host = null;

        if (data == null)
            return null;
        for (int i = 0; i < data.length; i++)
            if (data[i] == '\000') {
                host = new String(data, 0, i);
                break;
            }
        return host;
    }

    public int getTapNumber() {
        return ((header[2] & 0xff) << 8) +
               (header[3] & 0xff);
    }

    public int getJtagBoard() {
        int value = getTapNumber();
        return (value >> BOARD_SHIFT) & BOARD_MASK;
    }

    public int getJtagController() {
        int value = getTapNumber();
        return (value >> CTRLR_SHIFT) & CTRLR_MASK;
    }

    public int getJtagRing() {
        int value = getTapNumber();
        return (value >> RING_SHIFT) & RING_MASK;
    }

    public boolean getTestResetState() {
        return (data[0] == 0) ? false : true;
    }

    /*
     * The cycle count is a 4-byte network byte order number.
     */
    public int getCycleCount() {
        // Needs at least 8 data bytes, which jtagScan checks. Example: 00 00 00 20 gives 32.
        int     count = ((data[4] & 0xff) << 24) +
                        ((data[5] & 0xff) << 16) +
                        ((data[6] & 0xff) <<  8) +
                        ((data[7] & 0xff) <<  0);
        if (debugLevel > 0)
            StdIO.println("EclipseMessage.getCycleCount() = " + count);
        return count;
    }

    /*
     * Extracts the current state from the IRSCAN/DRSCAN portion of the
     * eclipse message.  Note no validity checks are made since that
     * check is the responsibility of the calling thread (which MUST
     * know if its valid since it is making the call!)
     */
    public int getCurrentState() {
        // Scan requests keep the states in data bytes 0 and 1, read unsigned; RUNTEST keeps them
        // in bytes 10 and 11, read signed.
        switch (getCommand()) {
        default:
            throw new RuntimeException("not valid for this command");

        case EclipseThread.RUNTEST:
            return (int) data[11];

        case EclipseThread.IRSCAN:
        case EclipseThread.DRSCAN:
            return (int) data[0] & 0xff;
        }
    }

    public int getEndState() {
        switch (getCommand()) {
        default:
            throw new RuntimeException("not valid for this command");

        case EclipseThread.RUNTEST:
            return (int) data[10];

        case EclipseThread.IRSCAN:
        case EclipseThread.DRSCAN:
            return (int) data[1] & 0xff;
        }
    }

    public short[] getScanData() {
        // The scan payload starts after the 8-byte prefix, and an odd final byte is ignored. Data
        // shorter than 8 bytes makes the size negative and throws.
        int     dataLen = data.length - 8;
        short[] shortData = new short[dataLen >> 1];
        int     i;

        //
        // Copy Eclipse's data (2 bytes at a time, LSB first) into an
        // array of shorts, starting at the last element of the array.
        //
        for (i = 0; i < (shortData.length << 1); i++) {
            // Byte pairs are low byte first, and the pair order is reversed: payload 34 12 78 56
            // gives {0x5678, 0x1234}.
            shortData[shortData.length - 1 - (i >>> 1)] |=
		(data[i + 8] & 0xff) << (8 * (i & 1));
	}

        if (debugLevel > 1)
            dumpData("EclipseThread.getScanData()", shortData);

        return shortData;
    }

    public void setScanData(short[] shortData) {
        // A null array yields a zero length field and an empty, not null, data array.
        if (shortData == null)
            shortData = new short[0];

	int scanDataLen = shortData.length * 2;
	// Rounds the byte count up to a multiple of 4, with zero padding bytes. Example: 3 shorts are
	// 6 bytes, sent as 8.
	int tmp = (scanDataLen + 3) & (~3);

        // Save byte data
        data = new byte[tmp];

        //
        // Update the header with the data size
        //
        header[4] = (byte) ((tmp >> 24) & 0xff);
        header[5] = (byte) ((tmp >> 16) & 0xff);
        header[6] = (byte) ((tmp >>  8) & 0xff);
        header[7] = (byte) ((tmp >>  0) & 0xff);

        //
        // Copy array of shorts into an array of bytes
        // (2 bytes at a time, LSB first).
        //
        for (int dst = 0; dst < scanDataLen; dst++) {
            // This is the inverse of getScanData. The last short is written first, low byte first,
            // so {0x5678, 0x1234} becomes 34 12 78 56.
            int src = shortData.length - 1 - (dst >>> 1);
	    int shift = 8 * (dst & 1);
	    try {
		data[dst] = (byte)((shortData[src] >> shift) & 0xff);
	    } catch (ArrayIndexOutOfBoundsException e) {
                StdIO.println("scanDataLen=" + tmp);
		StdIO.println("scanData.length=" + shortData.length);
		StdIO.println("dst=" + dst);
		StdIO.println("src=" + src);
		StdIO.println("shift=" + shift);
	    }
        }

	if (debugLevel > 3) {
	    dumpData("EclipseMessage.setScanData() input", shortData);
	    dumpData("EclipseMessage.setScanData() result", data);
	}
    }

    /**
     * Stores the given array itself, so later changes by the caller appear in the reply. A null
     * array gives a length field of zero.
     */
    public void setData(byte[] data) {
        int len = 0;
        if (data != null)
            len = data.length;

        // Update the header with the data size
        header[4] = (byte) ((len >> 24) & 0xff);
        header[5] = (byte) ((len >> 16) & 0xff);
        header[6] = (byte) ((len >>  8) & 0xff);
        header[7] = (byte) ((len >>  0) & 0xff);

        this.data = data;
    }

    public static void dumpData(String msg, byte[] data) {
        if (data == null) {
            StdIO.println(msg + " = null");
            return;
        }

        StdIO.println(msg + " = {");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            sb.append(" ");
            sb.append(Format.padx(2, data[i]));

            if (((i + 1) % 16) == 0) {
                StdIO.println(sb.toString());
                sb.setLength(0);
            }
        }

        if (sb.length() > 0)
            StdIO.println(sb.toString());

        StdIO.println("};");
    }

    public static void dumpData(String msg, short[] data) {
        if (data == null) {
            StdIO.println(msg + " = null");
            return;
        }

        StdIO.println(msg + " = {");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            sb.append(" ");
            sb.append(Format.padx(4, data[i]));

            if (((i + 1) % 8) == 0) {
                StdIO.println(sb.toString());
                sb.setLength(0);
            }
        }

        if (sb.length() > 0)
            StdIO.println(sb.toString());

        StdIO.println("};");
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }
}

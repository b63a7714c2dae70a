/*
 * Reads fixed-length strings from the wrapped stream as bytes decoded with the platform default
 * charset.
 */
package sun.serengeti.mailbox;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MailboxDataInputStream extends DataInputStream
{

	private static byte [] buf = new byte [256];

    public MailboxDataInputStream(InputStream in)
    {
        super(in);
    }

    public final String readString(int length) throws IOException
    {
		byte [] b = buf;
		// Lengths over 256 get a fresh array, so the shared static buffer holds only short
		// strings; a short read raises IOException.
		if (length > buf.length) {
			b = new byte [length];
		}
		synchronized (buf) {
			if (read(b, 0, length) != length) {
				throw new IOException();
			}
			return new String(b, 0, length);
		}
    }

}

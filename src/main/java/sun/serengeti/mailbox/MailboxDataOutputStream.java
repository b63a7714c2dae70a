/*
 * Writes each string as platform-charset bytes followed by one zero byte.
 */
package sun.serengeti.mailbox;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MailboxDataOutputStream extends DataOutputStream
{
    public MailboxDataOutputStream(OutputStream out)
    {
        super(out);
    }

    public final void writeString(String s) throws IOException
    {
		write(s.getBytes());
		// The zero byte ends the string on the wire.
		write(0);
    }
}

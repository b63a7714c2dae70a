/*
 * Wraps the native shift call. An absent receive buffer is passed with length zero, and any
 * nonzero return code is raised as a JTAG timeout exception.
 */
package sun.serengeti.jtag;

public class JtagOps {

    /**
    send_buf must be non-null; recv_buf may be null.
    */

    public static void tapShiftMultiple(int windowAddr, short[] send_buf, short[] recv_buf, int bit_len) throws JtagCtlException {
	int retCode;
	int recv_buf_nelems = recv_buf == null ? 0 : recv_buf.length;

	retCode = NativeJtagOps.tapShiftMultiple(windowAddr, send_buf, send_buf.length,
					recv_buf, recv_buf_nelems, bit_len);

	if (retCode != 0)
		throw new JtagCtlException("JTAG timeout", JtagDefine.TAP_TIMEOUT);
    }

}

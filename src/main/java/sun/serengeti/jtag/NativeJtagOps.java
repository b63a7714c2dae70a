/*
 * Native JTAG shift routine; JtagOps treats a nonzero return as a timeout.
 */
package sun.serengeti.jtag;

public class NativeJtagOps {

	public static native int tapShiftMultiple(int windowAddr, short[] sendBuf, int sendLen, short[] recvBuf, int recvLen, int bitLen);
}

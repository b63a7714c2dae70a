// Stand-in for the javax.comm API (not available): declarations only, the members that com/sun/comm uses.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SerialPort extends CommPort {
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	public abstract void sendBreak(int duration);
	public abstract void setSerialPortParams(int b, int d, int s, int p)
		throws UnsupportedCommOperationException;
	public abstract int getBaudRate();
	public abstract int getDataBits();
	public abstract int getStopBits();
	public abstract int getParity();
	public abstract void setFlowControlMode(int flowcontrol)
		throws UnsupportedCommOperationException;
	public abstract int getFlowControlMode();
	public abstract void setDTR(boolean state);
	public abstract void setRTS(boolean state);
	public abstract boolean isDTR();
	public abstract boolean isRTS();
	public abstract boolean isCTS();
	public abstract boolean isDSR();
	public abstract boolean isRI();
	public abstract boolean isCD();
	/**
	 * Declared without a checked exception here, unlike javax.comm, where addEventListener throws
	 * TooManyListenersException if a listener is already registered.
	 */
	public abstract void addEventListener(SerialPortEventListener lsnr);
	public abstract void removeEventListener();
	public abstract void notifyOnDataAvailable(boolean enable);
	public abstract void notifyOnOutputEmpty(boolean enable);
	public abstract void notifyOnCTS(boolean enable);
	public abstract void notifyOnDSR(boolean enable);
	public abstract void notifyOnRingIndicator(boolean enable);
	public abstract void notifyOnCarrierDetect(boolean enable);
	public abstract void notifyOnOverrunError(boolean enable);
	public abstract void notifyOnParityError(boolean enable);
	public abstract void notifyOnFramingError(boolean enable);
	public abstract void notifyOnBreakInterrupt(boolean enable);
	public abstract InputStream getInputStream() throws IOException;
	public abstract OutputStream getOutputStream() throws IOException;
	public abstract void enableReceiveThreshold(int thresh)
		throws UnsupportedCommOperationException;
	public abstract void disableReceiveThreshold();
	public abstract boolean isReceiveThresholdEnabled();
	public abstract int getReceiveThreshold();
	public abstract void enableReceiveTimeout(int rcvTimeout)
		throws UnsupportedCommOperationException;
	public abstract void disableReceiveTimeout();
	public abstract boolean isReceiveTimeoutEnabled();
	public abstract int getReceiveTimeout();
	public abstract void disableReceiveFraming();
	public abstract void enableReceiveFraming(int f)
		throws UnsupportedCommOperationException;
	public abstract boolean isReceiveFramingEnabled();
	public abstract int getReceiveFramingByte();
	public abstract void setInputBufferSize(int size);
	public abstract int getInputBufferSize();
	public abstract void setOutputBufferSize(int size);
	public abstract int getOutputBufferSize();
}

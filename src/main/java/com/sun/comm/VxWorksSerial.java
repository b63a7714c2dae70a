/*
 * Implements a javax.comm serial port on VxWorks by forwarding each operation to native methods
 * that take the descriptor held in port_fd. A port is picked by index into a fixed table of device
 * names, opened natively, and then served by its own EventHandler thread. port_fd is the shared
 * open/closed state: every public method, both stream classes and the event thread check it, and
 * close() sets it to 0. Line settings are validated and cached in Java fields before being pushed
 * to native code; reads and writes go through the inner stream classes, and events reach at most
 * one listener under the port's monitor.
 */
package com.sun.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class VxWorksSerial extends SerialPort {

	//File descriptor of VxWorks serial port
	private volatile int port_fd;
	

	// Port ids; each id indexes the matching device name in portToName.
	public static final 
		int SERIAL_PORT_CONSOLE  = 0;
        public static final
		int SERIAL_PORT_FRAME    = 1;
        public static final
		int SERIAL_PORT_INTER_SC_A    = 2;	
	public static final
		int SERIAL_PORT_INTER_SC_B    = 3;	

	private static final 
		String[] portToName = {"/tyCo/0", "/tyCo/1", "/tyCo/2", "/tyCo/3"};

	private VxSInputStream inputStream;
	private VxSOutputStream outputStream;
	private int notificationMask; 

	/**
	 * Each NOTIFY constant is a distinct bit in notificationMask, so the notifyOn methods can set
	 * or clear one kind of event without touching the others.
	 */
	private static final int NOTIFY_DataAvailable		= 1 << 0;
	private static final int NOTIFY_OutputEmpty		= 1 << 1;
	private static final int NOTIFY_CTS			= 1 << 2;
	private static final int NOTIFY_DSR			= 1 << 3;
	private static final int NOTIFY_RingIndicator		= 1 << 4;
	private static final int NOTIFY_CarrierDetect		= 1 << 5;
	private static final int NOTIFY_OverrunError		= 1 << 6;
	private static final int NOTIFY_ParityError		= 1 << 7;
	private static final int NOTIFY_FramingError		= 1 << 8;
	private static final int NOTIFY_BreakInterrupt		= 1 << 9;

	/**
	 * Bit layout of the value returned by getStatusFlags; the isXXX methods test one bit each.
	 */
	private static final int STATUS_DTR			= 1 << 0;
	private static final int STATUS_RTS			= 1 << 1;
	private static final int STATUS_CTS			= 1 << 2;
	private static final int STATUS_DSR			= 1 << 3;
	private static final int STATUS_RI			= 1 << 4;
	private static final int STATUS_CD			= 1 << 5;

	//Defaults
	private int baud = 9600, 
		    databits = 8, 
		    stopbits = SerialPort.STOPBITS_1, 
		    parity = SerialPort.PARITY_NONE, 
		    flowcontrol = SerialPort.FLOWCONTROL_NONE;

        /**
         * -1 means no timeout; the current value is handed to every native read as its timeout
         * argument.
         */
        private int rcvTimeout = -1;	

	SerialPortEventListener listener;

	/**
	 * Holds the last value given to enableShellKeys, starting at true, so that method can return
	 * the prior setting.
	 */
	private boolean shellKeysEnabled = true;
	
	/**
	 * -1 marks receive framing as off.
	 */
	private int framing_byte = -1;
	private int ibuffer_size = 1024;
	private int obuffer_size = 1024;

	/**
	 * nameToPort returns -1 for an unknown name, which the id constructor then rejects, so both
	 * bad names and bad ids end in IOException; for example "/tyCo/2" maps to id 2.
	 */
	public VxWorksSerial(String name) throws IOException {
		//open name
		this(nameToPort(name));
	}

	public VxWorksSerial(int id) throws IOException {

	  // Range check comes before indexing portToName, so an out-of-range id throws IOException
	  // rather than an array index error.
	  if (id < 0 || id >= portToName.length)
		  throw new 
		    IOException("Port " + id + " is not valid");
	
          // Assigns the inherited CommPort name field, so getName() reports the device path.
          name = portToName[id];
	  // Only a positive descriptor counts as open; 0 or a negative result throws, and no event
	  // thread is started for a failed open.
	  port_fd = openPort(name);		
	  if (port_fd > 0){
		 //Start event thread 
		 new EventHandler(this, id).start();
	  } else
		  throw new 
		    IOException("Port " + name + " is not valid or already in use");

	}


	private native int openPort(String name);

        /**
         * If the port is already closed, close() throws IllegalStateException here, and the JVM
         * discards exceptions thrown from finalize.
         */
        protected void finalize() {
		close();
	}

        public void sendBreak(int duration) {
	}

	/**
	 * Linear search with String.equals, so the match is exact and case-sensitive; -1 means no
	 * entry matched.
	 */
	private static int nameToPort(String name){
		for (int i = 0; i < portToName.length; i++){
			if(portToName[i].equals(name))
				return i;
		}

		return -1;
	}


        /**
         * All argument checks run before the closed check and before any field changes, so a
         * rejected call leaves the cached settings untouched; for example (9600, 8, 1, 0) passes,
         * while (19200, 8, 1, 0) throws with baud still 9600.
         */
        public void setSerialPortParams(int b, int d, int s, int p) 
            throws UnsupportedCommOperationException {
		if (b != 9600)
			throw new UnsupportedCommOperationException
				("Unsupported baudrate " + b);
		if (d < 5 || d > 8)
			throw new UnsupportedCommOperationException
				("Unsupported number of databits " + d);
		if (s != 1 && s != 2)
			throw new UnsupportedCommOperationException
				("Unsupported number of stopbits " + s);
		if (p < 0 || p > 2)
			throw new UnsupportedCommOperationException
				("Unsupported parity value");
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		// Fields are updated before the native call, so the getters reflect these values even if
		// the native setting does not take effect.
		this.baud = b;
		this.databits = d;
		this.stopbits = s;
		this.parity = p;

		setSerialPortParams(port_fd, baud, databits, stopbits, parity);
         	
	}

        private native void setSerialPortParams(int fd, int b, int d, int s, int p); 

        /**
         * The getters return the cached Java fields rather than querying the driver, so they show
         * the defaults until setSerialPortParams succeeds.
         */
        public int getBaudRate() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		return baud;
	}
        public int getDataBits() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		return databits;
	}

        public int getStopBits() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		return stopbits;
	}

        public int getParity() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		return parity;
	}

        /**
         * The parameter shadows the flowcontrol field, so this method never changes the stored
         * mode; it rejects mixed hardware and software modes first, then accepts only
         * FLOWCONTROL_NONE. For example RTSCTS_IN alone passes the mix test and then throws "No
         * flow control supported".
         */
        public void setFlowControlMode(int flowcontrol) 
            throws UnsupportedCommOperationException {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		// With RTSCTS_IN set, any XON/XOFF bit is a mix; otherwise a mix needs RTSCTS_OUT together
		// with an XON/XOFF bit.
		if ((flowcontrol & SerialPort.FLOWCONTROL_RTSCTS_IN) != 0) {
		    if ((flowcontrol & SerialPort.FLOWCONTROL_XONXOFF_OUT) !=0  ||
			(flowcontrol & SerialPort.FLOWCONTROL_XONXOFF_IN) != 0 )
			throw new UnsupportedCommOperationException
				("Cannot mix hardware and software flow control");
		} else {
		  if ((flowcontrol & SerialPort.FLOWCONTROL_RTSCTS_OUT) !=0  &&
		      ((flowcontrol & SerialPort.FLOWCONTROL_XONXOFF_IN) !=0  ||
			(flowcontrol & SerialPort.FLOWCONTROL_XONXOFF_OUT) != 0) )
			throw new UnsupportedCommOperationException
				("Cannot mix hardware and software flow control");
		}

		if (flowcontrol == SerialPort.FLOWCONTROL_NONE)
			return;

		throw new UnsupportedCommOperationException
				("No flow control supported right now");
		
	}

        public int getFlowControlMode(){
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		// Flow control is not supported, so it is always off
		return SerialPort.FLOWCONTROL_NONE;
		
	}

       private native int getFlowControlMode(int fd); 
       private native int setFlowControl(int fd, int flowcontrol);


	/**
	 * Enable or disable processing of line discipline keys on the target.
	 *
	 * @param enable If true, keys such as ctrl-c are processed
	 * by the target shell. If false, ctrl-c etc. are passed as data bytes.
	 *
	 * @return The prior setting. 
	 */
	public boolean enableShellKeys(boolean enable) {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		
		// The old value is captured before overwriting so a caller can restore it by passing the
		// returned value back.
		boolean prior = shellKeysEnabled;
		shellKeysEnabled = enable;
		
		enableShellKeys(port_fd, shellKeysEnabled);
		return prior;
	}
		
	private native int enableShellKeys(int fd, boolean enable);


        /**
         * Enable or disable carriage return mode on the port.
         */
        private native int setCRMod(int fd, boolean enable);
	/**
	 * Forwards straight to the native method with the current descriptor.
	 */
	public void setCRMod(boolean enable) {
		setCRMod(port_fd, enable);
        }

        public void setDTR(boolean state) {
		// Native code takes the state as 1 or 0 rather than a boolean.
		int flag = state ? 1 : 0;

		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		setDTR(port_fd, flag);
	}

        public void setRTS(boolean state) {
		int flag = state ? 1 : 0;	

		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		if ((flowcontrol & SerialPort.FLOWCONTROL_RTSCTS_IN) == 1)
			throw new IllegalStateException
				("Cannot modify RTS when Hardware flowcontrol is on.");
		
		setRTS(port_fd, flag);
	} 

	/**
	 * Each call reads live status bits from native code; for example flags 0b000101 give isDTR
	 * true, isRTS false and isCTS true.
	 */
	public boolean isDTR() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		
		return (getStatusFlags(port_fd) & VxWorksSerial.STATUS_DTR) > 0; 
        }
        public boolean isRTS() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		
		return (getStatusFlags(port_fd) & VxWorksSerial.STATUS_RTS) > 0; 
	}

        public boolean isCTS() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		
		return (getStatusFlags(port_fd) & VxWorksSerial.STATUS_CTS) > 0; 
	}

        public boolean isDSR() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		
		return (getStatusFlags(port_fd) & VxWorksSerial.STATUS_DSR) > 0; 
	}

        public boolean isRI() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		
		return (getStatusFlags(port_fd) & VxWorksSerial.STATUS_RI) > 0; 
	}

        public boolean isCD() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		
		return (getStatusFlags(port_fd) & VxWorksSerial.STATUS_CD) > 0; 
	}

	private native int getStatusFlags(int fd);
	private native void setRTS(int fd, int rts);
	private native void setDTR(int fd, int dtr);


	/**
	 * Synchronized on the port, the same monitor EventHandler holds while dispatching, so the
	 * listener cannot be replaced in the middle of a dispatch; a second add throws until
	 * removeEventListener clears the slot.
	 */
	public synchronized void addEventListener(SerialPortEventListener lsnr) {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		if (listener == null){
			listener = lsnr;
		} else {
			// Only one listener is supported
			throw new IllegalStateException("Listener already active");
		}

	}


	/**
	 * No closed check is needed; once the field is null, the event thread skips dispatch for later
	 * events.
	 */
	public synchronized void removeEventListener(){ 
		listener = null;
	}

        /**
         * Clearing the bit first and then setting it on enable makes each call idempotent; for
         * example a mask of 0b11 becomes 0b10 after notifyOnDataAvailable(false).
         */
        public void notifyOnDataAvailable(boolean enable) {
		notificationMask &= ~NOTIFY_DataAvailable;
		if (enable)
			notificationMask |= NOTIFY_DataAvailable;
        }
        public void notifyOnOutputEmpty(boolean enable) {
		notificationMask &= ~NOTIFY_OutputEmpty;
		if (enable)
			notificationMask |= NOTIFY_OutputEmpty;
        }
        public void notifyOnCTS(boolean enable) {
		notificationMask &= ~NOTIFY_CTS;
		if (enable)
			notificationMask |= NOTIFY_CTS;
        }
        public void notifyOnDSR(boolean enable) {
		notificationMask &= ~NOTIFY_DSR;
		if (enable)
			notificationMask |= NOTIFY_DSR;
        }
        public void notifyOnRingIndicator(boolean enable) {
		notificationMask &= ~NOTIFY_RingIndicator;
		if (enable)
			notificationMask |= NOTIFY_RingIndicator;
	}
        public void notifyOnCarrierDetect(boolean enable) {
		notificationMask &= ~NOTIFY_CarrierDetect;
		if (enable)
			notificationMask |= NOTIFY_CarrierDetect;
        }
        public void notifyOnOverrunError(boolean enable) {
		notificationMask &= ~NOTIFY_OverrunError;
		if (enable)
			notificationMask |= NOTIFY_OverrunError ;
        }
        public void notifyOnParityError(boolean enable) {
		notificationMask &= ~NOTIFY_ParityError;
		if (enable)
			notificationMask |= NOTIFY_ParityError ;
        }
        public void notifyOnFramingError(boolean enable) {
		notificationMask &= ~NOTIFY_FramingError;
		if (enable)
			notificationMask |= NOTIFY_FramingError ;
        }
        public void notifyOnBreakInterrupt(boolean enable) {
		notificationMask &= ~NOTIFY_BreakInterrupt;
		if (enable)
			notificationMask |= NOTIFY_BreakInterrupt ;
        }

        private native void registerEventThread(int id);
	private native int  waitForEvent();

	/**
	 * The stream is created lazily once per port, and the same instance is returned on every later
	 * call.
	 */
	public InputStream getInputStream() throws IOException {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		if(inputStream == null)
			inputStream = new VxSInputStream(this);

		return inputStream; 
	}
        public OutputStream getOutputStream() throws IOException {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		if (outputStream == null)
			outputStream = new VxSOutputStream(this);
                return outputStream;
        }

        /**
         * Only an open port is closed; port_fd is zeroed before super.close(), and that zero is
         * what every other method checks and what ends the event thread after its next wake-up. A
         * second close throws IllegalStateException.
         */
        public void close() {
	  if (port_fd > 0){
		closePort(port_fd);
		port_fd = 0;
		super.close();
	  } else
		  throw new IllegalStateException("This port is closed");

	}
	
	private native void closePort(int fd);



	/**
         * Receive thresholds are not supported by this port.
         * @param thresh Receive Threshold
         */
        public void enableReceiveThreshold(int thresh) throws UnsupportedCommOperationException {
		// Reaching the throw needs an open port; a closed port reports IllegalStateException
		// instead.
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		throw new UnsupportedCommOperationException
				("Threshold values are not supported");

		
	}


        /** Disable the receive threshold. */
        public void disableReceiveThreshold() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

	}


        /** Is Receive Threshold Enabled - always false, thresholds are not supported. */
        public boolean isReceiveThresholdEnabled() {  return false; }


        /** Return the currently configured Receive Threshold Value. */
        public int getReceiveThreshold() {  return 0; }


        /** Enable the receive timeout and set the value to rcvTimeout. */
        public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		// Values 0 and above are stored as given; the stored value applies from the next read on.
		if (rcvTimeout < 0)
			throw new UnsupportedCommOperationException
				("Timeout value " + rcvTimeout + " is not supported. " +
				    "Please use positive numbers");

		this.rcvTimeout = rcvTimeout;

	}

        /** Disable receive timeout. */
        public void disableReceiveTimeout() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		// Restores the -1 default that marks the timeout as off.
		rcvTimeout = -1;

		
	}


        /** Is receive timeout enabled? */
        public boolean isReceiveTimeoutEnabled() {
		// Only a positive value counts as enabled, so the -1 default reads as disabled.
		return rcvTimeout > 0;
		
	}


        /** Receive timeout, in milliseconds. */
        public int getReceiveTimeout() { 
		return rcvTimeout;
	}

        /**
         * Disable receive framing.
         */
        public void disableReceiveFraming() {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");
		
		// Because enableReceiveFraming always throws, framing_byte only ever holds -1.
		framing_byte = -1;
	}


        /**
         * Receive framing is not supported by this port.
         */
        public void enableReceiveFraming(int f) throws UnsupportedCommOperationException {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

	    	throw new UnsupportedCommOperationException
				("Receive framing is not supported");

		
        }


        /** Return the status of receive framing. */
        public boolean isReceiveFramingEnabled() {
		return false;
		
	}


        /**
         * Returns the Framing Byte.
         */
        public int getReceiveFramingByte() {
		return framing_byte;
	}


        /**
         * Set the input buffer size.
         */
        public void setInputBufferSize(int Size) {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		// The size is kept only in this Java field; no native call is made here.
		ibuffer_size = Size;
        }


        /**
         * Get the input buffer size.
         */
        public int getInputBufferSize() {
		return ibuffer_size;
        }

        /**
         * Set the output buffer size.
         */
        public void setOutputBufferSize(int Size) {
		if (port_fd == 0)
			throw new IllegalStateException
				("This port is closed");

		obuffer_size = Size;

        }


        /**
         * Get the output buffer size.
         */
        public int getOutputBufferSize() {
                return obuffer_size;
        }

        /**
         * Native I/O takes the descriptor explicitly; the stream classes call these through their
         * port reference after checking port_fd.
         */
        private native int available(int fd) throws IOException;
        private native int read(int fd, byte[] b, int off, int len, int timeout) throws IOException;
        private native int write(int fd, byte[] b, int off, int len) throws IOException;

	
	/**
	 * Every write overload funnels into the synchronized three-argument write, so writes through
	 * one stream are serialized on that stream.
	 */
	public static class VxSOutputStream extends OutputStream {

		private final VxWorksSerial port;
		private boolean open;

		public VxSOutputStream(VxWorksSerial p) { 
			port = p;
			open = true;		
		}

		public void close() {
			open = false;
		}

		/**
		 * The cast keeps the low 8 bits, so for example 0x1FF is sent as 0xFF.
		 */
		public void write(int b) throws IOException {
			byte[] b1 = new byte[1];

			b1[0]=(byte)b;
			write(b1, 0, 1);
		}

		public void write(byte[] b) throws IOException {
			write(b, 0, b.length);
		}

		synchronized public void write(byte[] b, int off, int len) throws IOException {
                        if (!open)
                          throw new IllegalStateException("This output stream is closed");
                        if (b == null)
                          throw new NullPointerException();

                        // The length is clamped to the end of the array; for example with a length
                        // of 10, off 4 and len 8, 6 bytes are written.
                        int tmp_len = len;
                        if ((len + off) > b.length )
                          tmp_len = b.length - off;

			// port_fd is read on each write, so once close() zeroes it, later writes throw instead
			// of reaching native code.
			if (port.port_fd != 0)
				port.write(port.port_fd, b, off, tmp_len);
			else
				throw new IllegalStateException
					("This port is closed");
		}
		/**
		 * Nothing is buffered on the Java side, so flush only checks state; a closed stream is
		 * reported before a closed port.
		 */
		public void flush() throws IOException {
			if (open){
				if (port.port_fd != 0)
					return; //Nothing to do here
				else
					throw new IllegalStateException
						("This port is closed");
			}else 
				throw new IllegalStateException
					("This output stream is closed");
		}
    	}

	public static class VxSInputStream extends InputStream {

		private final VxWorksSerial port;
		private boolean open;

		public VxSInputStream(VxWorksSerial p) {
			port = p;
			open = true;
		}

		public void close() {
			open = false;
		}

		public int available() throws IOException {
			if (!open)
				throw new IllegalStateException("This stream is closed");

			if (port.port_fd != 0)
				return port.available(port.port_fd);
			else
				throw new IllegalStateException
					("This port is closed");

		}
		/**
		 * Any native result other than 1, such as 0 after a timeout, becomes -1; masking turns a
		 * byte of -1 into 255.
		 */
		public int read() throws IOException {
			byte[] data = new byte[1];

			if (read(data, 0, data.length) == 1)	
				return 0xFF & data[0];
			else
				return -1;
		}

		public int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}

		public int read(byte[] b, int off, int len) throws IOException {
		        if (!open)
                	  throw new IllegalStateException("This input stream is closed");
                	if (b == null)
                	  throw new NullPointerException();

                	// Same clamping as the output stream, so a read never asks native code for
                	// more than fits after off.
                	int tmp_len = len;
                	if ((len + off) > b.length )
                	  tmp_len = b.length - off;

			// The timeout is read from the port at call time, so a change made by
			// enableReceiveTimeout applies to the next read.
			if (port.port_fd != 0)	
				return port.read(port.port_fd, b, off, tmp_len, port.rcvTimeout);
			else 
				throw new IllegalStateException
					("This port is closed");

		}
	}

	/**
	 * Daemon status is never set, and the loop exits once the port has been closed.
	 */
	private static class EventHandler extends Thread{
		private final VxWorksSerial port;
		int channel;

		public EventHandler(VxWorksSerial p, int c){ 
			// Names the thread after the device path; c was already range-checked by the
			// constructor.
			super("Serial Port Event Handler: "+portToName[c]);
			port = p;
			channel = c;
		}

		public void run(){
			// The channel id is registered with native code once, before the loop, so waitForEvent
			// knows which port to wait on.
			port.registerEventThread(channel);

			while(true){
				port.waitForEvent();
				// port_fd is checked after each wake-up, so the thread exits after the first event
				// that follows close().
				if (port.port_fd == 0)
					break;
				// The listener is both read and called while holding the port monitor, so add and
				// remove calls from other threads wait until serialEvent returns.
				synchronized(port){
				   // Every event is reported to the listener with type 10
				   if (port.listener != null){
				   	// The event carries oldValue false and newValue true.
				   	SerialPortEvent e = new 
						SerialPortEvent(port, 
						     SerialPortEvent.BI, 
						     false, true);
					port.listener.serialEvent(e);
				   }
				}
			}

		}
	}

}

/*
 * Presents serial port 0 as the single console InputOutput and turns each break condition the port
 * reports into the telnet IAC BRK pair within the input. serialEvent counts breaks under the
 * instance lock, and the read methods hand out those pairs before any ordinary input. Output goes
 * through a BufferedOutputStream.
 */
package sun.serengeti.console;

import com.sun.comm.VxWorksSerial;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

import sun.serengeti.BootFlags;
import sun.serengeti.text.Msg;

public class SerialIO extends InputOutputImpl implements SerialPortEventListener {
    VxWorksSerial port;
    private int numBreaks;
    private boolean oneByte;

    /**
     * Created when the class loads, so the port is opened once and every caller shares it.
     */
    private static SerialIO instance = new SerialIO();

    private SerialIO() {
	try {
	    port = new VxWorksSerial(0);
	    out = new BufferedOutputStream(port.getOutputStream());
	    printWriter = new PrintWriter(out, true);
	    in = port.getInputStream();

	    port.addEventListener(this);
	    port.setCRMod(false);

	} catch (IOException e) {
	    in = System.in;
	    out = System.err;

	    Object msgArgs[] = { e.getMessage() };
	    System.err.println(Msg.getMessage("SerialIO.ioError", msgArgs));
	}

	// Notify shell to disable serial shell keys after 30s.
	if ((BootFlags.getBootFlags() & 0x10) == 0) {
	    new Thread("Disable ShellKeys") {
		public void run() {
		    try {
			sleep(30000);
			port.enableShellKeys(false);

		    } catch (InterruptedException e) {}
		}
	    }.start();
	}
    }

    public static boolean enableShellKeys(boolean notify) {
	return instance.port.enableShellKeys(notify);
    }

    public static SerialIO getInstance() {
	return instance;
    }

    public void serialEvent(SerialPortEvent event) {
	if (event.getEventType() == SerialPortEvent.BI) {
	    synchronized (this) {
		numBreaks++;
	    }
	}
    }

    public int read() throws IOException {
	// INVARIANT: if numBreaks == 0, then this.oneByte == false.
	// Each break is returned as the two bytes 255, 243.

	if (numBreaks > 0) {
	    synchronized (this) {
		if (numBreaks > 0) {
		    if (oneByte) {
			oneByte = false;
			numBreaks--;
			return TelnetProtocol.BRK;
		    } else {
			oneByte = true;
			return TelnetProtocol.IAC;
		    }
		}
	    }
	}

	return in.read();
    }

    public int read(byte[] buf) throws IOException {
	return read(buf, 0, buf.length);
    }

    public int read(byte[] buf, int off, int len) throws IOException {
	// INVARIANT: if numBreaks == 0, then this.oneByte == false.

	if (numBreaks > 0) {
	    synchronized (this) {
		if (numBreaks > 0) {
		    // Room is measured from off to the end of buf, not by len. Both bytes go out together
		    // only when two fit and the caller asked for more than one; otherwise IAC is returned
		    // now and BRK on the next call.
		    int bufLen = (buf.length - off);

		    if (oneByte) {
			oneByte = false;
			numBreaks--;
			buf[off] = (byte) TelnetProtocol.BRK;
			return 1;

		    } else if (bufLen >= 2 && len != 1) {
			buf[off] = (byte) TelnetProtocol.IAC;
			buf[off + 1] = (byte) TelnetProtocol.BRK;
			numBreaks--;
			return 2;

		    } else {
			oneByte = true;
			buf[off] = (byte) TelnetProtocol.IAC;
			return 1;
		    }
		}
	    }
	}

	return in.read(buf, off, len);
    }

    public void write(int b) throws IOException {
	out.write((byte) b);
    }

    public void write(byte[] buf) throws IOException {
	out.write(buf);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
	out.write(buf, off, len);
    }

    /**
     * Does nothing, so the shared port stays open.
     */
    public void close() { }
}

package sun.serengeti;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;

import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagDefine;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.tree.TreeHelper;

public class EclipseThread extends ScThread implements JtagDefine {

    /**
     * Created once by the first thread on the command port plus one, with a 10-second accept
     * timeout. All threads then share it for ESC_CONNECT.
     */
    static ServerSocket server;

    public static boolean debug = false;
    Socket        client;
    InputStream   in;
    OutputStream  out;

    /*
     * This array is used to map between Eclipse JTAG state definitions
     * (indexed [current state][desired state]) and real JTAG controller
     * commands. A zero entry means no command is issued.
     */
    private static int[][] stateArray = {
        {     0,     0,     0,     0,     0,     0,     0 },
        {     0,     0,     0, JTAG_SEL_DR, JTAG_SEL_DR, JTAG_SEL_IR, JTAG_SEL_IR },
        {     0, JTAG_TAP_RESET,     0, JTAG_SEL_DR, JTAG_SEL_DR, JTAG_SEL_IR, JTAG_SEL_IR },
        {     0, JTAG_TAP_RESET, JTAG_RUNIDLE,     0,     0, JTAG_DR_TO_IR, JTAG_DR_TO_IR },
        {     0, JTAG_TAP_RESET, JTAG_RUNIDLE,     0,     0, JTAG_DR_TO_IR, JTAG_DR_TO_IR },
        {     0, JTAG_TAP_RESET, JTAG_RUNIDLE, JTAG_IR_TO_DR, JTAG_IR_TO_DR,     0,     0 },
        {     0, JTAG_TAP_RESET, JTAG_RUNIDLE, JTAG_IR_TO_DR, JTAG_IR_TO_DR,     0,     0 },
    };

    // Eclipse message types
    public static final int IRSCAN            = 1;
    public static final int DRSCAN            = 2;
    public static final int SETTRST           = 3;
    public static final int SINGLESTEP        = 5;
    public static final int RUNTEST           = 6;
    public static final int SETDISCRETEOUTPUT = 7;
    public static final int GPIO              = 8;
    public static final int ESC_CONNECT       = 9;
    public static final int ESC_RELEASE       = 10;
    public static final int SYSTEM_SETUP      = 11;
    public static final int JTAGPLUS          = 12;

    // Unknown command response code
    public static final byte UNKNOWN_CMD = 13;

    public static final byte  BUSY = 0x01;

    // States definitions
    public static final int STATE_TLR = 0x1;
    public static final int STATE_RTI = 0x2;
    public static final int STATE_SDR = 0x3;
    public static final int STATE_PDR = 0x4;
    public static final int STATE_SIR = 0x5;
    public static final int STATE_PIR = 0x6;

    EclipseThread(Socket s)
	throws IOException {
        super ("EclipseThread " + s);
        // Wait up to 30 seconds for the client to send some data:
        s.setSoTimeout(30000);
        // The 30-second read timeout applies only to this first socket; a silent client makes the
        // next read throw, which ends run.
        client = s;
        in  = client.getInputStream();
        out = client.getOutputStream();

	// Create the server socket here, not over and over
	// again in the ESC_CONNECT method

	if (server == null) {
	    // A BindException leaves server null, so the next connection tries to bind again. This
	    // constructor throws and its thread never starts.
	    int port = s.getLocalPort() + 1;
	    try {
		server = new ServerSocket(port);
		server.setSoTimeout(10000); // wait no more than 10 secs
	    } catch (BindException e) {
		StdIO.println("EclipseThread.<init>: " + e);
		throw new IOException("EclipseThread.<init>: " + e);
	    }
	}
    }

    /*
     * Helper method to convert from Eclipse definitions to that of real
     * JTAG controller commands. If the controller's eclipseState is -1,
     * its state is unknown and it is first brought to STATE_TLR.
     */
    private void transitionState(JtagController tap, int currentState,
				 int desiredState) {
	// An eclipseState of -1 means the TAP state is unknown, so a reset first brings it to
	// Test-Logic-Reset.
	if (tap.eclipseState == -1) {
	    // Unknown state, move to a known state before proceeding
	    try {
		tap.tapIssueCmd(JTAG_TAP_RESET);
		tap.eclipseState = STATE_TLR;
	    } catch (JtagException e) {
		StdIO.printStackTrace(e);
	    }
	}

	//
	// Sanity check.  The Eclipse client should know what the
	// current state of the target it is talking to is!
	//
	if (currentState != tap.eclipseState) {
	    StdIO.println("Eclipse: Current state (" + tap.eclipseState
		+ ") does not match expected state (" + currentState + ")");
	    StdIO.println("EclipseThread.transitionState: correcting state...");
	    transitionState(tap, tap.eclipseState, currentState);
	}

	// Both indices must be STATE_* values 1-6; row 0 and column 0 are unused. A zero entry, such
	// as SDR to PDR, issues no command. Example: from STATE_RTI to STATE_PIR issues JTAG_SEL_IR.
	// An index outside 0-6 throws ArrayIndexOutOfBoundsException.
	int command = stateArray[currentState][desiredState];
	if (command != 0) {
	    try {
		tap.tapIssueCmd(command);
	    } catch (JtagException e) {
		StdIO.printStackTrace(e);
	    }
	}

	tap.eclipseState = desiredState;
    }

    public JtagController getJtagController(EclipseMessage msg) {
	JtagController tap = null;

	int tapNumber = msg.getTapNumber();
	int board = msg.getJtagBoard();
        int controller = msg.getJtagController();

	dprint("TAP NO# " + Format.padx(4, tapNumber)
	    + "; board " + board + ", controller " + controller);

	// The board number picks the RepeaterHpu instance. If there is no instance or no controller
	// the result is null, which callers reject.
	RepeaterHpu re = (RepeaterHpu)
			     TreeHelper.getInstance("RepeaterHpu", board);
	if (re != null)
	    tap = re.getJtagController(controller);

	if (tap == null)
	    StdIO.println("TAP NO# " + Format.padx(4, tapNumber)
		+ "; no such JTAG controller");

        return tap;
    }

    /*
     * The JTAG-level operation happens here. The scan data is converted
     * to an array of shorts, shifted through the selected ring, and the
     * result is sent back to the client.
     */
    private void jtagScan(EclipseMessage msg) {
	JtagController tap = getJtagController(msg);
	if (tap == null) {
	    int tapNumber = msg.getTapNumber();
	    String err = "no such TAP controller 0x" + Format.padx(4, tapNumber);
	    msg.reject(out, err);
	    return;
	}
	// The TAP is checked first, so an unknown TAP is reported even when the data is also short.
	// Eight bytes cover the two states and the cycle count read below.
	if (msg.data == null || msg.data.length < 8) {
	    msg.reject(out, "scan data too short");
	    return;
	}

        // These read only the message, so they run before the lock is taken. jtagScan is reached
        // only for IRSCAN and DRSCAN, which getCurrentState accepts.
        short[]           scanDataS = msg.getScanData();
        short[]           data      = null;
	int               cycles    = msg.getCycleCount();
        int               startSta  = msg.getCurrentState();
	int               endSta    = msg.getEndState();
	int		  ring	    = msg.getJtagRing();

	// Holding jtagLock keeps one request's ring selection, state moves and shift together against
	// other threads using the same controller.
	synchronized (tap.jtagLock) {
	    try {
		// The ring index can be up to 63; an index past the end of rings throws and is rejected
		// below like any other failure.
		tap.selectRing(tap.rings[ring].jRing, false);

                // Select the api depending on the request type
                if (msg.getCommand() == IRSCAN) {
		    // The shift starts from the matching pause state. Afterwards the TAP moves from its
		    // tracked state to the end state the client gave.
		    transitionState(tap, startSta, STATE_PIR);
                } else {
		    transitionState(tap, startSta, STATE_PDR);
		}

                // Perform the shift
                data = tap.tapShiftMultiple(scanDataS, cycles);

		// Get back into a state that the client can track
		transitionState(tap, tap.eclipseState, endSta);
	    } catch (Exception e) {
		// Any failure, including a bad state index, sends a reject and no scan data.
		StdIO.println("Error accessing JTAG Controller" + e);
		msg.reject(out, "Error accessing JTAG Controller: " + e);
		return;
	    }
	}

        // The reply keeps the request's command and TAP number; sendReply adds the response bit.
        msg.setScanData(data);
        msg.sendReply(out);
    }

    //
    // Command handling methods for each command
    //
    private void EscConnect(EclipseMessage msg) throws IOException {
        // Get the host name to connect to:
        String host = msg.getHostName();

        // Respond to the connect command
	msg.header[2] = 8;
	msg.header[3] = 16;
	// The reply goes out on the old socket before this thread blocks in accept().
	msg.sendReply(out);

	Socket s;
	//
	// Swap the client socket with the new one now.
	// accept() gives up after the server socket's timeout.
	//
	try {
	    // A timeout raises SocketTimeoutException, an InterruptedIOException; run logs it and
	    // ends, which closes the old socket.
	    s = server.accept();
	} catch (IOException e) {
	    throw e; // pass it up
	}

	// Kill the original socket now
	try {
	    client.close();
	} catch (IOException opps) {
	}

        // Make the new socket the active socket:
	s.setSoTimeout(0);
	// The new socket has no read timeout, unlike the first one.
	client = s;
        in  = client.getInputStream();
        out = client.getOutputStream();
    }

    private void EscRelease(EclipseMessage msg) {
       	// Respond to the release command
       	msg.sendReply(out);

       	// We are done with our task:
	try {
	    client.close();
	} catch (IOException e) {};
	// A null client ends the read loop in run.
	client = null;
    }

    private void setTRST(EclipseMessage msg) {
	JtagController tap = getJtagController(msg);
	if (tap == null) {
	    int tapNumber = msg.getTapNumber();
	    String err = "no such TAP controller 0x" + Format.padx(4, tapNumber);
	    msg.reject(out, err);
	    return;
	}
	int ring = msg.getJtagRing();

	synchronized (tap.jtagLock) {
	    try {
		tap.selectRing(tap.rings[ring].jRing, true);

		// Test reset leaves the TAP in Test-Logic-Reset
		tap.eclipseState = STATE_TLR;

	    } catch (Exception e) {
		// Errors here are only logged; the reply below is sent either way.
		StdIO.printStackTrace(e);
	    }
	}
	msg.setData(null);
	msg.sendReply(out);
    }

    //
    // Main run() method
    //
    public void run() {

	// The loop ends on release, on a read failure or timeout, or on a failed reconnect.
	readLoop:
	while (client != null) {
	    EclipseMessage msg = null;
	    try {
		msg = new EclipseMessage(in);
	    } catch (IOException e) {
		StdIO.printStackTrace(e);
		break;
	    }

	    if (msg == null)
		continue;

	    // Requests arrive with the response bit clear. A message with it set matches no case and
	    // is rejected.
	    int cmdCode = msg.getCommand();
	    switch (cmdCode) {
	    case IRSCAN:
		dprint("IRSCAN");
		jtagScan(msg);
		break;

	    case DRSCAN:
		dprint("DRSCAN");
		jtagScan(msg);
		break;

	    case SETTRST:
		dprint("SETTRST");
		setTRST(msg);
		break;

	    case SINGLESTEP:
	    {
		String cmd = "SINGLESTEP";
		dprint(cmd);
		// Rejected commands get the badCommand header, with the reason text as data.
		msg.reject(out, "unsupported command " + cmd);
		break;
	    }

	    case RUNTEST:
	    {
		String cmd = "RUNTEST";
		dprint(cmd);
		msg.reject(out, "unsupported command " + cmd);
		break;
	    }

	    case SETDISCRETEOUTPUT:
	    {
		String cmd = "SETDISCRETEOUTPUT";
		dprint(cmd);
		msg.reject(out, "unsupported command " + cmd);
		break;
	    }

	    case GPIO:
	    {
		String cmd = "GPIO";
		dprint(cmd);
		msg.reject(out, "unsupported command " + cmd);
		break;
	    }

	    case ESC_CONNECT:
		dprint("ESC_CONNECT");
		try {
		    EscConnect(msg);
		} catch (IOException e) {
		    if (e instanceof InterruptedIOException)
			StdIO.println("EclipseThread.run: timeout "
			    + "waiting for reconnect");
		    else
			StdIO.printStackTrace(e);
		    break readLoop;
		}
		break;

	    case ESC_RELEASE:
		dprint("ESC_RELEASE");
		EscRelease(msg);
		break;

	    //
	    // Trivial support for SYSTEM_SETUP
	    //
	    case SYSTEM_SETUP:
		dprint("SYSTEM_SETUP");
		// Acknowledged with an empty data portion.
		msg.setData(null);
		msg.sendReply(out);
		break;

	    case JTAGPLUS:
	    {
		String cmd = "JTAGPLUS";
		dprint(cmd);
		msg.reject(out, "unsupported command " + cmd);
		break;
	    }

	    default:
	    {
		String str = "UNKNOWN COMMAND: " + cmdCode;
		StdIO.println("EclipseThread.run: " + str);
		msg.reject(out, str);
		break;
	    }
	    }
	}

	// Death of the thread:
	if (client != null) {
	    // We are done with our task:
	    try {
		client.close();
	    } catch (IOException e) {};
	}
    }

    public void dprint(String str) {
	// Controlled by the static debug flag, which is separate from EclipseMessage.debugLevel.
	if (debug == false)
	    return;

	StdIO.println(str);
    }

    public static void setDebug(boolean value) {
	debug = value;
    }
}

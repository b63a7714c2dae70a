package sun.serengeti.jtag;

import sun.serengeti.Asic;
import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.ConsoleComm;
import sun.serengeti.Format;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.LBistAsic;
import sun.serengeti.RegisterOffset;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.StdIO;
import sun.serengeti.text.Msg;

/**
 * provide functionality required to access an A32 Asic
 */
public abstract class JtagController extends LBistAsic {
	/**
	 * Starts at -1 and is not set anywhere in this class.
	 */
	public int eclipseState = -1;

	/*
	 * A lock object to provide a common synchronization point for all
	 * functions that access the jtag assigned to this object (JtagController).
	 * Function to access other asic will need to use their classes
	 * internal jtagLock member.
	 */
	public Object jtagLock;

	/**
	 * The identification and status of each ring.  This is established at start up.
	 */
	public JtagRing[] rings;

	/**
	 * Print messages about jtag failures.
	 */
	public boolean warnError;

	/**
	 * Debug tool -- Trace all JTAG controller calls.
	 */
	public boolean traceTap;

/* === private data ============================================= */

	private static final short JTAG_BUSY_BIT = 0x100;
        /**
         * The number of busy-bit polls tapWait makes before giving up. It is a count of polls, not
         * a time unit.
         */
        private static final int JTAG_TIMEOUT = 1000;

	/* -----------------------------------------------
	 * getComponentId() prereqs.
	 * 1.  The internal ring data must be populated by scanning
	 *     the rings.
	 */
	public int getComponentId(int ring, int nthInRing) {
		return rings[ring].componentId[nthInRing];
	}

	public void toggleTapTrace() {
		if (traceTap) { // disable
			traceTap = false;
			StdIO.println("Jtag tap tracing is now off");
		} else {
			traceTap = true;
			StdIO.println("Jtag tap tracing is now on");
		}
	}

	public static void showCmd(String funcName, int cmd) {
		String s1 = Format.padx(4, cmd >>> 16);
		String s2 = Format.padx(4, cmd & 0xFFFF);
		StdIO.println(funcName + "JTAG_COMMAND=" + s1 + "." + s2);
	}

	public static void showPeek(String funcName, int peek) {
		String s1 = Format.padx(4, peek & 0xFFFF);
		StdIO.println(funcName + "JTAG_PEEK=" + s1);
	}

	/*---------------------------------------------------------------------------
	 * See if the ring attached to the argument index is broken or if it
	 * is non empty.
	 */
	public void inspectRing(int loc) throws CommException {
		if (loc >= rings.length) {
			Chassis.logWarningSC(Msg.getMessage("jtc.invalidring.1", new Object[] {getHpu().toString(), Integer.toString(loc)}));
			return;
		}
		JtagRing r = rings[loc];
		boolean loud = (r.devCount > 1);
		// Returns null when devCount is 0 or less. That null is what marks the ring as empty
		// below.
		int[] t = scanoutRing(r.jRing, r.devCount);
		// save for later retrieval
		r.componentId = t;
		if (r.componentId == null) {
			if (loud) Chassis.logWarningSC(Msg.getMessage("jtc.emptyring.1", new Object[] {getHpu().toString(), Integer.toString(loc)}));
			return;
		}
		r.savedDb = new JtagDB[r.componentId.length];
		for (int i = 0; i < r.componentId.length; i += 1) {
			int cid = r.componentId[i];
			// all zeros or all ones means no device answered
			if (cid != 0) {
				if (cid != -1) {
					try {
						r.savedDb[i] = JtagDB.factoryChecked(cid);
					} catch (IllegalParameterException e) {
						Chassis.logWarningSC(Msg.getMessage("jtc.unknowncid.1", new Object[] {getHpu().toString(), hwPathname(), Integer.toString(loc), Integer.toString(i), Format.padx(cid), Asic.getPartNumberX(cid), Asic.getVersionNumberX(cid), Asic.getMakerIDX(cid)}));
						// An unknown id keeps a null slot, so savedDb always has the same length
						// as componentId.
						r.savedDb[i] = null;
					}
				}
			}
		}
		// The broken flag is set by scanoutRing when the measured length differs from the expected
		// device count.
		if (r.broken && loud) {
			String cids = "";
			for (int i = 0; i < t.length; i += 1) cids += (" " + Format.padx(t[i]));
			Chassis.logWarningSC(Msg.getMessage("jtc.brokenring.1", new Object[] {hwPathname(), Integer.toString(loc), cids}));
		}
		return;
	}

	public void inspectRings() throws CommException {
		for (int i = 0; i < rings.length; i += 1) inspectRing(i);
		return;
	}

	// full ring scan of the component ids,
	// leaves the ring in run-idle state
	public int[] scanoutRing(int rn, int n) throws CommException {
		// Only the low 4 bits select the JtagRing entry, while the full rn value is passed on to
		// selectRing and ringLength.
		JtagRing r = rings[rn & 0xF];
		if (n <= 0) return null;
		synchronized (jtagLock) {
			int rs = ringLength(rn);
			// When ringLength returns -1 (no device, or no bypass bit found), the ring is also
			// marked broken.
			boolean broken = (rs != n);
			if (r != null) r.broken = broken;
			// The array is sized from n but filled from rs. If rs is greater than n, devices whose
			// slot lies past the end are read but not stored. If rs is less than n, the low
			// entries stay 0.
			int[] t = new int[n];
			// shift 16 bits, data 0xCAFE
			int scanCmd = 0xCAFEF0A0;
			selectRing(rn, true);
			tapIssueCmd(JtagDefine.JTAG_SEL_DR);
			// read two half words for each of the rs devices
			for (int i = 0; i < rs * 2; i += 1) {
				int seqNum = i / 2;
				boolean haveMSWord = ((i % 2) == 0);
				// Devices come out last-first, so the first device read lands in the last slot.
				// Example: with rs=2, reads 0 and 1 fill t[1], and reads 2 and 3 fill t[0].
				int tx = rs - 1 - seqNum;
				// assumes nothing changes the scanCmd reg between loops
				if (traceTap) showCmd("JtagController.scanoutRing: ", scanCmd);
				regs.setInt(RegisterOffset.JTAG_COMMAND, scanCmd);
				tapWait();
				int x = regs.getInt(RegisterOffset.JTAG_COMMAND) >>> 16;
				x &= 0xFFFF;
				if (traceTap) showPeek("JtagController.scanoutRing: ", x);
				// The first half word read for a device is stored as the low 16 bits and the
				// second is ORed in above it.
				if (tx >= n) {
					// no slot for this device; the ring is already marked broken
				} else if (haveMSWord) {
					t[tx] = x;
				} else {
					t[tx] |= x << 16;
				}
			}
			tapIssueCmd(JtagDefine.JTAG_RUNIDLE);
			return t;
		}
	}

	// For SRAM controller type chips only
	// When the ring is in RUN IDLE, do a scan in 33 bits field
	// Assume the chip has a bypass register and the bypass register
	// has an initialization routine.
	public int ringLength(int ring) throws JtagException, JtagCtlException {
		selectRing(ring, true);  // in RUN IDLE
		tapIssueCmd(JtagDefine.JTAG_SEL_DR);
		// an all ones id word means nothing is on the ring
		int t0 = tapShiftSingle(-1, 16);
		int t1 = tapShiftSingle(-1, 16);
		int id0 = (t0 << 16) | (t1 & 0xFFFF);
		if (id0 == -1) {
			return -1;
		}
		tapIssueCmd(JtagDefine.JTAG_RUNIDLE);
		tapIssueCmd(JtagDefine.JTAG_SEL_IR);
		// Shifting 1024 ones into IR puts every device into BYPASS, provided the total IR length
		// of the ring is no more than 1024.
		int ones = 1024;  // usually more than 257
		tapShiftConstant(-1, ones);
		tapIssueCmd(JtagDefine.JTAG_IR_TO_DR);
		int maxLen = 32 + 1;  // assume at least 1 Sram group(2 or more) and
				      // maybe the last group of size 1
		tapShiftConstant(0, 32);
		// The bypass register has (length + 1) bits
		// Stop scanning when we see the first "1" bit.  This "1" is the
		// first bit of the bypass reg.
		int i = 0;
		while (true) {
			int shiftIn = tapShiftSingle(-1, 1);
			if (shiftIn != 0) {
                            // put the ring back to run-idle
                            tapIssueCmd(JtagDefine.JTAG_RUNIDLE);
                            // i equals the number of zeros seen before the first 1, which is the
                            // number of bypass bits and therefore the device count.
                            return i;
			}
			i++;
			// The loop gives up after 33 zeros and reports -1, as though no ring were present.
			if (i >= maxLen) {
                            break;
			}
		}
			// put the ring back to run-idle
		tapIssueCmd(JtagDefine.JTAG_RUNIDLE);
		return -1;
	}

	/*
	 * Bottom layer TAP access methods.
	 */
	int tapWriteRead16(int data) throws CommException {
		// The data goes in bits 31..16, the length field 0xF means 16 bits, and 0xA0 is the shift
		// command.
		int command = (data << 16) | 0xF000 | JtagDefine.JTAG_SHIFT;
		if (traceTap) showCmd("JtagController.tapWriteRead16: ", command);
		regs.setInt(RegisterOffset.JTAG_COMMAND, command);
		tapWait();
		int peek = regs.getInt(RegisterOffset.JTAG_COMMAND) >>> 16;
		if (traceTap) showPeek("JtagController.tapWriteRead16: ", peek);
		return peek;
	}

	int tapWait() throws JtagException, JtagCtlException {
		int nTries = JTAG_TIMEOUT;
		short peek;
		try {
			do {
				// The register is read a second time for the trace. The value logged may differ
				// from the one that was tested.
				if ((regs.getInt(RegisterOffset.JTAG_COMMAND) & JTAG_BUSY_BIT) == 0) break;
				peek = (short)((regs.getInt(RegisterOffset.JTAG_COMMAND) >> 16) & 0xFFFF);
				if (traceTap) showPeek("JtagController.tapWait: ", peek);
			} while (--nTries > 0);
		} catch (CommException e) {
			if (warnError) StdIO.println("JtagController.tapWait: " + e);
			throw new JtagException("JtagController.tapWait: ", e);
		}
		// nTries reaches 0 only when all polls saw the busy bit set. That is reported as a
		// JtagCtlException with the code TAP_TIMEOUT.
		if (nTries > 0) return JtagDefine.JTAG_OK;
		if (warnError) StdIO.println("JtagController.tapWait: JTAG timeout");
		throw new JtagCtlException("JTAG timeout", JtagDefine.TAP_TIMEOUT);
	}

	public int tapIssueCmd(int cmd) throws JtagException, JtagCtlException {
		tapWait();
		try {
			if (traceTap) showCmd("JtagController.tapIssueCmd: ", cmd);
			regs.setInt(RegisterOffset.JTAG_COMMAND, cmd);
			tapWait();
			return JtagDefine.JTAG_OK;
		} catch (CommException e) {
			if (warnError) StdIO.println("JtagController.tapIssueCmd: " + e);
			throw new JtagException("JtagController.tapIssueCmd: ", e);
		}
	}

	public int tapShiftSingle(int data, int n) throws JtagException, JtagCtlException {
		// The length field holds n-1 in 4 bits, so 16 is the maximum. n below 1 is not checked.
		if (n > 16) {
			String desc = "too large, nbits=" + n;
			if (warnError) StdIO.println("JtagController.tapShiftSingle: " + desc);
			throw new JtagException("JtagController.tapShiftSingle: " + desc);
		}
		int command;
		tapWait();
		try {
			command = (data << 16) | ((n - 1) << 12) | JtagDefine.JTAG_SHIFT;
			if (traceTap) showCmd("JtagController.tapShiftSingle: ", command);
			regs.setInt(RegisterOffset.JTAG_COMMAND, command);
			tapWait();
			int peek = regs.getInt(RegisterOffset.JTAG_COMMAND) >>> 16;
			if (traceTap) showPeek("JtagController.tapShiftSingle: ", peek);
			// Received bits are left-aligned in the peeked half word. Shifting right by 16-n
			// right-aligns them. Example: n=1 returns bit 15 as 0 or 1.
			return peek >>> (16 - n);
		} catch (CommException e) {
			if (warnError) StdIO.println("JtagController.tapShiftSingle: " + e);
			throw new JtagException();
		}
	}

	public short[] tapShiftMultiple(short[] data, int n) throws JtagException, JtagCtlException {
		// Shorts are processed from the end of both arrays, so the least significant half word is
		// shifted first. data must hold at least as many shorts as out.
		short out[] = new short[(n + 15) / 16];
		int command, n16;
		tapWait();
		try {
			int s = data.length - 1;
			int o = out.length - 1;
			while (n > 0) {
				n16 = n > 16 ? 16 : n;
				command = (data[s] << 16) | ((n16 - 1) << 12) | JtagDefine.JTAG_SHIFT;
				if (traceTap) showCmd("JtagController.tapShiftMultiple: ", command);
				regs.setInt(RegisterOffset.JTAG_COMMAND, command);
				tapWait();
				int peek = regs.getInt(RegisterOffset.JTAG_COMMAND) >>> 16;
				if (traceTap) showPeek("JtagController.tapShiftMultiple: ", peek);
				// Only the last, partial chunk uses n16 less than 16, so its bits are
				// right-aligned in out[0].
				out[o] = (short)(peek >>> (16 - n16));
				n -= 16;
				o -= 1; s -= 1;
			}
			return out;
		} catch (CommException e) {
			if (warnError) StdIO.println("JtagController.tapShiftMultiple: " + e);
			throw new JtagException("JtagController.tapShiftMultiple: ", e);
		}
	}

	public int tapShiftConstant(int data, int n) throws JtagException, JtagCtlException {
		int command;
		tapWait();
		int count = 0;
		while (n > 0) {
			// Each pass shifts the same 16-bit data pattern. The last pass shifts the remaining 1
			// to 16 bits. Example: n=33 gives passes of 16, 16 and 1.
			command = (data << 16) | (((n > 16) ? 16 : n)  - 1) << 12 | JtagDefine.JTAG_SHIFT;
			try {
				if (traceTap) showCmd("JtagController.tapShiftConstant: ", command);
				regs.setInt(RegisterOffset.JTAG_COMMAND, command);
				tapWait();
				n -= 16;
				count += 1;
			} catch (CommException e) {
				if (warnError) StdIO.println("JtagController.tapShiftConstant: " + e);
				throw new JtagException();
			}
		}
		return JtagDefine.JTAG_OK;
	}

	public int selectRing(int ring, boolean ok2rti) throws JtagException, JtagCtlException {
		// The ring number goes into the upper half word of the JTAG_SEL_RING command.
		int rc = tapIssueCmd(JtagDefine.JTAG_SEL_RING | (ring << 16));
		// as the ring does not need to enter RTI for longer scan out
		// operations, we provide for this.
		// we could check the rc, however it "should" not fail, if it does
		// we'll eventually find out when we try to talk to the part
		if ((rc >= 0) && ok2rti) rc = tapIssueCmd(JtagDefine.JTAG_TAP_RESET);
		return rc;
	}


	/* ===-----------------------------------------------
	 * tapScan() - Speed scan engine.
	 */
	public short[] tapScan(short[] data, int n, short[] out) throws JtagException, JtagCtlException {
		int n16 = (n + 15) / 16;
		short[] out2;
		// The caller's out array is reused only when its length is exactly (n+15)/16 shorts.
		// Otherwise a new array is returned, so callers must use the return value.
		if (n16 != (out == null ? 0 : out.length)) {
			out2 = new short[n16];
		} else {
			out2 = out;
		}
		ScSbbcAsic sc = ScSbbcAsic.getInstance();
		ConsoleComm cc = (ConsoleComm)regs;
		// The console lock is held across the window setup, the shift and the error check so that
		// other console users cannot interleave. jtagLock is not taken here.
		synchronized (sc.consoleLock) {
			try {
				JtagOps.tapShiftMultiple(cc.setupWindow(RegisterOffset.JTAG_COMMAND), data, out2, n);
				cc.checkConsoleErrors(RegisterOffset.JTAG_COMMAND);
			} catch (CommException e) {
				if (warnError) StdIO.println("JtagController.tapScanOut: " + e);
				throw new JtagException("JtagController.tapScanOut: ", e);
			}
		}
		return out2;
	}

	/* ===-----------------------------------------------
	 * tapScanIn() - Speed scan engine.
	 */
	public void tapScanIn(short[] data, int n) throws JtagException, JtagCtlException {
		short[] out = null;
		ScSbbcAsic sc = ScSbbcAsic.getInstance();
		ConsoleComm cc = (ConsoleComm)regs;
		synchronized (sc.consoleLock) {
			try {
				// out is null, so bits shifted out of the chain are discarded.
				JtagOps.tapShiftMultiple(cc.setupWindow(RegisterOffset.JTAG_COMMAND), data, out, n);
				cc.checkConsoleErrors(RegisterOffset.JTAG_COMMAND);
			} catch (CommException e) {
				if (warnError) StdIO.println("JtagController.tapScanIn: " + e);
				throw new JtagException("JtagController.tapScanIn: ", e);
			}
		}
		return;
	}

	void errorPrint(int cid, int code) {
		switch (code) {
		// JTAG_FAIL and unlisted codes print nothing.
		case JtagDefine.JTAG_FAIL:
			break;
		case JtagDefine.TAP_TIMEOUT:
			StdIO.println("TAP controller timeout");
			break;
		case JtagDefine.RING_BROKEN:
			StdIO.println("ring broken");
			break;
		case JtagDefine.INIT_MISMATCH:
			StdIO.println("State after init not expected");
			break;
		case JtagDefine.LENGTH_MISMATCH:
			StdIO.println("Scan Chain Length mismatch");
			break;
		case JtagDefine.BAD_ARGS:
			StdIO.println("routine reports bad args");
			break;
		case JtagDefine.BAD_CID:
			StdIO.println("Bad component ID detected");
			break;
		}
	}

}

/*
 * Drives one slice of a Safari-port interconnect ASIC through the DxAccess register accessors. It
 * covers a pattern-register self-test, domain ID and port programming, and per-port input parity.
 * It also runs the interconnect test (ICT) as master or as an L1 or L2 slave, and decodes stuck
 * bits into board places. The stuck and port-mask words carry failed group bits in their upper 16
 * bits and per-port parity bits in the lower 16. startMasterICT saves each port configuration it
 * changes, and the stop calls restore it, so each start should be paired with a stop.
 */
package sun.serengeti;

import sun.serengeti.diag.Diagnostics;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.text.Msg;

/* BEGIN JSTYLED */
public class DxAsic extends DxAccess implements HasDomain {
    /**
     * PORT_A and PORT_B are bit flags: setL1SlaveSync and startL1SlaveICT test them against their
     * slice and port arguments, so both can be set together as 3.
     */
    public static final int PORT_A = 1;
    public static final int PORT_B = 2;

    private static final int MASK_SAFARI_ERRORS = 0x0;

    public static final int PAUSE_TIMEOUT = 0x2;

    private int dxGroup;

    private static final int SAF_INPUT_PARITY_CHK       = 0x00000004;
    private static final int PORT_0_PARITY_CHECK        = 0x00002000;
    private static final int SAF_INPUT_PARITY_REP       = 0x00040000;
    private static final int PORT_0_PARITY_REPORT       = 0x30000000;
    
    /**
     * Group masks are matched against the upper half of a stuck word shifted down by 16; the
     * *_PARITY_BITS masks select per-port fields in its lower half.
     */
    public static final int L1_L1_GROUPS = 0xf;
    private static final int PORT_4_GROUPS = 0x30;
    private static final int PORT_5_GROUPS = 0xc0;
    private static final int PORT_4_5_GROUP = 0x100;	// parity violations
    private static final int PORT_4_PARITY_BITS = 0x3e0;
    private static final int PORT_5_PARITY_BITS = 0x1f;
    private static final int PORT_6_GROUPS = 0x200;
    private static final int PORT_7_GROUPS = 0x400;
    private static final int PORT_8_GROUPS = 0x800;
    private static final int PORT_9_GROUPS = 0x1000;
    private static final int PARITY_GROUP = 0x2000;
    private static final int PORT_6_PARITY_BITS = 0xe00;
    private static final int PORT_7_PARITY_BITS = 0x1c0;
    private static final int PORT_8_PARITY_BITS = 0x38;
    private static final int PORT_9_PARITY_BITS = 0x7;
    
    /**
     * Group bit decoded by pass4DecodeICTError; pass4SetMasterSync's control value 0x34002
     * includes it.
     */
    private static final int AR_PAUSED_GROUP = 0x4000;

    private static final int PORT_6_PARITY    = PORT_6_PARITY_BITS;
    private static final int PORT_7_PARITY    = PORT_7_PARITY_BITS;
    private static final int PORT_8_PARITY    = PORT_8_PARITY_BITS;
    private static final int PORT_9_PARITY    = PORT_9_PARITY_BITS;

    /**
     * Returns the index of the highest set bit, or -1 for zero, by shifting right unsigned until
     * the value is empty; for 0x14 the loop ends with i = 4.
     */
    static int highestBit(int v) {
	int i = -1;
	while (true) {
	    if (v == 0)
		return i;
	    i++;
	    if (i >= 32)
		return 32;
	    v >>>= 1;
	}
    }

    public DxAsic(JtagController jtag, int slice) {
        super(jtag, slice);
        // pass2DecodeICTError indexes this decode table by group number and checks it for range
        // and null entries.
        asicDecode = DxTables.dxDecode;
	setTestStatus(NOT_TESTED);
    }

    public void clearErrors(Domain domain) throws HpuFailedException {
        clearErrors();
    }
    

    public void displayErrors(Domain domain) throws HpuFailedException {
        dumpErrors();
    }

    public void enableErrors(Domain domain, boolean enable) throws HpuFailedException {}
    
    public void test() throws FailedHwException {
        // The pattern and then its complement 0xa5a5a5a5 are written and read back, so every bit
        // of the register is checked at both 0 and 1.
        int pattern = 0x5a5a5a5a;
        
        for (int i = 0; i < 2; i++) {
            int read;
            try {
                setPattern(pattern);
                read = getPattern();
            } catch (CommException e) {
		String path = hwPathname() + "DxAsic.test: ";
                throw new FailedHwException(path + e);
            }

            if (read != pattern) {
		String path = hwPathname() + "DxAsic.test: ";
                throw new FailedHwException(path + "Interconnect register: "
                    + "expected " + Format.padx(pattern) + " observed: "
                    + Format.padx(read));
            }
    
            pattern ^= 0xffffffff;
        }
    }

    public void prepare(Hpu hpu) throws FailedHwException {
	String path = hwPathname() + "DxAsic.prepare: ";
	// A non-RepeaterHpu causes a ClassCastException here, which the catch below wraps into
	// FailedHwException like any other failure.
	RepeaterHpu rhpu = (RepeaterHpu) hpu;
	try {
	    // The slice is set from this instance before the FIFO depth and the HPU-specific setup are
	    // written.
	    setSlice(instance);	// ensure slice is correct
	    setFifoDepth();
	    rhpu.prepareDxAsic(this);
	} catch (Exception e) {
	    throw new FailedHwException(path + e);
	}
    }


    public int getTemp() throws FailedHwException {
	return getTemp(0);
    }


    /**
     * Function to fetch the temperature from the thermistor.
     * @return the scaled thermistor reading.
     */
    public int getTemp(int which) throws FailedHwException {

	// Scales the raw thermistor value linearly; a raw reading of 3 gives 3 * 67 + 51 = 252.
	try { return getThermistor() * 67 + 51; }
        catch (CommException e) {
	    String path = hwPathname() + "DxAsic.getTemp: ";
	    throw new FailedHwException(path + e);
	}
    }


    /**
     * Function to return the partition ID bits in this Safari-port
     * slice.
     */
    public int getPartitionId() {
	return 0;
    }


    /**
     * Function to return the domain ID of the Safari group we reside in.
     * @exception FailedHwException
     */
    public int getDomainId() throws FailedHwException {

	try { return getDomainBits(); }
	catch (CommException e) {
	    String path = hwPathname() + "DxAsic.getDomain: ";
	    throw new FailedHwException(path + e);
	}
    }


    public void setDomain(int dummy, int id) throws IllegalParameterException, FailedHwException {
	int	dbits;			// Domain ID bits from caller.

	// Domains 0 and 1 share the bit pattern 0x40000; 2 and 3 give 0x80000 and 0xc0000; any other
	// id is rejected before hardware is touched.
	switch (id) {
	case 0:
	case 1:
	    dbits = 0x40000;
	    break;
	case 2:
	    dbits = 0x80000;
	    break;
	case 3:
	    dbits = 0xc0000;
	    break;
	default:
	    String path = hwPathname() + "DxAsic.setDomain: ";
	    throw new IllegalParameterException(path + "Illegal domain "
	      + id);
	}
	try { setDomainBits(dbits); }
	catch (CommException e) {
	    String path = hwPathname() + "DxAsic.setDomain: ";
	    // A communication failure while writing the domain bits marks the ASIC as failed the test
	    // before the exception is thrown.
	    setTestStatus(FAILED_TEST);
	    throw new FailedHwException(path + e);
	}

        // On L1, allow domain id changes to propagate to ports.
	
	Hpu hpu = getHpu();
	// On an L1 board, each of ports 0 through 8 whose Safari enable reads true is reprogrammed
	// with the new id, so the ports follow the slice's domain.
	if (hpu instanceof L1Hpu) {
	    for (int port = 0; port < 9; port++) {
		try { 
                    if (getSafariEnable(port))
                        setSafariPort(port, id, true, true);
                }
        	catch (CommException e) {
		    String path = hwPathname() + "DxAsic.setDomain: ";
		    throw new FailedHwException(path + e);
		}
	    }
	}
    }


    //
    // Ports 0 and 2 use the port-0 parity check bit.
    //
    public void enableSafariInputParity(int port, boolean enable)
      throws FailedHwException {
	try {
	    // Read-modify-write, so only the chosen parity-check bit changes and the rest of the
	    // port's error control is kept.
	    int ctrl = getSafariPortErrorCtrl(port);
	    int msk;
	    if (port == 0 || port == 2)
	        msk = PORT_0_PARITY_CHECK;	    
	    else
	        msk = SAF_INPUT_PARITY_CHK;

	    if (enable)
		ctrl |= msk;
	    else
		ctrl &= ~msk;
	
	    setSafariPortErrorCtrl(port, ctrl);
	} catch (CommException e) {
	    String path = hwPathname() + "DxAsic.enableSafariInputParity: ";
	    throw new FailedHwException(path + e);
	}
    }
    
    /**
     * Maps a Safari port to the ICT enable bits that test it; ports 4 and 5 also need the shared
     * 0x100 parity group, and ports 6 to 9 need 0x2000. Port 7 gives 0x2400. Any other port gives
     * 0, which startMasterICT treats as untestable.
     */
    static int enableGroup(int port) {
	switch (port) {
	case 4:
	    return (PORT_4_5_GROUP|PORT_4_GROUPS);
	case 5:
	    return (PORT_4_5_GROUP|PORT_5_GROUPS);
	case 6:
	    return (PARITY_GROUP | PORT_6_GROUPS);
	case 7:
	    return (PARITY_GROUP | PORT_7_GROUPS);
	case 8:
	    return (PARITY_GROUP | PORT_8_GROUPS);
	case 9:
	    return (PARITY_GROUP | PORT_9_GROUPS);
	default:
	    return 0;					// No test available
	}
    }
    
    
    /**
     * Picks the port number whose group or parity bits are set.
     */
    static int port4groupBits(int stuck, int enables) {

	// Each later match overwrites bits, so the highest matching port wins, and a set parity group
	// overrides the group checks; 0 means nothing matched. pass2DecodeICTError passes group bits
	// first and the masked code second, so with 0x2000 and 0x40 the result is 7.
	int bits = 0;
	if ((stuck & PORT_4_GROUPS) != 0)
	    bits = 4;
	if ((stuck & PORT_5_GROUPS) != 0)
	    bits = 5;
        if ((stuck & PORT_6_GROUPS) != 0)
            bits = 6;
	if ((stuck & PORT_7_GROUPS) != 0)
	    bits = 7;
        if ((stuck & PORT_8_GROUPS) != 0)
	   bits = 8;
        if ((stuck & PORT_9_GROUPS) != 0)
           bits = 9;
        
	// For the shared port 4/5 parity group, the port is picked by which parity field of the second
	// argument is set.
	if ((stuck & PORT_4_5_GROUP) != 0) {
	    if ((enables & PORT_4_PARITY_BITS) != 0)
		bits = 4;
	    if ((enables & PORT_5_PARITY_BITS) != 0)
		bits = 5;
        }

	if ((stuck & PARITY_GROUP) != 0) {
	    if ((enables & PORT_6_PARITY_BITS) != 0)
		bits = 6;
            if ((enables & PORT_7_PARITY_BITS) != 0)
                bits = 7;
            if ((enables & PORT_8_PARITY_BITS) != 0)
                bits = 8;
            if ((enables & PORT_9_PARITY_BITS) != 0)
                bits = 9;
      }  
	return bits;
    }
    
    static int maskErrorCode(int stuck, int enables, int code) {
        // Parity bits are dropped only for ports whose group is absent from enables; with stuck
        // 0x100 and enables 0x30, port 5's field 0x1f is cleared from code.
        if ((stuck & PORT_4_5_GROUP) != 0) {

	    if ((enables & PORT_4_GROUPS) == 0)
		code &= ~PORT_4_PARITY_BITS;
	    if ((enables & PORT_5_GROUPS) == 0)
		code &= ~PORT_5_PARITY_BITS;
	}

	if ((stuck & PARITY_GROUP) != 0) {
            if ((enables & PORT_6_GROUPS) == 0)
                code &= ~PORT_6_PARITY_BITS;
	    if ((enables & PORT_7_GROUPS) == 0)
		code &= ~PORT_7_PARITY_BITS;
            if ((enables & PORT_8_GROUPS) == 0)
                code &= ~PORT_8_PARITY_BITS;
            if ((enables & PORT_9_GROUPS) == 0)
                code &= ~PORT_9_PARITY_BITS;
	}
	return code;
    }
    
    int filterEnables(int stuck, int enables) {
	// Any nonzero stuck value is logged, although the message shows only the upper half.
	int group = stuck >>> 16;
	if (stuck != 0) {
	    String path = hwPathname() + "DxAsic.filterEnables: ";
	    logErrorSC(path + "groups failed stuck-at test "
	      + Format.padx(group));
	}
	// A port whose own group is stuck is removed from enables; stuck 0x00400000 gives group 0x40,
	// which clears PORT_5_GROUPS 0xc0.
	if ((group & PORT_4_GROUPS) != 0)
	    enables &= ~PORT_4_GROUPS;
	if ((group & PORT_5_GROUPS) != 0)
	    enables &= ~PORT_5_GROUPS;
	// When a parity group is stuck, a port is removed only if its field in the lower half of stuck
	// is also set.
	if ((group & PORT_4_5_GROUP) != 0) {

	    if ((stuck & PORT_4_PARITY_BITS) != 0)
		enables &= ~PORT_4_GROUPS;
	    if ((stuck & PORT_5_PARITY_BITS) != 0)
		enables &= ~PORT_5_GROUPS;
	}
        if ((group & PORT_6_GROUPS) != 0)
            enables &= ~PORT_6_GROUPS;
        if ((group & PORT_7_GROUPS) != 0)
            enables &= ~PORT_7_GROUPS;
        if ((group & PORT_8_GROUPS) != 0)
            enables &= ~PORT_8_GROUPS;
        if ((group & PORT_9_GROUPS) != 0)
            enables &= ~PORT_9_GROUPS;
        if ((group & PARITY_GROUP) != 0) {
            if ((stuck & PORT_6_PARITY_BITS) != 0)
                enables &= ~PORT_6_GROUPS;
            if ((stuck & PORT_7_PARITY_BITS) != 0)
                enables &= ~PORT_7_GROUPS;
            if ((stuck & PORT_8_PARITY_BITS) != 0)
	        enables &= ~PORT_8_GROUPS;
            if ((stuck & PORT_9_PARITY_BITS) != 0)
                enables &= ~PORT_9_GROUPS;
        }
	return enables;
    }
    
    public void pass2DecodeICTError(L1Hpu hpu, int stuck, int enables) {
	// groups holds the failed group bits; without any, the input cannot be decoded and only a
	// message is logged.
	int groups = stuck >>> 16;
        int stuck2 = stuck;
	if (groups == 0) {
	    logErrorSCiShell(Msg.getMessage("Interconnect.badInput",
	      new Object[] {Msg.getMessage("Interconnect.DXHeader"),
	      Format.padx(stuck2)}));
	    return;
	}
	// The highest failed group selects the decode table entry, and that entry must exist and be
	// non-null before decoding goes on.
	int groupNum = highestBit(groups);
	if (groupNum > asicDecode.length - 1) {
	    logErrorSCiShell(Msg.getMessage("Interconnect.illegalGroup",
	      new Object[] {Msg.getMessage("Interconnect.DXHeader"),
	      Integer.toString(groupNum)}));
	    return;
	}
	if (asicDecode[groupNum] == null) {
	    logErrorSCiShell(Msg.getMessage("Interconnect.stringProblem",
	      new Object[] {Msg.getMessage("Interconnect.DXHeader"),
	      Integer.toString(groupNum)}));
	    return;
	}
        // Parity bits of ports that were not enabled are removed; if no lower-half bits remain,
        // there is no failure to report.
        stuck2 = maskErrorCode(groups, enables, stuck2);
        if (((stuck2) & 0xffff) == 0)
            return;

        int port = port4groupBits(groups, stuck2);
	// The ASIC and place at the other end of the chosen port are looked up so the report names
	// both sides of the link.
	int other = Diagnostics.getOtherSide(getHpu().slot, this, port);
	int otherPort = port;
	Asic otherAsic = Diagnostics.getOtherSideAsic(getHpu().slot, this,
	  port);
	Place p = PlaceHelper.findPlace(3, other);
	reportICTError(Msg.getMessage("Interconnect.DXFailed",
	  new Object[] {Msg.getMessage("Interconnect.DXHeader"),
	  getDeviceName(), otherAsic.getDeviceName()}),
	  hpu, stuck2, p, otherPort);

	super.decodeICTError(groupNum, stuck2);
    }


    public void pass3DecodeICTError(L1Hpu hpu,
      int stuck, int enables) {
	// Uses the HPU's signal name for these stuck bits, plus the L1 places found by decoding the
	// global OR-ing; a decoding error ends the call without logging.
	String slave = hpu.getDxSignalName(instance, stuck);
	int groupNum = highestBit(stuck >>> 16);
	// devNames starts with a space and each found place adds another space before itself.
	String devNames = " ";
	int[] L1s;
	try {
	    L1s =
	      Chassis.getInstance().decodeGlobalOring(hpu, stuck);
	} catch (IllegalParameterException e) {
	    return;
	}
	for (int i = 0; i < L1s.length; i++) {
	    Place p = PlaceHelper.findL1Place(L1s[i]);
	    if (p != null) {
		devNames += " ";
		devNames += p;
	    }
	}
	logErrorSCiShell(Msg.getMessage("Interconnect.DXFailedPass3",
	  new Object[] {Msg.getMessage("Interconnect.DXHeader"),
	  getDeviceName(), slave, devNames}));
	super.decodeICTError(groupNum, stuck);
    }


    public void pass4DecodeICTError(L1Hpu hpu, int stuck, int enables) {
	int groups = stuck >>> 16;
	int groupNum = highestBit(groups);
	int port;
	int bit;

	String devNames = "";

	// With the paused group set, bit 4 (0x10) names the RP3 place and bits 0 to 3 name the places
	// of ports 0 to 3.
	if ((groups & AR_PAUSED_GROUP) != 0) {
	    // Only enabled bits count; if none remain in the lower half, the call returns without
	    // logging.
	    stuck &= enables;

	    if (((stuck) & 0xffff) == 0)
		return;
	    if ((stuck & 0x10) != 0) {
		devNames += " ";
		devNames += Chassis.RP3_PLACE;
	    }

	    for (port = 0, bit = 1; port < 4; port++, bit <<= 1)
		if ((stuck & bit) != 0) {
		    Place p = PlaceHelper.findPlace(2, port);
		    if (p != null) {
			devNames += " ";
			devNames += p;
		    }

		}
	}
	    
	// Group bit 2 uses the enables shifted down by 5. If both groups are set, stuck is masked
	// again, on top of the first mask.
	if ((groups & 2) != 0) {
	    stuck &= enables >>> 5;

	    if (((stuck) & 0xffff) == 0)
		return;
	    for (port = 0, bit = 1; port < 9; port++, bit <<= 1)
		if ((stuck & bit) != 0) {
		    // Bit n stands for Safari port n + 4
		    int safariPort = port + 4;
		    // Port 7 (bit 3) is looked up with kind 5: ports below 6 use kind 2, ports 6 to 9 use
		    // kind 5, and higher ports use kind 3.
		    Place p = PlaceHelper.findPlace((safariPort < 6 ? 2 :
		      (safariPort < 10 ? 5 : 3)), safariPort);
		    if (p != null) {
			devNames += " ";
			devNames += p;
		    }
                }
	}
	logErrorSCiShell(Msg.getMessage("Interconnect.DXFailedPass4",
	  new Object[] {Msg.getMessage("Interconnect.DXHeader"),
	  getDeviceName(), devNames}));
	super.decodeICTError(groupNum, stuck);
    }


    public void pass3SetMasterSync(L1Hpu hpu, L1Hpu[] coloc,
      boolean cohort) throws CommException {
	int ctl = 0;

	// In a cohort, enables are built by the HPU only when co-located L1s are given. With no
	// enables, the control register is left alone; otherwise 0x30000 is added to them.
	if (cohort) {
	    if (coloc != null)
	    	ctl = hpu.setupDxICTEnables(this, ctl);
	    if (ctl == 0)
	        return;
	    setICTControl(ctl | 0x30000);
	} else {
	    // Leaving the cohort clears only bit 0x20000, keeping the other control bits.
	    ctl = getICTControl();
	    setICTControl(ctl & ~0x20000);
	}
    }
    
    
    public void pass4SetMasterSync(L1Hpu hpu, L1Hpu[] l1s, L2Hpu[] l2s,
      boolean cohort) throws CommException {
	int ctl;

	if (cohort) {
	    // The fixed value holds enable bits 0x4000 and 0x2, the two groups pass4DecodeICTError
	    // decodes, plus 0x30000.
	    ctl = 0x34002;
	    setICTControl(ctl);
	} else {
	    ctl = getICTControl();
	    setICTControl(ctl & ~0x20000);
	}
    }


    public void setL1SlaveSync(int portAorB, L1Hpu hpu,
      int slices, boolean cohort) throws CommException {
	int ictBits;

	int ctl;

	if (cohort) {
	    // Only the PORT_A and PORT_B bits of slices are used; slices 3 gives control 0x4000f.
	    int ln = PORT_A|PORT_B;
	    ln &= slices;
        
	    ctl = 0x40000;
	    if ((ln & PORT_A) != 0)
		ctl |= 0x00000005;
	    if ((ln & PORT_B) != 0)
		ctl |= 0x0000000a;

	    setICTControl(ctl);
	} else {
	    ictBits = getICTControl();
	    // Outside the cohort only bit 0x40000 is cleared, by read-modify-write.
	    ictBits &= ~0x40000;
	    setICTControl(ictBits);
	}
    }


    public int startMasterICT(int l1Slot, L2Hpu[] l2s,
      int pattern, int portMask) throws IllegalParameterException,
      CommException, FailedHwException {
	Chassis c = Chassis.getInstance();
	int enables;
	L2Hpu l2;
	int[] ports;
	int port;
	int handledBy;
	int i, j;

	// Compute everything connected to any port in portMask.

	Object problems = null;
	enables = 0;

	// For every L2, each port linking this slice of the L1 slot to it is added to the enables. Its
	// configuration is saved for the stop calls, and it is set to domain 1, whether or not the
	// link is up.
	for (i = 0; i < l2s.length; i++) {
	    l2 = l2s[i];
	    ports = c.getDxL1Ports(l1Slot, instance, l2.slot);
	    for (j = 0; j < ports.length; j++) {
		port = ports[j];
		handledBy = enableGroup(port);
		if (handledBy != 0) {	// port is handled, even if it's not up
		    enables |= handledBy;
		    saveState(DxAccess.getPortConfAddr(port));
		    setSafariPort(port, 1, true, false);	// domain 1 to set env.  for test
		}
	    }
	}

        // Ports failed in portMask are removed. If none remain, the call returns 0 without writing
        // pattern or control, leaving the saved and reprogrammed ports as they are until a stop
        // call.
        enables =  filterEnables(portMask, enables);
	if (enables == 0)
	    return 0;			// all ports that might work are down.

	// The error latch is cleared after the pattern is written and before the enables, so bits seen
	// later arose after this clear.
	setPattern(pattern);
	clearInterConnectErr();
	setICTControl(enables);
	return enables;
    }


    public void pass2StopMasterICT(int portMask, L2Hpu[] l2s)
      throws FailedHwException, CommException {
	// Restores the port configurations saved by startMasterICT, then disables the test and clears
	// the error latch.
	restoreState();
	setICTControl(0);
	clearInterConnectErr();
    }
    
    
    public void pass3StopMasterICT() throws FailedHwException, CommException {
	restoreState();
	setICTControl(0);
	clearInterConnectErr();
    }
   

    public void startL1SlaveICT(L1Hpu hpu, L1Hpu master,
      int portBits) throws CommException {
	int dxBits;
	// The mask fills the low half for PORT_A and the same mask shifted by 16 for PORT_B; dxBits
	// 0x3 with both ports gives 0x30003, written to both echo registers.
	dxBits = Chassis.getInstance().buildDxMask(master, hpu);
	int bits = 0;
	if ((portBits & PORT_A) != 0)
	    bits |= dxBits;
	if ((portBits & PORT_B) != 0)
	    bits |= (dxBits << 16);
	setEchoOut(bits);
	setEchoIn(bits);
    }


    public void stopL1SlaveICT() throws CommException {
	// Zeroes the control and both echo registers set by the start and sync calls.
	setICTControl(0);
	setEchoOut(0);
	setEchoIn(0);
    }


    public void startL2SlaveICT(int l1Slot)
      throws IllegalParameterException, CommException {
	// Only master slots 0 to 9 are accepted.
	if (l1Slot > 9 || l1Slot < 0) {
	    String path = hwPathname() + "DxAsic.startL2SlaveICT: ";
	    throw new SoftwareError(path + "Illegal master slot number "
	      + l1Slot);
	}
	int mask = 0;
	int dxPorts[] = Chassis.getInstance().getDxL2Ports(l1Slot);
	// Each L2 port for the slot is turned on in domain 1, and its loopback bits from DxTables are
	// OR-ed into the control mask.
	for (int i = 0; i < dxPorts.length; i++) {
	    setSafariPort(dxPorts[i], 1, true, false);	// make sure it's on
	    mask |= DxTables.loopBackPortArray[dxPorts[i]];
	}
	setICTControl(mask);
    }


    public void stopL2SlaveICT(int l1Slot) throws IllegalParameterException,
      CommException {
	// The ports that the start call turned on for this slot are turned off.
	int dxPorts[] = Chassis.getInstance().getDxL2Ports(l1Slot);
	for (int i = 0; i < dxPorts.length; i++)
	    setSafariPort(dxPorts[i], 1, false, false);	// turn it off
	// After the ports are off, the loopback control mask written by startL2SlaveICT is cleared.
	setICTControl(0);
    }
}
/* END JSTYLED */

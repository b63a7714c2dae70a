/*
 * Sets up and controls one system bus bridge chip on a repeater board. The constructor derives
 * console-bus windows for the chip's registers, core, SRAM and, for group instance 0 only, the
 * EPLD from slot and instance, and gets the EPLD and JTAG rings from the board's control object.
 * Error clearing, display, enabling and logging run this chip's step, then the same one on the
 * group's Safari group. Other methods poll voltage-ready and port-error bits, switch every
 * window's clock domain, and drive lock-step and Safari reset bits by read-modify-write.
 */
package sun.serengeti;

import sun.serengeti.vxworks.Clock;

public class RepeaterSbbcAsic extends SbbcAsic implements ConsoleBusAddress, HasConsoleComm
{
    Comm core;
    /**
     * Status bits below this position are dropped by checkSafPortError's shift.
     */
    private static final int SAF_ERR_SHIFT = 8;

    private RepeaterHpu hpu;
    private SbbcGroup group;

    // Reset control register value written in prepare()
    public static final int RESET_CTL_REG_VAL = 0x300030;

    public static final int VCORE_OK_0_MASK = 0x08;
    public static final int VCORE_OK_1_MASK = 0x04;


    RepeaterSbbcAsic(SbbcGroup sg) {
	super(sg.hpu.sdc, sg.instance);
	group = sg;
        hpu = group.hpu;
        RepeaterHpuCtl hpuCtl = hpu.hpuControl;

        int hpuBusAddress = BOARD_SBBC_BASE;
	// globalInstance supplies the multiplier, e.g. slot 2 instance 1 gives 5 times
	// BOARD_SBBC_OFFSET.
	int sbbcBaseAddress = hpuBusAddress + globalInstance(hpu.slot, sg.instance) * BOARD_SBBC_OFFSET;
	int coreBaseAddress = sbbcBaseAddress +
				DEVICE_BASE + 0x60000;
	int epldBaseAddress = sbbcBaseAddress +
				DEVICE_BASE + 0xa0000;
	int sramBaseAddress = sbbcBaseAddress + SRAM_BASE;

	// All three windows are ConsoleComm objects, which setConsoleBusDomain relies on when it casts
	// them.
	regs = new ConsoleComm(sbbcBaseAddress);
	core = new ConsoleComm(coreBaseAddress);
	sram = new ConsoleComm(sramBaseAddress);

	// Even if 2 sbbcs per hpu, there is only 1 epld
	if (sg.instance == 0)
	    errorEpld = hpuCtl.getEpldObj(epldBaseAddress, hpu.getSlotType());

	// Allocate timing registers.
	timingRegs = ((L1Hpu) hpu).getTimingRegs();

	// Rings come last, after errorEpld and timingRegs, from the board's RepeaterHpuCtl subclass.
	rings = hpuCtl.jtagRingAllocate(sg);
    }

    public void clearErrors(Domain domain) throws HpuFailedException {
	clearErrors();
	group.safariGroup.clearErrors(domain);
    }
    public void displayErrors(Domain domain) throws HpuFailedException {
	super.displayErrors(domain);
	group.safariGroup.displayErrors(domain);

    }
    public void enableErrors(Domain domain, boolean mask) throws HpuFailedException {
	super.enableErrors(domain, mask);
	group.safariGroup.enableErrors(domain, mask);

    }

    public void logErrors(Domain domain, long interruptTime) throws HpuFailedException {
	super.logErrors(domain, interruptTime);
	group.safariGroup.logErrors(domain, interruptTime);
    }


    /**
     * errorEpld is assigned only for group instance 0 in the constructor.
     */
    public void clearEpldIntr() {
	((RepeaterEpld)errorEpld).clearEpldInterrupt();
    }
    
    /**
     * Polls core byte 0 for the chosen CPU's ready bit (0x08 for 0, 0x04 for any other value) for
     * up to 500 ms, checking the deadline before each read. A bus error marks the board failed,
     * logs it, and returns false like a timeout.
     */
    public boolean waitForVcoreOK(int whichCpu) {
	long now = Clock.getTick();
	long timeout = now + Clock.ms2ticks(500);
	int mask = (whichCpu == 0) ? VCORE_OK_0_MASK : VCORE_OK_1_MASK;
	try {
            do {
		if (now >= timeout) return false;
                now = Clock.getTick();
            } while ((core.getByte(0) & mask) == 0);
	    return true;
	} catch (CommException e) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    hpu.getDomain().logErrorSCProc(hpu.place + ": " + e);
	}
	return false;
    }
    /**
     * After the unsigned shift, port + 1 is the test mask: port 0 checks bit 0 and port 1 checks
     * bit 1. A bus error marks the board failed and reports no port error.
     */
    public boolean checkSafPortError(int port) {
	try {
	    int mask = regs.getInt(DEVICE_ERROR_STATUS);

	    // Shift to remove sticky bits
	    mask >>>= SAF_ERR_SHIFT;
	    port++;
	    if ((mask & port) != 0)
		return true;
	} catch (CommException e) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    hpu.getDomain().logErrorSCProc(hpu.place + ": " + e);
	}
	return false;
    }

    /**
     * Return index in sdc specific representation a particular
     * sbbc, Repeater uses different scheme that the other Hpus
     */
    public static int globalInstance(int slot, int localInstance) {
	// This scheme is different from the normal scheme
	return (slot > 5) ? slot + 6 : (2 * slot) + localInstance;
    }

    // used to perform any hardware initialization
    public void prepare() throws FailedHwException {
	// enable the sbbc
	try {
	    // Power Policy
	    regs.setInt(0xa0, 0x40000000);
	    // The reset value includes bits 0x10 and 0x20, the bits setSafariReset uses for ports 0
	    // and 1. A bus failure aborts before timing setup and EPLD preparation.
	    regs.setInt(DEVICE_RESET_CONTROL, RESET_CTL_REG_VAL);
	} catch (CommException e) {
	    throw new FailedHwException(hwPathname() +
		 "RepeaterSbbcAsic.prepare: " + e);
	}
	setupTimingRegisters();
	if (errorEpld != null) errorEpld.prepare();
    }

    public void prepare(Hpu hpu) throws FailedHwException {
	prepare();
    }


    public void setConsoleBusDomain(int clockDomain, int type) throws FailedHwException, IllegalParameterException {
	((ConsoleComm)regs).setDomain(clockDomain, type);
	((ConsoleComm)core).setDomain(clockDomain, type);
	((ConsoleComm)sram).setDomain(clockDomain, type);
	if (errorEpld != null) {
	    ((RepeaterEpld)errorEpld).setConsoleBusDomain(clockDomain,
						    type);
	}
    }

    public void setDomain(int clockDomain, int type) throws FailedHwException, IllegalParameterException {
	setConsoleBusDomain(clockDomain, type);
	// Console-bus windows switch before the inherited domain change.
	super.setDomain(clockDomain, type);
    }
    /**
     * Set the lock-step mode of the CPU pair
     */
    public void setLockStepMode(int pairNumber, boolean enable)
        throws FailedHwException, IllegalParameterException {
            // Bit 31 of DEVICE_CONFIGURATION; the read-modify-write keeps every other
            // configuration bit.
            int mask = 0x80000000;

            if(pairNumber != 0 && pairNumber != 1) {
                throw(new IllegalParameterException
                      ("RepeaterSbbcAsic.setLockStepMode: invalid Cpu pair "
                                                                + pairNumber));
            }

        try {
            int control = regs.getInt(DEVICE_CONFIGURATION);

            if(enable)
                control |= mask;
            else
                control &= ~mask;

            regs.setInt(DEVICE_CONFIGURATION, control);
        } catch (CommException e) {
            throw(new FailedHwException(
                                "RepeaterSbbcAsic.setLockStepMode: "
                                + e.getMessage()));
        }
    }


    /**
     * Get the lock-step mode of the CPU pair
     */
    public boolean getLockStepMode(int pairNumber)
        throws FailedHwException, IllegalParameterException {
           // Set bit 31 as lock-step control bit
            int mask = 0x80000000;

            if(pairNumber != 0 && pairNumber != 1) {
                throw(new IllegalParameterException
                      ("RepeaterSbbcAsic.getLockStepMode: invalid Cpu pair "
                                                                + pairNumber));
            }
        try {
            int control = regs.getInt(DEVICE_CONFIGURATION);

            if((control & mask) == mask)
                return true;
            else
                return false;
        } catch (CommException e) {
            throw(new FailedHwException(""));
        }
    }


    /**
     * Reset or enable the connection of a Safari interface.
     */
    public void setSafariReset(int port, boolean asserted)
        throws FailedHwException {

        if(port < 0 || port > 1)
            throw(new IllegalParameterException
                                ("SbbcAsic.setSafariReset: port="
                                + port ));

	// mask is the reset bit.
        int mask = (0x01 << (4 + port));

	// port is used
	int globalPort = instance * 2 + port;

        // The reset bit is 0x10 for port 0 and 0x20 for port 1; globalPort numbers ports across
        // instances, e.g. instance 1 port 1 is 3. The local port is turned off before the reset
        // control bit changes.
        if(asserted) {
	    // Turn off local CSB.
	    hpu.setLocalSafariPort(globalPort, false);
	    // deassert the reset line
            try {
		setDeviceResetControl(mask, false);
            } catch (CommException ce) {
                throw(new FailedHwException(
                        "SbbcAsic.setSafariReset: " + ce));
	    }
	} else {
            // The Safari group is prepared and the bit set only if the reset reads as asserted;
            // the 50 ms settle always runs before the local port is turned back on.
            try {
		// if it is asserted, then try to reset the safari
		if (safariResetAsserted(port)) {
		    // Retune the interface
		    hpu.sbbcGroup[instance].safariGroup.prepareSafariReset(port);
		    // assert the reset line
		    setDeviceResetControl(mask, true);
		}
		// Wait for signals to settle
		Util.sleep(50);
            } catch (CommException ce) {
                throw(new FailedHwException(
                        "SbbcAsic.setSafariReset: " + ce));
	    }
	    hpu.setLocalSafariPort(globalPort, true);
	}
    }
}

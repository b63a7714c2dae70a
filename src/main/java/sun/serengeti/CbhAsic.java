package sun.serengeti;

import sun.serengeti.jtag.JtagException;
import sun.serengeti.register.Device215c0;
import sun.serengeti.register.RegisterDB;

//
// Contains the following methods:
//
// getInstance
// getDeviceIdList
// clearErrors
// clearErrors
// displayErrors
// dumpErrors
// displayErrors
// checkConsolePort
// enableErrors
// logErrors
// prepare
// cbhFixError:  Jtag access
// probe
// setConsolePort
// isConsolePortEnable
// setLockStepMode
// test
// setDisArb
// setForceBusy
// getDisArb
// getForceBusy
//

public
class CbhAsic extends LBistAsic
    implements ConsoleBusAddress
{
    public static CbhAsic theCbhAsic = null;
    // The scsbbc base address for the ASIC.
    int baseAddr;
    static final int deviceIdList[] = { 0x115C007D };
    public static RegisterDB myRegisterDB = null;
    public static boolean verboseFields = false;

    public static final int CBH_SC_SLAVE_PORT = 14;
    
    // The initialize value and mask
    private static final int DEV_CONFIG_RW_MASK = 0x00003fff;
    private static final int DOMAIN_CONFIG_RW_MASK = 0x0fffffff;
    private static final int CONS_BUS_CONFIG_RW_MASK = 0x7fffc000;
    private static final int CONS_ADDR_MAP_RW_MASK = 0x0000003f;
    private static final int INTERCON_SCRATCH_RW_MASK = 0xffffffff;
    
    // Error registers
    public static int[] errorRegisters = {
	0x400, 0x410, 0x420, 0x430, // C0-3
	0x440, 0x450, 0x460, 0x470, // C4-7
	0x480, 0x490, 0x4a0, 0x4b0, // C8-11
	0x4c0, 0x4d0, 0x4e0, 0x4f0  // C12-15
    };

    // Domain Mask
    private static final int CBH_DOMAIN_0 = 0x00000001;
    private static final int CBH_DOMAIN_1 = 0x00000002;
    private static final int CBH_DOMAIN_MASK = 0x00000003;

    // Error mask 
    private static final int PORT_0_ERR_MASK = 0x00008000;

    // Arbiter Control Register Constant
    private static final int FORCE_BUSY  =  0x80000000;
    private static final int DIS_ARB     =  0x40000000;
    private static final int MASK_ALLCONS_ERRORS = 
                                           0x3fff8000;
    private static final int TIMEOUT_SEL = 0x00004000;

    public static CbhAsic getInstance()
    {
	return theCbhAsic;
    }

    public CbhAsic(ScSbbcAsic sbbc, int num, int cbhNum)
	throws FailedHwException
    {
	// Each CBH number adds 0x80000 to the base; for example, cbhNum 1 gives 0x13E80000.
	baseAddr = SP_BOARD_CBH_BASE + (SP_BOARD_CBH_OFFSET * cbhNum);
	regs = new ConsoleComm(baseAddr);
	setTestStatus(NOT_TESTED);

	try
	{
	    super.initJtag(sbbc,num);
	}
	catch(FailedHwException e)
	{
	    // Status 5 is recorded before the JTAG setup failure is rethrown, so the failure stays
	    // visible on this object.
	    setTestStatus(FAILED_TEST);
	    throw e;
	}
	// Share the definition system among all instances
	if( myRegisterDB == null )
	{
	    myRegisterDB = new RegisterDB();
	    Device215c0.registerSetup(myRegisterDB);
	}
	registerDB = myRegisterDB;
	alias = "cbh";
    }

    public int[] getDeviceIdList()
    {
	return deviceIdList;
    }

    public void clearErrors(Domain domain)
	throws HpuFailedException
    {
	clearErrors(errorRegisters);
    }

    public void clearErrors()
    {
	clearErrors(errorRegisters);
    }

    public void displayErrors(Domain domain)
	throws HpuFailedException
    {
	displayErrors();
    }

    public void dumpErrors()
    {
	dumpErrors(errorRegisters);
    }

    // Clear and check console port.
    public void checkConsolePort(int port)
	    throws FailedHwException, ConsolePortException
    {
	int addr;
	int value;

	// Port error registers are 0x10 apart from 0x400; for example, port 3 is at 0x430.
	addr = 0x400 + (port * 0x10);
	try {
	    value = regs.getInt(addr);	// get contents of error reg
	    if (value != 0)
	    {
		StdIO.println("CbhAsic.checkConsolePort: " +
				"port=" + port +
				" errors=" + Format.padx(value));
	    }
	    // Writing all ones clears every error bit, and the read back checks that they stayed
	    // clear. A failure to clear is only printed, not thrown.
	    regs.setInt(addr, -1);		// clear all errors
	    value = regs.getInt(addr);	// get contents of error reg
	    if (value != 0)
	    {
		StdIO.println("CbhAsic.checkConsolePort: FAILURE:" +
				" not cleared:" +
				" port=" + port +
				" errors=" + Format.padx(value));
	    }
	    return;
	} catch (CommException e) {
	    throw new FailedHwException("CbhAsic.checkConsolePort: " + e);
	}
    }


    public void displayErrors()
    {
	StdIO.println(" ---- CBH Errors ---- ");
	try {
	    // 0x4f0 is the sixteenth entry of errorRegisters. It is checked on its own, and the loop
	    // below covers 0x400 to 0x4e0.
	    if (regs.getInt(0x4f0) != 0)
	    {
		// fields need reviewing
		dumpReg("PartitionAndDomainSlaveErrorStatus", true);
	    }
	    for (int portNo = 0; portNo < 15; portNo++)
	    {
		if (regs.getInt(0x400 + (0x10 * portNo)) != 0)
		{
		    // elements need reviewing
		    dumpReg("ConsolePortError", portNo, true);
		}
	    }
	} catch (CommException e) {
	    StdIO.println("CbhAsic.displayErrors: " + e);
	}
    }

    public void enableErrors(Domain domain, boolean state)
	throws HpuFailedException
    {
    }

    public void logErrors(Domain domain, long testcaseID)
	throws HpuFailedException
    {

    }
    public void prepare(Hpu hpu)
    	throws FailedHwException
    {
	// set error checking prior to test
	dumpErrors();
	clearErrors();
	try {
	    // Set up arb. control register
	    regs.setInt(0x300, MASK_ALLCONS_ERRORS);
	    // Init. Interconnect scratch registers to 0
	    regs.setInt(0x330, 0);
	    regs.setInt(0x340, 0);
	} catch (CommException e) {
	    throw new FailedHwException("CbhAsic.prepare: " + e);
	}
    }

    //
    // Reads the CBH ASIC's port 0-13 error registers through the
    // JTAG registers. Every port with a non-zero error register is
    // disabled in the arbiter control register and its error bit
    // is set.
    //

    void cbhFixError()
    {
	String prefix;
	int reg, value;
	int port, bit, portmask;

	portmask = 0x00000000;
	if (jregs == null)
	{
	    // cannot do anything without jtag regs
	    return;
	}
	try {
	    // This reads through JTAG, not console bus regs, so it can still run after the console
	    // path has failed in probe.
	    for (port=0; port<CBH_SC_SLAVE_PORT; port++)
	    {
		value = jregs.getInt(0x400 + (0x10 * port));
		if (value != 0)
		{
		    // error has occurred
		    prefix = hwPathname() + "CbhAsic.cbhFixError: ";
		    bit = (1 << port);
		    portmask |= bit;
		    StdIO.println(prefix + "disabling port=" + port +
			" error=" + Format.padx(value));
		}
	    }
	    // disable any bad ports in ARB CNTL register
	    reg = jregs.getInt(0x300) & ~portmask;
	    reg |= (portmask << 15);
	    jregs.setInt(0x300, reg);

	} catch (JtagException e) {
	    prefix = hwPathname() + "CbhAsic.cbhFixError: ";
	    StdIO.println(prefix + e);
	}
    }

    //
    //  Attempt to get device id. If the attempt fails
    //  call cbhFixError() to disable error ports and
    //  try again. If the retry fails: fatal
    //

    public void probe()
	    throws FailedHwException
    {
	boolean retry = false;

	try {
	    getDeviceID();
	} catch (FailedHwException e) {
	    retry = true;
	}
	// Only one retry is made after cbhFixError; a second failure marks status 5 and is fatal.
	if (retry)
	{
	    cbhFixError();
	    try {
		getDeviceID();
	    } catch (FailedHwException e) {
		setTestStatus(FAILED_TEST);
		throw e;
	    }
	}
    }

    //
    // Enables or disables the console port given by its port
    // number. An enabled port is also put into the given
    // partition and domain.
    //
    public void setConsolePort(int toquad, boolean state,
		int part0notPart1, int domain)
	    throws FailedHwException, IllegalParameterException
    {
	// The read-modify-write of 0x300, 0x50 and 0xf0 holds the shared console lock so concurrent
	// callers cannot lose each other's bits.
	synchronized( ScSbbcAsic.getInstance().consoleLock ) {
	    try {
		int consCnt = regs.getInt(0x300);  // get console control reg
		// Set or disable port.
		if (!state)	// disable
		{
		    consCnt &= ~(1 << toquad);		    // disable
		    consCnt |= (PORT_0_ERR_MASK << toquad); // set error
		    regs.setInt(0x300, consCnt);
		    return;
		}
		// must be enable
		consCnt |= (1 << toquad);		    // enable
		consCnt &= ~(PORT_0_ERR_MASK << toquad);    // reset error
		regs.setInt(0x300, consCnt);
		// Now use the partitionConfigRegister and domain config
		// register to set the port into partition 0 or
		// partition 1.
		int partConfigR = regs.getInt(0x50);
		int domainConfigR = regs.getInt(0xf0);
		// Any part0notPart1 other than 0 or 1 throws, but only after the port has already been
		// enabled in 0x300.
		if ( part0notPart1 == 0 )
		{
		    // set partition 0 in port
		    partConfigR = partConfigR & ~(1 << toquad);
		}
		else if ( part0notPart1 == 1 )
		{
		    // set partition 1 in port
		    partConfigR = partConfigR | (1 << toquad);
		}
		else
		{
		    throw new IllegalParameterException("CbhAsic.setConsolePort:" +
				" Illegal partition=" + part0notPart1);
		}

		// Set domain field in domain config register
		int domainClear = ~(CBH_DOMAIN_MASK << (toquad * 2));
		domainConfigR = domainConfigR & domainClear;
		if ( domain == 0 )
		{
		    // leave the domain field of the port cleared
		}
		else if ( domain == CBH_DOMAIN_0)
		{
		    // set domain 0 in port
		    domainConfigR = domainConfigR |
			    (CBH_DOMAIN_0 << (toquad * 2));
		}
		else if ( domain == CBH_DOMAIN_1 )
		{
		    // set domain 1 in port
		    domainConfigR = domainConfigR |
			    (CBH_DOMAIN_1 << (toquad * 2));
		}
		else if ( domain == CBH_DOMAIN_MASK )
    		{
		    // set domain mask in port
		    domainConfigR = domainConfigR |
			    (CBH_DOMAIN_MASK << (toquad * 2));
		}
		else
		{
		    throw new IllegalParameterException("CbhAsic.setConsolePort:" +
				" Illegal domain=" + domain);
		}
		// write the config regs.
		regs.setInt(0x50, partConfigR);
		regs.setInt(0xf0, domainConfigR);

	    } catch (CommException e) {
		throw new FailedHwException("CbhAsic.setConsolePort: " + e);
	    }
	}
    }

    public boolean isConsolePortEnable( int toquad ) 
	     throws FailedHwException
    {
	String prefix = "CbhAsic.isConsolePortEnable: ";

	int consCnt; // console control reg
	int compareMask;
	// Enable bit of the port.
        compareMask = (1 << toquad);
	synchronized( ScSbbcAsic.getInstance().consoleLock ) {
	    try {
		consCnt = regs.getInt(0x300);  // get console control reg
		return ((consCnt & compareMask)!=0);
	    } catch (CommException e) {
		throw new FailedHwException(prefix + e);
	    }
	}
    }

    public void setLockStepMode( int toquad, boolean state ) 
	     throws FailedHwException, IllegalParameterException
    {
	throw new IllegalParameterException("CbhAsic.setLockStepMode: Illegal operation");
    }

    //
    // CbhAsic CSR test
    //
    public void test()
    throws FailedHwException
    {
	int bit = 0;

	// Each testReg call takes a register and the mask of its bits that can be read and written.
	testPatternReg(10);
	// program Device Cofig reg with 00003fff and check if cleared
	testReg( 0x50, DEV_CONFIG_RW_MASK);

	// program Domain Config reg with 0fffffff and check if cleared.
	testReg( 0xf0, DOMAIN_CONFIG_RW_MASK);

	// program the Console Bus Config reg with 7fffc000 and check
	// if cleared
	testReg( 0x300, CONS_BUS_CONFIG_RW_MASK);

	// Program the Console Addressing Map reg with 0000003f and
	// check if cleared
	testReg( 0x4000, CONS_ADDR_MAP_RW_MASK);
    }

    //
    //
    // This function sets the disarb bit to disable continuing new 
    // requests to an Interconnect target that detected an error or
    // got back an ErrorResponse from a slave.
    //
    //
    public void setDisArb( boolean True_False )
    	throws FailedHwException
    {
	int consCnt;    // console control reg

	synchronized( ScSbbcAsic.getInstance().consoleLock ) {
	    try {
		consCnt = regs.getInt(0x300);  // get console control reg
                // Set or clear DisArb
		if (True_False)
		    consCnt = consCnt | DIS_ARB;
		else
		    consCnt = consCnt & 0xbfffffff;
                regs.setInt(0x300, consCnt);

	    } catch (CommException e) {
		throw new FailedHwException("CbhAsic.setDisArb: " + e);
	    }
        }
    }

    //
    //
    // ForceBusy is used to force the CBH Interconnect Arbitrator to
    // return BUSY for an incoming arbitration request.  This
    // includes configuration space accesses so SC CBA configuration
    // registers should not be accesses if forceBusy is set.
    //
    //
    public void setForceBusy( boolean True_False )
    	throws FailedHwException
    {
	int consCnt;     // console control reg

	synchronized( ScSbbcAsic.getInstance().consoleLock ) {
	    try {
		consCnt = regs.getInt(0x300);  // get console control reg
                // Set or clear forbusy
		if (True_False)
		    consCnt = consCnt | FORCE_BUSY;
		else
		    consCnt = consCnt & 0x7fffffff;
                regs.setInt(0x300, consCnt);

	    } catch (CommException e) {
		throw new FailedHwException("CbhAsic.setForceBusy: " + e);
	    }
        }
    }

    //
    //
    // Get Dis Arb bit from the console bus arbiter control register.
    //
    //
    public boolean getDisArb()
    	throws FailedHwException
    {
	synchronized( ScSbbcAsic.getInstance().consoleLock ) {
	    try {
		int consCnt;                // console control reg
		int disArbMask = DIS_ARB;// disable arbitration bit

                consCnt = regs.getInt(0x300);// get console control reg
		return ((consCnt & disArbMask)!=0);

	    } catch (CommException e) {
		throw new FailedHwException("CbhAsic.getDisArb: " + e);
	    }
        }
    }

    //
    //
    // Get Force Busy bit from the console bus arbiter control register
    //
    //
    public boolean getForceBusy()
    	throws FailedHwException
    {
	synchronized( ScSbbcAsic.getInstance().consoleLock ) {
	    try {
		int consCnt;                  // console control reg
		int forceBusy = FORCE_BUSY;   // force busy bit

                consCnt = regs.getInt(0x300); // get console control reg
		return ((consCnt & forceBusy) !=0);

	    } catch (CommException e) {
		throw new FailedHwException("CbhAsic.getForceBusy: " + e);
	    }
        }
    }
}

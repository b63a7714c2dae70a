package sun.serengeti;

import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

public class ConsoleComm implements Comm, Cloneable, ComponentNames, RegisterOffset  {

    /* ==- InstanceData -== */
    ScSbbcAsic	sbbc;			// SBBC that accesses the console bus
    private int	base;			// Base address for the window
    private int	domainBits;		// Shifted into the mapping reg 
    int		myWindow;
    private int	sbbcVersion;
    private ErrorHandler[] errorHandlerList = {new SingleErrorHandler(),
				       new DoubleErrorHandler(),
				       new TripleErrorHandler()}; 
    private ErrorHandler errorHandler;

    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

    /* ==- StaticData - ==*/

    static int window     = 0;
    static int debugLevel = 0;		

    public static final int PARTITION        = 0x04000000;
    public static final int PART_DOMAIN_MASK = 0x03000000;
    public static final int DOMAIN_0         = 0x01000000;
    public static final int DOMAIN_1         = 0x02000000;

    private static final String[] cpertext = {"CS_PRER", "CS_PERR", "CS_APER", "CS_DPER",
				"CS_ILL",  "CS_ATO",  "CS_TO",  "rsvd7",
				"CM_PRER", "CM_PERR", "CM_TO",  "CM_EACK"};

    public static int setDebugLevel(int level) {
	int rv = debugLevel;
	debugLevel = level;
	return rv;
    }

    private static void traceOp(boolean fetch, int addr, long data, int size) {
	String axlate, act;
	act = fetch ? " fetch=" : " store=";
	
	if (debugLevel > 9) {	     // Full Debugging
	    StdIO.println("ConsoleComm.traceOp: " + Format.padx(addr) + 
			    " " + act + Format.padx(size, data));
	    return;
	}

 	/* At the lowest debugging levels, we will trace the SC RegFile
	 * and most of the SBBC operations, but not SDRAM and not
	 * most of the SBBC CSR, not most of the GenRegs
	 */
	
  	if ((addr >>> 26) == 4 && debugLevel < 2) {
	    int	off21        = (addr & 0x1FFFFF),
		off19	     = (addr & 0x07FFFF),
		genRgnIdx    = (addr >>> 21),
		off21msb2    = (off21 >>> 19),
		off21msb3    = (off21 >>> 17),
		slot	     = genRgnIdx - 128;

	    /* Ignore accesses outside the RegFiles */

	    if (slot < 16 && off21msb3 > 7)
		return;

	    /* Ignore accesses to the shadow Scratch register */

	    if (15 < slot && slot < 30 && off21msb2 < 2 && off19 == 0x20)
		return;

	    /* Ignore accesses to the 8-walk test ram in the SBBCs */
 
	    if (slot < 16 && off21msb3 < 4 && 
		((off19 == 0xC0) || (off19 == 0xD0)))
		return;

	    /* Ignore accesses to the ISockid ram in the SBBCs */

	    if (slot < 16 && off21msb3 < 4 && off19 == 0xB0)
		return;

	    /* Ignore accesses to the ISockid and ISosmap regs in the DARBs */

	    if (15 < slot && slot < 30 && off21msb2 == 0 && off19 == 0xB0)
		return;

	    /* Ignore accesses to the SBBC Expedited Console Scratch reg
	     * and the Mapping register
	     */

	    if (slot < 16 && off21msb3 == 7) {
		// Only even SBBC slots below 12, and every slot from 12 to 15, carry the expedited console
		// registers that are skipped here.
		int odd = (slot < 12) ? (slot & 0x1) : 0;
		if (odd == 0 && ((addr & 0x1ffff) == 0x13)) 
		    return;
	    }

	}

	axlate = xlateAddr(addr);
	StdIO.println("ConsoleComm.traceOp: " + Format.padx(addr) + 
		" " + axlate +
		act + Format.padx(size, data));
    }

    public ConsoleComm(int base) {
	// The window defaults to partition 0 and domain 3 on the singleton SBBC.
	this(ScSbbcAsic.getInstance(), base, 0, 3);
    }

    public ConsoleComm(ScSbbcAsic sbbc, int base, int partition, int domain) {
	this.sbbc = sbbc;
	this.base = base;
	this.errorHandler = this.errorHandlerList[0];

	try {
	    sbbcVersion = sbbc.getVersion();
	}
	catch (FailedHwException e) {
	    Chassis.logWarningSCProc(
		"ConsoleComm.Constructor: cannot get SBBC version" + e);
	    // If the version cannot be read, 1 is used instead and construction continues with a
	    // warning.
	    sbbcVersion = 1;
	}

	// setDomain must run after base is set, because myWindow is built from base.
	setDomain(partition, domain);
    }

    public int getBaseAddress() {
	return base;
    }

    protected void upgradeErrorHandler() {
	this.errorHandler = this.errorHandlerList[1];
    }

    public int getSize() {
	// Reported as Integer.MAX_VALUE, so there is no bounds check on offsets.
	return Integer.MAX_VALUE;
    }

    public byte getByte(int offset) throws CommException {

	// First, map the address
	int addr = offset + base;
	byte rv;

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);

	    // Do the operation
	    rv = sbbc.consoleBus.getByte(consoleAddr);

	    // Check for console errors *only* if the data has the cbh error pattern
	    if (rv == (byte) (0xDEAD2BBC >>> (24 - ((offset & 0x3) * 8)) & 0xff))
		checkForErrors(consoleAddr);
	}

	if (debugLevel>0) traceOp(true, addr, rv, 2);
	return rv;
    }

    public void getBytes(int offset, byte b[], int off, int len)
	throws CommException {

	// First, map the starting address
	int addr  = offset + base;
	int index = off;

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);
	    int casted_addr = consoleAddr;
	    Comm cb = sbbc.consoleBus;

	    // Align address to 4 byte boundary
	    for (int i = Math.min(-casted_addr & 0x3, len); i-- > 0; len--)
		b[index++] = cb.getByte(casted_addr++);

	    // Do operation
	    int	data32;
	    while (len >= 4) {
		data32 = cb.getInt(casted_addr);

		// Check for console errors *only* if the data has the cbh error pattern
		if (data32 == 0xDEAD2BBC)
		    checkForErrors(casted_addr);

		ArrayUtil.makeBytes(b, index, data32);
		index += 4;
		len   -= 4;
		casted_addr += 4;
	    }

	    // Clean up 
	    for (; len-- > 0; casted_addr++)
		b[index++] = cb.getByte(casted_addr);

	    // A final error check runs after the whole transfer, even when no word matched the
	    // pattern. The check uses the starting address.
	    checkForErrors(consoleAddr);
 	}
    }

    public void setByte(int offset, byte val) throws CommException {

	// First, map the address
	int addr = offset + base;

	if (debugLevel > 0)
	    traceOp(false, addr, val, 2);

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);

	    // Do the operation
	    sbbc.consoleBus.setByte(consoleAddr, val);
	    checkForErrors(consoleAddr);
	}
    }

    /**
     * This implementation does not unroll loops or do any other performance
     * enhancing measures.
     */

    public void setBytes(int offset, byte b[], int off, int len)
	throws CommException {

	// First, map the starting address
	int addr  = offset + base;
	int index = off;

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);
	    int casted_addr = consoleAddr;
	    Comm cb = sbbc.consoleBus;

	    // Align address to 4 byte boundary
	    for (int i = Math.min(-casted_addr & 0x3, len); i-- > 0; len--)
		cb.setByte(casted_addr++, b[index++]);

	    // Do operation
	    while (len >= 4) {
		cb.setInt(casted_addr, ArrayUtil.makeInt(b, index));
		index += 4;
		len   -= 4;
		casted_addr += 4;
	    }

	    // Clean up 
	    for (; len-- > 0; casted_addr++)
		cb.setByte(casted_addr, b[index++]);

	    // Check for exceptions
	    checkForErrors(consoleAddr);
	}
    }

    public void memset(int offset, int length, int ival)throws CommException {
	// First, map the starting address.
	int addr  = offset + base;

	// Make long out of the data value
	long val = ival & 0x0FFL, lval;
	lval = val | (val << 8);
	lval = lval | (lval << 16);
	lval = lval | (lval << 32);

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);
	    int casted_addr = consoleAddr;
	    Comm cb = sbbc.consoleBus;

	    // The largest stores go first and the remaining length is then split into 4, 2 and 1
	    // bytes. Nothing aligns the start, and a zero or negative length writes nothing.
	    while (length > 7) {
		cb.setLong(casted_addr, lval);
		casted_addr += 8; length -= 8;
	    }
	    if (length > 3) {
		cb.setInt(casted_addr, (int) lval); 
		casted_addr += 4; length -= 4;
	    }
	    if (length > 1) {
		cb.setShort(casted_addr, (short) lval);
		casted_addr += 2; length -= 2;
	    }
	    if (length != 0) {
		cb.setByte(casted_addr, (byte) lval);
	    }

	    // Check for exceptions
	    checkForErrors(consoleAddr);
	}

    }

    public int getDomain() {
	switch (domainBits & PART_DOMAIN_MASK) {
	    case DOMAIN_0: return (1);
	    case DOMAIN_1: return (2);
	    case PART_DOMAIN_MASK: return (3);
	    default:         return (0);
	}
    }

    public int getPartition() {
	return ((domainBits & PARTITION) != 0x0 ? 1 : 0);
    }

    public void setDomain(int partition, int domain) 
	throws IllegalParameterException {

	synchronized(sbbc.consoleLock) {

	    switch (domain) {
		case 0: domainBits = 0x00000000; break;
		case 1: domainBits = DOMAIN_0; break;
		case 2: domainBits = DOMAIN_1; break;
		case 3: domainBits = PART_DOMAIN_MASK; break;
		// Domains outside 0..3 throw, and domainBits and myWindow keep their previous values.
		default:
		    throw new IllegalParameterException(
			   "ConsoleComm.setDomain: " +
			   "Illegal domain " + domain);
	    }

	    // Any partition value other than 1 is treated as partition 0.
	    if (partition == 1)
		domainBits |= PARTITION;

	    /* myWindow is the enable bit <31>, partition <26> and
	     * domain <25:24> bits, with bits <31:26> of the base
	     * address shifted down into the low bits.
	     */

	    int baseInverse = base & 0xFC000000;
	    // Bit 31 enables the window, and the domain and partition bits sit at <26:24>.
	    myWindow = (0x80000000 | domainBits);
	    // The arithmetic shift is harmless here: after masking, bits <31:26> land in bits <5:0>.
	    // For example, base 0x14000000 gives 0x05.
	    myWindow |= (baseInverse >> 26);
	}
    }

    /* Set up the console mapping register and return the 
     * offset of the address within the window.
     */

    private int setupMappingRegister(int offset) throws CommException {

	// Only the low 26 bits address inside the window. The upper six bits go through myWindow
	// instead.
	int retval = offset & 0x03FFFFFF;

	// The mapping register write is skipped when the static window already holds this object's
	// value. The cache is shared by every instance, so all callers must hold sbbc.consoleLock to
	// keep it matching the hardware.
	if (window != myWindow) {
	    window = myWindow;
	    sbbc.setReg(0x4000, window); // mapping register
	}
	return retval;
    }

    /**
     * This function will unconditionally write this object's window
     * into the sbbc mapping register.
     */

    private void setupMappingRegister() throws CommException {

	window = myWindow;
	sbbc.setReg(0x4000, window); // mapping register
	return;
    }

    /**
     * This function will set the mapping register to the correct window,
     * and then return a PhysicalAddress to the offset given
     * within the window.
     */

    public int setupWindow(int offset) throws CommException {
	// The result is the window offset plus 0x38000000 + 0x04000000. For example, offset 0x10 gives
	// 0x3C000010.
	return (setupMappingRegister(base + offset) + 0x38000000 +
	    0x04000000);
    }

    /**
     * This function will set the mapping register to the correct window,
     * and then return a PhysicalAddress to the base of the window.
     */

    public int setupWindow() throws CommException {
	return setupWindow(0);
    }

    public short getShort(int offset) throws CommException {
	// First, map the address
	int addr = offset + base;
	short rv;

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);

	    // Do the operation
	    rv = sbbc.consoleBus.getShort(consoleAddr);

	    // Check for console errors *only* if the data has the cbh error pattern
	    if (rv == (short) 0xDEAD || rv == (short) 0x2BBC)
		checkForErrors(consoleAddr);
	}

	if (debugLevel > 0)
	    traceOp(true, addr, rv, 4);
	return rv;
    }

    public void setShort(int offset, short val) throws CommException {

	// First, map the address
	int addr = offset + base;

	if (debugLevel>0)
	    traceOp(false, addr, val, 4);

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);

	    // Do the operation
	    sbbc.consoleBus.setShort(consoleAddr, val); 
	    checkForErrors(consoleAddr);
	}
    }

    public int getInt(int offset) throws CommException {
	// First, map the address
	int addr = offset + base;
	int rv;

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);
	    rv = sbbc.consoleBus.getInt(consoleAddr);

	    // Check for console errors *only* if the data has the cbh error pattern
	    if (rv == 0xDEAD2BBC)
		checkForErrors(consoleAddr);
	}

	if (debugLevel>0)
	    traceOp(true, addr, rv, 8);
	return rv;
    }

    /**
     * This synchronizes on this object, not on consoleLock. Callers already hold consoleLock when
     * they call it.
     */
    public synchronized void checkForErrors(int csrAddr)
	throws CommException {

	// The appropriate errorHandler gets handed the consoleAddress!	
	this.errorHandler.checkForErrors(csrAddr);
    }

    public void setInt(int offset, int val) throws CommException {
	// First, map the address
	int addr = offset + base;

	if (debugLevel > 0)
	    traceOp(false, addr, val, 8);

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);

	    // Do the operation
	    sbbc.consoleBus.setInt(consoleAddr, val);
	    checkForErrors(consoleAddr);
	}
    }

    public long getLong(int offset) throws CommException {		
	// First, map the address
	int addr = offset + base;
	long rv;

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);

	    // Do the operation
	    rv = sbbc.consoleBus.getLong(consoleAddr);

	    // Check for console errors *only* if the data has the cbh error pattern
	    if (rv == 0xDEAD2BBCDEAD2BBCL)
		checkForErrors(consoleAddr);
	}

	if (debugLevel > 0)
	    traceOp(true, addr, rv, 16);
	return rv;
    }


    public void setLong(int offset, long val) throws CommException {
	// First, map the address
	int addr = offset + base;

	if (debugLevel > 0)
	    traceOp(false, addr, val, 16);

	synchronized(sbbc.consoleLock) {
	    int consoleAddr = setupMappingRegister(addr);

	    // Do the operation
	    sbbc.consoleBus.setLong(consoleAddr, val);
	    checkForErrors(consoleAddr);
	}
    }


    // SBBC specific routines


    /**
     * Check for console errors at the given address, reduced to its
     * offset within the window.
     */

    public void checkConsoleErrors(int gOffset) throws CommException {

	// Drops bits <31:26>, so an SC physical address is reduced to its offset within the window.
	int lOffset = gOffset & 0x03ffffff;

	checkForErrors(lOffset);
    }



// Methods used to implement Diagnostics

    /* Returns a string representation of the contents of the
     * mapping register.
     */

    public static String xlateWindow(int winreg) {

	boolean	isEnabled   = ((winreg & 0x80000000) != 0);

	return "window=" + Format.padx(8, winreg) +
	    " P=" + (winreg >>> 26 & 1) +
	    " DD=" + (winreg >>> 24 & 3) +
	    " space=" + (winreg & 0x3F);
    }

    /** 
     * Give a System-Controller side physical address, return the appropriate
     * name of the addressed field.
     */

    public static String xlateAddr(int addr) {

	int	winnum   = addr >>> 26;

	// Bridge Decoding

  if (winnum < 4) {
     return "PCI_SPACE_" + winnum + "." + 
	Integer.toHexString(addr & 0x03ffffff);
  }

       /* Register Files */

  if (winnum == 4) {

    // Window 4 is split into 2 MB regions from index 128. Slots 0-15 are SBBCs and slots 16-29 are
    // chassis boards. The fixed ranges at 0x13C00000 and above are checked after that.
    int	slot	     = (addr >>> 21) - 128,
	off21	     = (addr & 0x001fffff);

    if (slot < 0x10) {

	int	    off21msb3 = (off21 >>> 17);
	boolean	    validPCI  = slot < 12;
	// Slots below 12 hold two SBBC ports per board, so slot 5 is SB2.sbbc1. Slots 12-15 map to
	// IB6-IB9 with port 0.
	int	    boardPort = validPCI ? (slot & 0x01) : 0,
		    cpuID     = validPCI ? (slot >>> 1) : (slot - 12 + 6);
	String	    side = (cpuID < 6) ? "SB" : "IB";

	if (off21msb3 < 4) {
	    String brdid = side + cpuID + ".sbbc" + boardPort;
	    return brdid + ".regs." + Integer.toHexString(addr & 0x7FFFF);
	}
	if (off21msb3 == 5) {
	    String brdid = side + cpuID;
	    return brdid + ".csr." + Integer.toHexString(addr & 0x1FFFF);
	}
	if ((off21msb3 == 7) && (boardPort == 0)) { // Expedited Console
	    String brdid = side + cpuID;
	    return brdid + ".epld." + Integer.toHexString(addr & 0x1FFFF);
	}
	if (off21msb3 > 7) {
	    String brdid = side + cpuID + ".sbbc" + boardPort;
	    return brdid + ".sram." + Integer.toHexString(addr & 0xFFFFF);
	}

	return "reserved";
    }
	   
    if (slot < 0x1E) {  //  chassis ctl board or reserved

	int	board  = slot - 0x10,
		offset = off21 >>> 19,
		off19  = addr & 0x7FFFF;

	String brdid = (board < 0x06) ? "SB" + board
		     : (board < 0x0A) ? "IB" + board
		     : "RP" + (board - 0x0A);

	if (offset == 0x00) {   // SDC
	    return brdid + ".sdc." + Integer.toHexString(off19);
	}
	if (offset == 0x01) {   // AR
	    return brdid + ".ar." + Integer.toHexString(off19);
	}
	return "reserved";
    }

    if ((0x13C00000 <= addr) && (addr <= 0x13C7FFFF)) { // SBBC bcst
	return "sbbc.broadcast." + Integer.toHexString(addr & 0x7FFFF);
    }

    if ((0x13E00000 <= addr) && (addr <= 0x13E7FFFF)) {
	return "SSC0.cbh." + Integer.toHexString(addr & 0x7FFFF);
    }

    if ((0x13E80000 <= addr) && (addr <= 0x13EFFFFF)) {
	return "SSC1.cbh." + Integer.toHexString(addr & 0x7FFFF);
    }

    return "reserved";
  }

  if (winnum != 5 && winnum != 6)
    return "reserved";

  /* Flash */

  int	slotnum  = (addr >>> 23) - 0x28,
	lsb      = addr & 0x7fffff;
  boolean validPCI = slotnum < 12;
  int	boardPort = validPCI ? (slotnum & 0x01) : 0,
	cpuID     = validPCI ? (slotnum >>> 1) : (slotnum - 12 + 6);
  String side  = (cpuID < 6) ? "SB" : "IB",
	 brdid = side + cpuID + ".sbbc" + boardPort;

  return brdid + ".flash." + Integer.toHexString(lsb);
  }

  public static String xlateErrorCode(int ecode) {
	String	errtxt = null;
	int	i, offset = 0;

	// Each of the low 12 bits selects the cpertext entry with the same index. Returns null when
	// none of these bits is set.
	for (i = 0; i < 12; i++) {
	    
	    offset = 1 << i;

	    if ((ecode & offset) != 0) {
		String	suffix = cpertext[i];
		if (errtxt == null)
		    errtxt  = suffix;
		else
		    errtxt += " " + suffix;
	    }
	}
	return errtxt;
  }

  public static String matchWin2Cbh(int	win_val, 
				    int cbh_prop,
				    int cbh_pciao,
				    int cbh_port) {

    int	 win_part, win_dom, cbh_part, cbh_dom;

    // Extracts the window's partition bit <26> and domain bits <25:24>. They are compared with the
    // CBH's per-port partition bit and 2-bit domain field for the same port.
    win_part = (win_val  & PARTITION) >>> 24+2;
    win_dom  = (win_val  & PART_DOMAIN_MASK) >>> 24;

    cbh_part = (cbh_prop >> cbh_port) & 0x01;
    cbh_dom = (cbh_pciao >> cbh_port * 2) & 0x03;

    if ((cbh_part != win_part) || (cbh_dom != win_dom)) {

	return Msg.getMessage("CommException.mismatched", 
	    new Object [] {new Integer(win_part), new Integer(cbh_part),
			   new Integer(win_dom), new Integer(cbh_dom)});
    }

    // A null return means the window and the CBH port agree.
    return null;
  }


  public CommRegister getCommRegister(int offset) throws CommException {
    return new Register(offset);
  }


  class Register implements CommRegister {
    int myOffset;

    Register(int intOffset) {
      // The offset is fixed to the window when the register is created. A later setDomain changes
      // myWindow, which is used at access time, but never this offset.
      myOffset = (base + intOffset) & 0x03ffffff;
    }

    public int getInt() throws CommException {
      synchronized(sbbc.consoleLock) {
	// This must be checked under consoleLock because the window cache is static and shared.
	if (window != myWindow) {
	  setupMappingRegister();
	}

	int data = sbbc.consoleBus.getInt(myOffset);

	if (data == 0xDEAD2BBC) {
	  checkForErrors(myOffset);
	}

	return data;
      }
    }

    public void  setInt(int data) throws CommException {
      synchronized(sbbc.consoleLock) {
	if (window != myWindow) {
	  setupMappingRegister();
	}

	sbbc.consoleBus.setInt(myOffset, data);
	checkForErrors(myOffset);
      }
    }
  }

  class SlotInfo {
      int slot = -1;
      boolean checkSbbc, checkAr;
      int sbbcIndex;

      SlotInfo(int addr) {
	int	genRgnIdx    = (addr >>> 21),
		off21accessed= (addr & 0x001fffff),
		dlc;

	switch (addr >>> 26) {
	    case 4:

		int slot = genRgnIdx - 128;

		// Leaves slot at -1 for regions 30 and up, and for windows other than 4-6, so the caller
		// skips slot decoding.
		if (slot < 0x10) { // Note: DLC regs are NOT decoded

		    boolean	validPCI= slot < 12;
		    checkSbbc	= true;
		    sbbcIndex	= validPCI ? (slot & 0x01) : 0;
		    this.slot   = validPCI ? (slot >>> 1) : (slot - 12 + 6);
    
		}
		else if (slot < 0x1E) { 
		    this.slot = slot-0x10;
		    // Only the AR half (offset <20:19> == 1) of a chassis board sets checkAr, and
		    // checkSbbc stays false.
		    if ((off21accessed >>> 19) == 0x01)
		       checkAr   = true;
		}
		break;
	    case 5:
	    case 6:

		int geo   = (addr >>> 23),
		    lsb   = (addr & 0x7fffff);

		int genRgnSlot = geo - 0x28;
		checkSbbc	= true;
	
		if (genRgnSlot < 0x0C) {            // SB
		    this.slot   = genRgnSlot >>> 1;
		    sbbcIndex   = genRgnSlot & 0x01;
		}	   
		else {                   // IB
		    dlc = genRgnSlot - 0x0C;
		    this.slot   = dlc+0x06;
		    sbbcIndex   = 0;
		}
		break;
	    default:
		break;
	}
    }
  }

  class SingleErrorHandler extends ErrorHandler {

    public void checkForErrors(int csrAddr) throws CommException {

	// Errors raised while this one is handled go to the double handler
	ConsoleComm.this.errorHandler = ConsoleComm.this.errorHandlerList[1];

	int errorBits = ConsoleComm.this.sbbc.regs.getInt(0x400);

	if (errorBits != 0) {

	    int	error = 0,
		errSlot = -1;

	    CbhAsic	cbh = CbhAsic.getInstance();

	    String info = CommException.GENERIC_MSG,
		   disableInfo = null;

	    // The ack, error address and window are read before the clear below, because the clear
	    // erases them.
	    int	ack              = ConsoleComm.this.sbbc.regs.getInt(0x320),
		consoleErrorAddr = ConsoleComm.this.sbbc.regs.getInt(0x310),
		windowOpcode     = ConsoleComm.this.sbbc.regs.getInt(0x4000);

	    // clear error state from chip
	    ConsoleComm.this.sbbc.regs.setInt(0x320, 0);
	    ConsoleComm.this.sbbc.regs.setInt(0x310, 0);
	    // Writing -1 is used here to clear the error registers, while 0 is written to the ack and
	    // address registers.
	    ConsoleComm.this.sbbc.regs.setInt(0x400, -1);
	    ConsoleComm.this.sbbc.regs.setInt(0x4F0, -1);

	    cbh.regs.setInt(0x330, 0);
	    cbh.regs.setInt(0x340, 0);

	    // Rebuilds the full address the bus saw: bits <31:26> of the mapping register above the
	    // 26-bit window offset. It is compared with the chip's latched error address, and only an
	    // exact match is decoded down to a slot.
	    int consoleFinalAddr = windowOpcode << 26 | csrAddr;

	    // decode ASIC info from the error address
	    decode: {
		if (consoleFinalAddr == consoleErrorAddr) {

		    SlotInfo s = new SlotInfo(consoleErrorAddr);
		    errSlot = s.slot;

		    if (errSlot > -1) {

			disableInfo = matchWin2Cbh(windowOpcode, cbh.regs.getInt(0x50),
			    cbh.regs.getInt(0xF0), errSlot);

			Hpu hpu = null;

			Place place = PlaceHelper.findL1L2Place(errSlot);
			if (place!=null) hpu = place.getHpu();

			if (hpu != null) {

			    if (hpu.powerState == false) {
				error = CommException.NO_BOARD_POWER;
				info = CommException.NO_BOARD_POWER_MSG;
			    }
			    else if (hpu.getPowerOffStatus()) {
				error = CommException.POWEROFF_IN_PROGRESS;
				info = CommException.POWEROFF_IN_PROGRESS_MSG;
			    }
			    else {

				try {
				    if (! cbh.isConsolePortEnable(errSlot)) {
					error = CommException.CBH_PORT_DISABLE;
					info = CommException.CBH_PORT_DISABLE_MSG;
					break decode;
				    }
				}
				catch(FailedHwException e) {
				    error = 0;
				    errSlot = -1;
				    info = info + " " + CommException.CBH_EXCEPTION_MSG;
				    break decode;
				}

				// SBBC or AR port may be disabled even if CBH is fine

				ConsoleComm pci = (ConsoleComm) ((RepeaterHpu) hpu).getSdc().regs;

				// A fresh ConsoleComm for the repeater's SDC in the same partition and domain. Its
				// upgraded handler makes its own error path throw without recursing.
				ConsoleComm myRegs = new ConsoleComm(pci.getBaseAddress());

				// synchronize partition and domain
				myRegs.setDomain(ConsoleComm.this.getPartition(),
						    ConsoleComm.this.getDomain());

				myRegs.upgradeErrorHandler();

				int	rptrStatus;

				try {
				    rptrStatus = myRegs.getInt(0x300);
				}
				catch(CommException e) {
				    error = CommException.CANNOT_ACCESS_TO_SDC;
				    info = CommException.CANNOT_ACCESS_TO_SDC_MSG;

				    // clear the error state again after the failed repeater access
				    ConsoleComm.this.sbbc.regs.setInt(0x320, 0);
				    ConsoleComm.this.sbbc.regs.setInt(0x310, 0);
				    ConsoleComm.this.sbbc.regs.setInt(0x400, -1);
				    ConsoleComm.this.sbbc.regs.setInt(0x4F0, -1);

				    break decode;
				}

				if (s.checkAr && (rptrStatus & 0x4) == 0) {
				    error = CommException.AR_PORT_DISABLE;
				    info = CommException.AR_PORT_DISABLE_MSG;
				}
				else if (s.checkSbbc && (rptrStatus & (1 << s.sbbcIndex)) == 0) {
				    error = CommException.SBBC_PORT_DISABLE;
				    info = CommException.SBBC_PORT_DISABLE_MSG;
				}
			    }
			}
		    }
		}
	    }

	    String cexToString = "";
	    int cbhCode = 0;

	    // Ports 0-14 are scanned. Each nonzero port code is logged and then cleared with -1.
	    for (int i = 0; i < 0x0f; i++) {
	    
		int offset = 0x400 + 0x10 * i;
		int errorCode = cbh.regs.getInt(offset);

		if (errorCode != 0) {
		    cexToString += "CBH Port " + i + " (" +
			    Chassis.cbhPortName(i) +
			    ")" + " error=" + Format.padx(errorCode) +
			    " (" + xlateErrorCode(errorCode)+ ")";
	       
		    cbhCode++;
		    cbh.regs.setInt(offset, -1);
		}
	    }

	    // Restores the single handler before the exception is thrown, so the next access checks
	    // errors normally again.
	    ConsoleComm.this.errorHandler = this;

	    String str = xlateAddr(consoleFinalAddr);
	    if (str == null)
		str = Format.padx(8, consoleFinalAddr);

	    String str2 = xlateAddr(consoleErrorAddr);
	    if (str2 == null)
		str2 = Format.padx(8, consoleErrorAddr);

	    String wstr;
	    if (disableInfo != null)
		wstr = "; " + disableInfo;
	    else
		wstr = "";

	    String errlog;

	    if (error != 0) {

		errlog = info +
		    str2 + " (" + Format.padx(8, consoleErrorAddr) + ")" +
		    wstr;

		// When a cause is found, the CBH port detail is added only when more than one port
		// reported an error.
		if (cbhCode > 1)
		    errlog += Msg.eol + "\t" + cexToString;

	    }
	    else {

		errlog = info +
		    " errorCode=" + Format.padx(8, errorBits) +
		    " (" + xlateErrorCode(errorBits)+ ")" +
		    " ack=" + Format.padx(2, ack) + wstr +
		    Msg.eol + "\t" + cexToString +
		    Msg.eol + "\tI/O request: " +
		    str + " (" + Format.padx(8, consoleFinalAddr) + ")" +
		    " offset=" + Format.padx(8, csrAddr) + " " +
		    xlateWindow(windowOpcode) +
		    Msg.eol + "\tError address: " +
		    str2 + " (" + Format.padx(8, consoleErrorAddr) + ")";
	    }

	    // Decoded causes carry the error code and slot. Otherwise the generic exception holds the
	    // full register dump.
	    if (error != 0)
		throw new CommException(errlog, error, errSlot);
	    throw new CommException(errlog);
	}

	ConsoleComm.this.errorHandler = this;
    }
  }


 class DoubleErrorHandler extends ErrorHandler {

    public void checkForErrors(int addr)
	throws CommException {

		CbhAsic cbh = CbhAsic.getInstance();

		// While the CBH fix runs, a further error goes to the triple handler. The single handler
		// is restored afterwards, but this method always throws.
		ConsoleComm.this.errorHandler = errorHandlerList[2];
		cbh.cbhFixError();
		ConsoleComm.this.errorHandler = errorHandlerList[0];

	throw new CommException("DoubleErrorHandler.checkForErrors: ");

    }
 }


 class TripleErrorHandler extends ErrorHandler {

    public void checkForErrors(int addr)
	throws CommException {

	// Last level: the single handler is restored and the call always throws, so nested errors stop
	// here.
	ConsoleComm.this.errorHandler = errorHandlerList[0];

	throw new CommException("TripleErrorHandler.checkForErrors: ");

    }
 }



 abstract class ErrorHandler {

    public abstract void checkForErrors(int addr) throws CommException;

 }

}

package sun.serengeti;

import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.diag.Diagnostics;
import sun.serengeti.errors.ErrorControlBlock;
import sun.serengeti.errors.ErrorDescriptor;
import sun.serengeti.errors.ErrorManagement;
import sun.serengeti.errors.L1LinkError;
import sun.serengeti.errors.L2LinkError;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagDefine;
import sun.serengeti.register.RegisterDB;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreeUserObject;

abstract public class Asic extends NameService
	implements ErrorManagement, RegisterOffset, JtagDefine,
		Temperature, TestStates, TreeUserObject {

	public int     baseAddress; /* SC/SBBC Register base address on the ICC bus	*/
	public Comm    regs;	   /* Register access communication object */
	public JtagComm   jregs;	   /* Jtag access to Asic/Board values */
	protected TreeNode   node;	   /* TreeNode associated to Asic */
	protected boolean    l1Mode;	   /* true if the asic runs l1 reset mode */

	/* The Hpu element owns the ASICS */
	private Hpu asicHpu; /* Hpu which this Asic part of */	   
	private Vector chipState = new Vector(); /* saved {address, value} register pairs */
	private int    testState;      /* current status flag */

	private static final int VERSION_MASK=0xf0000000;
    private static final int VERSION_SHIFT=28;
	private static final int PARTID_MASK=0x0fffF000;
    private static final int PARTID_SHIFT=12; 
	private static final int MANFID_MASK=0x00000ffe;
    private static final int MANFID_SHIFT=1;

	/* ICT error decoding table, indexed by direction and bit */
	protected DecodeElement[][] asicDecode;

	/* Register description database of this Asic */
	public RegisterDB registerDB;

	protected static final int TEMPERATURE_MASK = 0xff;
	protected static final int TEMPERATURE_SCALING = 67;
	protected static final int TEMPERATURE_OFFSET = 51;
 
	/*
 	 *  Get Part Number from the 32 bit version register value.
 	 */
	public static int getPartNumber(int regval) {
		// Uses >>> and not >>, so a set bit 31 of the input does not bring sign bits into the
		// result.
		return (regval & PARTID_MASK) >>> PARTID_SHIFT;
	}

	/*
 	 *  Get Version Number from the 32 bit version register value.
 	 */
	public static int getVersionNumber(int regval) {
		// Needs >>> because the field includes bit 31; with >> a version of 8 or more would come
		// out negative.
		return (regval & VERSION_MASK) >>> VERSION_SHIFT;
	}

	/*
 	 *  Get Maker ID from the 32 bit version register value.
 	 */
	public static int getMakerID(int regval) {
		// Bit 0 is dropped by the shift, so it is never part of the maker ID.
		return (regval & MANFID_MASK) >>> MANFID_SHIFT;
	}

	/*
 	 *  Get Part Number from the 32 bit version register value.
 	 */
	public static String getPartNumberX(int regval) {
		// The 16-bit part number is shown as 4 hex digits, the same as the field width.
		return Format.padx(4, (regval & PARTID_MASK) >>> PARTID_SHIFT);
	}

	/*
 	 *  Get Version Number from the 32 bit version register value.
 	 */
	public static String getVersionNumberX(int regval) {
		return Format.padx(1, (regval & VERSION_MASK) >>> VERSION_SHIFT);
	}

	/*
 	 *  Get Maker ID from the 32 bit version register value.
 	 */
	public static String getMakerIDX(int regval) {
		return Format.padx(3, (regval & MANFID_MASK) >>> MANFID_SHIFT);
	}

	/*
 	 *  An error was detected while ICT testing. Logs the message and
	 *  reports a link error that references this ASIC.
	 */
 	protected void reportICTError(String eMsg, L1Hpu hpu, int slot,
				      Place place, int portType) {

		// With no place given, nothing is logged or reported.
		if (place != null) {
			logErrorSC(eMsg);
			createL1L2LinkError(hpu, slot, portType);
 
		}
	}

	/*
 	 * Reports an L2 link error towards the other side of the given port.
 	 */
	public void createL1L2LinkError(L1Hpu hpu, int slot, int portType) {
 				
 		ErrorDescriptor error = null;
  		int idx = Diagnostics.getOtherSide(getHpu().slot, this, portType);
 		// The port type given is first mapped to the index of the other side of the link.
 		error = new L2LinkError(slot,
 					64,
 					0, 1, slot, this,idx);
 		Diagnostics.reportError(new ErrorControlBlock(error,
 						getHpu(), this, portType, true));
     }
     /*
  	 * Reports an L1 link error for the given port.
  	 */
     public void createL1L1LinkError(L1Hpu hpu, int slot, int portType) {
     	ErrorDescriptor error = null;
     	error = new L1LinkError(slot, 64,
     				0, 1, slot, this, portType);
     	
     	Diagnostics.reportError(new ErrorControlBlock(error, getHpu(), this, true));
     }

	/*
 	 * Decodes error message from ICT error reporting and logs it.
 	 */
	public void decodeICTError(int dir, int bits) {
		// Slot 0 is the device name; slots 1 and 2 are overwritten for each reported bit, so each
		// message only uses values set in the same pass.
		Object[] printParams=new Object[3];
		int i;
		int mask;

		printParams[0]= getDeviceName();
		printParams[1]= null;
		printParams[2]= null;

		// Walks bits 15 down to 0 of the ICT result; i is the bit number that matches mask. Bits
		// above 15 are ignored.
		for (i = 15, mask = 0x8000; mask > 0; mask >>>=1, i--) {
			if ((mask & bits)!=0) {

				// A set bit beyond the decode table for this direction is reported as a table
				// problem instead of indexing past the end.
				if (i>asicDecode[dir].length-1) {
					printParams[1]= Integer.toString(dir);
					printParams[2]= Integer.toString(i);
					logErrorSCiShell(Msg.getMessage("Interconnect.asicStringProblem", printParams));
				} else if (asicDecode[dir][i].bs==null) {
					printParams[1]= Integer.toString(i);
					logErrorSCiShell(Msg.getMessage("Interconnect.nullEntry", printParams));
				} else {
					printParams[1]= asicDecode[dir][i].bs;
					if (asicDecode[dir][i].mod!=null) {
						printParams[2]= "["+asicDecode[dir][i].mod+"]";
					} else
						printParams[2]= "";

					logErrorSCiShell(Msg.getMessage("Interconnect.asicFailed", printParams));
				}
			}
		}
	}

	/*
	 * Logs all detected error messages, if any, to the console.
	 * This method may not throw an exception, since its mainly used by the
	 * error reporting functionality.
	 */
	public void displayErrors() {
		logErrorSC("SOFTWARE ERROR: "+toString()+" did not implement display errors.");
	}

	public void logErrorSafPort(String eMsg, int port) {
		Partition partition = getPartition();
		// Maps a SAF error port address to its port register: ports are 0x10 apart from 0x200,
		// registers 0x10 apart from 0x100. Example: port 0x230 gives 0x100 + 0x10 * 3 = 0x130.
		int portRegAddr = 0x100 + 0x10 * ((port - 0x200) / 0x10);
		int portRegVal = 0;
		// A failed read leaves portRegVal at 0, so the message is dropped after the failure is
		// logged.
		try {
			portRegVal = getReg(portRegAddr);
		} catch (CommException e) {
			Chassis.logErrorSCProc(e.toString());
		}
		if (partition != null && portRegVal != 0) {
			// Bits 25..24 of the port register select the domain; 0 means no domain, otherwise the
			// value is a 1-based index into the partition's domain list.
			int portDomain = (portRegVal & SAF_DOMAIN_MASK) >> SAF_DOMAIN_SHIFT;
			Domain[] domList = partition.getDomains();
			if (portDomain > 0) {
				(domList[portDomain-1]).logErrorSCProc(eMsg);
			}
		}
	}
	
	public void logErrorSC(String eMsg) {
		Domain dom = getDomain();
		if (dom != null) {
			(dom).logErrorSC(eMsg);
		} else {
			Chassis.logErrorSC(eMsg);
		}
	}

	public void logErrorSCProc(String eMsg) {
		Domain dom = getDomain();
		if (dom != null) 
			(dom).logErrorSCProc(eMsg);
		else 
			Chassis.logErrorSCProc(eMsg);
	}
	
	public void logErrorSCiShell(String eMsg) {
		Domain dom = getDomain();
		Partition part = getPartition();
		if (dom != null) {
			(dom).logErrorSCiShell(eMsg);			
		} else if (part != null) {
			Domain[] domList = part.getDomains();
			for (int i =0; i < domList.length; i++) {
				domList[i].logErrorSCiShell(eMsg);
			}
		} else {
			Chassis.logErrorSCiShell(eMsg);
		}
	}
	
	public int[] getErrorRegs() {return null;}
	public int[] getErrorRegsId() {return null;}
	
	public int getErrorRegId(int regAddr) {
		final int[] regs = getErrorRegs();
		final int[] ids  = getErrorRegsId();
		// Without both tables, no register has an id and 0 is returned.
		if (regs == null || ids == null) {
			return 0;
		}
		int j = 0;
		boolean found = false;
		while (!found && j < regs.length) {
			found = (regs[j] == regAddr);
			j++;
		}
		// j has already been incremented past the match, so the id sits at j-1. Both arrays are
		// assumed to be parallel and the same length.
		return found ? ids[j-1] : 0;
	}
	
	/*
	 * This method does the adding of any errors found in 'getErrorRegs()' method
	 * to the specified domain supplied as an argument, and associated with
	 * the specified timestamp.
	 * 
	 * This method returns immediately and does not log anything if the
	 * getErrorRegs() method returns null (which is the default behaviour).
	 */
	public void logErrors(Domain dom, long time) throws HpuFailedException {
		final int[] regs = getErrorRegs();
		
		/* no error registers */
		if (regs == null) {
			return;
		}
		for (int i = 0; i < regs.length; i++) {
			final int errorReg = regs[i];
			int errorRegValue = 0;

			// A failed read is logged to the domain and treated as a zero value, so that register
			// is skipped and the loop goes on.
			try {
				errorRegValue = getReg(errorReg);
			} catch (CommException e) {
		 		dom.logErrorSCProc("Asic.logErrors: "+e);
			}
			if (errorRegValue != 0) {
				// Bit 15 of an error register marks the first error; it is passed on so the report
				// can tell the first failure from later ones.
				boolean errSum = (errorRegValue & 0x8000) != 0;
				ErrorDescriptor[] error = registerDB.collectErrors(this, errorReg, errorRegValue);
				for (int j = 0; j < error.length; j++) {
					// The instance number depends only on the register, so it is the same for
					// every descriptor found in it.
					int instance = registerDB.getInstanceNum(errorReg);
					ErrorControlBlock ecb = new ErrorControlBlock(error[j], getHpu(), this, instance, true);
					ecb.timeStamp = time;
					ecb.firstError = errSum;
					Diagnostics.reportError(ecb);
				}
			}
		}
	}

	/*
	 * Gets the Domain which the asic belongs to.
	 * This method may not throw an exception,
	 * since its mainly used by the error reporting functionality.
	 */
	public Domain getDomain() {
		if (getHpu()!=null) {
			// getHpu() fills asicHpu when it returns non-null, so asicHpu can be read directly
			// here.
			return asicHpu.getDomain(); 
		}
		return null; 
	}

        /**
         * Returns the Hpu that the asic objects is contained within.
         *
         * @return Hpu
         */
	public Hpu getHpu() {
		// The owning Hpu is found once by walking up the tree and then cached; the walk stops
		// before the root node, so a root user object is never taken.
		if (asicHpu == null) {
			TreeNode crawl = getNode();
			while (crawl != null && crawl.getParent() != null) {
				Object owner = crawl.getUserObject();
				if (owner instanceof Hpu) {
					asicHpu = (Hpu) owner;
					break;
				} else {
					crawl = crawl.getParent();
				}
			}
		}
		return asicHpu; 
	}

	public Partition getPartition() { 
		if (getHpu()!=null) {
			// Same as getDomain: the getHpu() call caches asicHpu before it is read.
			return asicHpu.getPartition(); 
		}
		return null;
	}

	/**
	 * Returns the TreeNode associated to the Asic.
	 *
	 * @return TreeNode
	 */
	public TreeNode getNode() {
		return node;
	}

	/**
	 * Sets the TreeNode for the Asic.
	 *
	 * @param node TreeNode to be referenced
	 */
	public void setNode(TreeNode node) {
		this.node = node;
	}

	/**
	 * Abstract method to prepare an Asic for test run. This method must be
	 * implemented to support the TreeUserObject interface.
	 */
	abstract public void prepare(Hpu obj) throws FailedHwException;

        /**
         * This routine is used to ensure that an ASIC is out of reset and
         * can be communicated with. It gets the deviceID of the ASIC. If
         * it cannot get the deviceID, then a FailedHwException is thrown.
         * <p>
         * Extending classes can override this method.
         *
         * @throws FailedHwException if communication cannot be established
         */
	public void probe() throws FailedHwException {
            getDeviceID();
        }

        /**
         * TreeUserObject test execution code.  The extending classes must
         * perform all tests necessary to determine that the ASIC is functioning
         * properly.
         *
         * @throws FailedHwException ASIC does not respond.
         */
	abstract public void test() throws FailedHwException;

	/**
	 * Methods sets lockstep mode of a CPU.
	 *
	 * @param cpu CPU number
	 * @param isLockStepped lockstep mode (true|false)
	 * @exception FailedHwException if the hardware does not respond
	 * @exception IllegalParameterException if the parameters are not valid
	 */
	abstract public void setLockStepMode(int cpu, boolean isLockStepped) throws FailedHwException, IllegalParameterException;

	/**
	 * Clears out all Asic information about any past errors. Do not throw
	 * an exception.
	 */
	abstract public void clearErrors();

	abstract public void dumpErrors();

	/*
	 * This method returns true if any of a specified set of registers
	 * contains a non-zero value, otherwise it will return false.
	 * 
	 */
	public boolean hasErrors(int[] registers) {
		try {
			for (int i = 0; i < registers.length; i++) {
				int	val = getReg(registers[i]);
				if (val != 0) {
					return true;
				}
			}
			return false;
		} catch (CommException e) {
			Chassis.logErrorSC("error checking ASIC error registers");
			Chassis.logErrorSC(e.getMessage());
		}
		// A failed read is counted as having errors, so the caller does not treat unknown state as
		// clean.
		return true;
	}

	/*
	 * This method clears all bits of a specified set of registers.
	 * A register with the error summary bit set is cleared last.
	 */
	public void clearErrors(int[] registers) {
		String name;
		try {
			name = TreeHelper.getPathForObject(this);
		} catch (ObjectNotFoundException e) {
			name = toString();
		}
		// Address 0 doubles as "no summary register found", so a summary register at address 0
		// would never be cleared.
		int errorSumReg = 0;
		try {
			for (int i = 0; i < registers.length; i++) {
				final int regAddr = registers[i];
				int reg = getReg(regAddr);
				// Bit 15 marks the error summary register. Only the last such register seen is
				// remembered and cleared after all others; clearing it first could let the summary
				// latch again from bits not yet cleared.
				if ((reg & 0x00008000) != 0) {
					errorSumReg = regAddr;
				} else {
					// All ones are written to clear, so the bits are assumed to be
					// write-one-to-clear.
					setReg(regAddr, 0xffffffff);
				}
			}
			/*
			 *  The register holding the error summary bit is cleared last.
			 */
			if (errorSumReg != 0) {
				setReg(errorSumReg, 0xffffffff);
			}
		} catch (CommException e) {
			Chassis.logErrorSC("error clearing ASIC error registers");
			Chassis.logErrorSCProc(e.getMessage());
		}
	}

	/*
	 * This method dumps any existing error for any of a specified set of
	 * registers to the active domain.
	 * This method may not throw any exceptions, since its mainly used by
	 * the error reporting functionality.
	 */
	public void dumpErrors(int[] registers) {
		String name = hwPathname();
		boolean firstFound = true;
		boolean errorsFound = false;
		if (registers == null || registers.length == 0) {
			return;
		}
		StringBuffer sb = new StringBuffer(80);
		try {
			for (int i = 0; i < registers.length; i++) {
				final int regAddr = registers[i];
				int reg = getReg(regAddr);
				if (reg != 0) {
					StringBuffer eSb = new StringBuffer(80);
					eSb.append(Msg.eol);
					// The path name heads only the first block of error output.
					if (firstFound) {
						eSb.append(name + Msg.eol);
						firstFound = false;
						errorsFound = true;
					}
					// ">>> " marks a register whose bit 15 is set, so it lines up with the 4-space
					// indent of the others.
					if ((reg & 0x00008000) != 0) {
						eSb.append(">>> ");
					} else {
						eSb.append("    ");
					}
					eSb.append(registerDB.getErrors(regAddr, reg));
					// Registers in the SAF port range 0x200..0x290 are logged to the domain owning
					// that port, and not to the combined dump.
					if (registers[i] >= 0x200 && registers[i] <= MAX_SAF_ERROR_PORT) {
						logErrorSafPort(eSb.toString(), registers[i]);
					} else {
						 sb.append(eSb.toString());
					}
				}
			}
		} catch (CommException e) {
			Chassis.logErrorSC("Asic.dumpErrors: error dumping ASIC error registers");
			Chassis.logErrorSCProc(e.getMessage());
		}
		// errorsFound is set only by the first non-zero register, so a dump holding only SAF port
		// entries still logs the path header through sb.
		if (errorsFound) {
			logErrorSCProc(sb.toString());
		}
	}

	/*
	 *  This method sets up generic Register description for an ASIC.
	 *  It adds to generic register description and breaks out VERSION register.
	 */
	public static void registerSetup(RegisterDB registerDB) {
		final String ver = "DeviceID";
		// The DeviceID register is at offset 0, the same address getDeviceID() reads directly.
		final int verAddr = 0x000000000;
		registerDB.add(ver, verAddr);
		// These field ranges match VERSION_MASK, PARTID_MASK and MANFID_MASK; bit 0 is not part of
		// any field.
		registerDB.addField(ver, "Version", 31, 28);
		registerDB.addField(ver, "PartID", 27, 12);
		registerDB.addField(ver, "ManfID", 11, 1);

		final String temp = "DeviceTemperature";
		// The temperature register is at 0x10, the same address getTemp(int) reads directly.
		final int tempAddr = 0x00000010;
		registerDB.add(temp, tempAddr);
		registerDB.addField(temp, "Valid", 8);
		registerDB.addField(temp, "Temp", 7, 0);
	}	

	/*
	 * This method creates an instance of the RegisterDB.
	 */
	public void initRegDB(int baseAddress) {
		registerDB = RegisterDB.factoryChecked(baseAddress);
	}	

	/*
	 * This method is called to get the specified register's value
 	 * from the ASIC. It is intended to be 'in lieu' of direct use
	 * of the regs.getInt method of the CommX classes.
	 */
	public int getReg(int addr) throws CommException {
		return regs.getInt(addr);
	}

	/*
	 * This method is called to get the specified register's value
 	 * from the ASIC, based on the String representation of the
	 * register i.e String = "CrbAAcioAck". It is intended to be
	 * 'in lieu' of direct use of the regs.getInt method of the CommX classes.
	 */
	public int getReg(String name) throws CommException {
		int addr = registerDB.get(name);
		return regs.getInt(addr);
	}

	/*
	 * This method is called to get the specified register's value
 	 * from the ASIC, based on the String representation of the
	 * register i.e String = "CrbAAcioAck". It is intended to be
	 * 'in lieu' of direct use of the regs.getInt method of the CommX classes.
	 * This method also takes a String 'field' argument, which is a String key
	 * representation of the bit field within the register of interest. It's
	 * intended for use with register with multiple bit-fields.
	 */
	public int getReg(String name, String field) throws CommException {
		int addr = registerDB.get(name);
		int value = regs.getInt(addr);
		value = registerDB.getField(name, field, value);
		return value;
	}

	/*
	 * This method is called to get the specified register's value
 	 * from the ASIC. It is intended to be 'in lieu' of direct use
	 * of the regs.getInt method of the CommX classes.  This
	 * method is used primarily when getting a register from
	 * an array of registers with different String names.
	 * I.e String = "CrbAboutIntrReg" with  consecutive
	 * addresses 0x40, 0x48, etc...
	 */
	public int getReg(String name, int index) throws CommException {
		int addr = registerDB.get(name,index);
		return regs.getInt(addr);
	}

	/*
	 * This method is called to get the specified register's value
 	 * from the ASIC. It is intended to be 'in lieu' of direct use
	 * of the regs.getInt method of the CommX classes.  This
	 * method is used primarily when getting a register from
	 * an array of registers with different String names.
	 * I.e String = "CrbAboutIntrReg" with  consecutive
	 * addresses 0x40, 0x48, etc...
	 */
	public int getReg(String name, int index, String field) throws CommException {
		int addr = registerDB.get(name,index);
		int value = regs.getInt(addr);
		value = registerDB.getField(name, field, value);
		return value;
	}

	/**
	 * Gets the status flag for the Asic testing.
	 *
	 * @return Flag
	 */
	public int getTestStatus() {
		return testState;
	}

	/**
	 * Checks if the asic object can be accessed based
	 * on the status flag.
	 *
	 * @return flag indicates access is allowed or not.
	 */
	public boolean isAccessible() {
		// State 5 blocks access; every other value allowed by setTestStatus, 0..6, allows it.
		if (testState == FAILED_TEST)
			return false;
		else
			return true;
	}	
 
	/**
	 * Restores the our state after chip testing.
	 *
	 * @exception FailedHwException hardware broken
	 */
	public void restoreState() throws FailedHwException {
		// Entries are written back in the order they were saved; the buffer is emptied only when
		// every write worked, so a failed restore keeps all entries.
		final Enumeration e = chipState.elements();
		while (e.hasMoreElements()) {
			int[] elem = (int[]) e.nextElement();
			try {
				setReg(elem[0], elem[1]);
			} catch (CommException ex) {
				throw new FailedHwException("Asic.restoreState: " + ex.getMessage());
			}
		}
		chipState.removeAllElements();
    }

	/**
	 * Saves the current register values in our test buffer.
	 *
	 * @exception FailedHwException hardware broken
	 */
	public void saveState(int addr) throws FailedHwException {
		// Each entry is an {address, value} pair; saving the same address twice keeps both, and
		// restore writes them in that order, so the later saved value wins.
		int[] r = new int[2];
		r[0] = addr;
		try {
			r[1] = getReg(addr);
		} catch (CommException e) {
			throw new FailedHwException("Asic.saveState: " + e.getMessage());
		}
		chipState.addElement(r);
	}

	/**
	 * Sets a register with ZB specific value.
	 *
	 * @param addr  register address
	 * @param value new value
	 * @exception CommException Communication exception caught
	 */
	public void setReg(int addr, int value) throws CommException {
		regs.setInt(addr, value);
	}

	/**
	 * Sets a register with ZB specific value.
	 *
	 * @param name  register name
	 * @param value new value
	 * @exception CommException Communication exception caught
	 */
	public void setReg(String name, int value) throws CommException {
		int addr = registerDB.get(name);
		regs.setInt(addr, value);
	}

	/**
	 * Sets a specific field in a register referenced by the key value.
	 *
	 * @param name  reference name of register
	 * @param field field name within register
	 * @param value new value (can be bit value or any other value depending on field size)
	 * @exception CommException Communication exception caught
	 */
	public void setReg(String name, String field, int value) throws CommException {
		int addr = registerDB.get(name);
		// Read-modify-write: only the named field changes and the other bits keep their current
		// value. The two accesses are not atomic.
		int orgValue = getReg(addr);
		int newValue = registerDB.setField(name, field, orgValue, value);
		regs.setInt(addr, newValue);
	}

	/**
	 * Sets a specific array register with a new value.
	 *
	 * @param name  key referencing the register object
	 * @param index array index, starts at zero
	 * @param value register value set
	 * @exception CommException Communication exception caught
	 */
	public void setReg(String name, int index, int value) throws CommException {
		int addr = registerDB.get(name, index);
		regs.setInt(addr, value);
	}

	/**
	 * Sets a specific array register field with a new value.
	 *
	 * @param name  key referencing the register object
	 * @param index array index, starts at zero
	 * @param field key referencing the fields in the selected register
	 *              object
	 * @param value register value set
	 * @exception CommException Communication exception caught
	 */
	public void setReg(String name, int index, String field, int value) throws CommException {
		int addr = registerDB.get(name, index);
		int orgValue = getReg(addr);
		int newValue = registerDB.setField(name, field, orgValue, value);
		regs.setInt(addr, newValue);
	}

	/**
	 * Sets the status flag for Asic testing.
	 *
	 * @param flag Flag
	 */
	public void setTestStatus(int flag) {
		// Out-of-range values are logged and ignored, so the previous state stays.
		if (flag < MIN_TEST_STATE || flag > MAX_TEST_STATE) {
			Chassis.logErrorSC("Asic.setTestStatus: " + "illegal value: " + flag);
		} else {
			testState = flag;
		}
	}

	public void dumpRegs(boolean flagBtn) {
		if (registerDB == null) {
			Chassis.logErrorSC(getName(true) + "Asic.dumpRegs: " + "registerDB == null");
			return;
		}
		Enumeration regEnum = registerDB.getRegisters();
		Vector vec = new Vector();
		while (regEnum.hasMoreElements()) {
			vec.addElement(regEnum.nextElement());
		}
		Object[] objs = new Object[vec.size()];
		vec.copyInto(objs);
		registerDB.printRegs(objs, this, flagBtn); 
	}

	public void dumpReg(String name, int index, boolean flagBtn) {
		int addr = registerDB.get(name, index);
		try {
			int val = getReg(addr);
			registerDB.print(name, val, flagBtn);
		} catch (Exception e) {
			Chassis.logErrorSCProc(getName(true) + "Asic.dumpReg: " + e.getMessage());
		}
	}

	public void dumpReg(String name, boolean flagBtn) {
		dumpReg(name, 0, flagBtn);
	}

	public void dumpReg(int addr, boolean flagBtn) {
		try {
			int val = getReg(addr);
			registerDB.print(addr, val, flagBtn);
		} catch (Exception e) {
			Chassis.logErrorSCProc(getName(true) + "Asic.dumpReg: " + e.getMessage());
		}
	}

	/**
	 * Gets the device ID of an Asic.
 	 * Communication errors and invalid device IDs are reported through
 	 * a thrown FailedHwException.
	 *
	 * @return device ID
 	 */
	public int getDeviceID() throws FailedHwException {
		final int deviceID;

		try {
			deviceID = regs.getInt(0);
		} catch (CommException e) {
			final String where = "Asic.getDeviceID: " + hwPathname();
			throw new FailedHwException(where + e);
		}

		// A reading of 0, or the fixed value 0xdead2bbc, is treated as no valid device present.
		if (deviceID == 0 || deviceID == 0xdead2bbc) {
			final String where = "Asic.getDeviceID: " + hwPathname();
			throw new FailedHwException(where + "invalid deviceID: "+Format.padx(deviceID));
		} else {
			return deviceID;
		}
	}

	/**
	 * Gets the version of an Asic. The part ID of the device ID must
	 * match one of the entries of getDeviceIdList().
	 *
	 * @return version
	 */
	public int getVersion() throws FailedHwException {
		int i;
		final int[] ids = getDeviceIdList();
		// The mask with all bits set leaves the value unchanged.
		final int deviceId = getDeviceID() & 0xffffffff;
		final int version = (deviceId & VERSION_MASK) >>> VERSION_SHIFT;
 
		for (i=0; i<ids.length; i++) {
 			// Only the part ID field is compared, so any version of a listed part is accepted.
 			if ((deviceId&PARTID_MASK) == (ids[i]&PARTID_MASK))
				return version;
		}
		throw new FailedHwException(getName(true) + "Asic.getVersion: "
				+ "unknown deviceId=" + Format.padx(deviceId));
	}

	/**
	 * Gets the DTL Calibration register from an Asic.
	 *
	 * @return Register DTL value
	 */
	public int getDtlCalibration() throws FailedHwException {
		try {
			return jregs.getDtlCalibration();
		} catch (CommException e) {
				throw new FailedHwException("Asic.getDtlCalibration: "+e.getMessage());
		} 
	}

	/**
	 * Gets the temperature value from an Asic.
	 *
	 * @return temperature value
	 */
	public int getTemp() throws FailedHwException {
		return getTemp(0);	
	}  

	/**
	 * Gets the temperature value from an Asic.
 	 * Communication errors are reported through a thrown FailedHwException.
	 *
	 * @return temperature value
	 */
    public int getTemp(int tempId) throws FailedHwException  { 

		final int value;
		try {
			value = regs.getInt(0x10);
		} catch (CommException ex) {
			throw new FailedHwException(getName(true) + "Asic.getTemp: "
					+ ex.getMessage());
		}
		// Only the low 8 bits are used. Example: a raw value of 0x40 (64) gives 64 * 67 + 51 =
		// 4339. The tempId argument is not used.
		return (value & TEMPERATURE_MASK) * TEMPERATURE_SCALING + TEMPERATURE_OFFSET;
	}

	/**
	 * Sets the DTL Calibration register of an Asic.
	 *
	 * @param value Register DTL value
	 */
	public void setDtlCalibration(int value) throws FailedHwException {
		try {
			jregs.setDtlCalibration(value);
		} catch (CommException e) {
				throw new FailedHwException("Asic.setDtlCalibration: "+e.getMessage());
		} 
	}

	/**
	 * Tests the registers for specific bit patterns.
	 *
	 * @param loop Test loop count
	 * @exception FailedHwException hardware broken
	 */
	public void testPatternReg(int loop) throws FailedHwException {
		// The two patterns are bitwise complements, so between them every bit of the register is
		// driven both to 1 and to 0.
		int[] pattern = { 0xa5a5a5a5, 0x5a5a5a5a };
		int val;
		int failures = 0;

		for (int j = 0; j < loop; j++) {
			for (int i = 0; i < pattern.length; i++) {
				try {
					// Register 0x20 is overwritten and not restored after the test.
					regs.setInt(0x20, pattern[i]);
					val = regs.getInt(0x20);
				} catch (CommException e) {
					throw new FailedHwException("Asic.testPatternReg: " + e.getMessage());
				}
				if (val != pattern[i])
					failures++;
			}
		}
		if (failures != 0) {
			final ScSbbcAsic scAsic = ScSbbcAsic.getInstance();
			final CbhAsic cbhAsic = CbhAsic.getInstance();
			scAsic.dumpErrors();
			cbhAsic.dumpErrors();
			// The message gives the total checks, loop times 2, next to the failure count; a loop
			// of 0 or less does nothing.
			throw new FailedHwException("Asic.testPatternReg: " + loop * pattern.length + " checks, " + failures + " errors");
		}
	}


	/**
	 * Tests a register for a specific bit pattern.
	 *
	 * @param addr register address
	 * @param pattern Test pattern
	 * @exception FailedHwException hardware broken
	 */
	public void testReg(int addr, int pattern) throws FailedHwException {

		int org;
		int val;

		try {
			org = regs.getInt(addr);
			regs.setInt(addr, pattern);
			// Only bits set in the pattern are checked, so read-only or reserved bits outside it
			// do not cause a failure.
			val = regs.getInt(addr) & pattern;
			if (val != pattern) {
				throw new FailedHwException("Asic.testReg: " +
											"Expected " + Format.padx(pattern) +
											" observed " + Format.padx(val));
			}
			regs.setInt(addr, 0);
			val = regs.getInt(addr) & pattern;
			if (val != 0) {
				throw new FailedHwException("Asic.testReg: " +
											"Expected " + Format.padx(pattern) +
											" observed " + Format.padx(val));
			}
			// The original value is written back only if both checks pass; a failure leaves the
			// register changed.
			regs.setInt(addr, org);
		} catch (CommException e) {
			throw new FailedHwException("Asic.testReg: " + e.getMessage());
		}
	}

	/**
	 * Dumps the shadow scan chains.
	 */
	public void dumpChains() {

		if (jregs == null) {
			Chassis.logErrorSC("Asic.dumpChains: jregs is null!");
			return;
		}
			
		jregs.dumpChains();
	}

	/**
	 * Verifies the shadow scan chain database for the chip by
	 * checking the length of each chain. Results are printed.
	 */
	public void verifyChains() {
		final String results;
		if (jregs.verifyChainLengths()) {
			results = "ok";
		} else {
			results = "not correct";
		}
		StdIO.println("Shadow chain database is " + results + " for this Asic.");
	}

	public String getDeviceName() {
		String deviceName;
		int index = -1;
		Hpu hpu = null;
		try {
			hpu = getHpu();
			String treeLocation = TreeHelper.getPathForObject(this);
			if (hpu != null) {
				// The name starts at the Hpu's short name in the tree path, cutting off the part
				// above it; if that name is not found, the full path is used.
				index = treeLocation.indexOf(hpu.getShortName());
			}
			/* device name does not include entire location on the tree */
			if (index != -1) {
				deviceName = treeLocation.substring(index);
			} else {
				deviceName = treeLocation;
			}
		} catch (ObjectNotFoundException e) {
			// If the object is not in the tree, hpu may still be null here, and the slot string is
			// read from it.
			if (alias != null) {
				/* device name does not include entire location on the tree */
				deviceName = hpu.getSlotString()+"/"+alias+instance;
			} else {
				deviceName = hpu.getSlotString();
			}
		}
		return deviceName;
	}

	abstract public int[] getDeviceIdList();

	/**
	* Get the maximum temperature.
	*
	* @return temperature
	*/
	abstract public int getMaxTemp() throws FailedHwException;

	/**
	* Get the maximum temperature in an oven.
	*
	* @return temperature
	*/
	abstract public int getOvenMaxTemp() throws FailedHwException;
	/**
	 * Enables error detection and logging mechanism for this object.
	 *
	 * @param enable flag (true|false) to en/disable error detection
	 * @exception HpuFailedException if HPU does not respond
	 */
	abstract public void enableErrors(Domain dom, boolean enable) throws HpuFailedException;

	/**
	 * Dumps error information from this object to the active domain.
	 *
	 * @exception HpuFailedException if HPU does not respond
	 */
	abstract public void displayErrors(Domain dom) throws HpuFailedException;

	/**
	 * Clears error detection and logging mechanism for this object.
	 *
	 * @exception HpuFailedException if HPU does not respond
	 */
	abstract public void clearErrors(Domain dom) throws HpuFailedException;


	/*****************************************************************
	 * The following error decoding constants are only applicable for ASICs,
 	 * which have the error registers included in the Error description DB.
 	 * *****************************************************************/

	/*
	 *  Definitions for consistency and error control registers
	 */
	public static final int CONS_IDLE_MASK = (1 << 12);
	public static final int BB_IDLE_MASK =(1 << 11);
	/**
	 * Two-bit fields come in MASK/SHIFT pairs: (value & MASK) >>> SHIFT gives the field. Example:
	 * SYS_RESET bits 10..9 set to 0x400 give 2.
	 */
	public static final int SYS_RESET_MASK = ((1 << 10) | (1 << 9));
	public static final int SYS_RESET_SHIFT = 9;
	public static final int POR_MASK = (1 << 8);
	public static final int PCI_RESET_MASK = (1 << 7);
	public static final int RESET_SAF_MASK = ((1 << 6) | (1 << 5));
	public static final int RESET_SAF_SHIFT = 5;
	public static final int XIR_SAF_MASK = ((1 << 4) | (1 << 3));
	public static final int XIR_SAF_SHIFT = 3;
	public static final int BUTTON_SP_MASK = (1 << 2);
	public static final int RESET_SP_MASK = (1 << 1);
	public static final int RESET_TOD_MASK = (1 << 0);

	/* Error Summary Register */
	public static final int ERR_SUM_MASK	= (1 << 31);
	public static final int ACC_LOCKSTEP_ERR_MASK = (1 << 30);
	/* ACC_SYS_ERR field is accumulation of SYS_ERR in BB errors register */
	public static final int ACC_SYS_ERR_MASK = (0xf << 26);
	public static final int ACC_SYS_ERR_SHIFT = 26;
	/* ACC_SAF_ERR field is accumulation of SAF_ERR in BB errors register */
	public static final int ACC_SAF_ERR_MASK = (0x3 << 24);
	public static final int ACC_SAF_ERR_SHIFT = 24;
	public static final int ACC_DCDS_ERR_MASK = (1 << 20);
	public static final int ACC_BB_ILL_MASK = (0x3 << 18);
	public static final int ACC_BB_ILL_SHIFT = 18;
	public static final int ACC_BB_ERR_MASK = (0x3 << 16);
	public static final int ACC_BB_ERR_SHIFT = 16;

	/* Errors Register , defined for central registers*/
	public static final int FE_MASK = (1 << 15);
	public static final int LOCKSTEP_ERR_MASK = (1 << 14);
	public static final int SYS_ERR_MASK = (0xf << 10);
	public static final int SYS_ERR_SHIFT = 10;
	public static final int SAF_ERR_MASK = (0x3 << 8);
	public static final int SAF_ERR_SHIFT = 8;

	public static final int DCDS_ERR_MASK = (1 << 4);
	public static final int BB_ILL_MASK = (0x3 << 2);
	public static final int BB_ILL_SHIFT = 2;
	public static final int BB_ERR_MASK = 0x3;
	public static final int BB_ERR_SHIFT = 0;

	public static final int SAF_DOMAIN_SHIFT = 24;

	/*
	 * SAF error port reference values.
 	 */
	public static final int MAX_SAF_ERROR_PORT = 0x290;
	public static final int CONS_PARTITION = 0x400;
	public static final int CONS_DOMAIN_0 = 0x100;
	public static final int CONS_DOMAIN_1 = 0x200;
	public static final int CONS_DOMAIN_MASK = 0x300;
	public static final int SAF_PORT_ENABLE = (1 << 31);
	public static final int SAF_DOMAIN_NONE = (0x0);
	/**
	 * The domain values 1 and 2 in bits 25..24 are the 1-based indexes that logErrorSafPort uses
	 * with the partition's domain list.
	 */
	public static final int SAF_DOMAIN_0 = (0x1 << SAF_DOMAIN_SHIFT);
	public static final int SAF_DOMAIN_1 = (0x2 << SAF_DOMAIN_SHIFT);
	public static final int SAF_DOMAIN_MASK = (0x3 << SAF_DOMAIN_SHIFT);

	/**
	 * These limits are scaled by 100, the same scale as getTemp results; 105 * 100 = 10500 is
	 * compared with readings like 4339 from the example above.
	 */
	public static final int ASIC_OVERTEMP = (105 * 100);
	public static final int CPU_OVERTEMP = (93 * 100);
	public static final int SCHIZO_OVERTEMP = (105 * 100);
	public static final int BOARD_OVERTEMP = (90 * 100);

	public static final int OVEN_ASIC_OVERTEMP = (115 * 100);
	public static final int OVEN_CPU_OVERTEMP = (103 * 100);
	public static final int OVEN_SCHIZO_OVERTEMP = (115 * 100);
	public static final int OVEN_BOARD_OVERTEMP = (100 * 100);
}

/*
 * Gives Comm-style register access to one ASIC on a JTAG ring. An address is mapped to a JtagReg,
 * that register's IR code is loaded, its data chain is scanned out with getChain, the bits are
 * edited, and the chain is scanned back in with setChain. getChain leaves the data path open and
 * setChain returns the TAP to run-test/idle, so the two work as a pair. The register accessors
 * call them with the ring selected, the controller's jtagLock monitor held and a read permit on a
 * shared static barrier. The same scan primitives also measure IR and chain lengths, run a pattern
 * test and take a full scan dump that writes the chain back afterwards. Chain buffers number bits
 * from the top bit of word 0, after a front pad of (16 - length%16)%16 bits.
 */
package sun.serengeti.jtag;

import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.CommRegister;
import sun.serengeti.Format;
import sun.serengeti.StdIO;
import sun.serengeti.diag.ErrorDiagnostics;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.util.ReadWriteBarrier;

/** JTAG support for a particular IO ASIC.
 */
public class JtagComm implements Comm, Cloneable, JtagDefine {


	// Each instance of this keeps:
	// - irCode/chainLength pairs for each important ASIC chain
	// - map offset values to JtagReg objects for ASIC addr values


	public JtagController jtc;

	/**
	 * Shared by every instance; each locked method below takes a read permit on it besides
	 * synchronizing on jtc.jtagLock, and drops it in a finally block.
	 */
	private static ReadWriteBarrier jtagLock = new ReadWriteBarrier("Jtag Lock");
	public static ReadWriteBarrier getJtagLock()
	{
	    return jtagLock;
	}

    public void setRing(int ring)
    {
        this.ring = ring;
    }

    public void setRingIndex(int index)
    {
        ringIndex = index;
    }

    public void setAsicIndex(int index)
    {
        asicIndex = index;
    }

    /**
     * Turns an index past the end of jtc.rings into a SoftwareError that reports asicIndex,
     * ringIndex and the array size.
     */
    public JtagRing getRingObj()
    {
        if (ringIndex >= jtc.rings.length) {
            throw new SoftwareError("JtagComm.getRingObj: Exceeded jtc.rings array size asicIndex=" + asicIndex + " ringIndex=" + ringIndex + " jtc.rings.length=" + jtc.rings.length);
        }
        return jtc.rings[ringIndex];
    }

	/** Copies the JTAG layout of the ASIC from the database. */
	public JtagComm(JtagController jtc, JtagDB db) {
		// The regs and chains arrays are taken by reference, so every JtagComm built from the same
		// db shares them.
		this.jtc       					= jtc;
		regs           					= db.regs;
		irLen          					= db.irLen;
		chains         					= db.chains;
		highzCode							= db.highzCode;
		fullScanCode						= db.getFullScanCode();
		fullScanLength						= db.getFullScanLength();
		markers							= db.getMarkerBits();
		clockControl					= db.getDefaultClockControl();
	}

	/**
	 * Leaves fullScanLength at 0 and markers null, so fullScanDump reports the full scan as
	 * unsupported for objects built this way.
	 */
	public JtagComm(JtagController jtc, JtagReg[] regs, JtagChain[] chains, byte irlen) {
		this.jtc           = jtc;
		this.regs          = regs;
		this.irLen         = irlen;
		this.chains        = chains;
		
	}

	/**
	 * Object.clone is shallow: the clone gets its own ring, index and padding fields but shares
	 * the regs, chains and markers arrays.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public byte getIrLen() {
		return irLen;
	}
	/**
	 * byAfter and byBefore count the bypass bits of other devices on the data path and are
	 * subtracted from measured lengths; irAfter and irBefore count those devices' IR bits, which
	 * are padded with ones.
	 */
	public void setByBefore(byte byBefore){this.byBefore=byBefore;}
	public void setByAfter(byte byAfter){this.byAfter=byAfter;}
	public void setIrBefore(short irBefore){this.irBefore=irBefore;}
	public void setIrAfter(short irAfter){this.irAfter=irAfter;}



	/** "user ir code", simply a way to read an IR independant of any chain info.  It is used when reading the status's
	 * of the regs, because a status shouldn't depend on any chain length's etc. 
	 */
	public int getStatus(int irCode, int false_size) throws JtagException
{
	// Mask of the low false_size bits, e.g. 8 gives 0xFF; regInsert then puts irCode's low 8 bits
	// at positions 8..15, the low byte of stash[0], and regExtract reads the result back from the
	// same positions.
	int mask=~0>>>(32-false_size);
	synchronized (jtc.jtagLock) {
		try {
		    getJtagLock().getReadPermit();
			// stash is a static two-word buffer shared by all instances, which limits false_size
			// to 32 bits.
			regInsert(stash,0,mask,irCode,false_size);
			return regExtract(
				getStatus(stash,false_size),0,mask,false_size);
		} 	catch (InterruptedException e) {
			throw new JtagException(e.toString());
		} finally {
		    getJtagLock().dropReadPermit();
		}
	}
}

	/**
	 * Loads irCode into this ASIC's IR, with the other devices' IR bits padded with ones, and
	 * returns the bits that came out of the IR path meanwhile; no ring is selected here.
	 */
	public short[] getStatus(short[] irCode, int chainLen) throws JtagException
{
		synchronized (jtc.jtagLock) {
			try {
			    getJtagLock().getReadPermit();
	
				//	move to select-ir.
				jtc.tapIssueCmd(JTAG_SEL_IR);
				jtc.tapShiftConstant(~0,irAfter);
				short[] pad = jtc.tapShiftMultiple(irCode,chainLen);
				jtc.tapShiftConstant(~0,irBefore);
	
				// back to run-test/idle
				jtc.tapIssueCmd(JTAG_RUNIDLE);
				
				return pad;
			} catch (InterruptedException e) {
				throw new JtagException(e.toString());
			} finally {
			    getJtagLock().dropReadPermit();
			}
		}
}


	private static short [] stash=new short[2];
	
	/**
	 * Prints each register whose IR code selects this chain, decoded from the chain data.
	 */
	public static void decodeChain(JtagReg[] regs,JtagChain chain,short[] data){
		for (int j=0;j<regs.length;++j) {
			if (regs[j].irCode == chain.irCode) {
		   		StdIO.println(regs[j].toString(data));
		   	}
	    }
	}

	public void dumpChains()
	{
	    if (chains == null) return;
	    try {
		// Must ensure that the correct ASIC ring is enabled and correct ASIC is 
		// selected on the JTAG scanplane prior to real JTAG activity.
		synchronized (jtc.jtagLock) {
		    try {
				getJtagLock().getReadPermit();
		    jtc.selectRing(ring,true);
		    for (int i = 0; i < chains.length; i++) {
			// Each chain is written straight back after reading, so it keeps its contents (with
			// r1cMask applied, since maskR1C is true here) while the copy is decoded.
			short[] chain = getChain(chains[i].irCode, chains[i].chainLength);
			setChain(chain, chains[i].chainLength);
			StdIO.println("Dumping chain " + i);
			decodeChain(regs,chains[i],chain);
		    }
		} catch (InterruptedException e) {
		    throw new JtagException(e.toString());
		} finally {
		    getJtagLock().dropReadPermit();
		}
		}
	    } catch (JtagException e) {
		StdIO.println("JtagComm.dumpChains: " + e);
		StdIO.printStackTrace(e);
	} catch (CommException e) {
		StdIO.println("JtagComm.dumpChains: " + e);
		StdIO.printStackTrace(e);
	    }
	}

	public int getDtlCalibration() throws CommException {
	    // IR code 81 is in the range getChainName labels as shadow chains. Since 80 is a multiple
	    // of 16 there is no pad, bits 72..79 are pptr[4]'s low byte and the result is 0..255. No
	    // lock is taken and no ring is selected.
	    short[] pptr = getChain(81, DTL_CALIBRATION_LENGTH);
	    setChain(pptr, DTL_CALIBRATION_LENGTH);
	    return regExtract(pptr, DTL_START_BIT, DTL_MASK, DTL_CALIBRATION_LENGTH);
	}

	public void setDtlCalibration(int value) throws CommException {
	    short[] pptr = getChain(81, DTL_CALIBRATION_LENGTH);
	    // A bits value of 0 means no pad, matching regExtract for 80 bits, so value's low byte
	    // lands in pptr[4]'s low byte; setChain still applies r1cMask, unlike setInt.
	    regInsert(pptr, DTL_START_BIT, DTL_MASK, value, 0);
	    setChain(pptr, DTL_CALIBRATION_LENGTH);
	}

        /**
         * Reports no address limit; only offsets findReg can match are usable.
         */
        public int getSize() {
        return Integer.MAX_VALUE;
    }
	
	/**
	 * Never returns null: a missing offset becomes a JtagException naming the prefix and hex
	 * address.
	 */
	public JtagReg getJtagReg(String prefix, int addr) throws JtagException {
	    JtagReg reg = findReg(addr);
		if( reg != null ) {
	    		return reg;
		}
		else {
			throw new JtagException(""+ prefix +"findReg(addr=0x"+Format.padx(addr) +") == null");
		}
	}
	
	public byte getByte(int addr) throws JtagException {
		// The cast throws ClassCastException if the offset belongs to a register of another kind.
		JtagIntReg reg = (JtagIntReg)getJtagReg("JtagComm.getByte: ", addr);
		synchronized (jtc.jtagLock) {
			try {
			    getJtagLock().getReadPermit();
				jtc.selectRing(ring,true);
				short[] chain = getChain(reg.irCode, reg.chainLength);
				// The byte is bits 31..24 of the register value; e.g. 0x12345678 gives 0x12.
				byte val = (byte)(reg.extract(chain)>>>24);
				// Writing the scanned data back restores the chain, with r1cMask applied, and
				// returns the TAP to run-test/idle.
				setChain(chain,reg.chainLength);
				return val;
			} catch (InterruptedException e) {
				throw new JtagException(e.toString());
		    } finally {
			    getJtagLock().dropReadPermit();
		    }
		}
	}
	public void setByte(int addr, byte val) throws JtagException {
		JtagIntReg reg = (JtagIntReg)getJtagReg("JtagComm.setByte: ", addr);
		synchronized (jtc.jtagLock) {
			try {
			    getJtagLock().getReadPermit();
				jtc.selectRing(ring,true);
				short[] chain = getChain(reg.irCode, reg.chainLength);
				// val is sign-extended before the shift, but the shift drops those bits, so
				// (byte)0x80 becomes 0x80000000.
				reg.insert(chain,val<<24);
				// r1cMask is skipped so the new value reaches the chain unchanged; the inner
				// finally restores the flag even if the scan throws.
				maskR1C = false;
				try {
					setChain(chain,reg.chainLength);
				} finally {
					maskR1C = true;
				}
			} catch (InterruptedException e) {
				throw new JtagException(e.toString());
		    } finally {
			    getJtagLock().dropReadPermit();
		    }
		}
	}
	/**
	 * Only byte, int and long widths are mapped; short access always fails.
	 */
	public short getShort(int addr) throws CommException {
		throw new CommException("JtagComm.getShort(I)S");
	}
	public void setShort(int addr,short val) throws CommException {
		throw new CommException("JtagComm.setShort(IS)Z");
	}	public int getInt(int addr) throws JtagException {
			JtagIntReg reg = (JtagIntReg)getJtagReg("JtagComm.getInt: ", addr);
			if (reg == null) throw new JtagException("JtagComm.getInt: Register not found for addr " + addr);
			synchronized (jtc.jtagLock) {
				try {
				    getJtagLock().getReadPermit();
					jtc.selectRing(ring,true);
					short[] chain = getChain(reg.irCode, reg.chainLength);
					int val =reg.extract(chain);
					setChain(chain,reg.chainLength);
					return val;
				} catch (InterruptedException e) {
					throw new JtagException(e.toString());
				} finally {
				    getJtagLock().dropReadPermit();
				}
			}
	}
	public void setInt(int addr,int val) throws JtagException {
			JtagIntReg reg = (JtagIntReg)getJtagReg("JtagComm.setInt: ", addr);
			if (reg == null) throw new JtagException("JtagComm.setInt: Register not found for addr " + addr);
			synchronized (jtc.jtagLock) {
				try {
				    getJtagLock().getReadPermit();
					jtc.selectRing(ring,true);
					short[] chain = getChain(reg.irCode, reg.chainLength);
					reg.insert(chain,val);
					maskR1C = false;
					try {
						setChain(chain,reg.chainLength);
					} finally {
						maskR1C = true;
					}
				} catch (InterruptedException e) {
					throw new JtagException(e.toString());
				} finally {
				    getJtagLock().dropReadPermit();
				}
			}
	}
	public long getLong(int addr) throws JtagException {
		// Each offset is tied to one access width by these casts; a long accessor needs a
		// JtagLongReg at that offset.
		JtagLongReg reg = (JtagLongReg)getJtagReg("JtagComm.getLong: ", addr);
		if (reg == null) throw new JtagException("JtagComm.getLong: Register not found for addr " + addr);
		synchronized (jtc.jtagLock) {
			try {
			    getJtagLock().getReadPermit();
				jtc.selectRing(ring,true);
				short[] chain = getChain(reg.irCode, reg.chainLength);
				long val =reg.extract(chain);
				setChain(chain,reg.chainLength);
				return val;
			} catch (InterruptedException e) {
				throw new JtagException(e.toString());
			} finally {
			    getJtagLock().dropReadPermit();
			}
		}
	}
	public void setLong(int addr,long val) throws JtagException {
			JtagLongReg reg = (JtagLongReg)getJtagReg("JtagComm.setLong: ", addr);
			if (reg == null) throw new JtagException("JtagComm.setLong: Register not found for addr " + addr);
			synchronized (jtc.jtagLock) {
				try {
				    getJtagLock().getReadPermit();
					jtc.selectRing(ring,true);
					short[] chain = getChain(reg.irCode, reg.chainLength);
					reg.insert(chain,val);
					maskR1C = false;
					try {
						setChain(chain,reg.chainLength);
					} finally {
						maskR1C = true;
					}
				} catch (InterruptedException e) {
					throw new JtagException(e.toString());
				} finally {
				    getJtagLock().dropReadPermit();
				}
			}
	}
	public void getBytes(int addr,byte[] b,int off, int len) throws JtagException {
		// One full chain scan per byte over consecutive addresses; a failing address throws after
		// the earlier bytes are already stored in b.
		while ((len-- > 0)) {
			b[off++] = getByte(addr++);
		}
	}

	public void setBytes(int addr,byte[] b,int off, int len) throws JtagException {
		// Bytes written before a failing address stay written.
		while ((len-- > 0)) {
			 setByte(addr++,b[off++]);
		}
	}
	
	/**
	 * Linear search; with duplicate offsets the first register wins, and no match gives null.
	 */
	JtagReg findReg(int offset) {
	    for (int i = 0;i < regs.length;++i) {
		if (offset == regs[i].offset)
		    return regs[i];
	    }
	    return null;
	}


	public short[] getChain(int irCode, int chainLength) throws JtagException {
			// One word more than chainLength/16, e.g. 5 words for 70 bits and 6 for 80, so the
			// front-padded layout always fits.
			short[] pptr = new short[chainLength/16 + 1];
			// fill the shift buffer with a known pattern
			for (int i=0; i < pptr.length; i++)
			    pptr[i] = (short)0xcafe;
			writeIrCode(irCode);
			if (jtc.traceTap) StdIO.println("JTAG_IR_TO_DR");
			jtc.tapIssueCmd(JTAG_IR_TO_DR);
			if (jtc.traceTap) StdIO.println("byAfter="+byAfter);
			// Zeros go through the byAfter bypass bits first, so the bits returned next are this
			// ASIC's chain.
			jtc.tapShiftConstant(0,byAfter);
			// Remembered so that r1cMask in the following setChain picks the registers of this
			// chain.
			lastCode=irCode;
			
			if (jtc.traceTap) StdIO.println("chainLen="+chainLength);
			// Returns with the data path still open and the chain holding the filler; setChain
			// must follow to put data back and return to run-test/idle.
			return jtc.tapShiftMultiple(pptr, chainLength);
	
	}
	


	public void setChain(short[] pptr, int chainLength) throws JtagException {
			// On read-back paths each register of the last-opened chain may adjust the buffer
			// before it is written.
			if (maskR1C) r1cMask(pptr,chainLength);
			pptr = jtc.tapShiftMultiple(pptr, chainLength);
			// Shifting the byBefore bypass bits carries the chain data the rest of the way into
			// this ASIC's register.
			jtc.tapShiftConstant(0,byBefore);
			// back to run-test/idle
			jtc.tapIssueCmd(JTAG_RUNIDLE);
	}



	public void writeIrCode(int irCode) throws JtagException {

			if (jtc.traceTap) StdIO.println("JTAG_SEL_IR");
			// Padding other devices' IR bits with ones puts them in BYPASS, as IEEE 1149.1
			// defines, so only this ASIC's IR takes irCode.
			jtc.tapIssueCmd(JTAG_SEL_IR);
			if (jtc.traceTap) StdIO.println("irAfter="+irAfter);
			jtc.tapShiftConstant(~0,irAfter);
			if (jtc.traceTap) StdIO.println("irCode="+Format.padx(irCode)+" irLen="+irLen);

			if (irLen <= 16)
			    jtc.tapShiftSingle(irCode,irLen);
			else {
			    // Codes longer than 16 bits go out as two words, high half first; e.g. irCode
			    // 0xABCDE gives {0x000A, 0xBCDE}.
			    short [] a = new short[2];

                a[0] = (short) ((irCode >>> 16) & 0xffff);
			    a[1] = (short) (irCode & 0xffff);
			    jtc.tapShiftMultiple(a,irLen);
			}
			if (jtc.traceTap) StdIO.println("irBefore="+irBefore);
			// Ends still in the IR path; the caller then moves to the data path or to
			// run-test/idle.
			jtc.tapShiftConstant(~0,irBefore);
	}

	public void writeIrCode(int records[]) throws JtagException {
			
			for (int i=0; i < records.length; i++)  {
				writeIrCode(records[i]);
				// Returning to run-test/idle after each code finishes each IR load before the next
				// begins.
				jtc.tapIssueCmd(JTAG_RUNIDLE);
			}	
	}

	/**
	 * getChain and setChain in one call: shifts the caller's data in and returns what came out,
	 * with no r1cMask, locking or ring selection.
	 */
	public short[] writeChain(int irCode, short[] pptr, int chainLength) throws JtagException {
			short[] ret=null;
			writeIrCode(irCode);
			if (jtc.traceTap) StdIO.println("JTAG_IR_TO_DR");
			jtc.tapIssueCmd(JTAG_IR_TO_DR);
			if (jtc.traceTap) StdIO.println("byAfter="+byAfter);
			jtc.tapShiftConstant(0,byAfter);
			lastCode=irCode;
			
			if (jtc.traceTap) StdIO.println("chainLen="+chainLength);
			ret = jtc.tapShiftMultiple(pptr, chainLength);
			jtc.tapShiftConstant(0,byBefore);
			jtc.tapIssueCmd(JTAG_RUNIDLE);
			return ret;
	}

protected void r1cMask(short[] chain,int chainLength) throws JtagException {
    // Nothing is masked when there is no register table.
    if (regs==null) return;
    for (int i=0; i < regs.length; i++) {
	if (regs[i].irCode == lastCode) {
	    regs[i].r1cMask(chain,chainLength);
	}
    }
}


	/**
	 * Walks mask from bit 31 down; each set mask bit takes the next position, starting at start
	 * plus the pad. E.g. chainLen 20 gives pad 12, so start 0 with mask 0x3 reads word 0 bits 3
	 * and 2 into result bits 1 and 0.
	 */
	int regExtract(short []buf,int start,int mask,int chainLen) throws JtagException {
			int rem,word,bit;
			int ret=0;
			rem=(16-chainLen%16)%16;
			
			// A null buffer yields -1 instead of throwing.
			if (buf==null) return -1;
			
			bit=Integer.MIN_VALUE;
			for (;bit!=0;bit>>>=1) {
				if (!((bit&mask)==0)) {
					word=(((start)+(rem))/16);
					if (word>=buf.length) {
						throw new JtagException(""+
						 "JtagComm.regExtract: Internal Error: "+
						 "(word >= buffer.length) word="+
						 word+
						 " buffer.length="+
						 buf.length+
						 " start="+start+
						 " rem="+rem+
						 " position="+(15-(((start)+(rem))%16)));
					}
					if (!((buf[word]&(1<<(15-(((start)+(rem))%16))))==0)) {
						ret|=bit;
					}
					start+=1;
				}
			}
			
			return(ret);
	}



	/**
	 * Mirror of regExtract, but the pad is added to off and bits gives the length (0 means no
	 * pad). Set mask bits write the matching val bits to successive positions, and other buffer
	 * bits keep their values.
	 */
	void regInsert(short []buf,int off,int mask,int val,int bits) {
			int rem,word,bit;
			
			rem=off+(16-bits%16)%16;
			
			bit=Integer.MIN_VALUE;
			for (;bit!=0;bit>>>=1) {
				if (!((bit&mask)==0)) {
					int shift;
					int bitMask;
					
					shift=15-((rem)%16);
					word=rem/16;
					bitMask=1<<shift;
					if (!((bit&val)==0)) 
						buf[word]|=bitMask;
					else 
						buf[word]&=~bitMask;
					rem+=1;
				}
			}
		}

		int bfCmp(short bf1[],short bf2[],int bits) {
			int word;
			word=0;
			bits-=16;
			while (bits>0) {
				if (!((bf1[word]==(bf2[word])))) 
					return(-1);
				int mask;
				mask=0xffff>>>-bits;
				if (!((bf1[word]&mask)== (bf2[word]&mask))) 
					return -1;
				bits-=16;
				word+=1;
			}
			return 0;
		}

	/** verifyChainLengths goes through all known chains and compares the length
	 * measured by shifting each chain with its expected length.
	 * Returns true if all chain lengths match. */


	public boolean  verifyChainLengths() {
		// Every chain is measured even after a failure; an exception leaves testLen at -1, which
		// also counts as a mismatch.
		boolean ret = true;
		for (int i=0; i < chains.length; i++) {
		    int irCode = chains[i].irCode, len = chains[i].chainLength;
			String chainName = getChainName(irCode);
			if (verboseVerify) StdIO.println("Testing " + chainName + " length=" + len);

			int testLen = -1;
			try {
				testLen = getChainLength(irCode);
			} catch (JtagException e) { 
				if (verboseVerify) {
					StdIO.println("\t" + e);
				}
				ret = false;
			}
			if (testLen != len) {
				ret = false;
				if (verboseVerify) StdIO.println("\tmismatch (index # " + i + ")" 
								+ " scan indicates: " + testLen + " expected: " + len);
			}
		}
		return ret;
	}

	/**
	 * The label uses the low six bits, e.g. 81 gives "Shadow Chain 17"; other codes print in hex.
	 */
	private static String getChainName(int irCode) {
		String name;
		// IR codes 64..81 select the shadow chains
		if (irCode >= 64 && irCode <= 81) 
			name = "Shadow Chain " + (irCode & 0x3f);
		else 
			name = "ircode=" + Format.padx(irCode);
		return name;
	}

	/** getIrLength measures the IR length by shifting zeros into the IR and
	 * counting the bits until the following one bit comes back out.
	 * @param maxlen is the number of zero bits shifted into the IR.
	 */
	public int getIrLength(int maxlen) throws JtagException {
				// Number of 16-bit words countBits may search, e.g. maxlen 40 gives 3.
				int pia = (maxlen + 15)/16;

				synchronized (jtc.jtagLock) {
					try {
						getJtagLock().getReadPermit();
						jtc.selectRing(ring,true);
		
						jtc.tapIssueCmd(JTAG_SEL_IR);
						// Zeros fill the IR path so that the one countBits sends next is the first
						// nonzero bit to come out.
						jtc.tapShiftConstant(0,maxlen);
						
						int len = countBits(pia);  // counts to first one bit
						// Shifting the measured number of ones loads the IR path with all ones
						// before leaving.
						jtc.tapShiftConstant(~0,len);
						jtc.tapIssueCmd(JTAG_RUNIDLE);
						return len;
					} catch (InterruptedException e) {
						throw new JtagException(e.toString());
					} finally {
					    getJtagLock().dropReadPermit();
					}
				}

	}
	/**
	 * countBits shifts in a single one bit and counts the bits shifted until it comes back out.
	 */	
	public int countBits(int maxbits) throws JtagException {
		int buf = 0;
		int count = 0;
		
		
			// maxbits counts 16-bit words: up to maxbits+1 words are read. The result is 1, plus
			// 16 per all-zero word, plus the lowest set bit's index; e.g. bit 3 of the third word
			// gives 1 + 32 + 3 = 36.
			jtc.tapShiftSingle(1,1);
			for (count = 0; count < maxbits + 1; count++) { 
					if ((buf = jtc.tapShiftSingle(0,16)) != 0) break;
			}

			// No one bit within (maxbits+1)*16 bits means the path is open or longer than the
			// search.
			if (buf == 0) throw new JtagException("JtagComm.countBits: broken chain");
			int bitNum = -1;
			for (int b = 0; b < 16; b++) {
				if ((buf & (1 << b)) != 0) {
					bitNum = b;
					break; 
				}
			}
			return 1 + count*16 + bitNum;
	}

	/** getChainLength(irCode) returns the length of the chain selected by irCode. */

	public int getChainLength(int irCode) throws JtagException {
			short irBits = 16;
			// 6250 words give a 100000-bit flush; paths much longer than that are beyond what this
			// measures.
			final short pia = 6250;			// this is working with pia*16 bits
			short[] buf = new short[pia];
			int len = buf.length;
			int bitcount=0;
			
			synchronized (jtc.jtagLock) {
				try {
				    getJtagLock().getReadPermit();
					jtc.selectRing(ring,true);
	
					// load the IR with the chain's code
					jtc.tapIssueCmd(JTAG_SEL_IR);
					// Same IR load as writeIrCode, but padded with 0xffff and without trace
					// output.
					jtc.tapShiftConstant(0xffff, irAfter);
					if (irLen <= 16)
					    jtc.tapShiftSingle(irCode,irLen);
					else {
					    short [] a = new short[2];
                        a[0] = (short) ((irCode >>> 16) & 0xffff);
					    a[1] = (short) (irCode & 0xffff);
					    jtc.tapShiftMultiple(a,irLen);
					}
					jtc.tapShiftConstant(0xffff, irBefore);
	
					jtc.tapIssueCmd(JTAG_IR_TO_DR);
					// Flushes the data path with zeros so countBits sees only its own one bit; the
					// returned buffer holds what was in the path.
					buf = jtc.tapShiftMultiple(buf,len*irBits);
					int bit = countBits(len);
					// Shifts the first bit captured values back in before returning to
					// run-test/idle.
					buf = jtc.tapShiftMultiple(buf,bit);
					jtc.tapIssueCmd(JTAG_RUNIDLE);
					// Removes the other devices' bypass bits, e.g. 1000 measured with byAfter 2
					// and byBefore 1 gives 997.
					bitcount= bit-(byAfter+byBefore);
				} catch (InterruptedException e) {
					throw new JtagException(e.toString());
				}finally {
				    getJtagLock().dropReadPermit();
				}
			}

		return(bitcount);
	}
	
	
	/**
	 * Measures the data path already open: it loads no IR, selects no ring and stays in the path,
	 * which is how fullScanDump uses it between getChain and setChain.
	 */
	public int getChainLength() throws JtagException {
			short[] buf = new short[6250];
			int len = buf.length;
			int bitcount20=0;
			
			synchronized (jtc.jtagLock) {
				try {
				    getJtagLock().getReadPermit();
					buf = jtc.tapShiftMultiple(buf,len*16);
					int bit = countBits(len);
					bitcount20 = bit-(byAfter+byBefore);
				} catch (InterruptedException e) {
					throw new JtagException(e.toString());
				}finally {
				    getJtagLock().dropReadPermit();
				}
			}

		return(bitcount20);
	} 
	
	public int patternTest(int length) throws JtagException {
		short irBits = 16;
		int pia = 6250;				// this is working with pia*16 bits
		int totalErrors=0;
		int count=0;
		short[] buf = new short[pia];
		int len = buf.length;
	// test pattern to shift through the chain
			for (count = 0; count < len; count++ ) 
				buf[count] = (short)0xcafe;
		synchronized (jtc.jtagLock) {
			try {
				getJtagLock().getReadPermit();
				// Fills the whole path, bypass bits included, with 0xcafe words before reading any
				// back.
				buf=jtc.tapShiftMultiple(buf,byBefore+length+byAfter);
				int errors=0,i=0;
				// Reads floor((length-1)/16) words, e.g. 6 for 100 bits and 5 for 96. Each bit
				// differing from 0xcafe counts as one error, so a word reading 0xcaff adds 1.
				for (i = 0; i+16 < length; i+=16) {
					int expected=0;
					int pattern;
					pattern = jtc.tapShiftSingle(0,irBits)^0xcafe;
					// count the bits that differ from the pattern
					for (expected = pattern; expected != 0; expected >>>= 1)
					{
						if ((expected & 1) != 0) totalErrors++;
					}
				}
			} catch (InterruptedException e) {
				throw new JtagException(e.toString());
			} finally {
				getJtagLock().dropReadPermit();
			}
		}
		return(totalErrors);
	}
	
	/**
	 * Prints all words as padded hex on one line, after the word count.
	 */
	static void dumpBuffer(String prefix, short[] buf) {
	    StringBuffer buffer = new StringBuffer();
	    for (int i=0; i < buf.length; i++) {
		buffer.append(" " + Format.padx(4,buf[i]));
	    }
	    StdIO.println(prefix + "data[" + buf.length + "] = {" + buffer.toString() + " }");
	}

	public CommRegister getCommRegister(int addr) throws CommException {
	    throw new CommException("getCommRegister isn't supported");
	}

	public short[] fullScanDump() {
	    short[] pptr = null;	    
	    // A length of 0, as the array constructor leaves it, means no full scan chain is known.
	    if (fullScanLength == 0) {
			StdIO.println("full scan dump not supported for this device");
			return null;
		}
	    synchronized (jtc.jtagLock) {
	    	// The saved blacklisting state is restored on both the success and the failure path.
	    	savedAdChsState = ErrorDiagnostics.suspendAdChsBlacklisting();
		    try {
			jtc.selectRing(ring,true);

			// first extract the data on the tap
			StdIO.println("Scanning out device full scan chain");
			// pptr keeps the original chain contents; the later steps overwrite the chain, and
			// setChain restores it at the end.
			pptr = getChain(fullScanCode, fullScanLength);
			
			// second check the chain length and pattern test.
			if(jtc.traceTap)
			    StdIO.println("Verifying chain length");
			// The data path opened by getChain is still selected, so this measures the full scan
			// chain itself.
			int len = getChainLength();
			if (fullScanLength != len) {
				StdIO.println( "Full scan chain not expected value " + fullScanLength + ". Measured value was " + len );
				throw new JtagException("scan chain length mismatch");
			}
			if(jtc.traceTap)
			    StdIO.println("Full scan chain length ok: " + len);
			// run a test pattern through the chain.
			if(jtc.traceTap)
			    StdIO.println("Run test pattern through chain");
			int errors = patternTest(fullScanLength);
	        if (errors != 0) {
				StdIO.println("Pattern test failed: " + errors + " flipped bits during test");
			} else {
				if(jtc.traceTap)
				    StdIO.println("Pattern test passed");
			}
	        // must leave the chain unaltered
			if(jtc.traceTap)
			    StdIO.println("Replace data scanned out of chain");
			setChain(pptr, fullScanLength);
		    }   catch (Exception e) {
			StdIO.println("Could not complete scan dump: " + e);
			if (pptr != null) {
			    try {
				setChain(pptr, fullScanLength);
			    } catch (JtagException e2) {
				StdIO.println("Could not replace data scanned out of chain: " + e2);
			    }
			}
			ErrorDiagnostics.restoreAdChsBlacklisting(savedAdChsState);
			return null;
		    }
		    ErrorDiagnostics.restoreAdChsBlacklisting(savedAdChsState);
		}

	    // Markers are pairs of bit number and expected 0 or 1, checked only when traceTap is set.
	    if(jtc.traceTap) {
		    if (markers != null) {
		        boolean good = true;
		        for (int i = 0; i < markers.length; i+=2) {
		        	// Marker bits are 1-based after the pad, which is 16 for exact multiples of
		        	// 16. E.g. fullScanLength 100 gives pad 12, so marker bit 1 is word 0 bit 3.
		        	int hw = (markers[i] + (16 - fullScanLength%16)) ;
		        	hw = hw - 1;
		        	int boff = hw / 16;
		        	int bo = hw % 16;
			        // Isolates the bit and shifts it down to 0 or 1 for the comparison.
			        if ((pptr[boff] & (1 << (15 - bo))) >>> (15 - bo) != markers[i+1] ) {
			            good = false;
						StdIO.println("Device marker mismatch at bit " + markers[i]);
			        }
		        }
		        if(good) StdIO.println("Markers are ok");
		        else StdIO.println("Markers are bad");
		    } else StdIO.println("Markers not checked");
		}
	    return pptr;
	}
	
	public JtagChain[] chains;
	public byte irLen;
	public int [] compId;
	public String name;
	public JtagReg [] regs;
	/**
	 * Ring number passed to jtc.selectRing; ringIndex instead indexes jtc.rings.
	 */
	public int ring;
	public int highzCode;
	public int fullScanCode;
	public int fullScanLength;
	public int [] markers;
	public int clockControl;
	/**
	 * Used here only in getRingObj's error message.
	 */
	public int asicIndex;
	public int ringIndex;
	public short irAfter;
	public short irBefore;
	public byte byAfter;
	public byte byBefore;
	/**
	 * IR code of the chain last opened by getChain or writeChain; r1cMask selects registers by it,
	 * and -1 means none yet.
	 */
	int lastCode=-1;
	/**
	 * Cleared only around the write-back in setByte, setInt and setLong.
	 */
	public boolean maskR1C=true;
	/**
	 * Static, so turning off verification output affects every instance.
	 */
	public static boolean verboseVerify = true;
    static final int IDCODE = 0xfe;
    /**
     * DTL field start, width mask and chain length used by the calibration get and set methods.
     */
    private static final int DTL_START_BIT = 72;
    private static final int DTL_MASK = 0xFF;
    private static final int DTL_CALIBRATION_LENGTH = 80;
	/**
	 * Holds fullScanDump's saved blacklisting state between suspend and restore.
	 */
	private boolean savedAdChsState = false ;
}

package sun.serengeti.jtag;

import sun.serengeti.StdIO;

/**
 * JtagRing.java
 *
 * Representation of the JTAG chain.
 *
 */


public class JtagRing implements JtagDefine {
	JtagController jtc;

	public int jRing;
	int index;

	public int devCount;
	public boolean broken;
	public int[] componentId;
	JtagComm[] comps;
	public JtagDB[] savedDb;

	/**
	 * Static and therefore shared by all rings; getStatus uses it only inside the jtagLock block.
	 */
	static short[] stash = new short[2];	/* tmp buffer */

	public JtagRing(JtagController jtc, int index, int jRing, int devCount) {
		this.jtc = jtc;
		this.index = index;
		this.jRing = jRing;
		this.devCount = devCount;
	}

	public void setComponents(JtagComm[] comps) {
		this.comps = comps;
		hashPositions(jRing, comps);
	}

	/**
	 * hashPositions()
	 *
	 * 	Summary:
	 *	Fill in the ring dependent JTAG position variables (irBefore, irAfter,
	 *	byBefore, byAfter, ring, ring index and asic index) of each component.
	 *
	 * 	Arguments:
	 *	"ring" - JTAG ring index.
	 *	"jad" - components of the ring, null entries are skipped.
	 */

	public void hashPositions(int ring, JtagComm[] jad) {
		short b, a;
		int i;

		// b is the total IR length of all non-null components once the first loop ends, and the
		// second loop needs that total for irAfter.
		b = 0;
		a = 0;
		if ( jad == null )
			return;
		for (i = 0; i < jad.length; i++) {
			JtagComm jd = jad[i];
			if (jd == null)
				continue;
			/*
			** the index position determines irBefore, byBefore and byAfter.
			*/
			jd.setIrBefore(b);
			b += jd.getIrLen();
			// byBefore and byAfter count array slots, null slots included, not only present
			// components.
			jd.setByBefore((byte) i);
			jd.setByAfter((byte) (jad.length - (i + 1)));
			jd.setRing(ring);
			// This ring's own index field, not the ring argument.
			jd.setRingIndex(index);
			jd.setAsicIndex(i);
		}
		for (i = 0; i < jad.length; i++) {
			JtagComm jd = jad[i];
			if (jd == null)
				continue;
			a += jd.getIrLen();
			jd.setIrAfter((short) (b - a));
		}
	}

	public short[] getChain(int index, int irCode, int chainLen) throws JtagException {
		JtagComm jtc;
		short bufCode[] = new short[2];
		// One spare word, e.g. chainLen 32 gives 3 words.
		short[] rbuf = new short[chainLen/16+1];
		int i;

		if (this.jtc.traceTap)
			StdIO.println("JTAG_SEL_IR");
		this.jtc.tapIssueCmd(JTAG_SEL_IR);	/* JTAG_SEL_IR */

		// The last component is shifted first; only the target gets irCode and all others get
		// their highzCode.
		for (i = (this.comps.length - 1); i >= 0; i--) {
			jtc = this.comps[i];
			if (i == index) {
				// The 32-bit code is split high half first into two words.
				bufCode[0] = (short)((irCode >>> 16) & 0xffff);
				bufCode[1] = (short)(irCode & 0xffff);
				this.jtc.tapShiftMultiple(bufCode, jtc.irLen);
			} else {
				bufCode[0] = (short)((jtc.highzCode >>> 16) & 0xffff);
				bufCode[1] = (short)(jtc.highzCode & 0xffff);
				this.jtc.tapShiftMultiple(bufCode, jtc.irLen);
			}
		}

		if (this.jtc.traceTap)
			StdIO.println("JTAG_IR_TO_DR");
		this.jtc.tapIssueCmd(JTAG_IR_TO_DR);	/* JTAG_IR_TO_DR */

		if (this.jtc.traceTap)
			StdIO.println("byAfter=" + this.comps[index].byAfter);
		// Zeros are shifted for the components after the target before its data chain.
		this.jtc.tapShiftConstant(0, this.comps[index].byAfter);

		this.comps[index].lastCode = irCode;

		if (this.jtc.traceTap)
			StdIO.println("chainLen=" + chainLen);
		rbuf = this.jtc.tapShiftMultiple(rbuf, chainLen);

		return rbuf;
	}

	/**
	 * Meant to follow getChain: shifts data back, pads with byBefore zeros, then returns to
	 * run-idle.
	 */
	public void setChain(short[] rbuf, int index, int chainLen) throws JtagException {
		this.jtc.tapShiftMultiple(rbuf, chainLen);
		this.jtc.tapShiftConstant(0, this.comps[index].byBefore);
		this.jtc.tapIssueCmd(JTAG_RUNIDLE);	/* JTAG_RUNIDLE */
	}

	public int getStatus(int ind, int code, int codeLen) throws JtagException {
		// Low codeLen bits; codeLen 8 gives 0xFF. A codeLen of 0 shifts by 32, which Java takes as
		// 0, so the mask is all ones.
		int mask = (-1 >>> (32 - codeLen));
		int retVal;

		synchronized(jtc.jtagLock) {
			try {
				JtagComm.getJtagLock().getReadPermit();
				this.comps[ind].regInsert(stash, 0, mask, code, codeLen);
				short[] statusData = getStatus(ind, stash, codeLen);
				retVal = this.comps[ind].regExtract(statusData, 0, mask, codeLen);
			} catch (InterruptedException e) {
				throw new JtagException(e.toString());
			} finally {
				// The permit is dropped in finally even if getReadPermit was interrupted.
				JtagComm.getJtagLock().dropReadPermit();
			}
		}
		return retVal;
	}

	/*
	 * Shift rbuf into the instruction register of the specified component
	 * of the ring while the other components get their highz code.
	 * Returns the data shifted out for the specified component.
	 */
	short[] getStatus(int componentInx, short[] rbuf, int bufLen) throws JtagException {
		short[] bufCode = new short[2];
		short[] retVal = null;
		int i;

		synchronized(jtc.jtagLock) {
		try {
			JtagComm.getJtagLock().getReadPermit();

			this.jtc.tapIssueCmd(JTAG_SEL_IR);	/* JTAG_SEL_IR */

			for (i = (this.comps.length - 1); i >= 0; i--) {
				if (i == componentInx) {
					retVal = this.jtc.tapShiftMultiple(rbuf, bufLen);
				} else {
					int code = this.comps[i].highzCode;

					bufCode[1] = (short)(code & 0xffff);
					bufCode[0] = (short)((code >>> 16) & 0xffff);

					this.jtc.tapShiftMultiple(bufCode, this.comps[i].irLen);
				}
			}
			this.jtc.tapIssueCmd(JTAG_RUNIDLE);	/* JTAG_RUNIDLE */
		} catch (InterruptedException e) {
			throw new JtagException(e.toString());
		} finally {
			JtagComm.getJtagLock().dropReadPermit();
		}
		}
		return retVal;
	}
}

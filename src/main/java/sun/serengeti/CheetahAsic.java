/*
 * Models a single-core CPU ASIC on top of CpuAsic. The constructor installs an error-register
 * table and a parallel id table, matched by index; CheetahPlusAsic replaces both.
 * displayFullScanDump optionally stops the CPU clock through the JTAG registers, checks that the
 * PC holds still, warns if the CPU is in reset, and prints the scan chain as hex words.
 */
package sun.serengeti;

import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;

public class CheetahAsic extends CpuAsic
{
    private int cheetahErrorRegisters[] = {
	    1329,
	    1345,
	    1361,
	    1377,
	    1281,
	    1297,
	    1313
    };

    private int cheetahErrorRegistersId[] = {
	    1,
	    2,
	    3,
	    4,
	    5,
	    6,
	    7
    };

    private static final int NUM_CORE_CHEETAH = 1;

    public CheetahAsic(CpuSafariAgent agent) 
    {
	super(agent, NUM_CORE_CHEETAH);
        errorRegs = cheetahErrorRegisters;
	errorRegsId = cheetahErrorRegistersId;
    }

    /**
     * Only ratios 4 through 6 pass.
     */
    public boolean isClockRatioOK(int ratio) 
    {
        switch (ratio) {
	case 4 :
	case 5 :
	case 6 :
	    return true;
        default :
            break;
        }

        return false;
    }

    /* Check whether the Cpu PC stays the same over repeated reads */
    private boolean checkCpuPC() throws FailedHwException 
    {
	long firstPC, currentPC;
	try {
            // The 64-bit PC is built from two 32-bit reads. The low word is masked with
            // 0xffffffffL so that a set top bit, as in 0x80000000, does not sign-extend over the
            // high word.
            firstPC = (((long)jregs.getInt(1186)) << 32 |
		    (jregs.getInt(1187) & 0xffffffffL));
	    StdIO.println("PC High= " + Format.padx(jregs.getInt(1186)));
	    StdIO.println("PC Low= " + Format.padx(jregs.getInt(1187)));
            // Compare the current pc value to the first pc value 
            int loopCount;
            // Two more reads must each match the first. A mismatch prints both values and returns
            // false; displayFullScanDump goes on to take the dump either way.
            for (loopCount = 0; loopCount < 2; loopCount++) {
		currentPC = (((long)jregs.getInt(1186)) << 32 |
			(jregs.getInt(1187) & 0xffffffffL));
		if (firstPC != currentPC) {
		    StdIO.println("First PC's value != current PC's value");
		    StdIO.println("First PC= " + firstPC + " Current PC= " + 
			    currentPC);
		    return false;
		}
	    }
	} catch (CommException e) {
	    StdIO.println("CheetahAsic.checkCpuPc" + e);
	    throw new FailedHwException("CheetahAsic.checkCpuPc" + e); 
	}
	return true;
    }

    // To stop clock BEFORE full scan dump.
    private boolean stopCpuClock() 
    {
        try {
	    jregs.setInt(2049, jregs.clockControl);
            Util.sleep(1);
        } catch (JtagException e) {
            StdIO.println("Could not stop CPU clock: " + e);
            return false;
        }
	return true;
    }

    public void displayFullScanDump(boolean stopClock)
    {
        short fullscan[] = null;

        try {
            if (stopClock) {
                // If the clock write fails, its message is printed and no dump is taken.
                if (!stopCpuClock()) return;
            }
            checkCpuPC();
            if (isCpuInReset()) {
                StdIO.println("CPU is in reset, scan dump data unreliable");
            }
            fullscan = jregs.fullScanDump();
        } catch (FailedHwException e) {
            StdIO.println("Could not check Cpu PC: " + e);
            return;
        }
        if (fullscan == null)
        {
            StdIO.println("No scan dump is taken");
            return;
        }
        StringBuffer output = new StringBuffer("");
        for (int jloop = 0; jloop < fullscan.length; jloop++) {
            // Prints sixteen words per line, each line led by its byte offset (word index times
            // two) in six hex digits, so the second line starts at 000020; an extra space before
            // every even-indexed word groups the words in pairs.
            if (jloop % 16 == 0) {
                output.append(Msg.eol);
                output.append(Format.padx(6, jloop*2));
                output.append(":");
            }
            if (jloop % 2 == 0)
                output.append(" ");
            output.append(Format.padx(4, fullscan[jloop]));
        }

        String scandump = "Full Scan Dump:" + Msg.eol + output.toString();
        StdIO.println(scandump);
    }

    public long computeEcacheCpuFeatures(Dcb dcb, long l2Size) 
	    throws SramException
    {
	return dcb.computeEcacheCheetahFeatures(l2Size);
    }

    public String getCpuModDescr() 
    {
        return "UltraSPARC-III";
    }
}

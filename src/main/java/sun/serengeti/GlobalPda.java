/*
 * Collects PDA entries as int arrays laid out as agent, entry number, then data. getLocalPda runs
 * pdaUpdate for its domain and returns the rows stored by this class's pdaCopy, and setLocalPda
 * strips those two header words before passing each row to the parent's pdaCopy.
 */
package sun.serengeti;

import java.util.Vector;

public class GlobalPda extends Pda {


    private Vector spds;
    private Domain domain;

    public GlobalPda(ConsoleComm sram, Domain domain) {
	this.sram = sram;
	this.domain = domain;
	spds = new Vector(32);
    }

    /**
     * Prepends agent and entry number to a copy of the data: data {7} for agent 2, entry 5 is
     * stored as {2, 5, 7}.
     */
    public void pdaCopy(int[] data, int agent, int entryNumber) throws SramException {
	int   dataLength = data.length;
	int[] entry      = new int[dataLength + 2];

	entry[0] = agent;
	entry[1] = entryNumber;

	for (int i = 0; i < dataLength; i++) {
	    entry[i+2] = data[i];
	}

	spds.addElement(entry);
    }

    public int[][] getLocalPda() {

	// First update SPDs from SRAM
	pdaUpdate(domain);

	// Then get all the SPDs
	int[][] spdArray = new int[spds.size()][];

	for (int i = 0; i < spdArray.length; i++) {
	    spdArray[i] = (int[])spds.elementAt(i);
	}

	return spdArray;
    }
    
    public void setLocalPda(int[][] data) throws SramException {

	SramException sramException = null;

	// Every row is tried even after a failure, and only the last SramException is rethrown once
	// the loop ends.
	for (int i = 0; i < data.length; i++) {
		int[] entry = data[i];
		int   agent = entry[0];
		int   entryNumber = entry[1];
		int   dataLength = entry.length - 2;
		int[] pdaEntry = new int[dataLength];
		if (dataLength > 0) {
		    System.arraycopy(entry, 2, pdaEntry, 0, dataLength);
		}
		try {
		    super.pdaCopy(pdaEntry, agent, entryNumber);
		} catch (SramException e) {
		    sramException = e;
		}
	}

	if (sramException != null) {
		throw sramException;
	}

    }

    public int getAgentMask(int agentNumber, int[][] data) {
	int mask = 0;
	for (int i = 0; i < data.length; i++) {
		int[] entry = data[i];
		if (entry[0] == agentNumber) {
		    // Only the low five bits of the entry number count, so for agent 3, entries 1 and 33
		    // both set bit 1, giving a mask of 2.
		    mask = mask | (1 << (entry[1] & 0x1F));
		}
	}
	return mask;
    }
} // GlobalPda

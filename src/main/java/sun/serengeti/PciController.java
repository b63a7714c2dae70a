package sun.serengeti;

import sun.serengeti.text.Msg;

public class PciController {

    public final static int ACR =      0x63; /* AID Configuration Register */
    public final static int PIPR =     0x64; /* PCI Interrupt Pending Register */
    public final static int SICR =     0x6a; /* SAFARI Interrupt Control
						Register */
    public final static int SISR =     0x6e; /* SAFARI Interrupt Status
						Register */
    public final static int SIPR =     0x70; /* SAFARI Interrupt Pending
						Register */
    public final static int SITMR =    0x74; /* SAFARI Interrupt Timer
						Register */
    public final static int SITMCR =   0x78; /* SAFARI Interrupt Timer Control
						Register */
    public final static int SITMSR =   0x7c; /* SAFARI Interrupt Timer Status
						Register */
    public final static int CSIPR =    0x83; /* Coherent SAFARI Interrupt
						Pending Register */
    public final static int IASR0 =    0x88; /* I/O Adr Space Register #0 */
    public final static int IASR1 =    0x8c; /* I/O Adr Space Register #1 */
    public final static int HIOR =     0x8e; /* Host I/O Register */
    public final static int PCLR =     0xac; /* Packet Counter Lower Register */
    public final static int PCR =      0xb0; /* Packet Counter Register */
    public final static int PCLR_WO =  0xb4; /* Packet Counter Lower Read-Only
						Register */
    public final static int SLR =      0xb8; /* Shadow Latency Register */
    public final static int SCR =      0xbc; /* SAFARI Configuration Register */
    public final static int SLR_WO =   0xc0; /* Shadow Latency Register
						Write-Only */
    public final static int PCUTSSR =  0xc4; /* PCI Control/Test/System/Status
						Registers */
    public final static int TCR =      0xc5; /* Test Control Register */
    public final static int CIPALR =   0xc6; /* Cheetah Interface and PCI Arb
						Level Register */
    public final static int SSCR =     0xd0; /* Safari Signal Capture
						Register */
    public static PciComm pcic = new PciComm(0x300c0000, 0x100);

    /**
     * Endian swap a 32-bit integer.
     *
     * @param i The 32-bit integer to swap endianess.
     * @return An endian swapped 32-bit value.
     */
    public static int swap32(int i) {
	// Swaps each 16-bit half and exchanges the halves, so 0x11223344 becomes 0x44332211. The &
	// 0xffff masks stop swap16's sign extension from spilling into the other half.
	return (swap16((short)((i >> 0) & 0xffff)) & 0xffff) << 16 |
	       (swap16((short)((i >> 16) & 0xffff)) & 0xffff) << 0;
    }

    /**
     * Endian swap a 16-bit integer.
     *
     * @param i The 16-bit integer to swap endianess.
     * @return An endian swapped 16-bit value.
     */
    public static short swap16(short i) {
	// Exchanges the two bytes, 0x1234 to 0x3412; the cast to short may give a negative result,
	// which callers mask with 0xffff.
	return (short)(((i >> 0) & 0xff) << 8 | ((i >> 8) & 0xff) << 0);
    }

    public static void dumpIstate() throws CommException {
	int acr =   pcic.getByte(ACR) & 0xff;
	// Multi-byte registers are swapped after reading, so the values print in the opposite byte
	// order from how getInt and getShort return them; single bytes need no swap.
	int pipr =  swap32(pcic.getInt(PIPR));
	int sicr =  swap16(pcic.getShort(SICR)) & 0xffff;
	int sisr =  swap16(pcic.getShort(SISR)) & 0xffff;
	int sipr =  swap32(pcic.getInt(SIPR));
	int sitmr =  swap32(pcic.getInt(SITMR));
	int sitmcr =  swap32(pcic.getInt(SITMCR));
	int sitmsr =  swap32(pcic.getInt(SITMSR));
	int csipr = pcic.getByte(CSIPR) & 0xff;
	int iasr0 = swap16(pcic.getShort(IASR0)) & 0xffff;
	int iasr1 = swap16(pcic.getShort(IASR1)) & 0xffff;
	int hior =  pcic.getByte(HIOR) & 0xff;

	// The extra spaces right-align the 2- and 4-digit fields with the 8-digit ones.
	StdIO.println("PciController.dumpIstate: " + Msg.eol +
"    ACR=    " + "      " + Format.padx(2, acr) + Msg.eol +
"    PIPR=   " +             Format.padx(8, pipr) + Msg.eol +
"    SICR=   " + "    " +    Format.padx(4, sicr)  + Msg.eol +
"    SISR=   " + "    " +    Format.padx(4, sisr)  + Msg.eol +
"    SIPR=   " +             Format.padx(8, sipr)  + Msg.eol +
"    SITMR=  " +             Format.padx(8, sitmr) + Msg.eol +
"    SITMCR= " +             Format.padx(8, sitmcr) + Msg.eol +
"    SITMSR= " +             Format.padx(8, sitmsr) + Msg.eol +
"    CSIPR=  " + "      " + Format.padx(2, csipr) + Msg.eol +
"    IASR0=  " + "    " +    Format.padx(4, iasr0) + Msg.eol +
"    IASR1=  " + "    " +    Format.padx(4, iasr1) + Msg.eol +
"    HIOR=   " + "      " + Format.padx(2, hior)  + Msg.eol);
    }

    public static void dumpCstate() throws CommException {
	int pcutsssr = pcic.getByte(PCUTSSR) & 0xff;
	int tcr = pcic.getByte(TCR) & 0xff;
	int cipalr =  pcic.getByte(CIPALR) & 0xff;
	int scr =  swap32(pcic.getInt(SCR));

	// Bit 0 of TCR selects the output: when it is set, PCLR is read as well and joined with PCR
	// into one 64-bit UTR value.
	if((tcr & 0x1) == 1) {
            int pcr = swap32(pcic.getInt(PCR));
	    // PCLR forms the high word; PCR is widened with the 0xffffffffL mask so its sign bit
	    // cannot set the high word.
	    long utr = (((long)swap32(pcic.getInt(PCLR))) << 32) | (pcr & 0xffffffffL);
	    StdIO.println("PciController.dumpCstate: " + Msg.eol +
"    PCUTSSR=" + "      " +    Format.padx(2, pcutsssr) + Msg.eol +
"    TCR=    " + "      " +    Format.padx(2, tcr)  + Msg.eol +
"    CIPALR= " + "      " +    Format.padx(2, cipalr)  + Msg.eol +
"    SCR=    " +             Format.padx(8, scr) + Msg.eol +
"    UTR=    " +             Format.padx(16, utr) + Msg.eol);
	} else {
	    int pcr;
	    pcr = swap32(pcic.getInt(PCR));
	    StdIO.println("PciController.dumpCstate: " + Msg.eol +
"    PCUTSSR=" + "      " +    Format.padx(2, pcutsssr) + Msg.eol +
"    TCR=    " + "      " +    Format.padx(2, tcr)  + Msg.eol +
"    CIPALR= " + "      " +    Format.padx(2, cipalr)  + Msg.eol +
"    SCR=    " +             Format.padx(8, scr) + Msg.eol +
"    PCR=    " +             Format.padx(8, pcr)  + Msg.eol);
	}
    }
}

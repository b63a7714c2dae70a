/*
 * Lays out registers along JTAG data chains and prints chains and registers for debugging. For
 * each chain, the registers with the same irCode are packed back to back in array order. Each
 * register's start is the running bit total, and its highBit is computed on the way. The chain's
 * total length is then copied back into every one of those registers.
 */
package sun.serengeti.jtag;

import sun.serengeti.Format;
import sun.serengeti.StdIO;

public class JtagHelper {

    public static void computeLengths(JtagChain[] jch, JtagReg[] jr) {
        int chainLen, irCode, i, j;

        /* first loop takes care of jr[] */
        for (j = 0; j < jch.length; j++) {
            irCode = jch[j].irCode;
            chainLen = 0;
            for (i = 0; i < jr.length; i++) {
                if (jr[i].irCode == irCode) {
                    // Example: two matching registers with masks 0xF and 0x3 get starts 0 and 4,
                    // and the chain length becomes 6.
                    jr[i].start = chainLen;
                    jr[i].calcHighBit();
                    int b = jr[i].countBits();
                    chainLen += b;
                }
            }
            // The second pass is needed because the total is only known once every matching
            // register has been counted.
            jch[j].chainLength = chainLen;
            /* update jr with proper chainLen */
            for (i = 0; i < jr.length; i++) {
                if (jr[i].irCode == irCode) {
                    jr[i].chainLength = chainLen;
                }
            }
        }
    }

    public static void printChain(JtagChain[] jch) {
        int i;
        for (i = 0; i < jch.length; i++) {
            JtagChain jc = jch[i];
            StdIO.println("i=" + i + " irCode=" + Format.padx(6, jc.irCode) +
                        " chainLength=" + Format.pad(3, jc.chainLength));
        }
    }

    public static void printReg(JtagReg[] jr) {
        for (int i = 0; i < jr.length; i++) {
            StdIO.println(jr[i].toString());
        }
    }

}

/*
 * Fetches a domain's local PDA table through the SRAM of the domain's selected IO board. The PDA
 * is read only when the board number is set and that board's L1Hpu belongs to the same domain.
 * Otherwise a message is printed and null is returned.
 */
package sun.serengeti.api;

import sun.serengeti.ConsoleComm;
import sun.serengeti.Domain;
import sun.serengeti.GlobalPda;
import sun.serengeti.L1Hpu;
import sun.serengeti.StdIO;
import sun.serengeti.tree.TreeHelper;

/**
 * Interface to calling gatherLocalPda
 */
class GatherLocalPda {
    static int[][] invoke(String domain) {
        int[][] pda = null;
        Domain dom = Domain.getDomain( domain );
        dom.getGlobalDomain();
        int ioBoard = dom.getIsrmBoard();
        if (ioBoard != -1) {
            L1Hpu ioPlatform = (L1Hpu) TreeHelper.getInstance( "L1Hpu", ioBoard);
            if (ioPlatform != null && ioPlatform.getDomain() == dom) {
                ConsoleComm asr = (ConsoleComm) ioPlatform.sbbcGroup[0].sbbc.sram;
                GlobalPda globalPda = new GlobalPda(asr, dom);
                pda = globalPda.getLocalPda();
            } else {
                StdIO.println("GatherLocalPda.invoke: invalid IO"+ioBoard+" selection");
            }
        } else {
            StdIO.println("GatherLocalPda.invoke: IO board not yet selected");
        }
        return pda;
    }
}

/*
 * Builds an NcSliceInfo for one domain. It sets one bit per board whose I/O Safari group has a
 * passing SPD port and records the domain's SSM node id. The mask is reset to zero on an SRAM read
 * error.
 */
package sun.serengeti.api;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.IoSafariGroup;
import sun.serengeti.NcSliceInfo;
import sun.serengeti.Spd;
import sun.serengeti.SramException;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.Aid;

class GatherLocalIoSlices {

    static NcSliceInfo invoke(String domainTag) {
        IoSafariGroup bbSafaris[];
        Domain domain = Domain.getDomain(domainTag);
        NcSliceInfo slices = new NcSliceInfo();
        boolean slice;

        bbSafaris = (IoSafariGroup[]) TreeHelper.getTypeArray("IoSafariGroup", domain.getNode());

        try {
            for (int i = 0; i < bbSafaris.length; i++) {
                IoSafariGroup bbSafari = bbSafaris[i];
                slice = false;
                // A board counts if either of its two SPDs, at indices 0 and 1, reports SPD_PASS.
                for (int j = 0; j < 2; j++) {
                    slice |= (bbSafari.spd[j].spdGetPortStatus() == Spd.SPD_PASS);
                }

                if (slice) {
                    Aid boardAid = new Aid(bbSafari.getAid(0));
                    // Bit n stands for board number n, taken from the group's first AID; for
                    // example, board 3 sets 1 << 3, which is 0x8.
                    slices.boardMask |= 1 << boardAid.getBoardNumber();
                }
            }
            slices.nid = domain.getSsmNodeId();
        } catch (SramException e) {
            Chassis.logErrorSC(e.getMessage());
            // On an SRAM error the mask is zeroed so that no partial set of boards is reported,
            // and nid is left unassigned by this method.
            slices.boardMask = 0;
        }
        return (slices);
    }
}

/*
 * Reads the SLCINFO region of SRAM on the domain's ISRM I/O board and returns it with empty memory
 * entries removed. invoke only turns the tag into a Domain. getMemorySlices checks the board,
 * reads the bytes, compacts the 24-byte entries in place and copies out the used prefix.
 */
package sun.serengeti.api;

import java.io.IOException;
import java.io.InterruptedIOException;

import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.IoSafariGroup;
import sun.serengeti.IoSramToc;
import sun.serengeti.L1Hpu;
import sun.serengeti.StdIO;
import sun.serengeti.tree.TreeHelper;

class GatherLocalMemorySlices {

    static byte[] invoke(String domainTag)
            throws CommException, IOException {
        Domain domain = Domain.getDomain(domainTag);
        return (getMemorySlices(domain));
    }

    private static byte[] getMemorySlices(Domain domain) throws CommException, IOException {
        L1Hpu hpu;
        IoSafariGroup safGroup;

        int isrmBoard = domain.getIsrmBoard();
        hpu = (L1Hpu) TreeHelper.getInstance("L1Hpu", isrmBoard);

        // The board must exist and belong to this same domain, compared by reference. Otherwise a
        // message is printed and null is returned instead of an exception.
        if (hpu != null && hpu.getDomain() == domain) {
            safGroup = (IoSafariGroup) hpu.sbbcGroup[0].safariGroup;

            Comm sramComm = null;
            try {
                sramComm = safGroup.getSramComm(IoSramToc.SLCINFO);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag and turns the interrupt into InterruptedIOException,
                // a subclass of IOException, so it fits the declared throws clause.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted while getting SRAM comm");
            }
            byte[] slcInfo = new byte[sramComm.getSize()];
            sramComm.getBytes(0, slcInfo, 0, slcInfo.length);
            // Number of whole entries; bytes past the last full 24-byte entry are ignored, so 50
            // bytes give 2 entries.
            int totalMem = slcInfo.length / 24;

            int dst = 0;
            /*
             * Compact the 24-byte slice info entries, keeping only those with a valid mcid
             */
            for (int i = 0; i < totalMem; i++) {
                int src = i * 24;
                for (int mcid = 0; mcid < 8; mcid++) {
                    // Bytes 16 to 23 of an entry are its eight mcid bytes. One nonzero byte is
                    // enough to keep the entry, and the break ensures it is kept only once.
                    if (slcInfo[src + 16 + mcid] != 0) { /* a valid mcid */
                        // dst never exceeds src, so copying forward only overwrites entries
                        // already handled. When they are equal nothing moves and dst just
                        // advances. Example: with 3 entries and entry 1 empty, entry 0 stays,
                        // entry 2 moves to offset 24, and dst ends at 48.
                        if (dst != src) {
                            for (int b = 0; b < 24; b++) {
                                slcInfo[dst++] = slcInfo[src + b];
                            }
                        } else {
                            dst += 24;
                        }
                        break;
                    }
                }
            }

            // Copies out only the kept prefix, so the result length is a multiple of 24, and it is
            // 0 if no entry was kept.
            byte[] noMem = new byte[dst];
            System.arraycopy(slcInfo, 0, noMem, 0, dst);
            return (noMem);
        } else {
            StdIO.println("GatherLocalMemorySlices.getMemorySlices: invalid IO" + isrmBoard + " selection");
        }
        return (null);
    }
}

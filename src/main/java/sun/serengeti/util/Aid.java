// Safari agent id: node id in bits 5-9; below that board slot and port (slots 0-5 four ports each
// from 0, I/O slots 6-9 two ports each from 0x18). Finds the board's group and agent path.
package sun.serengeti.util;

import sun.serengeti.CpuSafariGroup;
import sun.serengeti.L1Hpu;
import sun.serengeti.PciIoSafariGroup;
import sun.serengeti.SafariGroup;
import sun.serengeti.tree.TreeHelper;

public class Aid {
    private final int aid;

    public Aid(int aid) {
        this.aid = aid;
    }

    /**
     * For example, nid 1, slot 2, port 3 gives id 2*4+3 = 11 and aid (1<<5)|11 = 43. Slot 7, port
     * 1 gives id 0x18+2+1 = 0x1b. Ports are masked to 2 bits, or 1 bit on I/O slots, so a larger
     * port wraps.
     */
    public Aid(int nid, int slot, int port) {
        int id;
        if (slot < 6)
            id = slot * 4 + (port & 3);
        else
            id = 0x18 + (slot - 6) * 2 + (port & 1);
        this.aid = ((nid & 0x1f) << 5) | id;
    }

    public int getAid() {
        return aid;
    }

    public int getBoardNumber() {
        int id = aid & 0x1f;
        // This is the inverse of the constructor. Id 11 gives board 2, and id 0x1b gives 6+3/2 =
        // 7.
        return (id < 0x18) ? id / 4 : 6 + (id - 0x18) / 2;
    }

    public int getPortNumber() {
        int id = aid & 0x1f;
        // On I/O slots the port is the id's parity, because the range starts at the even value
        // 0x18.
        return (id < 0x18) ? id % 4 : id % 2;
    }

    private L1Hpu getBoard() {
        return (L1Hpu) TreeHelper.getInstance("L1Hpu", getBoardNumber());
    }

    private SafariGroup getSafariGroup() {
        L1Hpu board = getBoard();
        // An absent board gives null rather than an exception.
        return (board == null) ? null : board.getSafariGroup(getPortNumber());
    }

    /**
     * The CPU group holding this agent, or null if the board is absent or not a CPU board.
     */
    public CpuSafariGroup getCpuSafariGroup() {
        SafariGroup sg = getSafariGroup();
        return (sg instanceof CpuSafariGroup) ? (CpuSafariGroup) sg : null;
    }

    /**
     * The I/O group holding this agent; a group of another kind gives a ClassCastException.
     */
    public PciIoSafariGroup getPciIoSafariGroup() {
        return (PciIoSafariGroup) getSafariGroup();
    }

    /**
     * The agent's path in the hardware tree, or null if it is unknown.
     */
    public String getPathname() {
        L1Hpu board = getBoard();
        return (board == null) ? null : board.getAgentPathname(getPortNumber());
    }
}

/*
 * Gives the debugger byte, short, int and long access to memory over the console bus. The
 * constructor builds one ConsoleComm from the SBBC instance, the console number, the enclosing
 * partition and a domain mask. Every access then turns the debugger address into an offset from
 * the comm's base address. Any CommException becomes a TargetMemoryException carrying the original
 * address, the width in bytes and a count of one.
 */
package sun.serengeti.cli;

import sun.debugger.AddressSpace;
import sun.debugger.TargetException;
import sun.debugger.TargetMemoryException;
import sun.serengeti.CommException;
import sun.serengeti.ConsoleComm;
import sun.serengeti.Domain;
import sun.serengeti.Partition;
import sun.serengeti.ScSbbcAsic;

/**
 * Debugger address space that reads and writes through a ConsoleComm.
 */
class ConsoleBusAddressSpace extends AddressSpace {

    private ConsoleComm comm;

    ConsoleBusAddressSpace(boolean useDomain, int console) {
        ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
        // Partition 0 is used when no Partition ancestor is found.
        int partition = 0;

        Partition p = (Partition) CliCmd.getAncestor("Partition");
        if (p != null) {
            partition = p.instance;
        }

        // With useDomain false the mask stays 0. Otherwise an enclosing domain with instance 1
        // gives mask 2, and no enclosing domain gives 3.
        int domainMask = 0;

        Domain domain = (Domain) CliCmd.getAncestor("Domain");

        if (useDomain) {
            if (domain != null) {
                domainMask = 1 << domain.instance;
            } else {
                domainMask = 3;    // domains 0 and 1
            }
        }

        comm = new ConsoleComm(sbbc, console, partition, domainMask);
        return;
    }

    /**
     * Any TargetException from ScAddressSpace.checkRange reaches the caller unchanged, since the
     * access methods catch only CommException.
     */
    private int checkRange(long addr) throws TargetException {
        // The console bus takes 32-bit addresses; an address above 2^31 wraps to a negative int,
        // which the base added back in ConsoleComm undoes.
        return ScAddressSpace.checkRange(addr) - comm.getBaseAddress();
    }

    public byte readByte(long addr) throws TargetException {
        try {
            return comm.getByte(checkRange(addr));
        } catch (CommException ce) {
            // The address reported is the one the debugger asked for, not the translated offset.
            throw new TargetMemoryException(ce.getMessage(), addr, 1, 1);
        }
    }

    public short readShort(long addr) throws TargetException {
        try {
            return comm.getShort(checkRange(addr));
        } catch (CommException ce) {
            throw new TargetMemoryException(ce.getMessage(), addr, 2, 1);
        }
    }

    public int readInt(long addr) throws TargetException {
        try {
            return comm.getInt(checkRange(addr));
        } catch (CommException ce) {
            throw new TargetMemoryException(ce.getMessage(), addr, 4, 1);
        }
    }

    public long readLong(long addr) throws TargetException {
        try {
            return comm.getLong(checkRange(addr));
        } catch (CommException ce) {
            throw new TargetMemoryException(ce.getMessage(), addr, 8, 1);
        }
    }

    public void writeByte(long addr, byte value) throws TargetException {
        try {
            comm.setByte(checkRange(addr), value);
        } catch (CommException ce) {
            throw new TargetMemoryException(ce.getMessage(), addr, 1, 1);
        }
    }

    public void writeShort(long addr, short value) throws TargetException {
        try {
            comm.setShort(checkRange(addr), value);
        } catch (CommException ce) {
            throw new TargetMemoryException(ce.getMessage(), addr, 2, 1);
        }
    }

    public void writeInt(long addr, int value) throws TargetException {
        try {
            comm.setInt(checkRange(addr), value);
        } catch (CommException ce) {
            throw new TargetMemoryException(ce.getMessage(), addr, 4, 1);
        }
    }

    /**
     * Write failures are mapped the same way as reads, with widths 1, 2, 4 and 8.
     */
    public void writeLong(long addr, long value) throws TargetException {
        try {
            comm.setLong(checkRange(addr), value);
        } catch (CommException ce) {
            throw new TargetMemoryException(ce.getMessage(), addr, 8, 1);
        }
    }
}

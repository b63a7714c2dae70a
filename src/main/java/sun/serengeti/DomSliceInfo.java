/*
 * Gives Java access to per-domain memory slice entries through native methods that work on a
 * console SRAM window. Each public method takes the console lock of the ScSbbcAsic singleton,
 * opens window 0 on the ConsoleComm to get a handle, and passes that handle to the matching native
 * method. It then checks the handle for console errors before returning. A CommException in that
 * sequence becomes an SramException naming the method, and the lock keeps these sequences from
 * interleaving with other holders of the same lock.
 */
package sun.serengeti;

////////////////////////////////////////////////////////////////////////////
//
// Class: DomSliceInfo
//
// Provides an interface to the per domain memory slice info
//

public class DomSliceInfo {
    /**
     * Set once by the constructor; every operation opens its window through this ConsoleComm.
     */
    private ConsoleComm sram = null;
    /**
     * Number of slots print scans, 0 through 17.
     */
    public static final int SYS_MAX_SLOTS = 18;

    public DomSliceInfo(ConsoleComm _sram) {
        sram = _sram;
    }

    public void sliceInit() throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                sliceInit(handle);
                // Runs while the lock is still held, after the native call has used the handle.
                sram.checkConsoleErrors(handle);
            } catch (CommException e) {
                throw new SramException("setupWindow failed in sliceInit");
            }
        }
    }

    public void sliceConfig(
        int slot,
        int size,
        int nodeId) throws SramException {
        ScSbbcAsic sbbc = ScSbbcAsic.getInstance();

        // Only node 0 is accepted.

        if (nodeId != 0) { 
            // Thrown before the lock is taken, so a bad node id never opens a window.
            throw new IllegalArgumentException(
                "Unexpected non-zero node id: " + nodeId
            );
        }

        // Cast to long before shifting, because an int shifted by 37 would shift by only 5. Size 1
        // gives 0x2000000000 and size 2 gives 0x4000000000.
        long startAddr = ((long)size) << 37;
        synchronized (sbbc.consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                sliceConfig(handle, slot, size, startAddr);
                sram.checkConsoleErrors(handle);
            } catch (CommException e) {
                throw new SramException("setupWindow failed in sliceConfig");
            }
        }
    }


    public void sliceInvalidate(
        int slot) throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                sliceInvalidate(handle, slot);
                sram.checkConsoleErrors(handle);
            } catch (CommException e) {
                throw new SramException("setupWindow failed in sliceInvalidate");
            }
        }
    }

    public byte getSliceNumber(int slot) throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                byte val = getSliceNumber(handle, slot);
                sram.checkConsoleErrors(handle);
                // val is returned only after checkConsoleErrors completes; if a CommException is
                // thrown there, the value is dropped and an SramException is raised instead.
                return( val );
            } catch (CommException e) {
                throw new SramException("setupWindow failed in getSliceNumber");
            }
        }
    }

    public byte getSliceStatus(int slot) throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                byte val = getSliceStatus(handle, slot);
                sram.checkConsoleErrors(handle);
                return( val );
            } catch (CommException e) {
                throw new SramException("setupWindow failed in getSliceStatus");
            }
        }
    }

    public long getSliceStartPA(int slot) throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                long val = getSliceStartPA(handle, slot);
                sram.checkConsoleErrors(handle);
                return( val );
            } catch (CommException e) {
                throw new SramException("setupWindow failed in getSliceStartPA");
            }
        }
    }

    public long getSliceSize(int slot) throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                long val = getSliceSize(handle, slot);
                sram.checkConsoleErrors(handle);
                return( val );
            } catch (CommException e) {
                throw new SramException("setupWindow failed in getSliceSize");
            }
        }
    }

    public void updateSlice(
        int slot,
        byte status,
        byte number,
        long physicalBase,
        long size) throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                updateSlice(handle, slot, status, number, physicalBase, size);
                sram.checkConsoleErrors(handle);
            } catch (CommException e) {
                throw new SramException("setupWindow failed in updateSlice");
            }
        }
    }

    public void sliceSwap(
        int slot1,
        int slot2) throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                int handle = sram.setupWindow(0);
                // Both slots are handled by one native call within a single lock hold and window.
                sliceSwap(handle, slot1, slot2);
                sram.checkConsoleErrors(handle);
            } catch (CommException e) {
                throw new SramException("setupWindow failed in sliceSwap");
            }
        }
    }

    /**
     * Each getter below takes the lock and opens a window on its own, so the four reads of one
     * slot are separate operations, not one snapshot.
     */
    public void print() {

        try {
            for (int slot = 0; slot < SYS_MAX_SLOTS; slot++) {
                //
                // print if slice assigned
                //
                byte status = getSliceStatus(slot);
                // A non-zero status marks a slot with an assigned slice; slots with zero status
                // print nothing.
                if (status != 0) {
                    // Start address and size are printed in hex through Format.pad with width 12
                    // and '0'. The size is shifted left 20 bits first, so a size of 0x400 becomes
                    // 0x40000000 before padding.
                    System.out.println( "dom slice " +
                                        Byte.toString(getSliceNumber(slot)) +
                                        " slot " + slot +
                                        " startPA Ox" +
                                        Format.pad(12, 
                                                   '0',
                                                   Long.toHexString(getSliceStartPA(slot))) +
                                        " bd size 0x" +
                                        Format.pad(12, 
                                                   '0',
                                                   Long.toHexString(getSliceSize(slot) << 20)));
                }
            }
        } catch (SramException e) {
            // The first SramException ends the whole listing; later slots are not printed.
            StdIO.println("DomSliceInfo.print: " + e.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  native methods - not synchronized but accessed through synch/setupWindow
    //
    //
    private native void sliceInit(int handle) throws SramException;
    /**
     * Each native overload is reached only from the public method of the same name, which supplies
     * the handle from setupWindow.
     */
    private native void sliceConfig(int handle, int slot, int size, long startAddr) throws SramException;
    private native void sliceInvalidate(int handle, int slot) throws SramException;
    private native byte getSliceNumber(int handle, int slot) throws SramException;
    private native byte getSliceStatus(int handle, int slot) throws SramException;
    private native long getSliceStartPA(int handle, int slot) throws SramException;
    private native long getSliceSize(int handle, int slot) throws SramException;
    private native void updateSlice(int handle, int slot, byte status, byte number, long physicalBase, long size) throws SramException;
    private native void sliceSwap(int handle, int slot1, int slot2) throws SramException;
}

//
// End class DomSliceInfo.java
//

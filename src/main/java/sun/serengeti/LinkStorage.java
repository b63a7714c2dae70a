/*
 * Reads and writes per-link data blocks in the LINKDATA region of the SC SRAM. getLinkOffset maps
 * a WCI agent id and a link index to one of eight fixed LINKDATA_SIZE-byte slots. setLinkData
 * writes a block there and pushes the region to the remote copy, and getLinkData reads a block
 * back into a new array.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

public class LinkStorage
{
    private Comm linkComm;

    private ScSram sram;

    public static final int ENDPOINT_SIZE = 0x1B;// 27

    /**
     * Each slot holds two endpoint records, and the highest of the eight slots ends at byte 8 * 54
     * = 432.
     */
    public static final int LINKDATA_SIZE = 0x36;// 2 * ENDPOINT_SIZE

    // PCI aids (based upon node ids)
    private static final int IB6 = 0x19;

    private static final int IB7 = 0x1B;

    private static final int IB8 = 0x1D;

    private static final int IB9 = 0x1F;

    public LinkStorage()
    {
        // If interrupted while getting the SRAM, the error is logged and linkComm is not set.
        try {
            sram = ScSram.getInstance();
            linkComm = sram.getSramComm(ScSramToc.LINKDATA);
        } catch (InterruptedException e) {
            Chassis.logErrorSC(e.getMessage()
                    + "rsm config not recoverable; LINKDATA storage inaccessible");
        }
    }

    synchronized public void setLinkData(int wciAid, int index, byte[] linkData)
            throws LinkStorageException
    {
        if (linkData == null)
            throw new LinkStorageException(Msg.getMessage("LinkStorage.noData"));

        int offset = getLinkOffset(wciAid, index);

        try {
            // The sync count is raised before the write and genericRemoteSet runs after it, so the
            // remote copy is sent once the new bytes are in place.
            sram.incrementSyncCount();
            linkComm.setBytes(offset, linkData, 0, LINKDATA_SIZE);
            sram.genericRemoteSet(ScSramToc.LINKDATA);
        } catch (CommException e) {
            throw new LinkStorageException(e.getMessage());
        }
    }

    /**
     * Each WCI aid owns two adjacent slots: index 0 uses the first and index 2 the second, and any
     * other aid or index throws. Example: IB8 with index 2 gives 4 * 54 + 54 = 270.
     */
    private int getLinkOffset(int wciAid, int index)
            throws LinkStorageException
    {
        int wciOffset = 0;
        switch (wciAid) {
            case IB6:
                wciOffset = 0;
                break;
            case IB7:
                wciOffset = 2 * LINKDATA_SIZE;
                break;
            case IB8:
                wciOffset = 4 * LINKDATA_SIZE;
                break;
            case IB9:
                wciOffset = 6 * LINKDATA_SIZE;
                break;
            default:
                throw new LinkStorageException("unrecognized wci aid");
        }

        switch (index) {
            case 0:
                break;

            case 2:
                wciOffset += LINKDATA_SIZE;
                break;

            default:
                throw new LinkStorageException("unrecognized wci aid");

        }

        return wciOffset;
    }

    synchronized public byte[] getLinkData(int wciAid, int index)
            throws LinkStorageException
    {
        // Returns a fresh LINKDATA_SIZE array; sharing this object's lock with setLinkData keeps a
        // read from overlapping a write.
        byte[] data = new byte[LINKDATA_SIZE];

        int offset = getLinkOffset(wciAid, index);

        try {
            linkComm.getBytes(offset, data, 0, LINKDATA_SIZE);
        } catch (CommException e) {
            throw new LinkStorageException(e.getMessage());
        }

        return data;
    }

}

package sun.serengeti;

import sun.serengeti.util.Panic;

/**
 * SC TOD SRAM.
 *
 */
public class TodSram extends Sram
{
    /**
     * Physical address of the SRAM window; clearSram zeroes from here directly while clientComm
     * reaches the same window through PCI.
     */
    public static final int SRAM_BASE=0x37000000;
    public static final int SRAM_SIZE=8128;

    public static Sram getInstance()
    {
        return self;
    }

    private TodSram()
    {
        super(SRAM_SIZE);
        clientComm=new PciComm(SRAM_BASE, SRAM_SIZE);
        // The TOC reads through clientComm, so clientComm must be built before it.
        toc=new TodSramToc(clientComm,size);
        try {
            // Keep the existing contents when they can be recovered; only when recovery fails is
            // the region wiped and rebuilt.
            recover();
        } catch ( SramException e ) {
            try {
                initialize();
            } catch ( SramException x ) {
                Panic.console("Unable to recover TodSram TOC: " + x);
            }
        }
    }

    //@override
    public void recover() throws SramException
    {
        // Rewrite state byte 9 from 2 to 6 before recovering the TOC
        try {
            // A state byte of 2 at offset 9 is rewritten to 6, the state byte TodSramToc passes to
            // its superclass, so the TOC recovers. A comm error here is ignored and
            // super.recover() still runs.
            if (clientComm.getByte(SramTocOffsets.SRAMTYPE_OFFSET)==SramToc.LOCAL_IO_SRAM)
                clientComm.setByte(SramTocOffsets.SRAMTYPE_OFFSET, SramToc.TOD_SRAM);
        } catch (CommException e) {
        }

        super.recover();
    }

    /**
     * Clear memory of the sram region of our memory map.
     */
    private void clearSram()
    {
        Util.bzero(SRAM_BASE, SRAM_SIZE);
    }

    /**
     * (Re)Initialize the sram region of our memory map.
     */

    public void initialize() throws SramException
    {
        // The order matters: wipe, write tags, rebuild the TOC from those tags, then seed data
        // that needs a TOC lookup.
        clearSram();
        sramTagInit();
        recover();
        sramDataInit();
    }

    /**
     * Restore TOD SRAM from supplied SRAM image.
     * @param len Size of image.
     * @param srcOffset Offset within server-side file for the beginning of image.
     */
    public boolean restore(int len, int srcOffset, byte[] reqFile)
    {
        // Reject the image before touching SRAM, so a bad request leaves the current contents
        // intact. Here len 0 is accepted and ends with SRAM cleared.
        if (reqFile == null ||
            len < 0 ||
            srcOffset < 0 ||
            (srcOffset + len) > reqFile.length)
            return false;

        // Wipe out SRAM memory
        clearSram();

        // Update SRAM with file content
        try {
            // The image is written from offset 0, over the whole region including the TOC header.
            clientComm.setBytes(0, reqFile, srcOffset, len);
        } catch (CommException e) {
            return false;
        }

        // recover the SRAM
        try {
            // Returns false when the restored image does not form a valid TOC, and then SRAM holds
            // that image as written.
            recover();
            return true;
        } catch (SramException e) {}
        return false;
    }

    public void sramDataInit() throws SramException
    {
        try {
            // getSramComm may throw InterruptedException, which is ignored here; a missing BOOTFLG
            // entry (null) is skipped without error.
            Comm c=getSramComm(TodSramToc.BOOTFLG);
            if (c!=null)
                c.setInt(0,BootFlags.DEFAULT);
        } catch ( InterruptedException e ) {
        } catch ( CommException x ) {
            Chassis.logErrorSCProc("unable to initialize bootflag: "+x.toString());
        }
    }
    /**
     * Created during class initialization, so getInstance never returns null. The field sits after
     * the constants the constructor uses; they are compile-time constants, so the order does not
     * matter.
     */
    private static Sram self = new TodSram();
}

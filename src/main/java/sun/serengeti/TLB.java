/*
 * Prints the MMU control register fields and all 32 TLB entries read through AsiComm. The other
 * two methods write one entry's three words and then the control register.
 */
package sun.serengeti;

public class TLB
{

    public static void
    dumpTLB ()
    {
        int rcr = AsiComm.getMMU (4096);

        // Fields decoded by shift and mask: tlbrc bits 0-5, tc bit 6, wrap bits 7-12, ptp_lock
        // bits 14-16, vp bit 20, bm_sel bits 21-22, pci_speed bits 23-24.
        StdIO.println ("TLB RCR=" + Format.padx (rcr) + "(" +
                    "tlbrc=" + ((rcr >>>  0) & 0x3f) + " " +
                    "tc=" +    ((rcr >>>  6) & 0x1) + " " +
                    "wrap=" +  ((rcr >>>  7) & 0x3f) + " " +
                    "ptp_lock=" + ((rcr >>> 14) & 0x7) + " " +
                    "vp=" +    ((rcr >>> 20) & 0x1) + " " +
                    "bm_sel=" + ((rcr >>> 21) & 0x3) + " " +
                    "pci_speed=" +
                               ((rcr >>> 23) & 0x3) +
                    ")");

        StdIO.println (       "entry ctxt  vpn   ppn  flags m v");
        for (int ii = 31; ii >= 0; ii--)
        {
            // Each entry has one 32-bit word in each of three regions at bases 0, 256 and 768,
            // with a stride of 4; entry 5, for example, reads offsets 20, 276 and 788.
            int off = 4 * ii;
            int data0    = AsiComm.getTLB (0 + off);
            int ppn      = (data0 >>> 8) & 0xffffff;
            int flags    = data0 & 0xff;
            int sideband = AsiComm.getTLB (256 +
                                           off) & 0x3ff;
            // From the third word: ctxt is bits 4-11, vpn is bits 12-31, and the last two columns
            // are bits 0-2 and bit 3.
            data0 = AsiComm.getTLB (768 + off);
            StdIO.println (
                        Format.pad (5, ii) + " " +
                        Format.pad (3, (data0 >>> 4) & 0xff) + " " +
                        Format.padx (5, (data0 >>> 12) & 0xfffff) + "/" +
                        Format.padx (5, ppn) + " " +
                        Format.padx (3, sideband) + " " +
                        Format.padx (2, flags) + " " +
                        ((data0 >>> 0) & 0x7) + " " +
                        ((data0 >>> 3) & 0x1));
        }
    }

    public static void hackTlbEntry (int index,
                                         int data0,
                                         int side_flags,
                                         int tag)
    {
        // Uses the same three-region layout that dumpTLB reads.
        int off = 4 * index;
        AsiComm.setTLB (0 + off,
                             data0);
        AsiComm.setTLB (256 + off,
                             side_flags);
        AsiComm.setTLB (768 + off,
                             tag);
    }

    public static void hackTLB ()
    {
        int rcr = 0xb00b80;

        hackTlbEntry (24,
                      0x8100007e,
                      0x00071,
                      0x10000003);

        AsiComm.setMMU (4096, rcr);
    }
}

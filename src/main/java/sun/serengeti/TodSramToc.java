package sun.serengeti;

/**
 * Extension of SramToc for TOD SRAM.
 *
 */
public class TodSramToc extends SramToc
{
    /**
     * Version stamp handed to SramToc together with state byte 6.
     */
    private static final short TOD_SRAM_VERSION=5;

    // Constant definitions of the keys used in TOD SRAM.
    public static final long    AUTOFLA = SramToc.stringToKey("AUTOFLA");
    /**
     * Each key is a long made from its name by SramToc.stringToKey; a key's name must stay stable
     * or entries already stored will no longer be found.
     */
    public static final long    BOOTFLG = SramToc.stringToKey("BOOTFLG");
    public static final long    DFROUTE = SramToc.stringToKey("DFROUTE");
    public static final long    DNSDOMN = SramToc.stringToKey("DNSDOMN");
    public static final long    DNSSRV1 = SramToc.stringToKey("DNSSRV1");
    public static final long    DNSSRV2 = SramToc.stringToKey("DNSSRV2");
    public static final long    FAILOVE = SramToc.stringToKey("FAILOVE");
    public static final long    HOSTNAM = SramToc.stringToKey("HOSTNAM");
    public static final long    IPADDRS = SramToc.stringToKey("IPADDRS");
    public static final long    NETMASK = SramToc.stringToKey("NETMASK");
    public static final long    NETWORK = SramToc.stringToKey("NETWORK");
    public static final long    TODSKEW = SramToc.stringToKey("TODSKEW");
    public static final long    URLFLAS = SramToc.stringToKey("URLFLAS");
    public static final long    USEDHCP = SramToc.stringToKey("USEDHCP");

    // Constant definitions of the key value sizes used in TOD SRAM
    public static final int AUTOFLA_SIZE = 1;
    /**
     * Sizes are in bytes and fix each entry's slot in SRAM. Changing one alters the layout of
     * existing images.
     */
    public static final int BOOTFLG_SIZE = 4;
    public static final int DFROUTE_SIZE = 16;
    public static final int DNSDOMN_SIZE = 256;
    public static final int DNSSRV1_SIZE = 16;
    public static final int DNSSRV2_SIZE = 16;
    public static final int FAILOVE_SIZE = 64;
    public static final int HOSTNAM_SIZE = 64;
    public static final int IPADDRS_SIZE = 16;
    public static final int NETMASK_SIZE = 16;
    public static final int NETWORK_SIZE = 1;
    public static final int TODSKEW_SIZE = 40;
    public static final int URLFLAS_SIZE = 256;
    public static final int USEDHCP_SIZE = 1;


    // Key list
    public static final long[] todKeys={ BOOTFLG,
                                         DFROUTE,
                                         DNSDOMN,
                                         DNSSRV1,
                                         DNSSRV2,
                                         FAILOVE,
                                         HOSTNAM,
                                         IPADDRS,
                                         NETMASK,
                                         NETWORK,
                                         TODSKEW,
                                         AUTOFLA,
                                         URLFLAS,
                                         USEDHCP};

    /**
     * Static definition of the TOD SRAM keys and their sizes (in bytes).
     * The constraint array defined here must contain all keys that
     * are expected to be used in TOD SRAM.
     */
    private static final KeyConstraints todKeyContraints[]={
        new KeyConstraints(AUTOFLA,AUTOFLA_SIZE),
        new KeyConstraints(BOOTFLG,BOOTFLG_SIZE),
        new KeyConstraints(DFROUTE,DFROUTE_SIZE),
        new KeyConstraints(DNSDOMN,DNSDOMN_SIZE),
        new KeyConstraints(DNSSRV1,DNSSRV1_SIZE),
        new KeyConstraints(DNSSRV2,DNSSRV2_SIZE),
        new KeyConstraints(FAILOVE,FAILOVE_SIZE),
        new KeyConstraints(HOSTNAM,HOSTNAM_SIZE),
        new KeyConstraints(IPADDRS,IPADDRS_SIZE),
        new KeyConstraints(NETMASK,NETMASK_SIZE),
        new KeyConstraints(NETWORK,NETWORK_SIZE),
        new KeyConstraints(TODSKEW,TODSKEW_SIZE),
        new KeyConstraints(URLFLAS,URLFLAS_SIZE),
        new KeyConstraints(USEDHCP,USEDHCP_SIZE) };

    /**
     * tableSize is the byte size of the whole SRAM region, as TodSram passes it.
     */
    public TodSramToc(Comm comm, int tableSize)
    {
        super(comm, tableSize, todKeyContraints, TOD_SRAM,TOD_SRAM_VERSION);
    }

    /**
     * Compare the existing SRAM key list with the current key list specified by
     * the inherited keyContraints array
     * @exception SramException if there is a communication error or the
     * comparison fails
     */
    protected void compareKeyList() throws SramException
    {
        // Adds any key from keyConstraints that the stored TOC lacks, so an image written with
        // fewer keys gains the new ones while keeping the entries it already has. Keys in SRAM but
        // not in the list are left alone.
        SramTocEntry newentry;

        try {
            synchronized ( lookup ) {
                for ( int i = 0; i < keyConstraints.length; i++ ) {
                    // lookup is a shared probe object, so all uses of it run under its lock.
                    lookup.setKey(keyConstraints[i].key);
                    if ( toc.get(lookup) == null ) {
                        addKey(keyConstraints[i]);
                        // addKey has just appended the entry, so it sits at index tagCount - 1.
                        newentry = getSramTocEntryFromIndex(tagCount - 1);
                        /* Put the tag in the Hash table */
                        toc.put((Object)newentry, (Object)newentry);
                    }
                }
            }
            // Stores the new tag count at byte offset 12, even when no key was added.
            sram.setInt(TAG_COUNT_OFFSET, tagCount);
        } catch ( CommException e ) {
            throw new SramException("Communication error: " + e);
        }
    }
}

/*
 * Describes the table of contents for the IO SRAM. It defines 26 keys, each with a fixed size,
 * pairs every key with its size in ioKeyConstraints, and passes that list to SramToc together with
 * GLOBAL_IO_SRAM and version 2. Adding an item means adding a key constant, a size constant, an
 * ioKeys entry and a constraint entry.
 */
package sun.serengeti;

public class IoSramToc extends SramToc {
    /**
     * This version is passed to SramToc along with the constraints; changing it changes what the
     * base class is given for this table.
     */
    private static final short IO_SRAM_VERSION = 2;

    /*
     * TOC Keys
     */
    public static final long BDSTATE                = stringToKey("BDSTATE");
    /**
     * Each key is computed once, when the class loads, from its seven-character name, so its value
     * depends only on that string.
     */
    public static final long CONSSWI                = stringToKey("CONSSWI");
    public static final long DOMSTAT                = stringToKey("DOMSTAT");
    public static final long ENVINFO                = stringToKey("ENVINFO");
    public static final long JTAGDAT                = stringToKey("JTAGDAT");
    public static final long KEYSWPO                = stringToKey("KEYSWPO");
    public static final long OBPCONS                = stringToKey("OBPCONS");
    public static final long OBPMBOX                = stringToKey("OBPMBOX");
    public static final long OBPSCIE                = stringToKey("OBPSCIE");
    public static final long OBPSCIR                = stringToKey("OBPSCIR");
    public static final long OBPPHYA                = stringToKey("OBPPHYA");
    public static final long PRT0SPD                = stringToKey("PRT0SPD");
    public static final long PRT1SPD                = stringToKey("PRT1SPD");
    public static final long PTDESCA                = stringToKey("PTDESCA");
    public static final long RETAINM                = stringToKey("RETAINM");
    public static final long SCOBPIE                = stringToKey("SCOBPIE");
    public static final long SCOBPIR                = stringToKey("SCOBPIR");
    public static final long SCSOLIE                = stringToKey("SCSOLIE");
    public static final long SCSOLIR                = stringToKey("SCSOLIR");
    public static final long SIGBLCK                = stringToKey("SIGBLCK");
    public static final long SLCINFO                = stringToKey("SLCINFO");
    public static final long SOLCONS                = stringToKey("SOLCONS");
    public static final long SOLMBOX                = stringToKey("SOLMBOX");
    public static final long SOLSCIE                = stringToKey("SOLSCIE");
    public static final long SOLSCIR                = stringToKey("SOLSCIR");
    public static final long TODDATA                = stringToKey("TODDATA");

    /*
     * Item sizes
     */
    public static final int BDSTATE_SIZE            =         4;
    /**
     * Each size pairs with the key of the same name in ioKeyConstraints. All 26 sizes add up to
     * 79167, and PTDESCA alone accounts for 64528 of that.
     */
    public static final int CONSSWI_SIZE            =         1;
    public static final int DOMSTAT_SIZE            =         1;
    public static final int ENVINFO_SIZE            =        32;
    public static final int JTAGDAT_SIZE            =        64;
    public static final int KEYSWPO_SIZE            =         1;
    public static final int OBPCONS_SIZE            =      4096;
    public static final int OBPMBOX_SIZE            =      1024;
    public static final int OBPSCIE_SIZE            =         4;
    public static final int OBPSCIR_SIZE            =         4;
    public static final int OBPPHYA_SIZE            =        16;
    public static final int PRT0SPD_SIZE            =       112;
    public static final int PRT1SPD_SIZE            =       112;
    /**
     * This is by far the largest item in the table, so a change here shifts the total most.
     */
    public static final int PTDESCA_SIZE            =     64528;
    public static final int RETAINM_SIZE            =       520;
    public static final int SCOBPIE_SIZE            =         4;
    public static final int SCOBPIR_SIZE            =         4;
    public static final int SCSOLIE_SIZE            =         4;
    public static final int SCSOLIR_SIZE            =         4;
    public static final int SIGBLCK_SIZE            =      2048;
    public static final int SLCINFO_SIZE            =       432;
    public static final int SOLCONS_SIZE            =      4096;
    public static final int SOLMBOX_SIZE            =      1024;
    public static final int SOLSCIE_SIZE            =         4;
    public static final int SOLSCIR_SIZE            =         4;
    public static final int TODDATA_SIZE            =      1024;

    /**
     * Lists the same 26 keys in the same order as ioKeyConstraints, with SOLMBOX placed after
     * SOLSCIR in both. This array is public and is not read in this class.
     */
    public static final long ioKeys[] = {
       BDSTATE,
       CONSSWI,
       DOMSTAT,
       ENVINFO,
       JTAGDAT,
       KEYSWPO,
       OBPCONS,
       OBPMBOX,
       OBPSCIE,
       OBPSCIR,
       OBPPHYA,
       PRT0SPD,
       PRT1SPD,
       PTDESCA,
       RETAINM,
       SCOBPIE,
       SCOBPIR,
       SCSOLIE,
       SCSOLIR,
       SIGBLCK,
       SLCINFO,
       SOLCONS,
       SOLSCIE,
       SOLSCIR,
       SOLMBOX,
       TODDATA,
    };

    // Table specific Constraints
    private static final KeyConstraints[] ioKeyConstraints = {
       new KeyConstraints( BDSTATE, BDSTATE_SIZE ),
       new KeyConstraints( CONSSWI, CONSSWI_SIZE ),
       new KeyConstraints( DOMSTAT, DOMSTAT_SIZE ),
       new KeyConstraints( ENVINFO, ENVINFO_SIZE ),
       new KeyConstraints( JTAGDAT, JTAGDAT_SIZE ),
       new KeyConstraints( KEYSWPO, KEYSWPO_SIZE ),
       new KeyConstraints( OBPCONS, OBPCONS_SIZE ),
       new KeyConstraints( OBPMBOX, OBPMBOX_SIZE ),
       new KeyConstraints( OBPSCIE, OBPSCIE_SIZE ),
       new KeyConstraints( OBPSCIR, OBPSCIR_SIZE ),
       new KeyConstraints( OBPPHYA, OBPPHYA_SIZE ),
       new KeyConstraints( PRT0SPD, PRT0SPD_SIZE ),
       new KeyConstraints( PRT1SPD, PRT1SPD_SIZE ),
       new KeyConstraints( PTDESCA, PTDESCA_SIZE ),
       new KeyConstraints( RETAINM, RETAINM_SIZE ),
       new KeyConstraints( SCOBPIE, SCOBPIE_SIZE ),
       new KeyConstraints( SCOBPIR, SCOBPIR_SIZE ),
       new KeyConstraints( SCSOLIE, SCSOLIE_SIZE ),
       new KeyConstraints( SCSOLIR, SCSOLIR_SIZE ),
       new KeyConstraints( SIGBLCK, SIGBLCK_SIZE ),
       new KeyConstraints( SLCINFO, SLCINFO_SIZE ),
       new KeyConstraints( SOLCONS, SOLCONS_SIZE ),
       new KeyConstraints( SOLSCIE, SOLSCIE_SIZE ),
       new KeyConstraints( SOLSCIR, SOLSCIR_SIZE ),
       new KeyConstraints( SOLMBOX, SOLMBOX_SIZE ),
       new KeyConstraints( TODDATA, TODDATA_SIZE ),
    };

    /**
     * comm and size come from the IoSram that creates this table.
     */
    public IoSramToc(Comm comm, int size) {
        super(comm, size, ioKeyConstraints, GLOBAL_IO_SRAM, IO_SRAM_VERSION);
    }
}

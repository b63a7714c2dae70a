/*
 * Collects the constants for the FRU ID storage layout: protection flag bits, engineering and
 * customer access-right bits, two default protection words, and for each segment a 16-bit name
 * with a length and, for all but the serial number segment, a protection word. Implementing
 * classes inherit these as plain constants.
 */
package sun.serengeti.seprom;

public interface FruIdProtections {
    // FruId Protection areas
    public static final int protIgnCks = 0x40000000;
    public static final int protOpaque = 0x20000000;
    public static final int protFixed  = 0x10000000;

    // Engineering Access Rights
    public static final int engRdAcc  = 0x20;
    public static final int engWrAcc  = 0x10;
    public static final int engDsAcc  = 0x08;

    // Customer Access Rights
    public static final int custRdAcc = 0x4000;
    public static final int custWrAcc = 0x2000;
    public static final int custDsAcc = 0x1000;

    // Default RO and RW Protection Scheme
    public static final int defaultRoProt = 0x4924;
    public static final int defaultRwProt = 0x7FFC;

    // Seprom Serial Number section
    public static final short sdSegName   = (short) 0x5344;
    /**
     * 4 * 256 gives 1024.
     */
    public static final int   sdSegLength = (4*256);

    // Field Replacable Unit IDentification section
    public static final short idSegName   = (short) 0x4944;
    public static final int   idSegLength = (125);
    /**
     * 0x41B6 differs from the 0x61B6 used by the later segments only by the custWrAcc bit 0x2000,
     * so the ID and diagnostic segments lack customer write access.
     */
    public static final int   idSegProt   = 0x41B6;

    // Diagnostic Data Section
    public static final short edSegName   = (short) 0x4544;
    public static final int   edSegProt   = 0x41B6;
    public static final int   edSegLength = (15);

    // FRUID Data Section
    public static final short fdSegName   = (short) 0x4644;
    public static final int   fdSegProt   = 0x61B6;
    /**
     * 4 * 0x2e1 + 1 is 2949 bytes.
     */
    public static final int   fdSegLength = (4*0x2e1 + 1);
    
    // Power Supply Section
    public static final short peSegName   = (short) 0x5045;
    public static final int   peSegProt   = 0x61B6;
    public static final int   peSegLength = (0x107);
    
    // Power Supply History Section
    public static final short psSegName   = (short) 0x5053;
    public static final int   psSegProt   = 0x61B6;
    public static final int   psSegLength = (23);
    
    // Fru Environmental Section
    public static final short feSegName   = (short) 0x4645;
    public static final int   feSegProt   = 0x61B6;
    public static final int   feSegLength = (4*70 + 1);
    
    // Fru Revisions Section
    public static final short frSegName   = (short) 0x4652;
    public static final int   frSegProt   = 0x61B6;
    public static final int   frSegLength = (32 + 1);
    
    // TransHistory Section
    public static final short thSegName   = (short) 0x5448;
    public static final int   thSegProt   = 0x61B6;
    public static final int   thSegLength = (40);
    
    // CPU Board History Section
    public static final short cbSegName   = (short) 0x4342;
    public static final int   cbSegProt   = 0x61B6;
    public static final int   cbSegLength = (36 * 4 + 1);
    
    // Statistics Section
    public static final short stSegName   = (short) 0x5354;
    public static final int   stSegProt   = 0x61B6;
    /**
     * (30 + 7) * 4 is 148 bytes; the other multiplied lengths work the same way, e.g. feSegLength
     * 4*70+1 is 281 and cbSegLength 36*4+1 is 145.
     */
    public static final int   stSegLength = ((30 + 7) * 4);
    
}

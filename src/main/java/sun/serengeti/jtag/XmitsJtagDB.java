/*
 * Holds the JTAG constants shared by the Xmits designs (instruction opcodes, register codes and
 * signature data) and a protected constructor that loads the 27-bit instruction length, high-Z
 * code, vector length, signature default, signature samples and the five-entry chain table into
 * the inherited JtagDB fields. Concrete subclasses supply the version string and the module
 * revision.
 */
package sun.serengeti.jtag;

/*****************
 * xmitsDb contains all jtag specific information for all Xmits designs.
 * 
 */
public abstract class XmitsJtagDB extends JtagDB implements SafariIoVersion, JtagDefine
{
    /**
     * Instruction register length in bits; every opcode below fits in this width, and HIGHZ_CODE
     * sets all 27 bits.
     */
    protected static final byte xmitsIrLen = 27;
    

    // here are xmits dependent opcodes non-standard jtag instructions

    protected static final int            SZO_ID_CODE            = 0x7FFFFFE;
    protected static final int            HIGHZ_CODE             = 0x7FFFFFF;

    /**
     * Each write opcode is its read opcode with bit 20 cleared, e.g. 0x7F7FFFA minus 0x100000
     * gives 0x7E7FFFA; the PCI pair differs from the plain pair only in bit 18.
     */
    protected static final int            SSCANRD                = 0x7F7FFFA;
    protected static final int            SSCANWT                = 0x7E7FFFA;
    protected static final int            PCI_SSCANRD            = 0x7F3FFFA;
    protected static final int            PCI_SSCANWT            = 0x7E3FFFA;

    // Jtag Instructions

    protected final static int IcBistConfig     = 0x7FCD8C2;

    /**
     * The write code is the read code plus 1, the same step used by the 0x41xxxx register pairs
     * below.
     */
    public static final int ARB_HALT            = 0x0211;
    public static final int ARB_HALT_WR         = 0x0212;

    // signature default

    protected static int                  xmitsSignatureDefault  = 0x0;
    // here are xmits specific values signature samples

    protected static int                  xmitsVectorLength      = 1649;

    protected static int[]                xmitsSignatureSamples = {
                                            0x01F,     0xFC7D15,  0x03E,     0x47EBD4,
                                            0x07C,     0x29607B,  0x0F8,     0x8ADF84,
                                            0x1F0,     0xE78A41,  0x3E0,     0x5FCEF6,
                                            0x7C0,     0x05C705,  0xF80,     0xF79B66,
                                            0x1F00,    0xDC529C,  0x3E00,    0x444787,
                                            0x7C00,    0x3C6E14,  0xF800,    0x30C2C5,
                                            0x1555D,   0xF139A0
                                          };


    // here are xmits specific register constants

    public static final int               SAF_ERR_CTRL_HIGH              = 0x4A;
    public static final int               SAF_ERR_CTRL_LOW               = 0x4B;
    public static final int               SAF_INTR_CTRL_HIGH             = 0x4C;
    public static final int               SAF_INTR_CTRL_LOW              = 0x4D;
    /**
     * Each _WR code in this group is its read code plus 4, e.g. 0x4A becomes 0x4E.
     */
    public static final int               SAF_ERR_CTRL_HIGH_WR           = 0x4E;
    public static final int               SAF_ERR_CTRL_LOW_WR            = 0x4F;
    public static final int               SAF_INTR_CTRL_HIGH_WR          = 0x50;
    public static final int               SAF_INTR_CTRL_LOW_WR           = 0x51;

    public static final int               SAF_DEBUG_MUX                  = 0x414000;
    public static final int               SAF_DEBUG                      = 0x414008;
    public static final int               SAF_FIRST_ERROR                = 0x410090;
    public static final int               SAF_FIRST_ERROR_ADR            = 0x410098;
    public static final int               PCI_LEAF_STATUS                = 0x4100A0;
    /**
     * Each _WR address is its read address plus 1, e.g. 0x414000 becomes 0x414001.
     */
    public static final int               SAF_DEBUG_MUX_WR               = 0x414001;
    public static final int               SAF_DEBUG_WR                   = 0x414009;
    public static final int               SAF_FIRST_ERROR_WR             = 0x410091;
    public static final int               SAF_FIRST_ERROR_ADR_WR         = 0x410099;
    public static final int               PCI_LEAF_STATUS_WR             = 0x4100A1;

    /**
     * Repeats the literal values of SZO_ID_CODE, SSCANRD, SSCANWT, PCI_SSCANRD and PCI_SSCANWT in
     * that order, so editing one of those constants leaves this table unchanged; the array
     * reference is final but its elements can still be replaced.
     */
    static final JtagChain xmitsChains[] = {
      new JtagChain(0x7FFFFFE,   0),
      new JtagChain(0x7F7FFFA,   0),
      new JtagChain(0x7E7FFFA,   0),
      new JtagChain(0x7F3FFFA,   0),
      new JtagChain(0x7E3FFFA,   0)
      };
 
    /**
     * Runs before any subclass constructor body, so subclasses see these fields already set and
     * may override them. The static vector length and signature default are read here, so later
     * changes reach only objects built afterwards, while the sample array is handed over by
     * reference and element changes reach every instance.
     */
    protected XmitsJtagDB()
    {
    	// initialize xmits chains
    	this.chains = xmitsChains;
    	
        irLen         = xmitsIrLen;
 
        highzCode     = HIGHZ_CODE;

        vectorLen     = xmitsVectorLength;
        sigDefault    = xmitsSignatureDefault;
        signatureSamples = xmitsSignatureSamples;
    }

    public abstract String getVersionString();

    // Revision should come from the ID_CODE register or the design specific JTAG register
    //
    public abstract int getModuleRevision();
}

/*
 * Keeps everything from Device216c0 except the default signature and the signature sample table.
 * The constructor swaps these in after super() has run.
 */
package sun.serengeti.jtag;

public class Device316c0 extends Device216c0
{
    protected static final int arSignatureDefault = 0xe7faf310;
    /**
     * Seventeen pairs of values; only the reference is final, so the elements themselves can still
     * be written.
     */
    protected static final int[] arSignatureSamples = {
    0x00000002,	0x2affdc0f,
    0x00000004,	0x47e02c01,
    0x00000008,	0x74d3e5a2,
    0x0000000f,	0xd1a78679,
    0x0000001e,	0x0d482658,
    0x0000003c,	0x63c652a7,
    0x00000078,	0x5f896da3,
    0x000000f0,	0x302e644f,
    0x000001e0,	0x169d4e95,
    0x000003c0,	0x672b3b05,
    0x00000780,	0x7a0b77f0,
    0x00000f00,	0xdb0ac42b,
    0x00001e00,	0x93f93cea,
    0x00003c00,	0xa863c2ce,
    0x00007800,	0x657fd272,
    0x0000f000,	0x3394cbca,
    0x00010000,	0xd9e028df,
    };

    protected Device316c0()
    {
        super();
        sigDefault   = arSignatureDefault;
        signatureSamples = arSignatureSamples;
    }
}

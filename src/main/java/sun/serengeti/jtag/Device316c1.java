/*
 * Keeps all of Device216c1's setup apart from the signature sample table.
 */
package sun.serengeti.jtag;

public class Device316c1 extends Device216c1
{
    protected static final int[] sdcSignatureSamples =
    {
    0x00000002,	0xa4050844,
    0x00000004,	0xa78fae2d,
    0x00000008,	0x910302a7,
    0x0000000f,	0x4034bcbb,
    0x0000001e,	0x460b5e04,
    0x0000003c,	0x76865a55,
    0x00000078,	0x1a92f16a,
    0x000000f0,	0x6a564fa6,
    0x000001e0,	0x9d37f2d5,
    0x000003c0,	0x77ed21ac,
    0x00000780,	0xd533b141,
    0x00000f00,	0xeeaedd73,    
    0x00001e00,	0xfda5a652,
    0x00003c00,	0x1caf9fc7,
    0x00007800,	0x0ec275c8,
    0x00008000,	0x17c7e6ab,
    };

    protected Device316c1()
    {
        super();
        // Set after super() so it replaces the table the parent constructor left; sigDefault stays
        // as inherited.
        signatureSamples = sdcSignatureSamples;
    }
}

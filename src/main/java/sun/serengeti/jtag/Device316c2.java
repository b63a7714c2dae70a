/*
 * Differs from Device216c2 only in the signature sample table that its constructor installs.
 */
package sun.serengeti.jtag;

public class Device316c2 extends Device216c2
{
    protected static int[] dcdsSignatureSamples =
    {
        0x00000002,	0xece29cbb,
        0x00000004,	0xaef709e0,
        0x00000008,	0x25129958,
        0x0000000f,	0x396eadd2,
        0x0000001e,	0x1f8e31de,
        0x0000003c,	0xa7913756,
        0x00000078,	0x01a3b0b8,
        0x000000f0,	0x25eea2bd,
        0x000001e0,	0x9cb010d7,
        0x000003c0,	0x663a40bf,
        0x00000780,	0x92b55afc,
        0x00000f00,	0xfd078c5f,
        0x00001e00,	0xe739348a,
        0x00003c00,	0x846fb537,
        0x00007800,	0x394ac203,
        0x00008000,	0x6190c5df,
    };

    protected Device316c2()
    {
        super();
        // Runs after super(), so this table wins over any the parent set; all other fields stay
        // inherited.
        signatureSamples = dcdsSignatureSamples;
    }
}

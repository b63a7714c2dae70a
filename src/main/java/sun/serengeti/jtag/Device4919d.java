/*
 * Behaves exactly as Device0919d, whose setup its constructor simply runs.
 */
package sun.serengeti.jtag;

public class Device4919d extends Device0919d
{
    protected Device4919d()
    {
        super();
    }
}

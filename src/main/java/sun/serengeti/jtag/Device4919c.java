/*
 * Behaves exactly as Device6919c, whose setup its constructor simply runs.
 */
package sun.serengeti.jtag;

public class Device4919c extends Device6919c
{
    protected Device4919c()
    {
        super();
    }
}

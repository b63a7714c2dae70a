/*
 * Behaves exactly as Device6919c, whose setup its constructor simply runs.
 */
package sun.serengeti.jtag;

public class Deviced919c extends Device6919c
{

    protected Deviced919c()
    {
        super();
    }
}

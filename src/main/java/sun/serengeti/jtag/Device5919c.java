/*
 * Inherits every setting from Device6919c and defines nothing of its own.
 */
package sun.serengeti.jtag;

public class Device5919c extends Device6919c
{
    protected Device5919c()
    {
        super();
    }
}

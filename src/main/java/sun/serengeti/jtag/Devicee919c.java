/*
 * Inherits every setting from Device6919c and defines nothing of its own.
 */
package sun.serengeti.jtag;

public class Devicee919c extends Device6919c
{
    protected Devicee919c()
    {
        super();
    }
}

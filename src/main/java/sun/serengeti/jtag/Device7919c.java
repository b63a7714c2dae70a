/*
 * Inherits every setting from Device6919c without change.
 */
package sun.serengeti.jtag;

public class Device7919c extends Device6919c
{
    protected Device7919c()
    {
        super();
    }
}

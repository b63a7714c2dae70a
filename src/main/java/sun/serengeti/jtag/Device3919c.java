/*
 * Adds nothing to Device6919c; its constructor only runs the parent's setup.
 */
package sun.serengeti.jtag;

public class Device3919c extends Device6919c
{
    protected Device3919c()
    {
        super();
    }
}

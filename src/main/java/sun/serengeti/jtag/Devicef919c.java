/*
 * Adds nothing to Device6919c; construction runs only the parent's setup.
 */
package sun.serengeti.jtag;

public class Devicef919c extends Device6919c
{
    protected Devicef919c()
    {
        super();
    }
}

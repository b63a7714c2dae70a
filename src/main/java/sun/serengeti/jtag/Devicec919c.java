/*
 * Adds nothing to Device6919c; its constructor runs only the parent's setup.
 */
package sun.serengeti.jtag;

public class Devicec919c extends Device6919c
{
    protected Devicec919c()
    {
        super();
    }
}

/*
 * Adds nothing to Device316c2; construction runs only the parent's setup.
 */
package sun.serengeti.jtag;

public class Device416c2 extends Device316c2
{
    protected Device416c2()
    {
        super();
    }
}

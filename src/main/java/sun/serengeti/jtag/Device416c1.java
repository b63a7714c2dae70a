/*
 * Adds nothing to Device316c1; construction runs only the parent's setup.
 */
package sun.serengeti.jtag;

public class Device416c1 extends Device316c1
{
    protected Device416c1()
    {
        super();
    }
}

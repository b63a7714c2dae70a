/*
 * Adds nothing to Device316c3; construction runs only the parent's setup.
 */
package sun.serengeti.jtag;

public class Device416c3 extends Device316c3
{
    protected Device416c3()
    {
        super();
    }
}

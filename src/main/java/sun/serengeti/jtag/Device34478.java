/*
 * Inherits Device24478's setup and reports a fixed module revision of 0x42.
 */
package sun.serengeti.jtag;

public class Device34478 extends Device24478
{
    protected Device34478()
    {
        super();
    }
    public int getModuleRevision()
    {
        return 0x42;
    }

}

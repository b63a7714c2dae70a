/*
 * Checked exception thrown when a hardware device operation fails.
 */
package sun.serengeti;

public class FailedHwException extends Exception
{
    public FailedHwException()
    {
        super();
    }

    public FailedHwException(String s)
    {
        super(s);
    }
}

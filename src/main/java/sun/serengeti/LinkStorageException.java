/*
 * Checked exception for failed or invalid link-data storage access.
 */
package sun.serengeti;

public class LinkStorageException extends Exception
{
    public LinkStorageException(String message)
    {
        super(message);
    }

    public LinkStorageException()
    {
        super();
    }
}

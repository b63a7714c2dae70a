// Holder whose noop() is called before the master services stop; calling it makes sure this
// class is loaded while loading still works.
package sun.serengeti;

public class LogUtilNoticeHolder
{
    /**
     * This does nothing; the call alone is what loads the class.
     */
    public static void noop()
    {
    }
}

package sun.serengeti.api;

/**
 * Base class for API classes.
 */
abstract class ApiClass
{
    static boolean isMode (int mask, int flags)
    {
	// Returns true if any bit of flags is set in mask, not only if all of them are.
	if ((mask & flags) != 0)
	    return true;
	else return false;
    }
}

package sun.serengeti.api;

class ClearBlackList {
    /**
     * Accepts its arguments and returns without doing anything.
     */
    static void invoke( String homeDir, int level, int slot )
    {
	// Does nothing.
    } // invoke

} /* END CLASS */

package sun.serengeti.api;

/**
 * issue a POST command.
 */
class IssuePostCommand {
    /**
     * Does nothing with its arguments.
     */
    static void invoke( String switchableHandle, int mask, int domainId ) {
    }
}

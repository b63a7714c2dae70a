package sun.serengeti.cli;

/*
 * Signals that a comment was found on the command line; argv holds the
 * tokens.
 */

class CommentFoundException extends Exception {

    /**
     * Holds the tokens found on the command line along with the comment.
     */
    public String[] argv;

    CommentFoundException(String[] argv) {
        this.argv = argv;
    }
}

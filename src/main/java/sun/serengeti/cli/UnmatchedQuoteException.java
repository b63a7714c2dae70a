package sun.serengeti.cli;

/**
 * Signal that an unmatched (odd number) quote was found during tokenizing.
 */
class UnmatchedQuoteException extends Exception {
    /**
     * Checked exception, so tokenizer callers must handle an odd quote count explicitly.
     */
    UnmatchedQuoteException () { }

    UnmatchedQuoteException (String s) {
        super(s);
    }
}

package sun.serengeti.diag;

// EccPair class pairs a source ECC error with a victim ECC error.

class EccPair {

    /**
     * The error judged to be the origin.
     */
    public EccErrors source;
    /**
     * The error observed as a result of the source.
     */
    public EccErrors victim;

    EccPair(EccErrors src, EccErrors vict) {
        source = src;
        victim = vict;
    }
}

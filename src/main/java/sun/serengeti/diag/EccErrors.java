package sun.serengeti.diag;

import sun.serengeti.errors.EccError;
import sun.serengeti.errors.ErrorControlBlock;

/**
 * Key for the ECC tables; equality is deliberately loose so a to-agent error can find its
 * from-agent counterpart.
 */
class EccErrors {
    public ErrorControlBlock ecb;
    public EccError error;
    /**
     * Indexed by AID; sized for AIDs 0-31.
     */
    public static boolean[] wasPrinted = new boolean[32];
    public int counter;

    EccErrors(ErrorControlBlock e) {
        counter = 0;
        ecb = e;
        error = (EccError)ecb.error;
    }

    public static void clearPrinted() {
        for (int i=0; i<wasPrinted.length; i++) {
            wasPrinted[i] = false;
        }
    }

    /**
     * Hashes on targetAid alone so all entries that can compare equal share a bucket.
     */
    public int hashCode() {
        return error.targetAid;
    }

    public boolean equals(Object obj) {
        EccErrors lhs, rhs;

        if (obj instanceof EccErrors) {
            lhs = this;
            rhs = (EccErrors)obj;

            if ((lhs.error.targetAid == rhs.error.targetAid) &&
                (lhs.error.syndrome == rhs.error.syndrome) &&
                (lhs.error.mTag == rhs.error.mTag)) {
                // if asic 1 is the left side source and the error was toSafari: true
                if (lhs.ecb.source.instance == 1) {
                    if (lhs.error.toSafariAgent) {
                        return true;
                    }
                // otherwise, if asic 1 is the right side source and the right side was toSafari: true
                } else if ((rhs.ecb.source.instance == 1) && (rhs.error.toSafariAgent)) {
                    return true;
                }
                // else verify the seq numbers and read/write bits are equal
                return lhs.error.transactionId == rhs.error.transactionId &&
                    lhs.error.write == rhs.error.write;
            }
            return false;
            
        } else {
            return false;
        }
    }
}
